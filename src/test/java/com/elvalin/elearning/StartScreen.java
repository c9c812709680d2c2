/*
 * Starts the LMS server, builds the launcher screen under Robolectric, draws its window into a
 * bitmap and writes that bitmap to a PNG file, then stops the server. Native graphics mode makes
 * the drawing produce real pixels.
 */
package com.elvalin.elearning;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.LmsServer;

/** What Start runs: the stand-in server, then the launcher screen, drawn to target/start-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        LmsServer server = TestSupport.startServer();
        System.out.println("LMS stand-in at " + server.url());
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Runs the main looper on by half a second so that posts delayed during start-up reach
            // the screen before it is drawn.
            TestSupport.idleFor(500);
            View root = login.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to " + png.getAbsolutePath());
        } finally {
            // This sits in finally so that a failed draw or write still shuts the server down.
            server.stop();
        }
    }
}
