package de.welnedor.hitscanner;

import android.app.Activity;
import android.os.Bundle;

/**
 * Help screen with short texts on the jobs of the app.
 */
public class Help extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
