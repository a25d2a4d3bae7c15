/*
 * Decodes the miscellaneous-settings section of a printer response into typed values. The
 * constructor sets the inherited description and registers each setting's key and display name
 * with addName. Each getter then reads one key through the inherited parse_string, parse_long,
 * parse_boolean or containsData helpers. Settings with a fixed set of numeric codes are matched
 * against the nested enums, whose constants each carry the code that value() returns. They fall
 * back to an Unknown constant when the key has no data or the code has no constant, and the
 * getters keep no state of their own.
 */
package welvatro.printer.configuration.dpl;

public class Miscellaneous_DPL extends PrinterState_DPL
{
    /**
     * Every enum in this class pairs each constant with the integer code that the getters compare
     * against. Unknown uses 999, which lies above all the other codes in its enum.
     */
    public enum EquippedOptionValue
    {
        Unknown(999),
        AutoA(65),
        AutoY(89),
        Enable(69),
        DisabledN(78),
        DisabledD(68);
        
        private int m_Value;
        EquippedOptionValue(int v)
        {
            m_Value = v;
        }
        
        public int value()
        {
            return m_Value;
        }
        
        
    }
    
    /**
     * Each constant's code is fixed at construction and read back through value(). The codes are
     * distinct, so a lookup by code finds at most one constant.
     */
    public enum ControlCodeValue
    {
        Unknown(999),
        Standard(83),
        Alternate(49),
        Alternate2(50);

        
        private int m_Value;
        ControlCodeValue(int v)
        {
            m_Value = v;
        }
        
        public int value()
        {
            return m_Value;
        }
    }
    
    /**
     * Only codes 3 and 4 decode to a signal level; getStartOfPrintSignal turns any other code into
     * Unknown.
     */
    public enum StartOfPrintSignalValue
    {
        Unknown(999),
        ActiveLow(3),   
        ActiveHigh(4); 
                
        private int m_Value;
        StartOfPrintSignalValue(int v)
        {
            m_Value = v;
        }
        
        public int value()
        {
            return m_Value;
        }        
        
    }
    
    /**
     * getEndOfPrintSignal and getGPIOSlew both decode with this enum, so both settings map the
     * same codes 0 to 4.
     */
    public enum EndOfPrintSignalValue
    {
        Standard(0),   
        LowPulse(1),   
        HighPulse(2),   
        ActiveLow(3),   
        ActiveHigh(4),  
        Unknown(999);
        
        private int m_Value;
        EndOfPrintSignalValue(int v)
        {
            m_Value = v;
        }
        
        public int value()
        {
            return m_Value;
        }
    }
    
    /**
     * Unknown is listed second, but decoding matches by code rather than by position, so the
     * listing order does not change the result.
     */
    public enum GPIOBackupLabelValue
    {
        Disable(0),   
        Unknown(999),        
        ActiveLow(3),   
        ActiveHigh(4);  
        
        private int m_Value;
        GPIOBackupLabelValue(int v)
        {
            m_Value = v;
        }
        
        public int value()
        {
            return m_Value;
        }
    }
    
    /**
     * The codes run from 0 to 4 without gaps, so any USB mode code outside that range decodes to
     * Unknown.
     */
    public enum USBModeValue
    {
        Printer(0),   
        CDC(1),   
        CompositeCP(2),   
        MassStorage(3),   
        CompositeCPM(4),
        Unknown(999);
        
        private int m_Value;
        USBModeValue(int v)
        {
            m_Value = v;
        }
        
        public int value()
        {
            return m_Value;
        }
    }
    
    public enum DisplayModeForIPHostnameValue
    {
        None(0),   
        IP(1),   
        Hostname(2),   
        FullyQualifyDomainName(3),   
        IPHostname(4),   
        IPFullyQualifyDomainName(5),  
        Unknown(999);
        
        private int m_Value;
        DisplayModeForIPHostnameValue(int v)
        {
            m_Value = v;
        }
        
        public int value()
        {
            return m_Value;
        }
    }

    /**
     * Only the description and the names are set here; m_Query and m_QueryResponseHeader are left
     * as inherited, whereas MemoryModules_DPL sets both itself.
     */
    public Miscellaneous_DPL()
    {
        m_QueryDescription = "Miscellaneous";
        addName("","Delay Rate");
        addName("","Present Sensor Equipped");
        addName("","Cutter Equipped");
        addName("CC","Control Code");
        addName("","Start of Print Signal");
        addName("","End of Print Signal");
        addName("","");
        addName("","Feedback Mode Enable");
        addName("","Communication Heat Commands Enable");
        addName("","Communication Speed Commands Enable");
        addName("","Communication TOF Commands Enable");
        addName("","British Pound Enable");
        addName("","GPIO Backup Label");
        addName("","Ignore Control Code Enable");
        addName("","Software Switch");
        addName("","Maximum Length Ignore Enable");
        addName("","Pause Mode Enable");
        addName("","Peel Mode Enable");
        addName("","USB Mode");
        addName("","Windows Driver For EZ RLE");
        addName("","Hex Dump Mode Enable");
        addName("","Display Mode for IP/Hostname");
    }
    
    /**
     * Returned as the long from parse_long, with no range check or unit conversion in this class.
     */
    public long getDelayRate()
    {
        return parse_long("");
    }
    
