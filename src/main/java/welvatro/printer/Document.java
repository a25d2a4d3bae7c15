package welvatro.printer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Base of the printer-language documents: it holds the body written so far and the default font.
 * Text goes into the document one byte per character (ISO-8859-1), so the control codes the
 * subclasses build from chars up to 0xFF stay single bytes.
 */
public abstract class Document
{
    /** The kind of item a parameter string is built for. */
    protected enum PrintingType
    {
        General, Line, Barcode, BarcodeQR, BarcodeAztec, Barcode417, Image
    }

    protected static final String ESC = "\u001b";
    protected static final String EOL = "\r\n";

    protected ByteArrayOutputStream m_Document = new ByteArrayOutputStream();
    protected int m_FontNameLength;
    private String m_DefaultFont = "";
    private boolean m_IsLandscapeMode = false;

    /**
     * Get the font written wherever text has no font of its own.
     * @return The default font name.
     */
    public String getDefaultFont()
    {
        return m_DefaultFont;
    }

    /**
     * Set the font written wherever text has no font of its own.
     * 
     * @param defaultFont A font name of at most the language's font name length.
     * @throws IllegalArgumentException
     */
    public void setDefaultFont(String defaultFont)
        throws IllegalArgumentException
    {
        if (defaultFont == null || defaultFont.length() > m_FontNameLength)
        {
            throw new IllegalArgumentException("Parameter 'defaultFont' must be at most " + m_FontNameLength + " characters in length.");
        }
        m_DefaultFont = defaultFont;
    }

    public boolean getIsLandscapeMode()
    {
        return m_IsLandscapeMode;
    }

    /**
     * Remove everything written to the document so far.
     */
    public void clear()
    {
        m_Document.reset();
    }

    /**
     * Get the whole document (header, body, footer) as the bytes to send to the printer.
     * @return The document's bytes.
     */
    public abstract byte[] getDocumentData();

    protected static void addToDoc(ByteArrayOutputStream stream, String text)
    {
        addToDoc(stream, text.getBytes(StandardCharsets.ISO_8859_1));
    }

    protected static void addToDoc(ByteArrayOutputStream stream, byte[] data)
    {
        stream.write(data, 0, data.length);
    }

    protected static void addToDoc(ByteArrayOutputStream stream, byte data)
    {
        stream.write(data);
    }

    protected static boolean matches(String text, String regex)
    {
        return Pattern.matches(regex, text);
    }
}
