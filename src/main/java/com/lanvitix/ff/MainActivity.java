/*
 * Hosts the betting flow in a single portrait pane: it starts the network and printer services,
 * shows the betslip fragment, and swaps in the bet input fragment when a bet type is chosen or a
 * ticket part is edited. A placed part is added to the current Betslip, either at top level or
 * under its parent part. The back stack is then popped to return to the betslip, which is
 * refreshed. Both fragments are created once and reused, and back navigation closes the activity.
 */
package com.lanvitix.ff;

import android.annotation.SuppressLint;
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

import com.lanvitix.ff.classes.BetInfo;
import com.lanvitix.ff.classes.Betslip;
import com.lanvitix.ff.classes.DataSource;
import com.lanvitix.ff.classes.TicketPartInfo;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.quinabr.printer_agent.PrinterAgent;

public class MainActivity extends AppCompatActivity {
    private FragmentManager fragmentManager;

    private FragmentBetslip fragmentBetslip;
    private FragmentBetInput fragmentBetInput;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_one_pane);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The NetServices instance is obtained with this activity and testSSL runs before any
        // fragment is shown.
        NetServices network = NetServices.getInstance(this);
        network.testSSL();

        fragmentManager = getSupportFragmentManager();
        PrinterAgent.init(this);

        loadOnePaneLayout();
        DataSource.update();
    }


    private void loadOnePaneLayout() {

        // The content view is set again here, and the shared Globals.loginStatus view is placed in
        // the login container; an Android view can have only one parent, so it must not already be
        // attached elsewhere.
        setContentView(R.layout.activity_main_one_pane);

        if (Globals.loginStatus.getParent() != null)
            ((ViewGroup) Globals.loginStatus.getParent()).removeView(Globals.loginStatus);
        ((FrameLayout) findViewById(R.id.login_container)).addView(Globals.loginStatus);

        switchToFragmentBetslip();
    }

    protected void showWaitDialog(long timeout) {
        // One ProgressDialog is created lazily and reused by every call; the user cannot cancel
        // it, so only hideWaitDialog or the timeout closes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.setMessage(getString(R.string.aguarde_));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Fallback: esconder o ProgressBar se não for notificado "a mais x segundos"
        if (timeout > 0) {
            new Handler().postDelayed(this::hideWaitDialog, timeout);
        }
    }

    protected void hideWaitDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void switchToFragmentBetslip() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // getBetslipFragment() runs before the back stack name is read, so fragmentBetslip is
        // already assigned when FRAGMENT_TAG is taken from it.
        ft.replace(R.id.content_container, getBetslipFragment()).addToBackStack(fragmentBetslip.FRAGMENT_TAG);
        ft.commit();
    }

    private Fragment getBetslipFragment() {
        if (fragmentBetslip == null) {
            fragmentBetslip = new FragmentBetslip();
        }

        // The listener is replaced on every call, while the fragment instance is kept.
        fragmentBetslip.setListener(new FragmentBetslip.FragmentBetslipInterface() {
            @Override
            public void onBetslipPlaced() {}

            @Override
            public void onBetTypeSelected(TicketPartInfo parentTpi, BetInfo betInfo) {
                switchToFragmentGameInput(parentTpi, betInfo, null);
            }

            @Override
            public void onEditPart(TicketPartInfo tpi) {
                // Editing passes no parent part; the bet type comes from the part being edited.
                switchToFragmentGameInput(null, tpi.BetType, tpi);
            }

            @Override
            public void onBackPressed() {
                fragmentManager.popBackStack();
                finish();
            }
        });

        return fragmentBetslip;
    }

    private void switchToFragmentGameInput(TicketPartInfo parentTpi, BetInfo betInfo, TicketPartInfo tpi4edit) {
        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.replace(R.id.content_container, getGameInputFragment(parentTpi, betInfo, tpi4edit)).addToBackStack("game_input");
        ft.commit();
    }

    private Fragment getGameInputFragment(TicketPartInfo parentTpi, BetInfo betInfo, TicketPartInfo tpi4edit) {
        // The listener is attached only when the fragment is first created, but bet type, parent
        // and part to edit are set on every call, so a null argument clears the value from a
        // previous use.
        if (fragmentBetInput == null) {
            fragmentBetInput = new FragmentBetInput();
            fragmentBetInput.setListener(new FragmentBetInput.FragmentGameInputInterface() {
                @Override
                public void onPartPlaced(TicketPartInfo parentTpi, TicketPartInfo tpi) {
                    if (parentTpi == null) {
                        Betslip.getCurrent().addPart(tpi);
                    } else {
                        Betslip.getCurrent().addChild(parentTpi, tpi);
                    }
                    fragmentBetslip.resetOptions();
                    // Popping the "game_input" entry returns to the betslip before it is
                    // refreshed.
                    fragmentManager.popBackStack();
                    fragmentBetslip.setBetslip();
                }

                @Override
                public void onBackPressed() {
                    finish();
                }
            });
        }

        fragmentBetInput.setBetType(betInfo);
        fragmentBetInput.setParentTpi(parentTpi);
        fragmentBetInput.setTpiToEdit(tpi4edit);
        return fragmentBetInput;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // Back always closes the activity, whatever fragments are on the back stack; the super
        // call is not made, and the annotation silences the lint check for it.
        finish();
    }
}
