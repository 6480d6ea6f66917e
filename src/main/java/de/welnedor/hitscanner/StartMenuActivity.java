/*
 * Runs the app's start screen. On creation it opens a writable database, may remove old lists and
 * wires up the buttons. Each resume reloads all lists from the database into the application-wide
 * myLists map and refreshes the counters and buy controls. download and downloadOne create a
 * ListDownloader and hand it to the application's PIN prompt. The downloader logs on through
 * HitConnector, fetches lists and their animals page by page into the shared database and map, and
 * on success saves the map and refreshes the counters. fillLists and viewLists open the same list
 * dialog with different actions.
 */
package de.welnedor.hitscanner;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.welnedor.hitscanner.db.DBHelper;
import de.welnedor.hitscanner.db.DBObjectAnimal;
import de.welnedor.hitscanner.db.DBObjectLists;
import de.welnedor.hitscanner.hit.HitConnector;
import de.welnedor.hitscanner.interfaces.IAnimals;
import de.welnedor.hitscanner.interfaces.ILists;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class StartMenuActivity extends AbstractListSelectorActivity
{

   /**
    * These five buttons are disabled together in onPreExecute while a download runs, and
    * onPostExecute enables them again whatever the result.
    */
   private Button   mDownloadB;
   private Button   mViewListB;
   private Button   mFillListB;
   private Button   mbuyButt;

   private Button   mDownloadone;
   private ProgressBar mProgressBar;


   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_start_menu);
      
      // Connect to database
      DBHelper dbh = new DBHelper(this);
      // db is not declared in this class. It is assigned here before removeOlder, onResume,
      // saveLists and the downloader use it.
      db = dbh.getWritableDatabase();
      
      Log.e("StartActivityMenu", "Created");

      // Remove old Lists
      Calendar date = Calendar.getInstance();
      
      // Remove lists older than x days from db
      date.add(Calendar.DATE, - ((HitScannerApp) getApplication()).getAutoDelLimit());
      // The cutoff is today moved back by getAutoDelLimit days, so a limit of 30 keeps only the
      // last 30 days. The date is computed even when auto-delete is off but is only used when
      // isAutoDel is true.
      if(((HitScannerApp) getApplication()).isAutoDel())
         DBObjectLists.removeOlder(db, date.getTime());
      
      // Init UI
      mDownloadB = (Button) findViewById(R.id.start_download);
      mViewListB = (Button) findViewById(R.id.start_view_lists);
      mFillListB = (Button) findViewById(R.id.start_fill_list);
      mbuyButt = (Button) findViewById(R.id.buy_zooz);
      
      mDownloadone = (Button)findViewById(R.id.start_download_one);
     

      
      mProgressBar = (ProgressBar)findViewById(R.id.progressBar1);
      // The bar stays hidden until ListDownloader.onPreExecute shows it.
      mProgressBar.setVisibility(ProgressBar.INVISIBLE);
      
      TextView txtPayedCows = (TextView) findViewById(R.id.start_menu_text6);
      int number = ((HitScannerApp) getApplication()).getPayedCows();
      // onResume sets the same count again, so the number is refreshed when the user returns after
      // redeeming a code.
      txtPayedCows.setText(Integer.toString(number));

      
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      
      // Set Number of Payed Animales
      TextView txtPayedCows = (TextView) findViewById(R.id.start_menu_text6);
      int number = ((HitScannerApp) getApplication()).getPayedCows();
      txtPayedCows.setText(Integer.toString(number));


      TextView tv = (TextView) findViewById(R.id.start_menu_text_times_up2);
      tv.setVisibility(View.GONE);
      
      // Read Lists
      ((HitScannerApp) getApplication()).myLists = DBObjectLists.getAllLists(db);
      
      // Update UI
      updateListNr();
      // The test-server state shows or hides the test notice and enables or disables the buy
      // button. The year check below runs afterwards and sets the same button again, so the year
      // check decides its final state.
      if(((HitScannerApp) getApplication()).isHITTest())
      {
         TextView tv1 = (TextView) findViewById(R.id.start_menu_text_test_serv); 
         tv1.setVisibility(View.VISIBLE);
         Button BuyB =  (Button) findViewById(R.id.buy_zooz); 
         BuyB.setEnabled(false);
      }
      else
      {
         TextView tv2 = (TextView) findViewById(R.id.start_menu_text_test_serv);
         tv2.setVisibility(View.GONE);
         Button BuyB =  (Button) findViewById(R.id.buy_zooz); 
         BuyB.setEnabled(true);
      }
      
   // Checks Calendar for system time
      Calendar c = Calendar.getInstance();
      int j = c.get(Calendar.YEAR);
      // In a year after the fixed one, the buy button is enabled and the first times-up note is
      // hidden. Otherwise the button is disabled and the note keeps the visibility the layout
      // gives it.
      if(j > 2014)
      {
         Button BuyB =  (Button) findViewById(R.id.buy_zooz); 
         BuyB.setEnabled(true);
         TextView tv4 = (TextView) findViewById(R.id.start_menu_text_times_up1);
         tv4.setVisibility(View.GONE);
      }
      else
      {
         Button BuyB =  (Button) findViewById(R.id.buy_zooz); 
         BuyB.setEnabled(false);
      }
   }

   /**
    * Counts the entries of myLists whose state is not deleted, so lists only marked deleted are
    * left out; a null map gives 0. The last-download time is written only when one is stored,
    * otherwise the text view keeps its earlier content.
    */
   public void updateListNr()
   {
      TextView listNtTV = (TextView) findViewById(R.id.start_menu_text2);
      int listSize = 0;
      if(((HitScannerApp) getApplication()).myLists != null)
      {
         for(ILists l : ((HitScannerApp) getApplication()).myLists.values())
            if(l.getState() != DBObjectLists.States.deleted)
               listSize++;
      }        
      listNtTV.setText("" + listSize);

      TextView date = (TextView) findViewById(R.id.start_menu_text4);
      Date lastDL = ((HitScannerApp) getApplication()).getLastDL();
      if(lastDL != null)
      {
         // Short date and short time in the device's default locale.
         DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
         date.setText(df.format(lastDL));
      }
   }

   /**
    * Writes the whole application-wide map through the shared db. It is called only after a
    * successful download.
    */
   private void saveLists()
   {
      // Save Lists
      DBObjectLists.saveLists(((HitScannerApp) getApplication()).myLists, db);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.start_menu, menu);
      return true;
   }
   
   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      
      // As in onResume, the year check below runs last and overrides the visibility set here.
      if(((HitScannerApp) getApplication()).isHITTest())
      {
         menu.findItem(R.id.menu_buy).setVisible(false);
      }
      else
      {
         menu.findItem(R.id.menu_buy).setVisible(true);
      }

      
      Calendar c = Calendar.getInstance();
      int j = c.get(Calendar.YEAR);
      if(j > 2014)
      {
         menu.findItem(R.id.menu_buy).setVisible(true);
      }
      else
      {
         menu.findItem(R.id.menu_buy).setVisible(false);
      }
      
      
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      switch(item.getItemId())
      {      
         case R.id.menu_settings:
            ((HitScannerApp) getApplication()).settings(this);
            return true;
            
         case R.id.menu_help:
            Intent intentHelp = new Intent(this, Help.class);
            startActivity(intentHelp);
            
            return true;

         case R.id.menu_buyscanner:
            Intent intentBuyScanner = new Intent(this, BuyScanner.class);
            startActivity(intentBuyScanner);
            return true;
            
         case R.id.menu_buy:
            Intent intentBuyActivity = new Intent(this, BuyActivity.class);
            startActivity(intentBuyActivity);
            return true;
            
         default:
            return super.onOptionsItemSelected(item);
      }
   }

   /**
    * The first two arguments go to login and an optional third is a list number. The result is the
    * shared myLists map, or null on any failure.
    */
   public class ListDownloader extends AsyncTask<String, Void, Map<Long, ILists> >
   {

      @Override
      protected void onPreExecute()
      {
         super.onPreExecute();
         Toast.makeText(getApplicationContext(), R.string.start_download_list, Toast.LENGTH_SHORT).show();
         mProgressBar.setVisibility(ProgressBar.VISIBLE);
         mProgressBar.setProgress(0);
         mDownloadB.setEnabled(false);
         mViewListB.setEnabled(false);
         mFillListB.setEnabled(false);
         mbuyButt.setEnabled(false);
         mDownloadone.setEnabled(false);
     
      }

      @Override
      protected Map<Long, ILists> doInBackground(String... args)
      {
         HitConnector conn = new HitConnector();
         
         try
         {
            conn.connect(((HitScannerApp) getApplication()).isHITTest());
            
            // Log On
            conn.login(args[0], args[1]);
            //retrieve the lists
            int nbrDays = 7;
            List<ILists> myNewLists = conn.retrieveLists(nbrDays);
            // in case we select a single list
            boolean listAlone = false;
            // A third argument picks a single list by number, and if several lists match, the last
            // one wins. A number not among the fetched lists returns null, which onPostExecute
            // reports as a failure. A non-numeric value throws NumberFormatException, which the
            // catch below turns into null.
            if(args.length > 2)
            {
               long ln = Long.parseLong(args[2]);
               ILists selectedList = null;
               for(ILists l : myNewLists)
               { 
                  if(l.getListNumber() == ln)
                  {
                     selectedList = l;
                     listAlone = true;
                  }
               }
               if(selectedList == null)
                  return null;
               myNewLists = new ArrayList<ILists>() ;
               myNewLists.add(selectedList);
            }
                        
            
            int i = 0;
            // Retrieve Animals for each list
            for(ILists l : myNewLists)
            {
               ILists local = ((HitScannerApp) getApplication()).myLists.get(l.getListNumber());
               // Animals are fetched only for lists that are missing locally or have no recorded
               // animals. A single requested list is always fetched again. Other lists keep their
               // local entry and count.
               if(local == null || local.getAnimalNumbers() <= 0 || listAlone)
               {
                  int max = 200;
                  int size = 0;
                  long minPos = -1;
                  List<IAnimals> animals;
                  
                  // Pages of up to 200 animals are requested, each passing the position of the
                  // previous page's last animal as minPos, and the loop stops on a short page. For
                  // example, 450 animals come as 200, 200 and 50, so size ends at 450. Exactly 400
                  // needs a third, empty request, which leaves minPos unchanged.
                  do
                  {
                     animals = conn.retrieveAnimals(l.getUser(),  l.getListNumber(), max, minPos);
                     
                     DBObjectAnimal.saveAnimals(animals, db);
                     size += animals.size();
                     if(animals.size() > 0)
                        minPos = animals.get(animals.size()-1).getAnimalPos();
                  } while(animals.size() == max);
                  
                  // The list is then put into the shared map, replacing any local entry with the
                  // same number.
                  l.setAnimalNumbers(size);
                  ((HitScannerApp) getApplication()).myLists.put(l.getListNumber(), l);
               }

               // Update Progress Bar
               int progress = mProgressBar.getMax()*(1 + i++) / myNewLists.size();
               // Progress counts every processed list, including skipped ones. With a maximum of
               // 100 and 4 lists it steps 25, 50, 75, 100.
               mProgressBar.setProgress(progress);
            }
            
         }
         catch(Exception e)
         {
            e.printStackTrace();
            return null;
         }
         finally
         {
            // also after a failure or a list the server lacks
            try
            {
               conn.logoff();
            }
            catch(Exception e)
            {
               e.printStackTrace();
            }
         }

         // Returns the same shared map that was filled in place above.
         return ((HitScannerApp) getApplication()).myLists;
      }

      @Override
      protected void onPostExecute(Map<Long, ILists> result)
      {
         // null stands for any exception during connect, login or fetching, and for a requested
         // list number the server did not return.
         if(result == null)
         {
            Toast.makeText(getApplicationContext(), R.string.start_download_failed, Toast.LENGTH_SHORT).show();
         }
         else
         {
            Toast.makeText(getApplicationContext(), R.string.start_downloaded_list, Toast.LENGTH_SHORT).show();
            ((HitScannerApp) getApplication()).setLastDL(new Date());
            ((HitScannerApp) getApplication()).myLists = result;
            // saveLists reads myLists, so the assignment above must come first.
            saveLists();
            updateListNr();
         }
         // Progress is hidden and the buttons are enabled again on success and on failure alike.
         mProgressBar.setVisibility(ProgressBar.INVISIBLE);
         mDownloadB.setEnabled(true);
         mFillListB.setEnabled(true);
         mViewListB.setEnabled(true);
         mbuyButt.setEnabled(true);
         mDownloadone.setEnabled(true);
    
      }
   }
   
   public void download(View view)
   {
      // A new task is made for each click because an AsyncTask instance can execute only once.
      AsyncTask<String, Void, Map<Long, ILists> > dowloader = new ListDownloader();
      ((HitScannerApp) getApplication()).askPin(this, dowloader);
   }

   
   public void downloadOne(View view)
   {
      // doInBackground fetches a single list only when it receives a third argument with that
      // list's number.
      AsyncTask<String, Void, Map<Long, ILists> > dowloader = new ListDownloader();
      ((HitScannerApp) getApplication()).askPinAndList(this, dowloader);
   }
   
   public void buy_use(View v)
   {
      Intent intent = new Intent(this, BuyActivity.class);
      startActivity(intent);
   }
   
   public void fillLists(View view)
   { 
      SelectListsDialog newFragment = new SelectListsDialog();
      Bundle b = new Bundle();
      // The dialog receives the action as an enum ordinal: read here, view in viewLists.
      b.putInt("action", SelectListsDialog.SelectListDialogListener.ActionForList.read.ordinal());
      newFragment.setArguments(b);
      newFragment.show(getSupportFragmentManager(), "select lists");
   }
   
   public void viewLists(View view)
   {
      SelectListsDialog newFragment = new SelectListsDialog();
      Bundle b = new Bundle();
      b.putInt("action", SelectListsDialog.SelectListDialogListener.ActionForList.view.ordinal());
      newFragment.setArguments(b);
      newFragment.show(getSupportFragmentManager(), "select lists");
   }

}
