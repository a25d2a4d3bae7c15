/*
 * Fetches the serial number with "{SN?}". The single empty key makes the parser store the whole
 * reply body as one value.
 */
package welvatro.printer.configuration.ez;

public class SerialNumber extends PrinterState {
	public SerialNumber() {
		super();
		m_QueryDescription = "Serial Number";
		m_Query = "{SN?}";
		m_QueryResponseHeader = "{SN!";
		
		addName("", "SN");
	}
	
	public boolean getSN_IsPresent() { return containsData("") && isString(""); }
	public String getSN() { return parse_string(""); }
}
