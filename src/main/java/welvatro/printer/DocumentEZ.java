/*
 * Builds the command stream for a label printer that uses a text command language. Each write
 * method checks its arguments, then appends one command line to the inherited m_Document buffer:
 * "@row,col:" with a command, options, data between '|' bars, then EOL. parameterString turns a
 * ParametersEZ into the option suffix, and the element kind decides which options it writes.
 * getDocumentData wraps the body in an "EZ{PRINT" header that carries the job settings and ends it
 * with "}". Those settings are read only there, so they may be set before or after the write
 * calls. In every write method all checks run before the first append to m_Document.
 */
package welvatro.printer;

import java.io.ByteArrayOutputStream;

public class DocumentEZ extends Document {

	/**
	 * Mark-stop modes read by getDocumentData: Front, Back and Gap emit QSTOPT, QSTOPB and QSTOPG
	 * followed by m_QMarkDotLines, None emits QSTOPN with no number, and Default emits nothing.
	 */
	public enum QStop {
		Default, Front, Back, Gap, None
	}
	
	/**
	 * Dot lines for the header's BACK option; 0 leaves BACK out.
	 */
	private int m_InitialPaperBack = 0;
	/**
	 * Page length in dot lines for the header's STOP option; 0 leaves STOP out.
	 */
	private int m_PageLength = 0;
	/**
	 * Copies to print, 1 to 255; the value 1 adds no quantity option to the header.
	 */
	private int m_PrintQuantity = 1;
	/**
	 * Chooses QUANTITY (true) or QUANTITYNOPT (false), and only when the quantity is not 1.
	 */
	private boolean m_PrintOptimize = false;
	private QStop m_QMarkMode = QStop.Default;
	/**
	 * Dot count written after QSTOPT, QSTOPB or QSTOPG; the None and Default modes ignore it.
	 */
	private int m_QMarkDotLines = 0;

	public int getInitialPaperBackup() {
		return m_InitialPaperBack;
	}

	/**
	 * Accepts 0 to 8192 inclusive; 0 turns the BACK option off.
	 */
	public void setInitialPaperBackup(int dotLines)
			throws IllegalArgumentException {
		if (dotLines < 0 || dotLines > 8192)
			throw new IllegalArgumentException(
					"Parameter 'dotLines' must be from 0 to 8192, a value of "
							+ dotLines + " was given.");
		m_InitialPaperBack = dotLines;
	}

	public int getPageLength() {
		return m_PageLength;
	}

	/**
	 * Accepts 0 to 8192; 0 means no STOP option in the header.
	 */
	public void setPageLength(int dotLines) throws IllegalArgumentException {
		if (dotLines < 0 || dotLines > 8192)
			throw new IllegalArgumentException(
					"Parameter 'dotLines' must be from 0 to 8192, a value of "
							+ dotLines + " was given.");
		m_PageLength = dotLines;
	}

	public int getPrintQuantity() {
		return m_PrintQuantity;
	}

	public boolean getPrintQuantityOptimized() {
		return m_PrintOptimize;
	}

	/**
	 * Quantity 1 is the default and writes nothing, so any value from 2 to 255 adds a quantity
	 * option.
	 */
	public void setPrintQuantity(int quantity) throws IllegalArgumentException {
		if (quantity < 1 || quantity > 255)
			throw new IllegalArgumentException(
					"Parameter 'quantity' must be from 1 to 255, a value of "
							+ quantity + " was given.");
		m_PrintQuantity = quantity;
	}

	/**
	 * Has an effect only when the quantity is not 1.
	 */
	public void setPrintQuantityOptimized(boolean value) {
		m_PrintOptimize = value;
	}

	public int getQMarkDotLines() {
		return m_QMarkDotLines;
	}

	public QStop getQMarkStop() {
		return m_QMarkMode;
	}

	/**
	 * Rejects null; use QStop.Default to emit no mark-stop option.
	 */
	public void setQMarkStop(QStop mode) throws IllegalArgumentException {
		if (mode == null)
			throw new IllegalArgumentException("Parameter 'mode' cannot be null.");
		m_QMarkMode = mode;
	}

