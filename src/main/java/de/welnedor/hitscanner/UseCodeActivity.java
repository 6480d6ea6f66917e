/*
 * Redeems a code for paid animal uses. useCode copies the text field into the code field and
 * starts useEnteredCodeTask, which reads it back through getCode. The task posts the code to the
 * shop server off the main thread and keeps the outcome in returnCode and codeResult.
 * onPostExecute then reads the reply as a number, adds and saves that many paid cows and returns
 * to StartMenuActivity, or shows a toast for the kind of failure.
 */
package de.welnedor.hitscanner;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class UseCodeActivity extends Activity
{
   /**
    * Set on each button press before the task starts; the task reads it through getCode.
    */
   private String code;


   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_use_code);


      
   }
   
   public void useCode(View view)
   {
      EditText editText = (EditText) findViewById(R.id.usecode_edit_text);
      code = editText.getText().toString();
      // A fresh task is needed for each press because an AsyncTask runs only once.
      new useEnteredCodeTask(this).execute();
   }

   
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.menu_use_code, menu);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      switch(item.getItemId())
      {
         case R.id.menu_mainmenu:
            Intent intentMainmenu = new Intent(this, StartMenuActivity.class);
            // CLEAR_TOP brings back an existing start menu and finishes the activities above it,
            // instead of stacking a new one.
            intentMainmenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentMainmenu);
            return true;
            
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
            
         default:
            return super.onOptionsItemSelected(item);
      }
   }
   
   public String getCode()
   {
      return code;
   }
   
   /**
    * The type parameters carry no data: doInBackground returns null, and onPostExecute reads
    * returnCode and codeResult instead.
    */
   private class useEnteredCodeTask extends AsyncTask<String, Integer, Double>{

      /**
       * These values match the literals 0 to 3 that useCode assigns to returnCode, and
       * onPostExecute switches on them.
       */
      private final int CODE_OK = 0;
      private final int CODE_CONNEXION_ERROR  = 1;
      private final int CODE_IO_ERROR = 2;  
      private final int CODE_NO_CODE = 3;
      private int returnCode = 0;
      private UseCodeActivity uca;
      private String codeResult;
      
      public useEnteredCodeTask(UseCodeActivity uca){
         this.uca = uca;
      }
      
      @Override
      protected Double doInBackground(String... params) {
         // A null or empty code is passed on as an empty string, which useCode turns into code 3
         // without sending a request.
         if(uca.getCode() != null && uca.getCode().length() > 0){
            useCode(uca.getCode());
         }
         else{
            useCode("");
         }
         
         return null;
      }

      private void useCode(String code){
         if(!code.equals("")){
            HttpParams httoParameters = new BasicHttpParams();
            HttpClient httpclient = new DefaultHttpClient(httoParameters);
            HttpPost httppost = new HttpPost("https://www.shop.example/usecode.php");
            
            
            try
            {
                  // Add your data
                  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1); 
                  
                  nameValuePairs.add(new BasicNameValuePair("code", code)); 

                  // The code is sent URL-encoded as the single form field named code.
                  httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                  // Execute HTTP Post Request
                  HttpResponse response = httpclient.execute(httppost);
                  BufferedReader httpReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"UTF-8"));
                  
                  String line = "";
                  String msg = "";
                  // Lines are joined without separators, so a reply of a number followed by a
                  // newline becomes just the number.
                  while((line = httpReader.readLine()) != null) 
                  {
                     msg += line;
                  }
                  
                  codeResult = msg;
                  
                  returnCode = 0;

            }
            catch (ClientProtocolException e)
            {
               // ClientProtocolException is a subclass of IOException, so it has to be caught
               // first to keep code 1 apart from the general IO code 2.
               returnCode = 1;
            }
            catch (IOException e) 
            {
               returnCode = 2;
            }
         }
         else{
            returnCode = 3;
         }
      }
      
      
      @Override
      protected void onPostExecute(Double result){

         switch(returnCode){            
            case CODE_OK:
               // A reply that is not a plain integer, such as text or a number with spaces, throws
               // NumberFormatException. That path shows the invalid-code toast, and nothing is
               // added.
               try{
                  
                  // server returns the number of usages to add
                  int numberOfUsage = Integer.parseInt(codeResult);                      
                  ((HitScannerApp) uca.getApplication()).addPayedCows(numberOfUsage);
                  ((HitScannerApp) uca.getApplication()).savePayedCows();
                  // The count is added and saved before navigating, so StartMenuActivity.onResume
                  // shows the new total.
                  String response = getString(R.string.usecode_added) + numberOfUsage;
                  Toast toast = Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT);
                  toast.show();
                  Intent intentMainmenu = new Intent(uca, StartMenuActivity.class);
                  intentMainmenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  startActivity(intentMainmenu);
               }
               catch(Exception e){
                  Toast toast = Toast.makeText(getApplicationContext(), R.string.usecode_err_invalid, Toast.LENGTH_SHORT);
                  toast.show();
               }               
               break;
            case CODE_CONNEXION_ERROR:
               Toast toast = Toast.makeText(getApplicationContext(), R.string.usecode_err_conn, Toast.LENGTH_SHORT);
               toast.show();
               break;
            case CODE_IO_ERROR:
               Toast toast2 = Toast.makeText(getApplicationContext(), R.string.usecode_err_io, Toast.LENGTH_SHORT);
               toast2.show();
               break;
            case CODE_NO_CODE:
               Toast toast3 = Toast.makeText(getApplicationContext(), R.string.usecode_enter_code, Toast.LENGTH_SHORT);
               toast3.show();
               break;
         }
      } // onPostExecute
   }
}
