/*
 * Wraps an RXTX serial port as a ConnectionBase so the rest of the library can open, read, write
 * and close a printer link over a comm port. The constructor turns the library's Parity and
 * Handshake values into nested enums that carry the integer codes RXTX expects. It stores port,
 * baud rate, data bits and stop bits without checking them. innerOpen opens the port, applies
 * those settings and wraps its streams; innerRead, innerWrite and getHasData then use those
 * streams, and close tears them down under the shared m_LockGeneral lock. Server and client modes
 * differ only in their label text, since innerListen has nothing to wait for.
 */
package welvatro.connection;

import welvatro.Monitor;
import welvatro.printer.configuration.ez.GeneralConfiguration.Handshake;
import welvatro.printer.configuration.ez.GeneralConfiguration.Parity;

import gnu.io.PortInUseException;
import gnu.io.RXTXPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Connection_Serial extends ConnectionBase {
    /**
     * Open RXTX port; null until innerOpen succeeds, and null again after close.
     */
    private RXTXPort m_Connection = null;
    /**
     * Streams over the port's input and output; getHasData, innerRead and innerWrite use them, so
     * innerOpen must have set them first.
     */
    private DataInputStream m_StreamRead = null;
    private DataOutputStream m_StreamWrite = null;
    /**
     * Parity and handshake are kept as the RXTX-side enums so innerOpen can pass their codes
     * directly; the getters translate them back to library values.
     */
    private RXTX_Parity m_Parity;
    private RXTX_Handshake m_Handshaking;
    private String m_Port;
    private int m_BaudRate;
    private int m_DataBits;
    private StopBits m_StopBits;

    protected enum RXTX_Parity {

        /**
         * Each library Parity is paired with the code handed to setSerialPortParams: None 0, Odd
         * 1, Even 2.
         */
        None(0, "None", Parity.None),
        Odd(1, "Odd", Parity.Odd),
        Even(2, "Even", Parity.Even);

        /** Constructor
         *
         * @param value
         * @param name
         * @param localmatch
         */
        private RXTX_Parity(int value, String name, Parity localmatch) {
            this.m_Value = value;
            this.m_Name = name;
            this.m_LocalValue = localmatch;
        }
        private final int m_Value;

        /** Value to pass into RXTX
         *
         * @return
         */
        public int value() {
            return this.m_Value;
        }
        private final String m_Name;

        /** Name for the item
         *
         * @return
         */
        public String named() {
            return this.m_Name;
        }
        private final Parity m_LocalValue;

        /** Local Value
         *
         * @return Parity
         */
        public Parity localValue() {
            return this.m_LocalValue;
        }
    }

    /** Possible values for handshake
     *
     */
    protected enum RXTX_Handshake {

        /**
         * Codes are flow-control bit flags for setFlowControlMode: Hardware is 1, Software is 4,
         * and Both is 5, that is 1 | 4, so both kinds are enabled together.
         */
        None(0, "None", Handshake.None),
        Software(4, "Software", Handshake.Software),
        Hardware(1, "Hardware", Handshake.Hardware),
        Both(5, "Both", Handshake.Both);

        /** Constructor
         *
         * @param value
         * @param name
         * @param localmatch
         */
        private RXTX_Handshake(int value, String name, Handshake localmatch) {
            this.m_Value = value;
            this.m_Name = name;
            this.m_LocalValue = localmatch;
        }
        private final int m_Value;

        /** Get a value to pass into RXTX for the handshake
         *
         * @return
         */
        public int value() {
            return this.m_Value;
        }
        private final String m_Name;

        /** Name of the handshake type
         *
         * @return
         */
        public String named() {
            return this.m_Name;
        }
        private final Handshake m_LocalValue;

        /** Local Value of this handshake match
         *
         * @return
         */
        public Handshake localValue() {
            return this.m_LocalValue;
        }
    }

    /** Types of stop bits for printer
     *
     */
    public enum StopBits {

        /**
         * value() is what setSerialPortParams receives, so 1.5 stop bits is sent as 3 because an
         * int cannot hold 1.5; named() gives the readable form.
         */
        One(1, "1"),
        Two(2, "2"),
        OnePointFive(3, "1.5");

        /** stop bits
         *
         * @param value
         * @param name
         */
        private StopBits(int value, String name) {
            this.m_Value = value;
            this.m_Name = name;
        }
        private final int m_Value;

        /** Value
         *
         * @return
         */
        public int value() {
            return this.m_Value;
        }
        private final String m_Name;

        /** Name
         *
         * @return
         */
        public String named() {
            return this.m_Name;
        }
    }

    /** Accessor
     *
     * @return string
     */
    public String getPortName() {
        return this.m_Port;
    }

    /** Accessor
     *
     * @return int
     */
    public int getPortBaud() {
        return this.m_BaudRate;
    }

    /** Accessor
     *
     * @return Parity
     */
    public Parity getPortParity() {
        // Converts back to the library Parity through the stored match, so callers never see the
        // RXTX enum.
        return this.m_Parity.localValue();
    }

    /** Accessor
     *
     * @return int
     */
    public int getPortDataBits() {
        return this.m_DataBits;
    }

    /** Accessor
     *
     * @return StopBits
     */
    public StopBits getPortStopBits() {
        return this.m_StopBits;
    }

    /** Accesor
     *
     * @return Hanshake
     */
    public Handshake getHandshaking() {
        return this.m_Handshaking.localValue();
    }

    /** Initializes class
     *
     * @param isServer
     * @param Port
     * @param BaudRate
     * @param Parity
     * @param DataBits
     * @param StopBits
     * @param Handshake
     */
    protected Connection_Serial(boolean isServer, String Port, int BaudRate, Parity Parity, int DataBits, StopBits StopBits, Handshake Handshake) {
        super(isServer);
        // Matching is by identity against each constant's library value. Null, or any value with
        // no match, ends in IllegalArgumentException, so a constructed object always has a
        // non-null m_Parity and m_Handshaking.
        if (Parity == RXTX_Parity.None.localValue()) {
            this.m_Parity = RXTX_Parity.None;
        } else {
            if (Parity == RXTX_Parity.Even.localValue()) {
                this.m_Parity = RXTX_Parity.Even;
            } else {
                if (Parity == RXTX_Parity.Odd.localValue()) {
                    this.m_Parity = RXTX_Parity.Odd;
                } else {
                    throw new IllegalArgumentException("Partiy value is not valid.");
                }
            }
        }
        // Same lookup for handshake, trying None, Hardware, Software and Both in turn; the order
        // does not matter because each library value appears only once.
        if (Handshake == RXTX_Handshake.None.localValue()) {
            this.m_Handshaking = RXTX_Handshake.None;
        } else {
            if (Handshake == RXTX_Handshake.Hardware.localValue()) {
                this.m_Handshaking = RXTX_Handshake.Hardware;
            } else {
                if (Handshake == RXTX_Handshake.Software.localValue()) {
                    this.m_Handshaking = RXTX_Handshake.Software;
                } else {
                    if (Handshake == RXTX_Handshake.Both.localValue()) {
                        this.m_Handshaking = RXTX_Handshake.Both;
                    } else {
                        throw new IllegalArgumentException("Handshake value is not valid.");
                    }
                }
            }
        }
        // Port name, baud rate, data bits and stop bits are stored as given; a bad value shows up
        // only when innerOpen hands it to RXTX.
        this.m_Port = Port;
        this.m_BaudRate = BaudRate;
        this.m_DataBits = DataBits;
        this.m_StopBits = StopBits;
    }

    /** Creates a client connection
     *
     * @param Port
     * @param BaudRate
     * @param Parity
     * @param DataBits
     * @param StopBits
     * @param Handshake
     * @return
     */
    public static Connection_Serial createClient(String Port, int BaudRate, Parity Parity, int DataBits, StopBits StopBits, Handshake Handshake) {
        // Client and server instances differ only in the flag passed to ConnectionBase.
        return new Connection_Serial(false, Port, BaudRate, Parity, DataBits, StopBits, Handshake);
    }

    /** Creates a server connection
     *
     * @param Port
     * @param BaudRate
     * @param Parity
     * @param DataBits
     * @param StopBits
     * @param Handshake
     * @return
     */
    public static Connection_Serial createServer(String Port, int BaudRate, Parity Parity, int DataBits, StopBits StopBits, Handshake Handshake) {
        return new Connection_Serial(true, Port, BaudRate, Parity, DataBits, StopBits, Handshake);
    }

    /** Internalized function to check for the presence of data in the input buffer
     *
     * @return boolean depending on if data is there or not
     */
    @Override
    protected boolean getHasData() {
        boolean blnReturn = false;
        try {
            // Any exception, including a null stream before open or after close, is swallowed and
            // reported as no data.
            if (this.m_StreamRead.available() > 0) {
                blnReturn = true;
            }
        } catch (Exception ex) {
        }
        return blnReturn;
    }

    /** submethod for opening the connection
     *
     * @return
     * @throws IOException
     */
    @Override
    public boolean innerOpen() throws IOException {
        try {
            // Constructing RXTXPort opens the named port; it throws PortInUseException when
            // another owner holds it.
            this.m_Connection = new RXTXPort(this.m_Port);
            // Baud rate, data bits, stop-bit code and parity code go in one call. For example,
            // 9600 baud, 8 data bits, StopBits.One and Parity.None become (9600, 8, 1, 0).
            this.m_Connection.setSerialPortParams(this.m_BaudRate, this.m_DataBits, this.m_StopBits.value(), this.m_Parity.value());
            this.m_Connection.setFlowControlMode(this.m_Handshaking.value());
            this.m_StreamRead = new DataInputStream(m_Connection.getInputStream());
            this.m_StreamWrite = new DataOutputStream(m_Connection.getOutputStream());
            // Open and active both follow whether the read stream exists.
            this.m_IsOpen = this.m_StreamRead != null;
            this.m_IsActive = this.m_IsOpen;
        } catch (PortInUseException exIUse) {
            throw new IOException(exIUse.getMessage());
        } catch (UnsupportedCommOperationException exUnsup) {
            this.m_Connection.close();
            this.m_Connection = null;
            throw new IOException(exUnsup.getMessage());
        }
        return this.m_IsOpen;
    }

    /** Closes connection and accompanying items
     *
     * @param force
     */
    @Override
    protected void close(boolean force) {
        // With force the budget starts at 0, so one attempt is made and a busy lock means the
        // method returns without closing. Otherwise it starts at Integer.MAX_VALUE and drops by
        // 100 per 100 ms sleep. That allows about 21.5 million retries, roughly 24.8 days, before
        // giving up.
        int waitCrash = (force ? 0 : Integer.MAX_VALUE);
        do {
            // A timeout of 0 means the lock is only tried, never waited on here; the waiting is
            // done by the sleep below.
            if (Monitor.tryEnter(this.m_LockGeneral, 0L)) {
                try {
                    // Closing an already closed connection does nothing besides taking and
                    // releasing the lock.
                    if (super.getIsOpen()) {
                        this.closeBase(force);
                        try {
                            // Each resource closes inside its own try, so one failure does not
                            // stop the others from closing.
                            if (this.m_StreamRead != null) {
                                this.m_StreamRead.close();
                            }
                        } catch (Exception ignore1) {
                        }
                        try {
                            if (this.m_StreamWrite != null) {
                                this.m_StreamWrite.close();
                            }
                        } catch (Exception ignore2) {
                        }
                        try {
                            if (this.m_Connection != null) {
                                this.m_Connection.close();
                            }
                        } catch (Exception ignore3) {
                        }
                        // References are cleared so getHasData reports no data and a later
                        // innerOpen builds a fresh port.
                        this.m_StreamRead = null;
                        this.m_StreamWrite = null;
                        this.m_Connection = null;
                        this.m_IsOpen = false;
                        this.m_IsActive = false;
                    }
                } catch (Exception ignore) {
                } finally {
                    // Released in finally so an exception in the close work cannot leave the lock
                    // held.
                    Monitor.exit(this.m_LockGeneral);
                }
                // Once the lock was taken the loop ends, whether or not anything was open.
                waitCrash = 0;
            } else {
                waitCrash -= 100;
                if (waitCrash > 0) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception ignore) {
                    }
                }
            }
        } while (waitCrash > 0);
    }

    /** Internalized read
     *
     * @param incoming
     * @return int
     * @throws IOException
     */
    @Override
    protected int innerRead(byte[] incoming) throws IOException {
        // Returns the count read into incoming, or -1 at end of stream, as
        // InputStream.read(byte[]) defines; it needs innerOpen to have run.
        return this.m_StreamRead.read(incoming);
    }

    /** Internalized function to write data
     *
     * @param writeme
     * @throws IOException
     */
    @Override
    protected void innerWrite(byte[] writeme) throws IOException {
        this.m_StreamWrite.write(writeme);
        // Flushed at once so each write reaches the port without waiting for more data.
        this.m_StreamWrite.flush();
    }

    /** String helper for displaying objects connnection
     *
     * @return String
     */
    @Override
    protected String configSummary() {
        // Yields "Serial (Server)" or "Serial (Client)".
        return "Serial ".concat(this.getIsServerMode() ? "(Server)" : "(Client)");
    }

    /** String helper for displaying objects connnection
     *
     * @return String
     */
    @Override
    protected String configCompact() {
        // For example, port COM1 at 9600 baud gives "COM1: 9600".
        return this.getPortName() + ": " + this.getPortBaud();
    }

    /** String helper for displaying objects connnection
     *
     * @return String
     */
    @Override
    protected String configDetail() {
        String returnMe = this.configSummary();
        returnMe += ("\r\n   Comm Port: " + this.getPortName());
        returnMe += ("\r\n   Baud Rate: " + this.getPortBaud());
        returnMe += ("\r\n   Parity: " + this.getPortParity().name());
        returnMe += ("\r\n   Data Bits: " + this.getPortDataBits());
        // Stop bits go through the enum's default toString, so this prints the constant name, such
        // as OnePointFive, rather than named()'s "1.5". Parity and handshake print their library
        // constant names.
        returnMe += ("\r\n   Stop Bits: " + this.getPortStopBits());
        returnMe += ("\r\n   Handshake: " + this.getHandshaking().name());
        return returnMe;
    }

    /** Inner function for listening
     *
     * @return boolean if the listening is successful
     */
    @Override
    protected boolean innerListen() {
        // Serial has no accept step, so listening always succeeds at once.
        return true;
    }
}
