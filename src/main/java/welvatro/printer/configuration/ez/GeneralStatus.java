/*
 * Decodes the general status reply to the {ST?} query into typed values. The constructor registers
 * each status key with a label. Each field has an _IsPresent check built from containsData plus
 * isString or isInteger, and a getter that returns raw text, a long, or an enum chosen by exact
 * letter match. Enum getters return Unset when the key is missing and Unknown when its text
 * matches no listed letter.
 */
package welvatro.printer.configuration.ez;

public class GeneralStatus extends PrinterState 
{
	/** BatteryStatusValue enumeration
	*/
	public enum BatteryStatusValue
	{
		/**
		 * Unset (998) and Unknown (999) lie above every letter code used here, all of which are
		 * below 128, so the sentinels never collide with a real status.
		 */
		Unset(998),
		Unknown(999),
		/**
		 * Each constant stores a char widened to int, so value() is its character code: AllOK('O')
		 * gives 79, and the reply text "O" is what the getter matches.
		 */
		AllOK('O'),
		TemperatureError('T'),
		VoltageError('V');
		
		private int m_Value;
		BatteryStatusValue(int value)
		{
			m_Value = value;
		}
		public int value()
		{
			return m_Value;
		}
	}
	/** ErrorStatusValue enumeration
	*/
	public enum ErrorStatusValue
	{
		Unset(998),
		Unknown(999),
		/**
		 * Letters are case-sensitive and collide across case: "N" is None but "n" is Name, and "s"
		 * is Syntax; match exactly when adding codes.
		 */
		None('N'),
		Command('c'),
		Data('d'),
		GlobalParameter('g'),
		Name('n'),
		Protocol('p'),
		Syntax('s'),
		PCX_File('x');
		
		private int m_Value;
		ErrorStatusValue(int value)
		{
			m_Value = value;
		}
		public int value()
		{
			return m_Value;
		}
	}
	/** PrinterStatusValue enumeration
	*/
	public enum PrinterStatusValue
	{
		Unset(998),
		Unknown(999),
		/**
		 * value() returns the character code, so Complete('C') gives 67 for reply text "C".
		 */
		Complete('C'),
		Idle('I'),
		Killed('K'),
		Printing('P'),
		TimeOut('T');
		
		private int m_Value;
		PrinterStatusValue(int value)
		{
			m_Value = value;
		}
		public int value()
		{
			return m_Value;
		}
	}
	
	/**
	The General Status class contains the General Status information
	*/
	public GeneralStatus()
	{
		super();
		
		m_QueryDescription = "General Status";
		m_Query = "{ST?}";
		m_QueryResponseHeader = "{ST!";
		// Each key pairs with the getter that reads it; these keys belong to this status query
		// only and are distinct from the same letters in GeneralConfiguration.
		addName("B", "Battery Temp and Voltage Status");
		addName("E", "Error Status");
		// J, L and P are returned as raw strings by their getters, not as booleans, so callers
		// read the text themselves.
		addName("J", "Paper Jam");
		addName("L", "Head Lever Down");
		addName("P", "Paper Present");
		// R is the only numeric key here: its presence check uses isInteger and its getter
		// parse_long.
		addName("R", "Remaining RAM");
		addName("S", "Printer Status");
	}

	/**
	Check if "Battery Temp and Voltage Status" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getBatteryTempandVoltageStatus_IsPresent()
	{ return containsData("B") && isString("B"); }

	/**
	Get "Battery Temp and Voltage Status" BatteryStatusValue enumerated value
	@return BatteryStatusValue
	*/
	public BatteryStatusValue getBatteryTempandVoltageStatus()
	{
		// Starting at Unset distinguishes a missing B key from unmatched text, which becomes
		// Unknown.
		BatteryStatusValue result = BatteryStatusValue.Unset;
		if (containsData("B"))
		{
			// "T" gives TemperatureError with value() 84; any other letter, such as lowercase "o",
			// gives Unknown.
			if (queryResult("B").equals("O")) result = BatteryStatusValue.AllOK;
			else if (queryResult("B").equals("T")) result = BatteryStatusValue.TemperatureError;
			else if (queryResult("B").equals("V")) result = BatteryStatusValue.VoltageError;
			else result = BatteryStatusValue.Unknown;
		}
		return result;
	}

