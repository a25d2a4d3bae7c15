/*
 * Sends {FM?}, expects a reply beginning {FM!, stores the whole payload under the empty key, and
 * passes it to FormatData.parse to get one FormatData per semicolon-separated entry.
 */
package welvatro.printer.configuration.ez;

import java.util.List;

public class FormatList extends PrinterState 
{
	/**
	The Format List class contains the Format List information
	*/
	public FormatList()
	{
		super();
		
		m_QueryDescription = "Format List";
		m_Query = "{FM?}";
		m_QueryResponseHeader = "{FM!";
		addName("", "Formats");
	}

	/**
	Check if Formats data is present and valid
	@return Boolean - true if data is present and valid
	*/
	public boolean getFormats_IsPresent()
	{ return containsData("") && isString(""); }

	/**
	Get list of FormatData values
	@return List of FormatData
	*/
	public List<FormatData> getFormats()
	{ return FormatData.parse(containsData("") ? queryResult("") : ""); }
}
