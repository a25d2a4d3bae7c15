package welvatro.printer;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class DocumentLP
extends Document
{


    /**
     * When creating a LP document, you must provide the LP font for that document up front.
     * It is written to the document wherever text is written without a font of its own.
     * 
     * You should NOT prepend a dot ('.') to the font name.
     * 
     * @param defaultFont The default font the document should use. You should NOT prepend
     *        a dot ('.') to the font name.
     * @throws IllegalArgumentException
     */
    public DocumentLP(String defaultFont)
        throws IllegalArgumentException
    {
        super();
        m_FontNameLength = 1;
        setDefaultFont(defaultFont);
    }

    /**
     * Get the number of text lines in a page. (Form)
     * 
     * A value of 0 means no page length is sent to the printer.
     * 
     * @return The number of text lines making up a page.
     */
    public int getPageLength()
    {
        return m_FormLength;
    }

    /**
     * Set the number of text lines in a page. (Form)
     * 
     * @param pageLength Number of character lines in a page.
     * @throws IllegalArgumentException
     */
    public void setPageLength(int pageLength)
        throws IllegalArgumentException
    {
        if (pageLength < 0 || pageLength > 255)
        {
            throw new IllegalArgumentException("Parameter 'textLines' must be from 0 to 255, a value of " + pageLength + " was given.");
        }
        m_FormLength = pageLength;
    }

    /**
     * Get the number of dot (pixel) line spaces between each line.
     * 
     * A value of 0 indicates printer default line spacing.
     * 
     * @return The number of spaces between lines.
     */
    public int getLineSpacing()
    {
        return m_LineSpacing;
    }

    /**
     * Set the number of dot (pixel) blank lines between each line. The setting is also
     * written to the document at the current position.
     * 
     * @param lineSpacing Number of dot (pixel) lines to place between each text line.
     * @throws IllegalArgumentException
     */
    public void setLineSpacing(int lineSpacing)
        throws IllegalArgumentException
    {
        if (lineSpacing < 0 || lineSpacing > 255)
        {
            throw new IllegalArgumentException("Parameter 'dotLines' must be from 0 to 255, a value of " + lineSpacing + " was given.");
        }
        m_LineSpacing = lineSpacing;
        addToDoc(m_Document, ESC + "A");
        addToDoc(m_Document, (byte) lineSpacing);
    }

    /**
     * Get the character set the printer remaps characters to. The default is USA.
     * @return The remapping as a CharacterSet Enum value.
     */
    public CharacterSet getCharacterRemap()
    {
        return m_CharacterRemap;
    }

    /**
     * Set the character set the printer remaps characters to. The default is USA.
     * 
     * @param characterSet The character set the characters will be remapped to.
     * @throws IllegalArgumentException
     */
    public void setCharacterRemap(CharacterSet characterSet)
        throws IllegalArgumentException
    {
        if (characterSet == null)
        {
            throw new IllegalArgumentException("Parameter 'characterSet' cannot be null.");
        }
        m_CharacterRemap = characterSet;
    }

    /**
     * Write a line of text. The font used is the current font in use for the document, and
     * the settings are the defaults (no inversions, single wide, single high, etc.).
     * 
     * @param textString The text to be written.
     * @throws IllegalArgumentException
     */
    public void writeText(String textString)
        throws IllegalArgumentException
    {
        writeText(textString, new ParametersLP());
    }

    /**
     * Write a line of text. The font used is the current font in use for the document, and
     * the settings are provided by the 'parameters' parameter.
     * 
     * @param textString The text to be written.
     * @param parameters The parameters (inversion, wide, high, etc.) to be applied to the
     *        given text.
     * @throws IllegalArgumentException
     */
    public void writeText(String textString, ParametersLP parameters)
        throws IllegalArgumentException
    {
        if (textString == null)
        {
            throw new IllegalArgumentException("Parameter 'textString' was null.");
        }
        if (parameters == null)
        {
            throw new IllegalArgumentException("Parameter 'parameters' was null.");
        }

        byte[] paramStr = parameterString(parameters, PrintingType.General);
        byte[] paramEndStr = parameterEndString(parameters, PrintingType.General);

        addToDoc(m_Document, paramStr);          // Add parameter characters
        addToDoc(m_Document, textString);        // Add text
        addToDoc(m_Document, paramEndStr);       // Add parameter ending characters
        addToDoc(m_Document, EOL);               // Add ending new line characters
    }

    /**
     * Write a line of text without newline. The font used is the current font in use for the document, and
     * the settings are the defaults (no inversions, single wide, single high, etc.).
     * 
     * @param textString The text to be written.
     * @throws IllegalArgumentException
     */    
    public void writeTextPartial(String textString)
            throws IllegalArgumentException
    {
        writeTextPartial(textString, new ParametersLP());
    }

    /**
     * Write a line of text without newline. The font used is the current font in use for the document, and
     * the settings are provided by the 'parameters' parameter.
     * 
     * @param textString The text to be written.
     * @param parameters The parameters (inversion, wide, high, etc.) to be applied to the
     *        given text.
     * @throws IllegalArgumentException
     */
    public void writeTextPartial(String textString, ParametersLP parameters)
        throws IllegalArgumentException
    {
        if (textString == null)
        {
            throw new IllegalArgumentException("Parameter 'textString' was null.");
        }
        if (parameters == null)
        {
            throw new IllegalArgumentException("Parameter 'parameters' was null.");
        }

        byte[] paramStr = parameterString(parameters, PrintingType.General);
        byte[] paramEndStr = parameterEndString(parameters, PrintingType.General);

        addToDoc(m_Document, paramStr);          // Add parameter characters
        addToDoc(m_Document, textString);        // Add text
        addToDoc(m_Document, paramEndStr);       // Add parameter ending characters        
    }
    
    /**
     * Write a bitmap image.
     * 
     * @param imageObject The bitmap image to write.
     * @param printHeadWidth The width of the printhead (in dots) on the printer that is
     *        to print this document.
     * @throws IllegalArgumentException
     */
    public void writeImage(Bitmap imageObject, int printHeadWidth)
        throws IllegalArgumentException
    {
        if (imageObject == null)
        {
            throw new IllegalArgumentException("Parameter 'imageObject' was null.");
        }
        if (printHeadWidth < 1)
        {
            throw new IllegalArgumentException("Parameter 'printHeadWidth' must be greater than 0.");
        }
        
        int imageHeight = imageObject.getHeight();
        int imageWidth = imageObject.getWidth();

        int imageLineLength = ((printHeadWidth + 7) >> 3);

        byte imageLine[] = new byte[imageLineLength];

        int pixelX;

        int[] pixels = new int[imageWidth * imageHeight];
        
        imageObject.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

        addToDoc(m_Document, ESC + "B");

        int rgb0, rgb1, rgb2, rgb3, rgb4, rgb5, rgb6, rgb7;
        byte dotBit0, dotBit1, dotBit2, dotBit3, dotBit4, dotBit5, dotBit6, dotBit7;
        int blankLineCount = 0;
        boolean isBlankLine = true;
        
        for (int y = 0; y < imageHeight; y++)
        {
            isBlankLine = true;

            for (int x = 0; x < imageWidth; x += 8)
            {
                pixelX = y * imageWidth + x;

                if (x >= printHeadWidth)
                {
                    break;
                }

                if (x < imageWidth)
                {
                    rgb0 = pixels[pixelX];
                    rgb0 = (rgb0 & 0xFFFFFF);
                }
                else
                {
                    rgb0 = 0xFFFFFF; // Beyond right edge, use white.
                }

                dotBit0 = ((rgb0 & 0xFF) + ((rgb0 >> 8) & 0xFF) + ((rgb0 >> 16) & 0xFF) < 384) ? (byte) 0x80 : 0;

                if (x + 1 < imageWidth)
                {
                    rgb1 = pixels[pixelX + 1];
                    rgb1 = (rgb1 & 0xFFFFFF);
                }
                else
                {
                    rgb1 = 0xFFFFFF; // Beyond right edge, use white.
                }

                dotBit1 = ((rgb1 & 0xFF) + ((rgb1 >> 8) & 0xFF) + ((rgb1 >> 16) & 0xFF) < 384) ? (byte) 0x40 : 0;

                if (x + 2 < imageWidth)
                {
                    rgb2 = pixels[pixelX + 2];
                    rgb2 = (rgb2 & 0xFFFFFF);
                }
                else
                {
                    rgb2 = 0xFFFFFF; // Beyond right edge, use white.
                }

                dotBit2 = ((rgb2 & 0xFF) + ((rgb2 >> 8) & 0xFF) + ((rgb2 >> 16) & 0xFF) < 384) ? (byte) 0x20 : 0;

                if (x + 3 < imageWidth)
                {
                    rgb3 = pixels[pixelX + 3];
                    rgb3 = (rgb3 & 0xFFFFFF);
                }
                else
                {
                    rgb3 = 0xFFFFFF; // Beyond right edge, use white.
                }

                dotBit3 = ((rgb3 & 0xFF) + ((rgb3 >> 8) & 0xFF) + ((rgb3 >> 16) & 0xFF) < 384) ? (byte) 0x10 : 0;

                if (x + 4 < imageWidth)
                {
                    rgb4 = pixels[pixelX + 4];
                    rgb4 = (rgb4 & 0xFFFFFF);
                }
                else
                {
                    rgb4 = 0xFFFFFF; // Beyond right edge, use white.
                }

                dotBit4 = ((rgb4 & 0xFF) + ((rgb4 >> 8) & 0xFF) + ((rgb4 >> 16) & 0xFF) < 384) ? (byte) 0x08 : 0;

                if (x + 5 < imageWidth)
                {
                    rgb5 = pixels[pixelX + 5];
                    rgb5 = (rgb5 & 0xFFFFFF);
                }
                else
                {
                    rgb5 = 0xFFFFFF; // Beyond right edge, use white.
                }

                dotBit5 = ((rgb5 & 0xFF) + ((rgb5 >> 8) & 0xFF) + ((rgb5 >> 16) & 0xFF) < 384) ? (byte) 0x04 : 0;

                if (x + 6 < imageWidth)
                {
                    rgb6 = pixels[pixelX + 6];
                    rgb6 = (rgb6 & 0xFFFFFF);
                }
                else
                {
                    rgb6 = 0xFFFFFF; // Beyond right edge, use white.
                }

                dotBit6 = ((rgb6 & 0xFF) + ((rgb6 >> 8) & 0xFF) + ((rgb6 >> 16) & 0xFF) < 384) ? (byte) 0x02 : 0;

                if (x + 7 < imageWidth)
                {
                    rgb7 = pixels[pixelX + 7];
                    rgb7 = (rgb7 & 0xFFFFFF);
                }
                else
                {
                    rgb7 = 0xFFFFFF; // Beyond right edge, use white.
                }

                dotBit7 = ((rgb7 & 0xFF) + ((rgb7 >> 8) & 0xFF) + ((rgb7 >> 16) & 0xFF) < 384) ? (byte) 0x01 : 0;

                imageLine[x >> 3] = (byte) (dotBit0 | dotBit1 | dotBit2 | dotBit3 | dotBit4 | dotBit5 | dotBit6 | dotBit7);

                isBlankLine &= !((imageLine[x >> 3] & 0xFF) != 0);
            }

            if (!isBlankLine)
            {
                if (blankLineCount > 0)
                {
                    addToDoc(m_Document, "A");
                    addToDoc(m_Document, (byte) blankLineCount);

                    blankLineCount = 0;
                }
                addToDoc(m_Document, compressGraphicLine(imageLine));
            }
            else
            {
                blankLineCount = blankLineCount + 1;
                if (blankLineCount == 255)
                {
                    addToDoc(m_Document, "A");
                    addToDoc(m_Document, (byte) blankLineCount);

                    blankLineCount = 0;
                }
            }
        }
        if (blankLineCount > 0)
        {
            addToDoc(m_Document, "A");
            addToDoc(m_Document, (byte) blankLineCount);
        }

        addToDoc(m_Document, ESC + "E");
    }

    // Run-length encodes a line ("G" + value/count pairs), or stores it raw ("U") when that is shorter.
    private byte[] compressGraphicLine(byte[] imageLine)
    {
        ByteArrayOutputStream compressedData = new ByteArrayOutputStream(128);

        int previous, count;
        
        addToDoc(compressedData, "G");
        previous = 0;
        count = 0;
        int rlecount = 0;
        
        for (int i = 0; i < imageLine.length; ++i)
        {
            if (count == 0)
            {
                previous = imageLine[i];
                addToDoc(compressedData, imageLine[i]);
                ++count;
                ++rlecount;
            }
            else
            {
                if (rlecount >= 255 || previous != imageLine[i])
                {
                    addToDoc(compressedData, (byte) rlecount);
                    previous = imageLine[i];
                    addToDoc(compressedData, imageLine[i]);
                    count = 1;
                    rlecount = 1;
                }
                else
                {
                    ++count;
                    ++rlecount;
                }
            }
        }
        if (rlecount > 0)
        {
            addToDoc(compressedData, (byte) rlecount);
        }
        if (compressedData.size() > imageLine.length + 1)
        {
            compressedData.reset();
            addToDoc(compressedData, "U");
            
            for (int i = 0; i < imageLine.length; ++i)
            {
                addToDoc(compressedData, imageLine[i]);
            }
        }

        return compressedData.toByteArray();
    }

    /**
     * Advance to the next page (form feed). Printing will continue on the next page.
     */
    public void advanceToNextPage()
    {
        addToDoc(m_Document, (byte) 12);
    }

    /**
     * Advance to queue mark.
     * 
     * @param additionalRows Number of additional rows, from 0 to 65535.
     */
    public void advanceToQueueMark(int additionalRows)
    {
        if (additionalRows < 0 || additionalRows > 65535)
        {
            throw new IllegalArgumentException("Parameter 'additionalRows' must be an integer from 0 to 65535, a value of " + additionalRows + " was given.");
        }
        addToDoc(m_Document, ESC + "Q" + ((char) (additionalRows & 0xFF)) + ((char) ((additionalRows >> 8) & 0xFF)));
    }

    private byte[] parameterString(ParametersLP parameters, PrintingType printingType)
    {
        ByteArrayOutputStream paramStr = new ByteArrayOutputStream(128);

        if (printingType == PrintingType.General)
        {
            if (parameters.getFont() == "")
            {
                addToDoc(paramStr, ESC + "w" + getDefaultFont());
            }
            else
            {
                addToDoc(paramStr, ESC + "w" + parameters.getFont());
            }
        }

        if (parameters.getIsInverse())
        {
            addToDoc(paramStr, ESC + "I1");
        }
        if (parameters.getHorizontalMultiplier() == 2 || parameters.getVerticalMultiplier() == 2)
        {
            char printMode;

            printMode = (char) ((parameters.getHorizontalMultiplier() == 2) ? 0x20 : 0x00);
            printMode |= (char) ((parameters.getVerticalMultiplier() == 2) ? 0x10 : 0x00);
            addToDoc(paramStr, ESC + "!" + printMode);
        }

        return paramStr.toByteArray();
    }

    private byte[] parameterEndString(ParametersLP parameters, PrintingType printingType)
    {
        ByteArrayOutputStream paramEndStr = new ByteArrayOutputStream(128);

        if (parameters.getIsInverse())
        {
            addToDoc(paramEndStr, ESC + "I0");
        }
        if (parameters.getHorizontalMultiplier() == 2 || parameters.getVerticalMultiplier() == 2)
        {
            char printMode;

            printMode = 0x00;
            addToDoc(paramEndStr, ESC + "!" + printMode);
        }
        return paramEndStr.toByteArray();
    }

    @Override
    public byte[] getDocumentData()
    {
        ByteArrayOutputStream docData = new ByteArrayOutputStream();

        String startDoc = "";
        String endDoc = "";

        if (getPageLength() != 0)
        {
            char lines = (char) getPageLength();
            startDoc = startDoc + ESC + "w" + getDefaultFont() + ESC + "C" + lines;
        }
        if (getLineSpacing() != 0)
        {
            char dotLines = (char) getLineSpacing();
            startDoc = startDoc + ESC + "A" + dotLines;
        }
        if (getCharacterRemap() != CharacterSet.USA)
        {
            char characterSet = (char) (getCharacterRemap().value() - '0');
            startDoc = startDoc + ESC + "R" + characterSet;
        }

        if ((getIsLandscapeMode()) == true)
        {
            startDoc = startDoc + ESC + "L";
            endDoc = ESC + "\u00b3";
        }

        endDoc += ESC + "@";//Reinit printer.

        addToDoc(docData, ESC + "EZ{}{LP}" + startDoc);
        addToDoc(docData, m_Document.toByteArray());
        addToDoc(docData, endDoc);

        return docData.toByteArray();
    }

    /**
     * Simple collection of character sets to use in LP language printing.
     *
     */
    public enum CharacterSet { 
        /** USA character set */
        USA('0', "USA"), 
        /** France character set */
        France('1', "France"), 
        /** Germany character set */
        Germany('2', "Germany"), 
        /** UK character set */
        UK('3', "UK"), 
        /** Denmark character set */
        Denmark('4', "Denmark"), 
        /** Sweden character set */
        Sweden('5', "Sweden"), 
        /** Italy character set */
        Italy('6', "Italy"), 
        /** Spain character set */
        Spain('7', "Spain");

        private final char m_Value;
        private final String m_Name;

        private CharacterSet(char value, String name)
        {
            this.m_Value = value;
            this.m_Name = name;
        }

        /**
         * Get the value used by the printer for this character set.
         * @return Value of the character set.
         */
        public char value()
        {
            return this.m_Value;
        }
        
        /**
         * Get the name of the character set.
         * @return Name of the character set.
         */
        public String named()
        {
            return this.m_Name;
        }
    };

    private int m_LineSpacing = 0;
    private int m_FormLength = 0;
    private CharacterSet m_CharacterRemap = CharacterSet.USA;
}
