/*
 * Checks with the server whether this device is authorized and, if it is not registered, lets an
 * operator register it. onResume starts authorize; an error code of 0 loads the global ClubInfo,
 * checks the minimum app version and reports success to the listener, while code 5 reveals the
 * registration form. Other failures retry every 30 seconds through the handler as long as no club
 * info is loaded, and onPause drops any pending retry. Registration takes two calls: the first,
 * unconfirmed, returns the remaining balance and asks for confirmation, and the second registers
 * and then runs authorize again.
 */
package com.lanvitix.jb_clube;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.lanvitix.jb_clube.classes.ClubInfo;
import com.lanvitix.jb_clube.classes.MyFragment;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationFragment extends MyFragment {

    /**
     * Created on the thread that builds the fragment and used only for the 30-second authorize
     * retry.
     */
    private final Handler handler = new Handler();

    public interface AuthorizationFragmentInterface {
        void onResult(boolean success);
    }

    private AuthorizationFragmentInterface listener;
    /**
     * Shared by authorize and registerDevice: authorize does nothing while it is non-null, and
     * registerDevice cancels whatever it holds before sending.
     */
    private Request request;
    private TextView tvDeviceId;

    public AuthorizationFragment() {
        super();
        FRAGMENT_TAG = "fragment_auth";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView is kept across onCreateView calls, so the layout is inflated only on the first
        // call and the device id label is refreshed each time.
        if (mView == null)
            mView = inflater.inflate(R.layout.authorization_dialog, container, false);

        tvDeviceId = mView.findViewById(R.id.textView39);
        tvDeviceId.setText(Globals.DEVICE_ID);
        return mView;
    }

    private void authorize() {
        if (request != null)
            return;
        request = new NetServices(getActivity()).auth(result -> {
            request = null;
            // A failed call schedules a retry only while no club info is known yet.
            if (!result.Success || !(result.ResponseData instanceof JSONObject)) {
                if(Globals.clubInfo == null) resetHandler();
                return;
            }
            JSONObject object = (JSONObject)result.ResponseData;
            try {
                if (object.getInt("error") == 0) {
                    Globals.clubInfo = ClubInfo.fromJson(object.getString("data"));
                    // Version gate: with an app code of 10 and a club minimum of 12, the update
                    // message replaces the device id, the label and spinner are hidden, and
                    // neither the listener nor a retry is triggered.
                    if (Globals.VERSION_CODE < Globals.clubInfo.MinAppVersion) {
                        tvDeviceId.setText(getActivity().getString(R.string.por_favor_atualize));
                        mView.findViewById(R.id.textView38).setVisibility(View.INVISIBLE);
                        mView.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                        return;
                    }
                    if (!Globals.clubInfo.BaseUrl.endsWith("/")) Globals.clubInfo.BaseUrl += "/";
                    if (listener != null)
                        listener.onResult(true);
                }
                else if (object.getInt("error") == 5) {
                    // An unregistered device gets the registration form and no retry.
                    showRegisterDevice();
                    return;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                resetHandler();
            }
            // Reached after code 0 or any code other than 5; once ClubInfo has been set, no retry
            // is queued.
            if(Globals.clubInfo == null) resetHandler();
        });
    }

    private void showRegisterDevice() {
        mView.findViewById(R.id.llRegister).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.button46).setOnClickListener(x -> registerDevice(false));
        mView.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
    }

    private void registerDevice(boolean confirm) {
        EditText etLogin = mView.findViewById(R.id.editTextTextPersonName11);
        EditText etPassword = mView.findViewById(R.id.editTextTextPassword4);
        Button button = mView.findViewById(R.id.button46);

        String login = etLogin.getText().toString(), password = etPassword.getText().toString();
        if (login.length() == 0) {
            Toast.makeText(getActivity(), R.string.digite_o_usu_rio_, Toast.LENGTH_LONG).show();
            etLogin.requestFocus();
            return;
        }
        if (password.length() == 0) {
            Toast.makeText(getActivity(), R.string.digite_a_senha_, Toast.LENGTH_LONG).show();
            etPassword.requestFocus();
            return;
        }
        // Inputs stay disabled until the register callback runs, which blocks double submission.
        mView.findViewById(R.id.llRegister).setEnabled(false);
        etPassword.setEnabled(false);
        etLogin.setEnabled(false);
        button.setEnabled(false);
        try {
            // The salt is appended after the password here; if hashing throws, the unhashed text
            // is sent.
            password = Globals.SHA1(password + Globals.PASS_SALT);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Cancels a pending authorize or earlier register call so only this request's callback
        // updates the form.
        if (request != null)
            request.cancel();
        request = new NetServices(getActivity()).register(login, password, confirm, result -> {
            request = null;
            mView.findViewById(R.id.llRegister).setEnabled(true);
            etPassword.setEnabled(true);
            etLogin.setEnabled(true);
            button.setEnabled(true);
            if (result.Success) {
                if (result.ResponseData instanceof JSONObject) {
                    try {
                        JSONObject obj = (JSONObject) result.ResponseData;
                        if (obj.getInt("error") == 0) {
                            obj = obj.getJSONObject("data");
                            // First pass: the reply carries "saldo", the remaining registrations;
                            // "Sim" repeats the call with confirm set to true, "Não" leaves the
                            // form as it is.
                            if (!confirm) {
                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                alertDialog
                                        .setMessage("RESTANTES: " + obj.getInt("saldo") + "\nConfirma liberação?");
                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"Não", (DialogInterface.OnClickListener) null);
                                alertDialog
                                        .setButton(AlertDialog.BUTTON_POSITIVE, "Sim", (dialogInterface, i) -> {
                                            registerDevice(true);
                                        });
                                alertDialog.show();
                                return;
                            }
                            // After the confirmed call, dismissing the message posts authorize and
                            // swaps the form for the spinner.
                            Globals.showMessage(getActivity(),
                                    getString(R.string.dispositivo_regsitrado) +
                                            "\nRESTANTES: " + obj.getInt("saldo"), () -> {
                                        new Handler().post(this::authorize);
                                        etPassword.setVisibility(View.INVISIBLE);
                                        etLogin.setVisibility(View.INVISIBLE);
                                        button.setVisibility(View.INVISIBLE);
                                        mView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                                    });
                        } else {
                            // A non-zero error code carries its message in "data".
                            Globals.showMessage(getActivity(), (String) obj.get("data"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (result.ResponseData instanceof String)
                    Globals.showMessage(getActivity(), (String) result.ResponseData);
                else
                    Globals.showMessage(getActivity(), getString(R.string.houve_um_erro));
            } else {
                if (result.ResponseData instanceof String)
                    Globals.showMessage(getActivity(), (String) result.ResponseData);
                else
                    Globals.showMessage(getActivity(), getString(R.string.houve_um_erro));
            }
        });
    }

    /**
     * Clearing first keeps at most one retry queued; the next authorize runs 30000 ms later.
     */
    private void resetHandler() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::authorize, 30000);
    }

    @Override
    public void onResume() {
        super.onResume();
        authorize();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops retries while the fragment is not visible; onResume calls authorize directly
        // again.
        handler.removeCallbacksAndMessages(null);
    }

    public void setListener(AuthorizationFragmentInterface li) {
        listener = li;
    }
}
