/*
 * Shown after a purchase: one button returns to the start menu, another opens UseCodeActivity, and
 * the options menu offers help.
 */
package de.welnedor.hitscanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public class BuyDone extends Activity {
	
	Button button;
	ImageButton button2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_done);
	}

	/**
	 * Starts StartMenuActivity on top of the current stack without clearing the activities below
	 * it.
	 */
	public void buydone(View view) {

		Intent intent = new Intent(this, StartMenuActivity.class);
		startActivity(intent);

	}
	
	/**
	 * Opens UseCodeActivity; it takes a View so it can serve as a click handler.
	 */
	public void gocode(View view) {

		Intent intent = new Intent(this, UseCodeActivity.class);
		startActivity(intent);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.buy_done, menu);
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
