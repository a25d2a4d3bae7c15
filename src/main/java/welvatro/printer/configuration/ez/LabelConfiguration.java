/*
 * Reads the label and paper handling configuration reply, turning each registered tag into a typed
 * value. Distance, offset, count and timeout tags are gated by an integer check and read as long.
 * Y/N tags become booleans, and the paper-out sensor and paper stock type letters are mapped onto
 * enums. Each _IsPresent method tests that the tag was received and has the form its getter
 * expects, so pair a getter with it before trusting the result.
 */
package welvatro.printer.configuration.ez;

public class LabelConfiguration extends PrinterState
{
  public LabelConfiguration()
  {
     
    m_QueryDescription = "Label Related Configuration Values";     
    m_Query = "{CL?}";     
    m_QueryResponseHeader = "{CL!";     
    addName("B", "BackUp Distance");
    addName("BKO", "Backup Offset");
    addName("D", "QMark Stop Length");
    addName("I", "Additional Self Test Prints");
    addName("M", "Maximum QMark Advance");
    addName("MO", "Horizontal Offset");
    addName("P", "Use Presenter");
    addName("QBO", "QMARKB Offset");
    addName("QGO", "QMARKG Offset");
    addName("QTO", "QMARKT Offset");
    addName("QW", "White QMark");
    addName("S", "Paperout Sensor");
    addName("T", "Paper Stock Type");
    addName("U", "Presenter Timeout");
    addName("W", "Auto QMark Advance");
    addName("WB", "Auto QMark Backup");
  }
  /**
   * Integer-valued tags pair an isInteger check with parse_long, so a reply that holds text for B
   * fails this check.
   */
  public boolean getBackUpDistance_IsPresent()
  {
    return (this.containsData("B") && isInteger("B"));
  }    
  public long getBackUpDistance()
  {
    return parse_long("B");
  }  
  public boolean getBackupOffset_IsPresent()
  {
    return (this.containsData("BKO") && isInteger("BKO"));
  }    
  public long getBackupOffset()
  {
    return parse_long("BKO");
  }  
  public boolean getQMarkStopLength_IsPresent()
  {
    return (this.containsData("D") && isInteger("D"));
  }    
  public long getQMarkStopLength()
  {
    return parse_long("D");
  }  
  public boolean getAdditionalSelfTestPrints_IsPresent()
  {
    return (this.containsData("I") && isInteger("I"));
  }    
  public long getAdditionalSelfTestPrints()
  {
    return parse_long("I");
  }  
  public boolean getMaximumQMarkAdvance_IsPresent()
  {
    return (this.containsData("M") && isInteger("M"));
  }    
  public long getMaximumQMarkAdvance()
  {
    return parse_long("M");
  }  
  public boolean getHorizontalOffset_IsPresent()
  {
    return (this.containsData("MO") && isInteger("MO"));
  }    
  public long getHorizontalOffset()
  {
    return parse_long("MO");
  }  
  public boolean getUsePresenter_IsPresent()
  {
    return (this.containsData("P") && isString("P"));
  }    
  /**
   * Y and N are the tokens passed for true and false. The white QMark and auto QMark advance and
   * backup getters use the same pair.
   */
  public boolean getUsePresenter()
  {
    return parse_boolean("P", "Y", "N");
  }  
  public boolean getQMARKBOffset_IsPresent()
  {
    return (this.containsData("QBO") && isInteger("QBO"));
  }    
  public long getQMARKBOffset()
  {
    return parse_long("QBO");
  }  
  public boolean getQMARKGOffset_IsPresent()
  {
    return (this.containsData("QGO") && isInteger("QGO"));
  }    
  public long getQMARKGOffset()
  {
    return parse_long("QGO");
  }  
  public boolean getQMARKTOffset_IsPresent()
  {
    return (this.containsData("QTO") && isInteger("QTO"));
  }    
  public long getQMARKTOffset()
  {
    return parse_long("QTO");
  }  
  /**
   * QW is checked only as a string, although getWhiteQMark reads it as a Y/N boolean.
   */
  public boolean getWhiteQMark_IsPresent()
  {
    return (this.containsData("QW") && isString("QW"));
  }    
  public boolean getWhiteQMark()
  {
    return parse_boolean("QW", "Y", "N");
  }  
  public boolean getPaperoutSensor_IsPresent()
  {
    return (this.containsData("S") && isString("S"));
  }    
  /**
   * Unset (998) marks a missing tag and Unknown (999) an unrecognised letter. value() returns the
   * number given in each constant's declaration.
   */
  public enum PaperOutSensorValue
  {
    Unset(998),Unknown(999),
    Bottom(66),Top(84);

    private int m_Value;
    PaperOutSensorValue(int value)
    {
      m_Value = value;
    }
    public int value()
    {
      return m_Value;
    }
  }
  /**
   * Maps the S tag letter: "B" to Bottom, "T" to Top, any other text to Unknown, and no tag at all
   * to Unset. Comparison is exact, so a lower-case "b" becomes Unknown.
   */
  public PaperOutSensorValue getPaperoutSensor()
  {
    PaperOutSensorValue retval = PaperOutSensorValue.Unset;
    if (this.containsData("S"))
    {
      if (queryResult("S").equals("B"))
        retval = PaperOutSensorValue.Bottom;
      else if (queryResult("S").equals("T"))
        retval = PaperOutSensorValue.Top;
      else
        retval = PaperOutSensorValue.Unknown;
    }
    return retval;
  }  
  public boolean getPaperStockType_IsPresent()
  {
    return (this.containsData("T") && isString("T"));
  }    
  /**
   * Enum for the paper stock type, reusing the Unset and Unknown codes 998 and 999 of
   * PaperOutSensorValue.
   */
  public enum QMarkValue
  {
    Unset(998),Unknown(999),
    BottomQMark(66),InterLabelGap(71),PlainPaper(80),TopQMARK(84);

    private int m_Value;
    QMarkValue(int value)
    {
      m_Value = value;
    }
    public int value()
    {
      return m_Value;
    }
  }
  /**
   * Maps the T tag letter: "B" to BottomQMark, "G" to InterLabelGap, "P" to PlainPaper and "T" to
   * TopQMARK, so "G" returns InterLabelGap with value 71. Unmatched text gives Unknown and an
   * absent tag gives Unset, and neither is a real stock type.
   */
  public QMarkValue getPaperStockType()
  {
    QMarkValue retval = QMarkValue.Unset;
    if (this.containsData("T"))
    {
      if (queryResult("T").equals("B"))
        retval = QMarkValue.BottomQMark;
      else if (queryResult("T").equals("G"))
        retval = QMarkValue.InterLabelGap;
      else if (queryResult("T").equals("P"))
        retval = QMarkValue.PlainPaper;
      else if (queryResult("T").equals("T"))
        retval = QMarkValue.TopQMARK;
      else
        retval = QMarkValue.Unknown;
    }
    return retval;
  }  
  public boolean getPresenterTimeout_IsPresent()
  {
    return (this.containsData("U") && isInteger("U"));
  }    
  public long getPresenterTimeout()
  {
    return parse_long("U");
  }  
  public boolean getAutoQMarkAdvance_IsPresent()
  {
    return (this.containsData("W") && isString("W"));
  }    
  public boolean getAutoQMarkAdvance()
  {
    return parse_boolean("W", "Y", "N");
  }  
  public boolean getAutoQMarkBackup_IsPresent()
  {
    return (this.containsData("WB") && isString("WB"));
  }    
  public boolean getAutoQMarkBackup()
  {
    return parse_boolean("WB", "Y", "N");
  }  
}
