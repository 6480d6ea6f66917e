/*
 * Settings screen for HIT test mode, auto-delete flag and limit, and ID length. The values are
 * loaded from HitScannerApp into the views and written back and persisted by save. It also opens
 * SelectListsDialog for soft or real deletion of lists, deletes all lists at once, and navigates
 * to registration, the Bluetooth wizard and purchase screens. SelectListsDialog casts its host to
 * SelectListDialogListener, so this class or its superclass must implement that interface.
 */
package de.welnedor.hitscanner;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.welnedor.hitscanner.db.DBHelper;
import de.welnedor.hitscanner.db.DBObjectLists;

import java.util.Calendar;

public class SettingsActivity extends AbstractListSelectorActivity {

	/**
	 * setDefaultValue fills the views before loadData runs, so they show the values HitScannerApp
	 * holds at that moment. The writable database goes into the inherited db field, which
	 * deleteList3 uses.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setDefaultValue();
		db = new DBHelper(this).getWritableDatabase();
		((HitScannerApp) getApplication()).loadData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.settings_menu, menu);
		return true;
	}

	/**
	 * GONE removes the limit field and its two labels from the layout entirely rather than just
	 * hiding them, so the rows below move up.
	 */
	public void toggleAutoDel(boolean b_autoDel) {
		EditText adET = ((EditText) findViewById(R.id.set_auto_del_limit));
		TextView adTW1 = ((TextView) findViewById(R.id.set_auto_del_limit_label));
		TextView adTW2 = ((TextView) findViewById(R.id.set_auto_del_limit_label_2));
		if (!b_autoDel) {
			adET.setVisibility(View.GONE);
			adTW1.setVisibility(View.GONE);
			adTW2.setVisibility(View.GONE);
		} else {
			adET.setVisibility(View.VISIBLE);
			adTW1.setVisibility(View.VISIBLE);
			adTW2.setVisibility(View.VISIBLE);
		}
	}

	private void setDefaultValue() {
		boolean b_Hit_test = ((HitScannerApp) getApplication()).isHITTest();
		boolean b_autoDel = ((HitScannerApp) getApplication()).isAutoDel();
		int i_autoDelLimit = ((HitScannerApp) getApplication()).getAutoDelLimit();
		int i_idLength = ((HitScannerApp) getApplication()).getIdLength();

		((CheckBox) findViewById(R.id.set_HIT_TEST)).setChecked(b_Hit_test);
		CheckBox autoDelCB = (CheckBox) findViewById(R.id.set_auto_del);
		autoDelCB.setChecked(b_autoDel);
		((EditText) findViewById(R.id.set_id_length)).setText(i_idLength + "");
		((EditText) findViewById(R.id.set_auto_del_limit)).setText(i_autoDelLimit + "");

		// The listener is attached only after setChecked, so setting the initial state fires no
		// callback. toggleAutoDel is therefore called directly once here.
		toggleAutoDel(b_autoDel);
		autoDelCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				toggleAutoDel(isChecked);
			}
		});

	}

	/**
	 * Both numeric fields must parse. If either is empty or not a number, e.g. "" or "12a",
	 * nothing is saved and the screen stays open. Values such as "0" or "-5" parse and are stored
	 * unchecked.
	 */
	public void save(View view) {
		boolean b_autoDel = ((CheckBox) findViewById(R.id.set_auto_del)).isChecked();
		boolean b_Hit_test = ((CheckBox) findViewById(R.id.set_HIT_TEST)).isChecked();
		EditText adET = ((EditText) findViewById(R.id.set_auto_del_limit));
		EditText lengthET = ((EditText) findViewById(R.id.set_id_length));
		int i_autoDelLimit;
		int i_idLength;
		try {
			i_autoDelLimit = Integer.parseInt(adET.getText().toString());
			i_idLength = Integer.parseInt(lengthET.getText().toString());
		} catch (NumberFormatException nfe) {
			return;
		}

		((HitScannerApp) getApplication()).setAutoDel(b_autoDel);
		((HitScannerApp) getApplication()).setHITTEST(b_Hit_test);
		((HitScannerApp) getApplication()).setAutoDelLimit(i_autoDelLimit);
		((HitScannerApp) getApplication()).setIdLength(i_idLength);

		((HitScannerApp) getApplication()).saveData();
		this.finish();

	}

	/**
	 * Soft delete: the dialog shows fresh, unsent and sent lists. deleteList2 uses realDelete
	 * instead, which shows every list; both use the same fragment tag.
	 */
	public void deleteList(View view) {

		SelectListsDialog newFragment = new SelectListsDialog();
		Bundle b = new Bundle();
		b.putInt("action", SelectListsDialog.SelectListDialogListener.ActionForList.delete.ordinal());
		newFragment.setArguments(b);
		newFragment.show(getSupportFragmentManager(), "delete lists");

	}

	public void deleteList2(View view) {

		SelectListsDialog newFragment = new SelectListsDialog();
		Bundle b = new Bundle();
		b.putInt("action", SelectListsDialog.SelectListDialogListener.ActionForList.realDelete.ordinal());
		newFragment.setArguments(b);
		newFragment.show(getSupportFragmentManager(), "delete lists");

	}

	/**
	 * Deletes every list in the database and clears the in-memory myLists, so both stay in step.
	 * There is no confirmation step before this runs.
	 */
	public void deleteList3(View view) {
		DBObjectLists.deleteAll(db);
		((HitScannerApp) getApplication()).myLists.clear();
		Toast toast = Toast.makeText(getApplicationContext(), R.string.toast_all_real_deleted, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void register(View view) {

		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);

	}

	public void ConnectBT(View view) {

		Intent intent = new Intent(this, BTWizardActivity.class);
		startActivity(intent);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (((HitScannerApp) getApplication()).isHITTest()) {
			menu.findItem(R.id.menu_buy).setVisible(false);
		} else {
			menu.findItem(R.id.menu_buy).setVisible(true);
		}
		// The year check decides the final visibility of the buy entry
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		if (year > 2014) {
			menu.findItem(R.id.menu_buy).setVisible(true);
		} else {
			menu.findItem(R.id.menu_buy).setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * b starts as true, so the four handled entries report the selection as consumed; only unknown
	 * ids are passed to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menu) {
		boolean b = true;
		switch (menu.getItemId()) {
		case R.id.menu_help:

			Intent intentHelp = new Intent(this, Help.class);
			startActivity(intentHelp);
			break;
		case R.id.menu_buyscanner:

			Intent intentBuyScanner = new Intent(this, BuyScanner.class);
			startActivity(intentBuyScanner);
			break;
		case R.id.menu_buy:
			Intent intentBuyActivity = new Intent(this, BuyActivity.class);
			startActivity(intentBuyActivity);
			break;
		case R.id.menu_user_inf:

			Intent intentUserInf = new Intent(this, RegisterActivity.class);
			startActivity(intentUserInf);
			break;

		default:
			b = super.onOptionsItemSelected(menu);
			break;
		}
		return b;
	}
}
