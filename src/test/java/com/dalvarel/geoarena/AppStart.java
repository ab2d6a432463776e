/*
 * Launches the app once against the game server, prints its log to standard output and draws the
 * decor view into a bitmap that it saves as a PNG, so the start screen can be looked at by hand.
 * It asserts nothing and fails only if launching, drawing or writing the file fails.
 */
package com.dalvarel.geoarena;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: MainActivity in Robolectric, the app's host here, with the stand-in game server,
 * run until its first sync has ended. It prints the app's log and writes a picture of the screen
 * to target/screen.png. Run it with: mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    private static final File PICTURE = new File("target/screen.png");

    @Test
    public void start() throws Exception {
        // Set before launch so every log line from start-up is printed as it happens.
        ShadowLog.stream = System.out;
        this.launch();

        final View screen = this.activity.getWindow().getDecorView();
        // Sized from the decor view after launch has laid it out; Bitmap.createBitmap rejects a
        // zero width or height.
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress throws.
        try (OutputStream output = new FileOutputStream(PICTURE)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        System.out.println("The first sync has ended. Picture of the screen: " + PICTURE);
    }
}
