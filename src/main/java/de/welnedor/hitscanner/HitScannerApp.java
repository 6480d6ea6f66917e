package de.welnedor.hitscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import de.welnedor.hitscanner.db.DBHelper;
import de.welnedor.hitscanner.db.DBObjectLists;
import de.welnedor.hitscanner.db.DBUserSettings;
import de.welnedor.hitscanner.interfaces.ILists;
import de.welnedor.hitscanner.threads.BTReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Application object: holds the settings (stored in the settings table through DBUserSettings),
 * the in-memory lists, the PIN dialogs and the Bluetooth connection to the scanner.
 */
public class HitScannerApp extends Application {

	public Map<Long, ILists> myLists;

	private SQLiteDatabase db;

	private boolean hitTest;
	private boolean autoDel;
	private int autoDelLimit;
	private int idLength;
	private boolean manualLom;
	private int payedCows;
	private Date lastDL;
	private String btMac;

	private String bettriebsnummer;
	private String name;
	private String strasse_und_num;
	private String plz_und_ort;
	private String phone_nr;
	private String e_mail;
	private boolean agreeaccepted;

	private BluetoothDevice btDevice;
	private BluetoothSocket btSocket;
	private BTReceiver btReceiver;
	private final List<Handler> btHandlers = new ArrayList<Handler>();

	@Override
	public void onCreate() {
		super.onCreate();
		db = new DBHelper(this).getWritableDatabase();
		loadData();
	}

	public void loadData() {
		hitTest = DBUserSettings.getBoolUserSettings(DBUserSettings.KEY_HIT_TEST, db);
		autoDel = DBUserSettings.getBoolUserSettings(DBUserSettings.KEY_AUTO_DEL_ID, db);
		autoDelLimit = DBUserSettings.getIntUserSettings(DBUserSettings.KEY_AUT_DEL_LIMIT_ID, db);
		idLength = DBUserSettings.getIntUserSettings(DBUserSettings.KEY_ID_LENGTH_ID, db);
		manualLom = DBUserSettings.getBoolUserSettings(DBUserSettings.KEY_MANUAL_ID_ID, db);
		payedCows = DBUserSettings.getIntUserSettings(DBUserSettings.KEY_AMOUNT_PAYED_COWS, db);
		long dl = DBUserSettings.getLongUserSettings(DBUserSettings.KEY_LAST_DL, db);
		lastDL = dl > 0 ? new Date(dl) : null;
		btMac = DBUserSettings.getStringUserSetting(DBUserSettings.KEY_BT_MAC, db);
		bettriebsnummer = DBUserSettings.getStringUserSetting(DBUserSettings.KEY_BETTRIEBSNUMMER_ID, db);
		name = DBUserSettings.getStringUserSetting(DBUserSettings.KEY_NAME_ID, db);
		strasse_und_num = DBUserSettings.getStringUserSetting(DBUserSettings.KEY_STRASSE_UND_NUM_ID, db);
		plz_und_ort = DBUserSettings.getStringUserSetting(DBUserSettings.KEY_PLZ_UND_ORT_ID, db);
		phone_nr = DBUserSettings.getStringUserSetting(DBUserSettings.KEY_PHONE_NR_ID, db);
		e_mail = DBUserSettings.getStringUserSetting(DBUserSettings.KEY_E_MAIL_ID, db);
		agreeaccepted = DBUserSettings.getBoolUserSettings(DBUserSettings.KEY_ACCEPTAGREE, db);
		myLists = DBObjectLists.getAllLists(db);
	}

