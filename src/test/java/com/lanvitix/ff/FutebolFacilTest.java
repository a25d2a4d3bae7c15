package com.lanvitix.ff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.lanvitix.ff.classes.DataSource;
import com.lanvitix.jb_clube.App;
import com.lanvitix.jb_clube.FragmentDynamicMenu;
import com.lanvitix.jb_clube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import clubserver.ClubServer;

@RunWith(RobolectricTestRunner.class)
public class FutebolFacilTest {
    private static final int[] GLYPHS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
    private static final int[] KEYS = {R.id.button0_1, R.id.button1_1, R.id.button2_1, R.id.button3_1, R.id.button4_1,
            R.id.button5_1, R.id.button6_1, R.id.button7_1, R.id.button8_1, R.id.button9_1};

    private MainActivity openFf() throws Exception {
        com.lanvitix.jb_clube.MainActivity hub = App.start();
        App.login(hub, "agente", "1234");
        App.idleUntil(() -> hub.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof FragmentDynamicMenu);
        MainActivity ff = App.openGame(hub, R.id.funcFutebolFacil, MainActivity.class);
        App.idleUntil(() -> ff.findViewById(R.id.button).isEnabled());
        return ff;
    }

    /** Picks the bet type in the Jogos dialog, keys the number on the glyph keypad and the value on the digit keys. */
    private View enterBet(MainActivity ff, String type, String number, String cents) {
        ff.findViewById(R.id.button).performClick();
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.root);
        for (int i = 0; i < rows.getChildCount(); i++)
            for (int j = 0; j < ((ViewGroup) rows.getChildAt(i)).getChildCount(); j++) {
                Button b = (Button) ((ViewGroup) rows.getChildAt(i)).getChildAt(j);
                if (b.getText().toString().equals(type)) b.performClick();
            }
        App.idle();
        View input = ff.getSupportFragmentManager().findFragmentById(R.id.content_container).getView();
        for (char c : number.toCharArray()) input.findViewById(GLYPHS[c - '0']).performClick();
        input.findViewById(R.id.imageView).performClick();
        for (char c : cents.toCharArray()) input.findViewById(KEYS[c - '0']).performClick();
        input.findViewById(R.id.imageView).performClick();
        App.idle();
        return input;
    }

    @Test
    public void slipIsPlaced() throws Exception {
        MainActivity ff = openFf();
        View input = enterBet(ff, "M", "1234", "500");
        input.findViewById(R.id.textView18).performClick();
        Dialog sorts = ShadowDialog.getLatestDialog();
        sorts.findViewById(R.id.button11).performClick();
        input.findViewById(R.id.imageView).performClick();
        App.idle();
        ff.findViewById(R.id.button10).performClick();
        App.idle();
        DialogFragment raffles = (DialogFragment) ff.getSupportFragmentManager().findFragmentByTag("fragment_raffles");
        ListView lv = raffles.getView().findViewById(R.id.lv);
        App.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        for (int level = 0; level < 3; level++) {
            lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
            App.idle();
        }
        raffles.getView().findViewById(R.id.button26).performClick();
        App.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        int before = App.server.tickets.size();
        App.idleUntil(() -> App.server.tickets.size() > before);
        ClubServer.Ticket ticket = App.server.tickets.get(App.server.tickets.size() - 1);
        assertEquals(9, ticket.product);
        assertEquals(5, ticket.total, 0.001);
        App.idleUntil(() -> ff.getSupportFragmentManager().findFragmentById(R.id.content_container)
                .getChildFragmentManager().findFragmentByTag("fragment_post_registration") != null);
        DialogFragment preview = (DialogFragment) ff.getSupportFragmentManager().findFragmentById(R.id.content_container)
                .getChildFragmentManager().findFragmentByTag("fragment_post_registration");
        String text = App.text(preview.getView());
        System.out.println(text);
        assertTrue(text, text.contains(ticket.code));
    }
}
