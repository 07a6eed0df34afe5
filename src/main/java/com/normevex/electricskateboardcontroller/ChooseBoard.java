/*
 * Lists the paired Bluetooth devices as name: address rows. A tap takes the address and starts one
 * of two control screens, chosen from stored preferences, passing the address under the MAC extra
 * that both screens read. If Bluetooth is off, it first asks the system to turn it on. The menu
 * and the buttons open the settings screen, open the system pairing page, or rebuild the list.
 */
package com.normevex.electricskateboardcontroller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Set;

public class ChooseBoard extends ActionBarActivity {
	
	 private BluetoothAdapter mBluetoothAdapter;
	 ListView lv;
	 String mac;
	 boolean auto = false, eboardcontval, carcontval;
	 Intent controlintent;
	  /**
	   * Same key string as in Control and CarControl, which read the address with it.
	   */
	  public static final String MAC = "com.normevex.electricskateboardcontroller.MESSAGE";
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_board);
		loadList();
		
			
	}
	
	/**
	 * When nothing is stored, the defaults choose the Control screen.
	 */
	private void getMode() {
		SharedPreferences sharedPref = getSharedPreferences("boardcontrol", MODE_PRIVATE);
		eboardcontval = sharedPref.getBoolean("eboardcont",true);
		carcontval = sharedPref.getBoolean("carcont",false);
		
	}

	private void loadList(){
			// Setting the layout again gives refresh a fresh list view and click listener.
			setContentView(R.layout.activity_choose_board);
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// The enable request opens as a separate system dialog while this list is built at
			// once, and getBondedDevices returns an empty set while the adapter is off, so refresh
			// is needed after enabling.
			if (mBluetoothAdapter.isEnabled()==false) {
		        Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		        startActivityForResult(turnOn, 0);
		    }
			
		
		lv = (ListView)findViewById(R.id.list);		
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

		ArrayList arraylist = new ArrayList();

		for(BluetoothDevice bt : pairedDevices)
		arraylist.add(bt.getName()+ ": "+bt.getAddress());
		
		ArrayAdapter adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, arraylist);
		try{
		lv.setAdapter(adapter);}
		catch(Exception e){}
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 
			  public void onItemClick(AdapterView parent, final View v, int position, long id) {
			 
			    //The parent is your ListView
			    String output =  lv.getItemAtPosition(position).toString();
			    String[] splitoutput = output.split(": ");
			    // The address is the last piece, as a device name may itself contain ": ".
			    mac = splitoutput[splitoutput.length-1];
			    
			    Context context = getApplicationContext();
		        CharSequence text = "Connecting to: " + mac;
		        int duration = Toast.LENGTH_SHORT;
		        Toast toast = Toast.makeText(context, text, duration);
		        toast.show();
		        getMode();

		        
			    // Posting with zero delay defers the launch until after this click handler has
			    // returned.
			    Handler handler = new Handler(); 
			    handler.postDelayed(new Runnable() { 
			         public void run() { 
			              //start your activity here 
			        	 	
			                 if (eboardcontval == true){
			             		controlintent = new Intent(ChooseBoard.this, Control.class);
			             		}
			                 // Checked second, so if both preferences are true the CarControl
			                 // screen wins.
			                 if(carcontval == true){
								controlintent = new Intent(ChooseBoard.this, CarControl.class);
							  }
			                 	controlintent.putExtra(MAC, mac);
             				startActivity(controlintent);
			                 
			         } 
			    }, 0);
			    
						
				  }
			});

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.choose_board, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			Intent settingsintent = new Intent(ChooseBoard.this, Settings.class);
			startActivity(settingsintent);

		}

		return super.onOptionsItemSelected(item);
	}
	
	public void pair(View v){
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Opens the system Bluetooth settings page by explicit component name so a new device can
		// be paired.
		ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.bluetooth.BluetoothSettings");
		intent.setComponent(cn);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	public void settings(View v){
		Intent settingsintent = new Intent(ChooseBoard.this, Settings.class);
		startActivity(settingsintent);

	}
	
	public void refresh(View v){
		loadList();
	}
	
	
}
