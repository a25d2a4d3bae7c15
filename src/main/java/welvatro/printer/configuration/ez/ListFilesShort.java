/*
 * Queries the short form of the file listing. It differs from ListFilesLong only in its query and
 * header, passing the unnamed value, or an empty string if absent, to AvalancheFileData.parse.
 */
package welvatro.printer.configuration.ez;

import java.util.List;

public class ListFilesShort  extends PrinterState
{
  public ListFilesShort()
  {
     
    m_QueryDescription = "List Files Short";     
    m_Query = "{LS?}";     
    m_QueryResponseHeader = "{LS!";     
    addName("", "Files");
  }
  public boolean getFiles_IsPresent()
  {
    return (this.containsData("") && isString(""));
  }
  public List<AvalancheFileData> getFiles()
  {
    String user_input = this.containsData("") ? queryResult(""): "";
    return AvalancheFileData.parse(user_input);
  }
}
