/*
 * Collects a ticket number and a verification code, typed in or read from a QR code, and passes
 * them to the listener's onFinish. The camera button toggles between the input fields and a
 * scanner view, and creates and initializes Scanner on first use. The scan callback beeps and
 * splits the text on '|'. It accepts the code only when there are six parts and the first part,
 * without scheme and slashes, equals NetServices.SERVER_BASE without slashes. Title and button
 * text set before the view exists are stored and applied in onCreateView, and onPause and onResume
 * stop and restart an active scanner.
 */
package com.lanvitix.quinabr;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.Scanner;

public class FragmentReadTicket extends MyFragment
{
    private ReadTicketFragmentInterface listener;
    /**
     * Created on the first beep and released in onDestroy.
     */
    private ToneGenerator toneGenerator;

    /**
     * Kept so values set before the view exists can be applied in onCreateView.
     */
    private String titleText;
    private String btText;

    private Scanner scanner;
    private RelativeLayout scanner_root;
    private FrameLayout scanner_cont;
    public void setListener(ReadTicketFragmentInterface l) { listener = l; }
    private ImageButton camera;
    private EditText etNumber, etCode;
    private Button bt;

    public FragmentReadTicket() { FRAGMENT_TAG = "fragment_tag_read_ticket"; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_validate_ticket, container, false);

        bt = (Button)mView.findViewById(R.id.button1);
        etNumber = (EditText)mView.findViewById(R.id.editText1);
        etCode = (EditText)mView.findViewById(R.id.editText2);
        camera = (ImageButton)mView.findViewById(R.id.imageButton1);
        scanner_cont = (FrameLayout)mView.findViewById(R.id.frameLayout1);
        scanner_root = (RelativeLayout)mView.findViewById(R.id.RelativeLayout1);

