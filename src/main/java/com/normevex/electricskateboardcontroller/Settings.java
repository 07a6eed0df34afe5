/*
 * Settings screen that loads stored controller values from the private "boardcontrol" preferences
 * file into seek bars, two voltage fields, a checkbox and two radio buttons, and writes them back
 * when the user leaves with Back. onCreate binds the views, fills them from storage, sets each
 * label once and then attaches listeners that keep the labels in step with the bars. Bars store
 * raw progress, and labels add offsets: +1500 for maximum, +1000 for minimum, -200 for both trims,
 * none for range. Only onBackPressed calls saveValues, and only after checking the voltages; reset
 * changes the widgets without saving.
 */
package com.normevex.electricskateboardcontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class Settings extends ActionBarActivity {

    /**
     * Seek bars hold raw progress; the shown number is derived only when a label is written, and
     * the raw progress is what gets stored.
     */
    SeekBar max;
    SeekBar min;
    SeekBar sttrim;
    SeekBar thtrim;
    SeekBar steerrng;
    TextView maxtext;
    TextView mintext;
    TextView sttrimtext;
    TextView thtrimtext;
    TextView steerrngtext;
    /**
     * Text fields for the voltages, parsed as floats when Back is pressed and again when saving.
     */
    EditText maxvoltage;
    EditText minvoltage;
    CheckBox revsteer;
    /**
     * Radio buttons stored as two separate booleans rather than one choice.
     */
    RadioButton carcont;
    RadioButton eboardcont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        max = (SeekBar) findViewById(R.id.max);
        min = (SeekBar) findViewById(R.id.min);
        sttrim = (SeekBar) findViewById(R.id.sttrim);
        thtrim = (SeekBar) findViewById(R.id.thtrim);
        steerrng = (SeekBar) findViewById(R.id.steerrng);
        maxtext = (TextView) findViewById(R.id.maxtext);
        mintext = (TextView) findViewById(R.id.mintext);
        sttrimtext = (TextView) findViewById(R.id.sttrimtext);
        thtrimtext = (TextView) findViewById(R.id.thtrimtext);
        steerrngtext = (TextView) findViewById(R.id.steerrngtext);
        maxvoltage = (EditText) findViewById(R.id.maxvolt);
        minvoltage = (EditText) findViewById(R.id.minvolt);
        revsteer = (CheckBox) findViewById(R.id.revsteer);
        eboardcont = (RadioButton) findViewById(R.id.eboardcont);
        carcont = (RadioButton) findViewById(R.id.carcont);
        // Must follow the findViewById calls because loadValues writes into these fields. It runs
        // before any listener exists, so its setProgress calls change no label, which is why the
        // labels are set explicitly below.
        loadValues();
        // With the default stored progress this shows "Maximum Value: 2000" (500 + 1500), and the
        // minimum shows 1000 (0 + 1000).
        maxtext.setText("Maximum Value: "+String.valueOf(max.getProgress()+1500));
        mintext.setText("Minimum Value: "+String.valueOf(min.getProgress()+1000));
        // Trim progress 200 is centred and shows 0; progress 150 would show -50.
        sttrimtext.setText("Steering Trim: "+String.valueOf(sttrim.getProgress()-200));
        thtrimtext.setText("Throttle Trim: "+String.valueOf(thtrim.getProgress()-200));
        steerrngtext.setText("Steering Range: "+String.valueOf(steerrng.getProgress()));
        updateValues();
    }

    /**
     * Each of the three callbacks rewrites the same label, so it follows the bar during a drag and
     * also when progress is set from code. Reading the bar instead of the progress argument gives
     * the same value.
     */
    public void updateValues() {
        steerrng.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                steerrngtext.setText("Steering Range: "+String.valueOf(steerrng.getProgress()));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                steerrngtext.setText("Steering Range: "+String.valueOf(steerrng.getProgress()));
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                steerrngtext.setText("Steering Range: "+String.valueOf(steerrng.getProgress()));
            }
        });

        thtrim.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                thtrimtext.setText("Throttle Trim: "+String.valueOf(thtrim.getProgress()-200));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                thtrimtext.setText("Throttle Trim: "+String.valueOf(thtrim.getProgress()-200));
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                thtrimtext.setText("Throttle Trim: "+String.valueOf(thtrim.getProgress()-200));
            }
        });

        sttrim.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                sttrimtext.setText("Steering Trim: "+String.valueOf(sttrim.getProgress()-200));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                sttrimtext.setText("Steering Trim: "+String.valueOf(sttrim.getProgress()-200));
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                sttrimtext.setText("Steering Trim: "+String.valueOf(sttrim.getProgress()-200));
            }
        });

        // Maximum offset is 1500, so a progress of 0 shows 1500.
        max.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                maxtext.setText("Maximum Value: "+String.valueOf(max.getProgress()+1500));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                maxtext.setText("Maximum Value: "+String.valueOf(max.getProgress()+1500));
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                maxtext.setText("Maximum Value: "+String.valueOf(max.getProgress()+1500));
            }
        });

        // Minimum offset is 1000, so a progress of 250 shows 1250.
        min.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                mintext.setText("Minimum Value: "+String.valueOf(min.getProgress()+1000));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                mintext.setText("Minimum Value: "+String.valueOf(min.getProgress()+1000));
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                mintext.setText("Minimum Value: "+String.valueOf(min.getProgress()+1000));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each save helper opens the same preferences file and commits one key synchronously, so
     * saveValues makes ten separate commits.
     */
    public void saveInt(String keyname, int value){
        SharedPreferences sharedPref = getSharedPreferences("boardcontrol", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(keyname, value);
        editor.commit();
    }

    public void saveString(String keyname, String value){
        SharedPreferences sharedPref = getSharedPreferences("boardcontrol", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(keyname, value);
        editor.commit();
    }

    public void saveFloat(String keyname, float value){
        SharedPreferences sharedPref = getSharedPreferences("boardcontrol", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putFloat(keyname, value);
        editor.commit();
    }

    public void saveBoolean(String keyname, boolean value){
        SharedPreferences sharedPref = getSharedPreferences("boardcontrol", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(keyname, value);
        editor.commit();
    }

    /**
     * Stores raw progress rather than the offset values, so loadValues can hand them straight back
     * to setProgress.
     */
    private void saveValues() {
        saveInt("maxspeed", max.getProgress());
        saveInt("minspeed", min.getProgress());
        saveInt("sttrim", sttrim.getProgress());
        saveInt("thtrim", thtrim.getProgress());
        saveInt("steerrng", steerrng.getProgress());
        saveBoolean("revsteer", revsteer.isChecked());
        saveBoolean("eboardcont", eboardcont.isChecked());
        saveBoolean("carcont", carcont.isChecked());
        // Float.parseFloat throws on text that is not a number, but this only runs after
        // onBackPressed has already parsed the same text.
        saveFloat("maxvolt", Float.parseFloat(maxvoltage.getText().toString()));
        saveFloat("minvolt", Float.parseFloat(minvoltage.getText().toString()));
    }

    /**
     * Defaults match what reset sets: progress 500, 0, 200, 200, 500, voltages 25.2 and 22.2,
     * reverse steering off, and the eboardcont radio on.
     */
    private void loadValues() {
        SharedPreferences sharedPref = getSharedPreferences("boardcontrol", Context.MODE_PRIVATE);
        int maximum = sharedPref.getInt("maxspeed", 500);
        int minimum = sharedPref.getInt("minspeed", 0);
        // These locals shadow the fields of the same name, which is why the calls below use this.
        int sttrim = sharedPref.getInt("sttrim", 200);
        int thtrim = sharedPref.getInt("thtrim", 200);
        int steerrng = sharedPref.getInt("steerrng", 500);
        max.setProgress(maximum);
        min.setProgress(minimum);
        this.sttrim.setProgress(sttrim);
        this.thtrim.setProgress(thtrim);
        this.steerrng.setProgress(steerrng);
        // Float.toString turns 25.2f back into the text "25.2" for editing.
        float maxvolt = sharedPref.getFloat("maxvolt", 25.2f);
        float minvolt = sharedPref.getFloat("minvolt", 22.2f);
        maxvoltage.setText(Float.toString(maxvolt));
        minvoltage.setText(Float.toString(minvolt));
        boolean revsteerval = sharedPref.getBoolean("revsteer", false);
        revsteer.setChecked(revsteerval);
        // Both radio states are restored independently from their own keys.
        boolean eboardcontval = sharedPref.getBoolean("eboardcont", true);
        eboardcont.setChecked(eboardcontval);
        boolean carcontval = sharedPref.getBoolean("carcont", false);
        carcont.setChecked(carcontval);
    }

    /**
     * Back only leaves the screen once both voltages parse and max is above min, as the battery
     * percent divides by their difference. In every other case the user stays here and nothing is
     * saved.
     */
    public void onBackPressed() {
        try {
        // Both values are parsed as Float and widened to double. An empty field throws
        // NumberFormatException, which lands in the catch below.
        double maxv = Float.parseFloat(maxvoltage.getText().toString());
        double minv = Float.parseFloat(minvoltage.getText().toString());
            // Equal voltages are rejected as well: 22.2 and 22.2 give a difference of 0, which
            // shows the toast and keeps the screen open.
            if(maxv-minv <= 0) {
                Toast toast = Toast.makeText(this, "Max voltage < Min voltage", Toast.LENGTH_SHORT);
                toast.show();
            }
            else {
                saveValues();
                Toast toast = Toast.makeText(this, "Settings Saved", Toast.LENGTH_SHORT);
                toast.show();
                // Ends the activity only after the commits in saveValues have returned.
                finish();
            }
        }
        catch (Exception e) {
            Toast toast = Toast.makeText(this, "Voltage not a number", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Labels update here because setProgress fires the listeners attached in updateValues. Nothing
     * is written until Back succeeds, so leaving the screen any other way drops the reset.
     */
    public void reset (View v){
        max.setProgress(500);
        min.setProgress(0);
        sttrim.setProgress(200);
        thtrim.setProgress(200);
        steerrng.setProgress(500);
        maxvoltage.setText("25.2");
        minvoltage.setText("22.2");
        revsteer.setChecked(false);
        eboardcont.setChecked(true);
        carcont.setChecked(false);
        Toast toast = Toast.makeText(this, "Settings Reset", Toast.LENGTH_SHORT);
        toast.show();
    }

}
