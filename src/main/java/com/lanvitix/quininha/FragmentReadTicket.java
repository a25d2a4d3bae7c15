/*
 * Collects a ticket number and a validation code, typed by hand or read from a scanned code, and
 * hands both to a listener. The camera button switches between keyboard mode and scanner mode by
 * swapping view visibility, and that visibility is also the mode flag read on resume. Typed input
 * is checked before it is submitted, while scanned text is split into fields and its host compared
 * with NetServices.SERVER_BASE. The scanner is created on first use, stopped on pause and
 * restarted on resume while in scanner mode.
 */
package com.lanvitix.quininha;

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

    public interface ReadTicketFragmentInterface{
        void onFinish(String ticket_id, String validation_code);
    }
    /**
     * Static, so every instance of this fragment shares the listener set by the last setListener
     * call.
     */
    private static ReadTicketFragmentInterface listener;
    public void setListener(ReadTicketFragmentInterface l){
        listener = l;
    }

    public FragmentReadTicket(){
        super();
        this.FRAGMENT_TAG = "fragment_tag_read_ticket";
    }


    private EditText etNumber, etCode;
    private ImageButton camera;
    private Scanner scanner;
    private Button bt;
    private FrameLayout scanner_cont;
    private RelativeLayout scanner_root;
    /**
     * Kept so setTitle and setButton can be called before the view exists and applied again when
     * it is built.
     */
    private String titleText, btText;
    private ToneGenerator toneG;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null){
            mView = inflater.inflate(R.layout.fragment_validate_ticket, container, false);
        }

        bt = (Button) mView.findViewById(R.id.button1);
        etNumber = (EditText) mView.findViewById(R.id.editText1);
        etCode = (EditText) mView.findViewById(R.id.editText2);
        camera = (ImageButton) mView.findViewById(R.id.imageButton1);
        scanner_cont = (FrameLayout) mView.findViewById(R.id.frameLayout1);
        scanner_root = (RelativeLayout) mView.findViewById(R.id.RelativeLayout1);


        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String ss = etCode.getText().toString();
                // A six-character code hides the keyboard and enables the submit button; this is
                // the only place here that enables it again after a submit.
                if (ss.length() == 6){
                    hideKeyboardFrom(etCode);
                    bt.setEnabled(true);
                }

            }
        });



        bt.setOnClickListener((View vv) ->{
            String t = etNumber.getText().toString();
            String c = etCode.getText().toString();

            if (t.length() == 0){
                Globals.showMessage(getActivity(), getActivity().getString(R.string.digite_o_n_mero_do_bilhete));
                etNumber.requestFocus();
                return;
            }

            if (c.length() == 0){
                Globals.showMessage(getActivity(), getActivity().getString(R.string.digite_o_c_digo_de_verifica_o));
                etCode.requestFocus();
                return;
            }

            try{
                // Parsed only to confirm the number is a valid int; the original strings are what
                // get passed on.
                int id = Integer.parseInt(t);
            }catch (NumberFormatException ex){
                Globals.showMessage(getActivity(), getActivity().getString(R.string.n_mero_do_bilhete_inv_lido));
                etNumber.selectAll();
                etNumber.requestFocus();
                return;
            }

            // Disabled against repeat submits until the code is edited back to six characters.
            bt.setEnabled(false);
            if (this.listener != null){
                listener.onFinish(t, c);
            }
        });

        camera.setOnClickListener((View v) ->{
            // Scanner mode is on while scanner_root is visible; toggling hides or shows the inputs
            // and swaps the icon.
            if (this.isScannerActive()){
                scanner_root.setVisibility(View.GONE);
                bt.setVisibility(View.VISIBLE);
                etNumber.setVisibility(View.VISIBLE);
                etCode.setVisibility(View.VISIBLE);
                camera.setImageResource(R.drawable.camera);
                try {
                    scanner.stop();
                }catch(Exception ex){}
            }else{

                bt.setVisibility(View.GONE);
                etNumber.setVisibility(View.GONE);
                etCode.setVisibility(View.GONE);
                scanner_root.setVisibility(View.VISIBLE);
                camera.setImageResource(R.drawable.keyboard);

                try{
                    // Created and initialised once; later switches only start scanning again.
                    if(scanner == null){
                        initScanner();
                        scanner.init();
                    }
                    scanner.startScan();
                }catch(Exception ex){}
            }

        });

        mView.findViewById(R.id.button6).setOnClickListener((View v) ->{
            if (this.listener != null){
               // Reports finish with both values null.
               listener.onFinish(null, null);
            }
        });


        // Every view creation starts in keyboard mode.
        scanner_root.setVisibility(View.GONE);
        bt.setVisibility(View.VISIBLE);
        etNumber.setVisibility(View.VISIBLE);
        etCode.setVisibility(View.VISIBLE);
        camera.setImageResource(R.drawable.camera);



        // Without the CAMERA permission the camera button stays disabled; no permission is
        // requested here.
        boolean hasCameraPermission = false;
        if (getContext() != null){
            hasCameraPermission = PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA);
        }
        camera.setEnabled(hasCameraPermission);
        setTitle(titleText);
        setButton(btText);



        Handler handler = new Handler();
        // Clears both fields on a later pass of the main loop, after this view set-up has
        // finished.
        handler.postDelayed(() -> {
            etNumber.setText("");
            etCode.setText("");
        }, 1);

        viewDone();
        return mView;
    }



    private boolean isScannerActive(){
        // The visibility of the scanner area is the only record of which mode is active.
        return scanner_root.getVisibility() == View.VISIBLE;
    }


    public void hideKeyboardFrom(View view) {
        if (getActivity() == null){
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }



    //scanner
    private void initScanner(){

        // Tapping the preview asks the scanner to refocus.
        scanner_cont.setOnClickListener((View v) ->{
            try {
                scanner.autoFocus();
            }catch(Exception ex){}
        });

        try {
            scanner = new Scanner(getActivity(), scanner_cont, (String[] codes)->{
                beep();

                String tt = null, c = null;
                // Expects exactly six "|"-separated fields; String.split drops trailing empty
                // fields, so a code ending in "|" yields fewer. On a mismatch, closing the message
                // starts scanning again.
                String[] parts = codes[0].split("\\|");
                if (parts.length != 6) {
                    Globals.showMessage(getActivity(), getActivity().getString(R.string.c_digo_inv_lido), () -> {
                        scanner.startScan();
                    });
                    return;
                }

                if (parts[0].contains("//")){
                    parts[0] = parts[0].substring(parts[0].indexOf("//") + 2);
                }

                parts[0] = parts[0].replace("/", "");

                if(parts[0].equals(NetServices.SERVER_BASE.replace("/",""))) {
                    // Field 5 holds the ticket number and field 4 the validation code.
                    tt = parts[5];
                    c = parts[4];
                }else{
                    Globals.showMessage(getActivity(), getActivity().getString(R.string.bilhete_pertence_a_outro_sistema), () -> {
                        scanner.startScan();
                    });
                    return;
                }

                if (this.listener != null) {
                    listener.onFinish(tt, c);
                }

            });
        }catch(Exception e){}
    }


    private void beep() {
        // Created once at volume 100 on the notification stream and released in onDestroy.
        if (toneG == null){
            toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        }
        toneG.startTone(ToneGenerator.TONE_PROP_BEEP);
    }


    public void setTitle(String s){
        // Stored even when the view is missing, so onCreateView can apply it later.
        titleText = s;

        if (mView == null){
            return;
        }

        TextView tv = (TextView)mView.findViewById(R.id.textView1);
        tv.setText(s);
    }

    public void setButton(String s){
        btText = s;
        if (mView == null){
            return;
        }
        bt.setText(s);
    }



    @Override
    public void onPause() {
        // Stops the camera before the fragment pauses; any exception, including when no scanner
        // exists yet, is caught here.
        try{scanner.stop();}catch(Exception ex){}
        super.onPause();

    }

    @Override
    public void onResume() {
        try{
            // Reinitialises the scanner and scans again only if the fragment paused in scanner
            // mode.
            if (isScannerActive()){
                scanner.init();
                scanner.startScan();
            }
        }catch(Exception ex){}
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (toneG != null){
            // Frees the tone generator's native resources.
            toneG.release();
            toneG = null;
        }
        super.onDestroy();
    }
}