	/**
	 * The count is used only in the Front, Back and Gap modes.
	 */
	public void setQMarkDotLines(int dotLines) throws IllegalArgumentException {
		if (dotLines < 0 || dotLines > 8192)
			throw new IllegalArgumentException(
					"Parameter 'dotLines' must be from 0 to 8192, a value of "
							+ dotLines + " was given.");
		m_QMarkDotLines = dotLines;
	}

	/**
	 * Sets the font-name length to 5 before storing the default font; writeBarCode requires bcFont
	 * to have exactly this length.
	 */
	public DocumentEZ(String defaultFont) throws IllegalArgumentException {
		m_FontNameLength = 5;
		setDefaultFont(defaultFont);
	}

	public void writeText(String textString, int row, int col)
			throws IllegalArgumentException {
		// Uses a fresh ParametersEZ, so text gets the default font and whatever options its
		// defaults produce.
		writeText(textString, row, col, new ParametersEZ());
	}

	public void writeText(String textString, int row, int col,
			ParametersEZ parameters) throws IllegalArgumentException {
		validatePosition(row, col);
		if (textString == null)
			throw new IllegalArgumentException(
					"Parameter 'textString' was null.");
		if (parameters == null)
			throw new IllegalArgumentException(
					"Parameter 'parameters' was null.");
		// For text, parameterString writes the font name first, so it lands right after the colon:
		// "@10,20:" then the font and options, then "|text|".
		byte[] param = parameterString(parameters, PrintingType.General);
		addToDoc(m_Document, "@" + row + "," + col + ":");
		addToDoc(m_Document, param);
		addToDoc(m_Document, "|" + textString + "|");
		addToDoc(m_Document, EOL);
	}

	public void writeHorizontalLine(int row, int col, int length, int thickness)
			throws IllegalArgumentException {
		// Passes a fresh ParametersEZ as the options.
		writeHorizontalLine(row, col, length, thickness, new ParametersEZ());
	}

	public void writeHorizontalLine(int row, int col, int length,
			int thickness, ParametersEZ parameters)
			throws IllegalArgumentException {
		validatePosition(row, col);
		if (length < 1 || length > 8192)
			throw new IllegalArgumentException(
					"Parameter 'length' must be an integer from 1 to 8192, a value of "
							+ length + " was given.");
		if (thickness < 1 || thickness > 8192)
			throw new IllegalArgumentException(
					"Parameter 'thickness' must be an integer from 1 to 8192, a value of "
							+ thickness + " was given.");
		// The Line kind allows ",I" and the HM and VM multipliers. Example: row 5, col 0, length
		// 100, thickness 3 gives "@5,0:HLINE,L100,T3", then the options, then a single '|'.
		byte[] param = parameterString(parameters, PrintingType.Line);
		addToDoc(m_Document, "@" + row + "," + col);
		addToDoc(m_Document, ":HLINE,L" + length + ",T" + thickness);
		addToDoc(m_Document, param);
		addToDoc(m_Document, "|");
		addToDoc(m_Document, EOL);
	}

	public void writeVerticalLine(int row, int col, int length, int thickness)
			throws IllegalArgumentException {
		// Passes a fresh ParametersEZ as the options.
		writeVerticalLine(row, col, length, thickness, new ParametersEZ());
	}

	public void writeVerticalLine(int row, int col, int length, int thickness,
			ParametersEZ parameters) throws IllegalArgumentException {
		validatePosition(row, col);
		if (length < 1 || length > 8192)
			throw new IllegalArgumentException(
					"Parameter 'length' must be an integer from 1 to 8192, a value of "
							+ length + " was given.");
		if (thickness < 1 || thickness > 8192)
			throw new IllegalArgumentException(
					"Parameter 'thickness' must be an integer from 1 to 8192, a value of "
							+ thickness + " was given.");
		// Same layout as the horizontal line, but with VLINE.
		byte[] param = parameterString(parameters, PrintingType.Line);
		addToDoc(m_Document, "@" + row + "," + col);
		addToDoc(m_Document, ":VLINE,L" + length + ",T" + thickness);
		addToDoc(m_Document, param);
		addToDoc(m_Document, "|");
		addToDoc(m_Document, EOL);
	}

