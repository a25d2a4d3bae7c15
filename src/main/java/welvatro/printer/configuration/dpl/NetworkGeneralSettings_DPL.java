/*
 * Decodes the network general section of a printer response. The constructor sets the description,
 * selects the NetworkGeneral query data type and registers keys "1" to "10" plus "24", and each
 * getter reads one key through the inherited parse helpers. The service flags pass "1" and "0" to
 * parse_boolean, and the ARP period comes back as a long. The Wi-Fi type is matched against
 * PrinterData_DPL.WiFiModuleTypeValue, with Unknown as the fallback.
 */
package welvatro.printer.configuration.dpl;

public class NetworkGeneralSettings_DPL extends PrinterState_DPL
{
     /**
      * getPrimaryInterface returns the text of key 1 rather than one of these constants.
      */
     public enum PrimaryInterfaceValue
     {
        Unknown(999),
        WiredEthernet(69),
        WIFI(87),
        Bluetooth(66),
        None(78);
        
        private int m_Value;
        PrimaryInterfaceValue(int v)
        {
            m_Value = v;
        }
        
        public int value()
        {
            return m_Value;
        }
    }
    
    public NetworkGeneralSettings_DPL()
    {
        m_QueryDescription = "Network General Settings";
        m_QueryDataType = PrinterData_DPL.QueryDataType.NetworkGeneral;
        addName("1", "Primary Interface");
        addName("2", "Network Password for WEB and TELNET");
        addName("3", "SNMP Enable");
        addName("4", "Telnet Enable");
        addName("5", "FTP Enable");
        addName("6", "HTTP Enable");
        addName("7", "LPD Enable");
        addName("8", "NetBIOS Enable");
        addName("9", "Netcenter Enable");
        addName("10", "Gratuitous ARP Period");
        // Key 24 follows key 10 directly, so this class registers none of keys 11 to 23.
        addName("24", "WIFI Type");
    }
    
    public String getPrimaryInterface()
    {
        return parse_string("1");
    }
    
    public String getNetworkPassword()
    {
        return parse_string("2");
    }
    
    public boolean getSNMPEnable()
    {
        return parse_boolean("3", "1", "0");
    }
    
    public boolean getTelnetEnable()
    {
        return parse_boolean("4", "1", "0");
    }
    
    public boolean getFTPEnable()
    {
        return parse_boolean("5", "1", "0");
    }
    
    public boolean getHTTPEnable()
    {
        return parse_boolean("6", "1", "0");
    }
    
    public boolean getLPDEnable()
    {
        return parse_boolean("7", "1", "0");
    }
    
    public boolean getNetBIOSEnable()
    {
        return parse_boolean("8", "1", "0");
    }
    
    public boolean getNetcenterEnable()
    {
        return parse_boolean("9", "1", "0");
    }
    
    public long getGratuitousARPPeriod()
    {
        return parse_long("10");
    }
        
    /**
     * The result stays Unknown when key 24 has no data. Otherwise the first WiFiModuleTypeValue
     * whose value() equals the parsed number is returned, and parse_long runs again for each
     * constant tried.
     */
    public PrinterData_DPL.WiFiModuleTypeValue getWiFiType()
    {
        PrinterData_DPL.WiFiModuleTypeValue result = PrinterData_DPL.WiFiModuleTypeValue.Unknown;
        if (containsData("24"))
        {
            for (PrinterData_DPL.WiFiModuleTypeValue value : PrinterData_DPL.WiFiModuleTypeValue.values())
            {
                if (value.value() == (int) parse_long("24"))
                {
                    result = value;
                    break;
                }
            }
        }
        return result;
    }
    
    
}
