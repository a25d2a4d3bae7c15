/*
 * Collects a new member's details in a dialog, checks them locally, then makes sure club settings
 * are loaded before posting the registration. The submit button validates the fields, shows a
 * blocking progress dialog and calls getClub, possibly deferred until NetServices finishes
 * initializing. getClub fetches the club record into the shared Globals.clubInfo, points
 * Globals.netServices at its base URL and then calls register, which hashes the password and posts
 * the form. Field checks keep their state only as text in the error TextViews. The CPF field is
 * also checked against the server as the user types.
 */
package com.lanvitix.jb_clube;

import android.app.ProgressDialog;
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

public class RegisterDialogFragment extends DialogFragment {

    private EditText etClubId;
    private EditText etName;
    private EditText etEmail;
    private EditText etPhone;
    private EditText etCPF;
    private EditText etPass;
    private EditText etPassConf;
    private EditText etReferalCode;

    /**
     * Created on each valid submit and dismissed from the getClub and register response handlers,
     * which assume it already exists.
     */
    private ProgressDialog pd;
    /**
     * Pending club lookup: while non-null, getClub does not start a second fetch, and the response
     * handler sets it back to null.
     */
    private Request request;

    /**
     * Each view shows one field's error; empty text means no error, and the submit handler adds up
     * their lengths to decide whether to continue.
     */
    private TextView tvErrorName;
    private TextView tvErrorEmail;
    private TextView tvErrorPhone;
    private TextView tvErrorCPF;
    private TextView tvErrorPass;
    private TextView tvErrorPassConf;
    private TextView tvErrorReferalCode;

    /**
     * Receives the server's rejection details from register; if it stays null, the rejection is
     * only shown as a message.
     */
    private RegisterDialogInterface registerDialogInterface;
    public void setListener(RegisterDialogInterface r){registerDialogInterface=r;}