        etCode.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // validation code has 6 characters
                if (etCode.getText().toString().length() == 6) {
                    hideKeyboardFrom(etCode);
                    bt.setEnabled(true);
                }
            }
        });

        bt.setOnClickListener(v -> {

            final String number = etNumber.getText().toString();
            final String code = etCode.getText().toString();

            // Checks run in order: empty number, empty code, then the number must parse as an int.
            // Each failure shows a message, focuses the field and stops; e.g. "12a" fails the
            // parse, and the code's length is not checked here.
            if (number.length() == 0)
            {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.digite_o_n_mero_do_bilhete));
                etNumber.requestFocus();
                return;
            }

            if (code.length() == 0)
            {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.digite_o_c_digo_de_verifica_o));
                etCode.requestFocus();
                return;
            }

            try {
                Integer.parseInt(number);
            }
            catch (NumberFormatException ex)
            {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.n_mero_do_bilhete_inv_lido));
                etNumber.selectAll();
                etNumber.requestFocus();
                return;
            }

            // Disabled before the callback so repeated taps do not send the ticket again; the text
            // watcher enables it again once the code reaches 6 characters.
            bt.setEnabled(false);
            if (listener != null) listener.onFinish(number, code);
        });

        camera.setOnClickListener(v ->
        {
            // The scanner's visibility is the toggle state: visible means scanning mode.
            if (isScannerActive())
            {
                scanner_root.setVisibility(View.GONE);
                bt.setVisibility(View.VISIBLE);
                etNumber.setVisibility(View.VISIBLE);
                etCode.setVisibility(View.VISIBLE);
                camera.setImageResource(R.drawable.camera);

                try { scanner.stop(); }
                catch (Exception ignore) { }
            }
            else
            {
                bt.setVisibility(View.GONE);
                etNumber.setVisibility(View.GONE);
                etCode.setVisibility(View.GONE);
                scanner_root.setVisibility(View.VISIBLE);
                camera.setImageResource(R.drawable.keyboard);

                try {
                    // The scanner is built and initialized only on the first switch to scanning;
                    // later switches only restart the scan.
                    if (scanner == null) {
                        initScanner();
                        scanner.init();
                    }

                    scanner.startScan();
                }
                catch (Exception ex) { }
            }
        });

        mView.findViewById(R.id.button6).setOnClickListener(v -> {
            // This button reports null for both values.
            if (listener != null) listener.onFinish(null,null);
        });

        scanner_root.setVisibility(View.GONE);
        bt.setVisibility(View.VISIBLE);
        etNumber.setVisibility(View.VISIBLE);
        etCode.setVisibility(View.VISIBLE);
        camera.setImageResource(R.drawable.camera);

        // The camera button is enabled only when camera permission is granted, and it counts as
        // denied when there is no context.
        int permissionCheck = PackageManager.PERMISSION_DENIED;

        if(getContext() != null)
            permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);

        camera.setEnabled(permissionCheck == PackageManager.PERMISSION_GRANTED);

        setTitle(titleText);
        setButton(btText);

        // Clears both fields 1 ms later through a Handler post, after the view has been returned.
        new Handler().postDelayed(() -> {
            etNumber.setText("");
            etCode.setText("");
        }, 1);

        viewDone();

        return mView;
    }

    private boolean isScannerActive() { return scanner_root.getVisibility() == View.VISIBLE; }

    public void hideKeyboardFrom(View view) {
        if (getActivity() == null)
            return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void initScanner() {
        // A tap on the scanner frame triggers autofocus; errors, including a scanner not yet
        // created, are ignored.
        scanner_cont.setOnClickListener(v -> {
            try {
                scanner.autoFocus();
            } catch (Exception ex) { }
        });

        try {
            scanner = new Scanner(getActivity(), scanner_cont, results -> {

                beep();

                // Example of QR code text to be parsed:
                // http://203.0.113.7/agente2/|5|1|23|E006EAC3|S8ART5

                final String[] codeComponents = results[0].split("\\|");
                // A code without exactly six '|'-separated parts shows an error, with
                // scanner.startScan() passed as the message callback so scanning resumes.
                if (codeComponents.length != 6)
                {
                    Globals.showMessage(getActivity(), getActivity().getString(R.string.c_digo_inv_lido),
                            () -> scanner.startScan());
                }
                else
                {
                    // remove "http://"
                    if(codeComponents[0].contains("//")) {
                        int firstOcurrance = codeComponents[0].indexOf("//") + 2;
                        codeComponents[0] = codeComponents[0].substring(firstOcurrance);
                    }

                    // remove "/"
                    codeComponents[0] = codeComponents[0].replace("/", "");

                    if( !codeComponents[0].equals(NetServices.SERVER_BASE.replace("/", ""))) {
                        Globals.showMessage(getActivity(), getActivity().getString(R.string.bilhete_pertence_a_outro_sistema),
                                () -> scanner.startScan());
                    } else {
                        // The sixth part goes in the first argument, where typed input passes the
                        // ticket number, and the fifth part in the second, where typed input
                        // passes the code.
                        if (listener != null) listener.onFinish(codeComponents[5], codeComponents[4] );
                    }
                }
            });
        }
        catch (Exception ex)
        {
        }
    }

    private void beep() {
        // Uses the notification stream at volume 100.
        if (toneGenerator == null)
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
    }

    public void setTitle(String value)
    {
        titleText = value;
        // With no view yet, only the stored text changes; onCreateView applies it later.
        if (mView == null) return;

        TextView tv = (TextView)mView.findViewById(R.id.textView1);
        tv.setText(titleText);
    }

    public void setButton(String value)
    {
        btText = value;
        if (mView == null) return;

        bt.setText(btText);
    }

    @Override
    public void onPause() {
        // A scanner that was never created, or that fails to stop, is ignored by the catch.
        try {
            scanner.stop();
        }
        catch (Exception ex) { }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // Reinitializes and restarts scanning only if scanning mode was showing when the
            // fragment paused.
            if (isScannerActive()) {
                scanner.init();
                scanner.startScan();
            }
        }
        catch (Exception ex) { }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        super.onDestroy();
    }

    public interface ReadTicketFragmentInterface
    {
        void onFinish(String txName,String txPass);
    }
}