	public void writeBarCode(String bcFont, String textString, int row, int col)
			throws IllegalArgumentException {
		// Default barcode size: horizontal 2 and vertical 10, which parameterString writes as
		// ",W2" and ",H10".
		ParametersEZ parameters = new ParametersEZ();
		parameters.setHorizontalMultiplier(2);
		parameters.setVerticalMultiplier(10);
		writeBarCode(bcFont, textString, row, col, parameters);
	}

	public void writeBarCode(String bcFont, String textString, int row,
			int col, ParametersEZ parameters) throws IllegalArgumentException { 
		validatePosition(row, col);
		// The barcode font name must have exactly m_FontNameLength characters (5), and it follows
		// the colon directly.
		if (bcFont == null || bcFont.length() != m_FontNameLength)
			throw new IllegalArgumentException(
					"Parameter 'bcFont' must be " + m_FontNameLength + " characters in length.");
		if (textString == null)
			throw new IllegalArgumentException(
					"Parameter 'textString' was null.");
		if (parameters == null)
			throw new IllegalArgumentException(
					"Parameter 'parameters' was null.");
		byte[] param = parameterString(parameters, PrintingType.Barcode);
		addToDoc(m_Document, "@" + row + "," + col + ":" + bcFont);
		addToDoc(m_Document, param);
		addToDoc(m_Document, "|" + textString + "|");
		addToDoc(m_Document, EOL);
	}
	
	public void writeBarCodeGS1DataBar(String GS1Font, String primaryData, String compositeData, int pixelMultiplier, int sepRowHt, int xcut, int ycut, int segPerRow, int row, int col){
		// Default size 2 by 2, written as ",W2,H2" because both differ from 1.
		ParametersEZ parameters = new ParametersEZ();
		parameters.setHorizontalMultiplier(2);
		parameters.setVerticalMultiplier(2);
		writeBarCodeGS1DataBar(GS1Font, primaryData, compositeData, pixelMultiplier, sepRowHt, xcut, ycut, segPerRow, row, col, parameters);
	}
	
