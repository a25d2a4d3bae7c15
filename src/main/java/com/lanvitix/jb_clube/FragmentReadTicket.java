/*
 * Collects a ticket number and a six-character verification code, either typed into two fields or
 * read from a scanned code, and hands them to one static listener shared by every instance.
 * onCreateView wires the submit button, the code field, a camera toggle and a cancel button. The
 * camera toggle swaps the typed form for the scanner view and builds the Scanner lazily through
 * initScanner. A scan is split on "|" into six parts, its first part is checked against the server
 * base address, and parts five and four go to the listener. checkPermission keeps the camera
 * toggle disabled until CAMERA permission is granted, rechecking every two seconds.
 */
package com.lanvitix.jb_clube;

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

import androidx.core.app.ActivityCompat;

import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.Scanner;

public class FragmentReadTicket extends MyFragment {
    private EditText etNumber, etCode;
    private ImageButton camera;
    private Scanner scanner;
    private FrameLayout scanner_cont;
    private RelativeLayout scanner_root;
    private String titleText;
    private Button bt;
    private String btText;
    /**
     * When false the code field is hidden and an empty code passes the submit check.
     */
    private boolean showCodeField = true;
    private ToneGenerator toneGenerator;

    // define the ReadTicketFragmentInterface interface
    public interface ReadTicketFragmentInterface {
        /**
         * The submit button reads the return value: false re-enables the button for another try.
         * The scan path ignores it, and the cancel button calls it with two nulls.
         */
        boolean onFinish(String number, String validationCode);
    }
    // shared listener for all instances
    private static ReadTicketFragmentInterface listener;

