/*
 * Decodes the network Ethernet section of a printer response, addressed by the numeric keys "1" to
 * "22" that the constructor registers along with the NetworkEthernet query data type. Addresses,
 * names and the MAC come back as text; ports, both MTU values, the UDP port and the timeout come
 * back as longs; and NetBIOS comes back as a boolean. The PHY settings are matched against nested
 * code enums, with Unknown as the fallback. Each getter reads its key through the inherited parse
 * helpers and holds no state.
 */
package welvatro.printer.configuration.dpl;

public class NetworkEthernetSettings_DPL extends PrinterState_DPL
{
    /**
     * Holds numeric codes for the address mode, while getIPAddressMethod returns that setting as
     * text without consulting these constants.
     */
    public enum DHCPEnableValue
    {
        Unknown(999),
        Static(78),
        BootP(66),        
        DHCP(89);
        
        private int m_Value;
        DHCPEnableValue(int v)
        {
            m_Value = v;
        }
        
        public int value()
        {
            return m_Value;
        }
    }
    
    /**
     * getPHYMode decodes codes 0 to 4 from key 5; any other code stays Unknown.
     */
    public enum PHYModeValue
    {
        Auto(0),
        TenBaseTHalfDuplex(1),
        TenBaseTFullDuplex(2),
        HundredBaseTHalfDuplex(3),
        HundredBaseTFullDuplex(4),
        Unknown(999);
        
        private int m_Value;
        PHYModeValue(int v)
        {
            m_Value = v;
        }
        
        public int value()
        {
            return m_Value;
        }
    }
    
    public enum PHYAdvertiseModeValue
    {
        Auto(0),
        AllCapabilities(1),
        Unknown(999);
       
        private int m_Value;
        PHYAdvertiseModeValue(int v)
        {
            m_Value = v;
        }
        
        public int value()
        {
            return m_Value;
        }        
        
    }
    
    /**
     * Only code 0 has a real constant, so getPHYCapabilitiesToAdvertise returns Always for 0 and
     * Unknown for every other number.
     */
    public enum PHYCapabilitiesToAdvertiseValue
    {
        Always(0),
        Unknown(999);       
        
        private int m_Value;
        PHYCapabilitiesToAdvertiseValue(int v)
        {
            m_Value = v;
        }
        
        public int value()
        {
            return m_Value;
        }
    }
    
    /**
     * Unlike MemoryModules_DPL and Miscellaneous_DPL, this constructor also sets m_QueryDataType,
     * here to NetworkEthernet. Keys are registered as decimal strings, the same strings the
     * getters below pass to the parse helpers.
     */
    public NetworkEthernetSettings_DPL()
    {
        m_QueryDescription = "Network Ethernet Settings";
        m_QueryDataType = PrinterData_DPL.QueryDataType.NetworkEthernet;
        addName("1","IP Address Mode (DHCP Enable)");
        addName("2","Static Printer IP Address");
        addName("3","Static Printer Subnet Mask");
        addName("4","Static Printer Default Gateway or Router");
        addName("5","");
        addName("6","PHY Advertise Mode");
        addName("7","PHY Capabilities to Advertise");
        addName("8","");
        addName("9","Printer TCP Port");
        addName("10","Default MTU");
        addName("11","Static Primary WINS Server IP");
        addName("12","Static Secondary WINS Server IP ");
        addName("13","Static Primary DNS Server IP");
        addName("14","Static Secondary DNS Server IP");
        addName("15","SNMP TRAP IP Address");
        addName("16","SNMP Server Address");
        addName("17","NetBIOS Enable");
        addName("18","NetBIOS Name");
        addName("19","Domain Name");
        addName("20","UDP Port");
        addName("21","Inactivity Timeout");
        addName("22","Ethernet MAC Address");               
    }
    
    /**
     * Returns the text of key 1 as parsed, not a DHCPEnableValue.
     */
    public String getIPAddressMethod()
    {
        return parse_string("1");
    }
    
    public String getPrinterIPAddress()
    {
        return parse_string("2");
    }
    
    public String getPrinterSubnetMask()
    {
        return parse_string("3");
    }
    
    public String getPrinterDefaultGateway()
    {
        return parse_string("4");
    }
    
    /**
     * Parsing is skipped when key 5 has no data. Otherwise the first constant whose code equals
     * the parsed number wins, so 3 gives HundredBaseTHalfDuplex and 9 stays Unknown.
     */
    public PHYModeValue    getPHYMode()
    {
        PHYModeValue result = PHYModeValue.Unknown;
        if (containsData("5"))
        {
            for (PHYModeValue value : PHYModeValue.values())
            {
                if (value.value() == (int) parse_long("5"))
                {
                    result = value;
                    break;
                }
            }
        }
        return result;
    }
    
    public PHYAdvertiseModeValue getPHYAdvertiseMode()
    {
        PHYAdvertiseModeValue result = PHYAdvertiseModeValue.Unknown;
        if (containsData("6"))
        {
            for (PHYAdvertiseModeValue value : PHYAdvertiseModeValue.values())
            {
                if (value.value() == (int) parse_long("6"))
                {
                    result = value;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * A parsed 0 returns Always; any other number leaves the result Unknown.
     */
    public PHYCapabilitiesToAdvertiseValue getPHYCapabilitiesToAdvertise()
    {
        PHYCapabilitiesToAdvertiseValue result = PHYCapabilitiesToAdvertiseValue.Unknown;
        if (containsData("7"))
        {
            for (PHYCapabilitiesToAdvertiseValue value : PHYCapabilitiesToAdvertiseValue.values())
            {
                if (value.value() == (int) parse_long("7"))
                {
                    result = value;
                    break;
                }
            }           
        }
        
        return result;
    }
    
    /**
     * Reads key 8, while getDefaultMTUSize reads key 10, so the two getters return separate
     * settings.
     */
    public long getMTU()
    {
        return parse_long("8");
    }
    
    public long getPrinterTCPPort()
    {
        return parse_long("9");
    }
    
    public long getDefaultMTUSize()
    {
        return parse_long("10");
    }
    
    public String getStaticPrimaryWINSServerIPAddress()
    {
        return parse_string("11");
    }
    
    public String getStaticSecondaryWINSServerIPAddress()
    {
        return parse_string("12");
    }
        
    public String getStaticPrimaryDNSServerIPAddress()
    {
        return parse_string("13");
    }
    
    public String getStaticSecondaryDNSServerIPAddress()
    {
        return parse_string("14");
    }
    
    public String getSnmpTrapIPAddress()
    {
        return parse_string("15");
    }
    
    public String getSnmpServerAddress()
    {
        return parse_string("16");
    }
    
    /**
     * Reads key 17 of this section; NetworkGeneralSettings_DPL has its own NetBIOS flag under its
     * key 8.
     */
    public boolean getNetBIOSEnable()
    {
        return parse_boolean("17", "1", "0");
    }
    
    public String getNetBIOSName()
    {
        return parse_string("18");
    }

    public String getDomainName()
    {
        return parse_string("19");
    }
    
    public long getPrinterUDPPort()
    {
        return parse_long("20");
    }
    
    public long getInactivityTimeout()
    {
        return parse_long("21");
    }
    
    /**
     * The MAC address is returned exactly as parse_string yields it, with no reformatting in this
     * class.
     */
    public String getEthernetMACAddress()
    {
        return parse_string("22");
    }
}
