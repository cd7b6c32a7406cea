/*
 * Lets the user pick a zone from three parallel lists passed in the launching intent: "zone" gives
 * the display names, "codzone" the codes and "strzone" the descriptions, all aligned by index. A
 * tap stores the code and description at the tapped position in the default shared preferences,
 * sets AZIONE to RICARICA and closes the activity.
 */
package it.belvolin.ventomaremed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ListaZone extends Activity {

	ListView mainListView;
	ArrayList listaVoci;
	ArrayList listaCodici;
	ArrayList listaStringhe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_zone);
				
		setTitle(R.string.Zone);		

		mainListView = (ListView) findViewById(R.id.listazone);
		listaVoci = getIntent().getExtras().getStringArrayList("zone");
		listaCodici = getIntent().getExtras().getStringArrayList("codzone");
		// codzone and strzone need at least as many entries as zone, or a tap on a later row
		// throws IndexOutOfBoundsException.
		listaStringhe = getIntent().getExtras().getStringArrayList("strzone");

		getActionBar().setIcon(R.drawable.bussola);

		ArrayAdapter myAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listaVoci);		
		mainListView.setAdapter( myAdapter );

		// Store the chosen zone and ask the caller to reload
		AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplication());
				SharedPreferences.Editor edit = settings.edit();
				edit.putString("CURRCODZONA", listaCodici.get(position).toString());
				// The stored description comes from strzone, not from the name shown in the row,
				// which is what the log line below prints.
				edit.putString("CURRDSZONA", listaStringhe.get(position).toString());
				edit.putString("AZIONE", "RICARICA");
				edit.commit();
				Log.d("COD", listaCodici.get(position).toString());
				Log.d("DS", listaVoci.get(position).toString());
				finish();
			}
		};

		mainListView.setOnItemClickListener(clickListener);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so no items are added.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
