/*
 * Pairs animals of one list with sample IDs. The animal field autocompletes over the list's
 * animals that still lack a sample ID, and is filled by typing, a barcode scan or a starting
 * value. The sample field is filled by typing or by text pushed from a Bluetooth scanner through a
 * handler. Text watchers on both fields recompute selectedAnimal and probe after every change, and
 * updateState enables saving only when both are set. Saving writes the sample ID to the database,
 * swaps the updated animal into the in-memory list and rebuilds the suggestions.
 */
package de.welnedor.hitscanner;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import de.welnedor.hitscanner.db.DBHelper;
import de.welnedor.hitscanner.db.DBObjectAnimal;
import de.welnedor.hitscanner.interfaces.IAnimals;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ReadMenuActivity extends Activity {

	/**
	 * Request code that lets onActivityResult tell the Bluetooth enable dialog apart from barcode
	 * scan results, which take the other branch.
	 */
	private final static int REQUEST_ENABLE_BT = 667;
	private final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

	/**
	 * Opened writable in onCreate and closed in onDestroy; every database call of this screen goes
	 * through it.
	 */
	private SQLiteDatabase db;

	private long user;
	private long realUser;
	/**
	 * List number that keys all database queries here and is passed on by send.
	 */
	private long listNum;
	private String date;
	private String vet;
	/**
	 * Every animal of the list, with or without a sample ID; save keeps it current by swapping in
	 * the updated object.
	 */
	private List<IAnimals> animals;
	/**
	 * Rebuilt by createNames on each update and holds only animals without a sample ID, keyed by
	 * their string ID, so getLomOK accepts only those.
	 */
	private HashMap<String, IAnimals> name2Animals;
	private TextView amountTW;
	private TextView probeTW;
	private AutoCompleteTextView animalACTW;
	/**
	 * Animal whose string ID matches the field text exactly, or null; set by the text watcher.
	 */
	private IAnimals selectedAnimal;
	/**
	 * Sample ID of exactly the configured length that is not yet used in this list, or null; set
	 * by checkProbe.
	 */
	private String probe;
	/**
	 * Created once and kept across pause and resume, so the same instance is registered and
	 * unregistered.
	 */
	private Handler mHandler = null;
	/**
	 * Created lazily on the first accepted sample and released in onDestroy.
	 */
	private ToneGenerator toneG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_menu);
		// The launching intent must carry extras; list number, user IDs and vet are read from
		// them.
		Bundle b = getIntent().getExtras();
		date = b.getString("DATE");
		listNum = b.getLong("NUMBER");
		vet = b.getString("VET");
		user = b.getLong("USER");
		realUser = b.getLong("REAL_USER");
		String lom = b.getString("lom");

		TextView aufTW = (TextView) findViewById(R.id.read_auf_value);
		aufTW.setText("" + user);

		TextView ListNr = (TextView) findViewById(R.id.auftrNr_value);
		ListNr.setText("" + listNum);

		TextView userTW = (TextView) findViewById(R.id.read_user_value);
		userTW.setText("" + realUser);

		TextView vetoTW = (TextView) findViewById(R.id.read_veto_value);
		vetoTW.setText("" + vet);

		DBHelper dbHelper = new DBHelper(this);
		db = dbHelper.getWritableDatabase();

		amountTW = (TextView) findViewById(R.id.read_amount_ohr_with_sample_ID);
		animalACTW = (AutoCompleteTextView) findViewById(R.id.read_ohr_value);
		// Loaded before update(), which needs it for the counter and for createNames.
		animals = DBObjectAnimal.getAnimalsFromList(db, listNum);

		probeTW = (TextView) findViewById(R.id.read_probe_value);
		initProbeTW();

		// Hides the animal detail views until an animal is picked.
		updateInfos(null);
		update();
		initLomAutoTW();


		// This must come after update() and initLomAutoTW(), because they build name2Animals and
		// register the text watcher. A lom that matches an animal without a sample ID is therefore
		// selected at once.
		animalACTW.setText(lom);

		animalACTW
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							probeTW.requestFocus();
							handled = true;
						}
						return handled;
					}
				});

		Button saveB = (Button) findViewById(R.id.read_save_button);
		// Starts disabled; updateState enables it once both an animal and a sample are valid.
		saveB.setEnabled(false);

		Button lomB = (Button) findViewById(R.id.read_scan_button);
		// When manual entry is configured, the camera scan button is hidden.
		if (((HitScannerApp) getApplication()).isManualLom()) {
			lomB.setVisibility(View.GONE);
		}

		TextView txtPayedCows = (TextView) findViewById(R.id.start_menu_text6);
		txtPayedCows.setText(Integer.toString(((HitScannerApp) getApplication())
				.getPayedCows()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mHandler == null) {
			mHandler = new BTHandler(this);
		}
		((HitScannerApp) getApplication()).registerHandlerForBt(mHandler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Because of this, scanner text reaches the sample field only while this screen is in
		// front.
		if (mHandler != null) {
			((HitScannerApp) getApplication()).unregisterHandlerForBt(mHandler);
		}
	}

	/**
	 * Rebuilds the suggestions from animals still lacking a sample ID and refreshes the counter as
	 * scanned/total; for example, 3 scanned of 20 shows "3/20".
	 */
	private void update() {
		String[] names = createNames();
		ArrayAdapter<String> adapter = new AutoCompleteAdapter(
				getApplicationContext(), R.layout.animal_item, names);
		animalACTW.setAdapter(adapter);

		int scanned = DBObjectAnimal.getScannedNumber(db, listNum);
		amountTW.setText(scanned + "/" + animals.size());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (toneG != null)
			toneG.release();
		db.close();
	}

	private void initLomAutoTW() {
		// A threshold of 1 starts suggesting after the first character.
		animalACTW.setThreshold(1);
		animalACTW.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only an exact match counts, so partial text leaves selectedAnimal null and
				// saving disabled.
				selectedAnimal = getLomOK(animalACTW);

				if (selectedAnimal != null) {
					animalACTW.setBackgroundResource(android.R.color.holo_green_light);
					updateInfos(selectedAnimal);

					// Moves focus to the sample field so the next input goes there.
					probeTW.requestFocus();
				} else {
					animalACTW.setBackgroundResource(R.color.background);
					updateInfos(null);
				}

				updateState();
			}
		});
		animalACTW.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Opens the suggestions on any touch; returning false lets normal touch handling
				// still run.
				animalACTW.showDropDown();
				return false;
			}
		});
	}

	/**
	 * Shows age, vaccination markers and pending examinations for the given animal, or hides all
	 * of them for null.
	 */
	private void updateInfos(IAnimals selectedAnimal) {
		TextView animalAgeTW = (TextView) findViewById(R.id.animal_age);
		TextView animalAgeValTW = (TextView) findViewById(R.id.animal_age_value);
		TextView bvd_impTW = (TextView) findViewById(R.id.vaccination_state);
		TextView bhv1_impTW = (TextView) findViewById(R.id.vaccination_state2);
		TextView btv_impTW = (TextView) findViewById(R.id.vaccination_state3);
		TextView listTitleTW = (TextView) findViewById(R.id.list_untauf_titel);
		TextView listUntaufTW = (TextView) findViewById(R.id.list_untauf);

		if (selectedAnimal != null) {
			animalAgeTW.setVisibility(View.VISIBLE);
			animalAgeValTW.setVisibility(View.VISIBLE);
			animalAgeValTW.setText(selectedAnimal.getAge());
			// Each marker shows only for a value that parses to a number above zero; empty, null
			// or non-numeric values hide it via the NumberFormatException path.
			try {
				if (Integer.parseInt(selectedAnimal.getBVD_IMP()) > 0) {
					bvd_impTW.setVisibility(View.VISIBLE);
				} else {
					bvd_impTW.setVisibility(View.GONE);
				}
			} catch (NumberFormatException nfe) {
				bvd_impTW.setVisibility(View.GONE);
			}
			try {
				if (Integer.parseInt(selectedAnimal.getBHV1_IMP()) > 0) {
					bhv1_impTW.setVisibility(View.VISIBLE);
				} else {
					bhv1_impTW.setVisibility(View.GONE);
				}
			} catch (NumberFormatException nfe) {
				bhv1_impTW.setVisibility(View.GONE);
			}
			try {
				if (Integer.parseInt(selectedAnimal.getBTV_IMP()) > 0) {
					btv_impTW.setVisibility(View.VISIBLE);
				} else {
					btv_impTW.setVisibility(View.GONE);
				}
			} catch (NumberFormatException nfe) {
				btv_impTW.setVisibility(View.GONE);
			}

			listTitleTW.setVisibility(View.VISIBLE);
			listUntaufTW.setVisibility(View.VISIBLE);
			listUntaufTW.setText(getListUntAuf(selectedAnimal));
		} else {
			animalAgeTW.setVisibility(View.GONE);
			animalAgeValTW.setVisibility(View.GONE);
			bvd_impTW.setVisibility(View.GONE);
			bhv1_impTW.setVisibility(View.GONE);
			btv_impTW.setVisibility(View.GONE);

			listTitleTW.setVisibility(View.GONE);
			listUntaufTW.setVisibility(View.GONE);
		}
	}

	/**
	 * Collects one line per examination whose value contains 1, 2 or 3, and falls back to "-" when
	 * none applies.
	 */
	private CharSequence getListUntAuf(IAnimals selectedAnimal) {
		String val = "";

		val = makeText(val, "BHV", selectedAnimal.getBHV());
		val = makeText(val, "BVD", selectedAnimal.getBVD());
		val = makeText(val, "BTV", selectedAnimal.getBTV());

		val = makeText(val, "LEU", selectedAnimal.getLEU());

		val = makeText(val, "BRU", selectedAnimal.getBRU());
		val = makeText(val, "MAP", selectedAnimal.getMAP());
		val = makeText(val, "MKS", selectedAnimal.getMKS());
		val = makeText(val, "KSP", selectedAnimal.getKSP());
		val = makeText(val, "ASP", selectedAnimal.getASP());
		val = makeText(val, "AK", selectedAnimal.getAK());
		val = makeText(val, "AI", selectedAnimal.getAI());
		val = makeText(val, "SON", selectedAnimal.getSON());
		val = makeText(val, "SONT", selectedAnimal.getSONT());
		val = makeText(val, "SBV", selectedAnimal.getSBV());
		val = makeText(val, "QFI", selectedAnimal.getQFI());
		val = makeText(val, "CHL", selectedAnimal.getCHL());
		val = makeText(val, "NEO", selectedAnimal.getNEO());
		val = makeText(val, "ABO", selectedAnimal.getABO());

		val = makeText(val, "IA", selectedAnimal.getIA());

		val = makeText(val, "TBC", selectedAnimal.getTBC());

		if (val.length() == 0) {
			val = "-";
		}

		return val;
	}

	/**
	 * Appends a line only if res contains 1, 2 or 3, each digit adding its own tag. For example,
	 * res "13" with text "BHV" adds "BHV Ak IFN " plus a newline, while "0" adds nothing.
	 */
	private String makeText(String val, String text, String res) {
		if (res.contains("1") || res.contains("2") || res.contains("3")) {
			val += text + " ";
			if (res.contains("1")) {
				val += "Ak ";
			}
			if (res.contains("2")) {
				val += "AG ";
			}
			if (res.contains("3")) {
				val += "IFN ";
			}

			val += "\n";
		}

		return val;
	}

	/**
	 * Runs on every change of the sample field, including text set by the Bluetooth handler and
	 * the clearing after save.
	 */
	private void checkProbe() {
		probe = getProbeOK(probeTW);
		if (probe != null) {
			// A sample already stored in this list is rejected: probe goes back to null so saving
			// stays disabled, and the field turns red.
			if (DBObjectAnimal.probeExists(db, probe, listNum)) {
				probe = null;
				probeTW.setBackgroundResource(android.R.color.holo_red_light);
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.toast_probe_schon_da, Toast.LENGTH_LONG);
				toast.show();
			} else {
				probeTW.setBackgroundResource(android.R.color.holo_green_light);
				if (toneG == null)
					toneG = new ToneGenerator(
							AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
				// A 600 ms tone confirms a sample that passed both the length check and the
				// duplicate check.
				toneG.startTone(ToneGenerator.TONE_CDMA_PIP, 600);
			}
		} else {
			// Covers a wrong length, including an empty field.
			probeTW.setBackgroundResource(R.color.background);
		}
		updateState();
	}

	private void initProbeTW() {
		probeTW.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkProbe();
			}
		});

		probeTW.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Done on the keyboard saves at once if both inputs are valid, and consumes the
				// action either way.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (selectedAnimal != null && probe != null) {
						save(v);
					}
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * Animals with a null or empty sample ID become choices; if two share a string ID, the later
	 * one wins. HashMap key order means the suggestion order is not fixed.
	 */
	private String[] createNames() {
		name2Animals = new HashMap<String, IAnimals>();
		for (int i = 0; i < animals.size(); i++) {
			String pid = animals.get(i).getProbeID();
			if (pid == null || pid.length() == 0) {
				name2Animals.put(animals.get(i).getAnimalStringID(),
						animals.get(i));
			}

		}

		return name2Animals.keySet().toArray(new String[0]);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.read_menu, menu);
		return true;
	}

	/**
	 * Looks up the button each time because no field holds it.
	 */
	private void updateState() {
		Button saveB = (Button) findViewById(R.id.read_save_button);
		saveB.setEnabled(selectedAnimal != null && probe != null);
	}

	/**
	 * Returns the animal for an exact key match on the field text, else null.
	 */
	private IAnimals getLomOK(AutoCompleteTextView animalACTW) {
		return name2Animals.containsKey(animalACTW.getText()
				.toString()) ? name2Animals.get(animalACTW.getText().toString())
				: null;
	}

	/**
	 * Accepts the text only when its length equals the configured ID length; with length 10,
	 * "12345" yields null. The content itself is not checked here.
	 */
	private String getProbeOK(TextView probeTW) {

		int probe_length = ((HitScannerApp) getApplication()).getIdLength();
		return probeTW.getText().toString().length() == probe_length ? probeTW
				.getText().toString() : null;
	}

	/**
	 * The scan result arrives in onActivityResult.
	 */
	public void scan(View v) {
		IntentIntegrator scanIntegrator = new IntentIntegrator(this);
		scanIntegrator.initiateScan();
	}

	/**
	 * Guarded again because save is reachable from the button as well as the keyboard.
	 */
	public void save(View v) {
		if (selectedAnimal != null && probe != null) {
			IAnimals updatedAnimal = DBObjectAnimal.updateProbeID(
					selectedAnimal.getAnimalID(), probe, listNum, db);
			// When updateProbeID returns null, the inputs are kept so the user can retry.
			if (updatedAnimal == null) {
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.toast_ani_not_saved, Toast.LENGTH_LONG);
				toast.show();
			} else {
				// Looks up the old object before update() rebuilds name2Animals.
				IAnimals oldAnimal = name2Animals.get(updatedAnimal
						.getAnimalStringID());
				animals.remove(oldAnimal);
				animals.add(updatedAnimal);
				String text = String
						.format(getResources().getString(
								R.string.toast_ani_saved),
								updatedAnimal.getAnimalStringID(),
								updatedAnimal.getProbeID());

				Toast toast = Toast.makeText(getApplicationContext(), text,
						Toast.LENGTH_LONG);
				toast.show();

				// Clearing both fields fires their watchers, which reset selectedAnimal and probe
				// to null and the backgrounds to normal; update then rebuilds the suggestions and
				// counter from the changed list.
				animalACTW.setText("");
				probeTW.setText("");
				updateState();
				update();
				animalACTW.requestFocus();
			}
		}

	}

	/**
	 * starte sende activity
	 * 
	 * @param v
	 */
	public void send(View v) {
		// Passes the send action as an enum ordinal plus the list number; the receiving screen
		// must read the same keys.
		Intent intent = new Intent(this, AnimalListActivity.class);
		Bundle b = new Bundle();
		b.putInt("action",
				AnimalListActivity.ActionForAnimal.send.ordinal());
		b.putLong("listNum", listNum);
		intent.putExtras(b);
		startActivity(intent);
	}

	public void connectBluetoothButton(View v) {
		connectBluetooth();
	}

	/**
	 * Without a Bluetooth adapter nothing happens. A disabled adapter is first offered for
	 * enabling, and onActivityResult retries after consent.
	 */
	private void connectBluetooth() {
		// get Connection to Bluetooth Scanner
		if (btAdapter != null) {
			if (!btAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			} else {
				connectToBluetoothScanner();
			}

		}

	}

	private void connectToBluetoothScanner() {
		if (btAdapter != null && btAdapter.isEnabled()) {
			String bt_mac = ((HitScannerApp) getApplication()).getBtMac();

			// With no stored scanner address, the setup wizard opens instead.
			if (bt_mac == null || bt_mac.equals("")) {

				startBTWizardActivity();
			}

			else {

				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				if (mBluetoothAdapter != null) {
					if (!mBluetoothAdapter.isEnabled()) {
						Intent enableBtIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent,
								REQUEST_ENABLE_BT);
					} else if (mBluetoothAdapter.isEnabled()) {
						btConnect();

					}

				}

			}

		}

	}

	/**
	 * Connecting blocks, so it runs in an AsyncTask off the UI thread.
	 */
	private void btConnect() {
		FastBTConnectTask fbctask = new FastBTConnectTask();
		fbctask.execute(((HitScannerApp) getApplication()));
	}

	private class FastBTConnectTask extends AsyncTask<HitScannerApp, Void, Boolean> {

		@Override
		protected Boolean doInBackground(HitScannerApp... app) {
			String bt_mac = app[0].getBtMac();

			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			// Uses the scanner address stored in the app.
			BluetoothDevice btDevice = mBluetoothAdapter
					.getRemoteDevice(bt_mac);

			// RFCOMM service record used for the serial link to the scanner.
			UUID BT_SSP_UUID = UUID
					.fromString("00001101-0000-1000-8000-00805F9B34FB");
			BluetoothSocket tmpSocket = null;
			try {
				tmpSocket = btDevice
						.createRfcommSocketToServiceRecord(BT_SSP_UUID);
				// Blocks until connected, or throws IOException.
				tmpSocket.connect();
				app[0].setBtDevice(btDevice);
				app[0].setBtSocket(tmpSocket);
				// A receiver that is already running is stopped before a new one is started for
				// the new socket.
				if(app[0].isBtThreadStarted()){
					app[0].stopBtReciever();
				}
				app[0].startBTReciever();
				
				
			} catch (IOException e1) {

				System.out
						.println("Error in creating tmpSocket from UUID"
								+ e1.getMessage());

				// the socket is still null if creating it failed
				if (tmpSocket != null) {
					try {
						tmpSocket.close();
					} catch (IOException e) {
						System.out.println("Error : Closing bt socket");
					}
				}

				// Returning false makes onPostExecute open the setup wizard.
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (!success) {
				startBTWizardActivity();
			}

		}
	}

	private void startBTWizardActivity() {
		Intent intent = new Intent(this, BTWizardActivity.class);
		startActivity(intent);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Consent to enable Bluetooth resumes the connection attempt; refusal does nothing.
		if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == RESULT_OK) {
				connectToBluetoothScanner();
			}
		} else {
			// Any other request code is handed to the zxing integration to parse as a scan.
			IntentResult scanningResult = IntentIntegrator.parseActivityResult(
					requestCode, resultCode, intent);
			if (scanningResult != null) {
				String scanContent = scanningResult.getContents();
				// The barcode carries the animal ID, which is mapped to the string ID used in the
				// field, and an unknown code gives null. Setting the field then fires its watcher,
				// which selects the animal if it still lacks a sample ID; null clears the field.
				scanContent = findStringByID(scanContent);
				if (scanContent == null) {
					Toast toast = Toast.makeText(getApplicationContext(),
							R.string.toast_no_scan_LOM, Toast.LENGTH_SHORT);
					toast.show();
				}
				// fill View
				animalACTW.setText(scanContent);
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.toast_no_scan_LOM, Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	/**
	 * Searches all animals in order, including those already sampled; the first match wins, and
	 * null means none matched.
	 */
	String findStringByID(String id) {
		for (IAnimals a : animals) {
			if (a.getAnimalID().equals(id)) {
				return a.getAnimalStringID();
			}
		}
		return null;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (((HitScannerApp) getApplication()).isHITTest()) {
			menu.findItem(R.id.menu_buy).setVisible(false);
		} else {
			menu.findItem(R.id.menu_buy).setVisible(true);
		}
		menu.findItem(R.id.menu_buy).setVisible(true);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_settings:
			((HitScannerApp) getApplication()).settings(this);
			return true;
		case R.id.menu_mainmenu:
			Intent intentMainmenu = new Intent(this, StartMenuActivity.class);
			// Clear-top returns to an existing main menu instance instead of stacking a new one
			// above it.
			intentMainmenu
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentMainmenu);
			return true;
		case R.id.menu_help:
			Intent intentHelp = new Intent(this, Help.class);
			startActivity(intentHelp);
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
	}// end onOptionsItemSelected

	/**
	 * Static, with a weak reference, so a pending message does not keep a destroyed activity
	 * alive.
	 */
	static class BTHandler extends Handler {
		private final WeakReference<ReadMenuActivity> readMenuActivityWeakReference;

		public BTHandler(ReadMenuActivity readMenuActivity) {
			readMenuActivityWeakReference = new WeakReference<ReadMenuActivity>(
					readMenuActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			ReadMenuActivity readMenuActivity = readMenuActivityWeakReference
					.get();
			// Each message's object becomes the sample field text, which runs checkProbe through
			// the watcher.
			if (readMenuActivity != null)
				readMenuActivity.probeTW.setText(msg.obj.toString());

		}
	}

}
