/*
 * Reads the IrDA configuration reply, keyed by the tags registered in the constructor. Four tags
 * are plain strings, and the protocol tag is mapped onto the IrDAProtocolValue enum. Each
 * _IsPresent method reports whether its tag is there and holds a string, and the paired getter
 * reads it.
 */
package welvatro.printer.configuration.ez;

public class IrDAConfiguration extends PrinterState
{
  public IrDAConfiguration()
  {
     
    m_QueryDescription = "IrDA Configuration";     
    m_Query = "{IR?}";     
    m_QueryResponseHeader = "{IR!";     
    addName("DV", "Direct Version");
    addName("ID", "IrDA Nickname");
    addName("IN", "IrDA Name");
    addName("IV", "IrDA Version");
    addName("P", "Protocol");
  }
  public boolean getDirectVersion_IsPresent()
  {
    return (this.containsData("DV") && isString("DV"));
  }    
  public String getDirectVersion()
  {
    return parse_string("DV");
  }  
  public boolean getIrDANickname_IsPresent()
  {
    return (this.containsData("ID") && isString("ID"));
  }    
  public String getIrDANickname()
  {
    return parse_string("ID");
  }  
  public boolean getIrDAName_IsPresent()
  {
    return (this.containsData("IN") && isString("IN"));
  }    
  public String getIrDAName()
  {
    return parse_string("IN");
  }  
  public boolean getIrDAVersion_IsPresent()
  {
    return (this.containsData("IV") && isString("IV"));
  }    
  public String getIrDAVersion()
  {
    return parse_string("IV");
  }  
  public boolean getProtocol_IsPresent()
  {
    return (this.containsData("P") && isString("P"));
  }    
  /**
   * Codes 0 to 8 follow the protocol names. Unset (998) and Unknown (999) sit outside that range,
   * so they never collide with a real protocol code.
   */
  public enum IrDAProtocolValue
  {
    Unset(998),Unknown(999),
    OFF(0),None(1),IrDA(2),ASK(3),ASK_CRC(4),Direct(5),Direct_CRC(6),Pulse(7),Pulse_CRC(8);

    private int m_Value;
    IrDAProtocolValue(int value)
    {
      m_Value = value;
    }
    public int value()
    {
      return m_Value;
    }
  }
  /**
   * Returns Unset when no P tag was received and Unknown when the text matches none of the names.
   * Matching is exact and case-sensitive, so "ASK_CRC" gives ASK_CRC (value 4) but "ask_crc" gives
   * Unknown. Unlike getProtocol_IsPresent, this method checks only that the tag is present, not
   * that it holds a string.
   */
  public IrDAProtocolValue getProtocol()
  {
    IrDAProtocolValue retval = IrDAProtocolValue.Unset;
    if (this.containsData("P"))
    {
      if (queryResult("P").equals("OFF"))
        retval = IrDAProtocolValue.OFF;
      else if (queryResult("P").equals("None"))
        retval = IrDAProtocolValue.None;
      else if (queryResult("P").equals("IrDA"))
        retval = IrDAProtocolValue.IrDA;
      else if (queryResult("P").equals("ASK"))
        retval = IrDAProtocolValue.ASK;
      else if (queryResult("P").equals("ASK_CRC"))
        retval = IrDAProtocolValue.ASK_CRC;
      else if (queryResult("P").equals("Direct"))
        retval = IrDAProtocolValue.Direct;
      else if (queryResult("P").equals("Direct_CRC"))
        retval = IrDAProtocolValue.Direct_CRC;
      else if (queryResult("P").equals("Pulse"))
        retval = IrDAProtocolValue.Pulse;
      else if (queryResult("P").equals("Pulse_CRC"))
        retval = IrDAProtocolValue.Pulse_CRC;
      else
        retval = IrDAProtocolValue.Unknown;
    }
    return retval;
  }  
}
