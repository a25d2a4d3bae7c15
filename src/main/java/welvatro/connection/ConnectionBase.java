/*
 * Base of the printer links (serial, TCP, UDP). It keeps the open, active, server and reconnect
 * flags and the lock that close takes, and does the reads and writes the configuration queries
 * make through the subclass's inner methods, one byte per character (ISO-8859-1). Reads and
 * writes hold m_LockGeneral, so an unforced close waits for them to finish.
 */
package welvatro.connection;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.ReentrantLock;

public abstract class ConnectionBase {
    protected final ReentrantLock m_LockGeneral = new ReentrantLock();
    protected boolean m_IsOpen = false;
    protected boolean m_IsActive = false;
    protected boolean m_Reconnecting = false;
    private final boolean m_IsServer;

    protected ConnectionBase(boolean isServer) {
        this.m_IsServer = isServer;
    }

    public boolean getIsOpen() {
        return this.m_IsOpen;
    }

    public boolean getIsServerMode() {
        return this.m_IsServer;
    }

    public boolean getIsClientMode() {
        return !this.m_IsServer;
    }

    /** Sends the text to the printer. */
    public void write(String text) throws IOException {
        m_LockGeneral.lock();
        try {
            innerWrite(text.getBytes(StandardCharsets.ISO_8859_1));
        } finally {
            m_LockGeneral.unlock();
        }
    }

    /** Discards the bytes already waiting, so a later read holds only the reply to what follows. */
    public void clearReadBuffer() throws IOException {
        byte[] buffer = new byte[1024];
        m_LockGeneral.lock();
        try {
            while (getHasData() && innerRead(buffer) > 0) {
            }
        } finally {
            m_LockGeneral.unlock();
        }
    }

    /**
     * Reads a reply: up to 'terminator' when one is given, else what has come once the data stops.
     * Waits at most timeoutMs for data; returns what was read, "" if nothing came.
     */
    public String read(String terminator, int timeoutMs) throws IOException, InterruptedException {
        StringBuilder response = new StringBuilder();
        byte[] buffer = new byte[1024];
        long deadline = System.currentTimeMillis() + timeoutMs;
        m_LockGeneral.lock();
        try {
            while (terminator.isEmpty() || response.indexOf(terminator) == -1) {
                if (getHasData()) {
                    int count = innerRead(buffer);
                    if (count < 0) {
                        break;
                    }
                    response.append(new String(buffer, 0, count, StandardCharsets.ISO_8859_1));
                } else if ((terminator.isEmpty() && response.length() > 0) || System.currentTimeMillis() >= deadline) {
                    break;
                } else {
                    Thread.sleep(10);
                }
            }
        } finally {
            m_LockGeneral.unlock();
        }
        return response.toString();
    }

    /** The base's part of a close, made before the subclass frees its streams: the link stops being active. */
    protected void closeBase(boolean force) {
        this.m_IsActive = false;
    }

    protected abstract boolean getHasData();

    protected abstract boolean innerOpen() throws IOException;

    protected abstract void close(boolean force);

    protected abstract int innerRead(byte[] buffer) throws IOException;

    protected abstract void innerWrite(byte[] data) throws IOException;

    protected abstract boolean innerListen();

    protected abstract String configSummary();

    protected abstract String configCompact();

    protected abstract String configDetail();
}
