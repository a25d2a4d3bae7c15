/*
 * Reads a printer's print-position, darkness and speed settings through parse helpers inherited
 * from PrinterState_DPL, keyed by two-letter codes. The constructor sets the description and
 * registers a label for each code; each getter reads one code as a long, or as a speed via
 * parse_SpeedInInchesPerSec narrowed to float.
 */
package welvatro.printer.configuration.dpl;

public class PrintSettings_DPL extends PrinterState_DPL {
	
	public PrintSettings_DPL() {

		super();
		
		m_QueryDescription="Printing Settings";
		
		addName("BD","Backup Delay");
		addName("RO","Row Offset");
		addName("CO","Column Offset");
		addName("RF","Row Adjusted Fine Tune");  		
		addName("CF","Column Adjusted Fine Tune");	
		addName("PJ","Present Fine Tune");
		addName("DK","Darkness");
		addName("PC","Contrast Level");
		addName("HE","Heat");
		addName("BS","Backup Speed");
		addName("SS","Feed Speed");
		// The key is a lowercase "pS", and getPrintSpeed reads the same spelling, so the two must
		// change together.
		addName("pS","Print Speed");
		addName("FS","Slew Speed");	

	}
	
	public long getBackupDelay(){
		return parse_long("BD");
	}
	
	public long getRowOffSet(){
		return parse_long("RO");
	}
	
	public long getColOffset(){
		return parse_long("CO");
	}
	
	public long getRowFineTune(){
		return parse_long("RF");
	}
	
	public long getColFineTune(){
		return parse_long("CF");
	}
	
	public long getPresentFineTune(){
		return parse_long("PJ");
	}
	
	public long getDarkness(){
		return parse_long("DK");
	}
	
	public long getContrast(){
		return parse_long("PC");
	}
	
	public long getHeat(){
		return parse_long("HE");
	}
	
	public float getBackupSpeed(){
		// The helper's result is cast to float, dropping any precision float cannot hold.
		return (float) parse_SpeedInInchesPerSec("BS");
	}
	
	public float getFeedSpeed(){
		return (float) parse_SpeedInInchesPerSec("SS");
	}	
	
	public float getPrintSpeed(){
		return (float) parse_SpeedInInchesPerSec("pS");
	}		
	
	public float getSlewSpeed(){
		return (float) parse_SpeedInInchesPerSec("FS");
	}				
	
}
