/*
 * Follows the TCP connection's client and server flow under UDP labels. A client builds a Socket
 * with the stream flag false in innerOpen and wraps its streams. A server binds a ServerSocket and
 * gets a peer's streams from accept in innerListen. The base class's m_Reconnecting flag keeps the
 * listener bound across a reconnect, both in innerOpen, which skips rebinding, and in close, which
 * leaves it open.
 */
package welvatro.connection;

import welvatro.Monitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class Connection_UDP extends ConnectionBase {
    private ServerSocket m_UdpListener = null;
    private Socket m_UdpClient = null;
    private DataInputStream m_StreamRead = null;
    private DataOutputStream m_StreamWrite = null;
    private int m_Port;
    private String m_Address;

    /**
     * Returns "-none-" until a peer socket exists, and again after close clears it.
     */
    public String getRemoteEnd() {
        if (m_UdpClient == null) {
            return "-none-";
        }
        return m_UdpClient.getRemoteSocketAddress().toString();
    }

    protected Connection_UDP(boolean isServer, String Address, int Port) {
        super(isServer);
        m_Port = Port;
        m_Address = Address;
    }

    public static Connection_UDP createClient(String Address, int Port) {
        return new Connection_UDP(false, Address, Port);
    }

    public static Connection_UDP createServer(int Port) {
        // Servers get an empty address because only the client branch of innerOpen reads it.
        return new Connection_UDP(true, "", Port);
    }

    @Override
    protected boolean getHasData() {
        boolean blnReturn = false;
        try {
            // Exceptions, including a null stream before a peer connects, count as no data.
            if (m_StreamRead.available() > 0) {
                blnReturn = true;
            }
        } catch (Exception ex) {
        }
        return blnReturn;
    }

    @Override
    protected boolean innerOpen() throws IOException {
        if (getIsServerMode()) {
            // On reconnect the existing listener is reused instead of binding the port again.
            if (!m_Reconnecting) {
                m_UdpListener = new ServerSocket(m_Port);
            }
            m_IsOpen = true;
        } else {
            // stream = false requests a datagram socket
            m_UdpClient = new Socket(m_Address, m_Port, false);
            m_StreamRead = new DataInputStream(m_UdpClient.getInputStream());
            m_StreamWrite = new DataOutputStream(m_UdpClient.getOutputStream());
            // Open and active both follow whether the read stream exists.
            m_IsOpen = m_StreamRead != null;
            m_IsActive = m_IsOpen;
        }
        return m_IsOpen;
    }

    @Override
    protected void close(boolean force) {
        // A forced close makes one try at the lock and gives up if it is busy. An unforced close
        // retries every 100 ms while the budget, starting at Integer.MAX_VALUE, stays positive.
        int waitCrash = (force ? 0 : Integer.MAX_VALUE);
        do {
            if (Monitor.tryEnter(m_LockGeneral, 0L)) {
                try {
                    if (getIsOpen()) {
                        closeBase(force);
                        // Each resource closes in its own try so one failure does not block the
                        // rest.
                        try {
                            if (m_StreamRead != null) {
                                m_StreamRead.close();
                            }
                        } catch (Exception ignore1) {
                        }
                        try {
                            if (m_StreamWrite != null) {
                                m_StreamWrite.close();
                            }
                        } catch (Exception ignore2) {
                        }
                        try {
                            if (m_UdpClient != null) {
                                m_UdpClient.close();
                            }
                        } catch (Exception ignore3) {
                        }
                        // listener needs to sit open on UDP Server connection until its closed
                        try {
                            if (!m_Reconnecting) {
                                if (m_UdpListener != null) {
                                    m_UdpListener.close();
                                }
                            }
                        } catch (Exception ignore4) {
                        }
                        m_StreamRead = null;
                        m_StreamWrite = null;
                        m_UdpClient = null;
                        // The listener reference survives a reconnect so innerListen can accept on
                        // it again.
                        if (!m_Reconnecting) {
                            m_UdpListener = null;
                        }
                        m_IsOpen = false;
                        m_IsActive = false;
                    }
                } catch (Exception ignore) {
                } finally {
                    // Released in finally so a failure in the close work never leaves the lock
                    // held.
                    Monitor.exit(m_LockGeneral);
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

    @Override
    protected int innerRead(byte[] responsebytes) throws IOException {
        // Returns the bytes read, or -1 at end of stream.
        return m_StreamRead.read(responsebytes);
    }

    @Override
    protected void innerWrite(byte[] data) throws IOException {
        m_StreamWrite.write(data);
        // Flushed so each write leaves the buffer at once.
        m_StreamWrite.flush();
    }

    @Override
    protected boolean innerListen() {
        try {
            // Blocks until a peer is accepted; any failure, such as a closed or null listener,
            // returns false.
            m_UdpClient = m_UdpListener.accept();
            m_StreamRead = new DataInputStream(m_UdpClient.getInputStream());
            m_StreamWrite = new DataOutputStream(m_UdpClient.getOutputStream());
            return true;
        } catch (Exception exPossible) {
            return false;
        }
    }

    @Override
    protected String configSummary() {
        return "UDP ".concat(getIsServerMode() ? "(Server)" : "(Client)");
    }

    @Override
    protected String configCompact() {
        // Needs a peer socket, which a server does not have before accept.
        return m_UdpClient.getRemoteSocketAddress() + ": " + m_UdpClient.getPort();
    }

    @Override
    protected String configDetail() {
        String returnMe = "";
        if (getIsServerMode()) {
            returnMe = "UDP Server Settings";
            returnMe += ("\r\n   Port: " + m_Port);
        } else if (getIsClientMode()) {
            returnMe = "UDP Client Settings";
            returnMe += ("\r\nTarget IP: " + m_UdpClient.getRemoteSocketAddress());
            returnMe += ("\r\nPort: " + m_UdpClient.getPort());
        }
        return returnMe;
    }
}
