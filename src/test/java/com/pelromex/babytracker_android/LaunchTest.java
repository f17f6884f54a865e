/*
 * Prepares the app through StartTestSupport, resolves the launcher intent reported by the package
 * manager, and starts MainActivity4 from that intent. A polling wait then holds until the first
 * fragment has settled with its data. The decor view is drawn into an ARGB_8888 bitmap of its
 * laid-out size and written out as a PNG. The printed lines name the application, launcher class,
 * activity, fragment, picture path, picture size and graphics mode.
 */
package com.pelromex.babytracker_android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelromex.babytracker_android.activities.BabyInfoActivity4;
import com.pelromex.babytracker_android.activities.HomeActivity4;
import com.pelromex.babytracker_android.activities.MainActivity4;
import com.pelromex.babytracker_android.activities.StartTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (mvn test -Dtest=LaunchTest): starts the app from its launcher as a fresh
 * install, prints the activity and the fragment on screen and saves a picture of the screen to
 * target/launch.png. The picture has real pixels under Robolectric's native graphics
 * (-Drobolectric.graphicsMode=NATIVE, which its native runtime offers on x86_64 Linux, macOS and
 * Windows, not on Arm Linux); under the default legacy graphics only the plain colour fills are
 * drawn, no text or images.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LaunchTest {

    @Test
    public void launch() throws Exception {
        // This runs before anything reads the application, so the launch below starts from the
        // state it prepares.
        StartTestSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getLaunchIntentForPackage returns null when the package declares no launcher activity,
        // so that case fails here with a NullPointerException.
        System.out.println("Launcher: " + launcher.getComponent().getClassName());

        MainActivity4 main = StartTestSupport.launch(launcher);
        // The first screen comes once the database has answered the home screen.
        // With no baby yet that is the baby info input; with one, the home showing its name.
        StartTestSupport.waitUntil("the first screen", () -> {
            Fragment f = StartTestSupport.shown(main);
            TextView name = main.findViewById(R.id.main_name);
            // A home fragment alone does not end the wait. Its name view must already hold text,
            // which shows that the baby has been loaded onto it.
            return f instanceof BabyInfoActivity4
                    || (f instanceof HomeActivity4 && name != null && name.getText().length() > 0);
        });
        Fragment shown = StartTestSupport.shown(main);
        System.out.println("Activity: " + main.getClass().getName());
        System.out.println("Fragment: " + shown.getClass().getName());

        View screen = main.getWindow().getDecorView();
        // A zero size would mean the window was never laid out, and createBitmap rejects zero
        // dimensions.
        assertTrue(screen.getWidth() > 0 && screen.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        // Creates the target folder when it does not exist yet; mkdirs does nothing when it
        // already does.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect. compress returns false when
            // encoding fails, which fails the test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        assertNotNull(shown);
        // ConfigurationRegistry reports the graphics mode this run actually uses. That tells
        // whether the saved picture has real pixels or only colour fills.
        System.out.println("Screen picture: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight()
                + ", graphics " + ConfigurationRegistry.get(GraphicsMode.Mode.class) + ")");
    }
}