	public void writeBarCodeGS1DataBar(String GS1Font, String primaryData, String compositeData, int pixelMultiplier, int sepRowHt, int xcut, int ycut, int segPerRow, int row, int col, ParametersEZ parameters){
		validatePosition(row, col);
		if(parameters == null){
			throw new IllegalArgumentException("Parameter 'parameters' was null.");
		}
		if(!GS1Font.equals("GS1TR") && !GS1Font.equals("GS1ST") && !GS1Font.equals("GS1SO") && !GS1Font.equals("GS1LM") && !GS1Font.equals("GS1EX") && !GS1Font.equals("GSONE")) {
			throw new IllegalArgumentException("Parameter 'GS1Font' must be GS1TR,GS1ST, GS1SO, GS1LM, GS1EX, GSONE. Value given was " + GS1Font);
		}
		if(pixelMultiplier < 1 || pixelMultiplier > 5){
			throw new IllegalArgumentException("Parameter 'pixelMultiplier' must be between 1-5. Value given was " + pixelMultiplier);
		}
		// The separator height must lie between pixelMultiplier and twice that; for example,
		// pixelMultiplier 3 allows 3 to 6.
		if(sepRowHt < pixelMultiplier || sepRowHt > pixelMultiplier * 2){
			throw new IllegalArgumentException("Parameter 'sepRowHt' must be between 1x pixelMultiplier value and 2x pixelMultiplier value. Value given was " + sepRowHt);
		}
		// xcut and ycut range from 0 to pixelMultiplier minus 1; with pixelMultiplier 3 that is 0
		// to 2.
		if(xcut < 0 || xcut > (pixelMultiplier-1)){
			throw new IllegalArgumentException("Parameter 'xcut' must be between 0 and pixelMultiplier value. Value given was " + xcut);
		}
		if(ycut < 0 || ycut > (pixelMultiplier-1)){
			throw new IllegalArgumentException("Parameter 'ycut' must be between 0 and pixelMultiplier value. Value given was " + ycut);
		}
		// segPerRow must be even and between 0 and 22, so 0, 2, ... 22 pass and 3 or 24 throw.
		if(segPerRow%2 != 0 || segPerRow < 0 || segPerRow > 22){
			throw new IllegalArgumentException("Parameter 'segPerRow' must be even and no greater than 22. Value given was " + segPerRow);
		}
		if(GS1Font.equals("GS1EX") && segPerRow < 4){
			throw new IllegalArgumentException("Parameter 'segPerRow' must be at least 4 for GS1 Expanded Barcode. Value given was " + segPerRow);
		}
		if(primaryData == null ){
			throw new IllegalArgumentException("Parameter 'primaryData' was null.");
		}
		else if(GS1Font.equals("GS1EX")){
			if(!matches(primaryData, "^[a-zA-Z0-9\\!\"'%\\&\\*\\+,\\-\\./:;\\<\\=\\>\\?]*$"))
				throw new IllegalArgumentException("Parameter 'primaryData' must contain only alphanumeric characters or certain special characters.  Value given was " + primaryData);
		}
		else if(!matches(primaryData, "^[0-9]*$") || primaryData.length() > 13){
			throw new IllegalArgumentException("Parameter 'primaryData' must be numeric and no longer than 13 digits. Value given was " + primaryData);
		}
		// A null composite skips every check here. An empty composite skips the character check
		// but still reaches the 120-character total, so primaryData alone cannot go over 120.
		if(compositeData != null){
			if(compositeData.length() != 0 && !matches(compositeData, "^[a-zA-Z0-9\\!\"'%\\&\\*\\+,\\-\\./:;\\<\\=\\>\\?]*$")){
				throw new IllegalArgumentException("Parameter 'compositeData' must be alphanumeric. Value given was " + compositeData);
			}
			else if(primaryData.length() + compositeData.length() > 120){
				throw new IllegalArgumentException("Parameters 'compositeData' and 'primaryData' must not exceed 120 characters combined. Combined length was " + (long) (primaryData.length() + compositeData.length()));
			}
		}
		byte[] param = parameterString(parameters, PrintingType.Barcode);
		// SEGR is written before XCUT and YCUT, whatever the argument order. Example: GS1TR at
		// 10,20 with pixelMultiplier 2, sepRowHt 3, xcut 1, ycut 0, segPerRow 2 gives
		// "@10,20:GS1TR,PXLM2,SEPH3,SEGR2,XCUT1,YCUT0".
		addToDoc(m_Document, String.format("@%d,%d:%s,PXLM%d,SEPH%d,SEGR%d,XCUT%d,YCUT%d", row, col, GS1Font, pixelMultiplier, sepRowHt, segPerRow, xcut, ycut));
		addToDoc(m_Document, param);
		addToDoc(m_Document, "|" + primaryData);

		// The composite is added after '*' only when it is not empty, so the data reads
		// "|primary*composite|" or just "|primary|".
		if(compositeData != null && !compositeData.equals("")) {
			addToDoc(m_Document,"*" + compositeData);
		}
		addToDoc(m_Document, "|");
		addToDoc(m_Document, EOL);
	}
	
	public void writeBarCodeQRCode(String textString, int errorCorrectionLevel,
    int mask, int flag_mz, int row, int col) throws IllegalArgumentException {
        ParametersEZ parameters = new ParametersEZ();
        // The default module size of 5 is written as ",XDIM5"; for QR, parameterString ignores the
        // vertical multiplier.
        parameters.setHorizontalMultiplier(5);
        writeBarCodeQRCode(textString, errorCorrectionLevel,mask, flag_mz, row, col,
        		parameters);
	}

