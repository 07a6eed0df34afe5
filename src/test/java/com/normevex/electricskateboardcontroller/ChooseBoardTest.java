/*
 * Robolectric tests of the ChooseBoard launcher screen. It asks for Bluetooth to be enabled and
 * lists paired devices as name, colon and address. A tapped row opens Control or CarControl,
 * depending on the stored mode, and passes the address as an extra, while the pair action opens
 * the system Bluetooth settings.
 */
package com.normevex.electricskateboardcontroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseBoardTest {

	@Test
	public void asksToEnableBluetoothAndRefreshListsPairedDevices() {
		// Nothing has enabled the shadow adapter yet, so setup starts the enable request.
		ChooseBoard activity = Robolectric.buildActivity(ChooseBoard.class).setup().get();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
				shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		Receiver.pair("Board");
		// Pairing happens after setup, so the list shows the device only once refresh reads the
		// bonded set again.
		activity.refresh(null);
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(1, list.getCount());
		assertEquals("Board: " + Receiver.MAC, list.getItemAtPosition(0));
	}

	@Test
	public void tapOpensTheScreenOfTheChosenModeWithTheAddress() {
		// A name that itself contains a colon and a space still yields the bare address as the
		// extra.
		Receiver.pair("Board: v2");
		ChooseBoard activity = Robolectric.buildActivity(ChooseBoard.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		list.performItemClick(null, 0, 0);
		// Idling the main looper runs the work posted by the tap, such as the toast, before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Connecting to: " + Receiver.MAC, ShadowToast.getTextOfLatestToast());
		Intent control = shadowOf(activity).getNextStartedActivity();
		assertEquals(Control.class.getName(), control.getComponent().getClassName());
		assertEquals(Receiver.MAC, control.getStringExtra(ChooseBoard.MAC));

		Receiver.prefs().edit().putBoolean("eboardcont", false).putBoolean("carcont", true).commit();
		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent car = shadowOf(activity).getNextStartedActivity();
		assertEquals(CarControl.class.getName(), car.getComponent().getClassName());
		assertEquals(Receiver.MAC, car.getStringExtra(ChooseBoard.MAC));
	}

	@Test
	public void pairOpensBluetoothSettings() {
		ChooseBoard activity = Robolectric.buildActivity(ChooseBoard.class).setup().get();
		activity.pair(null);
		assertEquals("com.android.settings/.bluetooth.BluetoothSettings",
				shadowOf(activity).getNextStartedActivity().getComponent().flattenToShortString());
	}
}
