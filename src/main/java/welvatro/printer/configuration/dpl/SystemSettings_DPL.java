/*
 * Holds the system settings a DPL printer reports and reads them back one setting at a time. The
 * constructor registers each short key with a readable label through addName. Each getter passes
 * its key to an inherited parse_string, parse_long or parse_boolean helper, so the reply must
 * already be loaded into the inherited state. Four getters turn a numeric reply into one of the
 * nested enums by matching value(). They fall back to Unknown when the key is absent or the number
 * matches nothing.
 */
package welvatro.printer.configuration.dpl;

/**
 * System Settings retrieved from DPL Printer. 
 * Contains Getters for System Settings as returned by the Printer.
 *    Use containsData(Name) for specific settings 
 */
public class SystemSettings_DPL extends PrinterState_DPL
{
	/**
	 * Numeric backlight codes; getBacklightMode compares the number parsed from BM with value() of
	 * each constant. Codes 5 and 6 combine the AC or charging condition with Auto On.
	 */
	public enum BacklightModeValue
	{
		AlwaysOff(0), //Always Off
		AlwaysOn(1), //Always On
		OnWhenACPresent(2),
		OnWhenCharging(3),
		AutoOn(4), //Auto On
		OnWhenACPresentAutoOn(5), //On When AC Present + Auto
		OnWhenChargingAutoOn(6), //On When Charging + Auto
		/**
		 * Fallback for getBacklightMode when BM is absent or its number is none of 0 to 6.
		 */
		Unknown(999); //Unknown
	    private int m_Value;
		
		private BacklightModeValue(int value)
	    {
			m_Value = value;
	    }
	
	    public int value()
	    {
	    	return m_Value;
	    }
	};

	/**
	 * Values are the character codes of the letters in the comments, 83 for 'S' and 69 for 'E',
	 * not small ordinals; getDisplayMode itself returns the raw GD string.
	 */
	public enum DisplayModeValue
	{
		Unknown(999), // Unknown
		Standard(83), // 'S' Standard
		Enhanced(69); // 'E' Enhanced
	    private int m_Value;
	
	    private DisplayModeValue(int value)
	    {
	      m_Value = value;
	    }
	
	    public int value()
	    {
	      return m_Value;
	    }
	};

	/**
	 * Codes 0 to 4 match the FHL number read by getFaultHandlingLevel; 999 is the fallback.
	 */
	public enum FaultHandlingLevelValue
	{
		Unknown(999), // Unknown
		NoReprint(0), // 0=No-reprint mode
		Standard(1), // 1=Standard mode
		VoidRetry(2), // 2=Void retry mode
		DelayedScanFault(3), // 3=Delayed scan fault mode
		VoidRetryCont(4);// 4=Void retry continuous mode
	    private int m_Value;
	
	    private FaultHandlingLevelValue(int value)
	    {
	      m_Value = value;
	    }
	
	    public int value()
	    {
	      return m_Value;
	    }
	}

	/**
	 * Codes 0 to 2 match the FE number read by getFontEmulation; 999 is the fallback.
	 */
	public enum FontEmulationValue
	{
		Unknown(999), // Unknown
		NoSubstitution(0), // 0=No Font Substitution
		SubCGTimesSA0(1), // 1=Substitute CG Times SA0
		SubUserS50(2);// 2=Substitute User S50
	    private int m_Value;
	
	    private FontEmulationValue(int value)
	    {
	      m_Value = value;
	    }
	
	    public int value()
	    {
	      return m_Value;
	    }
	}

	/**
	 * The codes skip 4 and 6, so an EM reply of 4 or 6 resolves to Unknown in getInputMode.
	 */
	public enum InputModeValue
	{
		Unknown(999), // Unknown
		DPL(0), // 0 = DPL
		Line(1), // 1 = Line Mode
		DTPL(2), // 2 = DTPL Mode
		PLZ(3), // 3 = PLZ Mode
		PLI(5), // 5 = PLI
		PLB(7), // 7 = PLB Mode
		PLE(8), // 8 = PLE Mode
		Auto(9), // 9 = Auto-Detect
		CPCL(10), // 10 = CPCL
		EZPrint(11); // 11 = EZ Print
	    private int m_Value;
	
	    private InputModeValue(int value)
	    {
	      m_Value = value;
	    }
	
	    public int value()
	    {
	      return m_Value;
	    }
	}

	public enum ImageModeValue
	{
		Unknown(999), // Unknown
		SingleLabel(83), // SingleLabel
		MultipleLabel(77);// Multiple Label
	    private int m_Value;
	
	    private ImageModeValue(int value)
	    {
	      m_Value = value;
	    }
	
	    public int value()
	    {
	      return m_Value;
	    }
	}