	public void writeBarCodeQRCode(String textString, int errorCorrectionLevel,
    int mask, int flag_mz, int row, int col,ParametersEZ parameters) throws IllegalArgumentException {
		validatePosition(row, col);
		if (textString == null)
			throw new IllegalArgumentException("Parameter 'textString' was null.");
		if (parameters == null)
			throw new IllegalArgumentException("Parameter 'parameters' was null.");
	    if (errorCorrectionLevel < 1 || errorCorrectionLevel > 4)
	           throw new IllegalArgumentException("Parameter 'errorCorrectionLevel' must be between 1 and 4. Value given was " + errorCorrectionLevel + ".");
	       if (mask < 0 || mask > 9)
	           throw new IllegalArgumentException("Parameter 'mask' must be between 0 and 9. Value given was " + mask + ".");
		byte[] param = parameterString(parameters, PrintingType.BarcodeQR);
		// After a String, + joins the two ints as text: level 2 with mask 5 gives "SECURITY25",
		// not a sum.
		addToDoc(m_Document, "@" + row + "," + col + ":QR_BC" +  ",SECURITY"+errorCorrectionLevel+mask);
		addToDoc(m_Document, param);
		// Only the value 1 adds ",FLAG", placed after the options; any other value adds nothing.
		if (flag_mz==1) {
        	addToDoc(m_Document, ",FLAG");
		}

		addToDoc(m_Document, "|" + textString + "|");
		addToDoc(m_Document, EOL);
	}
	
	public void writeBarCodeAztec(String textString, int errorCorrectionLevel, int row, int col){ 
		ParametersEZ parameters = new ParametersEZ();
        // The default size becomes ",XDIM5" in the options.
        parameters.setHorizontalMultiplier(5);
        writeBarCodeAztec(textString, errorCorrectionLevel, row, col, parameters);
	}
	
	
	public void writeBarCodeAztec(String textString, int errorCorrectionLevel, int row, int col, ParametersEZ parameters){
		validatePosition(row, col);
		if(textString == null)
			throw new IllegalArgumentException("Parameter 'text' was null.");
		if(parameters == null)
			throw new IllegalArgumentException("Parameter 'parameters' was null.");
		// Throws only when the level is outside all three ranges: 0 to 99, 101 to 104 and 201 to
		// 232. For example, 103 fails the first test but passes the second, while 150 fails all
		// three and throws.
		if(errorCorrectionLevel < 0 || errorCorrectionLevel > 99){
			if(errorCorrectionLevel < 101 || errorCorrectionLevel > 104){
				if(errorCorrectionLevel < 201 || errorCorrectionLevel > 232){
					throw new IllegalArgumentException("Parameter 'errorCorrectionLevel' must be between 1-99, 101-104, or 201-232.");
				}
			}
		}
		byte[] param = parameterString(parameters, PrintingType.BarcodeAztec);
		addToDoc(m_Document,String.format("@%d,%d:AZTEC,SECURITY%d", row, col, errorCorrectionLevel));
		addToDoc(m_Document, param);
		addToDoc(m_Document, "|" + textString + "|");
		addToDoc(m_Document, EOL);
	}
	

	public void writeBarCodePDF417(String textString, int row, int col,
			int dataColumns, int redundancyLevel)
			throws IllegalArgumentException {
		ParametersEZ parameters = new ParametersEZ();
		// With Barcode417, parameterString always writes both dimensions, here ",XDIM2,YDIM10".
		parameters.setHorizontalMultiplier(2);
		parameters.setVerticalMultiplier(10);
		writeBarCodePDF417(textString, row, col, dataColumns, redundancyLevel,
				parameters);
	}

	public void writeBarCodePDF417(String textString, int row, int col,
			int dataColumns, int redundancyLevel, ParametersEZ parameters)
			throws IllegalArgumentException {
		validatePosition(row, col);
		if (textString == null)
			throw new IllegalArgumentException(
					"Parameter 'textString' was null.");
		// Data columns must be 1 to 255, and the redundancy level 1 to 8; they become COLUMNS and
		// SECURITY.
		if (dataColumns < 1 || dataColumns > 255)
			throw new IllegalArgumentException(
					"Parameter 'dataColumns' must be a positive integer from 1 to 255, a value of "
							+ dataColumns + " was given.");
		if (redundancyLevel < 1 || redundancyLevel > 8)
			throw new IllegalArgumentException(
					"Parameter 'redundancyLevel' must be an integer from 1 to 8, a value of "
							+ redundancyLevel + " was given.");
		if (parameters == null)
			throw new IllegalArgumentException(
					"Parameter 'parameters' was null.");

		byte[] param = parameterString(parameters, PrintingType.Barcode417);
		addToDoc(m_Document, "@" + row + "," + col);
		addToDoc(m_Document, ":PD417,COLUMNS" + dataColumns + ",SECURITY"
				+ redundancyLevel);
		addToDoc(m_Document, param);
		addToDoc(m_Document, "|");
		addToDoc(m_Document, textString);
		addToDoc(m_Document, "|");
		addToDoc(m_Document, EOL);
	}

