/*
 * Reads the magnetic card reader configuration reply. On/off settings are read as booleans, with
 * ON and OFF as the true and false tokens rather than the Y/N pair used for label settings. The
 * read direction stays a raw string. Each _IsPresent method requires its tag to exist and hold a
 * string before the getter's result is relied on.
 */
package welvatro.printer.configuration.ez;

public class MagneticCardConfiguration extends PrinterState
{
  public MagneticCardConfiguration()
  {
     
    m_QueryDescription = "Magnetic Card Configuration";     
    m_Query = "{MC?}";     
    m_QueryResponseHeader = "{MC!";     
    addName("A", "Auto Print");
    addName("DIR", "Card Read Direction");
    addName("EN", "Enabled");
    addName("S", "Auto Send");
    addName("T1", "Track 1 Enabled");
    addName("T2", "Track 2 Enabled");
    addName("T3", "Track 3 Enabled");
  }
  public boolean getAutoPrint_IsPresent()
  {
    return (this.containsData("A") && isString("A"));
  }    
  public boolean getAutoPrint()
  {
    return parse_boolean("A", "ON", "OFF");
  }  
  public boolean getCardReadDirection_IsPresent()
  {
    return (this.containsData("DIR") && isString("DIR"));
  }    
  /**
   * Returned as received; no mapping to fixed direction values is done here.
   */
  public String getCardReadDirection()
  {
    return parse_string("DIR");
  }  
  public boolean getEnabled_IsPresent()
  {
    return (this.containsData("EN") && isString("EN"));
  }    
  public boolean getEnabled()
  {
    return parse_boolean("EN", "ON", "OFF");
  }  
  public boolean getAutoSend_IsPresent()
  {
    return (this.containsData("S") && isString("S"));
  }    
  public boolean getAutoSend()
  {
    return parse_boolean("S", "ON", "OFF");
  }  
  /**
   * The three track getters differ only in their tag, T1 to T3, so each track's flag is read
   * separately.
   */
  public boolean getTrack1Enabled_IsPresent()
  {
    return (this.containsData("T1") && isString("T1"));
  }    
  public boolean getTrack1Enabled()
  {
    return parse_boolean("T1", "ON", "OFF");
  }  
  public boolean getTrack2Enabled_IsPresent()
  {
    return (this.containsData("T2") && isString("T2"));
  }    
  public boolean getTrack2Enabled()
  {
    return parse_boolean("T2", "ON", "OFF");
  }  
  public boolean getTrack3Enabled_IsPresent()
  {
    return (this.containsData("T3") && isString("T3"));
  }    
  public boolean getTrack3Enabled()
  {
    return parse_boolean("T3", "ON", "OFF");
  }  
}
