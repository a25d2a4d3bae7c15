/*
 * Provides a ConnectionBase over TCP sockets that either connects out to a host and port or
 * listens on a local port for one peer. A client connects and wraps the socket's streams in
 * innerOpen. A server binds a ServerSocket in innerOpen and gets its streams only when innerListen
 * accepts a peer. The base class's m_Reconnecting flag decides whether the listener survives:
 * during a reconnect innerOpen skips binding and close keeps the listener, so the port stays bound
 * while only the peer socket is replaced.
 */
package welvatro.connection;

import welvatro.Monitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class Connection_TCP extends ConnectionBase {
    /**
     * Bound only in server mode; it lasts across reconnects and is closed only by a close made
     * while not reconnecting.
     */
    private ServerSocket m_TcpListener = null;
    /**
     * Peer socket, created directly by a client or returned by accept in server mode; its streams
     * feed read, write and getHasData.
     */
    private Socket m_TcpClient = null;
    private DataInputStream m_StreamRead = null;
    private DataOutputStream m_StreamWrite = null;
    private int m_Port;
    private String m_Address;

    /** Accessor
     *
     * @return String
     */
    public String getRemoteEnd() {
        // Returns "-none-" before any peer exists and after close has cleared the socket.
        return (this.m_TcpClient == null ? "-none-" : this.m_TcpClient.getRemoteSocketAddress().toString());
    }

    /** Initializes class
     *
     * @param isServer
     * @param Address
     * @param Port
     */
    protected Connection_TCP(boolean isServer, String Address, int Port) {
        super(isServer);
        this.m_Port = Port;
        this.m_Address = Address;
    }

    /** Creates a client connection
     *
     * @param Address
     * @param Port
     * @return
     */
    public static Connection_TCP createClient(String Address, int Port) {
        return new Connection_TCP(false, Address, Port);
    }

    /** Creates a server connection
     *
     * @param Port
     * @return
     */
    public static Connection_TCP createServer(int Port) {
        // The address is left empty because the server branch of innerOpen never reads it.
        return new Connection_TCP(true, "", Port);
    }

    /** Internalized function to check for the presence of data in the input buffer
     *
     * @return boolean depending on if data is there or not
     */
    @Override
    protected boolean getHasData() {
        boolean blnReturn = false;
        try {
            // A null stream, as on a server before accept, ends in a caught exception and is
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
    protected boolean innerOpen() throws IOException {
        if (this.getIsServerMode()) {
            // On reconnect the existing listener is reused, so the port is not bound twice.
            if (!super.m_Reconnecting) {
                this.m_TcpListener = new ServerSocket(this.m_Port);
            }
            // A server counts as open once it is listening; m_IsActive is not touched here.
            this.m_IsOpen = true;
        } else {
            // The constructor resolves the host and connects at once; a failure leaves innerOpen
            // as an IOException.
            this.m_TcpClient = new Socket(this.m_Address, this.m_Port);
            this.m_StreamRead = new DataInputStream(m_TcpClient.getInputStream());
            this.m_StreamWrite = new DataOutputStream(m_TcpClient.getOutputStream());
            this.m_IsOpen = this.m_StreamRead != null;
            this.m_IsActive = this.m_IsOpen;
        }
        return this.m_IsOpen;
    }

    /** Closes connection and accompanying items
     *
     * @param force
     */
    @Override
    protected void close(boolean force) {
        // Same retry budget as the serial close: a forced close tries the lock once, an unforced
        // one retries every 100 ms.
        int waitCrash = (force ? 0 : Integer.MAX_VALUE);
        do {
            if (Monitor.tryEnter(this.m_LockGeneral, 0L)) {
                try {
                    if (super.getIsOpen()) {
                        // Base-class cleanup runs first, then the streams and the peer socket are
                        // closed, each in its own try.
                        this.closeBase(force);
                        try {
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
                            if (this.m_TcpClient != null) {
                                this.m_TcpClient.close();
                            }
                        } catch (Exception ignore3) {
                        }
                        // listener needs to sit open on TCP Server connection until its closed
                        try {
                            if (!super.m_Reconnecting) {
                                if (this.m_TcpListener != null) {
                                    this.m_TcpListener.close();
                                }
                            }
                        } catch (Exception ignore4) {
                        }
                        this.m_StreamRead = null;
                        this.m_StreamWrite = null;
                        this.m_TcpClient = null;
                        // The reference follows the close above: while reconnecting, the listener
                        // stays open and reachable for the next innerListen.
                        if (!super.m_Reconnecting) {
                            this.m_TcpListener = null;
                        }
                        this.m_IsOpen = false;
                        this.m_IsActive = false;
                    }
                } catch (Exception ignore) {
                } finally {
                    Monitor.exit(this.m_LockGeneral);
                }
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
     * @param responsebytes
     * @return
     * @throws IOException
     */
    @Override
    protected int innerRead(byte[] responsebytes) throws IOException {
        // Returns the bytes read, or -1 once the peer has closed its end, as InputStream.read
        // defines.
        return this.m_StreamRead.read(responsebytes);
    }

    /** Internalized function to write data
     *
     * @param data
     * @throws IOException
     */
    @Override
    protected void innerWrite(byte[] data) throws IOException {
        this.m_StreamWrite.write(data);
        // Flushed so each write goes out on the socket immediately.
        this.m_StreamWrite.flush();
    }

    /** Inner function for listening
     *
     * @return boolean if the listening is successful
     */
    @Override
    protected boolean innerListen() {
        try {
            // Blocks until a peer connects. Closing the listener from another thread makes accept
            // throw, which returns false, as does a null listener.
            this.m_TcpClient = this.m_TcpListener.accept();
            this.m_StreamRead = new DataInputStream(m_TcpClient.getInputStream());
            this.m_StreamWrite = new DataOutputStream(m_TcpClient.getOutputStream());
            return true;
        } catch (Exception exPossible) {
            return false;
        }
    }

    /** String helper for displaying objects connnection
     *
     * @return String
     */
    @Override
    protected String configSummary() {
        return "TCP ".concat(this.getIsServerMode() ? "(Server)" : "(Client)");
    }

    /** String helper for displaying objects connnection
     *
     * @return String
     */
    @Override
    protected String configCompact() {
        // Needs a connected peer socket; prints its remote address followed by its port.
        return this.m_TcpClient.getRemoteSocketAddress() + ": " + this.m_TcpClient.getPort();
    }

    /** String helper for displaying objects connnection
     *
     * @return String
     */
    @Override
    protected String configDetail() {
        // Starts empty, so a connection in neither mode returns "".
        String returnMe = "";
        if (this.getIsServerMode()) {
            returnMe = "TCP Server Settings";
            returnMe += ("\r\n   Port: " + this.m_Port);
        } else {
            if (this.getIsClientMode()) {
                returnMe = "TCP Client Settings";
                // Client details come from the live socket, so this needs an open connection.
                returnMe += ("\r\nTarget IP: " + this.m_TcpClient.getRemoteSocketAddress());
                returnMe += ("\r\nPort: " + this.m_TcpClient.getPort());
            }
        }
        return returnMe;
    }
}
