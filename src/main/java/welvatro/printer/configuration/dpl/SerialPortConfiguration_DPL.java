/*
 * Describes the serial port A query: five settings are registered under four-letter keys, and
 * typed getters read them back, with baud rate, stop bit and data bits as longs and parity and
 * handshaking as raw strings.
 */
package welvatro.printer.configuration.dpl;

public class SerialPortConfiguration_DPL extends PrinterState_DPL
{
    /**
     * The constants are not in numeric order, so ordinal() does not follow baud speed; value()
     * gives the actual rate, with 999 for Unknown.
     */
    public enum BaudRateValue
    {
        Unknown(999),
        Baud_9600(9600),
        Baud_115200(115200),
        Baud_19200(19200),
        Baud_38400(38400),
        Baud_230400(230400),
        Baud_460800(460800),
        Baud_28800(28800),
        Baud_57600(57600);

        private int m_Value;

        private BaudRateValue(int v)
        {
            m_Value = v;
        }

        public int value() { return m_Value; }
    }

    /**
     * Unset (998) and Unknown (999) sit outside the other codes, which are all below 0x80, so they
     * cannot match a real code.
     */
    public enum Handshake
    {
        Unset(998),
        Unknown(999),
        None(0x4E),
        Hardware(0x48),
        Software(0x53),
        Both(0x42);

        private int m_Value;

        private Handshake(int v)
        {
            m_Value = v;
        }

        public int value() { return m_Value; }
    }

    /**
     * Uses the same 998/999 Unset and Unknown values as Handshake alongside the three parity
     * codes.
     */
    public enum Parity
    {
        Unset(998),
        Unknown(999),
        None(0x4E),
        Even(0x45),
        Odd(0x4F);

        private int m_Value;

        private Parity(int v)
        {
            m_Value = v;
        }

        public int value() { return m_Value; }
    }

    /**
     * The keys registered here must match the ones the getters below pass to parse_long and
     * parse_string.
     */
    public SerialPortConfiguration_DPL() {

        m_QueryDescription = "Serial Port A";

        addName("SPAB", "Serial Port A Baud Rate");
        addName("", "Serial Port A Parity");
        addName("SPAP", "Serial Port A HandShaking");
        addName("SPAS", "Serial Port A Stop Bit");
        addName("SPAD", "Serial Port A Data Bits");
    }
    
    public long getSerialPortBaudRate() { return parse_long("SPAB"); }
    public String getSerialPortParity() { return parse_string(""); }
    /**
     * Handshaking comes back as the raw string, not as a Handshake constant.
     */
    public String getSerialPortHandshaking() { return parse_string("SPAP"); }
    public long getSerialPortStopBit() { return parse_long("SPAS"); }
    public long getSerialPortDataBits() { return parse_long("SPAD"); }
}
