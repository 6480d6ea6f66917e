package de.welnedor.hitscanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import payment.PaymentService;

/**
 * Order check: shows the buyer's registration data and the package chosen in BuyActivity, and
 * pays for it.
 */
public class CheckBuyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkbuy);
	}

	/**
	 * Filled on every return, so changes made in RegisterActivity show at once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		HitScannerApp app = (HitScannerApp) getApplication();
		((TextView) findViewById(R.id.buyer_benutzer_ID)).setText(app.getBettriebsnummer());
		((TextView) findViewById(R.id.buyer_name)).setText(app.getName());
		((TextView) findViewById(R.id.buyer_street)).setText(app.getStrasse_und_num());
		((TextView) findViewById(R.id.buyer_plz)).setText(app.getPlz_und_ort());
		((TextView) findViewById(R.id.buyer_tel)).setText(app.getPhone_nr());
		((TextView) findViewById(R.id.buyer_email)).setText(app.getE_mail());

		((TextView) findViewById(R.id.table_value1)).setText(Integer.toString(app.getselectedQuantity()));
		showEuro(R.id.table_value2, app.getPricePA());
		showEuro(R.id.table_value3, app.getPriceTotal());
		showEuro(R.id.table_Mwst_value, app.getMWST());
		showEuro(R.id.table_summe_value, app.getSUMME());
	}

	private void showEuro(int id, double amount) {
		((TextView) findViewById(id)).setText(String.format(Locale.GERMANY, "%.2f €", amount));
	}

	public void change_prod(View view) {
		finish();
	}

	public void change_reg(View view) {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

	public void buy_accept(View view) {
		HitScannerApp app = (HitScannerApp) getApplication();
		if (PaymentService.pay(app.getBettriebsnummer(), app.getselectedQuantity(), app.getSUMME())) {
			Intent intent = new Intent(this, BuyDone.class);
			startActivity(intent);
		} else {
			Toast.makeText(getApplicationContext(), R.string.buy_not_paid, Toast.LENGTH_LONG).show();
		}
	}
}
