/*
 * Queries the manufacturing date and exposes the reply's single unnamed value as a string, checked
 * for presence through the empty-string tag.
 */
package welvatro.printer.configuration.ez;

public class ManufacturingDate extends PrinterState
{
  public ManufacturingDate()
  {
     
    m_QueryDescription = "Manufacturing Date";     
    m_Query = "{MD?}";     
    m_QueryResponseHeader = "{MD!";     
    addName("", "MD");
  }
  public boolean getMD_IsPresent()
  {
    return (this.containsData("") && isString(""));
  }    
  public String getMD()
  {
    return parse_string("");
  }  
}
