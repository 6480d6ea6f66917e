/*
 * Shows a registration form prefilled with the operator data held by HitScannerApp. When the user
 * registers, it writes the edited values back, persists them with saveData and closes the screen.
 * The Help button and the help menu entry both open the Help screen.
 */
package de.welnedor.hitscanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

public class RegisterActivity extends Activity {



	/**
	 * setDefaultValue must follow setContentView, because findViewById only finds the form's views
	 * once the layout has been inflated.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setDefaultValue();
		

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.register_menu, menu);
		return true;
	}
	/**
	 * Copies the six text values and the agreement flag from HitScannerApp into the form. It is
	 * the mirror of register, which reads the same view ids back, so an id added to one method
	 * must be added to the other.
	 */
	private void setDefaultValue() {
		String s_bettriebsnummer = ((HitScannerApp) getApplication())
				.getBettriebsnummer();
		String s_name = ((HitScannerApp) getApplication())
				.getName();
		String s_strasse_und_num = ((HitScannerApp) getApplication())
				.getStrasse_und_num();
		String s_plz_und_ort = ((HitScannerApp) getApplication())
				.getPlz_und_ort();
		String s_phone_nr = ((HitScannerApp) getApplication())
				.getPhone_nr();
		String s_e_mail = ((HitScannerApp) getApplication())
				.getE_mail();
		boolean b_accepted = ((HitScannerApp) getApplication())
				.isaccepted();

		((EditText) findViewById(R.id.reg_bettriebsnummer)).setText(s_bettriebsnummer);
		((EditText) findViewById(R.id.reg_betr_name)).setText(s_name);
		((EditText) findViewById(R.id.reg_betr_adress)).setText(s_strasse_und_num);
		((EditText) findViewById(R.id.reg_betr_ort)).setText(s_plz_und_ort);
		((EditText) findViewById(R.id.reg_betr_phone)).setText(s_phone_nr);
		((EditText) findViewById(R.id.reg_betr_mail)).setText(s_e_mail);
		((CheckBox) findViewById(R.id.set_Agreement)).setChecked(b_accepted);
		
		
	}
	/**
	 * Bound as a click handler, which is why it takes a View. Empty fields are stored as empty
	 * strings, since no field is checked. saveData runs after every setter, so the persisted data
	 * holds all seven new values. finish then returns to the calling screen, for example
	 * SettingsActivity.
	 */
	public void register(View view) {
		String s_bettriebsnummer = ((EditText) findViewById(R.id.reg_bettriebsnummer)).getText().toString();
		String s_name = ((EditText) findViewById(R.id.reg_betr_name)).getText().toString();
		String s_strasse_und_num = ((EditText) findViewById(R.id.reg_betr_adress)).getText().toString();
		String s_plz_und_ort = ((EditText) findViewById(R.id.reg_betr_ort)).getText().toString();
		String s_phone_nr = ((EditText) findViewById(R.id.reg_betr_phone)).getText().toString();
		String s_e_mail = ((EditText) findViewById(R.id.reg_betr_mail)).getText().toString();
		boolean	b_accepted = ((CheckBox) findViewById(R.id.set_Agreement)).isChecked();
		
		((HitScannerApp) getApplication()).setBettriebsnummer(s_bettriebsnummer);
		((HitScannerApp) getApplication()).setName(s_name);
		((HitScannerApp) getApplication()).setStrasse_und_num(s_strasse_und_num);
		((HitScannerApp) getApplication()).setPlz_und_ort(s_plz_und_ort);
		((HitScannerApp) getApplication()).setPhone_nr(s_phone_nr);
		((HitScannerApp) getApplication()).setE_mail(s_e_mail);
		((HitScannerApp) getApplication()).setagreeaccepted(b_accepted);
		((HitScannerApp) getApplication()).saveData();
		this.finish();

	}
	/**
	 * Click-handler twin of the help menu entry in onOptionsItemSelected; both start the same Help
	 * activity.
	 */
	public void Help(View view) {
		Intent intent = new Intent(this, Help.class);
		startActivity(intent);
	}

	/**
	 * Returns true for the help entry to mark the selection as handled; every other id is left to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menu) {
		boolean b;
		switch (menu.getItemId()) {
		case R.id.menu_help:
			Intent intent = new Intent(this, Help.class);
			startActivity(intent);
			b= true;
			break;

	
		default:
			b= super.onOptionsItemSelected(menu);
			break;
		}
		return b;
	}
}
