/*
 * Launches the app through the package's launcher intent under Robolectric with native graphics,
 * and waits for its loads to finish. It then prints the model, zone and time button labels, and
 * draws the window's decor view into a PNG under target.
 */
package it.belvolin.ventomaremed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does, under Robolectric, against the forecast site's stand-in:
 * mvn test -Dtest=Avvio. Prints the three button labels and writes target/avvio.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Avvio {

    @Test
    public void avvia() throws Exception {
        // Resolving the launcher intent exercises the manifest's launcher entry, and asSubclass
        // throws if that entry does not name a MainActivity class.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("it.belvolin.ventomaremed");
        MainActivity main = (MainActivity) Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(MainActivity.class), launcher)
                .setup().get();
        // Without this wait, the labels would show the state before the background loads' UI work
        // ran.
        MainActivityTest.attendi();
        System.out.println("Modello: " + main.butModelli.getText());
        System.out.println("Zona: " + main.butZone.getText());
        System.out.println("Orario: " + main.butOrari.getText());

        View schermo = main.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view, and native graphics mode lets draw
        // produce real pixels.
        Bitmap bmp = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(), Bitmap.Config.ARGB_8888);
        schermo.draw(new Canvas(bmp));
        // The relative path resolves against the working directory, so the target folder must
        // exist there.
        try (FileOutputStream out = new FileOutputStream("target/avvio.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Schermata: target/avvio.png");
    }
}