	/**
	Check if "Error Status" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getErrorStatus_IsPresent()
	{ return containsData("E") && isString("E"); }

	/**
	Get "Error Status" ErrorStatusValue enumerated value
	@return ErrorStatusValue
	*/
	public ErrorStatusValue getErrorStatus()
	{
		// Unset marks a missing E key; present text matching none of the letters becomes Unknown.
		ErrorStatusValue result = ErrorStatusValue.Unset;
		if (containsData("E"))
		{
			// The branches compare exact case, so "d" gives Data with value() 100, while "D" gives
			// Unknown.
			if (queryResult("E").equals("N")) result = ErrorStatusValue.None;
			else if (queryResult("E").equals("c")) result = ErrorStatusValue.Command;
			else if (queryResult("E").equals("d")) result = ErrorStatusValue.Data;
			else if (queryResult("E").equals("g")) result = ErrorStatusValue.GlobalParameter;
			else if (queryResult("E").equals("n")) result = ErrorStatusValue.Name;
			else if (queryResult("E").equals("p")) result = ErrorStatusValue.Protocol;
			else if (queryResult("E").equals("s")) result = ErrorStatusValue.Syntax;
			else if (queryResult("E").equals("x")) result = ErrorStatusValue.PCX_File;
			else result = ErrorStatusValue.Unknown;
		}
		return result;
	}

	/**
	Check if "Paper Jam" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getPaperJam_IsPresent()
	{ return containsData("J") && isString("J"); }

	/**
	Get "Paper Jam" string value
	@return string
	*/
	public String getPaperJam()
	{ return parse_string("J"); }

	/**
	Check if "Head Lever Down" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getHeadLeverPosition_IsPresent()
	{ return containsData("L") && isString("L"); }

	/**
	Get "Head Lever Down" string value
	@return string
	*/
	public String getHeadLeverPosition()
	{ return parse_string("L"); }

	/**
	Check if "Paper Present" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getPaperPresent_IsPresent()
	{ return containsData("P") && isString("P"); }

	/**
	Get "Paper Present" string value
	@return string
	*/
	public String getPaperPresent()
	{ return parse_string("P"); }

	/**
	Check if "Remaining RAM" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getRemainingRAM_IsPresent()
	{ return containsData("R") && isInteger("R"); }

	/**
	Get "Remaining RAM" long value
	@return long
	*/
	public long getRemainingRAM()
	{ return parse_long("R"); }

	/**
	Check if "Printer Status" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getPrinterStatus_IsPresent()
	{ return containsData("S") && isString("S"); }

	/**
	Get "Printer Status" PrinterStatusValue enumerated value
	@return PrinterStatusValue
	*/
	public PrinterStatusValue getPrinterStatus()
	{
		// Unset marks a missing S key; unmatched text becomes Unknown.
		PrinterStatusValue result = PrinterStatusValue.Unset;
		if (containsData("S"))
		{
			// "P" gives Printing with value() 80; only the five uppercase letters are recognised.
			if (queryResult("S").equals("C")) result = PrinterStatusValue.Complete;
			else if (queryResult("S").equals("I")) result = PrinterStatusValue.Idle;
			else if (queryResult("S").equals("K")) result = PrinterStatusValue.Killed;
			else if (queryResult("S").equals("P")) result = PrinterStatusValue.Printing;
			else if (queryResult("S").equals("T")) result = PrinterStatusValue.TimeOut;
			else result = PrinterStatusValue.Unknown;
		}
		return result;
	}

}
