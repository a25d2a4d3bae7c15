/*
 * Describes the sensor calibration query: the constructor registers each setting's key with a
 * readable description, and the getters read the parsed values back by the same keys as numbers or
 * a flag.
 */
package welvatro.printer.configuration.dpl;

public class SensorCalibration_DPL extends PrinterState_DPL {

	/**
	 * Only names registered here are kept when querySettings parses a reply, and each getter must
	 * use the same key that was registered.
	 */
	public SensorCalibration_DPL() {

		m_QueryDescription = "Sensor Calibration";

		addName("", "Black Mark Paper Value");
		addName("", "Black Mark Sensor Gain");
		addName("", "Black Mark Value");
		addName("", "Gap Sensor Gain");
		addName("", "Gap Sensor Gain with Thermal Transfer Media");
		addName("", "Gap Mark Level");
		// GMT is the only key here with visible text.
		addName("GMT", "Gap Mark Level should be used with Thermal Transfer Media");
		addName("", "Paper Level");
		addName("", "Paper Level should be used with Thermal Transfer Media");
		addName("", "Presenter Sensor Gain");
		addName("", "Sensor Clear Value");
		addName("", "Sensor Clear Value should be used with Thermal Transfer Media");

		addName("", "Auto Calibration Mode Enable");
	}

	/**
	 * Each getter hands its key to the inherited parse_long, so a getter and its addName call must
	 * change together.
	 */
	public long getBlackMarkPaperValue() { return parse_long(""); }
	public long getBlackMarkSensorGain() { return parse_long(""); }
	public long getBlackMarkValue() { return parse_long(""); }

	public long getGapSensorGain() { return parse_long(""); }
	public long getGapSensorGainWithThermalTransferMedia() { return parse_long(""); }

	public long getGapMarkLevel() { return parse_long(""); }
	public long getGapMarkLevelWithThermalTransferMedia() { return parse_long("GMT"); }

	public long getPaperLevel() { return parse_long(""); }
	public long getPaperLevelWithThermalTransferMedia() { return parse_long(""); }

	public long getPresenterSensorGain() { return parse_long(""); }

	public long getSensorClearValue() { return parse_long(""); }
	public long getSensorClearValueWithThermalTransferMedia() { return parse_long(""); }

	/**
	 * The flag is read through parse_boolean rather than parse_long.
	 */
	public boolean getAutoCalibrationModeEnable() { return parse_boolean("", "", ""); }
}
