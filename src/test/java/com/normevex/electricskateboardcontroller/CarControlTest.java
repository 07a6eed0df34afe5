/*
 * Robolectric tests of the CarControl screen over the single shadowed socket from Receiver,
 * reading each frame the screen writes as throttle,steering,channel3 followed by n. The first test
 * drives both sliders, releases them back to 1500, toggles channel 3 and feeds a voltage report.
 * The second shows how reversed steering, range and trims from the boardcontrol preferences
 * reshape the steering slider and the first frame.
 */
package com.normevex.electricskateboardcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.normevex.electricskateboardcontroller.Receiver.text;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarControlTest {

	@Test
	public void streamsThrottleAndSteeringThatSnapBackChannel3AndVoltage() throws Exception {
		BluetoothSocket socket = Receiver.socket();
		CarControl activity = Robolectric.buildActivity(CarControl.class, Receiver.intent(CarControl.class)).setup().get();
		// Right after setup the screen sends the neutral frame, with both axes at 1500 and channel
		// 3 at 1000.
		assertEquals("1500,1500,1000n", Receiver.frame(socket));

		SeekBar throttle = (SeekBar) activity.findViewById(R.id.carthrottle);
		SeekBar steer = (SeekBar) activity.findViewById(R.id.carsteer);
		throttle.setProgress(800);
		steer.setProgress(300);
		// awaitFrame skips the frames streamed before the new positions took effect; with default
		// settings, progress 800 and 300 map to 1800 and 1300.
		assertEquals("1800,1300,1000n", Receiver.awaitFrame(socket, "1800,1300,1000n"));
		shadowOf(throttle).getOnSeekBarChangeListener().onStopTrackingTouch(throttle);
		shadowOf(steer).getOnSeekBarChangeListener().onStopTrackingTouch(steer);
		activity.findViewById(R.id.carbutton).performClick();
		assertEquals("Ch 3 On", text(activity, R.id.carbutton));
		assertEquals("1500,1500,2000n", Receiver.awaitFrame(socket, "1500,1500,2000n"));

		Receiver.report(socket, "900", () -> text(activity, R.id.carvolttext).length() > 0);
		assertEquals("Voltage: 26.39v", text(activity, R.id.carvolttext));
		assertEquals("139%", text(activity, R.id.carpercvolt));

		activity.cardisconnect(null);
		assertTrue(activity.isFinishing());
		assertFalse(socket.isConnected());
	}

	@Test
	public void reversedSteeringTurnsTheSliderWithRangeAndTrims() throws Exception {
		Receiver.prefs().edit().putBoolean("revsteer", true).putInt("steerrng", 400)
				.putInt("sttrim", 250).putInt("thtrim", 150).commit();
		BluetoothSocket socket = Receiver.socket();
		CarControl activity = Robolectric.buildActivity(CarControl.class, Receiver.intent(CarControl.class)).setup().get();
		SeekBar steer = (SeekBar) activity.findViewById(R.id.carsteer);
		assertEquals(180f, steer.getRotation(), 0f);
		assertEquals(850, steer.getMax());
		// Stored trims 150 and 250 sit 50 below and 50 above the 200 that SettingsTest displays as
		// zero, which gives 1450 throttle and 1550 steering.
		assertEquals("1450,1550,1000n", Receiver.frame(socket));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
