/*
 * Shows a login dialog that can't be cancelled, reads club number, user name and password, and
 * reports the result to a LoginDialogInterface. The submit button checks the fields, hashes the
 * password with Globals.PASS_SALT (or reuses a saved hash) and shows a progress dialog. It then
 * calls getClub, or leaves getClub as NetServices.OnInitialized while the service is still
 * initializing. getClub stores the club in Globals.clubInfo and sets the server base before login
 * runs, and login fills Globals.userInfo and Globals.Password. The credentials are kept in the
 * "settings" preferences and are offered for saving when the listener returns true.
 */
package com.lanvitix.jb_clube;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class LoginDialogFragment extends DialogFragment {
    /**
     * Callbacks to the host: onResult gets true after a successful login, and onNeedAdminLogin is
     * raised by the admin button, which does nothing else.
     */
    public interface LoginDialogInterface {
        // Return true to let the dialog offer saving the login and then close itself
        boolean onResult(boolean b);
        void onNeedAdminLogin();
    }
    private EditText tvUsername;
    private EditText tvPassword;
    private EditText tvClubId;
    /**
     * Password sent to the server: the salted SHA1 of the typed text, or the stored hash when a
     * saved login is reused. It is set on each submit before getClub runs.
     */
    private String lpass;
    /**
     * Progress dialog shown on submit, dismissed by the club and login response handlers.
     */
    private ProgressDialog pd;
    private LoginDialogInterface loginDialogInterface;
    /**
     * Pending club lookup, cleared when its response arrives; while it is non-null, getClub starts
     * no second request.
     */
    private Request request;
    /**
     * Login loaded from preferences in onViewCreated, where savedPassword holds the stored hash;
     * the text watcher clears savedUsername and savedPassword but keeps savedClubId.
     */
    private String savedUsername;
    private String savedPassword;
    private String savedClubId;

    public void setListener(final LoginDialogInterface dialogInterface) {
        loginDialogInterface = dialogInterface;
    }

    public LoginDialogFragment() {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
        // Use `newInstance` instead as shown below
    }

    public static LoginDialogFragment newInstance() {
        return new LoginDialogFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_login, container, false);

        // A transparent window background lets the layout draw its own frame, and the title is
        // dropped before the dialog content is set.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() == null) {
            return;
        }

        tvUsername = (EditText) view.findViewById(R.id.editText1);
        tvPassword = (EditText) view.findViewById(R.id.editText2);
        TextView tvDeviceId = (TextView) view.findViewById(R.id.textView21);
        TextView tvVersionName = (TextView) view.findViewById(R.id.textView25);
        TextView tvClubName = (TextView) view.findViewById(R.id.textView27);
        tvClubId = (EditText) view.findViewById(R.id.etClubId);

        tvDeviceId.setText(Globals.DEVICE_ID);
        tvVersionName.setText(Globals.VERSION_NAME);
        tvClubId.setVisibility(Globals.isPagSeguro() ? View.GONE : View.VISIBLE);
        tvClubId.setVisibility(View.GONE);

        tvClubName.setText("");

        // TODO: Hardcoded cid
        tvClubName.setText("Clube 2029");
        tvClubId.setText("2029");

        // With PagSeguro and a club already loaded, the club's own name replaces the fixed label.
        if (Globals.isPagSeguro() && Globals.clubInfo != null) {
            tvClubName.setText("Clube " + Globals.clubInfo.Name);
        }

        // Submit checks the club (only outside PagSeguro), then the user name, then the password,
        // and stops at the first empty one with a message and focus on that field.
        view.findViewById(R.id.button1).setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }
            String clid = tvClubId.getText().toString();

            if (!Globals.isPagSeguro() && clid.isEmpty()) {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.digite_o_clube));
                tvClubId.requestFocus();
                return;
            }

            if (tvUsername.getText().toString().isEmpty()) {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.digite_o_usu_rio_));
                tvUsername.requestFocus();
                return;
            }

            String pwd = tvPassword.getText().toString();
            if (pwd.isEmpty()) {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.digite_a_senha_));
                tvPassword.requestFocus();
                return;
            }

            // A saved password is already the salted hash, so it is sent as is; otherwise the
            // typed text is prefixed with the salt and hashed. If hashing throws, pwd keeps the
            // typed text.
            if (savedPassword != null) {
                pwd = savedPassword;
            } else {
                try {
                    pwd = Globals.SHA1(Globals.PASS_SALT + pwd);
                } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            pd = new ProgressDialog(getActivity());
            pd.setMessage(getActivity().getString(R.string.aguarde_));
            pd.setCancelable(false);
            pd.show();
            lpass = pwd;

            // While NetServices is initializing, getClub is stored as its OnInitialized callback
            // to run later; otherwise it runs now.
            if (NetServices.initializing) {
                NetServices.OnInitialized = this::getClub;
            } else {
                getClub();
            }
        });

        // Back presses and outside touches don't close the dialog.
        setCancelable(false);
        SharedPreferences pref = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        savedUsername = pref.getString("username", null);
        savedPassword = pref.getString("password", null);
        savedClubId = pref.getString("clubId", null);
        if (savedUsername != null) {
            tvUsername.setText(savedUsername);
        }
        if (savedPassword != null) {
            // The field shows random filler of 8 to 17 characters instead of the stored hash.
            tvPassword.setText(getDummyPassword());
        }
        if (savedClubId != null) {
            tvClubId.setText(savedClubId);
        }

        if (savedPassword != null) {
            // The watchers are attached in a posted Runnable, so the prefill done in this pass
            // happens before they listen; any later edit then drops the saved login.
            new Handler().post(() -> {
                tvUsername.addTextChangedListener(textChangedListener);
                tvPassword.addTextChangedListener(textChangedListener);
                tvClubId.addTextChangedListener(textChangedListener);
            });
            // Focus goes to the submit button so a saved login can be sent at once.
            view.findViewById(R.id.button1).requestFocus();
        }

        view.findViewById(R.id.imageButton3).setOnClickListener(v -> {
            switchToAdminLogin();
        });
        view.findViewById(R.id.button33).setOnClickListener(v -> {
            showRegisterDialog();
        });
        view.findViewById(R.id.button35).setOnClickListener(v -> {
            showPassRecoveryDialog();
        });
    }

    /**
     * On a successful registration the new club id, user name and password are copied into the
     * fields. If a saved login was loaded, the first setText fires the text watcher, which drops
     * it, so the copied password is hashed on submit like typed text.
     */
    private void showRegisterDialog() {
        RegisterDialogFragment regDialog = new RegisterDialogFragment();
        regDialog.setListener((output, id, username, password) -> {
            if (output) {
                tvClubId.setText(id);
                tvUsername.setText(username);
                tvPassword.setText(password);
            }
            return output;
        });
        regDialog.show(getActivity().getSupportFragmentManager(), "register");
    }

    /**
     * Works like the registration dialog, except that the club field is set to the fixed number.
     */
    private void showPassRecoveryDialog() {
        PassRecoverDialogFragment recoverDialog = new PassRecoverDialogFragment();
        recoverDialog.setListener((output, username, password) -> {
            if (output) {
                tvClubId.setText("2029"); // TODO: não lidamos com esse campo por enquanto
                tvUsername.setText(username);
                tvPassword.setText(password);
            }
            return output;
        });
        recoverDialog.show(getActivity().getSupportFragmentManager(), "recovery");
    }


    private void switchToAdminLogin() {
        if (loginDialogInterface != null) {
            loginDialogInterface.onNeedAdminLogin();
        }
    }

    /**
     * Fires once: the first edit of any of the three fields unhooks it from all of them, empties
     * the password filler and forgets the saved user name and password, so the next submit hashes
     * what the user types. Because it is removed before the password is cleared, setText("")
     * doesn't call it again.
     */
    private final TextWatcher textChangedListener = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        public void afterTextChanged(Editable s) {
            tvPassword.removeTextChangedListener(this);
            tvUsername.removeTextChangedListener(this);
            tvClubId.removeTextChangedListener(this);
            tvPassword.setText("");
            savedUsername = null;
            savedPassword = null;
        }
    };

    /**
     * Resolves the club before login. When a club is loaded and the field still equals savedClubId
     * (e.g. both "2029"), login is posted directly. Otherwise one lookup is sent for the field's
     * value, which is first replaced by Globals.clubInfo.Number if a club is loaded.
     */
    private void getClub() {
        if (Globals.clubInfo != null && savedClubId != null) {
            if (savedClubId.equals(tvClubId.getText().toString())) {
                new Handler().post(this::login);
                return;
            }
        }

        // A lookup already in flight will carry on to login itself, so a second call just returns.
        if (request != null) {
            return;
        }

        if (Globals.clubInfo != null) {
            tvClubId.setText(Globals.clubInfo.Number);
        }

        request = new NetServices(getActivity()).getClub(tvClubId.getText().toString(), response -> {
            request = null;

            // The response's "data" string is parsed into ClubInfo. BaseUrl gets a trailing slash
            // so paths can be appended, and it becomes the server base for login. A MinAppVersion
            // of 0 stops with a message instead of logging in.
            if (response.Success && response.ResponseData instanceof JSONObject) {
                try {
                    Globals.clubInfo = ClubInfo.fromJson(((JSONObject) response.ResponseData).getString("data"));

                    if (!Globals.clubInfo.BaseUrl.endsWith("/")) {
                        Globals.clubInfo.BaseUrl += "/";
                    }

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
            } else {
                pd.dismiss();
                Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " - " + response.ResponseData);
            }

        });
    }

    private static final String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnm";
    // Random filler shown in the password field in place of a saved password
    private static String getDummyPassword() {
        // The length is 8 + nextInt(10), i.e. 8 to 17. The loop uses the builder's capacity as its
        // target, which doesn't grow while appending up to it; e.g. capacity 12 gives 12
        // characters.
        Random random = new Random();
        StringBuilder sb = new StringBuilder(8 + random.nextInt(10));
        for (int i = 0; i < sb.capacity(); i++) {
            int randomIndex = random.nextInt(ALLOWED_CHARACTERS.length());
            sb.append(ALLOWED_CHARACTERS.charAt(randomIndex));
        }
        return sb.toString();
    }

    /**
     * Sends the user name with lpass. With no club loaded it goes back to getClub, whose response
     * calls login again.
     */
    private void login() {
        if (Globals.clubInfo == null) {
            getClub();
            return;
        }

        Globals.netServices.login(tvUsername.getText().toString(), lpass, response -> {
            pd.dismiss();

            // A successful String reply that parses as UserInfo JSON completes the login.
            // Otherwise the text is checked for ERR_L_2 and then ERR_L_1, both shown as wrong user
            // or password, and non-JSON text is shown raw. [1], [2] and [3] mark an unparsable
            // string, non-string data and a failed request.
            if (response.Success) {
                if (response.ResponseData instanceof String) {
                    String userInfoJson = (String) response.ResponseData;

                    UserInfo userInfo = null;
                    try {
                        userInfo = UserInfo.fromJson(new JSONObject(userInfoJson));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (userInfo != null) {
                        // These globals are set before the listener is notified, so it and
                        // onLoginSuccessful can read them.
                        Globals.Password = lpass;
                        Globals.userInfo = userInfo;

                        // Get printer logo
                        Globals.getPrinterLogo(getActivity());

                        // The dialog stays open unless a listener exists and returns true.
                        boolean getsDismissed = false;
                        if (loginDialogInterface != null) {
                            getsDismissed = loginDialogInterface.onResult(true);
                        }

                        if (getsDismissed) {
                            onLoginSuccessful();
                        }
                    } else {
                        if (userInfoJson.contains("ERR_L_2")) {
                            Globals.showMessage(getActivity(), "Usuário ou senha incorreta"); // TODO: usar ID
                        } else if (userInfoJson.contains("ERR_L_1")) {
                            Globals.showMessage(getActivity(), "Usuário ou senha incorreta"); // TODO: usar ID
                        } else if (!userInfoJson.startsWith("{")) {
                            Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [1] - " + response.ResponseData);
                        } else {
                            Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [1]");
                        }
                    }
                } else {
                    Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [2] - " + response.ResponseData);
                }
            } else {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [3] - " + response.ResponseData);
            }
        });
    }

    /**
     * If the stored user name, password hash and club number already match this login, the dialog
     * closes without asking. Otherwise a yes/no alert asks whether to save: yes writes the three
     * values, no removes them, and either answer closes the dialog.
     */
    private void onLoginSuccessful() {
        if (getActivity() == null) {
            return;
        }

        SharedPreferences pref = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        String usr = pref.getString("username", null);
        String pwd = pref.getString("password", null);
        String clid = pref.getString("clubId", null);

        String message = getActivity().getString(R.string.deseja_salvar_o_usu_rio_e_senha_);

        if (usr != null && pwd != null && clid != null) {
            if (usr.equals(Globals.userInfo.Username)
                    && pwd.equals(Globals.Password)
                    && clid.equals(Globals.clubInfo.Number)) {
                dismiss();
                return;
            }

            message = getActivity().getString(R.string.deseja_salvar_o_usu_rio_e_senha_);
        }

        AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        alert.setTitle(null);
        alert.setMessage(message);
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.n_o), (dialog, which) -> {
            SharedPreferences.Editor pref1 = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
            pref1.remove("username");
            pref1.remove("password");
            pref1.remove("clubId");
            pref1.apply();

            dismiss();
        });
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.sim), (dialog, which) -> {
            SharedPreferences.Editor pref12 = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
            pref12.putString("username", Globals.userInfo.Username);
            pref12.putString("password", Globals.Password);
            pref12.putString("clubId", Globals.clubInfo.Number);
            pref12.apply();
            dismiss();
        });
        alert.show();
    }

    /**
     * Clears Globals.clubInfo so each opening looks up the club again. It commits with
     * commitAllowingStateLoss so the dialog can be added after the activity saved its state, and
     * only logs an IllegalStateException.
     */
    public void show(FragmentManager manager, String tag) {
        Globals.clubInfo = null;

        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d("LoginDialogFragment", "Exception", e);
        }
    }
}
