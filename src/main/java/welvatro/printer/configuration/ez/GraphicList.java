/*
 * Queries the printer's graphic list and turns its single unnamed value into GraphicData entries.
 * When no value was received, parsing gets an empty string rather than a missing result.
 */
package welvatro.printer.configuration.ez;

import java.util.List;

public class GraphicList extends PrinterState
{
  public GraphicList()
  {
     
    m_QueryDescription = "Graphic List";     
    m_Query = "{GR?}";     
    m_QueryResponseHeader = "{GR!";     
    addName("", "Graphics");
  }
  public boolean getGraphics_IsPresent()
  {
    return (this.containsData("") && isString(""));
  }
  public List<GraphicData> getGraphics()
  {
    String user_input = this.containsData("") ? queryResult(""): "";
    return GraphicData.parse(user_input);
  }
}
