/*
 * Reads the serial-port settings reported by the "{S2?}" query and converts the coded text values
 * into enums. Baud, handshake and parity values are matched exactly against the codes in the
 * getters. Unset means the key was absent, and Unknown means it was present with a code not in the
 * list.
 */
package welvatro.printer.configuration.ez;

public class SSP_CommParameters extends PrinterState {
	public SSP_CommParameters() {
		super();
		m_QueryDescription = "SSP Comm Parameters";
		m_Query = "{S2?}";
		m_QueryResponseHeader = "{S2!";
		
		addName("B", "Baud Rate");
		addName("H", "RS232 Handshake");
		addName("N", "RS232 Data Bits");
		addName("P", "RS232 Parity");
	}
	
	public boolean getBaudRate_IsPresent() { return containsData("B") && isString("B"); }
	/**
	 * The reply carries a three-character code that the chain below maps to a rate, so "096"
	 * becomes Baud_9600 and "115" becomes Baud_115200. Matching is exact, so "96" gives Unknown.
	 */
	public BaudValue getBaudRate() {
		BaudValue result = BaudValue.Unset;
		if (containsData("B")) {
			if (queryResult("B").equals("012")) { result = BaudValue.Baud_1200; }
			else if (queryResult("B").equals("024")) { result = BaudValue.Baud_2400; }
			else if (queryResult("B").equals("048")) { result = BaudValue.Baud_4800; }
			else if (queryResult("B").equals("096")) { result = BaudValue.Baud_9600; }
			else if (queryResult("B").equals("192")) { result = BaudValue.Baud_19200; }
			else if (queryResult("B").equals("384")) { result = BaudValue.Baud_38400; }
			else if (queryResult("B").equals("576")) { result = BaudValue.Baud_57600; }
			else if (queryResult("B").equals("115")) { result = BaudValue.Baud_115200; }
			else if (queryResult("B").equals("230")) { result = BaudValue.Baud_230400; }
			else if (queryResult("B").equals("460")) { result = BaudValue.Baud_460800; }
			else if (queryResult("B").equals("921")) { result = BaudValue.Baud_921600; }
			else { result = BaudValue.Unknown; }
		}
		return result;
	};
	public boolean getRS232Handshake_IsPresent() { return containsData("H") && isString("H"); }
	/**
	 * Codes N, H, S and B map to None, Hardware, Software and Both. Lower case or any other code
	 * gives Unknown.
	 */
	public Handshake getRS232Handshake() {
		Handshake result = Handshake.Unset;
		if (containsData("H")) {
			if (queryResult("H").equals("N")) { result = Handshake.None; }
			else if (queryResult("H").equals("H")) { result = Handshake.Hardware; }
			else if (queryResult("H").equals("S")) { result = Handshake.Software; }
			else if (queryResult("H").equals("B")) { result = Handshake.Both; }
			else { result = Handshake.Unknown; }
		}
		return result;
	};
	public boolean getRS232DataBits_IsPresent() { return containsData("N") && isInteger("N"); }
	/**
	 * Data bits are a plain number, and parse_long gives 0 when the key is absent.
	 */
	public long getRS232DataBits() { return parse_long("N"); }
	public boolean getRS232Parity_IsPresent() { return containsData("P") && isString("P"); }
	/**
	 * Uses the same scheme, with N, E and O for None, Even and Odd.
	 */
	public Parity getRS232Parity() {
		Parity result = Parity.Unset;
		if (containsData("P")) {
			if (queryResult("P").equals("N")) { result = Parity.None; }
			else if (queryResult("P").equals("E")) { result = Parity.Even; }
			else if (queryResult("P").equals("O")) { result = Parity.Odd; }
			else { result = Parity.Unknown; }
		}
		return result;
	};

	/**
	 * Unset and Unknown carry 998 and 999 so that they stay apart from the codes 0 to 2 returned
	 * by value().
	 */
	public enum Parity {
		Unset(998), Unknown(999), None(0), Even(1), Odd(2);

	    private int m_Value;
	    Parity(int value) { m_Value = value; }
	    public int value() { return m_Value; }
	}

	public enum Handshake {
		Unset(998), Unknown(999), None(0), Hardware(1), Software(2), Both(3);

	    private int m_Value;
	    Handshake(int value) { m_Value = value; }
	    public int value() { return m_Value; }
	}

	/**
	 * value() returns the rate in bits per second, and Unset and Unknown use 998 and 999, which
	 * lie outside the listed rates.
	 */
	public enum BaudValue {
		Unset(998), Unknown(999),
		Baud_1200(1200), Baud_2400(2400), Baud_4800(4800), Baud_9600(9600), Baud_19200(19200), Baud_38400(38400), Baud_57600(57600), Baud_115200(115200), Baud_230400(230400), Baud_460800(460800), Baud_921600(921600);

	    private int m_Value;
	    BaudValue(int value) { m_Value = value; }
	    public int value() { return m_Value; }
	}

}
