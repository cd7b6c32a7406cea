/*
 * Drives MainActivity under Robolectric against the forecast site and checks first-start defaults,
 * slot navigation, playback, choices coming back from the list activities, the legend menu and the
 * no-network case. Loads run on AsyncTask's serial queue, and attendi waits behind them before
 * running their UI work. aspetta lets wall-clock time pass for playback. A choice reaches
 * MainActivity only through shared preferences: a test taps a list or writes the preferences
 * itself, then torna pauses and resumes the same activity.
 */
package it.belvolin.ventomaremed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** The main screen's jobs, against the forecast site's stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The controller is kept so that torna can pause and resume the same activity instance.
     */
    ActivityController<MainActivity> controller;
    MainActivity main;

    /** Waits for the loads already started (one serial AsyncTask queue), then runs their UI work. */
    static void attendi() throws InterruptedException {
        // The serial executor runs tasks in the order they were submitted, so the latch counts
        // down only after every earlier load has finished its background work.
        CountDownLatch fatto = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(fatto::countDown);
        fatto.await();
        // Idling runs the results those loads posted to the main looper. A load started by that UI
        // work is not waited for, so call this again when one is expected.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms pass with the main looper running, as on a device. */
    static void aspetta(long ms) throws InterruptedException {
        // Sleeps 50 ms at a time and idles the looper after each sleep, so posted main-thread work
        // runs close to its due time, overshooting by at most one sleep.
        for (long fine = System.currentTimeMillis() + ms; System.currentTimeMillis() < fine; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    MainActivity avvia() throws InterruptedException {
        // setup brings the activity to resumed, and attendi then completes the loads queued during
        // startup.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        attendi();
        return main;
    }

    /** Starts the activity that MainActivity asked for, with its intent. */
    Intent chiesta(int bottone) {
        // Robolectric records the started intent instead of launching it, and
        // getNextStartedActivity removes it, so each call returns the intent from this click.
        main.findViewById(bottone).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The forecast times that MainActivity hands on to ListaOrari. */
    java.util.List<String> orari() {
        return chiesta(R.id.butorari).getStringArrayListExtra("orari");
    }

    /** Back in MainActivity after a choice: onResume reloads. */
    void torna() throws InterruptedException {
        // Callers first set AZIONE to RICARICA, as the list activities do, so the resume reloads.
        controller.pause().resume();
        attendi();
    }

    static String etichetta(android.widget.Button bottone) {
        return bottone.getText().toString();
    }

    @Test
    public void firstStartStoresDefaultsAndShowsTheNextHour() throws Exception {
        // With empty preferences, the first start writes the defaults for wave height and the
        // western Mediterranean.
        avvia();
        assertEquals("swh", ListeTest.settings().getString("CURRCODMODELLO", ""));
        assertEquals("ALTEZZA_ONDA", ListeTest.settings().getString("CURRDSMODELLO", ""));
        assertEquals("H", ListeTest.settings().getString("CURRCODZONA", ""));
        assertEquals("MED_OCC", ListeTest.settings().getString("CURRDSZONA", ""));
        assertEquals("Altezza onda", etichetta(main.butModelli));
        assertEquals("Mediterraneo occidentale", etichetta(main.butZone));
        // The counts of 7 models, 40 zones and 57 times come from the site page and its run
        // length.
        assertEquals(7, chiesta(R.id.butmodelli).getStringArrayListExtra("codmodelli").size());
        assertEquals(40, chiesta(R.id.butzone).getStringArrayListExtra("zone").size());
        assertEquals(57, orari().size());

        ImageView mappa = (ImageView) main.findViewById(R.id.mappa);
        assertTrue(mappa.getDrawable() instanceof BitmapDrawable);
        assertEquals(main.bmpMappa, ((BitmapDrawable) mappa.getDrawable()).getBitmap());
        // The expected suffix is one hour from now, formatted in UTC. For example, at 14:20 UTC on
        // the 12th it is "12 - h 15 UTC".
        Calendar prossima = Calendar.getInstance();
        prossima.add(Calendar.HOUR, 1);
        SimpleDateFormat utc = new SimpleDateFormat("dd '-' 'h' HH 'UTC'");
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String ora = utc.format(prossima.getTime());
        assertTrue(etichetta(main.butOrari), etichetta(main.butOrari).endsWith(ora));
    }

    @Test
    public void nextAndPreviousMoveOneSlotWithinOneTo57() throws Exception {
        avvia();
        int slot = main.currIndice;
        main.butNextMappa.performClick();
        attendi();
        assertEquals(slot + 1, main.currIndice);
        assertEquals(slot + 1, ListeTest.settings().getInt("CURRIDX", 0));
        // currIndice is one-based and the time list is zero-based, so at slot + 1 the label is
        // entry slot. For example, slot 5 moves to 6 and shows entry 5.
        assertEquals(orari().get(slot), etichetta(main.butOrari));
        main.butPrevMappa.performClick();
        attendi();
        assertEquals(slot, ListeTest.settings().getInt("CURRIDX", 0));

        // Writing CURRIDX together with RICARICA works like a list choice. Slot 1 disables
        // previous, and slot 57 disables next and play.
        ListeTest.settings().edit().putInt("CURRIDX", 1).putString("AZIONE", "RICARICA").commit();
        torna();
        assertFalse(main.butPrevMappa.isEnabled());
        assertTrue(main.butNextMappa.isEnabled());
        ListeTest.settings().edit().putInt("CURRIDX", 57).putString("AZIONE", "RICARICA").commit();
        torna();
        assertTrue(main.butPrevMappa.isEnabled());
        assertFalse(main.butNextMappa.isEnabled());
        assertFalse(main.butAnim.isEnabled());
    }

    @Test
    public void playAdvancesEverySecondUntilPressedAgain() throws Exception {
        avvia();
        int slot = main.currIndice;
        // Play swaps the background to the pause drawable and advances one slot per second, so at
        // least two steps have run within 2.5 s.
        main.butAnim.performClick();
        assertEquals(R.drawable.pause, shadowOf(main.butAnim.getBackground()).getCreatedFromResId());
        aspetta(2500);
        main.butAnim.performClick();
        attendi();
        assertEquals(R.drawable.frecciaplay, shadowOf(main.butAnim.getBackground()).getCreatedFromResId());
        int fermo = main.currIndice;
        assertTrue(fermo >= slot + 2);
        assertEquals(orari().get(fermo - 1), etichetta(main.butOrari));
        // Another 1.5 s with playback stopped must leave the slot unchanged.
        aspetta(1500);
        attendi();
        assertEquals(fermo, main.currIndice);

        // Next pressed at slot 57 before its map has disabled the button: playback still stops.
        ListeTest.settings().edit().putInt("CURRIDX", 56).putString("AZIONE", "RICARICA").commit();
        torna();
        // From 56, the manual next brings the slot to 57 and one timer step takes it to 58.
        // Playback has ended by then, and the timer has been cleared.
        main.butAnim.performClick();
        aspetta(300);
        main.butNextMappa.performClick();
        aspetta(1500);
        assertEquals(58, main.currIndice);
        assertNull(main.timer);
    }

    @Test
    public void choicesMadeInTheListsReloadTheMap() throws Exception {
        avvia();
        // Each list is started with the intent MainActivity built, so row positions follow the
        // site's order, and zone row 7 is GL.
        Intent intent = chiesta(R.id.butzone);
        ListaZone zone = ListeTest.avvia(ListaZone.class, intent);
        ListeTest.tocca(ListeTest.lista(zone, R.id.listazone), 7);
        torna();
        assertEquals("GL", main.currCodZona);
        assertEquals("Golfo del Leone", etichetta(main.butZone));

        intent = chiesta(R.id.butorari);
        ListaOrari orari = ListeTest.avvia(ListaOrari.class, intent);
        ListeTest.tocca(ListeTest.lista(orari, R.id.listaorari), 2);
        torna();
        assertEquals(3, main.currIndice);
        assertEquals(orari().get(2), etichetta(main.butOrari));

        // Clearing the bitmap first shows that the model change loads a new map.
        main.bmpMappa = null;
        intent = chiesta(R.id.butmodelli);
        ListaModelli modelli = ListeTest.avvia(ListaModelli.class, intent);
        ListeTest.tocca(ListeTest.lista(modelli, R.id.lista), 4);
        torna();
        assertEquals("sst", main.currCodModello);
        assertEquals("Temperatura mare", etichetta(main.butModelli));
        assertNotNull(main.bmpMappa);
        // Choosing sst resets to slot 1. The site serves a single sst slot, and all three
        // navigation buttons end disabled.
        assertEquals(1, main.currIndice);
        assertFalse(main.butNextMappa.isEnabled());
        assertFalse(main.butPrevMappa.isEnabled());
        assertFalse(main.butAnim.isEnabled());
    }

    @Test
    public void legendaMenuItemOpensTheLegend() throws Exception {
        avvia();
        // RoboMenu lets the options menu be inflated and searched without an action bar.
        RoboMenu menu = new RoboMenu(main);
        assertTrue(main.onCreateOptionsMenu(menu));
        main.onOptionsItemSelected(menu.findItem(R.id.action_legenda));
        assertEquals(Legenda.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoActiveNetworkNothingIsLoaded() throws Exception {
        // The active network info is saved so that it can be restored later in the test.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo rete = cm.getActiveNetworkInfo();
        // With no active network, startup loads nothing: the model and time lists come through
        // empty and no map is set.
        shadowOf(cm).setActiveNetworkInfo(null);
        avvia();
        assertTrue(chiesta(R.id.butmodelli).getStringArrayListExtra("codmodelli").isEmpty());
        assertTrue(orari().isEmpty());
        assertNull(main.bmpMappa);

        // The network comes back with the time list still empty: the next map shows.
        shadowOf(cm).setActiveNetworkInfo(rete);
        // Next still fetches a map once the network is back, even though the time list was never
        // loaded.
        main.butNextMappa.performClick();
        attendi();
        assertNotNull(main.bmpMappa);
    }
}
