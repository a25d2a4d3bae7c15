package com.lanvitix.jb_clube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import clubserver.ClubServer;

/** Test helper: the club server's stand-in, the app's start, and waiting for the network. */
public final class App {
    public static ClubServer server;
    public static String base; // the stand-in's host:port/
    public static ActivityController<MainActivity> hub;

    /** A fresh stand-in pointed at by the app's settings, then MainActivity started as the launcher starts it. */
    public static MainActivity start() throws Exception {
        if (server != null) server.stop();
        server = new ClubServer();
        base = server.start();
        server.pointApp();
        hub = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> !NetServices.initializing && Globals.clubInfo != null);
        return hub.get();
    }

    /** Behind the licence check (its success callback), logs in through the app's log-in dialog. */
    public static void login(MainActivity a, String user, String password) {
        a.onResult(true);
        idle();
        View v = dialogView(a, "login");
        ((EditText) v.findViewById(R.id.editText1)).setText(user);
        ((EditText) v.findViewById(R.id.editText2)).setText(password);
        v.findViewById(R.id.button1).performClick();
        idleUntil(() -> Globals.userInfo != null || a.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof FragmentDynamicMenu);
    }

    /** Starts the app and logs the user (password 1234) in, up to the menu. */
    public static MainActivity menu(String user) throws Exception {
        MainActivity a = start();
        login(a, user, "1234");
        idleUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof FragmentDynamicMenu);
        return a;
    }

    /** Taps a game's menu function: the hub pauses as Android pauses it, then the game's activity starts. */
    public static <T extends Activity> T openGame(MainActivity a, int function, Class<T> game) {
        a.onFunction(function);
        Intent intent = shadowOf(a).getNextStartedActivity();
        hub.pause();
        return Robolectric.buildActivity(game, intent).setup().get();
    }

    static View dialogView(MainActivity a, String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getView();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds (Volley answers through it), for 15 s at most. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // the app's own timers run as time passes
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** All text that the view shows, one view a line. */
    public static String text(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0)
            sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
