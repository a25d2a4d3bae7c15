/*
 * Hosts the raffle screens in a single portrait pane. onCreate starts the SSL probe in
 * NetServices, initialises the printer agent, builds the layout with the shared login-status view,
 * shows FragmentRaffles and then triggers a DataSource refresh. It also offers a lazily created
 * wait dialog.
 */
package com.lanvitix.rifa;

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
import com.lanvitix.rifa.classes.DataSource;
import com.lanvitix.rifa.printer_agent.PrinterAgent;

public class MainActivity extends AppCompatActivity {

    private FragmentManager fragmentManager;
    private ProgressDialog progressDialog;
    private FragmentGameInputDialog fragmentGameInput;
    FragmentRaffles fragmentRaffles;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_one_pane);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Starts the singleton's test request; its completion clears NetServices.initializing.
        NetServices.getInstance(this).testSSL();
        fragmentManager = getSupportFragmentManager();

        PrinterAgent.init(this);

        loadOnePaneLayout();
        DataSource.update();
    }

    private void loadOnePaneLayout() {

        setContentView(R.layout.activity_main_one_pane);

        FrameLayout frame = findViewById(R.id.login_container);
        // The shared login-status view may still be attached to another layout, and a View can
        // have only one parent, so it is detached before being added here.
        if (Globals.loginStatus.getParent() != null)
            ((ViewGroup) Globals.loginStatus.getParent()).removeView(Globals.loginStatus);
        frame.addView(Globals.loginStatus);

        switchToFragmentBetslip();
    }

    protected void showWaitDialog(long timeoutMS) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.aguarde_));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // A positive timeout hides the dialog automatically after that many milliseconds; 0 leaves
        // it up until hideWaitDialog() is called.
        if (timeoutMS > 0)
            new Handler().postDelayed(this::hideWaitDialog, timeoutMS);
    }

    protected void hideWaitDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    private void switchToFragmentBetslip() {
        FragmentTransaction f = fragmentManager.beginTransaction();
        // Every call reuses the same cached FragmentRaffles instance.
        f.replace(R.id.content_container, getBetslipFragment()).addToBackStack("input");
        f.commit();
    }

    private Fragment getBetslipFragment() {
        if (fragmentRaffles == null)
            fragmentRaffles = new FragmentRaffles();
        return fragmentRaffles;
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity directly instead of popping the back-stack entry added by
        // switchToFragmentBetslip().
        finish();
    }
}
