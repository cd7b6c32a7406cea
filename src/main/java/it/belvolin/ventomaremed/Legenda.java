/*
 * Shows a fixed legend list of six rows, each pairing an icon drawable with a key string, rendered
 * by CelleListaModelliAdapter with the row_modello layout. The list is built once in onCreate, and
 * the only action bar item handled is action_settings, which is consumed without effect.
 */
package it.belvolin.ventomaremed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

public class Legenda extends Activity {
	final Context context = this;
	
	ListView mainListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legenda);
		
		setTitle(R.string.Modelli);
		getActionBar().setIcon(R.drawable.modello);

		
		mainListView = (ListView) findViewById(R.id.listaLegenda);
		
		// Keys use underscores in place of spaces, and the last row reuses the cloud icon.
		CelleListaModelli[] dati = new CelleListaModelli[] {
				new CelleListaModelli(R.drawable.altezzaonda, "ALTEZZA_ONDA"),				
         		new CelleListaModelli(R.drawable.periodoonda, "PERIODO_ONDA"),
         		new CelleListaModelli(R.drawable.vento, "VENTO_A_10m"),				
				new CelleListaModelli(R.drawable.precipitazioni, "PRECIPITAZIONI"),				
				new CelleListaModelli(R.drawable.nuvole, "NUVOLOSITA"),				
				new CelleListaModelli(R.drawable.nuvole, "CONVERSIONI")				
				};		 
		
		CelleListaModelliAdapter myAdapter = new CelleListaModelliAdapter(this, R.layout.row_modello, dati);
		mainListView.setAdapter( myAdapter );		
				
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.legenda, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// action_settings is consumed with no action; any other item goes to the default Activity
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
