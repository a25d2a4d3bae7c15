/*
 * Decodes the general configuration reply to the {CF?} query into typed values. The constructor
 * registers each short key with a readable label. Each setting has a pair of methods: the
 * _IsPresent method tests with containsData plus isString or isInteger, and the getter reads the
 * raw text with parse_boolean, parse_long or parse_string, or maps it onto one of the nested
 * enums. Enum getters return Unset when the key is absent and Unknown when it is present but
 * matches no known code, so callers can tell a missing setting from an unrecognised one.
 */
package welvatro.printer.configuration.ez;

public class GeneralConfiguration extends PrinterState 
{
	/** BaudValue enumeration
	*/
	public enum BaudValue
	{
		/**
		 * Unset (998) and Unknown (999) are sentinels shared by every enum here; they are not
		 * speeds, so test for them before treating value() as a baud rate.
		 */
		Unset(998),
		Unknown(999),
		/**
		 * value() holds the full rate while the printer text is a three-character code;
		 * getBaudRate maps "096" to Baud_9600, whose value() is 9600.
		 */
		Baud_1200(1200),
		Baud_2400(2400),
		Baud_4800(4800),
		Baud_9600(9600),
		Baud_19200(19200),
		Baud_38400(38400),
		Baud_57600(57600),
		Baud_115200(115200),
		Baud_230400(230400),
		Baud_460800(460800),
		Baud_921600(921600);
		
		/**
		 * Set once by the constructor and only read back through value(); the getters choose
		 * constants by matching reply text, never by this number.
		 */
		private int m_Value;
		BaudValue(int value)
		{
			m_Value = value;
		}
		public int value()
		{
			return m_Value;
		}
	}
	/** Parity enumeration
	*/
	public enum Parity
	{
		/**
		 * value() gives None 0, Even 1, Odd 2, while the reply text getRS232Parity matches is N, E
		 * or O.
		 */
		Unset(998),
		Unknown(999),
		None(0),
		Even(1),
		Odd(2);
		
		private int m_Value;
		Parity(int value)
		{
			m_Value = value;
		}
		public int value()
		{
			return m_Value;
		}
	}
	/** Handshake enumeration
	*/
	public enum Handshake
	{
		/**
		 * The reply letters N, H, S and B map to None 0, Hardware 1, Software 2 and Both 3.
		 */
		Unset(998),
		Unknown(999),
		None(0),
		Hardware(1),
		Software(2),
		Both(3);
		
		private int m_Value;
		Handshake(int value)
		{
			m_Value = value;
		}
		public int value()
		{
			return m_Value;
		}
	}
	/** EmulationProtocolValue enumeration
	*/
	public enum EmulationProtocolValue
	{
		Unset(998),
		Unknown(999),
		/**
		 * PK80 is declared first but carries 13, so ordinal() and value() differ; EZ.ordinal() is
		 * 3 while EZ.value() is 0, so use value() for the numeric code.
		 */
		PK80(13),
		EZ(0),
		ESC(1),
		LP(2),
		EMZ1(3),
		EMZ2(4),
		EMZ3(5),
		EMZ4(6),
		EMC1(7),
		EMC2(8),
		EMC3(9),
		EMC4(10),
		EMP1(11),
		EMM1(12),
		EMZ5(14),
		EMC6(15);
		
		private int m_Value;
		EmulationProtocolValue(int value)
		{
			m_Value = value;
		}
		public int value()
		{
			return m_Value;
		}
	}
	/** PaperOutBeepValue enumeration
	*/
	public enum PaperOutBeepValue
	{
		Unset(998),
		Unknown(999),
		/**
		 * The reply digit equals value(): text "3" maps to FiveBeepsEvery30Sec, whose value() is
		 * 3.
		 */
		OneBeep(0),
		FiveBeepsOnce(1),
		FiveBeepsEvery15Sec(2),
		FiveBeepsEvery30Sec(3),
		FiveBeepsEvery60Sec(4);
		
