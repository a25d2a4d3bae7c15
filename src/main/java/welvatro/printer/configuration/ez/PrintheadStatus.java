/*
 * Covers the printhead status reply to "{PH?}" by registering its keys and exposing each one as a
 * presence check plus a typed getter.
 */
package welvatro.printer.configuration.ez;

public class PrintheadStatus extends PrinterState {
	public PrintheadStatus() {
		super();
		m_QueryDescription = "Printhead Status";
		m_Query = "{PH?}";
		m_QueryResponseHeader = "{PH!";
		
		addName("DD", "DPI");
		addName("M", "Printhead Model");
		addName("PINS", "Printhead Pins");
		addName("PT", "Print Time");
		addName("T", "Printhead Temperature");
		addName("TD", "Printhead Width");
		addName("W", "Page Width");
	}
	
	/**
	 * Numeric getters return 0 when the key is missing or has no leading number. Callers should
	 * check the matching IsPresent to tell that apart from a real 0.
	 */
	public boolean getDPI_IsPresent() { return containsData("DD") && isInteger("DD"); }
	public long getDPI() { return parse_long("DD"); }
	public boolean getPrintheadModel_IsPresent() { return containsData("M") && isString("M"); }
	public String getPrintheadModel() { return parse_string("M"); }
	public boolean getPrintheadPins_IsPresent() { return containsData("PINS") && isInteger("PINS"); }
	public long getPrintheadPins() { return parse_long("PINS"); }
	public boolean getPrintTime_IsPresent() { return containsData("PT") && isInteger("PT"); }
	public long getPrintTime() { return parse_long("PT"); }
	/**
	 * Temperature is the only fractional field, so it uses the double helpers: "41.5" gives 41.5,
	 * and an absent key gives 0.
	 */
	public boolean getPrintheadTemperature_IsPresent() { return containsData("T") && isDouble("T"); }
	public double getPrintheadTemperature() { return parse_double("T"); }
	public boolean getPrintheadWidth_IsPresent() { return containsData("TD") && isInteger("TD"); }
	public long getPrintheadWidth() { return parse_long("TD"); }
	public boolean getPageWidth_IsPresent() { return containsData("W") && isInteger("W"); }
	public long getPageWidth() { return parse_long("W"); }
}
