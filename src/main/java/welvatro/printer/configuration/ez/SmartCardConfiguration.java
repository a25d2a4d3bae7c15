/*
 * Exposes the smart card settings from the "{SC?}" reply, mostly as raw strings.
 */
package welvatro.printer.configuration.ez;

public class SmartCardConfiguration extends PrinterState {
	public SmartCardConfiguration() {
		super();
		m_QueryDescription = "Smart Card Configuration";
		m_Query = "{SC?}";
		m_QueryResponseHeader = "{SC!";
		
		addName("C", "Command Format");
		addName("EN", "Enabled");
		addName("MT", "Memory Type");
		addName("R", "Response Format");
		addName("SP", "Protocol");
		addName("ST", "Type");
	}
	
	/**
	 * Format, type and protocol fields are passed through unchanged, and IsPresent only requires a
	 * non-empty value.
	 */
	public boolean getCommandFormat_IsPresent() { return containsData("C") && isString("C"); }
	public String getCommandFormat() { return parse_string("C"); }
	public boolean getEnabled_IsPresent() { return containsData("EN") && isString("EN"); }
	/**
	 * Enabled must read exactly "ON" or "OFF". An absent key returns false, and any other text
	 * throws IllegalArgumentException.
	 */
	public boolean getEnabled() { return parse_boolean("EN", "ON", "OFF"); }
	public boolean getMemoryType_IsPresent() { return containsData("MT") && isString("MT"); }
	public String getMemoryType() { return parse_string("MT"); }
	public boolean getResponseFormat_IsPresent() { return containsData("R") && isString("R"); }
	public String getResponseFormat() { return parse_string("R"); }
	public boolean getProtocol_IsPresent() { return containsData("SP") && isString("SP"); }
	public String getProtocol() { return parse_string("SP"); }
	public boolean getType_IsPresent() { return containsData("ST") && isString("ST"); }
	public String getType() { return parse_string("ST"); }
}
