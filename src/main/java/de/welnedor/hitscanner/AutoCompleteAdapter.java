package de.welnedor.hitscanner;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Offers the ear tags of the animals without a sample ID in the fill screen.
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> {

	public AutoCompleteAdapter(Context context, int resource, String[] names) {
		super(context, resource, names);
	}
}
