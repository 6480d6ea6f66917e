/*
 * Routes a list chosen in SelectListsDialog to one of four actions: opening the read menu, showing
 * its animals, a soft delete that keeps the list row, or a hard delete. Subclasses supply the open
 * database in db, and read, delete and realDelete all use it. Both deletes keep the application's
 * myLists map in step with the database. getLists hands that same map back to the dialog in
 * reversed order.
 */
package de.welnedor.hitscanner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import de.welnedor.hitscanner.db.DBObjectAnimal;
import de.welnedor.hitscanner.db.DBObjectLists;
import de.welnedor.hitscanner.interfaces.ILists;

import java.util.ArrayList;
import java.util.Collections;

public abstract class AbstractListSelectorActivity extends FragmentActivity implements
		SelectListsDialog.SelectListDialogListener {
	/**
	 * Never assigned in this class, so a subclass must open it before any selection is handled.
	 */
	protected SQLiteDatabase db;

	@Override
	public void onListSelected(ILists selection, SelectListsDialog.SelectListDialogListener.ActionForList action) {
		// Actions other than these four fall to default and are ignored.
		switch (action) {
		case read:
			read(selection);
			break;
		case view:
			view(selection);
			break;
		case delete:
			delete(selection);
			break;
		case realDelete:
			realDelete(selection);
			break;
		default:
			break;
		}
	}

	private void read(ILists selection) {
		// AnimalListActivity fills the same DATE, NUMBER, VET, USER and REAL_USER keys when it
		// opens ReadMenuActivity for a single animal.
		Bundle b = new Bundle();
		b.putString("DATE", selection.getDate());
		b.putLong("NUMBER", selection.getListNumber());
		b.putString("VET", selection.getVet());
		b.putLong("USER", selection.getUser());
		b.putLong("REAL_USER", selection.getRealUser(db));

		Intent intent = new Intent(this, ReadMenuActivity.class);
		intent.putExtras(b); // put Bundle in Intent
		this.startActivity(intent);
	}

	public void view(ILists selection) {
		// code to view a list
		Intent intent = new Intent(this, AnimalListActivity.class);
		Bundle b = new Bundle();
		// The receiver turns this ordinal back into an action with ActionForAnimal.values(), so
		// reordering that enum changes which action arrives.
		b.putInt("action", AnimalListActivity.ActionForAnimal.view.ordinal());
		b.putLong("listNum", selection.getListNumber());
		intent.putExtras(b); // put Bundle in Intent
		this.startActivity(intent);
	}

	private void delete(final ILists selection) {
		// code to delete a list
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.list_delete_ask);
		builder.setCancelable(true);
		builder.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// code to delete animals belonging to this list:
						DBObjectAnimal.delete(selection.getListNumber(), db);
						// Runs only on the yes button. By now the animals are already gone from
						// the database, while the list row stays and is only marked deleted. The
						// returned object replaces the map entry under the same number, so the
						// dialog shows the new state.
						ILists updatedList = DBObjectLists.updateState(
								selection.getListNumber(),
								DBObjectLists.States.deleted, db);
						((HitScannerApp) getApplication()).myLists.put(
								updatedList.getListNumber(), updatedList);

						// tell the user, that the list is deleted (but still remains in the database)
						String text = String.format(
								getResources().getString(R.string.toast_list_del),
								updatedList.getListNumber());

						Toast toast = Toast.makeText(getApplicationContext(),
								text, Toast.LENGTH_SHORT);
						toast.show();
					}
				});
		builder.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// nothing to do
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Unlike delete, this asks for no confirmation and removes both the database row and the map
	 * entry.
	 */
	private void realDelete(ILists selection) {
		// code to really delete a list from the database:
		DBObjectLists.delete(selection.getListNumber(), db);
		((HitScannerApp) getApplication()).myLists.remove(selection.getListNumber());
		String text = String.format(getResources().getString(R.string.toast_list_realdel),
				selection.getListNumber());

		Toast toast = Toast.makeText(getApplicationContext(), text,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public ILists[] getLists() {
		ArrayList<ILists> val = new ArrayList<ILists>(((HitScannerApp) getApplication()).myLists.values());
		// Reverses whatever order the map's values() iterates in, and the dialog shows the result.
		Collections.reverse(val);
		return val.toArray(new ILists[] {});
	}
}
