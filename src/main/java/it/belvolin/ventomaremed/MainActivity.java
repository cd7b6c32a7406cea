/*
 * Shows forecast map images downloaded over HTTP, one image per time slot for a chosen model and
 * zone, and lets the user step through the slots or play them back. When azione is START, a
 * background Connection task first scrapes the model and zone option lists from an HTML page and
 * builds 57 time labels from a run timestamp, then loads the map. After that, each task only
 * fetches the map. The selection and the slot index live in fields and are mirrored to default
 * SharedPreferences. On resume, an AZIONE value of RICARICA makes the activity reread them and
 * reload. Background work touches views only through runOnUiThread.
 */
package it.belvolin.ventomaremed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainActivity extends Activity implements View.OnClickListener {

	SharedPreferences settings;
	SharedPreferences.Editor edit;
	/**
	 * modelli and codModelli are parallel lists: entry i of each describes the same option, filled
	 * in caricaMenu and handed to ListaModelli.
	 */
	private ArrayList modelli = new ArrayList();
	private ArrayList codModelli = new ArrayList();
	/**
	 * zone, codZone and strZone are parallel: localized text looked up from a resource name, the
	 * option code, and the resource name itself.
	 */
	private ArrayList zone = new ArrayList();
	private ArrayList codZone = new ArrayList();
	private ArrayList strZone = new ArrayList();
	/**
	 * Holds the 57 slot labels; element i labels slot i+1.
	 */
	private ArrayList orari = new ArrayList();
	final Context context = this;
	String currCodModello;
	String currDsModello;
	String currCodZona;
	String currDsZona;
	/**
	 * One-based slot number put into the image file name; the navigation buttons keep it within 1
	 * to 57.
	 */
	int currIndice;
	Button butModelli;
	Button butZone;
	Button butNextMappa;
	Button butPrevMappa;
	Button butAnim;
	Button butOrari;
	/**
	 * Non-null only while playback is running; the click handler and the timer steps both test it
	 * to know the play state.
	 */
	Timer timer;
    ProgressBar wait;

	/**
	 * Written by the background task and read by the UI runnable that it posts afterwards.
	 */
	Bitmap bmpMappa = null;

	/**
	 * Chooses what the next Connection task does: START loads the menu and the map, MAPPA only the
	 * map, and any other value does nothing.
	 */
	private String azione;
	String urlBase = "http://www.lamma.rete.toscana.it/models/ventoemare/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
    	wait = (ProgressBar)findViewById(R.id.wait); 
		wait.setAlpha(1f);
		// Each launch starts at slot 1 and overwrites any stored CURRIDX; caricaMenu may later
		// move it to the first future slot.
		currIndice = 1;
		settings = PreferenceManager.getDefaultSharedPreferences(getApplication());
		edit = settings.edit();
		edit.putInt("CURRIDX", currIndice);
		// Stored as START so that onResume reloads only after the value has been set to RICARICA.
		edit.putString("AZIONE", "START");
		azione = "START";

		// An empty stored model code marks a first run: the default model and zone are used and
		// written, together with the *INI keys. Otherwise the saved selection is restored.
		if (settings.getString("CURRCODMODELLO", "").equals("")) {
			currCodModello = "swh";
			currDsModello = "ALTEZZA_ONDA";
			edit.putString("CURRCODMODELLO", "swh");
			edit.putString("CURRDSMODELLO", "ALTEZZA_ONDA");
			currCodZona = "H";
			currDsZona = "MED_OCC";
			edit.putString("CURRCODZONA", "H");
			edit.putString("CURRDSZONA", "MED_OCC");
			edit.putString("MODELLOINI", "ALTEZZA_ONDA");
			edit.putString("ZONAINI", "MED_OCC");
			edit.putString("CODMODELLOINI", "swh");
			edit.putString("CODZONAINI", "H");
		}
		else
		{
			currCodModello = settings.getString("CURRCODMODELLO", "");
			currDsModello = settings.getString("CURRDSMODELLO", "");
			currCodZona = settings.getString("CURRCODZONA", "");
			currDsZona = settings.getString("CURRDSZONA", "");
		}
		// commit writes synchronously, so the values are in place before onResume reads them.
		edit.commit();


		butModelli = (Button) findViewById(R.id.butmodelli);
		butModelli.setOnClickListener(this);

		butZone = (Button) findViewById(R.id.butzone);
		butZone.setOnClickListener(this);

		butNextMappa = (Button) findViewById(R.id.butNextMappa);
		butNextMappa.setOnClickListener(this);

		butPrevMappa = (Button) findViewById(R.id.butPrevMappa);
		butPrevMappa.setOnClickListener(this);

		butAnim = (Button) findViewById(R.id.butAnim);
		butAnim.setOnClickListener(this);
		
		butOrari = (Button) findViewById(R.id.butorari);
		butOrari.setOnClickListener(this);
		
	       // The button text comes from a string resource named after the description, with spaces
	       // turned into underscores and apostrophes dropped; for zones, hyphens become
	       // underscores. For example, ALTEZZA_ONDA maps to itself. A description with no matching
	       // resource name gives an id of 0, which getText rejects.
	       int id = context.getResources().getIdentifier(currDsModello.replace(" ", "_").replace("'",""), "string", context.getPackageName());
	       butModelli.setText(context.getResources().getText(id));
	       id = context.getResources().getIdentifier(currDsZona.replace(" ", "_").replace("-", "_"), "string", context.getPackageName());
	       butZone.setText(context.getResources().getText(id));

		// Runs with azione set to START, so both the menu and the first map are loaded.
		new Connection().execute();

	}
	
	@Override
	 protected void onResume() {
	  super.onResume();
	  this.getActionBar().setIcon(R.drawable.icona);
		// Switching AZIONE to MAPPA at once keeps a later resume from reloading again unless it is
		// set to RICARICA anew.
		if (settings.getString("AZIONE", "").equals("RICARICA")){
			wait.setAlpha(1f);
			edit = settings.edit();
			edit.putString("AZIONE", "MAPPA");
			edit.commit();
			azione = "MAPPA";

			currCodModello = settings.getString("CURRCODMODELLO", "");
			currDsModello = settings.getString("CURRDSMODELLO", "");
			currCodZona = settings.getString("CURRCODZONA", "");
			currDsZona = settings.getString("CURRDSZONA", "");
			// Falls back to 0 when no index is stored.
			currIndice = settings.getInt("CURRIDX", 0);

		       int id = context.getResources().getIdentifier(currDsModello.replace(" ", "_").replace("'",""), "string", context.getPackageName());
		       butModelli.setText(context.getResources().getText(id));
		       id = context.getResources().getIdentifier(currDsZona.replace(" ", "_").replace("-", "_"), "string", context.getPackageName());
		       butZone.setText(context.getResources().getText(id));

			new Connection().execute();
		}
	 }

	/**
	 * Runs the network work off the UI thread; it returns no result and has no completion
	 * callback.
	 */
	private class Connection extends AsyncTask {

		@Override
		protected Object doInBackground(Object... arg0) {
			if (azione.equals("START")){
				caricaMenu();
				caricaMappa();
				// After the first load azione becomes POSTSTART, so a further task does nothing
				// until a click or a resume sets MAPPA.
				azione="POSTSTART";
			}
			else if (azione.equals("MAPPA")){
				caricaMappa();
			}
			return null;
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void caricaMenu() {

		// Without a connection nothing is fetched, and the lists keep their previous contents.
		if (isNetworkAvailable()) {
			
			// pulisco i settings
			edit.putString("listaModelli", "");
			edit.putString("listaCodModelli", "");
			edit.putString("listaCodZone", "");
			edit.putString("listaZone", "");
			edit.putString("listaOrari", "");
			edit.apply();
			edit.commit();
			// The lists are emptied before refilling so that a reload does not append duplicates.
			modelli.clear();
			codModelli.clear();
			zone.clear();
			codZone.clear();
			orari.clear();
						
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet("http://www.lamma.rete.toscana.it/mare/modelli/vento-e-mare");
			HttpResponse response;
			try {

				XmlPullParserFactory xmlFactoryObject;
				response = httpclient.execute(httpGet);
				String resstr = EntityUtils.toString(response.getEntity());
				// modelli
				int inizidx = resstr.indexOf("<select id=\"campi\"");
				int fineidx = resstr.indexOf("</select>", inizidx);
				String campi = resstr.substring(inizidx, fineidx);
				campi = campi.replace("&#39","");
				xmlFactoryObject = XmlPullParserFactory.newInstance();
				XmlPullParser myParser = xmlFactoryObject.newPullParser();
				InputStream stream = new ByteArrayInputStream(campi.getBytes());
				myParser.setInput(stream, null);
				// name keeps the last start tag seen. The value is taken at an option start tag,
				// the text at the following TEXT event, and the pair is appended at the end tag.
				int event = myParser.getEventType();
				String curCod = "";
				String curDes = "";
				String name = "";
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_TAG:
						name = myParser.getName();
						if (name.equals("option")) {
							curCod = myParser.getAttributeValue(null, "value");
						}

						break;
					case XmlPullParser.TEXT:
						if (name.equals("option")) {
							curDes = myParser.getText();
						}
						break;
						
					case XmlPullParser.END_TAG:
						// Options with a missing or empty value attribute are skipped.
						if (name.equals("option") && curCod != null && !curCod.equals("")) {
							codModelli.add(curCod);
							modelli.add(curDes);
						}
					}
					event = myParser.next();
				}
				
				// zone
				inizidx = resstr.indexOf("<select id=\"aree\"");
				fineidx = resstr.indexOf("</select>", inizidx);
				campi = resstr.substring(inizidx, fineidx);
				campi = campi.replace("&#39","");
				xmlFactoryObject = XmlPullParserFactory.newInstance();
				myParser = xmlFactoryObject.newPullParser();
				stream = new ByteArrayInputStream(campi.getBytes());
				myParser.setInput(stream, null);
				event = myParser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_TAG:
						name = myParser.getName();
						if (name.equals("option")) {
							curCod = myParser.getAttributeValue(null, "value");
						}
						// falls through: on the start tag the description is reset
					case XmlPullParser.TEXT:
						if (name.equals("option")) {
							curDes = myParser.getText();
						}
						break;
						
					case XmlPullParser.END_TAG:
						if (name.equals("option") && curCod != null && !curCod.equals("")) {
							// The description is turned into a resource name with the same mapping
							// as in onCreate, then its localized text is looked up.
							curDes = curDes.replace(" ", "_").replace("-", "_");							
							strZone.add(curDes);
					       	int id = context.getResources().getIdentifier(curDes, "string", context.getPackageName());
					       	zone.add(context.getResources().getText(id));
							codZone.add(curCod);
						}
					}
					event = myParser.next();
				}

				
				// orari
				httpclient = new DefaultHttpClient();
				// The body is a UTC timestamp in yyyyMMddHH form, ten digits for year, month, day
				// and hour, parsed as the time of slot 1.
				httpGet = new HttpGet("http://www.lamma.rete.toscana.it/models/ventoemare/DATERUN.txt");
				response = httpclient.execute(httpGet);
				resstr = EntityUtils.toString(response.getEntity());				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date daterun = sdf.parse(resstr);
				SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE dd '-' 'h' HH 'UTC'");
				sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
				Calendar calendar = Calendar.getInstance();
				// Stays -1 if every slot is in the past. Otherwise it becomes i+1 for the first
				// slot later than now; for example, with the run 5.5 hours ago, i=6 (+6h) is the
				// first future slot, so currIndice is 7.
				currIndice = -1;
				// Slot offsets from the run time: i=0 is +0h, i=1..36 step hourly to +36h,
				// i=37..48 step by three hours to +72h, and i=49..56 step by six hours to +120h.
				// The step added after i=56 is never used.
				for (int i=0; i < 57; i++ ){
					if (currIndice == -1 && daterun.after(new Date())){
						currIndice = i+1;
					}
					String dtStr = sdf1.format(daterun);
					dtStr = dtStr.substring(0,1).toUpperCase() + dtStr.substring(1);
					orari.add(dtStr);
					calendar.setTime(daterun);
					if (i < 36)
						calendar.add(Calendar.HOUR, 1);
					else if (i < 48)
						calendar.add(Calendar.HOUR, 3);
					else
						calendar.add(Calendar.HOUR, 6);
					daterun = calendar.getTime();
				}
						
			} catch (Exception e) {
				Log.e("Error", e.toString());
				e.printStackTrace();
			}
		}
	}

	private void caricaMappa() {
		if (isNetworkAvailable()){
			try {
				// The sst model has a single image, so the index is forced to 1 and navigation is
				// disabled below.
				if (currCodModello.equals("sst"))
					currIndice = 1;
				// With the defaults this is urlBase followed by swh_H_web_1.png.
				String urlImg = urlBase + currCodModello + "_" + currCodZona + "_web_" +
						currIndice + ".png";
		        InputStream in = new java.net.URL(urlImg).openStream();
		        // BitmapFactory.decodeStream returns null when the bytes are not an image, and
		        // that null is then shown as an empty ImageView.
		        bmpMappa = BitmapFactory.decodeStream(in);
		        in.close();
		        Log.i("MAPPA: ", urlImg);
	            runOnUiThread(new Runnable() {
					public void  run() {
						ImageView mappa = (ImageView) findViewById(R.id.mappa);
				        mappa.setImageBitmap(bmpMappa);
					    // Alpha 0 hides the spinner while keeping it laid out; the loaders set it
					    // back to 1.
					    wait.setAlpha(0f);
					    if (currCodModello.equals("sst")){
					    	butNextMappa.setEnabled(false);
					    	butNextMappa.setAlpha(0.3f);
					    	butPrevMappa.setEnabled(false);
					    	butPrevMappa.setAlpha(0.3f);
					    	butAnim.setBackgroundResource(R.drawable.frecciaplay);
					    	butAnim.setEnabled(false);
					    	butAnim.setAlpha(0.3f);
					    }
					    else{
					    	// orari is 0-based and currIndice is 1-based, so slot 1 shows
					    	// orari[0]. With no such label (the menu load failed, or every slot
					    	// was past) the button keeps its text.
					    	if (currIndice >= 1 && currIndice <= orari.size())
					    		butOrari.setText(orari.get(currIndice-1).toString());
					    	// The checks below leave prev enabled only above slot 1, and next and
					    	// play enabled only below slot 57. A middle slot such as 10 gets all
					    	// three enabled.
					    	if (currIndice == 57){
						    	butNextMappa.setEnabled(false);
						    	butNextMappa.setAlpha(0.3f);
					        	butAnim.setBackgroundResource(R.drawable.frecciaplay);
						    	butAnim.setEnabled(false);
						    	butAnim.setAlpha(0.3f);
						    }
					    	if (currIndice > 1){
					        	butPrevMappa.setEnabled(true);
						    	butPrevMappa.setAlpha(0.8f);
					    	}
					    	if (currIndice < 57){
					        	butNextMappa.setEnabled(true);
						    	butNextMappa.setAlpha(0.8f);
					        	butAnim.setEnabled(true);
						    	butAnim.setAlpha(0.8f);
					    	}
					    	if (currIndice == 1){
					        	butPrevMappa.setEnabled(false);
						    	butPrevMappa.setAlpha(0.3f);
					    	}
					    }
					}
				});
			    this.setProgressBarIndeterminateVisibility(false);
			}
			catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * True only when there is an active network that reports itself connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the legend screen and still passes the item to the superclass.
        if (item.getItemId() == R.id.action_legenda) {
    		Intent vaiLegenda = new Intent(this, Legenda.class);
    		startActivity(vaiLegenda);
        }

		return super.onOptionsItemSelected(item);
	}

	public void onClick(View v) {
		// The lists are passed as extras, so the pickers see what the last menu load produced.
		if (v.getId() == R.id.butmodelli) {
			Intent vaiListaModelli = new Intent(this, ListaModelli.class);
			vaiListaModelli.putStringArrayListExtra("modelli", modelli);
			vaiListaModelli.putStringArrayListExtra("codmodelli", codModelli);
			startActivity(vaiListaModelli);
		}
		else if (v.getId() == R.id.butzone) {
			Intent vaiListaZone = new Intent(this, ListaZone.class);
			vaiListaZone.putStringArrayListExtra("zone", zone);
			vaiListaZone.putStringArrayListExtra("codzone", codZone);
			vaiListaZone.putStringArrayListExtra("strzone", strZone);
			startActivity(vaiListaZone);
		}
		else if (v.getId() == R.id.butorari) {
			Intent vaiListaOrari = new Intent(this, ListaOrari.class);
			vaiListaOrari.putStringArrayListExtra("orari", orari);
			startActivity(vaiListaOrari);
		}
		else if (v.getId() == R.id.butNextMappa) {
			wait.setAlpha(1f);
			// The new index is saved to CURRIDX before the load. Bounds come from the enabled
			// state that caricaMappa sets on the buttons.
			currIndice += 1;
			edit = settings.edit();
			edit.putInt("CURRIDX", currIndice);
			edit.commit();
			azione = "MAPPA";
			new Connection().execute();
		}
		else if (v.getId() == R.id.butPrevMappa) {
			wait.setAlpha(1f);
			currIndice -= 1;
			edit = settings.edit();
			edit.putInt("CURRIDX", currIndice);
			edit.commit();
			azione = "MAPPA";
			new Connection().execute();
		}
		else if (v.getId() == R.id.butAnim) {
			// A running timer means playback is on, so this press stops it and restores the play
			// icon.
			if (timer != null){
	        	butAnim.setBackgroundResource(R.drawable.frecciaplay);
		    	butAnim.setAlpha(0.8f);
		    	timer.cancel();
		    	timer = null;
			}
			else
			{
	        	butAnim.setBackgroundResource(R.drawable.pause);
		    	butAnim.setAlpha(0.8f);
	        	timer = new Timer();
	        	// Playback advances one image per second. Each step runs on the UI thread, like the
	        	// clicks that also move currIndice and timer. It stops by itself at slot 57 (or past
	        	// it, when next was pressed there), and pressing the button again cancels it; a step
	        	// already queued then does nothing.
	        	timer.scheduleAtFixedRate(new TimerTask() {
	        	    @Override
	        	    public void run() {
	        	      runOnUiThread(new Runnable() { public void run() {
	        			// Skips a step queued before the timer was cancelled.
	        			if (timer == null)
	        				return;
	        			if (currIndice >= 57){
	        	        	timer.cancel();
	        	        	timer = null;
	        			}
	        			else
	        			{	
	        				currIndice += 1;
	        				edit = settings.edit();
	        				edit.putInt("CURRIDX", currIndice);
	        				edit.commit();
	        				azione = "MAPPA";        			
	        				new Connection().execute();
	        			}
	        	      }});
	        	    }
	        	}, 0, 1000);
			}
		}
	}

}
