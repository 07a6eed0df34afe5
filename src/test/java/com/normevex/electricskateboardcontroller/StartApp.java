package com.normevex.electricskateboardcontroller;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: the launcher activity ChooseBoard on a phone played by Robolectric, with two
 * paired receivers, and prints the rows it lists. Run it as the README says; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// A LinkedHashSet keeps insertion order, so the two receivers are handed to the adapter in
		// a fixed order.
		Set<BluetoothDevice> paired = new LinkedHashSet<BluetoothDevice>();
		paired.add(adapter.getRemoteDevice("00:11:22:33:44:55"));
		paired.add(adapter.getRemoteDevice("66:77:88:99:AA:BB"));
		shadowOf(adapter.getRemoteDevice("00:11:22:33:44:55")).setName("Skateboard");
		shadowOf(adapter.getRemoteDevice("66:77:88:99:AA:BB")).setName("RC car");
		shadowOf(adapter).setBondedDevices(paired);
		ChooseBoard activity = Robolectric.buildActivity(ChooseBoard.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Prints to the run's standard output and asserts nothing, so this run never fails on what
		// is listed.
		System.out.println("ChooseBoard is showing " + list.getCount() + " paired devices:");
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println("  " + list.getItemAtPosition(i));
		}
	}
}
