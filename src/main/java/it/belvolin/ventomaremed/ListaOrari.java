/*
 * Shows the time entries passed as the "orari" string list in the launching intent, one plain text
 * row each. A tap saves the row index under CURRIDX in the default shared preferences, sets AZIONE
 * to RICARICA and closes the activity.
 */
package it.belvolin.ventomaremed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ListaOrari extends Activity {

	ListView mainListView;
	ArrayList listaVoci;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_orari);

		mainListView = (ListView) findViewById(R.id.listaorari);
		setTitle(R.string.Orari);
		getActionBar().setIcon(R.drawable.orologio);
		
		listaVoci = getIntent().getExtras().getStringArrayList("orari");

		// Each row shows its entry's string value in the stock single-line layout.
		ArrayAdapter myAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listaVoci);		

		mainListView.setAdapter( myAdapter );
		
		
		// Store the chosen time (1-based) and ask the caller to reload
		AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplication());
				SharedPreferences.Editor edit = settings.edit();
				// Tapping the first row (position 0) stores 1, and the fourth stores 4.
				edit.putInt("CURRIDX", position+1);
				edit.putString("AZIONE", "RICARICA");
				edit.commit();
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
		// action_settings is consumed without action; other ids go to the default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
