/*
 * Covers the app's start: the authorisation screen with the device id, an agent log-in to the
 * menu, a wrong password, and a sweep that clicks every clickable menu button and returns to the
 * menu each time.
 */
package com.lanvitix.jb_clube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Fragment screen(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    @Test
    public void startShowsDeviceIdAndRefusedAuthorisation() throws Exception {
        MainActivity a = App.start();
        View auth = screen(a).getView();
        // The register section becomes visible when authorisation is refused; its text view must
        // then show the device id.
        App.idleUntil(() -> auth.findViewById(R.id.llRegister).getVisibility() == View.VISIBLE);
        assertEquals(Globals.DEVICE_ID, ((TextView) auth.findViewById(R.id.textView39)).getText().toString());
    }

    @Test
    public void agentLogsInToTheMenuOfItsRegion() throws Exception {
        MainActivity a = App.menu("agente");
        String menu = App.text(screen(a).getView());
        // The message argument prints the whole menu text when the check fails.
        assertTrue(menu, menu.contains(a.getString(R.string.vendas)) && menu.contains(a.getString(R.string.keno)));
    }

    @Test
    public void wrongPasswordShowsTheAppsMessage() throws Exception {
        MainActivity a = App.start();
        App.login(a, "agente", "errada");
        App.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && App.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("incorreta"));
    }

    @Test
    public void eachMenuFunctionOpensItsScreen() throws Exception {
        MainActivity a = App.menu("agente");
        // The menu is rows of buttons: the outer loop walks the rows, the inner one each row's
        // buttons.
        ViewGroup rows = screen(a).getView().findViewById(R.id.rootView);
        int n = 0;
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View button = row.getChildAt(c);
                // Views without a click listener are skipped and not counted.
                if (!button.hasOnClickListeners()) continue;
                Fragment menu = screen(a);
                button.performClick();
                App.idle();
                // A function either starts another activity, checked only for a component, or
                // replaces the fragment or shows a dialog, after which back must return to the
                // menu before the next button.
                Intent started = shadowOf(a).getNextStartedActivity();
                if (started == null) {
                    App.idleUntil(() -> screen(a) != menu || ShadowDialog.getLatestDialog() != null);
                    a.onBackPressed();
                    App.idleUntil(() -> screen(a) instanceof FragmentDynamicMenu);
                } else assertNotNull(started.getComponent());
                n++;
            }
        }
        // More than 20 clicked buttons guards against the sweep finding an empty or different
        // layout and passing anyway.
        assertTrue(n > 20);
    }
}
