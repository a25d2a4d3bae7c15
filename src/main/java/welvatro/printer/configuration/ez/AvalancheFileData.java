/*
 * Turns a semicolon-separated list of file entries into one AvalancheFileData each, which exposes
 * flags, name and size from the inherited keyed storage. Each _IsPresent method checks both
 * presence and type before its getter is used.
 */
package welvatro.printer.configuration.ez;

import java.util.ArrayList;
import java.util.List;

public class AvalancheFileData extends PrinterData
{
	public AvalancheFileData()
	{
		super();

		m_QueryDescription = "{NAME}";
		m_Query= "{QUERY}";
		m_QueryResponseHeader = "{RESPONSEHEADER}";
	
		addName("F", "Flags");
		addName("N", "Name");
		addName("S", "Size");
	}
	
	public boolean getFlags_IsPresent(){return containsData("F") && isString("F");}
	public String getFlags(){return parse_string("F");}
	
	public boolean getName_IsPresent(){return containsData("N") && isString("N");}
	public String getName(){return parse_string("N");}
	
	public boolean getSize_IsPresent(){return containsData("S") && isInteger("S");}
	public long getSize(){return parse_long("S");}


	/**
	 * Splits on ';' and feeds each trimmed piece to a fresh object's update, keeping input order;
	 * 'a;b;' yields two objects because String.split drops trailing empty pieces, and an empty
	 * input none.
	 */
	static List<AvalancheFileData> parse(String data)
	{
		List<AvalancheFileData> result = new ArrayList<AvalancheFileData>();
		if (data.isEmpty())
			return result;

		String[] lines = data.split(";");
		
		for(String line : lines)
		{
			AvalancheFileData afd = new AvalancheFileData();
			afd.update(line.trim());
			
			result.add(afd);
		}
		
		return result;
	}
	
}
