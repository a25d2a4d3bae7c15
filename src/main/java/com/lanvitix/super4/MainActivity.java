/*
 * Hosts the single-pane screen and sets up the session on creation. It moves the shared login
 * status view into this layout and locks the screen to portrait. It starts the login check through
 * NetServices, initializes the printer agent and shows the game input fragment. It then clears and
 * reloads the shared raffle list in DataSource. A reusable, non-cancelable wait dialog can be
 * shown with an optional self-hiding timeout, and the back key closes the activity outright.
 */
package com.lanvitix.super4;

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
import com.lanvitix.quininha.printer_agent.PrinterAgent;
import com.lanvitix.super4.classes.DataSource;

public class MainActivity extends AppCompatActivity
{

    private FragmentManager fragmentManager;
    private FragmentGameInput fragmentGameInput;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_one_pane);

        // Globals.loginStatus is one shared view, and a view may have only one parent, so it is
        // detached from any earlier container first; adding it while still attached would throw
        // IllegalStateException.
        if (Globals.loginStatus.getParent() != null)
            ((ViewGroup) Globals.loginStatus.getParent()).removeView(Globals.loginStatus);
        ((FrameLayout)findViewById(R.id.login_container)).addView(Globals.loginStatus);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        fragmentManager = getSupportFragmentManager();

        // getInstance also reloads the server base from Globals.clubInfo, so the URL is current
        // before testSSL sends the login; the test callback then clears NetServices.initializing.
        NetServices.getInstance(this).testSSL();

        PrinterAgent.init(this);

        switchToFragmentGameInput();

        // Empties any raffles already held before asking DataSource for a fresh list.
        if (DataSource.Raffles!=null) DataSource.Raffles.clear();

        DataSource.updateRaffles();
    }

    /**
     * Reuses one ProgressDialog across calls; a timeoutMillis of zero or less leaves it up until
     * hideWaitDialog is called. The no-argument Handler binds to the calling thread's looper, so
     * this must run on a looper thread such as the main thread.
     */
    protected void showWaitDialog(long timeoutMillis) {
        if (progressDialog==null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.aguarde_));
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (timeoutMillis>0) {
            new Handler().postDelayed(this::hideWaitDialog, timeoutMillis);
        }
    }

    /**
     * Does nothing if the dialog was never created, so it can be called before any showWaitDialog.
     */
    protected void hideWaitDialog() {
        if (progressDialog!=null)
            progressDialog.dismiss();
    }

    /**
     * Replaces whatever is in content_container with the single game input fragment and records
     * the step on the back stack.
     */
    private void switchToFragmentGameInput() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction
                .replace(R.id.content_container, getBetslipFragment())
                .addToBackStack(fragmentGameInput.FRAGMENT_TAG);
        transaction.commit();
    }

    /**
     * Lazily creates the fragment once and returns the same instance on later calls.
     */
    private Fragment getBetslipFragment() {
        if (fragmentGameInput == null)
            fragmentGameInput = new FragmentGameInput();

        return fragmentGameInput;
    }

    /**
     * Back always finishes the activity, so fragment back stack entries are never popped by the
     * back key.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
