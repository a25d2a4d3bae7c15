package com.lanvitix.keno20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.lanvitix.jb_clube.App;
import com.lanvitix.jb_clube.FragmentDynamicMenu;
import com.lanvitix.jb_clube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

import clubserver.ClubServer;

/** Keno 20, Lotinha, Quininha, Seninha and Quina Brasil: from the hub's menu to a placed ticket's preview. */
@RunWith(RobolectricTestRunner.class)
public class NumberGamesTest {

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the game from the menu, adds a random part and a part of the first picks numbers, places them on two draws. */
    private static void plays(int function, int digit, int picks, Supplier<Object> prizes) throws Exception {
        com.lanvitix.jb_clube.MainActivity a = App.start();
        App.login(a, "agente", "1234");
        App.idleUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof FragmentDynamicMenu);
        a.onFunction(function);
        Intent intent = shadowOf(a).getNextStartedActivity();
        App.hub.pause();
        ActivityController<? extends AppCompatActivity> c = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(AppCompatActivity.class), intent).setup();
        AppCompatActivity game = c.get();
        App.idleUntil(() -> prizes.get() != null);
        View slip = game.getSupportFragmentManager().findFragmentById(R.id.content_container).getView();

        slip.findViewById(R.id.button27).performClick();
        dialog().findViewById(R.id.button4).performClick();
        slip.findViewById(R.id.button).performClick();
        App.idle();
        View input = ((DialogFragment) game.getSupportFragmentManager().findFragmentByTag("fragment_new_hunch")).getView();
        ViewGroup grid = input.findViewById(R.id.bts_root);
        int cols = ((ViewGroup) grid.getChildAt(0)).getChildCount();
        for (int i = 0; i < picks; i++) ((ViewGroup) grid.getChildAt(i / cols)).getChildAt(i % cols).performClick();
        input.findViewById(R.id.button).performClick();
        ((EditText) dialog().findViewById(R.id.editText1)).setText("200");
        dialog().findViewById(R.id.button1).performClick();
        input.findViewById(R.id.button5).performClick();
        App.idle();

        slip.findViewById(R.id.button10).performClick();
        Dialog raffles = dialog();
        ExpandableListView list = raffles.findViewById(R.id.listView1);
        App.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        for (int i = 0; i < 2; i++) list.getExpandableListAdapter().getChildView(0, i, false, null, list).performClick();
        raffles.findViewById(R.id.button11).performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fragment betslip = game.getSupportFragmentManager().findFragmentById(R.id.content_container);
        App.idleUntil(() -> betslip.getChildFragmentManager().findFragmentByTag("fragment_post_registration") != null);
        App.idle();
        String preview = App.text(betslip.getChildFragmentManager().findFragmentByTag("fragment_post_registration").getView());
        ClubServer.Ticket t = App.server.tickets.get(App.server.tickets.size() - 1);
        assertTrue(t.code, t.code.startsWith(String.valueOf(digit)));
        assertEquals(6, t.total, 0.001); // (R$ 1,00 random + R$ 2,00 picked) on two draws
        assertTrue(preview, preview.matches("(?s).*01\\D{1,3}02\\D{1,3}03.*") && preview.matches("(?s).*total *: *R\\$6,00.*"));
        System.out.println(preview);
    }

    @Test
    public void keno() throws Exception {
        plays(R.id.funcKeno, 4, 3, () -> com.lanvitix.keno20.classes.DataSource.Prizes);
    }

    @Test
    public void lotinha() throws Exception {
        plays(R.id.funcLotinha, 6, 16, () -> com.lanvitix.lotinha.classes.DataSource.Prizes);
    }

    @Test
    public void quininha() throws Exception {
        plays(R.id.funcQuina, 3, 6, () -> com.lanvitix.quininha.classes.DataSource.Prizes);
    }

    @Test
    public void seninha() throws Exception {
        plays(R.id.funcSeninha, 2, 7, () -> com.lanvitix.seninha.classes.DataSource.Prizes);
    }

    @Test
    public void quinaBrasil() throws Exception {
        plays(R.id.funcQuinaBr, 8, 13, () -> com.lanvitix.quinabr.classes.DataSource.Prizes);
    }
}
