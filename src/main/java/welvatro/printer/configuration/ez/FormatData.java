/*
 * Holds the fields of one format entry, keyed by L, N1, N5, UD, US and UV, and splits a
 * semicolon-separated list response into such entries. The constructor registers each key with a
 * label. Each getter pair checks presence and text type through containsData and isString before
 * parse_string reads the value. parse creates one instance per item and fills it through update,
 * so values come from the list response, not from this instance's own query fields.
 */
package welvatro.printer.configuration.ez;

import java.util.ArrayList;
import java.util.List;

public class FormatData extends PrinterData
{
	/**
	Constructor
	*/
	public FormatData()
	{
		super();
		
		m_QueryDescription = "{NAME}";
		m_Query = "{QUERY}";
		m_QueryResponseHeader = "{RESPONSEHEADER}";

		// The getters look values up by these same keys, so a key renamed here must be renamed in
		// its getter pair as well.
		addName("L", "Memory Location");
		addName("N1", "One Character Name");
		addName("N5", "Five Character Name");
		addName("UD", "User Date");
		addName("US", "User Description");
		addName("UV", "User Version");
	}

	/**
	Check if "Memory Location as String" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getMemoryLocation_IsPresent()
	{ return containsData("L") && isString("L"); }

	/**
	Get "Memory Location" string value
	@return string
	*/
	public String getMemoryLocation()
	{ return parse_string("L"); }

	/**
	Check if "One Character Name as String" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getOneCharacterName_IsPresent()
	{ return containsData("N1") && isString("N1"); }

	/**
	Get "One Character Name" string value
	@return string
	*/
	public String getOneCharacterName()
	{ return parse_string("N1"); }

	/**
	Check if "Five Character Name as String" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getFiveCharacterName_IsPresent()
	{ return containsData("N5") && isString("N5"); }

	/**
	Get "Five Character Name" string value
	@return string
	*/
	public String getFiveCharacterName()
	{ return parse_string("N5"); }

	/**
	Check if "User Date as String" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getUserDate_IsPresent()
	{ return containsData("UD") && isString("UD"); }

	/**
	Get "User Date" string value
	@return string
	*/
	public String getUserDate()
	{ return parse_string("UD"); }

	/**
	Check if "User Description as String" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getUserDescription_IsPresent()
	{ return containsData("US") && isString("US"); }

	/**
	Get "User Description" string value
	@return string
	*/
	public String getUserDescription()
	{ return parse_string("US"); }

	/**
	Check if "User Version as String" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getUserVersion_IsPresent()
	{ return containsData("UV") && isString("UV"); }

	/**
	Get "User Version" string value
	@return string
	*/
	public String getUserVersion()
	{ return parse_string("UV"); }

	
	/**
	 * Package-private; FormatList.getFormats calls it with the raw list text, or with an empty
	 * string when no data is held.
	 */
	static List<FormatData> parse(String queryResult)
	{
		List<FormatData> result = new ArrayList<FormatData>();
		
		// Trailing empty items are dropped by split, yet an empty input would yield one empty item,
		// so an empty input returns the empty list at once.
		if (queryResult.isEmpty())
			return result;
		String[] list = queryResult.split(";");
		
		for (String item : list)
		{
			FormatData data = new FormatData();
			// Each item is trimmed first, so "A; B" reaches update as "A" and "B".
			data.update(item.trim());
			result.add(data);
		}
		return result;
	}
}