    /**
     * Returns the raw text rather than an EquippedOptionValue, so the caller interprets it.
     */
    public String getPresentSensorEquipped()
    {
        return parse_string("");
    }
    
    public String getCutterEquipped()
    {
        return parse_string("");
    }
    
    /**
     * Reads the setting registered as "CC" and returns its text without decoding it into a
     * ControlCodeValue.
     */
    public String getControlCode()
    {
        return parse_string("CC");
    }
    
    /**
     * The result starts as Unknown and stays so when containsData reports nothing for the key, so
     * a missing setting never reaches parse_long. Otherwise each constant's code is compared with
     * the parsed number and the first match is returned: a parsed 4 yields ActiveHigh, while 7
     * matches nothing and stays Unknown.
     */
    public StartOfPrintSignalValue getStartOfPrintSignal()
    {
        StartOfPrintSignalValue result = StartOfPrintSignalValue.Unknown;
        if (containsData(""))
        {
            for (StartOfPrintSignalValue value : StartOfPrintSignalValue.values())
            {
                // parse_long is called again for every constant tried, and the cast to int keeps
                // only the low 32 bits of the long.
                if (value.value() == (int) parse_long(""))
                {
                    result = value;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Uses the same lookup as getStartOfPrintSignal, over EndOfPrintSignalValue, so a parsed 1
     * yields LowPulse and 0 yields Standard.
     */
    public EndOfPrintSignalValue getEndOfPrintSignal()
    {
        EndOfPrintSignalValue result = EndOfPrintSignalValue.Unknown;
        if (containsData(""))
        {
            for (EndOfPrintSignalValue value : EndOfPrintSignalValue.values())
            {
                if (value.value() == (int) parse_long(""))
                {
                    result = value;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Decodes with the EndOfPrintSignalValue codes rather than an enum of its own, so a parsed 2
     * comes back as HighPulse.
     */
    public EndOfPrintSignalValue getGPIOSlew()
    {
        EndOfPrintSignalValue result = EndOfPrintSignalValue.Unknown;
        if (containsData(""))
        {
            for (EndOfPrintSignalValue value : EndOfPrintSignalValue.values())
            {
                if (value.value() == (int) parse_long(""))
                {
                    result = value;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Like every boolean getter in this class, the result comes wholly from the inherited
     * parse_boolean; this class adds no default of its own for a missing value.
     */
    public boolean getFeedbackModeEnable()
    {
        return parse_boolean("", "", "");
    }
    
    public boolean getCommunicationHeatCommandsEnable()
    {
        return parse_boolean("", "", "");
    }
    
    public boolean getCommunicationSpeedCommandsEnable()
    {
        return parse_boolean("", "", "");
    }
    
    public boolean getCommunicationTOFCommandsEnable()
    {
        return parse_boolean("", "", "");
    }
        
    public boolean getBritishPoundEnable()
    {
        return parse_boolean("", "", "");
    }
    
    /**
     * A parsed 0 gives Disable and 3 gives ActiveLow, while 1 or 2 falls through the loop and the
     * result stays Unknown.
     */
    public GPIOBackupLabelValue getGPIOBackupLabel()
    {
        GPIOBackupLabelValue result = GPIOBackupLabelValue.Unknown;
        if (containsData(""))
        {
            for (GPIOBackupLabelValue value : GPIOBackupLabelValue.values())
            {
                if (value.value() == (int) parse_long(""))
                {
                    result = value;
                    break;
                }
            }
        }
        return result;
    }
    
    public boolean getIgnoreControlCodeEnable()
    {
        return parse_boolean("", "", "");
    }
    public boolean getSoftwareSwitch()
    {
        return parse_boolean("", "", "");
    }
    
    public boolean getMaximumLengthIgnoreEnable()
    {
        return parse_boolean("", "", "");
    }
    
    public boolean getPauseModeEnable()
    {
        return parse_boolean("", "", "");
    }
    
    public boolean getPeelModeEnable()
    {
        return parse_boolean("", "", "");
    }
        
    /**
     * A parsed 3 gives MassStorage; the setting stays Unknown when containsData reports no data
     * for it.
     */
    public USBModeValue getUSBMode()
    {
        USBModeValue result = USBModeValue.Unknown;
        if (containsData(""))
        {
            for (USBModeValue value : USBModeValue.values())
            {
                if (value.value() == (int) parse_long(""))
                {
                    result = value;
                    break;
                }
            }
        }
        return result;
    }
    
    public boolean getWindowsDriverForEZ_RLE()
    {
        return parse_boolean("", "", "");
    }
    
    /**
     * A parsed 4 yields IPHostname, and any code above 5 stays Unknown.
     */
    public DisplayModeForIPHostnameValue getDisplayModeForIPHostname()
    {
        DisplayModeForIPHostnameValue result = DisplayModeForIPHostnameValue.Unknown;
        if (containsData(""))
        {
            for (DisplayModeForIPHostnameValue value : DisplayModeForIPHostnameValue.values())
            {
                if (value.value() == (int) parse_long(""))
                {
                    result = value;
                    break;
                }
            }
        }
        return result;
    }
    
    public boolean getHexDumpModeEnable()
    {
        return parse_boolean("", "", "");
    }
}
