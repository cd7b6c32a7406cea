/*
 * Starts each list activity directly with the string-list extras it expects, lays out its ListView
 * so its rows exist as children, taps a row and reads back the default shared preferences. Each
 * choice test expects the activity to store the choice, set AZIONE to RICARICA and finish. The
 * legend test only checks its rows. MainActivityTest reuses the static helpers to drive the lists
 * with the intents that MainActivity builds.
 */
package it.belvolin.ventomaremed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The list screens, started with the extras that MainActivity sends them. */
@RunWith(RobolectricTestRunner.class)
public class ListeTest {

    /**
     * setup runs create, start and resume, so the list is filled before the test reads it.
     */
    static <T extends Activity> T avvia(Class<T> classe, Intent intent) {
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    static ListView lista(Activity activity, int id) {
        ListView lista = (ListView) activity.findViewById(id);
        // Under Robolectric a ListView has no child views until it is measured and laid out. The
        // 2000-pixel height leaves room for the rows these tests touch, so getChildAt(riga) is the
        // row at adapter position riga.
        lista.measure(0, 0);
        lista.layout(0, 0, 480, 2000);
        return lista;
    }

    static void tocca(ListView lista, int riga) {
        // Goes through the list's item click listener as a tap would, passing the row view, its
        // position and the adapter's id for it.
        lista.performItemClick(lista.getChildAt(riga), riga, lista.getItemIdAtPosition(riga));
    }

    static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static ArrayList<String> elenco(String... voci) {
        // Makes a mutable ArrayList copy, because putStringArrayListExtra takes an ArrayList.
        return new ArrayList<>(Arrays.asList(voci));
    }

    @Test
    public void listaModelliShowsSevenRowsAndStoresTheChoice() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListaModelli.class)
                .putStringArrayListExtra("modelli", elenco("ALTEZZA ONDA", "PERIODO ONDA", "VENTO A 10m",
                        "RAFFICA", "TEMPERATURA MARE", "PRECIPITAZIONI", "NUVOLOSITA"))
                .putStringArrayListExtra("codmodelli", elenco("swh", "mwp", "wind", "gust", "sst", "prec", "tcc"));
        ListaModelli activity = avvia(ListaModelli.class, intent);
        ListView lista = lista(activity, R.id.lista);
        assertEquals(7, lista.getAdapter().getCount());
        assertEquals("VENTO A 10m", ((TextView) lista.getChildAt(2).findViewById(R.id.testo)).getText().toString());
        // A non-null drawable shows that the adapter set an icon resource on the row.
        assertTrue(((ImageView) lista.getChildAt(2).findViewById(R.id.icona)).getDrawable() != null);

        tocca(lista, 4);
        assertEquals("sst", settings().getString("CURRCODMODELLO", ""));
        assertEquals("TEMPERATURA MARE", settings().getString("CURRDSMODELLO", ""));
        assertEquals("RICARICA", settings().getString("AZIONE", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listaZoneStoresTheCodeAndItsStringName() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListaZone.class)
                .putStringArrayListExtra("zone", elenco("Mediterraneo", "Mediterraneo occidentale", "Golfo del Leone"))
                .putStringArrayListExtra("codzone", elenco("M", "H", "GL"))
                .putStringArrayListExtra("strzone", elenco("MEDITERRANEO", "MED_OCC", "GOLFO_DEL_LEONE"));
        ListaZone activity = avvia(ListaZone.class, intent);
        ListView lista = lista(activity, R.id.listazone);
        assertEquals(3, lista.getAdapter().getCount());

        tocca(lista, 2);
        assertEquals("GL", settings().getString("CURRCODZONA", ""));
        assertEquals("GOLFO_DEL_LEONE", settings().getString("CURRDSZONA", ""));
        assertEquals("RICARICA", settings().getString("AZIONE", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listaOrariStoresTheOneBasedSlot() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListaOrari.class)
                .putStringArrayListExtra("orari", elenco("Sabato 12 - h 00 UTC", "Sabato 12 - h 01 UTC",
                        "Sabato 12 - h 02 UTC", "Sabato 12 - h 03 UTC"));
        ListaOrari activity = avvia(ListaOrari.class, intent);
        ListView lista = lista(activity, R.id.listaorari);

        tocca(lista, 2);
        // Positions are zero-based but the stored slot is one-based, so tapping row 2 stores 3.
        assertEquals(3, settings().getInt("CURRIDX", 0));
        assertEquals("RICARICA", settings().getString("AZIONE", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void legendaShowsItsSixRows() {
        // Legenda gets no extras, so its six rows come from the activity itself.
        Legenda activity = avvia(Legenda.class, new Intent());
        ListView lista = lista(activity, R.id.listaLegenda);
        assertEquals(6, lista.getAdapter().getCount());
        assertEquals("CONVERSIONI", ((TextView) lista.getChildAt(5).findViewById(R.id.testo)).getText().toString());
    }
}