		private int m_Value;
		PaperOutBeepValue(int value)
		{
			m_Value = value;
		}
		public int value()
		{
			return m_Value;
		}
	}
	/** USBClassType enumeration
	*/
	public enum USBClassType
	{
		Unset(998),
		Unknown(999),
		/**
		 * The reply digit equals value(): text "2" maps to PrinterCDC, whose value() is 2.
		 */
		CDC(0),
		Printer(1),
		PrinterCDC(2),
		PrinterCDC_IAD(3);
		
		private int m_Value;
		USBClassType(int value)
		{
			m_Value = value;
		}
		public int value()
		{
			return m_Value;
		}
	}
	
	/**
	The General Configuration class contains the General Configuration information
	*/
	public GeneralConfiguration()
	{
		super();
		
		m_QueryDescription = "General Configuration";
		// The query text and the response header share the {CF prefix and differ only in ? versus
		// !.
		m_Query = "{CF?}";
		m_QueryResponseHeader = "{CF!";
		// Each addName pairs a key the getters below use with a readable label; multi-letter keys
		// are separate from their single-letter prefixes, so L and LT, or U, UC and USB, each have
		// their own getter.
		addName("A", "White Space Advance");
		// B stays text and is matched as a string by getBaudRate, so a leading zero as in "012" is
		// kept.
		addName("B", "Baud Rate");
		// D, I, LT, N, QC, R and TP are the numeric keys: their _IsPresent checks use isInteger
		// and their getters call parse_long, so call _IsPresent first to know the text is a
		// number.
		addName("D", "Darkness Adjustment");
		// A, F, G, J, M, PF, PO, PR, S and DS are flags read by parse_boolean with "Y" and "N" as
		// the two tokens.
		addName("F", "Form Feed");
		addName("G", "Charger Beep");
		addName("H", "RS232 Handshake");
		addName("I", "Lines Per Page");
		// J here is a Y/N flag; GeneralStatus registers J separately as a plain string, since each
		// class keeps its own key set.
		addName("J", "EZ Print Job Status Report");
		// L is matched against protocol names such as EZ or EMC1 by getDefaultProtocol.
		addName("L", "Default Protocol");
		addName("LT", "Self Test Print Language");
		addName("M", "Form Feed Centering");
		addName("N", "RS232 Data Bits");
		addName("P", "RS232 Parity");
		addName("PF", "Formfeed Button Disabled");
		addName("PO", "Power Button Disabled");
		addName("PR", "RF Button Disabled");
		addName("QC", "QStop Multiplier");
		addName("R", "RF Power Timeout");
		addName("S", "Sound Enabled");
		// T is returned as text by getSystemTimeout with an isString presence check, not parsed as
		// a number.
		addName("T", "System Timeout");
		addName("TP", "Special Test Print");
		// U and UC are single digits mapped to PaperOutBeepValue and USBClassType.
		addName("U", "Paper Out Beep");
		addName("UC", "USB Class");
		// USB is the one flag whose getter passes "1" and "0" instead of "Y" and "N".
		addName("USB", "Using USB");
		addName("DS", "Deep Sleep");
	}

	/**
	Check if "White Space Advance" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getWhiteSpaceAdvance_IsPresent()
	{ return containsData("A") && isString("A"); }

	/**
	Get "White Space Advance" bool value
	@return boolean
	*/
	public boolean getWhiteSpaceAdvance()
	{ return parse_boolean("A", "Y", "N"); }

	/**
	Check if "Baud Rate" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getBaudRate_IsPresent()
	{ return containsData("B") && isString("B"); }

	/**
	Get "Baud Rate" BaudValue enumerated value
	@return BaudValue
	*/
	public BaudValue getBaudRate()
	{
		// Starting at Unset keeps a missing B key distinct from an unrecognised code, which
		// becomes Unknown below.
		BaudValue result = BaudValue.Unset;
		if (containsData("B"))
		{
			// Codes are compared as exact text, so "576" gives Baud_57600 and "115" gives
			// Baud_115200, while "12" or "0120" falls through to Unknown; queryResult is read
			// again in each branch.
			if (queryResult("B").equals("012")) result = BaudValue.Baud_1200;
			else if (queryResult("B").equals("024")) result = BaudValue.Baud_2400;
			else if (queryResult("B").equals("048")) result = BaudValue.Baud_4800;
			else if (queryResult("B").equals("096")) result = BaudValue.Baud_9600;
			else if (queryResult("B").equals("192")) result = BaudValue.Baud_19200;
			else if (queryResult("B").equals("384")) result = BaudValue.Baud_38400;
			else if (queryResult("B").equals("576")) result = BaudValue.Baud_57600;
			else if (queryResult("B").equals("115")) result = BaudValue.Baud_115200;
			else if (queryResult("B").equals("230")) result = BaudValue.Baud_230400;
			else if (queryResult("B").equals("460")) result = BaudValue.Baud_460800;
			else if (queryResult("B").equals("921")) result = BaudValue.Baud_921600;
			else result = BaudValue.Unknown;
		}
		// Unset only when containsData("B") was false; otherwise a rate constant or Unknown.
		return result;
	}

