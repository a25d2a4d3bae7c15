package com.lanvitix.super4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.lanvitix.jb_clube.App;
import com.lanvitix.jb_clube.R;
import com.lanvitix.super4.classes.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import clubserver.ClubServer;

@RunWith(RobolectricTestRunner.class)
public class Super4Test {

    private static MainActivity open() throws Exception {
        com.lanvitix.jb_clube.MainActivity hub = App.menu("agente");
        DataSource.Prizes = null; // as at the app's first start: the game's first data update is awaited
        MainActivity super4 = App.openGame(hub, R.id.funcSuper4, MainActivity.class);
        // Prizes was cleared before opening, so a non-null value shows that the game's first data
        // update has arrived.
        App.idleUntil(() -> DataSource.Prizes != null);
        return super4;
    }

    private static View input(MainActivity super4) {
        // The game's input screen is the fragment in content_container; the guess buttons and
        // button5 are found in its view.
        return super4.getSupportFragmentManager().findFragmentById(R.id.content_container).getView();
    }

    /** Places the slip on the first draw; returns the ticket the server took. */
    private static ClubServer.Ticket place(View input) {
        input.findViewById(R.id.button5).performClick();
        Dialog raffles = ShadowDialog.getLatestDialog();
        ExpandableListView list = raffles.findViewById(R.id.listView1);
        // The draws are loaded after the dialog opens, so the first child can only be clicked once
        // a group exists.
        App.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        // Clicking child 0 of group 0 picks the first draw of the first group.
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
        raffles.findViewById(R.id.button11).performClick();
        App.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        int before = App.server.tickets.size();
        App.idleUntil(() -> App.server.tickets.size() > before);
        return App.server.tickets.get(App.server.tickets.size() - 1);
    }

    @Test
    public void ticketTotalIsStakeTimesGuessesTimesFour() throws Exception {
        MainActivity super4 = open();
        View input = input(super4);
        input.findViewById(R.id.bt_plus).performClick();
        input.findViewById(R.id.bt_plus).performClick();
        input.findViewById(R.id.imageButton).performClick();
        ClubServer.Ticket ticket = place(input);
        // Two plus presses and the surprise give three guesses: 1 × 3 × 4 = 12. The small delta is
        // needed because total is compared as a double.
        assertEquals(1 * 3 * 4, ticket.total, 0.001);
        Fragment game = super4.getSupportFragmentManager().findFragmentById(R.id.content_container);
        // The preview fragment is added as a child of the game fragment only after the server's
        // answer, so the test waits for it.
        App.idleUntil(() -> game.getChildFragmentManager().findFragmentByTag("fragment_post_registration") != null);
        String preview = App.text(game.getChildFragmentManager().findFragmentByTag("fragment_post_registration").getView());
        assertTrue(preview, preview.contains("CLUBE 2029") && preview.contains("Confira seu bilhete") && !preview.contains("null"));
    }

    @Test
    public void guessesAddedAfterTheSurpriseAreEachPlaced() throws Exception {
        View input = input(open());
        input.findViewById(R.id.imageButton).performClick();
        input.findViewById(R.id.bt_plus).performClick();
        // The surprise and then one plus press give two guesses: 1 × 2 × 4 = 8.
        assertEquals(1 * 2 * 4, place(input).total, 0.001);
    }
}
