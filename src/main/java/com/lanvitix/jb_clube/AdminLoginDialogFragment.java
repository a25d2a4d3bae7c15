/*
 * Shows an administrator login form in a dialog, checks the club, user and password fields, salts
 * and hashes the password, then looks up the club and logs in over the network. The button handler
 * stores the hash in lpass and opens a non-cancelable progress dialog. getClub then fetches the
 * club record and points the shared network service at its base URL before calling login, which
 * posts the credentials and, on success, fills the global user, admin and password state. Each
 * failure path shown dismisses the progress dialog and shows a message, and the dialog closes
 * itself only when the listener's onResult returns true.
 */
package com.lanvitix.jb_clube;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.lanvitix.jb_clube.classes.ClubInfo;
import com.lanvitix.jb_clube.classes.UserInfo;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminLoginDialogFragment extends DialogFragment {

    /**
     * Callback contract for the host: onNeedLogin is fired from the image button to switch to the
     * regular login, and onResult(true) follows a successful admin login, with its return value
     * deciding whether this dialog dismisses itself.
     */
    public interface LoginDialogInterface {
        void onNeedLogin();
        boolean onResult(boolean ok);
    }

    private LoginDialogInterface loginDialogInterface;
    /**
     * Created anew for each login attempt and dismissed by whichever network callback ends that
     * attempt.
     */
    private ProgressDialog pd;

    public void setListener(LoginDialogInterface li) {
        loginDialogInterface = li;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_admin_login, container, false);

        // getDialog() is null when the fragment is embedded instead of shown as a dialog, hence
        // the guard before clearing the window background and title bar.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return view;
    }

    private EditText tvUsername;
    private EditText tvPassword;
    private EditText tvAgent;

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        if (getActivity() == null)
            return;
        tvUsername = v.findViewById(R.id.editText1);
        tvPassword = v.findViewById(R.id.editText2);
        tvAgent = v.findViewById(R.id.editText3);

        TextView tvDeviceId = v.findViewById(R.id.textView21);
        TextView tvVersion = v.findViewById(R.id.textView25);
        TextView tvClubName = v.findViewById(R.id.textView27);

        tvClubId = v.findViewById(R.id.etClubId);

        tvDeviceId.setText(Globals.DEVICE_ID);
        tvVersion.setText(Globals.VERSION_NAME);

        // The club id field is hidden and prefilled with a fixed id, so the empty-club check in
        // the click handler only matters if that text is changed; the shown club name switches to
        // the loaded club's name only in PagSeguro mode with club info already present.
        tvClubId.setVisibility(View.GONE);
        tvClubName.setText("");

        tvClubName.setText("Clube 2029");
        tvClubId.setText("2029");
        if (Globals.isPagSeguro() && Globals.clubInfo != null) {
            tvClubName.setText("Clube " + Globals.clubInfo.Name);
        }

        v.findViewById(R.id.button1).setOnClickListener(x -> {
            if (getActivity() == null)
                return;
            String clubId = tvClubId.getText().toString();
            // The club id is required only outside PagSeguro mode.
            if (!Globals.isPagSeguro() && clubId.isEmpty()) {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.digite_o_clube));
                tvClubId.requestFocus();
                return;
            }

            if (tvUsername.getText().toString().isEmpty()) {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.digite_o_usu_rio_));
                tvUsername.requestFocus();
                return;
            }

            String password = tvPassword.getText().toString();

            if (password.isEmpty()) {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.digite_a_senha_));
                tvPassword.requestFocus();
                return;
            }

            // The salt is prepended before hashing; if hashing throws, the exception is only
            // logged and the unhashed text goes on as the password.
            try {
                password = Globals.SHA1(Globals.PASS_SALT + password);
            } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Non-cancelable so a second attempt cannot start while the club lookup or login
            // request is pending.
            pd = new ProgressDialog(getActivity());
            pd.setMessage(getActivity().getString(R.string.aguarde_));
            pd.setCancelable(false);
            pd.show();

            // Kept in a field because login() runs later inside a network callback and copies it
            // into Globals.Password on success.
            lpass = password;

            // While the network layer is still initializing, getClub is registered as its
            // OnInitialized callback instead of running now.
            if (NetServices.initializing) {
                NetServices.OnInitialized = this::getClub;
            } else
                getClub();
        });

        // Back press and outside taps cannot close the form; it closes only through
        // onLoginSuccessful.
        setCancelable(false);

        v.findViewById(R.id.imageButton3).setOnClickListener(x -> switchToLogin());
    }

    private void switchToLogin() {
        if (loginDialogInterface != null)
            loginDialogInterface.onNeedLogin();
    }


    private EditText tvClubId;

    private String lpass;

    /**
     * A failed call or a response that is not a JSON object ends the attempt with a club-not-found
     * toast. Otherwise the "data" string becomes the global ClubInfo, its base URL gets a trailing
     * slash (".../api" becomes ".../api/") before being handed to the shared NetServices, and a
     * MinAppVersion of 0 blocks login.
     */
    private void getClub() {
        request = new NetServices(getActivity()).getClub(tvClubId.getText().toString(), info -> {
            request = null;
            if (!info.Success || !(info.ResponseData instanceof JSONObject)) {
                pd.dismiss();
                Toast.makeText(getActivity(), R.string.clube_nao_encontrado, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject obj = (JSONObject) info.ResponseData;
                Globals.clubInfo = ClubInfo.fromJson(obj.getString("data"));
                if (!Globals.clubInfo.BaseUrl.endsWith("/")) Globals.clubInfo.BaseUrl += "/";
                Globals.netServices.setServerBase(Globals.clubInfo.BaseUrl);
                if (Globals.clubInfo.MinAppVersion == 0) {
                    Globals.showMessage(getActivity(), getActivity().getString(R.string.aplicativo_nao_habilitado));
                    pd.dismiss();
                    return;
                }

                login();

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.clube_nao_encontrado, Toast.LENGTH_SHORT).show();
                tvClubId.requestFocus();
                pd.dismiss();
            }
        });
    }
    /**
     * Pending club lookup; cleared as soon as its callback runs.
     */
    private Request request;

    public static AdminLoginDialogFragment newInstance() {
        return new AdminLoginDialogFragment();
    }

    /**
     * Without club info it restarts from the lookup, which calls back into login. Errors are
     * tagged [3] when the request failed, [2] when it succeeded but the body was not a String, and
     * [1] when the String did not yield a user.
     */
    private void login() {
        if (Globals.clubInfo == null) {
            getClub();
            return;
        }
        Globals.netServices.adminLogin(tvUsername.getText().toString(), lpass, tvAgent.getText().toString(), result -> {
            pd.dismiss();
            if (result.Success) {
                UserInfo userInfo = null;
                if (result.ResponseData instanceof String) {
                    String str = (String) result.ResponseData;
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(str);
                        userInfo = UserInfo.fromJson(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Stores the hash and user first, then the optional "admin" object; a missing
                    // "admin" key is only logged and leaves adminInfo unchanged.
                    if (userInfo != null) {
                        Globals.Password = lpass;
                        Globals.userInfo = userInfo;
                        try {
                            Globals.adminInfo = UserInfo.fromJson(obj.getString("admin"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Globals.getPrinterLogo(getActivity());
                        if (loginDialogInterface != null && loginDialogInterface.onResult(true))
                            onLoginSuccessful();
                    } else {
                        // ERR_L_1 or ERR_L_2 anywhere in the body means a wrong user or password;
                        // a body not starting with "{" is shown verbatim, while a JSON body that
                        // failed to parse gets the generic [1] message.
                        if (str.contains("ERR_L_2") || str.contains("ERR_L_1"))
                            Globals.showMessage(getActivity(), "Usuário ou senha incorreta");
                        else if (!str.startsWith("{"))
                            Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [1] - " + result.ResponseData);
                        else
                            Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [1]");
                    }
                } else
                    Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [2] - " + result.ResponseData);
            } else {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [3] - " + result.ResponseData);
            }
        });
    }

    private final static String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnm";
    private static String getDummyPassword() {
        Random random = new Random();
        int maxle = 10, minle = 8;
        int le = random.nextInt(maxle)+minle;
        StringBuilder sb = new StringBuilder(le);
        for (int i = 0; i < le; i++)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }

    /**
     * Returns early when the fragment is no longer attached to an activity.
     */
    private void onLoginSuccessful() {
        if (getActivity() == null)
            return;
        dismiss();
    }

    /**
     * Metodo customizado para para aceitar o IllegalStateException
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be added even after the activity saved its
        // state, where show() would throw; if the transaction still throws, the dialog is simply
        // not shown.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ignored) {
            Log.d("LoginDialogFragment","Exception",ignored);
        }
    }
}
