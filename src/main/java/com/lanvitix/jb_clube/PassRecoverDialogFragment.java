/*
 * Runs a two-step password recovery dialog. First the user submits an email or a numeric CPF, and
 * once the server reports success the hidden ll3 section opens for the emailed code and the new
 * password. The send button may wait for NetServices to finish initializing, and when
 * Globals.clubInfo is not loaded yet it is fetched first, with its base URL installed as the
 * server base, before register posts the recovery request. passRecoveryAppConf then validates and
 * hashes the new password and posts it with the code and the same email text. The ProgressDialog
 * field pd is shared by both requests, and failures carrying a server message are reported to the
 * optional listener.
 */
package com.lanvitix.jb_clube;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.lanvitix.jb_clube.classes.ClubInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PassRecoverDialogFragment extends DialogFragment {

    /**
     * Callback for the host. In this class it is only invoked with success false, the entered
     * email and a null password, and its boolean result is ignored.
     */
    public interface PassRecoveryDialogInterface {
        boolean onResult(boolean success, String email, String pass);
    }

    /**
     * Optional listener, set through setListener and checked for null before every call.
     */
    private PassRecoveryDialogInterface registerDialogInterface;

    private EditText etEmail, etPass, etPassConf, etCode;

    private TextView tvErrorEmail, tvErrorPass, tvErrorPassConf, tvErrorCode;


    public void setListener(PassRecoveryDialogInterface listener) {
        this.registerDialogInterface = listener;
    }

    public PassRecoverDialogFragment() {
        // Empty constructor required for DialogFragment
    }

    /**
     * Inflates the layout without attaching it. While the dialog window exists, it gets a
     * transparent background so only the layout's own drawing shows, and the title bar is dropped.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_pass_recover, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listeners below build messages from getActivity(), so nothing is wired when the
        // fragment is detached.
        if (getActivity() == null)
            return;

        (view.findViewById(R.id.imageButton5)).setOnClickListener(v -> { dismiss(); });

        etEmail = view.findViewById(R.id.etEmail);
        etPass = view.findViewById(R.id.etPass);
        etPassConf = view.findViewById(R.id.etPassConf);
        etCode = view.findViewById(R.id.etCode);

        tvErrorEmail = view.findViewById(R.id.tvErrorEmail);
        tvErrorPass = view.findViewById(R.id.tvErrorPass);
        tvErrorPassConf = view.findViewById(R.id.tvErrorPassConf);
        tvErrorCode = view.findViewById(R.id.tvErrorCode);

        ((TextView)(view.findViewById(R.id.textView25))).setText(Globals.VERSION_NAME);

        // Send button: clears the previous email error. While NetServices is initializing it
        // stores getClub as the OnInitialized callback, replacing any callback already stored
        // there; otherwise it calls getClub at once.
        view.findViewById(R.id.button34).setOnClickListener(v -> {

            if (getActivity() == null)
                return;

            tvErrorEmail.setText("");

            if (NetServices.initializing)
                NetServices.OnInitialized = this::getClub;
            else
                getClub();
        });

        // Confirm button: clears the three error labels of the second step before validating
        // again, and since passRecoveryAppConf stops at the first failing check, at most one of
        // them is refilled.
        view.findViewById(R.id.button33).setOnClickListener(v -> {

            if (getActivity() == null)
                return;

            tvErrorCode.setText("");
            tvErrorPass.setText("");
            tvErrorPassConf.setText("");

            passRecoveryAppConf();
        });

        // Back presses and outside touches no longer dismiss the dialog. It closes through
        // imageButton5 or after a successful password change.
        setCancelable(false);

        ((TextView)getView().findViewById(R.id.tvErrorEmail)).setText("");
        // Resets to the first step: the code and password section is hidden and the send button is
        // shown. A successful recovery request does the reverse.
        getView().findViewById(R.id.ll3).setVisibility(View.GONE);
        getView().findViewById(R.id.ll1).setEnabled(true);
        view.findViewById(R.id.button34).setVisibility(View.VISIBLE);
    }

    /**
     * Progress dialog shared by register and passRecoveryAppConf. The failure paths in getClub
     * dismiss whichever one is current.
     */
    private ProgressDialog pd;

    /**
     * Pending club lookup. It is non-null while the request is in flight, so repeated taps do not
     * start a second one, and it is reset to null first thing in the response.
     */
    private Request request;

    /**
     * Ensures Globals.clubInfo is loaded before register runs. With the info cached, register is
     * posted to a new Handler on the current thread's looper, so it runs on a later pass rather
     * than inside the click. Otherwise the club is fetched and parsed from the "data" field, and
     * register is called only when MinAppVersion is non-zero.
     */
    private void getClub() {
        if (Globals.clubInfo == null) {
            if (request != null)
                return;

            request = new NetServices(getActivity()).getClub("2029", response -> {
                request = null;
                if (response.Success && response.ResponseData instanceof JSONObject) {
                    try {
                        Globals.clubInfo = ClubInfo.fromJson(((JSONObject) response.ResponseData).getString("data"));
                        // Guarantees the stored base ends in a slash, e.g. "host/api" becomes
                        // "host/api/", while "host/api/" is left unchanged.
                        if (!Globals.clubInfo.BaseUrl.endsWith("/"))
                            Globals.clubInfo.BaseUrl = Globals.clubInfo.BaseUrl + "/";
                        Globals.netServices.setServerBase(Globals.clubInfo.BaseUrl);

                        // A MinAppVersion of 0 stops the flow with the not-enabled message, and no
                        // recovery request is sent.
                        if(Globals.clubInfo.MinAppVersion == 0) {
                            Globals.showMessage(getActivity(), getActivity().getString(R.string.aplicativo_nao_habilitado));
                            if (pd != null)
                                pd.dismiss();
                        }
                        else
                            register();

                    } catch (JSONException e) {
                        // A JSONException, such as a missing "data" key, is reported as club not
                        // found, the same as a failed or non-JSON response.
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.clube_nao_encontrado, Toast.LENGTH_SHORT).show();
                        if (pd != null)
                            pd.dismiss();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.clube_nao_encontrado, Toast.LENGTH_SHORT).show();
                    if (pd != null)
                        pd.dismiss();
                }
            });

        } else
            new Handler().post(this::register);
    }

    /**
     * Returns a plain instance with no arguments; the listener is attached afterwards with
     * setListener.
     */
    public static PassRecoverDialogFragment newInstance() {
        return new PassRecoverDialogFragment();
    }

    private void register() {

        if (getActivity() == null)
            return;

        String email = etEmail.getText().toString();

        try {
            Long.parseLong(email);
            if (!Globals.isValidCPF(email)) {
                setErrorMessage(tvErrorEmail, getActivity().getString(R.string.cpf_invalido));
                etEmail.requestFocus();
                return;
            }
        } catch (Exception e) {
            if (!Globals.isValidEmail(email)) {
                setErrorMessage(tvErrorEmail, getActivity().getString(R.string.email_invalido));
                etEmail.requestFocus();
                return;
            }
        }

        // Both kinds of identifier go under the same "data" key, together with the device id.
        HashMap<String, String> parms = new HashMap<>();
        parms.put("data", email);
        parms.put("did", Globals.DEVICE_ID);

        // A non-cancelable progress dialog covers the request. It is dismissed first thing in the
        // response, whatever the outcome.
        pd = new ProgressDialog(getActivity());
        pd.setMessage(getActivity().getString(R.string.aguarde_));
        pd.setCancelable(false);
        pd.show();

        Globals.netServices.postRegisterService("?f=passRecoveryApp", parms, response -> {

            pd.dismiss();

            if (response.Success) {
                try {
                    JSONObject respData = new JSONObject((String) response.ResponseData);
                    int error = respData.getInt("error");
                    // error 0 means the code was sent. The email field is locked, the send button
                    // hidden and the code section shown, with focus moved to the code field.
                    if (error == 0) {
                        ((TextView)getView().findViewById(R.id.tvErrorEmail)).setText(R.string.email_enviado);
                        getView().findViewById(R.id.ll3).setVisibility(View.VISIBLE);
                        etEmail.setEnabled(false);
                        getView().findViewById(R.id.button34).setVisibility(View.GONE);
                        etCode.requestFocus();
                    } else {
                        // Any other error shows the server's "data" text followed by the code in
                        // brackets, e.g. "X" with error 4 shows "X[4]". The listener call is
                        // handed to showMessage as its follow-up action.
                        String errStr = respData.getString("data");
                        if (response.ResponseData instanceof String)
                            Globals.showMessage(getActivity(), errStr + "[" + error + "]", () -> {
                                if (registerDialogInterface != null)
                                    registerDialogInterface.onResult(false, email, null);
                            });
                        else
                            Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [1]");
                    }

                } catch (Exception e) {
                    // Tag [2] covers a body that is not JSON or lacks "error" or "data". Tag [3]
                    // marks a failed request and has its ResponseData appended.
                    Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [2]");
                }
            } else
                Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [3] - " + response.ResponseData);
        });
    }

    /**
     * Second step. It checks, in this order, that the code has exactly 6 characters, that the
     * password is non-empty, that it has at least 5 characters and that it matches the
     * confirmation, stopping at the first failure. The email is read again from etEmail, which a
     * successful first step has left disabled with the text it sent.
     */
    private void passRecoveryAppConf() {

        if (getActivity() == null)
            return;

        String email = etEmail.getText().toString();
        String code = etCode.getText().toString();
        String pass = etPass.getText().toString();

        String passConf = etPassConf.getText().toString();

        if (code.length() != 6) {
            setErrorMessage(tvErrorCode, getActivity().getString(R.string.codigo_invalido));
            etCode.requestFocus();
            return;
        }

        if (pass.isEmpty()) {
           setErrorMessage(tvErrorPass, getActivity().getString(R.string.digite_uma_senha));
            etPass.requestFocus();
            return;
        }

        if (pass.length() < 5) {
            setErrorMessage(tvErrorPass, getActivity().getString(R.string.senha_muito_curta));
            etPass.requestFocus();
            return;
        }

        if (!pass.equals(passConf)) {
            setErrorMessage(tvErrorPassConf, getActivity().getString(R.string.confirmacao_senha_invalida));
            etPassConf.requestFocus();
            return;
        }

        // Only the hashed password goes to the server. If hashing throws, nothing is sent and the
        // fields stay editable.
        try {

            pass = Globals.getHashed(pass);

        } catch (Exception e) {
            e.printStackTrace();
            Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [2]");
            return;
        }

        // The fields and the confirm button are locked during the request and unlocked in the
        // response before any branch runs, so a failure leaves them ready for another try.
        etCode.setEnabled(false);
        etPass.setEnabled(false);
        etPassConf.setEnabled(false);

        getView().findViewById(R.id.button33).setEnabled(false);

        HashMap<String, String> parms = new HashMap<>();
        parms.put("pass", pass);
        parms.put("code", code);
        parms.put("data", email);

        pd = new ProgressDialog(getActivity());
        pd.setMessage(getActivity().getString(R.string.aguarde_));
        pd.setCancelable(false);
        pd.show();

        Globals.netServices.postRegisterService("?f=passRecoveryAppConf", parms, response -> {

            pd.dismiss();

            etCode.setEnabled(true);
            etPass.setEnabled(true);
            etPassConf.setEnabled(true);
            getView().findViewById(R.id.button33).setEnabled(true);

            if (response.Success) {
                try {
                    JSONObject respData = new JSONObject((String) response.ResponseData);
                    int error = respData.getInt("error");
                    // error 0 ends the flow, and the dialog is dismissed from the follow-up action
                    // of the success message.
                    if (error == 0)
                        Globals.showMessage(getActivity(), getActivity().getString(R.string.senha_alterada), () -> {
                            this.dismiss();
                        });
                    else{
                        // error 1 is shown as an invalid code under the code field rather than in
                        // a dialog. Other codes follow the same message-and-listener path as the
                        // first step.
                        if( error == 1){
                            tvErrorCode.setText(R.string.codigo_invalido);
                            etCode.requestFocus();
                        }
                        else {
                            String errStr = respData.getString("data");
                            if (response.ResponseData instanceof String)
                                Globals.showMessage(getActivity(), errStr + "[" + error + "]", () -> {
                                    if (registerDialogInterface != null)
                                        registerDialogInterface.onResult(false, email, null);
                                });
                            else
                                Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [1]");
                        }
                    }

                } catch (Exception e) {
                    Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [2]");
                }
            } else
                Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [3] - " + response.ResponseData);
        });
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so showing it after the host has saved its
     * state does not throw, and any IllegalStateException from the transaction is only logged.
     * When the views already exist, the email and both password fields are cleared.
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException exception) {
            Log.d("RegisterDialogFragment", "Exception", exception);
        }
        if (etEmail != null) {
            etEmail.setText("");
            etPass.setText("");
            etPassConf.setText("");
        }
    }

    private void setErrorMessage(TextView tv, String msg){
        tv.setText(msg);
    }
}
