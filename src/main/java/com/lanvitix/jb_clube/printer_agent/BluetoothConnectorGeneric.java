/*
 * Opens one RFCOMM socket to the device, keeps its output stream, and writes each byte array to it
 * followed by a flush. connect must come before sendData, which throws while out is null. A failed
 * connect closes the socket again, so the object is back in its unconnected state and connect can
 * be called again.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * RFCOMM link to a Bluetooth printer: secure or insecure socket on the given service UUID (the
 * serial port profile's when null). connect blocks until connected or throws.
 */
public class BluetoothConnectorGeneric {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private final boolean secure;
    private final BluetoothAdapter adapter;
    private final UUID uuid;
    private BluetoothSocket socket;
    private OutputStream out;

    public BluetoothConnectorGeneric(BluetoothDevice device, boolean secure, BluetoothAdapter adapter, UUID uuid) {
        this.device = device;
        this.secure = secure;
        this.adapter = adapter;
        // A null uuid falls back to the serial port profile UUID held in SPP_UUID.
        this.uuid = uuid == null ? SPP_UUID : uuid;
    }

    public void connect() throws IOException {
        // Discovery is stopped before the socket is made; with a null adapter this step is
        // skipped.
        if (adapter != null) adapter.cancelDiscovery();
        socket = secure ? device.createRfcommSocketToServiceRecord(uuid)
                : device.createInsecureRfcommSocketToServiceRecord(uuid);
        try {
            socket.connect();
            out = socket.getOutputStream();
        } catch (IOException e) {
            // The half-made socket is closed before the exception is passed on, so socket is null
            // again after a failure.
            disconnect();
            throw e;
        }
    }

    public void disconnect() throws IOException {
        // out is cleared first, so sendData reports "not connected" even if socket.close then
        // throws.
        out = null;
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public void sendData(byte[] data) throws IOException {
        if (out == null) throw new IOException("not connected");
        out.write(data);
        out.flush();
    }
}
