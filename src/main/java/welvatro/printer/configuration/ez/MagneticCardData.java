/*
 * Reads the three track data strings from a magnetic card read reply. Its response header is just
 * an opening brace, unlike the two-letter headers of the configuration queries. Each track getter
 * returns the T1, T2 or T3 tag as a string.
 */
package welvatro.printer.configuration.ez;

public class MagneticCardData extends PrinterState
{
  public MagneticCardData()
  {
     
    m_QueryDescription = "Magnetic Card Data";     
    m_Query = "{MR?}";     
    m_QueryResponseHeader = "{";     
    addName("T1", "Track 1 Data");
    addName("T2", "Track 2 Data");
    addName("T3", "Track 3 Data");
  }
  public boolean getTrack1Data_IsPresent()
  {
    return (this.containsData("T1") && isString("T1"));
  }    
  public String getTrack1Data()
  {
    return parse_string("T1");
  }  
  public boolean getTrack2Data_IsPresent()
  {
    return (this.containsData("T2") && isString("T2"));
  }    
  public String getTrack2Data()
  {
    return parse_string("T2");
  }  
  public boolean getTrack3Data_IsPresent()
  {
    return (this.containsData("T3") && isString("T3"));
  }    
  public String getTrack3Data()
  {
    return parse_string("T3");
  }  
}
