package com.lanvifen.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, as the README says (mvn -B test -Dtest=AppStart): the stub server,
 * then the manifest's Application and launcher activity; the app runs its own code for a few
 * seconds (-Dstart.seconds), following the activities it opens. Prints the screen that shows and
 * writes it to target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Screens.server();
        Activity activity = Screens.launch();
        for (int i = 0; i < Integer.getInteger("start.seconds", 3) * 10; i++) {
            Screens.idle(100);
            Activity next = Screens.follow(activity);
            activity = next != null ? next : activity;
        }
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing " + activity.getClass().getName() + ": " + Screens.texts(window)
                + "\nPicture of the window: target/screen.png");
    }
}