	public enum LabelStoreLevelValue
	{
		Fields(70), // Fields
		StatesFields(83), // States+Fields
		Unknown(999);// Unknown
	    private int m_Value;
	
	    private LabelStoreLevelValue(int value)
	    {
	      m_Value = value;
	    }
	
	    public int value()
	    {
	      return m_Value;
	    }
	};

	/**
	 * Each value is the character code of the letter in its comment, such as 78 for 'N';
	 * getLegacyEmulation returns the raw LE string rather than one of these constants.
	 */
	public enum LegacyEmulationValue
	{
		Unknown(999), // Unknown
		None(78), // <N> = None
		Allegro(65), // <A> = Allegro
		ProdigyPlus(76), // <L> = Prodigy Plus
		Prodigy(80), // <P> = Prodigy
		ProdigyMax(77), // <M> = Prodigy Max
		XL(88), // <X> = XL
		Disable(68);// <D> = Disable
	    private int m_Value;
	
	    private LegacyEmulationValue(int value)
	    {
	      m_Value = value;
	    }
	
	    public int value()
	    {
	      return m_Value;
	    }
	};

	public enum MenuModeValue
	{
		User(85), // User Mode
		Advanced(72), // Advanced Mode
		Unknown(999);// Unknown
	    private int m_Value;
	
	    private MenuModeValue(int value)
	    {
	      m_Value = value;
	    }
	
	    public int value()
	    {
	      return m_Value;
	    }
	};

	/**
	 * Values follow the same letter-code scheme as LegacyEmulationValue, from 65 for 'A' to 68 for
	 * 'D'.
	 */
	public enum StartOfPrintEmulationValue
	{
		Unknown(999), // Unknown
		Allegro(65), // 'A' Allegro
		ProdigyPlus(76), // 'L' Prodigy Plus
		Prodigy(80), // 'P' Prodigy
		Disable(68);// 'D' Disable
	    private int m_Value;
	
	    private StartOfPrintEmulationValue(int value)
	    {
	      m_Value = value;
	    }
	
	    public int value()
	    {
	      return m_Value;
	    }
	}


	/**
	 * Registers the setting keys with labels and sets only the description; unlike the ez classes,
	 * no query text or response header is assigned here.
	 */
	public SystemSettings_DPL()
	{
		super();
		
		m_QueryDescription = "System Settings";

		addName("UM", "Unit Measure");
		addName("ES", "ESC Sequence Enable");
		addName("AS", "Single Byte Symbol Set");
		addName("DS", "Double Byte Symbol Set");
		addName("NS", "Disable Symbol Set Value Selection");
		addName("MM", "Menu Mode");
		addName("SE", "Start of Print Emulation");
		addName("DM", "Default Memory Module");
		addName("IL", "Image Mode");
		addName("LS", "Menu Language");
		addName("GD", "Display Mode");
		addName("IM", "Internal Module Size");
		addName("SC", "Scalable Font Cache");
		addName("LE", "Legacy Emulation");
		addName("EC", "Column Emulation");
		addName("ER", "Row Emulation");
		addName("FHL", "Fault Handling Level");
		addName("FHD", "Fault Handling Void Distance");
		addName("FHR", "Fault Handling Retry Counts");
		addName("FE", "Font Emulation");
		addName("EM", "Input Mode");
		addName("RW", "Retract Delay");
		addName("LR", "Label Rotation");
		addName("LM", "Label Store Level");
		addName("FB", "Scalable Font Bolding");
		addName("DC", "Dot Check On Startup");
		addName("DD", "Dot Check on Schedule");
		addName("DH", "Dot Check Schedule");
		addName("FA", "Format Attribute");
		addName("SR", "Suppress Auto Reset");
		addName("BZ", "Beeper State");
		addName("HT", "Host Timeout");
		addName("ZT", "Printer Sleep Timeout");
		addName("BM", "Backlight Mode");
		addName("BN", "Backlight Timer");
		addName("ZR", "Radio Status");
		addName("PZ", "Power Down Timeout");
		addName("RZ", "RF Power Down Timeout");
		addName("UD", "User Label Mode");
	}

	public String getUnitMeasure(){return parse_string("UM");}
	
	/**
	 * Parsed with the 'Y'/'N' token pair, as are the other yes/no settings here except SR and ZR.
	 */
	public boolean getEscapeSequenceEnable(){return parse_boolean("ES", "Y", "N");} 

	public String getSingleByteSymbolSet(){return parse_string("AS");} 

	public String getDoubleByteSymbolSet(){return parse_string("DS");} 

	public boolean getDisableSymbolSetValueSelection(){return parse_boolean("NS", "Y", "N");} 

	public String getMenuMode(){return parse_string("MM");}
	
