/*
 * Reads the battery and power report returned for the {BT?} query, covering charger state, power
 * source, temperature and voltages. The constructor registers the keys, and the getters read them
 * by key from the inherited state. The _IsPresent methods check presence plus type, using isDouble
 * for the numeric readings, before a getter is called.
 */
package welvatro.printer.configuration.ez;

public class BatteryCondition extends PrinterState
{
	/**
	 * Constant values are the character codes of 'A', 'B' and 'C', the letters getPowerSource
	 * matches; Unset and Unknown separate a missing key from an unrecognised one.
	 */
	public enum PowerSourceValue
	{
	    Unset(998),
	    Unknown(999), //Unknown
	    DCOverBattery(65),
	    BatteryOverDC(66),
	    BatteryEliminator(67);

	    private int m_Value;

	    private PowerSourceValue(int value)
	    {
	      m_Value = value;
	    }

	    public int value()
	    {
	      return m_Value;
	    }
	};

	public BatteryCondition()
	{
		super();
		
		m_QueryDescription = "Battery Condition";
		m_Query = "{BT?}";
		m_QueryResponseHeader = "{BT!";
		
		addName("CH", "Charger Connected");
		addName("PS", "Power Source");
		addName("T", "Battery Temperature");
		addName("V", "Voltage Battery Single");
		addName("V1", "Voltage Battery 1");
		addName("V2", "Voltage Battery 2");
		addName("VE", "Voltage Battery Eliminator");
		
	}

	public boolean getChargerConnected_IsPresent(){return containsData("CH") && isString("CH");}
	public boolean getChargerConnected(){return parse_boolean("CH", "Y", "N");}
	
	public boolean getPowerSource_IsPresent(){return containsData("PS") && isString("PS");}
	/**
	 * Compares the PS text case-sensitively with 'A', 'B' and 'C': 'B' gives BatteryOverDC, 'b'
	 * gives Unknown, and no PS entry gives Unset.
	 */
	public PowerSourceValue getPowerSource()
	{
		PowerSourceValue ps = PowerSourceValue.Unset;
		if (containsData("PS"))
		{
			if(queryResult("PS").equals("A"))
				ps = PowerSourceValue.DCOverBattery;
			else if (queryResult("PS").equals("B"))
				ps = PowerSourceValue.BatteryOverDC;
			else if (queryResult("PS").equals("C"))
				ps = PowerSourceValue.BatteryEliminator;
			else
				ps = PowerSourceValue.Unknown;
		}
	
		return ps;
	}
	
	public boolean getBatteryTemperature_IsPresent(){return containsData("T") && isDouble("T");}
	public double getBatteryTemperature(){return parse_double("T");}
	
	public boolean getVoltageBatterySingle_IsPresent(){return containsData("V") && isDouble("V");}
	public double getVoltageBatterySingle(){return parse_double("V");}
	
	public boolean getVoltageBattery1_IsPresent(){return containsData("V1") && isDouble("V1");}
	public double getVoltageBattery1(){return parse_double("V1");}
	
	public boolean getVoltageBattery2_IsPresent(){return containsData("V2") && isDouble("V2");}
	public double getVoltageBattery2(){return parse_double("V2");}
	
	public boolean getVoltageBatteryEliminator_IsPresent(){return containsData("VE") && isDouble("VE");}
	public double getVoltageBatteryEliminator(){return parse_double("VE");}
	
}