	/**
	Check if "Darkness Adjustment" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getDarknessAdjustment_IsPresent()
	{ return containsData("D") && isInteger("D"); }

	/**
	Get "Darkness Adjustment" long value
	@return long
	*/
	public long getDarknessAdjustment()
	{ return parse_long("D"); }

	/**
	Check if "Form Feed as String" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getFormFeed_IsPresent()
	{ return containsData("F") && isString("F"); }

	/**
	Get "Form Feed" bool value
	@return boolean
	*/
	public boolean getFormFeed()
	{ return parse_boolean("F", "Y", "N"); }

	/**
	Check if "Charger Beep" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getChargerBeep_IsPresent()
	{ return containsData("G") && isString("G"); }

	/**
	Get "Charger Beep" bool value
	@return boolean
	*/
	public boolean getChargerBeep()
	{ return parse_boolean("G", "Y", "N"); }

	/**
	Check if "RS232 Handshake" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getRS232Handshake_IsPresent()
	{ return containsData("H") && isString("H"); }

	/**
	Get "RS232 Handshake" Handshake enumerated value
	@return Handshake
	*/
	public Handshake getRS232Handshake()
	{
		// Starting at Unset marks a missing H key; present but unmatched text becomes Unknown.
		Handshake result = Handshake.Unset;
		if (containsData("H"))
		{
			// equals is case-sensitive, so "S" gives Software with value() 2 while "s" gives
			// Unknown.
			if (queryResult("H").equals("N")) result = Handshake.None;
			else if (queryResult("H").equals("H")) result = Handshake.Hardware;
			else if (queryResult("H").equals("S")) result = Handshake.Software;
			else if (queryResult("H").equals("B")) result = Handshake.Both;
			else result = Handshake.Unknown;
		}
		return result;
	}

	/**
	Check if "Lines Per Page" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getLinesPerPage_IsPresent()
	{ return containsData("I") && isInteger("I"); }

	/**
	Get "Lines Per Page" long value
	@return long
	*/
	public long getLinesPerPage()
	{ return parse_long("I"); }

	/**
	Check if "EZ Print Job Status Report" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getEZPrintJobStatusReport_IsPresent()
	{ return containsData("J") && isString("J"); }

	/**
	Get "EZ Print Job Status Report" bool value
	@return boolean
	*/
	public boolean getEZPrintJobStatusReport()
	{ return parse_boolean("J", "Y", "N"); }

