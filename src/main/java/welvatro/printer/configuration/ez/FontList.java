/*
 * Sends {FN?}, expects a reply beginning {FN!, keeps the whole payload under the empty key, and
 * passes it to FontData.parse to get one FontData per semicolon-separated entry.
 */
package welvatro.printer.configuration.ez;

import java.util.List;

public class FontList extends PrinterState 
{
	/**
	The Font List class contains the Font List information
	*/
	public FontList()
	{
		super();
		
		m_QueryDescription = "Font List";
		m_Query = "{FN?}";
		m_QueryResponseHeader = "{FN!";
		addName("", "Fonts");
	}

	/**
	Check if Fonts data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getFonts_IsPresent()
	{ return containsData("") && isString(""); }

	/**
	Get list of FontData values
	@return List of FontData
	*/
	public List<FontData> getFonts()
	{ return FontData.parse(containsData("") ? queryResult("") : ""); }
}
