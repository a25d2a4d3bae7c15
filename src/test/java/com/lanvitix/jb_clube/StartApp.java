/*
 * One test method runs the whole sequence: server up and pointed at, launcher resolved from the
 * package's launch intent, a timed idle loop, an explicit measure, layout and draw of the decor
 * view, then server stopped.
 */
package com.lanvitix.jb_clube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import clubserver.ClubServer;

/** The start command (see README): launches the manifest's launcher activity in Robolectric with the stand-ins
 * running, saves a screenshot to target/start.png and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ClubServer server = new ClubServer();
        server.start();
        server.pointApp();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent only names the class, so it is loaded by name and narrowed to Activity
        // for buildActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Wall-clock loop: about 3000 ms of idling with 10 ms sleeps, giving work on other threads
        // time to post back to the main looper.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            App.idle();
            Thread.sleep(10);
        }
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 480x800 so that it matches the bitmap
        // it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + launcher.getName() + " (screenshot: target/start.png)\n" + App.text(root));
        server.stop();
    }
}
