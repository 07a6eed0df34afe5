/*
 * Holds a Bluetooth RFCOMM link to one remote device. The constructor looks the device up by
 * address on the default adapter, and connect opens the socket and takes its two streams. write,
 * read and close then act on that socket, and write and read need connect to have run first
 * because only connect sets the streams.
 */
package com.normevex.electricskateboardcontroller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial (RFCOMM) link to the receiver with the given Bluetooth address.
 */
public class tBlue {

	private static final UUID SERIAL = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothDevice device;
	private BluetoothSocket socket;
	private OutputStream out;
	private InputStream in;

	public tBlue(String mac) throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			throw new IOException("Bluetooth not enabled");
		}
		device = adapter.getRemoteDevice(mac);
	}

	public void connect() throws IOException {
		socket = device.createRfcommSocketToServiceRecord(SERIAL);
		socket.connect();
		out = socket.getOutputStream();
		in = socket.getInputStream();
	}

	public void write(String text) throws IOException {
		out.write(text.getBytes());
	}

	/** Waits for data from the receiver and returns what has arrived. */
	public String read() throws IOException {
		byte[] buffer = new byte[1024];
		// Blocks until bytes arrive and returns at most 1024 of them, so one call may hold part of
		// a message or several; -1 means the stream has ended.
		int count = in.read(buffer);
		if (count < 0) {
			throw new IOException("Link closed");
		}
		return new String(buffer, 0, count);
	}

	public void close() throws IOException {
		if (socket != null) {
			socket.close();
		}
	}
}
