/*
 * Reads the Avalanche agent settings a printer returns for the {AE?} query. The constructor sets
 * the query text, its response header and the keys with labels, and the getters then read values
 * from the inherited state by key. Each _IsPresent method pairs containsData with a type check
 * (isString or isInteger), so callers can test an entry before reading it. getConnectionType maps
 * a raw letter to the Connection enum.
 */
package welvatro.printer.configuration.ez;

public class AvalancheSettings extends PrinterState
{

	/**
	 * Serial and TCP_UDP store the character codes of 'H' and 'F', which getConnectionType does
	 * not compare against. Unset means the CON key is absent, and Unknown means it holds an
	 * unrecognised value.
	 */
	public enum Connection
	{
	    Unset(998),
	    Unknown(999), //Unknown
	    Serial('H'),
	    TCP_UDP('F');

	    private int m_Value;

	    private Connection(int value)
	    {
	      m_Value = value;
	    }

	    public int value()
	    {
	      return m_Value;
	    }
	};




	public AvalancheSettings()
	{
		super();
		
		m_QueryDescription = "Avalanche Settings";
		m_Query ="{AE?}";
		m_QueryResponseHeader = "{AE!";

		addName("AIP", "Agent IP");
		addName("ALL", "Selftest Data");
		addName("ANA", "Agent Name");
		addName("APT", "Agent Port");
		addName("CON", "Connection Type");
		addName("MLN", "Printer Model Name");
		addName("PRE", "Prelicensed");
		addName("PRN", "Printer Name");
		addName("PRS", "Printer Result Flag");
		addName("RUN", "Avalanche Enabled");
		addName("TTO", "TCP Connect Timeout");
		addName("UIN", "Update Interval");
		addName("UPD", "Update Flags");
		addName("UTO", "UDP Timeout");
		addName("WRD", "Wired");
		
		
	}

	public boolean getAgentIP_IsPresent(){return containsData("AIP") && isString("AIP");}
	public String getAgentIP(){return parse_string("AIP");}
	
	public boolean getShowAllData_IsPresent(){return containsData("ALL") && isString("ALL");}
	/**
	 * Uses lower-case 'y'/'n' tokens, as getPrinterResultFlag does, while PRE, RUN and WRD use
	 * '1'/'0'.
	 */
	public boolean getShowAllData(){return parse_boolean("ALL", "y", "n");}
	
	public boolean getAgentName_IsPresent(){return containsData("ANA") && isString("ANA");}
	public String getAgentName(){return parse_string("ANA");}
	
	public boolean getAgentPort_IsPresent(){return containsData("APT") && isInteger("APT");}
	public long getAgentPort(){return parse_long("APT");}
	
	public boolean getConnectionType_IsPresent(){return containsData("CON") && isString("CON");}
	/**
	 * Compares the raw CON string: 'r' gives Serial, 'p' gives TCP_UDP, any other text gives
	 * Unknown, and a missing key leaves Unset. String.equals is case-sensitive, so 'R' yields
	 * Unknown.
	 */
	public Connection getConnectionType()
	{
		Connection c = Connection.Unset;
		{
			if (containsData("CON"))
			{
				if(queryResult("CON").equals("r"))
					c = Connection.Serial;
				else if (queryResult("CON").equals("p"))
					c = Connection.TCP_UDP;
				else
					c = Connection.Unknown;
			}
		}
	
		return c;
		
	}
	
	public boolean getPrinterModelName_IsPresent(){return containsData("MLN") && isString("MLN");}
	public String getPrinterModelName(){return parse_string("MLN");}
	
	public boolean getIsPrelicensed_IsPresent(){return containsData("PRE") && isString("PRE");}
	public boolean getIsPrelicensed(){return parse_boolean("PRE", "1", "0");}
	
	public boolean getPrinterName_IsPresent(){return containsData("PRN") && isString("PRN");}
	public String getPrinterName(){return parse_string("PRN");}
	
	public boolean getPrinterResultFlag_IsPresent(){return containsData("PRS") && isString("PRS");}
	public boolean getPrinterResultFlag(){return parse_boolean("PRS", "y", "n");}
	
	public boolean getIsAvalancheEnabled_IsPresent(){return containsData("RUN") && isString("RUN");}
	public boolean getIsAvalancheEnabled(){return parse_boolean("RUN", "1", "0");}
	
	/**
	 * Timeouts, port, interval and update flags are checked with isInteger and read as long,
	 * unlike the string-tested keys above.
	 */
	public boolean getTCP_ConnectTimeout_IsPresent(){return containsData("TTO") && isInteger("TTO");}
	public long getTCP_ConnectTimeout(){return parse_long("TTO");}

	public boolean getUpdateInterval_IsPresent(){return containsData("UIN") && isInteger("UIN");}
	public long getUpdateInterval(){return parse_long("UIN");}
	
	public boolean getUpdateFlags_IsPresent(){return containsData("UPD") && isInteger("UPD");}
	public long getUpdateFlags(){return parse_long("UPD");}
	
	public boolean getUDP_Timeout_IsPresent(){return containsData("UTO") && isInteger("UTO");}
	public long getUDP_Timeout(){return parse_long("UTO");}
	
	public boolean getIsWired_IsPresent(){return containsData("WRD") && isString("WRD");}
	public boolean getIsWired(){return parse_boolean("WRD", "1", "0");}
	
}
