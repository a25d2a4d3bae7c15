/*
 * Single-screen host that locks portrait orientation, starts the network check, sets up the
 * printer agent, places the shared login status view and shows the betslip fragment. It then
 * refreshes cached raffle data. A back press from the activity or from the fragment finishes the
 * activity.
 */
package com.lanvitix.quininha;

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
import com.lanvitix.quininha.classes.DataSource;
import com.lanvitix.quininha.classes.TicketPart;
import com.lanvitix.quininha.printer_agent.PrinterAgent;

public class MainActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;
    private FragmentManager fragmentManager;
    private FragmentBetslip fragmentBetslip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_one_pane);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // getInstance also resets the server URL from club settings, and testSSL then probes the
        // login service to end NetServices' initializing state.
        NetServices.getInstance(this).testSSL();
        fragmentManager = getSupportFragmentManager();
        PrinterAgent.init(this);

        loadOnePaneLayout();

        // Cached raffles are emptied before the refresh, so no entries from an earlier session
        // remain.
        if (DataSource.Raffles != null) {
            DataSource.Raffles.clear();
        }
        DataSource.updateRafflesData();
    }


    private void loadOnePaneLayout() {
        setContentView(R.layout.activity_main_one_pane);
        FrameLayout fl = findViewById(R.id.login_container);
        // The login status view is one shared instance; it is detached from any earlier parent
        // first, because a view can have only one parent.
        if (Globals.loginStatus.getParent() != null)
            ((ViewGroup) Globals.loginStatus.getParent()).removeView(Globals.loginStatus);
        fl.addView(Globals.loginStatus);
        switchToFragmentBetslip();
    }

    @SuppressWarnings({"SameParameterValue"})
    protected void showWaitDialog(long time) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.aguarde_));
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (time > 0) {
            new Handler().postDelayed(this::hideWaitDialog, time);
        }
    }

    protected void hideWaitDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void switchToFragmentBetslip() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // getBetslipFragment() is evaluated before the tag argument, so fragmentBetslip is already
        // set when FRAGMENT_TAG is read.
        ft.replace(R.id.content_container, getBetslipFragment()).addToBackStack(fragmentBetslip.FRAGMENT_TAG);
        ft.commit();
    }

    private Fragment getBetslipFragment() {
        if (fragmentBetslip == null) {
            fragmentBetslip = new FragmentBetslip();
        }
        // The listener is set on every call; only the fragment's back request acts here, finishing
        // the activity.
        fragmentBetslip.setListener(new FragmentBetslip.FragmentBetslipInterface() {
            @Override
            public void onEditPart(TicketPart ticketPart) {
            }

            @Override
            public void onBetslipPlaced() {
            }

            @Override
            public void onBackPressed() {
                finish();
            }
        });
        return fragmentBetslip;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
