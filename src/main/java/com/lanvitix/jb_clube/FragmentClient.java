/*
 * Shows a form to add a new client or edit the one given to setClient, and sends its fields to the
 * server's addClient call. setClient stores the client and calls updateView, which only sets
 * updatePending when the view is not inflated yet, so onCreateView repeats the refresh later.
 * saveData validates the fields, hashes a non-empty password, locks the form while the request
 * runs and unlocks it in the reply handler, which calls the listener's onFinish on an "OK" answer.
 * The deposit and withdraw buttons put a credit or withdraw screen on the back stack, and
 * onBackPressed pops it while one of them is visible.
 */
package com.lanvitix.jb_clube;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.lanvitix.jb_clube.classes.ClientInfo;
import com.lanvitix.jb_clube.classes.MyFragment;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class FragmentClient extends MyFragment {

    /**
     * Callback for the host; onFinish runs after the server answers "OK" to a save, and only when
     * a listener has been set.
     */
    public interface FragmentClientInterface {
        public void onFinish();
    }

    private FragmentClientInterface listener;

    public void setListener(FragmentClientInterface listener) {
        this.listener = listener;
    }

    /**
     * Client being edited; null means the form creates a new client, and saveData then sends id
     * -1.
     */
    private ClientInfo client;

    TextView etPhone;
    private EditText etPass;
    TextView etUser;

    private EditText etImei1;
    private EditText etImei2;
    private EditText etImei3;
    private EditText etImei4;
    private EditText etImei5;
    private Request request;
    private Button btSave;
    private Button btDeposit;
    private Button btWithdraw;
    private ProgressDialog progressDialog;
    private Switch swActive;

    private FragmentClientCredit fragmentClientCredit;
    private FragmentClientWithdraw fragmentClientWithdraw;

    /**
     * Set when updateView runs before mView exists, so onCreateView can repeat the refresh once
     * the widgets have been looked up.
     */
    private boolean updatePending = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mView is kept between calls, so inflation happens once, while the widget lookups below
        // run on every call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_client, container, false);
        }
        etUser = (TextView) mView.findViewById(R.id.editTextTextPersonName);
        etPhone = (TextView) mView.findViewById(R.id.editTextTextPersonName2);
        etPass = (EditText) mView.findViewById(R.id.editTextTextPersonName3);

        etImei1 = (EditText) mView.findViewById(R.id.editTextTextPersonName4);
        etImei2 = (EditText) mView.findViewById(R.id.editTextTextPersonName5);
        etImei3 = (EditText) mView.findViewById(R.id.editTextTextPersonName6);
        etImei4 = (EditText) mView.findViewById(R.id.editTextTextPersonName7);
        etImei5 = (EditText) mView.findViewById(R.id.editTextTextPersonName8);

        swActive = (Switch) mView.findViewById(R.id.switch1);
        // The switch is always hidden, yet updateView still sets its checked and enabled state
        // from the client status.
        swActive.setVisibility(View.GONE);

        btDeposit = (Button) mView.findViewById(R.id.button37);
        btDeposit.setOnClickListener(view -> switchToFragmentCredit());
        btWithdraw = (Button) mView.findViewById(R.id.button38);
        btWithdraw.setOnClickListener(view -> switchToFragmentWithdraw());

        btSave = (Button) mView.findViewById(R.id.button39);
        btSave.setOnClickListener((View view) -> {
            saveData();
        });

        // Applies a setClient call that arrived before the view existed.
        if (updatePending)
            updateView();

        return mView;
    }

    /**
     * Stops at the first failing check with a toast and focus on that field; otherwise it sends
     * the request and leaves the outcome to the reply handler.
     */
    private void saveData() {
        String mNome;
        String mSenha;
        String mTelefone;
        int mId;

        mNome = etUser.getText().toString();

        if (mNome.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.nome_invalido), Toast.LENGTH_SHORT).show();
            etUser.requestFocus();
            return;
        }

        // A space anywhere in the name is rejected, e.g. "ana maria".
        if (mNome.contains(" ")) {
            Toast.makeText(getActivity(), getString(R.string.caracter_invalido), Toast.LENGTH_SHORT).show();
            etUser.requestFocus();
            return;
        }

        // -1 marks a new client, and only then are password and phone required.
        mId = this.client == null ? -1 : this.client.Id;

        mSenha = etPass.getText().toString();

        if ((mId == -1) && (mSenha.isEmpty())) {
            Toast.makeText(getActivity(), getString(R.string.digite_uma_senha), Toast.LENGTH_SHORT).show();
            etPass.requestFocus();
            return;
        }

        mTelefone = etPhone.getText().toString();

        if ((mId == -1) && (mTelefone.isEmpty())) {
            Toast.makeText(getActivity(), getString(R.string.telefone_e_obrigatorio), Toast.LENGTH_SHORT).show();
            etPhone.requestFocus();
            return;
        }

        // This check also covers existing clients, so an empty phone on an edit passes the check
        // above but is stopped here; "11987654321" (11 characters) passes, "987654321" (9) does
        // not.
        if (mTelefone.length() < 11) {
            Toast.makeText(getActivity(), getString(R.string.telefone_deve_conter_ddd), Toast.LENGTH_SHORT).show();
            etPhone.requestFocus();
            return;
        }

        // Only a non-empty password goes through Globals.getHashed, so an edit with an empty field
        // sends an empty npass.
        if (!mSenha.isEmpty()) {
            try {
                mSenha = Globals.getHashed(mSenha);
            } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

        }
        // The form stays locked while the request runs; the reply handler unlocks every field and
        // the save button before looking at the result.
        etUser.setEnabled(false);
        etPass.setEnabled(false);
        etPhone.setEnabled(false);

        etImei1.setEnabled(false);
        etImei2.setEnabled(false);
        etImei3.setEnabled(false);
        etImei4.setEnabled(false);
        etImei5.setEnabled(false);

        etImei5.setEnabled(false);

        btSave.setEnabled(false);

        // An unfinished earlier request is cancelled before the new one replaces it in the field.
        if (request != null)
            request.cancel();

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.aguarde_));
        progressDialog.show();

        // IMEI fields are sent as typed, empty ones included.
        Map<String, String> params = new HashMap<>();
        params.put("nid", String.valueOf(mId));
        params.put("nun", mNome);
        params.put("npass", mSenha);
        params.put("nphone", mTelefone);

        params.put("nimei1", etImei1.getText().toString());
        params.put("nimei2", etImei2.getText().toString());
        params.put("nimei3", etImei3.getText().toString());
        params.put("nimei4", etImei4.getText().toString());
        params.put("nimei5", etImei5.getText().toString());
        request = Globals.netServices.get("?f=addClient", params, response -> {
            request = null;
            progressDialog.dismiss();

            etUser.setEnabled(true);
            etPass.setEnabled(true);
            etPhone.setEnabled(true);

            etImei1.setEnabled(true);
            etImei2.setEnabled(true);
            etImei3.setEnabled(true);
            etImei4.setEnabled(true);
            etImei5.setEnabled(true);

            etImei5.setEnabled(true);

            btSave.setEnabled(true);

            // Success with Error 0 checks the text for "OK" or "NOK,"; success with another Error
            // shows the data if it is a String; a failed call shows the data or a generic error.
            if (response.Success && response.ResponseData != null) {
                if (response.Error == 0) {

                    String responseString = (String) response.ResponseData;
                    if ("OK".equals(response.ResponseData)) {
                        if (listener != null) {
                            // The message depends on whether a client was being edited; with no
                            // listener set, even an "OK" shows nothing.
                            Toast.makeText(getActivity(), (this.client == null ? "Cliente adicionado" : "Dados modificados"), Toast.LENGTH_SHORT).show();
                            listener.onFinish();
                        }

                    } else {
                        // "NOK,Phone in use" is shown as "Phone in use"; any other text that is
                        // neither "OK" nor starts with "NOK" shows nothing.
                        if (responseString.startsWith("NOK")) {
                            Toast.makeText(getActivity(), ((String) response.ResponseData).replace("NOK,", ""), Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {

                    if (response.ResponseData instanceof String) {
                        Toast.makeText(getActivity(), (String) response.ResponseData, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            } else {
                if (response.ResponseData instanceof String)
                    Toast.makeText(getActivity(), (String) response.ResponseData, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), getString(R.string.houve_um_erro), Toast.LENGTH_SHORT).show();
                return;
            }

        });
    }

    /**
     * Resets every widget first, so with a null client the form is blank, the switch is on and
     * enabled, and deposit and withdraw are hidden.
     */
    private void updateView() {
        if (mView == null) {
            updatePending = true;
            return;
        }
        updatePending = false;

        etUser.setText("");
        etPhone.setText("");
        etPass.setText("");

        etImei1.setText("");
        etImei2.setText("");
        etImei3.setText("");
        etImei4.setText("");
        etImei5.setText("");

        swActive.setEnabled(true);
        swActive.setChecked(true);

        btDeposit.setVisibility(View.GONE);
        btWithdraw.setVisibility(View.GONE);

        // The password and save visibility set further down is not reset on this path, so it keeps
        // whatever an earlier call set.
        if (this.client == null)
            return;

        // Deposit and withdraw appear only for an existing client and only when the user has
        // CanOpCredits.
        if (Globals.userInfo.CanOpCredits) {
            btDeposit.setVisibility(View.VISIBLE);
            btWithdraw.setVisibility(View.VISIBLE);
        }

        etUser.setText(client.Name);
        // The phone is shown through Globals.hidePhone, not as stored.
        etPhone.setText(Globals.hidePhone(client.Phone));

        etPass.setText("");

        etImei1.setText(client.Imei1);
        etImei2.setText(client.Imei2);
        etImei3.setText(client.Imei3);
        etImei4.setText(client.Imei4);
        etImei5.setText(client.Imei5);

        // ACTIVE gives on and enabled, INACTIVE off and enabled, DELETED off and disabled; any
        // other status keeps the reset state of on and enabled.
        if (client.Status == ClientInfo.CLIENT_STATUS.ACTIVE) {
            swActive.setChecked(true);
            swActive.setEnabled(true);

        } else if (client.Status == ClientInfo.CLIENT_STATUS.INACTIVE) {
            swActive.setChecked(false);
            swActive.setEnabled(true);
        } else if (client.Status == ClientInfo.CLIENT_STATUS.DELETED) {
            swActive.setChecked(false);
            swActive.setEnabled(false);
        }

        // For an existing client the password field, its label and the save button are shown only
        // when the user has CanSetClientsPassword.
        etPass.setVisibility(Globals.userInfo.CanSetClientsPassword ? View.VISIBLE : View.GONE);
        btSave.setVisibility(Globals.userInfo.CanSetClientsPassword ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.tvPass).setVisibility(Globals.userInfo.CanSetClientsPassword ? View.VISIBLE : View.GONE);
    }

    /**
     * Can be called before or after the view is created, since updateView defers through
     * updatePending.
     */
    public void setClient(ClientInfo client) {
        this.client = client;

        updateView();
    }

    /**
     * Returns true when it handled the back press by popping a visible credit or withdraw screen,
     * false to let the caller handle it.
     */
    public boolean onBackPressed() {
        if ((this.fragmentClientCredit != null) && (this.fragmentClientCredit.isVisible())) {
            getFragmentManager().popBackStack();
            return true;
        }
        if ((this.fragmentClientWithdraw != null) && (this.fragmentClientWithdraw.isVisible())) {
            getFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    /**
     * A new credit fragment is made each time; its onFinish pops it off the back stack and
     * refreshes this form.
     */
    private void switchToFragmentCredit() {
        this.fragmentClientCredit = new FragmentClientCredit();
        this.fragmentClientCredit.setListener(() -> {
            this.onBackPressed();
            this.updateView();

        });

        FragmentTransaction t = this.getFragmentManager().beginTransaction();
        t.replace(R.id.content_container, this.fragmentClientCredit).addToBackStack("client_credit");
        t.commit();

        // Called after commit, which is scheduled rather than run at once, so the child usually
        // has no view yet and applies the client through its own updatePending.
        this.fragmentClientCredit.setClient(this.client);
    }

    /**
     * Same flow as the credit screen, using the withdraw fragment and the "client_withdraw"
     * back-stack entry.
     */
    private void switchToFragmentWithdraw() {
        this.fragmentClientWithdraw = new FragmentClientWithdraw();
        this.fragmentClientWithdraw.setListener(() -> {
            this.onBackPressed();
            this.updateView();
        });

        FragmentTransaction t = this.getFragmentManager().beginTransaction();
        t.replace(R.id.content_container, this.fragmentClientWithdraw).addToBackStack("client_withdraw");
        t.commit();

        this.fragmentClientWithdraw.setClient(this.client);
    }

}
