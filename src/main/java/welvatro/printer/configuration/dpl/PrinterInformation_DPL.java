/*
 * Registers seven printer-information descriptions in display order and exposes each one through a
 * getter that returns the parsed string, or null until an update supplies it.
 */
package welvatro.printer.configuration.dpl;

public class PrinterInformation_DPL extends PrinterState_DPL
{
	public PrinterInformation_DPL()
	{
		// Used as the heading line of the long text listing.
		m_QueryDescription = "Printer Information";

		addName("","Serial Number");
		addName("","Version Information");
		addName("","AVR Version Information");
		addName("","Boot 1 Version");
		addName("","Boot 1 Part Number");
		addName("","Boot 2 Version");
		addName("","Boot 2 Part Number");
	}
	
	public String getPrinterSerialNumber()
	{
		return parse_string("");
	}
	public String getVersionInformation()
	{
		return parse_string("");
	}
	
	public String getAVRVersionInformation()
	{
		return parse_string("");
	}
	
	public String getBoot1Version()
	{
		return parse_string("");
	}
	
	public String getBoot1PartNumber()
	{
		return parse_string("");
	}
	
	public String getBoot2Version()
	{
		return parse_string("");
	}
	
	public String getBoot2PartNumber()
	{
		return parse_string("");
	}
}
