/*
 * Reads the upgrade type and version returned for the {CV?} query; both are kept as strings, and
 * each _IsPresent check requires the key and a string value.
 */
package welvatro.printer.configuration.ez;

public class ConfigurationVersion extends PrinterState
{
	public ConfigurationVersion()
	{
		super();
		
		m_QueryDescription = "Configuration Version";
		m_Query="{CV?}";
		m_QueryResponseHeader = "{CV!";

		addName("T", "Upgrade Type");
		addName("V", "Upgrade Version");
	}

	public boolean getUpgradeType_IsPresent(){return containsData("T") && isString("T");}
	public String getUpgradeType(){return parse_string("T");}
	
	public boolean getUpgradeVersion_IsPresent(){return containsData("V") && isString("V");}
	public String getUpgradeVersion(){return parse_string("V");}
}
