/*
 * Robolectric tests of the Settings screen. It opens from ChooseBoard's button and menu and from
 * Control's menu, and shows stored preferences as labels, fields, a check box and radio buttons.
 * Reset restores the defaults and back saves everything to the boardcontrol preferences. The
 * screen stays open without saving when a voltage field is not a number or the maximum is below
 * the minimum.
 */
package com.normevex.electricskateboardcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.normevex.electricskateboardcontroller.Receiver.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private SeekBar bar(Settings activity, int id) {
		return (SeekBar) activity.findViewById(id);
	}

	@Test
	public void opensFromChooseBoardAndControlAndShowsStoredValues() {
		Receiver.pair("Board");
		ChooseBoard board = Robolectric.buildActivity(ChooseBoard.class).setup().get();
		board.settings(null);
		assertEquals(Settings.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
		shadowOf(board).clickMenuItem(R.id.action_settings);
		assertEquals(Settings.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
		Control control = Robolectric.buildActivity(Control.class, Receiver.intent(Control.class)).setup().get();
		shadowOf(control).clickMenuItem(R.id.action_settings);
		assertEquals(Settings.class.getName(), shadowOf(control).getNextStartedActivity().getComponent().getClassName());
		control.onBackPressed();

		// Stored maxspeed 300 and minspeed 100 read as 1800 and 1100, and trims 250 and 150 read
		// as 50 and -50, so a stored trim of 200 means zero.
		Receiver.prefs().edit().putInt("maxspeed", 300).putInt("minspeed", 100).putInt("thtrim", 250)
				.putInt("sttrim", 150).putInt("steerrng", 400).putBoolean("carcont", true)
				.putBoolean("eboardcont", false).putFloat("maxvolt", 12.6f).commit();
		Settings activity = Robolectric.buildActivity(Settings.class).setup().get();
		assertEquals("Maximum Value: 1800", text(activity, R.id.maxtext));
		assertEquals("Minimum Value: 1100", text(activity, R.id.mintext));
		assertEquals("Throttle Trim: 50", text(activity, R.id.thtrimtext));
		assertEquals("Steering Trim: -50", text(activity, R.id.sttrimtext));
		assertEquals("Steering Range: 400", text(activity, R.id.steerrngtext));
		assertEquals("12.6", text(activity, R.id.maxvolt));
		assertTrue(((RadioButton) activity.findViewById(R.id.carcont)).isChecked());
		// Maximum progress 100 shows 1600, so the maximum label is 1500 plus progress, and
		// steering trim progress 0 shows -200.
		bar(activity, R.id.max).setProgress(100);
		bar(activity, R.id.sttrim).setProgress(0);
		assertEquals("Maximum Value: 1600", text(activity, R.id.maxtext));
		assertEquals("Steering Trim: -200", text(activity, R.id.sttrimtext));
	}

	@Test
	public void backSavesEverythingAndResetRestoresTheDefaults() {
		Settings activity = Robolectric.buildActivity(Settings.class).setup().get();
		assertTrue(((RadioButton) activity.findViewById(R.id.eboardcont)).isChecked());
		bar(activity, R.id.max).setProgress(400);
		bar(activity, R.id.thtrim).setProgress(300);
		((CheckBox) activity.findViewById(R.id.revsteer)).setChecked(true);
		((EditText) activity.findViewById(R.id.minvolt)).setText("21.5");
		// Reset brings back the defaults on screen at once: maximum 2000, trim 0, minimum voltage
		// 22.2 and reversed steering off.
		activity.reset(null);
		assertEquals("Settings Reset", ShadowToast.getTextOfLatestToast());
		assertEquals("Maximum Value: 2000", text(activity, R.id.maxtext));
		assertEquals("Throttle Trim: 0", text(activity, R.id.thtrimtext));
		assertEquals("22.2", text(activity, R.id.minvolt));
		assertFalse(((CheckBox) activity.findViewById(R.id.revsteer)).isChecked());

		// Only these three changes follow the reset, so the saved maxspeed 500, thtrim 200 and
		// minvolt 22.2 are the reset defaults as stored.
		bar(activity, R.id.min).setProgress(100);
		((RadioButton) activity.findViewById(R.id.carcont)).setChecked(true);
		((EditText) activity.findViewById(R.id.maxvolt)).setText("24");
		// With both voltage fields valid, back saves every field, shows the toast and finishes the
		// screen.
		activity.onBackPressed();
		assertEquals("Settings Saved", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		SharedPreferences prefs = Receiver.prefs();
		assertEquals(500, prefs.getInt("maxspeed", -1));
		assertEquals(100, prefs.getInt("minspeed", -1));
		assertEquals(200, prefs.getInt("thtrim", -1));
		assertEquals(24f, prefs.getFloat("maxvolt", -1), 0f);
		assertEquals(22.2f, prefs.getFloat("minvolt", -1), 0f);
		assertFalse(prefs.getBoolean("eboardcont", true));
		assertTrue(prefs.getBoolean("carcont", false));
	}

	@Test
	public void backRefusesAVoltageThatIsNoNumberOrMaxBelowMin() {
		Settings activity = Robolectric.buildActivity(Settings.class).setup().get();
		EditText maxvolt = (EditText) activity.findViewById(R.id.maxvolt);
		maxvolt.setText("abc");
		activity.onBackPressed();
		assertEquals("Voltage not a number", ShadowToast.getTextOfLatestToast());
		// 20 parses as a number but is below the default minimum of 22.2, so the second check
		// refuses it.
		maxvolt.setText("20");
		activity.onBackPressed();
		assertEquals("Max voltage < Min voltage", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// Neither refused back wrote any preference, and the screen stays open.
		assertTrue(Receiver.prefs().getAll().isEmpty());
	}
}