	public String getStartOfPrintEmulation(){return parse_string("SE");};
	
	public String getDefaultModule(){return parse_string("DM");};
	
	public String getImageMode(){return parse_string("IL");};
	
	public String getMenuLanguage(){return parse_string("LS");};
	
	public String getDisplayMode(){return parse_string("GD");};
	
	/**
	 * Size and count settings such as IM and SC are read as long values through parse_long.
	 */
	public long getInternalModuleSize(){return parse_long("IM");};

	public long getScalableFontCache(){return parse_long("SC");};

	public String getLegacyEmulation(){return parse_string("LE");};

	public long getColumnEmulation(){return parse_long("EC");};

	public long getRowEmulation(){return parse_long("ER");};

	/**
	 * Starts at Unknown and searches only when FHL is held, so parse_long is never reached for a
	 * missing key. The parsed long is cast to int and compared with each constant's value() in
	 * declaration order, stopping at the first match. Example: a reply read as 2 gives VoidRetry,
	 * while 7 matches nothing and Unknown is returned.
	 */
	public FaultHandlingLevelValue getFaultHandlingLevel()
	{
		FaultHandlingLevelValue result = FaultHandlingLevelValue.Unknown;
		if (containsData("FHL"))
		{
			int nValue = (int) parse_long("FHL");
			
			for (FaultHandlingLevelValue r: FaultHandlingLevelValue.values())
			{
				if(r.value() == nValue)
				{
					result = r;
					break;
				}
			} 
		}
		
		return result;
	};

	public long getFaultHandlingVoidDistance(){return parse_long("FHD");};

	public long getFaultHandlingRetryCounts(){return parse_long("FHR");};

	public boolean getFaultHandlingBackup(){return parse_boolean("FHB", "Y", "N");};

	/**
	 * Same lookup as getFaultHandlingLevel on the FE key; a reply read as 1 gives SubCGTimesSA0.
	 */
	public FontEmulationValue getFontEmulation()
	{
		FontEmulationValue result = FontEmulationValue.Unknown;
		if (containsData("FE"))
		{
			int nValue = (int) parse_long("FE");
			
			for (FontEmulationValue r: FontEmulationValue.values())
			{
				if(r.value() == nValue)
				{
					result = r;
					break;
				}
			} 
		}
		
		return result;
	};

	/**
	 * Same lookup on EM; 10 gives CPCL, and 4 gives Unknown because no constant holds 4.
	 */
	public InputModeValue getInputMode()
	{
		InputModeValue result = InputModeValue.Unknown;
		if (containsData("EM"))
		{
			int nValue = (int) parse_long("EM");
			
			for (InputModeValue r: InputModeValue.values())
			{
				if(r.value() == nValue)
				{
					result = r;
					break;
				}
			} 
		}
		
		return result;
	};

	public long getRetractDelay(){return parse_long("RW");};

	public boolean getLabelRotation(){return parse_boolean("LR", "Y", "N");};
	
	public String getLabelStoreLevel(){return parse_string("LM");};

	public long getScalableFontBolding(){return parse_long("FB");};

	public boolean getDotCheckOnStartup(){return parse_boolean("DC", "Y", "N");};

	public boolean getDotCheckOnSchedule(){return parse_boolean("DD", "Y", "N");};

	public String getDotCheckSchedule(){return parse_string("DH");};

	public String getFormatAttribute(){return parse_string("FA");};

	/**
	 * Uses '1'/'0' tokens rather than 'Y'/'N', as getRadioStatus does.
	 */
	public boolean getSuppressAutoReset(){return parse_boolean("SR", "1", "0");};

	public String getBeeperState(){return parse_string("BZ");};

	public long getHostTimeout(){return parse_long("HT");};

	public long getPrinterSleepTimeout(){return parse_long("ZT");};

	/**
	 * Same lookup on BM; a reply read as 5 gives OnWhenACPresentAutoOn, and a missing BM gives
	 * Unknown.
	 */
	public BacklightModeValue getBacklightMode()		
	{
		BacklightModeValue result = BacklightModeValue.Unknown;
		if (containsData("BM"))
		{
			int nValue = (int) parse_long("BM");
			
			for (BacklightModeValue r: BacklightModeValue.values())
			{
				if(r.value() == nValue)
				{
					result = r;
					break;
				}
			} 
		}
		
		return result;
	};
	
	public long getBackLightTimer(){return parse_long("BN");};

	public boolean getRadioStatus(){return parse_boolean("ZR", "1", "0");};

	public long getPowerDownTimeout(){return parse_long("PZ");};

	public long getRFPowerDownTimeout(){return parse_long("RZ");};

	public boolean getUserLabelModeEnable(){return parse_boolean("UD", "Y", "N");};

}
