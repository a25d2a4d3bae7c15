/*
 * Collects the version strings from the "{VR?}" reply. Every field is read as text, so IsPresent
 * needs only a non-empty value.
 */
package welvatro.printer.configuration.ez;

public class VersionInformation extends PrinterState {
	public VersionInformation() {
		super();
		m_QueryDescription = "Version Information";
		m_Query = "{VR?}";
		m_QueryResponseHeader = "{VR!";
		
		addName("B", "Boot Version");
		addName("C", "Comm Controller Version");
		addName("D", "Download Version");
		addName("F", "Firmware Version");
		addName("H", "Hardware Controller Version");
		// Keys may be longer than one character and may contain a hyphen, because the parser's
		// name group takes everything up to the colon.
		addName("S1-SCR", "SCR Version");
		addName("T", "Build Timestamp");
	}
	
	public boolean getBootVersion_IsPresent() { return containsData("B") && isString("B"); }
	public String getBootVersion() { return parse_string("B"); }
	public boolean getCommControllerVersion_IsPresent() { return containsData("C") && isString("C"); }
	public String getCommControllerVersion() { return parse_string("C"); }
	public boolean getDownloadVersion_IsPresent() { return containsData("D") && isString("D"); }
	public String getDownloadVersion() { return parse_string("D"); }
	public boolean getFirmwareVersion_IsPresent() { return containsData("F") && isString("F"); }
	public String getFirmwareVersion() { return parse_string("F"); }
	public boolean getHardwareControllerVersion_IsPresent() { return containsData("H") && isString("H"); }
	public String getHardwareControllerVersion() { return parse_string("H"); }
	public boolean getSCRVersion_IsPresent() { return containsData("S1-SCR") && isString("S1-SCR"); }
	public String getSCRVersion() { return parse_string("S1-SCR"); }
	/**
	 * The build timestamp is kept exactly as the printer sent it, with no date parsing.
	 */
	public boolean getBuildTimestamp_IsPresent() { return containsData("T") && isString("T"); }
	public String getBuildTimestamp() { return parse_string("T"); }
}