	public void saveData() {
		save(DBUserSettings.KEY_HIT_TEST, Boolean.toString(hitTest));
		save(DBUserSettings.KEY_AUTO_DEL_ID, Boolean.toString(autoDel));
		save(DBUserSettings.KEY_AUT_DEL_LIMIT_ID, Integer.toString(autoDelLimit));
		save(DBUserSettings.KEY_ID_LENGTH_ID, Integer.toString(idLength));
		save(DBUserSettings.KEY_MANUAL_ID_ID, Boolean.toString(manualLom));
		save(DBUserSettings.KEY_BT_MAC, btMac);
		save(DBUserSettings.KEY_BETTRIEBSNUMMER_ID, bettriebsnummer);
		save(DBUserSettings.KEY_NAME_ID, name);
		save(DBUserSettings.KEY_STRASSE_UND_NUM_ID, strasse_und_num);
		save(DBUserSettings.KEY_PLZ_UND_ORT_ID, plz_und_ort);
		save(DBUserSettings.KEY_PHONE_NR_ID, phone_nr);
		save(DBUserSettings.KEY_E_MAIL_ID, e_mail);
		save(DBUserSettings.KEY_ACCEPTAGREE, Boolean.toString(agreeaccepted));
		savePayedCows();
	}

	public void savePayedCows() {
		save(DBUserSettings.KEY_AMOUNT_PAYED_COWS, Integer.toString(payedCows));
	}

	private void save(String key, String value) {
		DBUserSettings.saveOrUpdateSetting(key, value, db);
	}

	/**
	 * Opens the settings screen from any activity's menu.
	 */
	public void settings(Activity activity) {
		activity.startActivity(new Intent(activity, SettingsActivity.class));
	}

	/**
	 * Asks for the PIN; OK runs the task with (Betriebsnummer, PIN).
	 */
	public void askPin(Activity activity, AsyncTask<String, ?, ?> task) {
		ask(activity, R.layout.dialog_pin, R.string.pin_title, task, R.id.pin_pin);
	}

	/**
	 * Asks for a list number and the PIN; OK runs the task with (Betriebsnummer, PIN, list number).
	 */
	public void askPinAndList(Activity activity, AsyncTask<String, ?, ?> task) {
		ask(activity, R.layout.dialog_list_and_pin, R.string.pin_list_title, task, R.id.pin_pin, R.id.list_val);
	}

