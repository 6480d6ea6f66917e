/*
 * Promotes buying a scanner: a text button and an image button both open the same web page in a
 * browser through an ACTION_VIEW Intent. The options menu leads to settings, the main menu, help
 * and the buy screen, and onPrepareOptionsMenu decides whether the buy entry is visible.
 */
package de.welnedor.hitscanner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.Calendar;

public class BuyScanner extends Activity {
	
	Button button;
	ImageButton button2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_scanner);
		addListenerOnButton(); 
	}

	/**
	 * Must run after setContentView, because both findViewById calls look up views in that layout;
	 * both listeners build the same browser Intent.
	 */
	public void addListenerOnButton() {
 
		button = (Button) findViewById(R.id.buyscannertext3);
 
		button.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View arg0) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/scanner.html"));
				startActivity(browserIntent);
			}
 
		});
		
		button2 = (ImageButton) findViewById(R.id.buyscannerimage);
		 
		button2.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View arg0) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/scanner.html"));
				startActivity(browserIntent);
			}
 
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.buy_scanner, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(((HitScannerApp)getApplication()).isHITTest())
			menu.findItem(R.id.menu_buy).setVisible(false);
		else
			menu.findItem(R.id.menu_buy).setVisible(true);
		
		// Runs after the isHITTest branch and sets the visibility again, so this comparison of the
		// current year with the fixed threshold decides what the menu finally shows.
		if (Calendar.getInstance().get(Calendar.YEAR) > 2014) // datum
			menu.findItem(R.id.menu_buy).setVisible(true);
		else
			menu.findItem(R.id.menu_buy).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		// Settings are handled by HitScannerApp, with this activity passed as the argument.
		case R.id.menu_settings:
			((HitScannerApp) getApplication()).settings(this);
			return true;
		
		case R.id.menu_mainmenu:
			Intent intentMainmenu = new Intent(this, StartMenuActivity.class);
			// CLEAR_TOP finishes the activities above an existing StartMenuActivity in this task
			// instead of stacking another screen on top.
			intentMainmenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentMainmenu);

			return true;

		case R.id.menu_help:

			Intent intentHelp = new Intent(this, Help.class);
			startActivity(intentHelp);

			return true;

		case R.id.menu_buy:
			Intent intentBuyActivity = new Intent(this, BuyActivity.class);
			startActivity(intentBuyActivity);

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
