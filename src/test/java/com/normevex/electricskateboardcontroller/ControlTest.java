/*
 * Robolectric tests of the Control screen over the shadowed socket from Receiver. They check the
 * limit labels and the action-bar title, and the throttle,steering,channel3 frames the screen
 * streams. They also cover the throttle snapping back to 1500 on release, the channel-3 toggle and
 * how limits and trims from the preferences shift these values. Further checks cover how voltage
 * reports become text, percent, bar progress and colour, and that the screen closes with a toast
 * when Bluetooth is off or the connection is refused.
 */
package com.normevex.electricskateboardcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.normevex.electricskateboardcontroller.Receiver.text;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControlTest {

	@Test
	public void streamsThrottleThatSnapsBackAndChannel3() throws Exception {
		BluetoothSocket socket = Receiver.socket();
		Control activity = Robolectric.buildActivity(Control.class, Receiver.intent(Control.class)).setup().get();
		assertEquals("2000", text(activity, R.id.maxvalue));
		assertEquals("1000", text(activity, R.id.minvalue));
		// The first title ends with four spaces and later ones do not, so these comparisons match
		// exact strings.
		assertEquals("Throttle: 1500    ", activity.getSupportActionBar().getTitle());
		assertEquals("1500,1500,1000n", Receiver.frame(socket));

		SeekBar throttle = (SeekBar) activity.findViewById(R.id.throttle);
		// With default limits the throttle reads 1000 plus progress, so progress 700 shows as
		// 1700.
		throttle.setProgress(700);
		assertEquals("Throttle: 1700", activity.getSupportActionBar().getTitle());
		assertEquals("1700,1500,1000n", Receiver.awaitFrame(socket, "1700,1500,1000n"));
		// Calling the listener directly stands in for lifting the finger, which snaps the throttle
		// back to 1500.
		shadowOf(throttle).getOnSeekBarChangeListener().onStopTrackingTouch(throttle);
		assertEquals("Throttle: 1500", activity.getSupportActionBar().getTitle());

		activity.findViewById(R.id.button3).performClick();
		assertEquals("Ch 3 On", text(activity, R.id.button3));
		assertEquals("1500,1500,2000n", Receiver.awaitFrame(socket, "1500,1500,2000n"));

		activity.disconnect(null);
		assertTrue(activity.isFinishing());
		// Disconnecting finishes the screen and closes the shared shadow socket.
		assertFalse(socket.isConnected());
	}

	@Test
	public void framesFollowTheLimitsAndTrimsFromSettings() throws Exception {
		// Limits 300 and 100 give 1800 and 1100, as SettingsTest shows. A throttle trim of 250,
		// which is 50 above the 200 centre, lifts these to 1850 and 1150. The slider then spans
		// 1850 minus 1150, or 700, and the neutral frame becomes 1550 throttle and 1450 steering.
		Receiver.prefs().edit().putInt("maxspeed", 300).putInt("minspeed", 100)
				.putInt("thtrim", 250).putInt("sttrim", 150).commit();
		BluetoothSocket socket = Receiver.socket();
		Control activity = Robolectric.buildActivity(Control.class, Receiver.intent(Control.class)).setup().get();
		assertEquals("1850", text(activity, R.id.maxvalue));
		assertEquals("1150", text(activity, R.id.minvalue));
		assertEquals(700, ((SeekBar) activity.findViewById(R.id.throttle)).getMax());
		assertEquals("1550,1450,1000n", Receiver.frame(socket));
	}

	@Test
	public void showsTheAverageVoltagePercentAndBarColour() throws Exception {
		BluetoothSocket socket = Receiver.socket();
		Control activity = Robolectric.buildActivity(Control.class, Receiver.intent(Control.class)).setup().get();
		ProgressBar bar = (ProgressBar) activity.findViewById(R.id.voltbar);
		// report writes the raw reading, framed by b and e, into the socket's input and pumps the
		// main looper until the text appears.
		Receiver.report(socket, "440", () -> text(activity, R.id.volttext).length() > 0);
		assertEquals("Voltage: 23.66v", text(activity, R.id.volttext));
		assertEquals("48%", text(activity, R.id.perctext));
		assertEquals(486, bar.getProgress());
		assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP),
				((LayerDrawable) bar.getProgressDrawable()).getDrawable(0).getColorFilter());

		// The voltage follows the mean of the raw reports so far (440, then 450, then about
		// 426.7). A single low report of 380 therefore moves it only part of the way down, while
		// the bar turns from green to red.
		Receiver.report(socket, "460", () -> !text(activity, R.id.volttext).contains("23.66"));
		assertEquals("Voltage: 24.19v", text(activity, R.id.volttext));
		Receiver.report(socket, "380", () -> !text(activity, R.id.volttext).contains("24.19"));
		assertEquals("Voltage: 22.94v", text(activity, R.id.volttext));
		assertEquals("24%", text(activity, R.id.perctext));
		assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP),
				((LayerDrawable) bar.getProgressDrawable()).getDrawable(0).getColorFilter());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closesWhenBluetoothIsOffOrTheConnectIsRefused() throws IOException {
		Control off = Robolectric.buildActivity(Control.class, Receiver.intent(Control.class)).setup().get();
		assertTrue(ShadowToast.showedToast("Bluetooth Not Enabled"));
		assertTrue(off.isFinishing());

		BluetoothSocket socket = Receiver.socket();
		// The refused case reuses the one shadow socket, set so that its connect throws an
		// IOException.
		shadowOf(socket).setConnectException(new IOException());
		socket.close();
		Control refused = Robolectric.buildActivity(Control.class, Receiver.intent(Control.class)).setup().get();
		assertTrue(ShadowToast.showedToast("Connection Failed"));
		assertTrue(refused.isFinishing());
	}
}