	/**
	Check if "Default Protocol" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getDefaultProtocol_IsPresent()
	{ return containsData("L") && isString("L"); }

	/**
	Get "Default Protocol" EmulationProtocolValue enumerated value
	@return EmulationProtocolValue
	*/
	public EmulationProtocolValue getDefaultProtocol()
	{
		// Unset marks a missing L key; any unlisted protocol name becomes Unknown.
		EmulationProtocolValue result = EmulationProtocolValue.Unset;
		if (containsData("L"))
		{
			// Names must match exactly, so "ez" or "EZ " becomes Unknown; each name is distinct,
			// so the order of the branches does not change the result.
			if (queryResult("L").equals("PK80")) result = EmulationProtocolValue.PK80;
			else if (queryResult("L").equals("EZ")) result = EmulationProtocolValue.EZ;
			else if (queryResult("L").equals("ESC")) result = EmulationProtocolValue.ESC;
			else if (queryResult("L").equals("LP")) result = EmulationProtocolValue.LP;
			else if (queryResult("L").equals("EMZ1")) result = EmulationProtocolValue.EMZ1;
			else if (queryResult("L").equals("EMZ2")) result = EmulationProtocolValue.EMZ2;
			else if (queryResult("L").equals("EMZ3")) result = EmulationProtocolValue.EMZ3;
			else if (queryResult("L").equals("EMZ4")) result = EmulationProtocolValue.EMZ4;
			else if (queryResult("L").equals("EMC1")) result = EmulationProtocolValue.EMC1;
			else if (queryResult("L").equals("EMC2")) result = EmulationProtocolValue.EMC2;
			else if (queryResult("L").equals("EMC3")) result = EmulationProtocolValue.EMC3;
			else if (queryResult("L").equals("EMC4")) result = EmulationProtocolValue.EMC4;
			else if (queryResult("L").equals("EMP1")) result = EmulationProtocolValue.EMP1;
			else if (queryResult("L").equals("EMM1")) result = EmulationProtocolValue.EMM1;
			else if (queryResult("L").equals("EMZ5")) result = EmulationProtocolValue.EMZ5;
			else if (queryResult("L").equals("EMC6")) result = EmulationProtocolValue.EMC6;
			else result = EmulationProtocolValue.Unknown;
		}
		return result;
	}

	/**
	Check if "Self Test Print Language" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getSelfTestPrintLanguage_IsPresent()
	{ return containsData("LT") && isInteger("LT"); }

	/**
	Get "Self Test Print Language" long value
	@return long
	*/
	public long getSelfTestPrintLanguage()
	{ return parse_long("LT"); }

	/**
	Check if "Form Feed Centering" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getFormFeedCentering_IsPresent()
	{ return containsData("M") && isString("M"); }

	/**
	Get "Form Feed Centering" bool value
	@return boolean
	*/
	public boolean getFormFeedCentering()
	{ return parse_boolean("M", "Y", "N"); }

	/**
	Check if "RS232 Data Bits" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getRS232DataBits_IsPresent()
	{ return containsData("N") && isInteger("N"); }

	/**
	Get "RS232 Data Bits" long value
	@return long
	*/
	public long getRS232DataBits()
	{ return parse_long("N"); }

	/**
	Check if "RS232 Parity" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getRS232Parity_IsPresent()
	{ return containsData("P") && isString("P"); }

	/**
	Get "RS232 Parity" Parity enumerated value
	@return Parity
	*/
	public Parity getRS232Parity()
	{
		// Unset marks a missing P key; unmatched text becomes Unknown.
		Parity result = Parity.Unset;
		if (containsData("P"))
		{
			// "E" gives Even with value() 1; a lowercase "e" is not matched and gives Unknown.
			if (queryResult("P").equals("N")) result = Parity.None;
			else if (queryResult("P").equals("E")) result = Parity.Even;
			else if (queryResult("P").equals("O")) result = Parity.Odd;
			else result = Parity.Unknown;
		}
		return result;
	}

	/**
	Check if "Formfeed Button Disabled" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getFormfeedButtonDisabled_IsPresent()
	{ return containsData("PF") && isString("PF"); }

	/**
	Get "Formfeed Button Disabled" bool value
	@return boolean
	*/
	public boolean getFormfeedButtonDisabled()
	{ return parse_boolean("PF", "Y", "N"); }

	/**
	Check if "Power Button Disabled" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getPowerButtonDisabled_IsPresent()
	{ return containsData("PO") && isString("PO"); }

	/**
	Get "Power Button Disabled" bool value
	@return boolean
	*/
	public boolean getPowerButtonDisabled()
	{ return parse_boolean("PO", "Y", "N"); }

	/**
	Check if "RF Button Disabled" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getRFButtonDisabled_IsPresent()
	{ return containsData("PR") && isString("PR"); }

	/**
	Get "RF Button Disabled" bool value
	@return boolean
	*/
	public boolean getRFButtonDisabled()
	{ return parse_boolean("PR", "Y", "N"); }

