/*
 * Runs a full-screen remote-control screen. It builds and connects the link object t from the
 * address passed in the intent. One background thread then sends a text frame of throttle,
 * steering and toggle values about every 20 ms, while a second thread reads replies, pulls out a
 * number, scales it into volts and paints a battery bar. getLimits must run after the views are
 * found and before broadcast starts, because the sender reads min, thtrim, steerrng and both
 * slider positions. close stops both loops through the shared run flag and ends the activity.
 */
package com.normevex.electricskateboardcontroller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CarControl extends ActionBarActivity {

	/**
	 * Values here use the same units as the frame that is sent. min and max hold the stored limits
	 * shifted by 1000 and 1500, and thtrim and sttrim are stored trims with 200 subtracted, so a
	 * stored 200 means no trim.
	 */
	int min,  max, progress, steerrng, sttrim, minvalue, maxvalue, perc, thtrim;
	float minvolt, maxvolt;
	TextView maxcarvalue, mincarvalue, carvolttext, carpercvolt;
	SeekBar carthrottle, carsteer;
	ProgressBar carbattery;
	public static final String MAC = "com.normevex.electricskateboardcontroller.MESSAGE";
    public tBlue t;
    String voltage;
    /**
     * Cleared by close; both background loops test it on every pass, and volatile makes a write
     * from the UI thread visible to them.
     */
    public volatile boolean run = true;
    Button carbutton, disconnect;
    /**
     * ch3 picks the third value sent, 2000 when on and 1000 when off; revsteer only rotates the
     * steering slider.
     */
    boolean ch3 = false, revsteer;
    public MovingAverage ma;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The link is built and connected before super.onCreate; if either step throws, a toast is
		// shown and close ends the activity.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		try{
			Intent mIntent = getIntent();
    		String mac = mIntent.getStringExtra(MAC);
    		t = new tBlue(mac);
    		ma = new MovingAverage(50);
			}
		catch(Exception e){
			Context context = this;
			CharSequence text = "Bluetooth Not Enabled";
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
			close();
			
		}
		
		try{
			t.connect();
			}
		catch(Exception e){
			Context context = this;
			CharSequence text = "Connection Failed";
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
			close();
			
		}
		// requestWindowFeature has to come before setContentView, or Android rejects it at
		// runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_control);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		maxcarvalue = (TextView) findViewById(R.id.carmaxvalue);
		mincarvalue = (TextView) findViewById(R.id.carminvalue);
		carthrottle = (SeekBar) findViewById(R.id.carthrottle);
		carsteer = (SeekBar) findViewById(R.id.carsteer);
		carvolttext = (TextView) findViewById(R.id.carvolttext);
		carpercvolt = (TextView) findViewById(R.id.carpercvolt);
		carbattery = (ProgressBar) findViewById(R.id.carbattery);
		carbutton = (Button) findViewById(R.id.carbutton);
		
		// Order matters here: getLimits needs the views found above, and broadcast reads the
		// limits and slider positions that getLimits sets.
		getLimits();
		updateControls();
		broadcast();
		getVoltage();
		
		
		
	}
	
