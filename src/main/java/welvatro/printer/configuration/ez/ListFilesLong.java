/*
 * Queries the long form of the printer's file listing and hands its single unnamed value to
 * AvalancheFileData.parse. When no value was received, it passes an empty string instead.
 */
package welvatro.printer.configuration.ez;

import java.util.List;

public class ListFilesLong extends PrinterState
{
  public ListFilesLong()
  {
     
    m_QueryDescription = "List Files Long";     
    m_Query = "{LL?}";     
    m_QueryResponseHeader = "{LL!";     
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
