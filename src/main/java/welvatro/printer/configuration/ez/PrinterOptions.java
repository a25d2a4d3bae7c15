/*
 * Describes the printer options reply by registering the keys of the "{PO?}" reply with their
 * labels. It offers one pair of accessors per key. Each _IsPresent method checks that the key was
 * parsed and that its value suits the getter's type. The getter itself returns a default (0, null
 * or false) when the key is missing.
 */
package welvatro.printer.configuration.ez;

public class PrinterOptions extends PrinterState {
	public PrinterOptions() {
		super();
		m_QueryDescription = "Printer Options";
		m_Query = "{PO?}";
		m_QueryResponseHeader = "{PO!";
		
		addName("B", "SCR Device");
		addName("C", "CF Device");
		addName("D", "Printer Description");
		addName("F", "Text Fixture String");
		addName("I", "SPI Device");
		addName("M", "Manufacturing Date");
		addName("N", "Serial Number");
		addName("P", "Part Number");
		addName("R", "Certification Flag Status");
		addName("S", "SDIO Device");
		addName("T", "Printer Type");
	}
	
	/**
	 * Device fields are read as numbers, so IsPresent needs a leading integer, such as "2" or
	 * "2x".
	 */
	public boolean getSCRDevice_IsPresent() { return containsData("B") && isInteger("B"); }
	public long getSCRDevice() { return parse_long("B"); }
	public boolean getCFDevice_IsPresent() { return containsData("C") && isInteger("C"); }
	public long getCFDevice() { return parse_long("C"); }
	public boolean getPrinterDescription_IsPresent() { return containsData("D") && isString("D"); }
	public String getPrinterDescription() { return parse_string("D"); }
	public boolean getTextFixtureString_IsPresent() { return containsData("F") && isString("F"); }
	public String getTextFixtureString() { return parse_string("F"); }
	public boolean getSPIDevice_IsPresent() { return containsData("I") && isInteger("I"); }
	public long getSPIDevice() { return parse_long("I"); }
	public boolean getManufacturingDate_IsPresent() { return containsData("M") && isString("M"); }
	public String getManufacturingDate() { return parse_string("M"); }
	public boolean getSerialNumber_IsPresent() { return containsData("N") && isString("N"); }
	public String getSerialNumber() { return parse_string("N"); }
	public boolean getPartNumber_IsPresent() { return containsData("P") && isString("P"); }
	public String getPartNumber() { return parse_string("P"); }
	public boolean getCertificationFlagStatus_IsPresent() { return containsData("R") && isString("R"); }
	/**
	 * Only "1" and "0" are accepted, and any other text throws IllegalArgumentException, which the
	 * isString check in IsPresent does not rule out.
	 */
	public boolean getCertificationFlagStatus() { return parse_boolean("R", "1", "0"); }
	public boolean getSDIODevice_IsPresent() { return containsData("S") && isInteger("S"); }
	public long getSDIODevice() { return parse_long("S"); }
	public boolean getPrinterType_IsPresent() { return containsData("T") && isInteger("T"); }
	public long getPrinterType() { return parse_long("T"); }
}
