/*
 * Reads the memory size and status reply, where every tag except the flash type is checked with
 * isInteger and returned as a long. The remaining and total download figures come in two pairs:
 * DR/DT for download memory and FR/FT for download format memory. A used amount can be derived as
 * total minus remaining, so DT 1000 and DR 250 give 750. The flash type FM is the one string
 * value.
 */
package welvatro.printer.configuration.ez;

public class MemoryStatus extends PrinterState
{
  public MemoryStatus()
  {
     
    m_QueryDescription = "Memory Size and Status";     
    m_Query = "{MY?}";     
    m_QueryResponseHeader = "{MY!";     
    addName("DR", "Download Memory Remaining");
    addName("DT", "Download Memory Total");
    addName("EM", "EEPROM Size");
    addName("FM", "Flash Type");
    addName("FR", "Download Format Memory Remaining");
    addName("FS", "Flash Memory Size");
    addName("FT", "Download Format Memory Total");
    addName("RS", "RAM Size");
  }
  public boolean getDownloadMemoryRemaining_IsPresent()
  {
    return (this.containsData("DR") && isInteger("DR"));
  }    
  /**
   * Returns a long, so memory figures beyond int range are still held.
   */
  public long getDownloadMemoryRemaining()
  {
    return parse_long("DR");
  }  
  public boolean getDownloadMemoryTotal_IsPresent()
  {
    return (this.containsData("DT") && isInteger("DT"));
  }    
  public long getDownloadMemoryTotal()
  {
    return parse_long("DT");
  }  
  public boolean getEEPROMSize_IsPresent()
  {
    return (this.containsData("EM") && isInteger("EM"));
  }    
  public long getEEPROMSize()
  {
    return parse_long("EM");
  }  
  public boolean getFlashType_IsPresent()
  {
    return (this.containsData("FM") && isString("FM"));
  }    
  /**
   * Unlike the size getters, this returns the text as received rather than a number.
   */
  public String getFlashType()
  {
    return parse_string("FM");
  }  
  public boolean getDownloadFormatMemoryRemaining_IsPresent()
  {
    return (this.containsData("FR") && isInteger("FR"));
  }    
  public long getDownloadFormatMemoryRemaining()
  {
    return parse_long("FR");
  }  
  public boolean getFlashMemorySize_IsPresent()
  {
    return (this.containsData("FS") && isInteger("FS"));
  }    
  public long getFlashMemorySize()
  {
    return parse_long("FS");
  }  
  public boolean getDownloadFormatMemoryTotal_IsPresent()
  {
    return (this.containsData("FT") && isInteger("FT"));
  }    
  public long getDownloadFormatMemoryTotal()
  {
    return parse_long("FT");
  }  
  public boolean getRAMSize_IsPresent()
  {
    return (this.containsData("RS") && isInteger("RS"));
  }    
  public long getRAMSize()
  {
    return parse_long("RS");
  }  
}
