/*
 * Dialog fragment that lists the host's lists, filtered by an action passed as an enum ordinal
 * under the argument key "action". When a row is picked, it hands that list and the action back to
 * the host. onAttach takes the host as listener and opens a readable database. The adapter uses
 * that database per row for the owner and the scanned count, and onDetach closes it. The host must
 * implement SelectListDialogListener and set the "action" argument before the dialog is shown.
 */
package de.welnedor.hitscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.welnedor.hitscanner.db.DBHelper;
import de.welnedor.hitscanner.db.DBObjectAnimal;
import de.welnedor.hitscanner.db.DBObjectLists;
import de.welnedor.hitscanner.interfaces.ILists;

import java.util.ArrayList;

public class SelectListsDialog extends DialogFragment {

	/**
	 * Implemented by the host activity: getLists supplies the candidate lists, and onListSelected
	 * receives the row the user picked together with the dialog's action.
	 */
	public interface SelectListDialogListener {
		/**
		 * The action travels through a Bundle as its ordinal (delete 0, realDelete 1, read 2, view
		 * 3). Reordering these constants therefore changes what callers' ordinals mean.
		 */
		public enum ActionForList {
			delete, realDelete, read, view
		};

		public void onListSelected(ILists currentList, ActionForList action);

		public ILists[] getLists();
	}

	/**
	 * Opened in onAttach and closed in onDetach; getView queries it for every row it fills.
	 */
	private SQLiteDatabase db;
	// Host activity that receives the selection events
	private SelectListDialogListener mListener;

	/**
	 * Caches a row's seven TextViews, so findViewById runs only once per inflated row rather than
	 * on every getView call.
	 */
	private
	class MyViewHolder {
		TextView listNrTW, dateTW, betrNrTW, taNrTW, anzTW, auftgebNrTW,
				stateTW;

		public MyViewHolder(View rowView) {
			listNrTW = (TextView) rowView.findViewById(R.id.listNrNr);
			dateTW = (TextView) rowView.findViewById(R.id.datum);
			betrNrTW = (TextView) rowView.findViewById(R.id.betrNrNr);
			taNrTW = (TextView) rowView.findViewById(R.id.tanrnr);
			anzTW = (TextView) rowView.findViewById(R.id.anzahl);
			auftgebNrTW = (TextView) rowView.findViewById(R.id.auftgebnrnr);
			stateTW = (TextView) rowView.findViewById(R.id.state);
		}

	}
	
	private
	class ArrayAdapter4Lists extends ArrayAdapter<ILists> {
		private Context context;
		private ILists[] values;

		public ArrayAdapter4Lists(Context context, ILists[] myList) {
			super(context, R.layout.list_item, myList);
			values = myList;
			this.context = context;
		}

		
		
		/**
		 * Reuses convertView when the list recycles a row. A new row is inflated, with its holder
		 * stored as the tag, only when there is nothing to recycle.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;

			if (rowView == null) {
				// Inflate a new row and attach its view holder
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.list_item, parent, false);

				MyViewHolder holder = new MyViewHolder(rowView);
				rowView.setTag(holder);
			}
			MyViewHolder holder = (MyViewHolder) rowView.getTag();

			// Fill the row with the list's data
			ILists l = values[position];
			holder.listNrTW.setText(l.getListNumber() + "");
			holder.dateTW.setText(l.getDate());
			holder.betrNrTW
					.setText(l.getRealUser(db) + "");
			holder.auftgebNrTW.setText(l.getUser() + "");
			holder.taNrTW.setText(l.getVet());
			// The scanned count comes from the database on each call and is shown against the
			// list's total, e.g. 3 scanned of 10 gives "3/10".
			int scanned = DBObjectAnimal.getScannedNumber(db,
					l.getListNumber());
			holder.anzTW.setText(scanned + "/" + l.getAnimalNumbers());
			// Sent and unsent lists get their own colour and label; any other state falls through
			// to the default background and the "fresh" label.
			if (l.getState() == DBObjectLists.States.sent) {
				rowView.setBackgroundResource(R.color.greygreen);
				holder.stateTW.setText(getResources().getString(
						R.string.info_sent));
			} else if (l.getState() == DBObjectLists.States.unsent) {
				rowView.setBackgroundResource(R.color.unsent);
				holder.stateTW.setText(getResources().getString(
						R.string.info_unsent));
			} else {
				rowView.setBackgroundResource(R.color.background);
				holder.stateTW.setText(getResources().getString(
						R.string.info_sent_fresh));
			}

			return rowView;
		}

	}

	/**
	 * Set in onCreateDialog and read later by the item click listener, so it must hold the same
	 * action the list was filtered for.
	 */
	private SelectListDialogListener.ActionForList action;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Bundle.getInt returns 0 when the key is missing, which maps to delete. An ordinal
		// outside 0..3 throws ArrayIndexOutOfBoundsException.
		int actionOrdinal = getArguments().getInt("action");
		action = SelectListDialogListener.ActionForList.values()[actionOrdinal];
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		ArrayList<ILists> tempList = new ArrayList<ILists>();
		// view and delete accept fresh, unsent or sent lists; read accepts only fresh or unsent
		// ones. realDelete takes every list whatever its state, so it is the only action that
		// shows lists in any other state.
		for (ILists l : this.mListener.getLists()) {
			switch (action) {
			case view:
			case delete:
				if (l.getState() == DBObjectLists.States.fresh
						|| l.getState() == DBObjectLists.States.unsent
						|| l.getState() == DBObjectLists.States.sent) {
					tempList.add(l);
				}
				break;
			case realDelete:
				tempList.add(l);
				break;
			case read:
				if (l.getState() == DBObjectLists.States.fresh
						|| l.getState() == DBObjectLists.States.unsent) {
					tempList.add(l);
				}
				break;
			}

		}

		// The same array backs the adapter and the click listener, so the index "which" of a
		// clicked row points at the list that row displays.
		final ILists[] myList = tempList.toArray(new ILists[0]);
		if (action == SelectListDialogListener.ActionForList.view) {
			builder.setTitle(R.string.start_list_list_view);
		} else if (action == SelectListDialogListener.ActionForList.read) {

			builder.setTitle(R.string.start_list_select);

		} else if (action == SelectListDialogListener.ActionForList.delete) {
			builder.setTitle(R.string.start_list_list_del);
		} else if (action == SelectListDialogListener.ActionForList.realDelete) {
			builder.setTitle(R.string.start_list_list_delreal);
		}
		ArrayAdapter4Lists ad = new ArrayAdapter4Lists(getActivity(), myList);
		builder.setAdapter(ad, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The 'which' argument contains the index position
				// of the selected item
				mListener.onListSelected(myList[which], action);
			}
		});

		// Create the AlertDialog object and return it
		return builder.create();
	}

	/**
	 * The listener cast and the database opening share one try block. A host that does not
	 * implement the interface fails before any database is opened.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			mListener = (SelectListDialogListener) activity;
			DBHelper helper = new DBHelper(activity);
			db = helper.getReadableDatabase();
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement SelectListDialogListener");
		}
	}

	/**
	 * Closes the database opened in onAttach, so rows cannot be filled after the fragment has
	 * detached.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		db.close();
	}
}
