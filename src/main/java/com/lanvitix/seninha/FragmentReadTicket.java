/*
 * Collects a ticket number and a verification code and passes the pair to a listener through
 * onFinish. The user either types them into two fields or reads them from a scanned code. The
 * layout switches between a typing mode and a camera mode by changing visibility, and the
 * visibility of the scanner container alone tells which mode is active. The Scanner is built the
 * first time camera mode opens. It is stopped on pause and started again on resume while camera
 * mode is showing. Cancelling reports onFinish with two nulls, so a listener must treat null as no
 * ticket.
 */
package com.lanvitix.seninha;

import android.Manifest;
import android.content.Context;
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

import androidx.core.app.ActivityCompat;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.Scanner;

public class FragmentReadTicket extends MyFragment {

    // region Interface
    public interface ReadTicketFragmentInterface {
        void onFinish(String Number, String VerificationCode);
    }

    /**
     * Receives the result; each call site checks it for null, so input is dropped when no listener
     * is set.
     */
    private ReadTicketFragmentInterface listener;

    public void setListener(ReadTicketFragmentInterface _l) {
        listener = _l;
    }
    // endregion

    private Button bt;
    private EditText etNumber, etCode;
    private ImageButton camera;
    private Scanner scanner;
    private RelativeLayout scanner_root;
    private FrameLayout scanner_cont;

    /**
     * Kept so that setTitle and setButton can be called before the view exists; onCreateView
     * applies them again.
     */
    private String titleText, btText;
    /**
     * Created on the first beep and released in onDestroy.
     */
    private ToneGenerator toneGen;

    public FragmentReadTicket() {
        FRAGMENT_TAG = "fragment_tag_read_ticket";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in mView and reused on later view creations, so the listeners
        // below are attached again to the same widgets each time.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_validate_ticket, container, false);
        }

        bt = mView.findViewById(R.id.button1);
        etNumber = mView.findViewById(R.id.editText1);
        etCode = mView.findViewById(R.id.editText2);
        camera = mView.findViewById(R.id.imageButton1);
        scanner_cont = mView.findViewById(R.id.frameLayout1);
        scanner_root = mView.findViewById(R.id.RelativeLayout1);

        etCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the keyboard once the code reaches exactly six characters; any other
                // length leaves the keyboard open.
                if (etCode.getText().toString().length() == 6) {
                    hideKeyboardFrom(etCode);
                }
            }
        });

        bt.setOnClickListener(v -> {
            String number = etNumber.getText().toString();
            String code = etCode.getText().toString();

            if (number.length() == 0) {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.digite_o_n_mero_do_bilhete));
                etNumber.requestFocus();
                return;
            }
            if (code.length() == 0) {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.digite_o_c_digo_de_verifica_o));
                etCode.requestFocus();
                return;
            }
            // Only the number must parse as an int, so text such as 12a is rejected, and so is
            // 3000000000 because it is above the int range; the code is only checked for being
            // non-empty.
            try {
                Integer.parseInt(number);
            } catch (NumberFormatException ex) {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.n_mero_do_bilhete_inv_lido));
                etNumber.selectAll();
                etNumber.requestFocus();
                return;
            }

            // The button is disabled before the listener is notified, so a second tap cannot
            // report the same ticket again.
            bt.setEnabled(false);
            if (listener != null) {
                listener.onFinish(number, code);
            }
        });

        camera.setOnClickListener(v -> {
            // Closing camera mode brings back the typing widgets and stops the scanner; the catch
            // also absorbs a scanner that was never created.
            if (isScannerActive()) {
                scanner_root.setVisibility(View.GONE);
                bt.setVisibility(View.VISIBLE);
                etNumber.setVisibility(View.VISIBLE);
                etCode.setVisibility(View.VISIBLE);
                camera.setImageResource(R.drawable.camera);
                try {
                    scanner.stop();
                } catch (Exception ex) {/**/}
            } else {
                bt.setVisibility(View.GONE);
                etNumber.setVisibility(View.GONE);
                etCode.setVisibility(View.GONE);
                scanner_root.setVisibility(View.VISIBLE);
                camera.setImageResource(R.drawable.keyboard);

                try {
                    // The scanner is built and initialised only on the first opening; later
                    // openings only restart scanning.
                    if (scanner == null) {
                        initScanner();
                        scanner.init();
                    }
                    scanner.startScan();
                } catch (Exception ex) {/**/}
            }
        });

        mView.findViewById(R.id.button6).setOnClickListener(v -> {
            // A null number and code mean cancel rather than a ticket.
            if (listener != null)
                listener.onFinish(null, null);
        });

        // Each view creation starts in typing mode, whatever mode was showing before.
        scanner_root.setVisibility(View.GONE);
        bt.setVisibility(View.VISIBLE);
        etNumber.setVisibility(View.VISIBLE);
        etCode.setVisibility(View.VISIBLE);
        camera.setImageResource(R.drawable.camera);

        // The camera button is enabled only if the CAMERA permission is already granted; without a
        // context it stays disabled, and nothing here requests the permission.
        boolean cameraAvailable = false;
        if (getContext() != null) {
            cameraAvailable = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }
        camera.setEnabled(cameraAvailable);

        setTitle(titleText);
        setButton(btText);

        // Posted instead of run inline, so the fields are emptied after onCreateView returns and
        // each shown form starts blank.
        new Handler().postDelayed(() -> {
            etNumber.setText("");
            etCode.setText("");
        }, 1);

        viewDone();
        return mView;
    }

    private boolean isScannerActive() {
        return scanner_root.getVisibility() == View.VISIBLE;
    }

    public void hideKeyboardFrom(View view) {
        if (getActivity() == null)
            return;

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void initScanner() {
        // Tapping the preview asks the scanner to focus again.
        scanner_cont.setOnClickListener(v -> {
            try {
                scanner.autoFocus();
            } catch (Exception ex) {/**/}
        });

        try {
            // The callback expects scanned text made of six fields separated by pipes: field 0
            // must name this server, field 4 is the verification code and field 5 is the ticket
            // number. Bad input shows a message with a callback that restarts scanning.
            scanner = new Scanner(getActivity(), scanner_cont, results -> {
                beep();

                String[] parts = results[0].split("\\|");
                if (parts.length != 6) {
                    Globals.showMessage(getActivity(), getActivity().getString(R.string.c_digo_inv_lido), () -> scanner.startScan());
                    return;
                }

                if (parts[0].contains("//")) {
                    parts[0] = parts[0].substring(parts[0].indexOf("//") + 2);
                }
                parts[0] = parts[0].replace("/", "");
                if (!parts[0].equals(NetServices.SERVER_BASE.replace("/", ""))) {
                    Globals.showMessage(getActivity(), getActivity().getString(R.string.bilhete_pertence_a_outro_sistema), () -> scanner.startScan());
                    return;
                }

                if (listener != null) {
                    listener.onFinish(parts[5], parts[4]);
                }
            });
        } catch (Exception ex) {/**/}
    }

    private void beep() {
        // The generator is created once and reused for each beep.
        if (toneGen == null)
            toneGen = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        toneGen.startTone(ToneGenerator.TONE_PROP_BEEP);
    }

    /**
     * Stores the title and shows it once the view exists; before that, onCreateView applies the
     * stored text.
     */
    public void setTitle(String _t) {
        titleText = _t;
        if (mView == null)
            return;

        ((TextView) mView.findViewById(R.id.textView1)).setText(_t);
    }

    public void setButton(String _t) {
        btText = _t;
        if (mView == null)
            return;

        bt.setText(_t);
    }

    @Override
    public void onPause() {
        // scanner is null until camera mode is first opened, and the catch absorbs that case.
        try {
            scanner.stop();
        } catch (Exception ex) {/**/}
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // Scanning resumes only if camera mode was showing when the fragment paused; the
            // scanner is initialised again first because onPause stopped it.
            if (isScannerActive()) {
                scanner.init();
                scanner.startScan();
            }
        } catch (Exception ex) {/**/}
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (toneGen != null) {
            toneGen.release();
            toneGen = null;
        }
        super.onDestroy();
    }
}