	/**
	Check if "QStop Multiplier" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getQStopMultiplier_IsPresent()
	{ return containsData("QC") && isInteger("QC"); }

	/**
	Get "QStop Multiplier" long value
	@return long
	*/
	public long getQStopMultiplier()
	{ return parse_long("QC"); }

	/**
	Check if "RF Power Timeout" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getRFPowerTimeout_IsPresent()
	{ return containsData("R") && isInteger("R"); }

	/**
	Get "RF Power Timeout" long value
	@return long
	*/
	public long getRFPowerTimeout()
	{ return parse_long("R"); }

	/**
	Check if "Sound Enabled" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getSoundEnabled_IsPresent()
	{ return containsData("S") && isString("S"); }

	/**
	Get "Sound Enabled" bool value
	@return boolean
	*/
	public boolean getSoundEnabled()
	{ return parse_boolean("S", "Y", "N"); }

	/**
	Check if "System Timeout" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getSystemTimeout_IsPresent()
	{ return containsData("T") && isString("T"); }

	/**
	Get "System Timeout" string value
	@return string
	*/
	public String getSystemTimeout()
	{ return parse_string("T"); }

	/**
	Check if "Special Test Print" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getSpecialTestPrint_IsPresent()
	{ return containsData("TP") && isInteger("TP"); }

	/**
	Get "Special Test Print" long value
	@return long
	*/
	public long getSpecialTestPrint()
	{ return parse_long("TP"); }

	/**
	Check if "Paper Out Beep" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getPaperOutBeep_IsPresent()
	{ return containsData("U") && isString("U"); }

	/**
	Get "Paper Out Beep" PaperOutBeepValue enumerated value
	@return PaperOutBeepValue
	*/
	public PaperOutBeepValue getPaperOutBeep()
	{
		// Unset marks a missing U key; a digit outside 0 to 4 becomes Unknown.
		PaperOutBeepValue result = PaperOutBeepValue.Unset;
		if (containsData("U"))
		{
			// Compared as text, so "03" or " 3" is not "3" and gives Unknown.
			if (queryResult("U").equals("0")) result = PaperOutBeepValue.OneBeep;
			else if (queryResult("U").equals("1")) result = PaperOutBeepValue.FiveBeepsOnce;
			else if (queryResult("U").equals("2")) result = PaperOutBeepValue.FiveBeepsEvery15Sec;
			else if (queryResult("U").equals("3")) result = PaperOutBeepValue.FiveBeepsEvery30Sec;
			else if (queryResult("U").equals("4")) result = PaperOutBeepValue.FiveBeepsEvery60Sec;
			else result = PaperOutBeepValue.Unknown;
		}
		return result;
	}

	/**
	Check if "USB Class" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getUSBClass_IsPresent()
	{ return containsData("UC") && isString("UC"); }

	/**
	Get "USB Class" USBClassType enumerated value
	@return USBClassType
	*/
	public USBClassType getUSBClass()
	{
		// Unset marks a missing UC key; a digit outside 0 to 3 becomes Unknown.
		USBClassType result = USBClassType.Unset;
		if (containsData("UC"))
		{
			// Compared as text, so "1" gives Printer, while a value such as "01" gives Unknown.
			if (queryResult("UC").equals("0")) result = USBClassType.CDC;
			else if (queryResult("UC").equals("1")) result = USBClassType.Printer;
			else if (queryResult("UC").equals("2")) result = USBClassType.PrinterCDC;
			else if (queryResult("UC").equals("3")) result = USBClassType.PrinterCDC_IAD;
			else result = USBClassType.Unknown;
		}
		return result;
	}

	/**
	Check if "Using USB" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getUsingUSB_IsPresent()
	{ return containsData("USB") && isString("USB"); }

	/**
	Get "Using USB" bool value
	@return boolean
	*/
	public boolean getUsingUSB()
	{ return parse_boolean("USB", "1", "0"); }

	/**
	Check if "Deep Sleep" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getDeepSleep_IsPresent()
	{ return containsData("DS") && isString("DS"); }

	/**
	Get "Deep Sleep" bool value
	@return boolean
	*/
	public boolean getDeepSleep()
	{ return parse_boolean("DS", "Y", "N"); }

}
