/*
 * Finds the activity the manifest marks with both the MAIN action and the LAUNCHER category,
 * starts it under Robolectric with native graphics, and runs the main looper for a fixed time. It
 * then draws the window's decor view into a bitmap and writes it as a PNG under target. The test
 * passes when the view has a width and the file is not empty.
 */
package com.taldanix.pump.hair.photoeditor.linakram;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertTrue;

/** The start command: opens the manifest's MAIN/LAUNCHER activity and leaves a picture of its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchAppTest {

    @Test
    public void launcherShowsItsScreen() throws Exception {
        // Started before the activity is built, so it is already running while the launcher is
        // created and during the wait below.
        TestSupport.startServer();
        Class<? extends Activity> launcher = findLauncher();
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        // The condition never holds, so this always runs the main looper for about 1.5 s, giving
        // delayed posts time to run; the false result is ignored.
        TestSupport.idleUntil(() -> false, 1500);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Resolved against the working directory; target must already exist, or opening the stream
        // throws.
        File png = new File("target", launcher.getSimpleName() + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + launcher.getName() + ": " + png);
        assertTrue(root.getWidth() > 0 && png.length() > 0);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> findLauncher() throws Exception {
        // The factory is not namespace-aware by default, so attributes are looked up by their
        // literal prefixed names, such as android:name.
        Element manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
        NodeList activities = manifest.getElementsByTagName("activity");
        for (int i = 0; i < activities.getLength(); i++) {
            Element activity = (Element) activities.item(i);
            String filter = "";
            // Joins the android:name of every element below the activity. For example, an action
            // MAIN and a category LAUNCHER give "android.intent.action.MAIN
            // android.intent.category.LAUNCHER ", which passes both checks below.
            NodeList names = activity.getElementsByTagName("*");
            for (int j = 0; j < names.getLength(); j++) {
                filter += ((Element) names.item(j)).getAttribute("android:name") + " ";
            }
            if (filter.contains("android.intent.action.MAIN") && filter.contains("android.intent.category.LAUNCHER")) {
                // The class name is the manifest's package attribute with the activity's
                // android:name appended exactly as written.
                return (Class<? extends Activity>) Class.forName(manifest.getAttribute("package")
                        + activity.getAttribute("android:name"));
            }
        }
        throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
    }
}
