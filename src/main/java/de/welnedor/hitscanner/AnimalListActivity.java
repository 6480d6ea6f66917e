/*
 * Shows one stored list with its animals and scan counts, lets the user clear a probe ID or scan a
 * missing one, and uploads the list. onCreate loads the list named by the listNum extra and wires
 * listeners by list state: fresh and unsent lists get item click and long click, and sent lists
 * get a long click on the state label that resends. send checks paid usages and may warn about
 * unscanned animals. It then hands a ListSender to the application's askPin. ListSender uploads on
 * a background thread, charges paid usages, marks the list sent or unsent and mirrors it into
 * myLists.
 */
package de.welnedor.hitscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.welnedor.hitscanner.db.DBHelper;
import de.welnedor.hitscanner.db.DBObjectAnimal;
import de.welnedor.hitscanner.db.DBObjectLists;
import de.welnedor.hitscanner.hit.HitConnector;
import de.welnedor.hitscanner.interfaces.IAnimals;
import de.welnedor.hitscanner.interfaces.ILists;

import java.util.Calendar;
import java.util.List;

public class AnimalListActivity extends Activity {
	/**
	 * view hides the send button and the paid-usage texts; only send shows them.
	 */
	public static enum ActionForAnimal {view, send};
	private SQLiteDatabase db;
	/**
	 * updateCounts replaces this list each time, so the item positions in the listeners index the
	 * same list the adapter shows.
	 */
	private List<IAnimals> animals;
	private ListView listLW;
	private ILists myList;
	private int listNum;
	private TextView anzTW; // (scanned/total animals)
	private TextView anTotTW; //total animals
	private TextView anScanTW;//scanned animals
	private TextView anNScanTW; //non scanned animals
	private ActionForAnimal action;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_animal_list);
		DBHelper dbh = new DBHelper(this);
		db = dbh.getWritableDatabase();

		// read myList from database:
		Bundle b = getIntent().getExtras();
		// Requires both extras. The ordinal must be valid for ActionForAnimal, and listNum is
		// narrowed to int for every database call.
		action = ActionForAnimal.values()[b.getInt("action")];
		listNum = (int) b.getLong("listNum");
		myList = DBObjectLists.getList(db, listNum);

		animals = DBObjectAnimal.getAnimalsFromList(db, listNum);

		// find the references to all widgets in the view
		TextView listNrTW = (TextView) findViewById(R.id.listNrNr);
		TextView dateTW = (TextView) findViewById(R.id.datum);
		TextView betrNrTW = (TextView) findViewById(R.id.betrNrNr);
		TextView auftgeberNrTW = (TextView) findViewById(R.id.auftgebnrnr);
		TextView taNrTW = (TextView) findViewById(R.id.tanrnr);
		anzTW = (TextView) findViewById(R.id.anzahl);
		anTotTW = (TextView) findViewById(R.id.animal_total_val);
		anScanTW = (TextView) findViewById(R.id.animal_scanned_val);
		anNScanTW = (TextView) findViewById(R.id.animal_not_scanned_val);

		// write values from myList to the textviews
		listNrTW.setText("" + myList.getListNumber());
		dateTW.setText(myList.getDate());
		auftgeberNrTW.setText("" + myList.getUser());
		betrNrTW.setText("" + myList.getRealUser(db));
		taNrTW.setText(myList.getVet());

		// make state "sent" long clickable
		if (myList.getState() == DBObjectLists.States.sent) {
			TextView stateTW = (TextView) findViewById(R.id.state);
			stateTW.setText(getResources().getString(R.string.info_sent));


			stateTW.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// long click for sending list again
					send(v);
					return true;
				}
			});
		}
		if (myList.getState() == DBObjectLists.States.unsent) {
			TextView stateTW = (TextView) findViewById(R.id.state);
			stateTW.setText(getResources().getString(R.string.info_unsent));

		}
		listLW = (ListView) findViewById(R.id.animalList);
		// if list is fresh or partialy send
		if (myList.getState() == DBObjectLists.States.fresh
				|| myList.getState() == DBObjectLists.States.unsent) {
			// on long click delete probe id from animal
			listLW.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						final View view,final int position, long id) {
					// Add the buttons
					
					AlertDialog.Builder builder = new AlertDialog.Builder(
							AnimalListActivity.this);
					builder.setMessage(R.string.animal_ask);
					builder.setCancelable(true);
					builder.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
								    // Read when yes is pressed, from the animals field as it is at
								    // that moment. Clearing writes an empty probe ID, so the
								    // animal then counts as unscanned and is drawn in the missing
								    // color.
								    IAnimals a = animals.get(position);
                                    DBObjectAnimal.updateProbeID(
											a.getAnimalID(), "",listNum, db);
									// Without this reload the row and the counters would still
									// show the old probe ID.
									updateCounts();
									// show toast to inform user, that anumal is deleted
									String text = String
											.format(getResources()
													.getString(
															R.string.toast_ani_clear),
													a.getAnimalStringID());
									Toast toast = Toast.makeText(
											getApplicationContext(), text,
											Toast.LENGTH_LONG);
									toast.show();

								}
							});
					builder.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// nothing to do
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();

					
					return true;
				}
			});
			listLW.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				    // Rows that already have a probe ID ignore the tap. Only a missing one opens
				    // ReadMenuActivity, passing the animal's lom along with the list's header
				    // values.
				    IAnimals a = animals.get(position);
					// start the read menu
					// only, if the probe id is missing
				    if (a.getProbeID()== null || a.getProbeID().length()==0) {
						Intent intent = new Intent(AnimalListActivity.this,
								ReadMenuActivity.class);
						Bundle b = new Bundle();
						b.putString("lom", a.getAnimalStringID());
						b.putString("DATE", myList.getDate());
						b.putLong("NUMBER", myList.getListNumber());
						b.putString("VET", myList.getVet());
						b.putLong("USER", myList.getUser());
						b.putLong("REAL_USER", myList.getRealUser(db));
						intent.putExtras(b); // put Bundle in Intent
						AnimalListActivity.this.startActivity(intent);
					}
				}
			});

		}
		Button sendB = (Button) findViewById(R.id.animal_send);
		TextView tvuses = (TextView) findViewById(R.id.start_menu_text5V);
		TextView tvuses2 = (TextView) findViewById(R.id.start_menu_text6V);
		// Shows the paid usages left; onResume rewrites it each time the screen comes back.
		tvuses2.setText(Integer.toString(((HitScannerApp) getApplication())
				.getPayedCows()));

		if (action != ActionForAnimal.send) {
			sendB.setVisibility(View.GONE);
			tvuses.setVisibility(View.GONE);
			tvuses2.setVisibility(View.GONE);
		}

		// First fill of the adapter and counters. onCreate had already loaded animals, but no
		// adapter was set yet.
		updateCounts();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TextView tvuses2 = (TextView) findViewById(R.id.start_menu_text6V);
		tvuses2.setText(Integer.toString(((HitScannerApp) getApplication())
				.getPayedCows()));

	}

	/**
	 * sets the values for all the TextViews
	 * and sets the content of the listLW 
	 */
	private void updateCounts() {
		// Reloading from the database instead of patching the old list keeps the adapter, the
		// counters and the click positions consistent.
		animals = DBObjectAnimal.getAnimalsFromList(db, listNum);

        ArrayAdapter4Animals adapter = new ArrayAdapter4Animals(this, animals);
		listLW.setAdapter(adapter);

		int scanned = DBObjectAnimal.getScannedNumber(db, listNum);
		int notScanned = DBObjectAnimal.getNotScannedNumber(db, listNum);
		int total = DBObjectAnimal.getAnimalsNumber(db, listNum);

		// notScanned comes from its own query rather than total minus scanned. For example, 3
		// scanned of 5 shows 3/5 here, then 5 and 3 below, with 2 unscanned when the queries
		// agree.
		anzTW.setText(scanned + "/" + total);
		anTotTW.setText("" + total);
		anScanTW.setText("" + scanned);
		anNScanTW.setText("" + notScanned);
	}

	public void send(View v) {
		// code to send a list
		// read all animals in the list
		int nbrAnimal2Send=0;
		List<IAnimals> animals2Send = DBObjectAnimal.getAnimalsFromList(db, listNum);
		for (IAnimals a : animals2Send){
			if (a.getProbeID()!=null && a.getProbeID().length()>0) nbrAnimal2Send++;
		
		}
		
		  ILists l= DBObjectLists.getList(db, listNum);
			if (l.getState().equals(
					de.welnedor.hitscanner.db.DBObjectLists.States.sent)){
				// Resending a list that is already sent costs nothing, so it can never fail the
				// paid-usage check.
				nbrAnimal2Send=0;
			}
		// Sending is refused when fewer usages are paid than animals are to be sent.
		// For example, 4 paid with 5 to send is refused, while 5 paid is allowed. Test mode skips
		// this check.
		if ((((HitScannerApp) getApplication()).getPayedCows() < nbrAnimal2Send) &&
				!((HitScannerApp)getApplication()).isHITTest()){
			Toast.makeText(getApplicationContext(),
					R.string.nicht_genug_nutzung, Toast.LENGTH_LONG).show();
		} else {
		// Unscanned animals only trigger a confirmation. ListSender skips them either way.
		if (DBObjectAnimal.getNotScannedNumber(db, listNum)>0){
					// list has unscanned animals
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage(R.string.animal_ask_send);
							builder.setCancelable(true);
							builder.setPositiveButton(R.string.send_anyway,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int id) {
											//ask for pin again	
											ListSender sender=new AnimalListActivity.ListSender();		
											((HitScannerApp) getApplication()).askPin(AnimalListActivity.this,sender);
										}
									});
							builder.setNegativeButton(R.string.cancel_dialog,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int id) {
											// nothing to do
										}
									});
							AlertDialog dialog = builder.create();
							dialog.show();
						} else {
								//ask for pin again	
								ListSender sender=new AnimalListActivity.ListSender();		
								((HitScannerApp) getApplication()).askPin(AnimalListActivity.this,sender);
					}	
		}
	}

	/**
	 * Uploads only the animals that have a probe ID, passing strings[0] and strings[1] to login.
	 * Returns the updated list, or null if any step before the logoff throws or any single update
	 * fails. The logoff runs on every path.
	 */
	public class ListSender extends AsyncTask<String, Void, ILists> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Toast.makeText(getApplicationContext(), R.string.start_upload_list,
					Toast.LENGTH_SHORT).show();

			
		}

		@Override
		protected ILists doInBackground(String... strings) {
			// Counted only outside test mode and only for lists not yet sent. This count is what
			// gets taken from paid usages afterwards.
			int numAnimalsSent=0;
			boolean alreadySent=false;
			HitConnector conn1 = new HitConnector();
			// read all animals in the list
			List<IAnimals> animals2Send = DBObjectAnimal.getAnimalsFromList(db, listNum);
		    boolean success=true;
			try {
				ILists l= DBObjectLists.getList(db, listNum);
				if (l.getState().equals(
						de.welnedor.hitscanner.db.DBObjectLists.States.sent)){
					alreadySent=true;
				}
				// connect
				conn1.connect(((HitScannerApp)getApplication()).isHITTest());
				// login
				conn1.login(strings[0], strings[1]);
                for (IAnimals a : animals2Send) {
                    // only send animals with a probeID
                    if (a.getProbeID()!=null  && a.getProbeID().length()>0){
                    	// &= keeps the loop going after a failed update, so the remaining animals
                    	// are still tried. A single false still makes the whole send count as
                    	// failed.
                    	success &= conn1.updateAnimal(a);
                    	if (!((HitScannerApp)getApplication()).isHITTest()){
							if (!alreadySent) numAnimalsSent++;
    					}
                    }
                }
			} catch (Exception e) {
				e.printStackTrace();
				// Returns from inside try, but the finally block still logs off before the method
				// ends.
				return null;
			} finally {
				// logoff, also after a failure
				try {
					conn1.logoff();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// update list state in database
			if (!success) return null; 
			ILists lists=  DBObjectLists.updateState(listNum,
					DBObjectLists.States.sent, db);
			int cows=((HitScannerApp) getApplication()).getPayedCows();
			// Example: with 10 paid and 3 animals uploaded from a fresh list outside test mode, 7
			// remain, and that value is saved at once.
			cows-=numAnimalsSent;
			//set number of payed cows
			((HitScannerApp) getApplication()).setPayedCows(cows);
			((HitScannerApp) getApplication()).savePayedCows();
			return lists;
		}

		@Override
		protected void onPostExecute(ILists result) {
			if (result == null) { // sending the list failed
				String text = String
						.format(getResources().getString(R.string.toast_list_not_sent));
				Toast toast = Toast.makeText(getApplicationContext(), text,
						Toast.LENGTH_LONG);
				toast.show();
				// A failed resend keeps a sent list as sent. Any other state becomes unsent, which
				// leaves the rows editable and shows the unsent label next time.
				ILists l=  DBObjectLists.getList(db, listNum);
				if (!l.getState().equals(
						de.welnedor.hitscanner.db.DBObjectLists.States.sent)){
					 l= DBObjectLists.updateState(listNum,
						DBObjectLists.States.unsent, db);
				}
				//update list in memory
				((HitScannerApp) getApplication()).myLists
				.put(l.getListNumber(), l);
			
			} else {
				String text = String
						.format(getResources().getString(R.string.toast_list_sent),
								listNum);
				Toast toast = Toast.makeText(getApplicationContext(), text,
						Toast.LENGTH_LONG);
				toast.show();
		        //update lists in memory
				((HitScannerApp) getApplication()).myLists
				.put(result.getListNumber(), result);
				Intent intent = new Intent(getApplicationContext(),
						StartMenuActivity.class);
				// Removes the activities above the start menu from the back stack, so back does
				// not return to this sent list.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				AnimalListActivity.this.startActivity(intent);
			}

		}
	}

	/**
	 * Caches a row's three TextViews in its tag so that recycled rows skip findViewById.
	 */
	private class MyViewHolder {
		TextView lomTW;
		TextView dateTW;
		TextView sampleTW;

		public MyViewHolder(View rowView) {
			this.lomTW = (TextView) rowView
					.findViewById(R.id.animal_sample_list_LOM);
			this.dateTW = (TextView) rowView
					.findViewById(R.id.animal_sample_list_datum);
			this.sampleTW = (TextView) rowView
					.findViewById(R.id.animal_sample_list_sampleID);
		}
	}

	private class ArrayAdapter4Animals extends ArrayAdapter<IAnimals> {

		private List<IAnimals> values;
		private Context context;

		public ArrayAdapter4Animals(Context context, List<IAnimals> animals) {
			super(context, R.layout.animal_sample_item, animals);
			this.values = animals;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			MyViewHolder holder;
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.animal_sample_item, parent,
						false);
				// configure view holder
				holder = new MyViewHolder(rowView);
				rowView.setTag(holder);
			} else {
				holder = (MyViewHolder) rowView.getTag();
			}
			
			IAnimals a = this.values.get(position);

			// configure view
			if (a.getProbeID() == null  || a.getProbeID().length() == 0) {
				// Rows without a probe ID get the missing color, which matches the rows the item
				// click accepts for scanning.
				rowView.setBackgroundResource(R.color.missing);
			} else {
				rowView.setBackgroundResource(R.color.background);			
			}

			holder.lomTW.setText(a.getAnimalStringID());
			holder.dateTW.setText(a.getDate());
			holder.sampleTW.setText(a.getProbeID());
			return rowView;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.animal_list, menu);
		return true;
	}

	@Override
	public  boolean onPrepareOptionsMenu(Menu menu) {
		// hide the "buy" menu item in HIT test mode; the year check below decides last
		if (((HitScannerApp) getApplication()).isHITTest()) {
			menu.findItem(R.id.menu_buy).setVisible(false);
		} else {
			menu.findItem(R.id.menu_buy).setVisible(true);
		}
		if (Calendar.getInstance().get(Calendar.YEAR) > 2014){
			menu.findItem(R.id.menu_buy).setVisible(true);
		}else {
				menu.findItem(R.id.menu_buy).setVisible(false);
		
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_settings:
			// open settings
			((HitScannerApp) getApplication()).settings(this);
			return true;
		case R.id.menu_mainmenu:
			// go back to main menu
			Intent intentMainmenu = new Intent(this, StartMenuActivity.class);
			// Removes the activities above the start menu from the back stack instead of stacking
			// another start menu on top.
			intentMainmenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentMainmenu);
			return true;
		case R.id.menu_help:
			// open help acitivity
			Intent intentHelp = new Intent(this,
					Help.class);
			startActivity(intentHelp);
			return true;

		case R.id.menu_buyscanner:
			// open buy scanner activity
			Intent intentBuyScanner = new Intent(this,
					BuyScanner.class);
			startActivity(intentBuyScanner);
			return true;
		case R.id.menu_buy:
			// open buy activity
			Intent intentBuyActivity = new Intent(this, BuyActivity.class);
			startActivity(intentBuyActivity);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
