/*
 * Holds the upgrade settings from the "{CU?}" reply: file path, server address, port, data type
 * and package version.
 */
package welvatro.printer.configuration.ez;

public class UpgradeData extends PrinterState {
	public UpgradeData() {
		super();
		m_QueryDescription = "Upgrade Data";
		m_Query = "{CU?}";
		m_QueryResponseHeader = "{CU!";
		
		addName("F", "Path and File");
		addName("I", "Server IP Address");
		addName("P", "Server Port");
		addName("T", "Data Type");
		addName("V", "Upgrade Package Version");
	}
	
	public boolean getPathAndFile_IsPresent() { return containsData("F") && isString("F"); }
	public String getPathAndFile() { return parse_string("F"); }
	public boolean getServerIPAddress_IsPresent() { return containsData("I") && isString("I"); }
	public String getServerIPAddress() { return parse_string("I"); }
	/**
	 * Port and data type are numeric. A value like "9100x" still counts as present and reads as
	 * 9100, while a non-numeric value fails IsPresent and reads as 0.
	 */
	public boolean getServerPort_IsPresent() { return containsData("P") && isInteger("P"); }
	public long getServerPort() { return parse_long("P"); }
	public boolean getDataType_IsPresent() { return containsData("T") && isInteger("T"); }
	public long getDataType() { return parse_long("T"); }
	public boolean getVersion_IsPresent() { return containsData("V") && isString("V"); }
	public String getVersion() { return parse_string("V"); }
}