    public FragmentReadTicket() {
        FRAGMENT_TAG = "fragment_tag_read_ticket";
    }
    // provide setter for the listener
    public void setListener(ReadTicketFragmentInterface listener) {
        // The field is static, so this replaces the listener for all instances. onDestroy clears
        // it only when it is the hosting activity.
        FragmentReadTicket.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its child references are created once and reused when the fragment's view
        // is rebuilt. The listeners and defaults below are reapplied on every call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_validate_ticket, container, false);

            bt = mView.findViewById(R.id.button1);
            etNumber = mView.findViewById(R.id.editText1);
            etCode = mView.findViewById(R.id.editText2);
            camera = mView.findViewById(R.id.imageButton1);
            scanner_cont = mView.findViewById(R.id.frameLayout1);
            scanner_root = mView.findViewById(R.id.RelativeLayout1);
        }

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly six characters hides the keyboard and enables submit. Other lengths
                // leave the button state unchanged.
                if (etCode.getText().toString().length() == 6) {
                    hideKeyboardFrom(etCode);
                    bt.setEnabled(true);
                }
            }
        });

        bt.setOnClickListener(v -> {
            if (getActivity() == null) return;
            String number = etNumber.getText().toString();
            String code = etCode.getText().toString();

            // Checks run in order: number present, code present (only when the field is shown),
            // then number numeric. The first failure shows its message, focuses its field and
            // stops.
            if (number.length() == 0) {
                Globals.showMessage(getActivity(), getActivity().getString(R.string
                        .digite_o_n_mero_do_bilhete));
                etNumber.requestFocus();
                return;
            }

            if (showCodeField && code.length() == 0) {
                Globals.showMessage(getActivity(), getActivity().getString(R.string
                        .digite_o_c_digo_de_verifica_o));
                etCode.requestFocus();
                return;
            }

            try {
                // Only validates the text: values such as "12a" or anything beyond the int range
                // are rejected. The number is still passed on as the original string.
                Integer.parseInt(number);
            } catch (NumberFormatException e) {
                Globals.showMessage(getActivity(), getActivity().getString(R.string
                        .n_mero_do_bilhete_inv_lido));
                etNumber.selectAll();
                etNumber.requestFocus();
                return;
            }

            // Disabled before calling out so a second tap can't resubmit. With no listener set the
            // button stays disabled.
            bt.setEnabled(false);
            if (listener != null && !listener.onFinish(number, code)) {
                bt.setEnabled(true);
            }
        });

        camera.setOnClickListener(v -> {
            // Whether the scanner is visible is the only record of which mode is active.
            if (isScannerActive()) {
                scanner_root.setVisibility(View.GONE);

                bt.setVisibility(View.VISIBLE);
                etNumber.setVisibility(View.VISIBLE);
                etCode.setVisibility(showCodeField ? View.VISIBLE : View.GONE);

                camera.setImageResource(R.drawable.camera);

                try {
                    scanner.stop();
                } catch (Exception ignored) {
                }
            } else {
                bt.setVisibility(View.GONE);
                etNumber.setVisibility(View.GONE);
                etCode.setVisibility(View.GONE);

                scanner_root.setVisibility(View.VISIBLE);
                camera.setImageResource(R.drawable.keyboard);

                try {
                    // The Scanner is built and initialised once. Later openings only restart
                    // scanning, and any failure is swallowed so the view still switches.
                    if (scanner == null) {
                        initScanner();
                        scanner.init();
                    }
                    scanner.startScan();
                } catch (Exception ignored) {
                }
            }
        });

        mView.findViewById(R.id.button6).setOnClickListener(v -> {
            if (listener != null) {
                listener.onFinish(null, null);
            }
        });

        // initialization code
        // makes scanner hidden by default
        scanner_root.setVisibility(View.GONE);
        // makes bilhete's filds visible by default
        bt.setVisibility(View.VISIBLE);
        etNumber.setVisibility(View.VISIBLE);
        etCode.setVisibility(showCodeField ? View.VISIBLE : View.GONE);

        // resets camera's icon
        camera.setImageResource(R.drawable.camera);

        // camera stays disabled until the permission is granted
        camera.setEnabled(false);

        checkPermission();

        setTitle(titleText);
        setButton(btText);

        // clear edit texts shortly afterwards
        new Handler().postDelayed(() -> {
            etNumber.setText("");
            etCode.setText("");
        }, 1);

        bt.setEnabled(true);

        viewDone();

        return mView;
    }

    private void checkPermission() {
        if (getContext() == null) return;
        // The local int shadows the camera button field, hence this.camera below.
        int camera = ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA);

        if (camera == PackageManager.PERMISSION_GRANTED) {
            this.camera.setEnabled(true);
            return;
        }

        this.camera.setEnabled(false);

        // Polls every 2000 ms until granted. It stops once the fragment has no context, through
        // the early return.
        new Handler().postDelayed(this::checkPermission, 2000);
    }

    private boolean isScannerActive() {
        return scanner_root.getVisibility() == View.VISIBLE;
    }

    public void hideKeyboardFrom(View view) {
        if (getActivity() == null) return;
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void initScanner() {
        scanner_cont.setOnClickListener(view -> {
            try {
                scanner.autoFocus();
            } catch (Exception ignored) {
            }
        });

        try {
            scanner = new Scanner(getActivity(), scanner_cont, rawData -> {
                beep();
                String[] data = rawData[0].split("\\|");

                if (getActivity() == null) return;

                if (data.length != 6) {
                    // Dismissing the message restarts scanning, so the user can try again without
                    // leaving scanner mode.
                    Globals.showMessage(
                            getActivity(),
                            getActivity().getString(R.string.c_digo_inv_lido),
                            () -> scanner.startScan()
                    );
                    return;
                }

                if (data[0].contains("//"))
                    data[0] = data[0].substring(data[0].indexOf("//") + 2);

                data[0] = data[0].replace("/", "");
                if (!data[0].equals(NetServices.SERVER_BASE.replace("/", ""))) {
                    Globals.showMessage(
                            getActivity(),
                            getActivity().getString(
                                    R.string.bilhete_pertence_a_outro_sistema
                            ),
                            () -> scanner.startScan()
                    );
                    return;
                }

                if (listener != null) {
                    listener.onFinish(data[5], data[4]);
                }
            });
        } catch (Exception ignored) {
        }
    }

    private void beep() {
        // Created on first beep at volume 100, reused for later scans and released in onDestroy.
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        }
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
    }

    public void setTitle(String title) {
        // Stored so onCreateView can apply it when it is called before the view exists.
        this.titleText = title;
        if (mView == null) return;
        ((TextView) mView.findViewById(R.id.textView1)).setText(title);
    }

    public void setButton(String value) {
        this.btText = value;
        if (mView == null) return;
        bt.setText(value);
    }

    @Override
    public void onPause() {
        try {
            // The scanner may still be null here. The resulting exception is swallowed like any
            // stop failure.
            scanner.stop();
        } catch (Exception ignored) {
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // onPause stopped the scanner, so it is re-initialised before scanning again, but only
            // while scanner mode is showing.
            if (isScannerActive()) {
                scanner.init();
                scanner.startScan();
            }
        } catch (Exception ignored) {
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        if (listener == getActivity()) {
            listener = null;
        }
        super.onDestroy();
    }

    public void setShowCodeField(boolean value) {
        showCodeField = value;
    }
}
