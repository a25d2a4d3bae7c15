/*
 * Reads the Bluetooth settings returned for the {BL?} query, such as address, names, security
 * flags, power and timeouts. The constructor registers each key with a label, and each value is
 * read by key from the inherited state. Every getter has an _IsPresent partner that requires the
 * key to be held and its value to pass isString or isInteger.
 */
package welvatro.printer.configuration.ez;

public class BluetoothConfiguration extends PrinterState
{
	public BluetoothConfiguration()
	{
		super();
		
		m_QueryDescription = "Bluetooth Configuration";
		m_Query="{BL?}";
		m_QueryResponseHeader = "{BL!";
		
		addName("A", "Authentication");
		addName("AD", "Bluetooth Address");
		addName("B", "Bondable");
		addName("C", "Connectable");
		addName("CL", "DeviceClass");
		addName("D", "Discoverable");
		addName("E", "Encryption");
		addName("F", "Friendly Name");
		addName("I", "Inactivity Timeout");
		addName("P", "Passkey");
		addName("PR", "Profile");
		addName("PWR", "Power");
		addName("SN", "Service Name");
		addName("W", "Watchdog Period");

	}

	public boolean getAuthentication_IsPresent(){return containsData("A") && isString("A");}
	/**
	 * Yes/no settings A, B, C, D, E and P are all parsed with the 'Y'/'N' token pair.
	 */
	public boolean getAuthentication(){return parse_boolean("A", "Y", "N");}
	
	public boolean getBluetoothAddress_IsPresent(){return containsData("AD") && isString("AD");}
	public String getBluetoothAddress(){return parse_string("AD");}
	
	public boolean getBondable_IsPresent(){return containsData("B") && isString("B");}
	public boolean getBondable(){return parse_boolean("B", "Y", "N");}
	
	public boolean getConnectable_IsPresent(){return containsData("C") && isString("C");}
	public boolean getConnectable(){return parse_boolean("C", "Y", "N");}
	
	public boolean getDeviceClass_IsPresent(){return containsData("CL") && isString("CL");}
	public String getDeviceClass(){return parse_string("CL");}
	
	public boolean getDiscoverable_IsPresent(){return containsData("D") && isString("D");}
	public boolean getDiscoverable(){return parse_boolean("D", "Y", "N");}
	
	public boolean getEncryption_IsPresent(){return containsData("E") && isString("E");}
	public boolean getEncryption(){return parse_boolean("E", "Y", "N");}
	
	public boolean getFriendlyName_IsPresent(){return containsData("F") && isString("F");}
	public String getFriendlyName(){return parse_string("F");}
	
	public boolean getInactivityTimeout_IsPresent(){return containsData("I") && isInteger("I");}
	public long getInactivityTimeout(){return parse_long("I");}
	
	public boolean getPasskey_IsPresent(){return containsData("P") && isString("P");}
	/**
	 * Returns a boolean rather than passkey text, because P is parsed as a 'Y'/'N' flag.
	 */
	public boolean getPasskey(){return parse_boolean("P", "Y", "N");}
	
	public boolean getProfile_IsPresent(){return containsData("PR") && isString("PR");}
	public String getProfile(){return parse_string("PR");}
	
	/**
	 * PWR uses 'ON'/'OFF' tokens instead of 'Y'/'N', while its presence test only checks that the
	 * value is a string.
	 */
	public boolean getPower_IsPresent(){return containsData("PWR") && isString("PWR");}
	public boolean getPower(){return parse_boolean("PWR", "ON", "OFF");}
	
	public boolean getServiceName_IsPresent(){return containsData("SN") && isString("SN");}
	public String getServiceName(){return parse_string("SN");}
	
	public boolean getWatchdogPeriod_IsPresent(){return containsData("W") && isInteger("W");}
	public long getWatchdogPeriod(){return parse_long("W");}
	
}
