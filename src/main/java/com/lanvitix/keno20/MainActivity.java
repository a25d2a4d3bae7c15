/*
 * Shows the betslip screen in a portrait-locked, single-pane layout. On creation it starts the
 * NetServices login probe, initialises the printer agent and moves the shared login-status view
 * into this layout. It then shows the betslip fragment, empties the shared raffle list and asks
 * DataSource to reload it. Pressing back, whether on the activity or through the fragment's
 * listener, closes the activity instead of walking the fragment back stack.
 */
package com.lanvitix.keno20;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.keno20.classes.DataSource;
import com.lanvitix.keno20.classes.TicketPart;
import com.lanvitix.keno20.printer_agent.PrinterAgent;

public class MainActivity extends AppCompatActivity {

    private FragmentManager fragmentManager;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_one_pane);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // getInstance also resets the server base URL from the club info, so it must run before
        // testSSL builds its request URL.
        NetServices.getInstance(this).testSSL();

        // Must be assigned before loadOnePaneLayout, because switchToFragmentBetslip uses it.
        fragmentManager = getSupportFragmentManager();

        PrinterAgent.init(this);

        loadOnePaneLayout();

        //Limpar lista de sorteios
        if (DataSource.Raffles != null)
            DataSource.Raffles.clear();

        // The list is emptied in place rather than set to null, then a reload is requested.
        DataSource.updateRafflesData();
    }

    private void loadOnePaneLayout() {

        setContentView(R.layout.activity_main_one_pane);

        //Adiciona a barra de status de login no targeted frameLayout
        FrameLayout flLogin = findViewById(R.id.login_container);
        // Globals.loginStatus is one shared View, and a View can have only one parent. It is
        // detached from its previous container first, otherwise addView throws
        // IllegalStateException.
        if (Globals.loginStatus.getParent() != null)
            ((ViewGroup) Globals.loginStatus.getParent()).removeView(Globals.loginStatus);
        flLogin.addView(Globals.loginStatus);

        switchToFragmentBetslip();
    }

    /***
     * Show wait dialog
     * @param hideIn milliseconds
     */
    protected void showWaitDialog(long hideIn) {

        // One dialog is created lazily and reused by every later call.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(getString(R.string.aguarde_));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // With hideIn of zero or less, the dialog stays up until hideWaitDialog is called.
        if (hideIn > 0) {
            new Handler().postDelayed(this::hideWaitDialog, hideIn);
        }
    }

    protected void hideWaitDialog() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    private void switchToFragmentBetslip() {

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The fragment is pushed onto the back stack, but onBackPressed below finishes the
        // activity, so the back key never pops it.
        fragmentTransaction.replace(R.id.content_container, getBetslipFragment())
                .addToBackStack(fragmentBetslip.FRAGMENT_TAG);

        fragmentTransaction.commit();
    }

    private FragmentBetslip fragmentBetslip;

    private Fragment getBetslipFragment() {

        // A single FragmentBetslip instance is reused, and its listener is replaced on every call.
        if (fragmentBetslip == null)
            fragmentBetslip = new FragmentBetslip();

        // Placing a betslip and editing a part need no action here; only back is handled, by
        // closing the activity.
        fragmentBetslip.setListener(new FragmentBetslip.FragmentBetslipInterface() {
            @Override
            public void onBetslipPlaced() {

            }

            @Override
            public void onEditPart(TicketPart part) {

            }

            @Override
            public void onBackPressed() {
                MainActivity.this.finish();
            }
        });

        return fragmentBetslip;
    }

    /**
     * Replaces the default back handling, so the fragment back stack is never popped by the back
     * key.
     */
    @Override
    public void onBackPressed() {
        MainActivity.this.finish();
    }
}
