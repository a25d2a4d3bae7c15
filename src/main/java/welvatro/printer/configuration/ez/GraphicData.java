/*
 * Holds the fields of one graphic entry and splits a semicolon-separated graphic list into such
 * entries. parse cuts the text on ';', trims each piece and feeds it to a fresh GraphicData
 * through update, so every entry carries its own keys. The getters read the keys registered in the
 * constructor (CPI, L, N1, N5, UD, US, UV). Each _IsPresent check confirms the key was received
 * and holds a string, and the paired getter then returns that string.
 */
package welvatro.printer.configuration.ez;

import java.util.ArrayList;
import java.util.List;

public class GraphicData  extends PrinterData
{
  public GraphicData()
  {
     
    m_QueryDescription = "{NAME}";     
    m_Query = "{QUERY}";     
    m_QueryResponseHeader = "{RESPONSEHEADER}";     
    addName("CPI", "Characters Per Inch");
    addName("L", "Memory Location");
    addName("N1", "One Character Name");
    addName("N5", "Five Character Name");
    addName("UD", "User Date");
    addName("US", "User Description");
    addName("UV", "User Version");
  }
  public boolean getCharactersPerInch_IsPresent()
  {
    return (this.containsData("CPI") && isString("CPI"));
  }    
  public String getCharactersPerInch()
  {
    return parse_string("CPI");
  }  
  public boolean getMemoryLocation_IsPresent()
  {
    return (this.containsData("L") && isString("L"));
  }    
  public String getMemoryLocation()
  {
    return parse_string("L");
  }  
  public boolean getOneCharacterName_IsPresent()
  {
    return (this.containsData("N1") && isString("N1"));
  }    
  public String getOneCharacterName()
  {
    return parse_string("N1");
  }  
  public boolean getFiveCharacterName_IsPresent()
  {
    return (this.containsData("N5") && isString("N5"));
  }    
  public String getFiveCharacterName()
  {
    return parse_string("N5");
  }  
  public boolean getUserDate_IsPresent()
  {
    return (this.containsData("UD") && isString("UD"));
  }    
  public String getUserDate()
  {
    return parse_string("UD");
  }  
  public boolean getUserDescription_IsPresent()
  {
    return (this.containsData("US") && isString("US"));
  }    
  public String getUserDescription()
  {
    return parse_string("US");
  }  
  public boolean getUserVersion_IsPresent()
  {
    return (this.containsData("UV") && isString("UV"));
  }    
  public String getUserVersion()
  {
    return parse_string("UV");
  }  

  /**
   * Package-private. An empty input yields no entry: String.split of "" would return a single
   * empty string, so it returns before splitting. Trailing separators add no extra entries, so
   * "A;B;" gives two. A null input throws.
   */
  static List<GraphicData> parse(String user_input)
  {
    List<GraphicData> retval = new ArrayList<GraphicData>();
    if (user_input.isEmpty())
      return retval;
    
    String[] files = user_input.split(";");
    for (String file: files)
    {
      GraphicData grp = new GraphicData();
      grp.update(file.trim());
      retval.add(grp);
    }
    
    return retval;
  }
}