    private String lpass;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_register, container, false);

        // FEATURE_NO_TITLE has to be requested before the dialog window's content is installed,
        // which has not yet happened while onCreateView runs; the transparent background removes
        // the default window frame so only the inflated layout is drawn.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an activity no views are bound and every field stays null; show() resets the
        // inputs only when etClubId is non-null.
        if (getActivity() == null) return;

        view.findViewById(R.id.imageButton5).setOnClickListener(v -> dismiss());

        etClubId = view.findViewById(R.id.etClubId);
        etName = view.findViewById(R.id.etName);
        etEmail = view.findViewById(R.id.etEmail);
        etPhone = view.findViewById(R.id.etPhone);
        etCPF = view.findViewById(R.id.etCPF);
        etPass = view.findViewById(R.id.etPass);
        etPassConf = view.findViewById(R.id.etPassConf);
        etReferalCode = view.findViewById(R.id.etReferalCode);

        tvErrorName = view.findViewById(R.id.tvErrorName);
        tvErrorEmail = view.findViewById(R.id.tvErrorEmail);
        tvErrorPhone = view.findViewById(R.id.tvErrorPhone);
        tvErrorCPF = view.findViewById(R.id.tvErrorCPF);
        tvErrorPass = view.findViewById(R.id.tvErrorPass);
        tvErrorPassConf = view.findViewById(R.id.tvErrorPassConf);
        tvErrorReferalCode = view.findViewById(R.id.tvErrorReferalCode);

        // The name is checked when the field loses focus, so its error appears before submit;
        // validateFullName also clears the error once the name is corrected.
        etName.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                validateFullName();
            }
        });

        TextView tvVersion = view.findViewById(R.id.textView25);
        TextView tvClubName = view.findViewById(R.id.textView27);
        tvVersion.setText(Globals.VERSION_NAME);

        etClubId.setVisibility(Globals.isPagSeguro() ? View.GONE : View.GONE);

        tvClubName.setText("2029");
        if(Globals.isPagSeguro() && Globals.clubInfo != null) tvClubName.setText("Clube " + Globals.clubInfo.Name);

        etCPF.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every keystroke. While the text is not a valid CPF, validateCPF writes
                // the invalid-CPF message. Once it is valid, a checkCPF request is sent, and its
                // answer replaces that text with the OK string or the server's message. Answers
                // that arrive after the dialog has lost its activity are ignored.
                if(validateCPF(charSequence.toString())) {

                    HashMap<String, String> params = new HashMap<>();
                    params.put("data", etCPF.getText().toString());

                    Globals.netServices.getRegisterService("?f=checkCPF", params, response -> {
                        if (response.Success && getActivity() != null) {
                            if (response.Error == 0) {
                                setErrorMessage(tvErrorCPF, getActivity().getString(R.string.ok));
                            } else if (response.ResponseData instanceof String) {
                                setErrorMessage(tvErrorCPF, (String) response.ResponseData);
                            }
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        view.findViewById(R.id.button33).setOnClickListener(v -> {
            if (getActivity() == null) return;

            String clubId = etClubId.getText().toString();
            String name = etName.getText().toString();
            String email = etEmail.getText().toString();
            String phone = etPhone.getText().toString();
            String cpf = etCPF.getText().toString();
            String pass = etPass.getText().toString();
            String passConf = etPassConf.getText().toString();
            String referalCode = etReferalCode.getText().toString();

            // The email and phone validators only ever set an error and never clear it, so both
            // are cleared here first; the name validator clears its own.
            setErrorMessage(tvErrorEmail, "");
            setErrorMessage(tvErrorPhone, "");
            validateFullName();
            validateEmail();
            validatePhone();
            setErrorMessage(tvErrorPassConf, pass.equals(passConf) ? "" : getActivity().getString(R.string.confirmacao_senha_invalida));
            // The CPF error view is left out of the sum because validateCPF's return value decides
            // instead; any non-empty error text stops submission before the progress dialog
            // appears.
            if (!validateCPF(cpf) || tvErrorName.length() + tvErrorEmail.length() + tvErrorPhone.length() + tvErrorPassConf.length() > 0) return;

            pd = new ProgressDialog(getActivity());
            pd.setMessage(getActivity().getString(R.string.aguarde_));
            pd.setCancelable(false);
            pd.show();
            lpass = pass;

            // While NetServices is still initializing, getClub is stored as its OnInitialized
            // callback instead of being called now; the progress dialog stays up until that
            // callback runs.
            if (NetServices.initializing) {
                NetServices.OnInitialized = this::getClub;
                return;
            }
            getClub();
        });

        setCancelable(false);
    }

    /**
     * Splits the trimmed name on single spaces and needs at least two pieces, so a single word
     * fails and two words pass; two words separated by two spaces also pass, because the empty
     * piece counts too.
     */
    private void validateFullName() {
        String name = etName.getText().toString().trim();
        String[] names = name.split(" ");
        if(names.length < 2) setErrorMessage(tvErrorName, getActivity().getString(R.string.nome_completo_invalido));
        else setErrorMessage(tvErrorName, "");
    }

    /**
     * Only checks for an "@"; any text containing one passes.
     */
    private void validateEmail() {
        String email = etEmail.getText().toString();
        if(!email.contains("@")) setErrorMessage(tvErrorEmail, getActivity().getString(R.string.email_invalido));
    }

    private void validatePhone() {
        String phone = etPhone.getText().toString();
        // Counts characters of the raw text, so formatting characters such as spaces or dashes
        // count toward the 11-character minimum.
        if(phone.length() < 11) setErrorMessage(tvErrorPhone, getActivity().getString(R.string.telefone_invalido));
    }

    /**
     * Writes the invalid-CPF message on failure but leaves the error view untouched on success.
     */
    private boolean validateCPF(String cpf) {
        boolean b = isValidCPF(cpf);
        if(!b) setErrorMessage(tvErrorCPF, getActivity().getString(R.string.cpf_invalido));
        return b;
    }

    /**
     * Strips every non-digit, requires exactly 11 digits, then recomputes the two mod-11 check
     * digits from the first nine. For example, 123.456.789-09 becomes 12345678909; the first digit
     * comes out 0 and the second 9, matching "09", so it passes.
     */
    public static boolean isValidCPF(String cpf) {
        cpf = cpf.replaceAll("[^0-9]", "");

        if (cpf.length() != 11) {
            return false;
        }

        // Strings of one repeated digit, such as 11111111111, are rejected here because their
        // check digits would otherwise match.
        if (cpf.matches("(\\d)\\1{10}")) {
            return false;
        }

        String cpfSemCheckDigits = cpf.substring(0, 9);

        String checkDigit1 = calculateCheckDigit(cpfSemCheckDigits, 10);

        String checkDigit2 = calculateCheckDigit(cpfSemCheckDigits + checkDigit1, 11);

        String checkDigits = cpf.substring(9, 11);
        return (checkDigit1 + checkDigit2).equals(checkDigits);
    }

    /**
     * Multiplies the digits by weights counting down from weight, sums them and maps the remainder
     * mod 11 to a digit. For 123456789 with weight 10 the sum is 210 and 210 % 11 = 1; a remainder
     * under 2 yields "0". Otherwise the digit is 11 minus the remainder: for 1234567890 with
     * weight 11 the sum is 255, 255 % 11 = 2, giving "9".
     */
    private static String calculateCheckDigit(String cpf, int weight) {
        char[] cpfArray = cpf.toCharArray();
        int sum = 0;
        for (char cpfChar : cpfArray) {
            sum += Character.getNumericValue(cpfChar) * weight--;
        }
        int result = sum % 11;
        return (result < 2) ? "0" : String.valueOf(11 - result);
    }

    private void getClub() {

        // With club data already cached, register is posted to the current thread's looper instead
        // of being called directly, so it runs after the current handler returns.
        if(Globals.clubInfo != null) {
            new Handler().post(this::register);
            return;
        }

        if(request != null)
            return;

        etClubId.setText("2029");
        request = new NetServices(getActivity()).getClub(etClubId.getText().toString(), response -> {
            request = null;
            // A failed or non-JSON response just closes the progress dialog, with no message.
            if(response.Success && response.ResponseData instanceof JSONObject){
                try {
                    Globals.clubInfo = ClubInfo.fromJson(((JSONObject)response.ResponseData).getString("data"));

                    // Normalises the base URL to end in "/", so ".../api" becomes ".../api/"
                    // before it is handed to the shared service.
                    if(!Globals.clubInfo.BaseUrl.endsWith("/")) Globals.clubInfo.BaseUrl += "/";
                    Globals.netServices.setServerBase(Globals.clubInfo.BaseUrl);

                    // A MinAppVersion of 0 ends the flow with a not-enabled message instead of
                    // registering.
                    if(Globals.clubInfo.MinAppVersion == 0) {
                        Globals.showMessage(getActivity(), getActivity().getString(R.string.aplicativo_nao_habilitado));
                        pd.dismiss();
                        return;
                    }
                    register();
                } catch(JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.clube_nao_encontrado, Toast.LENGTH_SHORT).show();
                    etClubId.requestFocus();
                    pd.dismiss();
                }
            } else pd.dismiss();
        });
    }

    public static RegisterDialogFragment newInstance() {
        return new RegisterDialogFragment();
    }

    private void register(){

        // register and getClub call each other: with no club data, register asks getClub to fetch
        // it, and getClub calls register again once the data arrives; the request guard keeps this
        // to one fetch at a time.
        if(Globals.clubInfo == null) {
            getClub();
            return;
        }

        if (getActivity() == null) return;

        String clubId = etClubId.getText().toString();
        String name = etName.getText().toString();
        String email = etEmail.getText().toString();
        String phone = etPhone.getText().toString();
        String cpf = etCPF.getText().toString();
        String pass = etPass.getText().toString();
        String passConf = etPassConf.getText().toString();
        String referalCode = etReferalCode.getText().toString();

        String hashed;
        try{
            // The form sends Globals.getHashed's result under "pass", not the typed text; a
            // hashing failure shows error [2] and stops here.
            hashed = Globals.getHashed(pass);
        }catch (Exception e){
            e.printStackTrace();
            Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [2]");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("email", email);
        params.put("phone", phone);
        params.put("cpf", cpf);
        params.put("referalCode", referalCode);

        params.put("pass", hashed);
        params.put("did", Globals.DEVICE_ID);

        Globals.netServices.postRegisterService("?f=register", params, response->{
            pd.dismiss();
            if (response.Success) {
                try {
                    // The body is parsed as a JSON string carrying "error" and "data"; a
                    // non-string ResponseData makes the cast throw, and the catch below reports
                    // that as error [1].
                    JSONObject responseData = new JSONObject((String)response.ResponseData);
                    int error = responseData.getInt("error");
                    if (error == 0) {
                        // Error 0 is success: the dialog dismisses itself once the message is
                        // acknowledged.
                        Globals.showMessage(getActivity(), getActivity().getString(R.string.cadastro_realizado_com_sucesso), this::dismiss);
                    } else {
                        String message = responseData.getString("data");

                        if (response.ResponseData instanceof String) {
                            // The server's message is shown with its code appended, e.g. "...[3]";
                            // after it is acknowledged, the listener gets success=false with the
                            // club id, the email and the confirmation password.
                            Globals.showMessage(getActivity(), message + "["+error+"]", ()-> {
                                if(registerDialogInterface != null) {
                                    registerDialogInterface.onResult(false, clubId, email, passConf);
                                }
                            });
                        } else Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [1]");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [1]");
                }
            }else{
                // Transport failures show error [3] with whatever ResponseData holds appended.
                Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [3] - "+response.ResponseData);
            }
        });
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Builds the add transaction itself and commits with commitAllowingStateLoss, so showing
        // after the activity has saved its state does not throw; an IllegalStateException from the
        // transaction is only logged.
        try {

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d("RegisterDialogFragment", "Exception", e);
        }

        // The views exist only after an earlier view creation, so showing the same instance again
        // starts from empty inputs.
        if(etClubId != null) {
            etClubId.setText("");
            etName.setText("");
            etEmail.setText("");
            etPhone.setText("");
            etCPF.setText("");
            etPass.setText("");
            etPassConf.setText("");
            etReferalCode.setText("");
        }
    }

    /**
     * Error state lives only in the text set here, which the submit check reads back.
     */
    private void setErrorMessage(TextView tv, String message) {
        tv.setText(message);
    }

    /**
     * register ignores the returned boolean, and its only call passes success=false.
     */
    public interface RegisterDialogInterface {
        boolean onResult(boolean success, String clubId, String email, String pass);
    }

}
