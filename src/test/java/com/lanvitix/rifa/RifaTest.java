package com.lanvitix.rifa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.lanvitix.jb_clube.App;
import com.lanvitix.jb_clube.R;
import com.lanvitix.rifa.classes.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RifaTest {

    private MainActivity openRifa() throws Exception {
        com.lanvitix.jb_clube.MainActivity hub = App.menu("agente");
        MainActivity rifa = App.openGame(hub, R.id.funcRifa, MainActivity.class);
        // The raffle list becomes visible only once the raffles have been loaded, so buying can
        // start after this.
        App.idleUntil(() -> rifa.findViewById(R.id.listView1).getVisibility() == View.VISIBLE);
        return rifa;
    }

    /** Opens the first raffle, ticks its first free number and confirms; returns the buyer's form. */
    private Dialog buyFirstFreeNumber(MainActivity rifa, int[] bought) {
        ListView raffles = rifa.findViewById(R.id.listView1);
        // Clicking position 0 with a view from the adapter opens the "fragment_new_hunch" dialog
        // with that raffle's number grid.
        raffles.performItemClick(raffles.getAdapter().getView(0, null, raffles), 0, 0);
        App.idle();
        DialogFragment input = (DialogFragment) rifa.getSupportFragmentManager().findFragmentByTag("fragment_new_hunch");
        ListView grid = input.getView().findViewById(R.id.listView);
        // The grid's adapter is set only once the numbers have arrived, so waiting on it avoids
        // reading an empty grid.
        App.idleUntil(() -> grid.getAdapter() != null);
        ViewGroup row = (ViewGroup) grid.getAdapter().getView(0, null, grid);
        int i = 0;
        while (!row.getChildAt(i).isEnabled()) i++;
        // Each number view's tag holds its number, which the first test later turns back into a
        // grid position.
        bought[0] = (int) row.getChildAt(i).getTag();
        row.getChildAt(i).performClick();
        // button5 confirms the ticked numbers. The alert's positive button then opens the buyer's
        // form, which becomes the latest dialog.
        input.getView().findViewById(R.id.button5).performClick();
        App.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void numberBoughtIsThenShownAsSold() throws Exception {
        MainActivity rifa = openRifa();
        // The count is read before buying, so the wait below can end on a drop of exactly one.
        int available = DataSource.Raffles.get(0).NumbersAvailable;
        int[] bought = new int[1];
        Dialog form = buyFirstFreeNumber(rifa, bought);
        ((EditText) form.findViewById(R.id.editText1)).setText("Maria");
        ((EditText) form.findViewById(R.id.editText2)).setText("11987654321");
        form.findViewById(R.id.button1).performClick();
        // The sale is answered through the network, so the wait is on the raffle data rather than
        // a single idle.
        App.idleUntil(() -> DataSource.Raffles.get(0).NumbersAvailable == available - 1);
        Fragment post = rifa.getSupportFragmentManager().findFragmentByTag("fragment_new_hunch").getChildFragmentManager()
                .findFragmentByTag("fragment_post_registration");
        String preview = App.text(post.getView());
        // The absence of "null" shows that every field of the preview was filled in.
        assertTrue(preview, preview.contains("CLUBE 2029") && preview.contains("1o: R$ 500,00") && !preview.contains("null"));
        ListView raffles = rifa.findViewById(R.id.listView1);
        assertTrue(App.text(raffles).contains("Prêmio: R$ 500,00"));
        raffles.performItemClick(null, 0, 0);
        App.idle();
        DialogFragment input = (DialogFragment) rifa.getSupportFragmentManager().findFragmentByTag("fragment_new_hunch");
        ListView grid = input.getView().findViewById(R.id.listView);
        App.idleUntil(() -> grid.getAdapter() != null);
        // The grid has five numbers per row, so number n is in row n / 5, column n % 5; for
        // example, 12 is in row 2, column 2.
        ViewGroup row = (ViewGroup) grid.getAdapter().getView(bought[0] / 5, null, grid);
        assertFalse(row.getChildAt(bought[0] % 5).isEnabled());
    }

    @Test
    public void buyerPhoneWithoutElevenDigitsIsRefused() throws Exception {
        MainActivity rifa = openRifa();
        Dialog form = buyFirstFreeNumber(rifa, new int[1]);
        ((EditText) form.findViewById(R.id.editText1)).setText("Maria");
        ((EditText) form.findViewById(R.id.editText2)).setText("1198765432");
        form.findViewById(R.id.button1).performClick();
        // The toast is read right after the click, with no wait on the looper, because the phone
        // check refuses the form before anything is sent.
        assertEquals("Digite um telefone válido", ShadowToast.getTextOfLatestToast());
    }
}