	public void writeImage(String imageName, int row, int col)
			throws IllegalArgumentException {
		// Passes a fresh ParametersEZ as the options.
		writeImage(imageName, row, col, new ParametersEZ());
	}

	public void writeImage(String imageName, int row, int col,
			ParametersEZ parameters) throws IllegalArgumentException {
		validatePosition(row, col);
		if (imageName == null)
			throw new IllegalArgumentException(
					"Parameter 'imageName' was null.");
		// The image name follows the colon directly, so it must not be empty; the command has no
		// data between bars.
		if (imageName.length() == 0)
			throw new IllegalArgumentException(
					"Parameter 'imageName' can not be the empty string.");
		if (parameters == null)
			throw new IllegalArgumentException(
					"Parameter 'parameters' was null.");
		byte[] param = parameterString(parameters, PrintingType.Image);
		addToDoc(m_Document, "@" + row + "," + col + ":" + imageName);
		addToDoc(m_Document, param);
		addToDoc(m_Document, "|");
		addToDoc(m_Document, EOL);
	}

	public void writeInverseRegion(int row, int col, int width, int height)
			throws IllegalArgumentException {
		// Passes a fresh ParametersEZ as the options.
		writeInverseRegion(row, col, width, height, new ParametersEZ());
	}

	public void writeInverseRegion(int row, int col, int width, int height,
			ParametersEZ parameters) throws IllegalArgumentException {
		validatePosition(row, col);
		if (width < 1 || width > 8192)
			throw new IllegalArgumentException(
					"Parameter 'width' must be an integer from 1 to 8192, a value of "
							+ width + " was given.");
		if (height < 1 || height > 8192)
			throw new IllegalArgumentException(
					"Parameter 'height' must be an integer from 1 to 8192, a value of "
							+ height + " was given.");
		// Uses the Line option rules, and width and height go out as L and T just as in the line
		// commands: width 50, height 20 gives "INVRS,L50,T20".
		byte[] param = parameterString(parameters, PrintingType.Line);
		addToDoc(m_Document, "@" + row + "," + col);
		addToDoc(m_Document, ":INVRS,L" + width + ",T" + height);
		addToDoc(m_Document, param);
		addToDoc(m_Document, "|");
		addToDoc(m_Document, EOL);
	}

	/**
	 * Row and column must each be 0 to 8192 inclusive; the row is checked first, so it is the one
	 * reported when both are out of range.
	 */
	private void validatePosition(int row, int column)
			throws IllegalArgumentException {
		if (row < 0 || row > 8192)
			throw new IllegalArgumentException(
					"Parameter 'row' must be an integer from 0 to 8192, a value of "
							+ row + " was given.");
		if (column < 0 || column > 8192)
			throw new IllegalArgumentException(
					"Parameter 'col' must be an integer from 0 to 8192, a value of "
							+ column + " was given.");
	}

	/**
	 * Builds the option suffix in a fixed order: the font (text only), then ",I", rotation,
	 * alignment, and last the size options chosen by element kind. Example: text with rotation 90,
	 * Center, horizontal 2 and vertical 1 gives the font name, then ",ROT90,CENTER,HM2". A
	 * rotation other than 90, 180 or 270 and an alignment other than Center or Right add nothing.
	 */
	private byte[] parameterString(ParametersEZ parameters,
			PrintingType printType) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream(128);
		// Only text carries a font here; an empty font name falls back to the document default.
		if (printType == PrintingType.General)
			if ("".equals(parameters.getFont()))
				addToDoc(stream, this.getDefaultFont()); // writeText must have
															// a font
			else
				addToDoc(stream, parameters.getFont());

