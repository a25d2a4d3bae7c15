/*
 * Collects a ticket number and a verification code, either typed into two fields or read by the
 * camera Scanner, and passes them to the listener's onFinish. The camera button switches between
 * the typing fields and the scanner panel. The Scanner is built on the first switch to the panel,
 * stopped in onPause, and restarted in onResume when the panel is showing. setTitle and setButton
 * store their text, so values set before the view exists are applied in onCreateView. The other
 * button reports onFinish(null, null).
 */
package com.lanvitix.lotinha;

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
    private Button bt;
    /**
     * Static, so one listener is shared by every instance. Calling setListener on any instance
     * replaces it for all of them.
     */
    private static ReadTicketFragmentInterface listener;
    private EditText etNumber, etCode;
    private ImageButton camera;
    private Scanner scanner;
    private FrameLayout scanner_cont;
    private RelativeLayout scanner_root;
    private String titleText;
    private String btText;

    public void setListener(ReadTicketFragmentInterface listener) {
        FragmentReadTicket.listener = listener;
    }

    public FragmentReadTicket() {
        this.FRAGMENT_TAG = "fragment_tag_read_ticket";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_validate_ticket, container, false);

        bt = mView.findViewById(R.id.button1);
        etNumber = mView.findViewById(R.id.editText1);
        etCode = mView.findViewById(R.id.editText2);
        camera = mView.findViewById(R.id.imageButton1);
        scanner_cont = mView.findViewById(R.id.frameLayout1);
        scanner_root = mView.findViewById(R.id.RelativeLayout1);

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reaching six characters hides the keyboard and enables the submit button. Later
                // shortening the code does not disable the button again.
                if (etCode.getText().toString().length() == 6) {
                    hideKeyboardFrom(etCode);
                    bt.setEnabled(true);
                }
            }
        });

        bt.setOnClickListener(view -> {
            String number = etNumber.getText().toString();
            String code = etCode.getText().toString();

            if (getActivity() != null) {
                // Checks run in this order: empty number, empty code, then a number that must
                // parse as an int. Example: "12a" fails the last check, and so does "99999999999",
                // which is too large for an int.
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

                try {
                    Integer.parseInt(number);
                } catch (NumberFormatException e) {
                    Globals.showMessage(getActivity(), getActivity().getString(R.string.n_mero_do_bilhete_inv_lido));
                    etNumber.selectAll();
                    etNumber.requestFocus();
                    return;
                }

                // Disabled before reporting, so a second tap cannot submit the same values again.
                // The text watcher enables it again when the code reaches six characters.
                bt.setEnabled(false);
                if (listener != null)
                    listener.onFinish(number, code);
            }
        });
        camera.setOnClickListener(view -> {
            // The panel is showing, so the typing fields come back and the scanner is stopped. Any
            // stop error is ignored, including one from a scanner that was never created.
            if (isScannerActive()) {
                scanner_root.setVisibility(View.GONE);
                bt.setVisibility(View.VISIBLE);
                etNumber.setVisibility(View.VISIBLE);
                etCode.setVisibility(View.VISIBLE);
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
                    // The Scanner is built and initialised only on the first switch to the panel.
                    // Later switches only restart scanning.
                    if (scanner == null) {
                        initScanner();
                        scanner.init();
                    }

                    scanner.startScan();
                } catch (Exception ignored) {
                }
            }
        });
        mView.findViewById(R.id.button6).setOnClickListener(view -> {
            if (listener != null)
                listener.onFinish(null, null);
        });

        scanner_root.setVisibility(View.GONE);
        bt.setVisibility(View.VISIBLE);
        etNumber.setVisibility(View.VISIBLE);
        etCode.setVisibility(View.VISIBLE);
        camera.setImageResource(R.drawable.camera);

        // Stays -1 when there is no context, which never equals PERMISSION_GRANTED. The camera
        // button is therefore enabled only when the camera permission is already granted.
        int perm = -1;
        if (getContext() != null)
            perm = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
        camera.setEnabled(perm == PackageManager.PERMISSION_GRANTED);
        // Applies any title and button text stored before the view existed.
        setTitle(titleText);
        setButton(btText);

        // Posted with a 1 ms delay, so both fields are emptied after onCreateView returns. This
        // also clears text left in the reused mView.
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
        // Tapping the preview area asks the scanner to autofocus.
        scanner_cont.setOnClickListener(view -> {
            try {
                scanner.autoFocus();
            } catch (Exception ignored) {
            }
        });

        try {
            scanner = new Scanner(getActivity(), scanner_cont, code -> {
                beep();
                // expected layout: server|...|...|...|code|number
                String[] fields = code[0].split("\\|");
                // The code must have exactly six pipe-separated fields. Otherwise a message is
                // shown and scanning restarts when it is closed.
                if (fields.length != 6) {
                    Globals.showMessage(getActivity(), getActivity().getString(R.string.c_digo_inv_lido), () -> scanner.startScan());
                    return;
                }

                if (fields[0].contains("//"))
                    fields[0] = fields[0].substring(fields[0].indexOf("//") + 2);
                fields[0] = fields[0].replace("/", "");

                if (!fields[0].equals(NetServices.SERVER_BASE.replace("/", ""))) {
                    Globals.showMessage(getActivity(), getActivity().getString(R.string.bilhete_pertence_a_outro_sistema), () -> scanner.startScan());
                    return;
                }

                // Field 5 is passed as the number and field 4 as the code, the same order that
                // typed input uses.
                if (listener != null)
                    listener.onFinish(fields[5], fields[4]);
            });
        } catch (Exception ignored) {
        }
    }

    private ToneGenerator toneGen1;

    private void beep() {
        // Created lazily on the first beep at volume 100 on the notification stream, and released
        // in onDestroy.
        if (toneGen1 == null)
            toneGen1 = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        toneGen1.startTone(ToneGenerator.TONE_PROP_BEEP);
    }

    @Override
    public void onDestroy() {
        if (toneGen1 != null) {
            toneGen1.release();
            toneGen1 = null;
        }
        super.onDestroy();
    }

    public void setTitle(String titleText) {
        // Stored so that onCreateView can apply the text when this is called before the view
        // exists.
        this.titleText = titleText;

        if (mView == null)
            return;

        TextView tv = mView.findViewById(R.id.textView1);
        tv.setText(titleText);
    }

    public void setButton(String btText) {
        // Stored so that onCreateView can apply the text when this is called before the view
        // exists.
        this.btText = btText;

        if (mView == null)
            return;

        bt.setText(btText);
    }

    @Override
    public void onPause() {
        try {
            // The scanner may never have been created, so any exception here is ignored.
            scanner.stop();
        } catch (Exception ignored) {
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // The scanner is re-initialised and restarted only when the scanner panel was showing
            // at pause time.
            if (isScannerActive()) {
                scanner.init();
                scanner.startScan();
            }
        } catch (Exception ignored) {
        }
        super.onResume();
    }

    public interface ReadTicketFragmentInterface {
        void onFinish(String number, String code);
    }
}