private void broadcast(){
		
		new Thread(new Runnable() {
 		   public void run() {
 		   
 		 		   	while(run){	
 		 		   		try {
 		 		   			int buttonsend;
							if(ch3){
 		 		   				buttonsend = 2000;}
 		 		   			else{
 		 		   				buttonsend = 1000;}
 		 		   			// The throttle pulse is bar position plus min plus trim; with defaults
 		 		   			// the centred bar (500) gives 500+1000+0 = 1500, and the ends give
 		 		   			// 1000 and 2000.
 		 		   			String thtr = Integer.toString(carthrottle.getProgress()+min+thtrim);
 		 		   			// Steering pulse is progress + 1500 - steerrng, so the centred bar
 		 		   			// (progress steerrng + sttrim) sends 1500 + sttrim; with defaults
 		 		   			// sttrim is 0, giving 1500.
 		 		   			String sttr = Integer.toString(carsteer.getProgress()+1000+500-steerrng);
 		 		   			// Each frame is comma-separated and ends with the letter n, for
 		 		   			// example 1500,1500,1000n; any exception, such as a failed write,
 		 		   			// calls close.
 		 		   			t.write(thtr + "," + sttr + "," + Integer.toString(buttonsend) + "n");
							// The 20 ms pause gives roughly 50 frames per second.
							Thread.sleep(20);
 		 		   		}
 		 		   		catch (Exception e) {close();}
 		 		   	}
 		 		   	}
 		   
 		}).start();
	}

	public void getVoltage(){
		
		Thread thread = new Thread(){
			 
		    @Override
		    public void run() {
		      while(run)
		      {
		        try {
		          sleep(60);
		          voltage = t.read();
		          // Keeps the text between the first b and the first e, so b512e gives 512; with
		          // no e, or an e before the b, substring throws and the empty catch skips that
		          // reading.
		          voltage = voltage.substring(voltage.indexOf("b")+1, voltage.indexOf("e"));
		          float voltmeter = Float.parseFloat(voltage);
		          ma.pushValue(voltmeter);
		          // The value from ma is scaled by fixed factors; for example 500 becomes 500 ×
		          // 0.0024437927663734 / 0.0833333 ≈ 14.66.
		          double finalVolt = (((0.0024437927663734*ma.getValue())/.0833333333333333));
		          double finalvolt2 = round(finalVolt,2);
		          voltage = "Voltage: " + Double.toString(finalvolt2) + "v";
		          // Maps the voltage linearly onto 0–1000 between minvolt and maxvolt; with the
		          // defaults 22.2 and 25.2, a reading of 23.7 gives 500 and perc 50.
		          progress = (int) (1000*((finalvolt2-minvolt)/(maxvolt-minvolt)));
		          perc = progress/10;
		          final String shownvolt = voltage;
		          final int shownprogress = progress, shownperc = perc;
		          // The values are copied into finals because the views may only be touched on the
		          // UI thread.
		          runOnUiThread(new Runnable(){
		            public void run() { 
		            	carbattery.setProgress(shownprogress);
		 		        carvolttext.setText(shownvolt);
		 		        carpercvolt.setText(Integer.toString(shownperc) + "%");
		 		        // Below a third of the scale (progress under 333) the bar turns red.
		 		        if(shownprogress<333){
		 		        	carbattery.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
		 		        }
		 		        else
		 		        {
		 		        carbattery.getProgressDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP);
		 		        }
		            }
		        });
		           
		          }
		        catch (Exception e) {		            
		        }
		      }
		    }
		  };

		  thread.start();		
	}

	/**
	 * Rounds the exact binary value of the double with HALF_UP, so 2.345, stored as 2.34499…,
	 * rounds down to 2.34; negative places throw.
	 */
	public static double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();
	 
	    BigDecimal bd = new BigDecimal(value);
	    bd = bd.setScale(places, RoundingMode.HALF_UP);
	    return bd.doubleValue();
	}

	private void getLimits() {

		SharedPreferences sharedPref = getSharedPreferences("boardcontrol", MODE_PRIVATE);
		// With the defaults, max becomes 2000 and min 1000, so the throttle bar spans 0 to 1000
		// with its centre at 500.
		max = sharedPref.getInt("maxspeed",500);
		max = max+1500;
		min = sharedPref.getInt("minspeed",0);
		min = min+1000;
		maxvolt = sharedPref.getFloat("maxvolt",25.2f);
		minvolt = sharedPref.getFloat("minvolt",22.2f);
		thtrim = sharedPref.getInt("thtrim",200);
		thtrim=thtrim-200;
		sttrim =sharedPref.getInt("sttrim",200); 
		sttrim=sttrim-200;
		steerrng=sharedPref.getInt("steerrng",500);
		revsteer=sharedPref.getBoolean("revsteer", false);
		
		maxcarvalue.setText(Integer.toString(max+thtrim));
		mincarvalue.setText(Integer.toString(min+thtrim));
		carthrottle.setMax(max-min);
		carthrottle.setProgress(1500-min);
		// setMax runs first, so the centre is not clamped to the slider's old max.
		carsteer.setMax(steerrng*2+sttrim);
		carsteer.setProgress(steerrng+sttrim);
		if(revsteer){
			// Rotating the bar only flips which way a drag moves it; the values sent still follow
			// getProgress.
			carsteer.setRotation(180);
		}
		
	}

	public void updateControls(){
		carthrottle.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing the throttle snaps it back to the position that sends 1500 plus trim.
				carthrottle.setProgress(1500-min);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
					

			}

			
		});
		
		carsteer.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing the steering returns it to the centre that sends 1500 plus trim.
				carsteer.setProgress(steerrng+sttrim);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
					

			}

			
		});
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.car_control, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed here without opening anything.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * The sender picks up the toggled ch3 on its next frame.
	 */
	public void carbutton(View v){
		if(!ch3){
			ch3 = true;
			carbutton.setText("Ch 3 On");
		}
		else{
			ch3=false;
			carbutton.setText("Ch 3 Off");
		}
	}
	
	@Override
	public void onBackPressed(){
		
		close();
	}
	
	@Override
	public void onDestroy(){
		close();
		super.onDestroy();
	}
	
	public void cardisconnect(View v){
		close();
		
	}


	/**
	 * run goes false first, and the 200 ms pause lets both loops, which sleep 20 and 60 ms, see it
	 * before t is closed. This can run more than once, for example from onBackPressed and then
	 * onDestroy, and any failure while closing is ignored.
	 */
	public void close(){
	run = false;
		try{
			Thread.sleep(200);
		t.close();}
	catch(Exception e){}
	finish();
	}
}