	private void ask(Activity activity, int layout, int title, final AsyncTask<String, ?, ?> task, final int... fields) {
		final View view = activity.getLayoutInflater().inflate(layout, null);
		new AlertDialog.Builder(activity).setTitle(title).setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						String[] args = new String[fields.length + 1];
						args[0] = bettriebsnummer;
						for (int i = 0; i < fields.length; i++)
							args[i + 1] = ((EditText) view.findViewById(fields[i])).getText().toString();
						task.execute(args);
					}
				}).setNegativeButton(R.string.cancel_dialog, null).show();
	}

	// Bluetooth

	public void startBTReciever() {
		btReceiver = new BTReceiver(btSocket, this);
		btReceiver.start();
	}

	/**
	 * Closes the socket and interrupts the thread, so that its read ends.
	 */
	public void stopBtReciever() {
		btReceiver.stopBTListening();
		btReceiver.interrupt();
		btReceiver = null;
	}

	public boolean isBtThreadStarted() {
		return btReceiver != null && btReceiver.isAlive();
	}

	public synchronized void registerHandlerForBt(Handler handler) {
		btHandlers.add(handler);
	}

	public synchronized void unregisterHandlerForBt(Handler handler) {
		btHandlers.remove(handler);
	}

	/**
	 * Called from the receiver thread; each registered handler gets the text as msg.obj.
	 */
	public synchronized void sendBtRecievedMsg(String text) {
		for (Handler h : btHandlers)
			h.obtainMessage(0, text).sendToTarget();
	}

	public BluetoothDevice getBtDevice() {
		return btDevice;
	}

	public void setBtDevice(BluetoothDevice btDevice) {
		this.btDevice = btDevice;
	}

	public void setBtSocket(BluetoothSocket btSocket) {
		this.btSocket = btSocket;
	}

	public String getBtMac() {
		return btMac;
	}

	public void setBtMac(String btMac) {
		this.btMac = btMac;
	}

	// Settings

	public boolean isHITTest() {
		return hitTest;
	}

	public void setHITTEST(boolean hitTest) {
		this.hitTest = hitTest;
	}

	public boolean isAutoDel() {
		return autoDel;
	}

	public void setAutoDel(boolean autoDel) {
		this.autoDel = autoDel;
	}

	public int getAutoDelLimit() {
		return autoDelLimit;
	}

	public void setAutoDelLimit(int autoDelLimit) {
		this.autoDelLimit = autoDelLimit;
	}

	public int getIdLength() {
		return idLength;
	}

	public void setIdLength(int idLength) {
		this.idLength = idLength;
	}

	public boolean isManualLom() {
		return manualLom;
	}

	public Date getLastDL() {
		return lastDL;
	}

	public void setLastDL(Date lastDL) {
		this.lastDL = lastDL;
		save(DBUserSettings.KEY_LAST_DL, Long.toString(lastDL.getTime()));
	}

	public int getPayedCows() {
		return payedCows;
	}

	public void setPayedCows(int payedCows) {
		this.payedCows = payedCows;
	}

	public void addPayedCows(int number) {
		payedCows += number;
	}

	// Registration

	public String getBettriebsnummer() {
		return bettriebsnummer;
	}

	public void setBettriebsnummer(String bettriebsnummer) {
		this.bettriebsnummer = bettriebsnummer;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStrasse_und_num() {
		return strasse_und_num;
	}

	public void setStrasse_und_num(String strasse_und_num) {
		this.strasse_und_num = strasse_und_num;
	}

	public String getPlz_und_ort() {
		return plz_und_ort;
	}

	public void setPlz_und_ort(String plz_und_ort) {
		this.plz_und_ort = plz_und_ort;
	}

	public String getPhone_nr() {
		return phone_nr;
	}

	public void setPhone_nr(String phone_nr) {
		this.phone_nr = phone_nr;
	}

	public String getE_mail() {
		return e_mail;
	}

	public void setE_mail(String e_mail) {
		this.e_mail = e_mail;
	}

	public boolean isaccepted() {
		return agreeaccepted;
	}

	public void setagreeaccepted(boolean agreeaccepted) {
		this.agreeaccepted = agreeaccepted;
	}

	// Chosen package, stored at once because BuyActivity saves nothing itself

	public int getselectedQuantity() {
		return DBUserSettings.getIntUserSettings(DBUserSettings.KEY_SELECTED_QTY, db);
	}

	public void setselectedQuantity(int quantity) {
		save(DBUserSettings.KEY_SELECTED_QTY, Integer.toString(quantity));
	}

	public double getPricePA() {
		return DBUserSettings.getDoubleUserSettings(DBUserSettings.KEY_SELECTED_PRICEPA, db);
	}

	public void setPricePA(double price) {
		save(DBUserSettings.KEY_SELECTED_PRICEPA, Double.toString(price));
	}

	public double getPriceTotal() {
		return DBUserSettings.getDoubleUserSettings(DBUserSettings.KEY_SELECTED_PRICETOT, db);
	}

	public void setPriceTotal(double price) {
		save(DBUserSettings.KEY_SELECTED_PRICETOT, Double.toString(price));
	}

	public double getMWST() {
		return DBUserSettings.getDoubleUserSettings(DBUserSettings.KEY_SELECTED_MWST, db);
	}

	public void setMWST(double mwst) {
		save(DBUserSettings.KEY_SELECTED_MWST, Double.toString(mwst));
	}

	public double getSUMME() {
		return DBUserSettings.getDoubleUserSettings(DBUserSettings.KEY_SELECTED_SUMME, db);
	}

	public void setSUMME(double summe) {
		save(DBUserSettings.KEY_SELECTED_SUMME, Double.toString(summe));
	}
}
