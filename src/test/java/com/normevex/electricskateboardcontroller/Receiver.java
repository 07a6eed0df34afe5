package com.normevex.electricskateboardcontroller;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Test helper: plays the paired receiver through Robolectric's Bluetooth shadows. */
class Receiver {

	static final String MAC = "00:11:22:33:44:55";

	static BluetoothDevice pair(String name) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// Enabled and bonded, the device is listed by ChooseBoard and reachable by the app's
		// connect.
		BluetoothDevice device = adapter.getRemoteDevice(MAC);
		shadowOf(device).setName(name);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		return device;
	}

	/** The one socket that the shadows hand out in a test, the app's included. */
	static BluetoothSocket socket() throws IOException {
		// Pairs first, so any test that takes the socket also has Bluetooth enabled.
		return pair("Board").createRfcommSocketToServiceRecord(null);
	}

	static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(Control.MAC, MAC);
	}

	static SharedPreferences prefs() {
		// The file name must match the preference file the app reads and writes.
		return RuntimeEnvironment.getApplication().getSharedPreferences("boardcontrol", Context.MODE_PRIVATE);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Reads the next frame that the app sent. */
	static String frame(BluetoothSocket socket) throws IOException {
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		StringBuilder text = new StringBuilder();
		// Blocks until the app writes. The terminator 'n' stops the loop and is appended again on
		// return.
		for (int c = sink.read(); c != 'n'; c = sink.read()) {
			text.append((char) c);
		}
		return text + "n";
	}

	/** Reads frames until the expected one, and returns the last one read. */
	static String awaitFrame(BluetoothSocket socket, String expected) throws IOException {
		String frame = frame(socket);
		// Skips at most 200 intermediate frames while the app streams. The last frame read is
		// returned, so a miss shows up in assertEquals.
		for (int i = 0; i < 200 && !frame.equals(expected); i++) {
			frame = frame(socket);
		}
		return frame;
	}

	/** Feeds a voltage report and runs the UI thread until done holds, for three seconds at most. */
	static void report(BluetoothSocket socket, String raw, BooleanSupplier done) throws Exception {
		// Wraps the reading as 'b' + raw + 'e'.
		shadowOf(socket).getInputStreamFeeder().write(("b" + raw + "e").getBytes());
		// 300 rounds of 10 ms bound the wait at about three seconds. Idling the main looper runs
		// the posted UI updates.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
