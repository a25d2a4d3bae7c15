/*
 * Holds the name-value settings parsed from a printer query response and gives typed access to
 * them. Subclasses register known parameter names with descriptions through addName, in the order
 * they should be shown. update then runs querySettings over a response and refills both the
 * queried and current maps. Lookups, validity checks and parse_ helpers read the current map.
 * queryResults and toString list registered names in registration order, then any parsed names
 * that were never registered.
 */
package welvatro.printer.configuration.dpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PrinterData_DPL
{
	/**
	 * Category of the query; m_QueryDataType starts as Other unless a subclass sets it.
	 */
	protected enum QueryDataType
	{
		AutoUpdate,
		AvalancheEnabler,
		NetworkGeneral,
		NetworkWireless,
		NetworkEthernet, 
		Bluetooth,
		Other
	} 
	
	/**
	 * Each module type carries a fixed integer code, from 0 for Unknown up to 5 for General,
	 * returned by value().
	 */
	public enum WiFiModuleTypeValue
	{
		Unknown(0),
		
		DPAC1(1),
		
		Silex(2),
	
		DPAC2(3),
		
		DO1(4),
		
		General(5);

		private WiFiModuleTypeValue(int value)
		{
			m_Value = value;
		}
		
		public int value()
		{
			return m_Value;
		}
		
		private int m_Value;
	}
	
	/**
	 * Maps each known parameter name to its description.
	 */
	protected HashMap<String, String> m_Names = new HashMap<String, String>();
	/**
	 * Registration order used by queryResults and toString; addName appends to it, so registering
	 * a name twice lists it twice.
	 */
	private List<String> m_NamesOrder = new ArrayList<String>();
	/**
	 * Replaced by a new map on each successful update; getValid reads its size.
	 */
	private HashMap<String, NameValue> m_NameValuePairs_Queried = new HashMap<String, NameValue>();  // As they were queried from the printer.
	/**
	 * The map that lookups, checks and parse methods read; update refills it with the same
	 * NameValue objects held by the queried map, so both maps share entries.
	 */
	private HashMap<String, NameValue> m_NameValuePairs_Current = new HashMap<String, NameValue>();  // Current copy of the queried pairs.
	/**
	 * Quoted in the duplicate-parameter error message built by querySettings.
	 */
	protected String m_Query = "";
	protected String m_QueryResponseHeader = "";
	/**
	 * Not assigned in this class, so getModuleType returns null unless a subclass sets it.
	 */
	protected WiFiModuleTypeValue m_moduleType;
	protected QueryDataType m_QueryDataType = QueryDataType.Other;
	protected String m_QueryDescription;
	

	/**
	 * True once the last update parsed at least one pair; a response with no matches gives false.
	 */
	public boolean getValid()
	{
		return (m_NameValuePairs_Queried.size() > 0);
	}

	public String getQuery()
	{
		return m_Query;
	}

	public String getQueryDescription()
	{
		return m_QueryDescription;
	}

	public QueryDataType getQueryDataType()
	{
		return m_QueryDataType;
	}

	public WiFiModuleTypeValue getModuleType()
	{
		return m_moduleType;
	}

	// ---------------------------------- Validation ---------------------------------------
	
	public void update(String response)
	{
		// Clear old update values and prepare to receive those found in this response.
		m_NameValuePairs_Queried = querySettings(response);
		// Copy the queried name-values pairs to the current name-values list.
		m_NameValuePairs_Current.clear();
		// The current map was cleared first, so no values from an earlier update linger alongside
		// the new ones.
		for (String key : m_NameValuePairs_Queried.keySet())
		{
			m_NameValuePairs_Current.put(key, m_NameValuePairs_Queried.get(key));
		}
	}
	
	/**
	 * Returns null when the name was not parsed in the last update.
	 */
	public String queryResult(String name)
	{
		String result = null;
		if (m_NameValuePairs_Current.containsKey(name))
		{
			result = m_NameValuePairs_Current.get(name).getValue();
		}

		return result;
	}

	public List<String> queryResults()
	{
		List<String> list = new ArrayList<String>();

		// Show the pairs in the same order that was specified in this PrinterData instance.
		for (String name : m_NamesOrder)
		{
			// Registered names missing from the response are skipped, not listed with empty
			// values.
			if (!m_NameValuePairs_Current.containsKey(name)) continue;

			// Reference the name list to get the description that goes with this name.
			list.add(m_Names.get(name) + "\t" + m_NameValuePairs_Current.get(name).getValue());
		}
		
		// Include any extra name-value pairs that are unknown.
		for (NameValue nv : m_NameValuePairs_Current.values())
		{
			// Parsed names with no registered description come after the known ones, with a fixed
			// label in place of a description; their order follows HashMap iteration and is not
			// stable between runs.
			if (m_Names.containsKey(nv.getName())) continue;
			
			list.add("Unknown1" + "\t" + nv.getValue());
		}
		
		return list;
	}
	
	public String toString()
	{
		return toString("");
	}
	
	/**
	 * An empty argument produces a listing: the query description line, one
	 * "description(name):value" line per known pair, then the unknown pairs. Any other argument
	 * reaches the final else and throws IllegalArgumentException.
	 */
	public String toString(String longShort)
	{
		String returnString = "";
		
		String extra = "";

		if ("".compareTo(longShort) == 0)
		{				
			// Example: a registered name X described as Speed with value 4 yields the line
			// "Speed(X):4" after the description line.
			returnString = m_QueryDescription + "\n";
			
			// Show the pairs in the same order that was specified in this PrinterData instance.
			for (String name : m_NamesOrder)
			{
				if (!m_NameValuePairs_Current.containsKey(name)) continue;
				
				// Reference the name list to get the description that goes with this name.
				returnString += m_Names.get(name) 
						  + "(" + m_NameValuePairs_Current.get(name).getName() + ")" 
						  + ":" + m_NameValuePairs_Current.get(name).getValue()
						  + "\n";
			}
			
			// Include any extra name-value pairs that are unknown.
			for (NameValue nv : m_NameValuePairs_Current.values())
			{
				if (m_Names.containsKey(nv.getName())) continue;
				
				// Unknown pairs are gathered separately and appended after every known line.
				extra += "\t*** Unknown Parameter(" 
						+ nv.getName() + "): " 
						+ nv.getValue()
						+ "\n";
			}				
		}
		else
		if ("".compareTo(longShort) == 0)
		{				
			// Show the pairs in the same order that was specified in this PrinterData instance.
			for (String name : m_NamesOrder)
			{
				if (!m_NameValuePairs_Current.containsKey(name)) continue;

				if (name != "")
				{
					returnString += m_NameValuePairs_Current.get(name).getName() + ": " + m_NameValuePairs_Current.get(name).getValue() + "\n";						
				}
				else
				{
					returnString += m_NameValuePairs_Current.get(name).getValue() + "\n";						
				}
			}
			
			// Include any extra name-value pairs that are unknown.
			for (NameValue nv : m_NameValuePairs_Current.values())
			{
				if (m_Names.containsKey(nv.getName())) continue;
				
				extra += nv.getName() + ": " + nv.getValue() + "\n";						
			}				
		}
		else
		{
			throw new IllegalArgumentException("toString parameter must be 'L' or 'S'");
		}		
		
		return returnString + extra;
	}

	/**
	 * Builds a fresh map from the matches, taking capture group 1 as the name and group 2 as the
	 * value. A name seen twice in one response aborts the whole parse with IllegalStateException.
	 * In that case update never assigns or clears its maps, so the previous values stay in place.
	 */
	protected HashMap<String, NameValue> querySettings(String response) throws IllegalStateException
	{
		HashMap<String, NameValue> valuesQueried = new HashMap<String, NameValue>();
		Pattern pattern = Pattern.compile("");

		// Perform the pattern matching.
		Matcher matcher = pattern.matcher(response);
		while (matcher.find())
		{
			String name = matcher.group(1);
			String value = matcher.group(2);
			
			if (valuesQueried.containsKey(name))
				throw new IllegalStateException("Duplicate parameter '" + name + "' found in query '" + m_Query + "': " + response);
			
			// Registered and unregistered names are stored the same way; m_Names only decides how
			// they are labelled when listed.
			if (m_Names.containsKey(name))
			{
				valuesQueried.put(name, new NameValue(name,value));
			}
			else
			{
				// Parameters not in the name list are kept as well.
				valuesQueried.put(name, new NameValue(name,value));				
			}
		}

		return valuesQueried;
	}
	
	protected boolean containsData(String name)
	{
		return m_NameValuePairs_Current.containsKey(name);
	}
	
	/**
	 * Trims the value, scans its leading run of digits and minus signs, then parses only that
	 * prefix, so trailing text is ignored. " 42mm " gives prefix 42 and returns true. "abc" gives
	 * an empty prefix and returns false. "4-2" fails parseInt and returns false. The name must be
	 * in the current map (see containsData), or the lookup throws NullPointerException.
	 */
	protected boolean isInteger(String name)
	{
		String stringValue = m_NameValuePairs_Current.get(name).getValue().trim();
		
		int stringLength = 0;
		while (    stringLength < stringValue.length() 
		       && ( (stringValue.charAt(stringLength) >= '0' && stringValue.charAt(stringLength) <= '9') 
		           || stringValue.charAt(stringLength)=='-') )
		{
			stringLength++;
		}
		if (stringLength == 0) return false;
		
		try
		{
			Integer.parseInt(stringValue.substring(0,stringLength));
		}
		catch (Exception e)
		{
			return false;
		}
		
		return (stringValue != null && stringValue.length() > 0);
	}

	/**
	 * Same approach as isInteger, but the prefix may also hold '.' and '+'. "+1.5V" parses "+1.5"
	 * and returns true; "1.2.3" fails parseDouble and returns false.
	 */
	protected boolean isDouble(String name)
	{
		String stringValue = m_NameValuePairs_Current.get(name).getValue().trim();
		
		int stringLength = 0;
		while (    stringLength < stringValue.length() 
		       && ( (stringValue.charAt(stringLength) >= '0' && stringValue.charAt(stringLength) <= '9') 
		           || stringValue.charAt(stringLength) == '-'
		           || stringValue.charAt(stringLength) == '.'
		           || stringValue.charAt(stringLength) == '+') )
		{
			stringLength++;
		}

		if (stringLength == 0) return false;
	
		try
		{
			Double.parseDouble(stringValue.substring(0,stringLength));
		}
		catch (Exception e)
		{
			return false;
		}
		
		return (stringValue != null && stringValue.length() > 0);
	}
	
	/**
	 * Unlike the numeric checks there is no trim, so a whitespace-only value counts as a string.
	 * The name must be present in the current map.
	 */
	protected boolean isString(String name)
	{
		String stringValue = m_NameValuePairs_Current.get(name).getValue();
		return (stringValue != null && stringValue.length() > 0);
	}

	// -------------------------- Extended Data Parsing Methods ---------------------------------

	protected boolean parse_boolean(String name, String trueValue, String falseValue) throws IllegalArgumentException
	{
		// A missing name yields false. A present value must equal trueValue or falseValue exactly,
		// or IllegalArgumentException is thrown. trueValue is tested first, so it wins if both
		// arguments are equal.
		boolean parameterBoolean = false;
		
		if (m_NameValuePairs_Current.containsKey(name))
		{
			String stringValue = m_NameValuePairs_Current.get(name).getValue();
			
			if (stringValue.equals(trueValue))
			{
				parameterBoolean = true;
			}
			else
			if(stringValue.equals(falseValue))
			{
				parameterBoolean = false;
			}
			else
			{
				throw new IllegalArgumentException("Boolean value should have been \"" + trueValue + "" + falseValue + "\" but instead was \"" + stringValue + "\".");
			}
		}	

		return parameterBoolean;
	}
	
	/**
	 * Takes the leading run of digits, '-' and '+' without trimming and parses it. "300dpi" gives
	 * 300. A leading space, an empty prefix, "--5" or a value outside int range all fall into the
	 * catch and give 0, as does a missing name.
	 */
	protected long parse_long(String name)
	{
		long parameterLong = 0;
		
		if (m_NameValuePairs_Current.containsKey(name))
		{
			String stringValue = m_NameValuePairs_Current.get(name).getValue();

			int count = 0;
			while (    count < stringValue.length() 
			       && ( (stringValue.charAt(count) >= '0' && stringValue.charAt(count) <= '9') 
			           || stringValue.charAt(count)=='-'
			           || stringValue.charAt(count)=='+') )
			{
				count++;
			}
			
			String stringNumber = stringValue.substring(0,count);
			try
			{
				parameterLong = Integer.parseInt(stringNumber);
			}
			catch (Exception e)
			{
				parameterLong = 0;
			}
		}	

		return parameterLong;
	}
	
	/**
	 * Same prefix scan as parse_long, with '.' allowed. "2.5ips" gives 2.5, while " 2.5" gives 0
	 * because the leading space ends the scan immediately.
	 */
	protected double parse_double(String name)
	{
		double parameterDouble = 0;
		
		if (m_NameValuePairs_Current.containsKey(name))
		{
			String stringValue = m_NameValuePairs_Current.get(name).getValue();

			int count = 0;
			while (    count < stringValue.length() 
					&& ( (stringValue.charAt(count) >= '0' && stringValue.charAt(count) <= '9') 
							|| stringValue.charAt(count)=='-'
							|| stringValue.charAt(count)=='.'
							|| stringValue.charAt(count)=='+') )
			{
				count++;
			}
			
			String stringNumber = stringValue.substring(0,count);
			try
			{
				parameterDouble = Double.parseDouble(stringNumber);
			}
			catch (Exception e)
			{
				parameterDouble = 0;
			}
		}	
		
		return parameterDouble;
	}
	
	/**
	 * Returns the raw, untrimmed value, or null when the name was not parsed.
	 */
	protected String parse_string(String name)
	{
		String parameterString = null;
		
		if (m_NameValuePairs_Current.containsKey(name))
		{
			parameterString = m_NameValuePairs_Current.get(name).getValue();
		}	
		
		return parameterString;
	}

	protected double parse_SpeedInInchesPerSec(String name)
	{
		double speedInInchesPerSec = 0;
		
		// The value is compared exactly against each option string in turn; an unmatched value or
		// a missing name leaves the result at 0.
		if (m_NameValuePairs_Current.containsKey(name))
		{
			String optionString = m_NameValuePairs_Current.get(name).getValue();

			// The first matching option wins.
			if (optionString.equals("")) speedInInchesPerSec = 1.0;
			else if (optionString.equals("")) speedInInchesPerSec = 1.5;
			else if (optionString.equals("")) speedInInchesPerSec = 2.0;
			else if (optionString.equals("")) speedInInchesPerSec = 2.5;
			else if (optionString.equals("")) speedInInchesPerSec = 3.0;
			else if (optionString.equals("")) speedInInchesPerSec = 3.5;
			else if (optionString.equals("")) speedInInchesPerSec = 4.0;
			else if (optionString.equals("")) speedInInchesPerSec = 4.5;
			else if (optionString.equals("")) speedInInchesPerSec = 5.0;
			else if (optionString.equals("")) speedInInchesPerSec = 5.5;
			else if (optionString.equals("")) speedInInchesPerSec = 6.0;
			else if (optionString.equals("")) speedInInchesPerSec = 6.5;
			else if (optionString.equals("")) speedInInchesPerSec = 7.0;
			else if (optionString.equals("")) speedInInchesPerSec = 7.5;
			else if (optionString.equals("")) speedInInchesPerSec = 8.0;
			else if (optionString.equals("")) speedInInchesPerSec = 8.5;
			else if (optionString.equals("")) speedInInchesPerSec = 9.0;
			else if (optionString.equals("")) speedInInchesPerSec = 9.5;
			else if (optionString.equals("")) speedInInchesPerSec = 10.0;
			else if (optionString.equals("")) speedInInchesPerSec = 10.5;
			else if (optionString.equals("")) speedInInchesPerSec = 11.0;
			else if (optionString.equals("")) speedInInchesPerSec = 11.5;
			else if (optionString.equals("")) speedInInchesPerSec = 12.0;
			else if (optionString.equals("")) speedInInchesPerSec = 13.0;
			else if (optionString.equals("")) speedInInchesPerSec = 14.0;
			else if (optionString.equals("")) speedInInchesPerSec = 15.0;
			else if (optionString.equals("")) speedInInchesPerSec = 16.0;
			else if (optionString.equals("")) speedInInchesPerSec = 17.0;
			else if (optionString.equals("")) speedInInchesPerSec = 18.0;
			else if (optionString.equals("")) speedInInchesPerSec = 19.0;
			else if (optionString.equals("")) speedInInchesPerSec = 20.0;
		}	
		
		return speedInInchesPerSec;
	}

	protected double parse_SpeedInMillimetersPerSec(String name)
	{
		double speedInMillimetersPerSec = 0;
		
		// Same option chain as the inch version, with millimetre results: for example 38 sits
		// where the inch table has 1.5 (1.5 × 25.4 = 38.1). Unmatched or missing values give 0.
		if (m_NameValuePairs_Current.containsKey(name))
		{
			String optionString = m_NameValuePairs_Current.get(name).getValue();

			// The first matching option wins.
			if (optionString.equals("")) speedInMillimetersPerSec = 25;	
			else if (optionString.equals("")) speedInMillimetersPerSec = 38;
			else if (optionString.equals("")) speedInMillimetersPerSec = 51;
			else if (optionString.equals("")) speedInMillimetersPerSec = 63;
			else if (optionString.equals("")) speedInMillimetersPerSec = 76;
			else if (optionString.equals("")) speedInMillimetersPerSec = 89;
			else if (optionString.equals("")) speedInMillimetersPerSec = 102;
			else if (optionString.equals("")) speedInMillimetersPerSec = 114;
			else if (optionString.equals("")) speedInMillimetersPerSec = 127;
			else if (optionString.equals("")) speedInMillimetersPerSec = 140;
			else if (optionString.equals("")) speedInMillimetersPerSec = 152;
			else if (optionString.equals("")) speedInMillimetersPerSec =	165;
			else if (optionString.equals("")) speedInMillimetersPerSec = 178;
			else if (optionString.equals("")) speedInMillimetersPerSec =	191;
			else if (optionString.equals("")) speedInMillimetersPerSec = 203;
			else if (optionString.equals("")) speedInMillimetersPerSec = 216;
			else if (optionString.equals("")) speedInMillimetersPerSec = 227;
			else if (optionString.equals("")) speedInMillimetersPerSec =	241;
			else if (optionString.equals("")) speedInMillimetersPerSec =	254;
			else if (optionString.equals("")) speedInMillimetersPerSec =	267;
			else if (optionString.equals("")) speedInMillimetersPerSec =	279;
			else if (optionString.equals("")) speedInMillimetersPerSec =	292;
			else if (optionString.equals("")) speedInMillimetersPerSec =	305;
			else if (optionString.equals("")) speedInMillimetersPerSec =	330;
			else if (optionString.equals("")) speedInMillimetersPerSec =	356;
			else if (optionString.equals("")) speedInMillimetersPerSec =	381;
			else if (optionString.equals("")) speedInMillimetersPerSec =	406;
			else if (optionString.equals("")) speedInMillimetersPerSec =	432;
			else if (optionString.equals("")) speedInMillimetersPerSec =	457;
			else if (optionString.equals("")) speedInMillimetersPerSec =	483;
			else if (optionString.equals("")) speedInMillimetersPerSec =	508;
		}	
		
		return speedInMillimetersPerSec;
	}
	
	/**
	 * For a repeated name, put replaces the earlier description, but the order list gains another
	 * entry.
	 */
	protected void addName(String name, String description)
	{
		m_Names.put(name, description);
		m_NamesOrder.add(name);
	}

	// ----------------------------------------- Classes ---------------------------------------
	
	protected class NameValue
	{
		public String m_Name;
		public String m_Value;

		public String getName() { return m_Name; }
		public String getValue() { return m_Value; }

		/**
		 * Stores name and value as given; the fields are public and can be changed after
		 * construction.
		 */
		public NameValue(String name, String value)
		{
			this.m_Name = name;
			this.m_Value = value;
		}
	}
}
