/*
 * Runs a thread that reads a Bluetooth socket, splits the incoming bytes into messages at each
 * carriage return, decodes them as UTF-8, cleans them with checkLength and passes them to
 * app.sendBtRecievedMsg. While run is active, a broadcast receiver watches for ACL disconnects and
 * then closes the socket, so the blocking read fails. That failure ends the loop, and the receiver
 * is unregistered.
 */
package de.welnedor.hitscanner.threads;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import de.welnedor.hitscanner.HitScannerApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BTReceiver extends Thread{
	
	private HitScannerApp app;
	private final BluetoothSocket mmSocket;
	private final InputStream mmInStream;
	/**
	 * Set when the delimiter is seen and cleared right after the message is sent, so it never
	 * carries over between messages.
	 */
	private boolean readComplete = false;
    private final BroadcastReceiver btBroadcastReceiver;
 
	public BTReceiver(BluetoothSocket socket, HitScannerApp app) {
		this.app = app;
        mmSocket = socket;
        InputStream tmpIn = null;
        
		try {
			tmpIn = socket.getInputStream();
		} catch (IOException e) {
			
		}
        mmInStream = tmpIn;
        
        // Built here but registered only in run. A disconnect request is only logged, while an
        // actual disconnect closes the socket.
        btBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)){
					Log.e("HITSCANNER", "BT Disconnect requested");
				}else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
					stopBTListening();
					Log.e("HITSCANNER", "BT Disconnected");
				}
			}
		}; 
	}
	
 
    public void run() {
          // Carriage return; this byte ends a message and is never stored in it.
          final byte delimiter = 13;
          byte[] tmp = new byte[512]; 
          // Holds bytes across read calls, so a message that arrives in parts is joined: reads of
          // "12" and then "34\r" send "1234".
          ArrayList<Byte> b = new ArrayList<Byte>();
          int nbrBytes = 0;
          IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
          filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
          app.registerReceiver(btBroadcastReceiver, filter);
          
          while (true) {
                try {
                      	// Blocks until data arrives; a result of 0 or -1 adds nothing to the
                      	// buffer.
                      	nbrBytes = mmInStream.read(tmp);
                        if(nbrBytes > 0){
                        	for (int i = 0; i< nbrBytes; i++){
                        		if (tmp[i] == delimiter){
                        			readComplete = true;
                        		}else{
                        			b.add(tmp[i]);
                        		}
                      
                        		// Each message is sent when its delimiter is reached; the bytes after
                        		// it start the next message.
                        		if(readComplete){
                        			byte[] t = new byte[b.size()];
                        			
                        			for (int j = 0; j< b.size(); j++)
                        				t[j] = b.get(j);
                        			
                        			// Decoding happens only after all bytes are collected, so a
                        			// multi-byte character split between reads is still decoded
                        			// whole.
                        			String value = new String(t, "UTF-8");
                        			app.sendBtRecievedMsg(checkLength(value));
                        			b.clear();
                        			readComplete = false;
                      			}
                        	}
                        }
                } catch (IOException e) {
                	// Reached when the socket fails or is closed, including by the disconnect
                	// receiver; the thread then unregisters the receiver and ends.
                	stopBTListening();
                	app.unregisterReceiver(btBroadcastReceiver);
                	System.out.println("BT Thread stopped");
                	return;
                }
          }
    }
    
    /**
     * Strips the last character when the cleaned incoming string is exactly one longer than idLength
     * @param value: incoming string
     * @return: cleaned up value
     */
    private String checkLength(String value){
		// With idLength 15, a 16-character result such as "123456789012345X" becomes its first 15
		// characters, while 15 or 17 characters stay unchanged. An idLength of 0 or less skips
		// this step.
		int idLength = app.getIdLength();
		String str = value.trim().replaceAll("(\\r|\\n)", "");
		
		if(idLength > 0){
			if(idLength == (str.length() - 1)){
				str = str.substring(0, (str.length() - 1));
			}
		}
		
		return str;
    }
    
    /**
     * Called both from the disconnect receiver and from run's error path; any failure while
     * closing is ignored.
     */
    public void stopBTListening(){
		try {
			mmSocket.close();
		} catch (IOException ee) {	}
    }

}
