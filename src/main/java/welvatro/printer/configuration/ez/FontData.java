/*
 * Holds the fields of one font entry, keyed by short codes such as CPI, L, N1 and N5, and turns a
 * semicolon-separated list response into a list of such entries. The constructor registers each
 * key with a readable label. Each getter pair first checks through containsData and isString that
 * its key holds text, then reads the value with parse_string. parse builds one instance per item
 * and fills it through update, so an instance's values come from one item of a list response
 * rather than from its own query fields.
 */
package welvatro.printer.configuration.ez;

import java.util.ArrayList;
import java.util.List;

public class FontData extends PrinterData
{
	/**
	Constructor
	*/
	public FontData()
	{
		super();
		
		// These brace strings are set as fixed text; parse fills every instance through update
		// with one list item, not through these fields.
		m_QueryDescription = "{NAME}";
		m_Query = "{QUERY}";
		m_QueryResponseHeader = "{RESPONSEHEADER}";

		// The getters below look values up by these same keys, so renaming a key here means
		// renaming it in its getter pair too; CPI is the one key FormatData lacks.
		addName("CPI", "Characters Per Inch");
		addName("L", "Memory Location");
		addName("N1", "One Character Name");
		addName("N5", "Five Character Name");
		addName("UD", "User Date");
		addName("US", "User Description");
		addName("UV", "User Version");
	}

	/**
	Check if "Characters Per Inch as String" data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getCharactersPerInch_IsPresent()
	{ return containsData("CPI") && isString("CPI"); }

	/**
	Get "Characters Per Inch" string value
	@return string
	*/
	public String getCharactersPerInch()
	{ return parse_string("CPI"); }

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
	 * Package-private; FontList.getFonts calls it with the raw list text, or with an empty string
	 * when no list data is held.
	 */
	static List<FontData> parse(String queryResult)
	{
		List<FontData> result = new ArrayList<FontData>();
		
		// String.split drops trailing empty strings, so "A;B;" gives two items, but an empty input
		// still gives one empty item, so an empty list text returns an empty list before splitting.
		if (queryResult.isEmpty())
			return result;
		String[] list = queryResult.split(";");
		
		for (String item : list)
		{
			FontData data = new FontData();
			// Trimming removes spaces around each item, so "A; B" is handed to update as "A" and
			// then "B".
			data.update(item.trim());
			result.add(data);
		}
		// Entries keep the order in which items appear in the response.
		return result;
	}
}
