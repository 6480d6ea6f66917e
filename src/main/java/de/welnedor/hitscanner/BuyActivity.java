/*
 * Offers five fixed packages of animal counts with net price, VAT and gross sum, and passes the
 * chosen package on to CheckBuyActivity. Each checkout handler writes its quantity, price per
 * animal, VAT, net total and sum into fields and copies them into HitScannerApp before starting
 * CheckBuyActivity, so the next screen reads the choice from the application object, not from the
 * Intent. onResume enables the five buy buttons, or disables all of them when isHITTest is true,
 * and resets selectedQuantity.
 */
package de.welnedor.hitscanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class BuyActivity extends Activity {

	/**
	 * VAT rate as a fraction: 0.19 adds 19 percent to the net price.
	 */
	public final double mwst = 0.19;
	public final double priceWithoutMwstFor100 = 10;
	public final double priceWithoutMwstFor500 = 40;
	public final double priceWithoutMwstFor1000 = 70;
	public final double priceWithoutMwstFor2000 = 120;
	public final double priceWithoutMwstFor5000 = 250;

	public final String pricePerAnimalTextFor100 = "10 cent pro Tier";
	public final String pricePerAnimalTextFor500 = "8 cent pro Tier";
	public final String pricePerAnimalTextFor1000 = "7 cent pro Tier";
	public final String pricePerAnimalTextFor2000 = "6 cent pro Tier";
	public final String pricePerAnimalTextFor5000 = "5 cent pro Tier";

	/**
	 * Set to the package size by each checkout handler and reset to zero in onResume, so returning
	 * to this screen starts without a choice.
	 */
	public int selectedQuantity = 0;
	public double PricePA = 1000;
	public double PriceTotal = 100000;
	public double MWST = 100000;
	public double SUMME = 1000000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy);

	}

	@Override
	protected void onResume() {
		super.onResume();

		selectedQuantity = 0;

		// Checked on every resume, so a change of isHITTest takes effect when the user comes back
		// to this screen.
		if (((HitScannerApp) getApplication()).isHITTest()) {
			Button BuyB1 = (Button) findViewById(R.id.buy_zooz1);
			BuyB1.setEnabled(false);
			Button BuyB2 = (Button) findViewById(R.id.buy_zooz2);
			BuyB2.setEnabled(false);
			Button BuyB3 = (Button) findViewById(R.id.buy_zooz3);
			BuyB3.setEnabled(false);
			Button BuyB4 = (Button) findViewById(R.id.buy_zooz4);
			BuyB4.setEnabled(false);
			Button BuyB5 = (Button) findViewById(R.id.buy_zooz5);
			BuyB5.setEnabled(false);
		} else {
			Button BuyB1 = (Button) findViewById(R.id.buy_zooz1);
			BuyB1.setEnabled(true);
			Button BuyB2 = (Button) findViewById(R.id.buy_zooz2);
			BuyB2.setEnabled(true);
			Button BuyB3 = (Button) findViewById(R.id.buy_zooz3);
			BuyB3.setEnabled(true);
			Button BuyB4 = (Button) findViewById(R.id.buy_zooz4);
			BuyB4.setEnabled(true);
			Button BuyB5 = (Button) findViewById(R.id.buy_zooz5);
			BuyB5.setEnabled(true);
		}

	}

	/**
	 * The amounts are written literally, not computed from the constants, and agree with them: net
	 * 10.0 for 100 animals gives 0.1 per animal, VAT 10 × 0.19 = 1.9, sum 10 + 1.9 = 11.9.
	 */
	public void onCheckout100Click(View v) {
		selectedQuantity = 100;
		PricePA = 0.1;
		MWST = 1.9;
		PriceTotal = 10.0;
		SUMME = 11.9;

		((HitScannerApp) getApplication()).setselectedQuantity(selectedQuantity);
		((HitScannerApp) getApplication()).setPricePA(PricePA);
		((HitScannerApp) getApplication()).setMWST(MWST);
		((HitScannerApp) getApplication()).setPriceTotal(PriceTotal);
		((HitScannerApp) getApplication()).setSUMME(SUMME);

		// CheckBuyActivity depends on the values just stored in HitScannerApp, so they are set
		// before it starts.
		Intent intent = new Intent(this, CheckBuyActivity.class);
		startActivity(intent);
	}

	/**
	 * Same scheme for 500 animals: 40 / 500 = 0.08 per animal, VAT 40 × 0.19 = 7.6, sum 47.6.
	 */
	public void onCheckout500Click(View v) {
		selectedQuantity = 500;
		PricePA = 0.08;
		MWST = 7.6;
		PriceTotal = 40.0;
		SUMME = 47.6;

		((HitScannerApp) getApplication()).setPricePA(PricePA);
		((HitScannerApp) getApplication()).setMWST(MWST);
		((HitScannerApp) getApplication()).setPriceTotal(PriceTotal);
		((HitScannerApp) getApplication()).setSUMME(SUMME);

		((HitScannerApp) getApplication()).setselectedQuantity(selectedQuantity);

		Intent intent = new Intent(this, CheckBuyActivity.class);
		startActivity(intent);
	}

	/**
	 * For 1000 animals: 70 / 1000 = 0.07 per animal, VAT 70 × 0.19 = 13.3, sum 83.3.
	 */
	public void onCheckout1000Click(View v) {
		selectedQuantity = 1000;
		PricePA = 0.07;
		MWST = 13.3;
		PriceTotal = 70.0;
		SUMME = 83.3;

		((HitScannerApp) getApplication()).setPricePA(PricePA);
		((HitScannerApp) getApplication()).setMWST(MWST);
		((HitScannerApp) getApplication()).setPriceTotal(PriceTotal);
		((HitScannerApp) getApplication()).setSUMME(SUMME);

		((HitScannerApp) getApplication()).setselectedQuantity(selectedQuantity);

		Intent intent = new Intent(this, CheckBuyActivity.class);
		startActivity(intent);
	}

	/**
	 * For 2000 animals: 120 / 2000 = 0.06 per animal, VAT 120 × 0.19 = 22.8, sum 142.8.
	 */
	public void onCheckout2000Click(View v) {
		selectedQuantity = 2000;
		PricePA = 0.06;
		MWST = 22.8;
		PriceTotal = 120.0;
		SUMME = 142.8;

		((HitScannerApp) getApplication()).setselectedQuantity(selectedQuantity);
		((HitScannerApp) getApplication()).setPricePA(PricePA);
		((HitScannerApp) getApplication()).setMWST(MWST);
		((HitScannerApp) getApplication()).setPriceTotal(PriceTotal);
		((HitScannerApp) getApplication()).setSUMME(SUMME);

		Intent intent = new Intent(this, CheckBuyActivity.class);
		startActivity(intent);
	}

	/**
	 * For 5000 animals: 250 / 5000 = 0.05 per animal, VAT 250 × 0.19 = 47.5, sum 297.5.
	 */
	public void onCheckout5000Click(View v) {
		selectedQuantity = 5000;
		PricePA = 0.05;
		MWST = 47.5;
		PriceTotal = 250.0;
		SUMME = 297.5;

		((HitScannerApp) getApplication()).setselectedQuantity(selectedQuantity);
		((HitScannerApp) getApplication()).setPricePA(PricePA);
		((HitScannerApp) getApplication()).setMWST(MWST);
		((HitScannerApp) getApplication()).setPriceTotal(PriceTotal);
		((HitScannerApp) getApplication()).setSUMME(SUMME);

		Intent intent = new Intent(this, CheckBuyActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens UseCodeActivity as the way to redeem a code instead of buying a package.
	 */
	public void useACode(View v) {
		Intent intentUseCode = new Intent(this, UseCodeActivity.class);
		startActivity(intentUseCode);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.buy, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.menu_help:

			Intent intent = new Intent(this, Help.class);
			startActivity(intent);

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
