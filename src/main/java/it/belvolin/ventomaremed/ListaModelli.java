/*
 * Lets the user pick a forecast model from lists passed in the launching intent, where "modelli"
 * holds display names and "codmodelli" their codes, matched by index. The first seven names become
 * rows with fixed icons, shown through CelleListaModelliAdapter. A tap writes the chosen code and
 * name, plus the RICARICA action, into the default shared preferences and then closes the
 * activity.
 */
package it.belvolin.ventomaremed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListaModelli extends Activity {

	ListView mainListView;
	ArrayList listaVoci;
	ArrayList listaCodici;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_modelli);

		setTitle(R.string.Modelli);
		getActionBar().setIcon(R.drawable.modello);

		mainListView = (ListView) findViewById(R.id.lista);
		listaVoci = getIntent().getExtras().getStringArrayList("modelli");
		listaCodici = getIntent().getExtras().getStringArrayList("codmodelli");

		// Icons are tied to positions, not names, so the names list must have at least seven
		// entries in this order; with fewer, get throws IndexOutOfBoundsException.
		CelleListaModelli[] dati = new CelleListaModelli[] {
				new CelleListaModelli(R.drawable.altezzaonda, listaVoci.get(0).toString()),				
         		new CelleListaModelli(R.drawable.periodoonda, listaVoci.get(1).toString()),
         		new CelleListaModelli(R.drawable.vento, listaVoci.get(2).toString()),
				new CelleListaModelli(R.drawable.raffica, listaVoci.get(3).toString()),
				new CelleListaModelli(R.drawable.temp, listaVoci.get(4).toString()),
				new CelleListaModelli(R.drawable.precipitazioni, listaVoci.get(5).toString()),
				new CelleListaModelli(R.drawable.nuvole, listaVoci.get(6).toString())
				};
		
		CelleListaModelliAdapter myAdapter = new CelleListaModelliAdapter(this, R.layout.row_modello, dati);
		mainListView.setAdapter( myAdapter );

		// Store the chosen model and ask the caller to reload
		AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplication());
				SharedPreferences.Editor edit = settings.edit();
				// The tapped position indexes both lists, e.g. the third row reads element 2 of
				// each, so codmodelli must be at least as long as the rows shown.
				edit.putString("CURRCODMODELLO", listaCodici.get(position).toString());
				edit.putString("CURRDSMODELLO", listaVoci.get(position).toString());
				edit.putString("AZIONE", "RICARICA");
				// commit writes synchronously, so the values are stored before finish() closes the
				// screen.
				edit.commit();
				Log.d("COD", listaCodici.get(position).toString());
				Log.d("DS", listaVoci.get(position).toString());
				finish();
			}
		};

		mainListView.setOnItemClickListener(clickListener);
		
	}

	private static class ViewHolder 
	{
		public ImageView modIcona;
		public TextView modNome;
	}
	
	
}
