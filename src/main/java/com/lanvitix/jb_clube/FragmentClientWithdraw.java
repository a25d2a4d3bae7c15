/*
 * Shows a client's name, masked phone and credits, and sends a typed amount to the server's
 * creditClient call as type "1", which this screen uses for withdrawals. setClient stores the
 * client and calls updateView, which sets updatePending when the view is not inflated yet, so
 * onCreateView repeats the refresh. On a successful reply the JSON's user_balance replaces the
 * client's Balance, sender_balance goes to Globals.loginStatus, and the listener's onFinish runs.
 */
package com.lanvitix.jb_clube;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.lanvitix.jb_clube.classes.ClientInfo;
import com.lanvitix.jb_clube.classes.MyFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentClientWithdraw extends MyFragment {
    public interface FragmentClientWithdrawInterface {
        public void onFinish();
    }

    private FragmentClientWithdrawInterface listener;

    public void setListener(FragmentClientWithdrawInterface listener) {
        this.listener = listener;
    }

    private ClientInfo client;

    private EditText etValue;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvFunds;

    /**
     * Set when updateView is called before mView exists; onCreateView checks it after finding the
     * widgets.
     */
    private boolean updatePending = false;
    private Request request;
    private Button btDoit;
    private ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_client_withdraw, container, false);
        }
        this.etValue = (EditText) mView.findViewById(R.id.editTextTextPersonName3);
        this.tvName = (TextView) mView.findViewById(R.id.editTextTextPersonName);
        this.tvFunds = (TextView) mView.findViewById(R.id.editTextTextPersonName2);
        this.tvPhone = (TextView) mView.findViewById(R.id.editTextPhone);
        this.btDoit = (Button) mView.findViewById(R.id.button40);
        this.btDoit.setOnClickListener(v -> doIt());

        if (updatePending)
            updateView();

        return mView;
    }

    public void setClient(ClientInfo client) {
        this.client = client;

        updateView();
    }

    /**
     * Clears the widgets and sets the amount to zero in the local format, then fills name, masked
     * phone and credits when a client is set.
     */
    private void updateView() {
        if (mView == null) {
            updatePending = true;
            return;
        }
        updatePending = false;

        this.etValue.setText(Globals.floatToCultureString(0));
        this.tvName.setText("");
        this.tvFunds.setText("");
        this.tvPhone.setText("");

        if (this.client == null)
            return;

        this.etValue.setText(Globals.floatToCultureString(0));
        this.tvName.setText(this.client.Name);
        this.tvPhone.setText(Globals.hidePhone(this.client.Phone));
        this.tvFunds.setText(Globals.floatToCurrencyString(this.client.getCredits()));
    }

    /**
     * The client must already be set, because its Id goes into the request.
     */
    private void doIt() {
        float value = Globals.parseFloat(this.etValue.getText().toString());

        // An unfinished earlier request is cancelled before the new one replaces it.
        if (request != null)
            request.cancel();

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.aguarde_));
        progressDialog.show();

        etValue.setEnabled(false);
        btDoit.setEnabled(false);

        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(this.client.Id));
        // Same call as the credit screen; only this type value differs.
        params.put("type", "1");
        params.put("val", Float.toString(value));
        request = Globals.netServices.get("?f=creditClient", params, response -> {
            request = null;
            progressDialog.dismiss();
            etValue.setEnabled(true);
            btDoit.setEnabled(true);

            if (response.Success && response.ResponseData != null) {
                try {
                    // The reply must be a JSON object with user_balance and sender_balance; on a
                    // parse failure only the stack trace is printed and the balance update and
                    // toast are skipped.
                    JSONObject jsonObject = new JSONObject(response.ResponseData.toString());
                    client.Balance = (float) jsonObject.getDouble("user_balance");
                    Globals.loginStatus.blindUpdateLayout((float) jsonObject.getDouble("sender_balance"));
                    updateView();
                    Toast.makeText(getActivity(), "Saque conclu\u00eddo", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // onFinish runs even when parsing failed; without a listener the raw reply is
                // shown in a message.
                if (listener != null) {
                    listener.onFinish();
                } else {
                    if (response.ResponseData instanceof String)
                        Globals.showMessage(getActivity(), (String) response.ResponseData);
                    else
                        Globals.showMessage(getActivity(), getString(R.string.erro));
                }
                return;

            } else {
                // A failed call shows the server's text when it is a String, otherwise a generic
                // error.
                if (response.ResponseData instanceof String)
                    Toast.makeText(getActivity(), (String) response.ResponseData, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), getString(R.string.houve_um_erro), Toast.LENGTH_SHORT).show();
                return;
            }
        });
    }
}
