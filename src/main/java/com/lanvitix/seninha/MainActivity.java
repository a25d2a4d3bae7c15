/*
 * Hosts the betslip screen in a portrait, single-pane layout. onCreate prepares networking and the
 * printer, then builds the layout with the shared login status view and shows FragmentBetslip.
 * After that it clears the cached raffles in DataSource and asks for fresh prize and raffle data.
 * Back, whether from the activity or from the fragment, finishes the activity.
 */
package com.lanvitix.seninha;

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
import com.lanvitix.seninha.classes.DataSource;
import com.lanvitix.seninha.classes.TicketPart;
import com.lanvitix.seninha.printer_agent.PrinterAgent;

public class MainActivity extends AppCompatActivity {

    private FragmentManager fragmentManager;
    private FragmentBetslip fragmentBetslip;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_one_pane);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        NetServices services = NetServices.getInstance(this);
        services.testSSL();

        fragmentManager = getSupportFragmentManager();

        PrinterAgent.init(this);
        loadOnePaneLayout();

        // Raffles can be null before its first load, hence the check before clearing.
        if (DataSource.Raffles != null) {
            DataSource.Raffles.clear();
        }
        DataSource.updatePrizeData();
        DataSource.updateRafflesData();
    }

    private void loadOnePaneLayout() {
        setContentView(R.layout.activity_main_one_pane);
        FrameLayout flContainer = findViewById(R.id.login_container);
        // The login status view is a single shared instance, and a View can have only one parent,
        // so it is detached from any earlier container before it is added here.
        if (Globals.loginStatus.getParent() != null)
            ((ViewGroup) Globals.loginStatus.getParent()).removeView(Globals.loginStatus);
        flContainer.addView(Globals.loginStatus);

        switchToFragmentBetslip();
    }

    /**
     * One ProgressDialog is reused; a positive times hides it after that many milliseconds, while
     * 0 leaves it showing until hideWaitDialog.
     */
    protected void showWaitDialog(long times) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(getString(R.string.aguarde_));
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (times > 0)
            new Handler().postDelayed(this::hideWaitDialog, times);
    }

    protected void hideWaitDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    private void switchToFragmentBetslip() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // getBetslipFragment runs before the addToBackStack argument is evaluated, so
        // fragmentBetslip is already set when its tag is read.
        fragmentTransaction.replace(R.id.content_container, getBetslipFragment()).addToBackStack(fragmentBetslip.FRAGMENT_TAG);
        fragmentTransaction.commit();
    }

    private Fragment getBetslipFragment() {
        if (fragmentBetslip == null) {
            fragmentBetslip = new FragmentBetslip();
        }

        // The listener is set again on each call, on the same cached fragment.
        fragmentBetslip.setListener(new FragmentBetslip.FragmentBetslipInterface() {
            @Override
            public void onBackPressed() {
                finish();
            }

            @Override
            public void onBetslipPlaced() {
            }

            @Override
            public void onEditPart(TicketPart part) {
            }
        });

        return fragmentBetslip;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