		// text, line, image
		if (printType == PrintingType.General || printType == PrintingType.Line
				|| printType == PrintingType.Image) {
			// Barcodes never get the inverse flag.
			if (parameters.getIsInverse())
				addToDoc(stream, ",I");
		}

		if (parameters.getRotate() == ParametersEZ.Rotation.Rotate_90)
			addToDoc(stream, ",ROT90");
		else if (parameters.getRotate() == ParametersEZ.Rotation.Rotate_180)
			addToDoc(stream, ",ROT180");
		else if (parameters.getRotate() == ParametersEZ.Rotation.Rotate_270)
			addToDoc(stream, ",ROT270");

		if (parameters.getAlignment() == ParametersEZ.Alignment.Center)
			addToDoc(stream, ",CENTER");
		else if (parameters.getAlignment() == ParametersEZ.Alignment.Right)
			addToDoc(stream, ",RIGHT");

		// text, line, image
		if (printType == PrintingType.General || printType == PrintingType.Line
				|| printType == PrintingType.Image) {
			// A multiplier of 1 is left out. Text, lines, images and inverse regions use HM and
			// VM, while ordinary barcodes use W and H.
			if (parameters.getHorizontalMultiplier() != 1)
				addToDoc(stream, ",HM" + parameters.getHorizontalMultiplier());

			if (parameters.getVerticalMultiplier() != 1)
				addToDoc(stream, ",VM" + parameters.getVerticalMultiplier());
		}

		else if (printType == PrintingType.Barcode) {
			if (parameters.getHorizontalMultiplier() != 1)
				addToDoc(stream, ",W" + parameters.getHorizontalMultiplier());

			if (parameters.getVerticalMultiplier() != 1)
				addToDoc(stream, ",H" + parameters.getVerticalMultiplier());
		}

		else if (printType == PrintingType.BarcodeQR
				|| printType == PrintingType.BarcodeAztec) // only size is set
															// for QR and Aztec
			addToDoc(stream, ",XDIM" + parameters.getHorizontalMultiplier());

		else if (printType == PrintingType.Barcode417) {
			// PDF417 always writes both XDIM and YDIM, even when they are 1.
			addToDoc(stream, ",XDIM" + parameters.getHorizontalMultiplier());
			addToDoc(stream, ",YDIM" + parameters.getVerticalMultiplier());
		}

		return stream.toByteArray();
	}

	@Override
	public byte[] getDocumentData() {
		// Builds the header from the settings as they stand when this is called. Example: backup
		// 40, Gap with 16 dot lines, quantity 3 not optimized, page length 600 gives
		// "EZ{PRINT,BACK40,QSTOPG16,QUANTITYNOPT3,STOP600:" after ESC.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		String printer_options = "";

		if (getInitialPaperBackup() > 0) {
			printer_options += ",BACK" + getInitialPaperBackup();
		}

		if (getQMarkStop() == QStop.Front) {
			printer_options += ",QSTOPT" + getQMarkDotLines();
		} else if (getQMarkStop() == QStop.Back) {
			printer_options += ",QSTOPB" + getQMarkDotLines();
		} else if (getQMarkStop() == QStop.Gap) {
			printer_options += ",QSTOPG" + getQMarkDotLines();
		} else if (getQMarkStop() == QStop.None) {
			printer_options += ",QSTOPN";
		}

		// A quantity of 1 emits neither QUANTITY form.
		if (getPrintQuantity() != 1 && getPrintQuantityOptimized())
			printer_options += ",QUANTITY" + getPrintQuantity();
		else if (getPrintQuantity() != 1 && !getPrintQuantityOptimized())
			printer_options += ",QUANTITYNOPT" + getPrintQuantity();

		// Landscape mode turns the whole job with ",ROT270".
		if (getIsLandscapeMode())
			printer_options += ",ROT270";

		if (getPageLength() != 0)
			printer_options += ",STOP" + getPageLength();

		// The header ends with ":" and CRLF, while the body lines end with EOL.
		addToDoc(stream, ESC + "EZ{PRINT" + printer_options + ":\r\n"); // header

		addToDoc(stream, m_Document.toByteArray()); // body

		addToDoc(stream, "}\r\n"); // footer

		return stream.toByteArray();
	}
}
