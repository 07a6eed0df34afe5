/*
 * Runs a throttle-only control screen. After building and connecting the link object t from the
 * intent's address, one background thread sends a frame of throttle, fixed steering and toggle
 * values about every 20 ms. Another thread reads replies, scales them into volts and updates a
 * battery bar. The action bar title tracks the throttle value, and the slider springs back to
 * centre on release. getLimits sets min, thtrim and sttrim before the sender starts, and close
 * stops both loops through the shared run flag.
 */
package com.normevex.electricskateboardcontroller;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Control extends  ActionBarActivity{

	/**
	 * Stored limits with offsets applied: min and max are shifted by 1000 and 1500, and the trims
	 * are reduced by 200 so a stored 200 means zero.
	 */
	int min,  max, progress, sttrim, perc, thtrim;
	float minvolt, maxvolt;
	public float voltnum;
	TextView maxtext, mintext, volttext, perctext;
	SeekBar throttle;
	ProgressBar voltbar;
	Button channel3;
	public static final String MAC = "com.normevex.electricskateboardcontroller.MESSAGE";
    public tBlue t;
    String voltage;
    /**
     * Shared stop flag for the background loops, volatile so that a write from the UI thread is
     * seen.
     */
    public volatile boolean run = true;
    boolean ch3 = false;
    static Handler mHandler;
    NotificationManager mNotifyMgr;
    public MovingAverage ma;
    Handler handler = new Handler();

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the screen awake while this screen is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// If building or connecting the link throws, a toast is shown and close is called.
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
	
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        
		maxtext = (TextView) findViewById(R.id.maxvalue);
		mintext = (TextView) findViewById(R.id.minvalue);
		throttle = (SeekBar) findViewById(R.id.throttle);
		volttext = (TextView) findViewById(R.id.volttext);
		perctext = (TextView) findViewById(R.id.perctext);
		voltbar = (ProgressBar) findViewById(R.id.voltbar);
		channel3 = (Button) findViewById(R.id.button3);
        
    // getLimits needs the views found above; the title, the listener and the sender all use its
    // min and thtrim.
    getLimits();
    
    getSupportActionBar().setTitle("Throttle: " + Integer.toString(throttle.getProgress()+min+thtrim) +
            "    ");
    updateThrottle();
    broadcast();
    getVoltage();	
	}

	


	

    /**
     * Re-reads the limits on the UI thread once a second until run is cleared; each pass also
     * recentres the throttle.
     */
    private void refreshSettings(){
    	new Thread(new Runnable() {
    		   public void run() {
    		   
    		 		   	while(run){	
    		 		   		try {
    		 		   			runOnUiThread(new Runnable() {
    		            	        @Override
    		            	        public void run() {
    		            	        	getLimits();
    		            	        		
    		            	        }
    		            	    });
    		 		   			Thread.sleep(1000);
    		 		   		}
    		 		   		catch (InterruptedException e) {
    		 		   			e.printStackTrace();
    		 		   		}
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
		          // Keeps the text between the first b and the first e; a reply without that shape
		          // throws, and the empty catch skips it.
		          voltage = voltage.substring(voltage.indexOf("b")+1, voltage.indexOf("e"));
		          float voltmeter = Float.parseFloat(voltage);
		          ma.pushValue(voltmeter);
		          // Scaled with a different divisor than in CarControl; for example 500 gives 500
		          // × 0.0024437927663734 / 0.0454545 ≈ 26.88.
		          double finalVolt = (((0.0024437927663734*ma.getValue())/.0454545454545455));
		          double finalvolt2 = round(finalVolt,2);
		          voltage = "Voltage: " + Double.toString(finalvolt2) + "v";
		          // Linear 0–1000 position between minvolt and maxvolt; with the defaults, 24.45 V
		          // gives 750 and perc 75.
		          progress = (int) (1000*((finalvolt2-minvolt)/(maxvolt-minvolt)));
		          perc = progress/10;
		          final String shownvolt = voltage;
		          final int shownprogress = progress, shownperc = perc;
		          runOnUiThread(new Runnable(){
		            public void run() { 
		            	voltbar.setProgress(shownprogress);
		 		        volttext.setText(shownvolt);
		 		       perctext.setText(Integer.toString(shownperc) + "%");
		 		        // Under 333, a third of the scale, the bar is tinted red; otherwise it is
		 		        // green.
		 		        if(shownprogress<333){
		 		        	voltbar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
		 		        }
		 		        else
		 		        {
		 		        voltbar.getProgressDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP);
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
	 * HALF_UP applies to the exact binary value, so a double stored just below a half, such as
	 * 2.345, rounds down; negative places throw.
	 */
	public static double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();
	 
	    BigDecimal bd = new BigDecimal(value);
	    bd = bd.setScale(places, RoundingMode.HALF_UP);
	    return bd.doubleValue();
	}
	
	public void broadcast(){
		
		new Thread(new Runnable() {
 		   public void run() {
 		   
 		 		   	while(run){	
 		 		   		try {
 		 		   			int buttonsend;
							if(ch3){
 		 		   				buttonsend = 2000;}
 		 		   			else{
 		 		   				buttonsend = 1000;}
 		 		   			// The throttle equals bar position plus min plus trim; with defaults
 		 		   			// it sends 1000 to 2000, and 1500 at the centre.
 		 		   			String thtr = Integer.toString(throttle.getProgress()+min+thtrim);
 		 		   			// Steering is fixed at centre plus trim; with the default stored trim
 		 		   			// this sends 1500.
 		 		   			String sttr = Integer.toString(sttrim+1500);
 		 		   			// Frames look like 1500,1500,1000n; a failed write or any other
 		 		   			// exception calls close.
 		 		   			t.write(thtr + "," + sttr + "," + Integer.toString(buttonsend) + "n");
							Thread.sleep(20);
 		 		   		}
 		 		   		catch (Exception e) {close();}
 		 		   	}
 		 		   	}
 		   
 		}).start();
	}
	
	
	
	public void updateThrottle(){
		throttle.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				// Release returns the throttle to the 1500-plus-trim position, and the title is
				// refreshed to match.
				throttle.setProgress(1500-min);
				getSupportActionBar().setTitle("Throttle: " +
			            Integer.toString(throttle.getProgress()+min+thtrim));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				getSupportActionBar().setTitle("Throttle: " +
			            Integer.toString(throttle.getProgress()+min+thtrim));

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Updates the title on every change, reading the bar rather than the progress
				// argument.
				getSupportActionBar().setTitle("Throttle: " +
			            Integer.toString(throttle.getProgress()+min+thtrim));

			}

			
		});
	}

	
	public void getLimits()
    {
    	SharedPreferences sharedPref = getSharedPreferences("boardcontrol", MODE_PRIVATE);
    	// With the defaults, max is 2000 and min 1000, so the bar has a max of 1000 and a centre
    	// of 500.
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
		
		maxtext.setText(Integer.toString(max+thtrim));
    	mintext.setText(Integer.toString(min+thtrim));
    	// setMax comes before setProgress so the centre is not clamped to an older, smaller max.
    	throttle.setMax(max-min);
    	throttle.setProgress(1500-min);
    	
    }


    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.control, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// Opens the settings screen; values changed there reach this screen only when
			// getLimits runs again.
			Intent settingsintent = new Intent(Control.this, Settings.class);
			startActivity(settingsintent);

		}

		return super.onOptionsItemSelected(item);
	}
	
	public void disconnect(View v){
		close();
	}
	
	public void button3(View v){
		// The sender reads ch3 on its next frame, sending 2000 when on and 1000 when off.
		if(!ch3){
			ch3 = true;
			channel3.setText("Ch 3 On");
		}
		else{
			ch3=false;
			channel3.setText("Ch 3 Off");
		}
		
	}
	
	@Override
	public void onBackPressed()
       {
		close();
       } 
	
	@Override
    public void onDestroy(){
		close();
		super.onDestroy();
}


public void close(){
	// run goes false first, and the 200 ms pause gives both loops time to stop before t is closed.
	// This can run repeatedly, for example from onBackPressed and then onDestroy, and close
	// failures are ignored.
	run = false;
	
	try{Thread.sleep(200);
	t.close();}
	catch(Exception e){
		
	}
	finish();
	
	
}

}
