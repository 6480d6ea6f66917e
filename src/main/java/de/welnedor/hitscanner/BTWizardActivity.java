/*
 * Walks the user through connecting the scanner over Bluetooth in three screens: enabling
 * Bluetooth, scanning and picking a device, and a finish screen, each set by changeState swapping
 * the whole content view. onCreate opens the scan screen when the adapter is already on, otherwise
 * the enable screen, whose button asks the system to turn Bluetooth on and comes back through
 * onActivityResult. Scanning registers mReceiver and starts discovery, and each found device goes
 * into mArrayAdapter, which backs both lstDevices and the spinner. Picking an entry stores the
 * device in HitScannerApp and enables Connect, whose background task opens an RFCOMM socket, hands
 * it to the app and moves to the finish screen.
 */
package de.welnedor.hitscanner;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BTWizardActivity extends Activity implements AdapterView.OnItemSelectedListener {

	private final String TAG = "BTWizardActivity";
	
	private final int STATE_ENABLE_BT = 0;
	private final int STATE_SCAN_DEVICES = 1;
	private final int STATE_FINISH = 2;
	
	/**
	 * Null when the hardware has no Bluetooth; isBluetoothEnable, enableBT and onDestroy test for
	 * null before using it.
	 */
	private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Request code passed to startActivityForResult in enableBT and matched in onActivityResult to
	 * recognise the answer to the enable prompt.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	
	/**
	 * Service UUID handed to createRfcommSocketToServiceRecord; the remote device must offer a
	 * service record with this UUID for connect to succeed.
	 */
	private static final UUID BT_SSP_UUID = 
			UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	/**
	 * Backing list of mArrayAdapter: the adapter's add and clear change this list, so its size
	 * equals the number of spinner entries.
	 */
	private List<BTDeviceItem> lstDevices = new ArrayList<BTDeviceItem>();
	private Spinner spinnerDevices;
	
	private ArrayAdapter<BTDeviceItem> mArrayAdapter; 
	/**
	 * Guards registration so onResume and ScanDevicesTask register mReceiver at most once, and
	 * onDestroy unregisters only a registered receiver, since unregisterReceiver throws for one it
	 * does not know.
	 */
	private boolean isReceiverRegistered = false;
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The adapter must exist before changeState runs, because the scan screen clears it and
		// binds it to the spinner.
		mArrayAdapter = new ArrayAdapter<BTDeviceItem>(this, 
				android.R.layout.simple_spinner_item, lstDevices);
		mArrayAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		// With notify-on-change on, each add from mReceiver and each clear refreshes the spinner
		// at once.
		mArrayAdapter.setNotifyOnChange(true);
		
		if(isBluetoothEnable()){
			changeState(STATE_SCAN_DEVICES);
		} else {
			changeState(STATE_ENABLE_BT);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.btwizard, menu);
		return true;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();

		
		if(!isReceiverRegistered){
			// The three actions match the branches in mReceiver: found devices become list
			// entries, start and finish of discovery only show toasts.
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

	        registerReceiver(mReceiver, filter);
	        isReceiverRegistered = true;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops any discovery still running, so it does not go on after the activity is gone.
		if(mBluetoothAdapter != null)
			mBluetoothAdapter.cancelDiscovery();
		
		if(isReceiverRegistered){
			unregisterReceiver(mReceiver);
			isReceiverRegistered = false;
		}
	}
	
	public void close(View view){
		finish();
	}
	
	public void activateBluetooth(View view){
		enableBT();
	}
	
	public void scanDevices(View view){
		// Starts each scan with an empty list; the entries come back one by one through mReceiver.
		mArrayAdapter.clear();
		ScanDevicesTask task = new ScanDevicesTask();
	    task.execute();
	}
	
	public void connectDevice(View view){
		// Reads the device that onItemSelected stored in HitScannerApp; changeState keeps the
		// Connect button disabled until such a selection has been made.
		ConnectSelectedDeviceTask task = new ConnectSelectedDeviceTask();
	    task.execute((HitScannerApp)getApplication());
	}
	
	/**
	 * Each state replaces the whole layout, so views such as the spinner and the Connect button
	 * must be looked up again after each setContentView.
	 */
	private void changeState(int state){
		switch(state) {
		case STATE_ENABLE_BT:
			setContentView(R.layout.activity_bt_wizard_enable_bt);
			break;
		
		case STATE_SCAN_DEVICES:
			setContentView(R.layout.activity_bt_wizard_scan_devices);
			// Connect stays disabled until onItemSelected stores a device.
			disableConnectButton();
			mArrayAdapter.clear();
			// Must follow setContentView, because findViewById searches only the layout just set.
			getSpinner();
			break;
		
		case STATE_FINISH:
			setContentView(R.layout.activity_bt_wizard_finish);
		}
	}
	
	private void getSpinner(){
		spinnerDevices = (Spinner)findViewById(R.id.bt_spinner);
	    spinnerDevices.setAdapter(mArrayAdapter);
	    spinnerDevices.setOnItemSelectedListener(this);
	}
	
	private boolean isBluetoothEnable(){
		if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
			return true;
		
		return false;
	}
	
	/**
	 * Does nothing when Bluetooth is already on; otherwise the result of the system prompt arrives
	 * in onActivityResult under REQUEST_ENABLE_BT.
	 */
	private void enableBT(){
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "NO BLUETOOTH");
		    // Device does not support Bluetooth
		} else if (!mBluetoothAdapter.isEnabled()) {
		    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
	}
	
	private void enableConnectButton(){
		((Button)findViewById(R.id.btn_connect)).setEnabled(true);
	}
	
	private void disableConnectButton(){
		((Button)findViewById(R.id.btn_connect)).setEnabled(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an accepted prompt moves on to scanning; after a refusal the enable screen stays so
		// the user can press the button again.
		if (requestCode == REQUEST_ENABLE_BT) {
	           if (resultCode == RESULT_OK) {
	               changeState(STATE_SCAN_DEVICES);
	           }
	    }
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			
		BTDeviceItem btdi = (BTDeviceItem) spinnerDevices.getSelectedItem();
		// The size check skips the lookup while the list is empty, where there is no device to
		// store.
		if(lstDevices.size() > 0){
			// Rebuilds the device from the stored MAC address and keeps it in the application
			// object, where ConnectSelectedDeviceTask reads it.
			BluetoothDevice btDevice = mBluetoothAdapter.getRemoteDevice(btdi.getMacAddress());
			((HitScannerApp)getApplication()).setBtDevice(btDevice);
			
			enableConnectButton();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	
	}
	
	/**
	 * Registers mReceiver if onResume has not done so, then starts discovery; the found devices
	 * arrive later as broadcasts, not as the task's result.
	 */
	private class ScanDevicesTask extends AsyncTask<Void, Void, Void>{	

		@Override
		protected Void doInBackground(Void ... params) {
			
			if(!isReceiverRegistered){
				IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
				filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
				filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
				
				BTWizardActivity.this.registerReceiver(mReceiver, filter);
		        isReceiverRegistered = true;
			}
	        
	        BTWizardActivity.this.mBluetoothAdapter.startDiscovery();
	        
			return null;
		}	
	}
	
	/**
	 * Connects on a background thread because BluetoothSocket.connect blocks; the Boolean result
	 * decides in onPostExecute whether the finish screen appears.
	 */
	private class ConnectSelectedDeviceTask extends AsyncTask<HitScannerApp, Void, Boolean>{

		@Override
		protected Boolean doInBackground(HitScannerApp ... app) {
						
			BluetoothDevice device = app[0].getBtDevice();
			// Stays null if socket creation fails; connect then throws NullPointerException, which
			// the second catch turns into a false result.
			BluetoothSocket tmpSocket = null;
			
			try {
				// Get a BluetoothSocket to connect with the given BluetoothDevice
				tmpSocket = device.createRfcommSocketToServiceRecord(BT_SSP_UUID);
				
			} catch (IOException e) {
				Log.e(TAG, "Error in creating tmpSocket from UUID");
			}
			
			// Cancel probably active discovery
			mBluetoothAdapter.cancelDiscovery();
			
			try {
				// Connect the BluetoothSocket (blocking call)
				tmpSocket.connect();
				
			} catch (IOException connectException) { 
				// handle the failed connection
				Log.e(TAG, connectException.getMessage());
				
				// Unable to connect; close the socket and get out
				try {
					tmpSocket.close();
				} catch (IOException closeException) { 
					Log.e(TAG, "Closing bt socket");
				};	
				
				// On failure nothing is written to the app, so its previous socket and MAC stay in
				// place.
				return false;
			} catch(NullPointerException npe){
				// no socket could be created
				Log.e(TAG, npe.getMessage());
				return false;
			}
			
			// Reached only after a successful connect: the MAC and the open socket are handed to
			// the app before the receiver is started, and saveData is called after both are set.
			app[0].setBtMac(device.getAddress());
			app[0].setBtSocket(tmpSocket);
			
			// A receiver thread reported as running is stopped before startBTReciever is called
			// for the new socket.
			if(app[0].isBtThreadStarted())
				app[0].stopBtReciever();
			
			app[0].startBTReciever();
			
			// Save connection data
			app[0].saveData();
			
			return true;
		}	
		
		@Override
		protected void onPostExecute(Boolean success){
			// next ui
			if(success){
				// On false nothing is shown; the scan screen remains and Connect stays enabled for
				// another attempt.
				changeState(STATE_FINISH);
			}			
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The buy entry is hidden while isHITTest reports true and shown otherwise, decided again
		// each time the menu is prepared.
		if(((HitScannerApp)getApplication()).isHITTest())
			menu.findItem(R.id.menu_buy).setVisible(false);
		else
			menu.findItem(R.id.menu_buy).setVisible(true);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.menu_help:

			Intent intent = new Intent(this, Help.class);
			startActivity(intent);

			return true;

		case R.id.menu_buyscanner:

			Intent intentBuyScanner = new Intent(this, BuyScanner.class);
			startActivity(intentBuyScanner);

			return true;

		case R.id.menu_buy:
			Intent intentBuyActivity = new Intent(this, BuyActivity.class);
			startActivity(intentBuyActivity);

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Registered without a Handler, so onReceive runs on the main thread and can change the
	 * adapter and show toasts directly.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	        	// Discovery has found a device. Get the BluetoothDevice
	            // object from the Intent
	            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            
	            // Each found device becomes an entry of name and MAC address; the name can be null
	            // for a device that has not reported one.
	            mArrayAdapter.add(new BTDeviceItem(device.getName(), device.getAddress()));
	            
	            Toast toast = Toast.makeText(getApplicationContext(), R.string.bt_dev_found, 
	  				  Toast.LENGTH_SHORT);
				toast.show();
	        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
	        	Toast toast = Toast.makeText(getApplicationContext(), R.string.bt_start_scan, 
	  				  Toast.LENGTH_SHORT);
				toast.show();
	        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
	        	Toast toast = Toast.makeText(getApplicationContext(), R.string.bt_stop_scan, 
	  				  Toast.LENGTH_SHORT);
				toast.show();
	        }
	    }
	};

}
