/*
 * Reads the smart card reader state returned for the {RS?} query. LED states stay as raw strings,
 * while card power and card presence are parsed as flags from '1'/'0' tokens. Each getter has an
 * _IsPresent partner that checks the key and its string type.
 */
package welvatro.printer.configuration.ez;

public class CardReaderStatus extends PrinterState
{
	public CardReaderStatus()
	{
		super();
		
		m_QueryDescription = "Card Reader Status";
		m_Query="{RS?}";
		m_QueryResponseHeader = "{RS!";
		
		addName("G", "Green LED Status");
		addName("P", "Smart Card Power Enabled");
		addName("R", "Red LED Status");
		addName("S", "Smart Card Present");

	}

	public boolean getGreenLEDStatus_IsPresent(){return containsData("G") && isString("G");}
	public String getGreenLEDStatus(){return parse_string("G");}
	
	public boolean getSmartCardPowerEnabled_IsPresent(){return containsData("P") && isString("P");}
	public boolean getSmartCardPowerEnabled(){return parse_boolean("P", "1", "0");}
	
	public boolean getRedLEDStatus_IsPresent(){return containsData("R") && isString("R");}
	public String getRedLEDStatus(){return parse_string("R");}
	
	public boolean getSmartCardPresent_IsPresent(){return containsData("S") && isString("S");}
	public boolean getSmartCardPresent(){return parse_boolean("S", "1", "0");}
}
