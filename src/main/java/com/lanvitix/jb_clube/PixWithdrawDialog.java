/*
 * Requests a PIX withdrawal of a value from 1 to 10000 to a key that the user types or that comes
 * from the saved user profile. Confirming the value shows a progress dialog and sends the value,
 * key type and key to the pixWithdraw function. A string reply is shown as a message, prefixed
 * with the error code when that code is non-zero, and the dialog then closes. A failed request
 * only re-enables the value input, and button10 closes the dialog without a request.
 */
package com.lanvitix.jb_clube;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.lanvitix.jb_clube.classes.PIXValueInput;

import java.util.HashMap;

class PixWithdrawDialog extends Dialog {

    private EditText etKey;
    private PIXValueInput v;

    private Spinner spinner;

    public interface PixDialogInterface{
        void onOk(PixWithdrawDialog dialog, String code);
        void onCancel(PixWithdrawDialog dialog);
    }

    private PixDialogInterface listener;
    private ProgressDialog progressDialog;

    PixWithdrawDialog(@NonNull Context context, PixDialogInterface listener){
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(getWindow() == null)
            return;

        getWindow().setBackgroundDrawableResource(R.drawable.border_black);

        setContentView(R.layout.pix_withdraw_dialog);

        this.listener = listener;

        spinner = findViewById(R.id.spinner2);

        etKey = findViewById(R.id.editTextNumber3);

        // Key types offered when the user has none saved. The chosen string is sent unchanged as
        // keyType, e.g. "Email".
        String[] pixKeys = {"CPF", "Email", "Telefone", "EVP"};

        // With a saved key type, the key field is prefilled and neither it nor the spinner can
        // take focus. The spinner holds only that one type, so selection 0 is the saved type.
        if(Globals.userInfo.PixKeyType != null) {
            etKey.setText(Globals.userInfo.PixKey);
            etKey.setFocusable(false);
            spinner.setFocusable(false);
            pixKeys = new String[]{Globals.userInfo.PixKeyType};
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, pixKeys);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);

        LinearLayout llValueInput = findViewById(R.id.llValueInput1);
        llValueInput.addView(v = new PIXValueInput(context, "", 1.0f, 1.0f, 10000.0f, value -> {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Solicitando...");
            progressDialog.show();

            HashMap<String, String> params = new HashMap<>();
            params.put("value", String.valueOf(value));
            params.put("keyType", (String) spinner.getSelectedItem());
            params.put("key", etKey.getText().toString());

            v.setEnabled(false);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            Globals.netServices.get("?f=pixWithdraw", params, response -> {
                if (response.Success) {
                    progressDialog.dismiss();
                    if(response.ResponseData instanceof String) {

                        // response.Error 0 shows the server text alone. Any other code shows "ERRO
                        // [code] - text", e.g. error 3 with "X" gives "ERRO [3] - X".
                        if(response.Error == 0)
                            Globals.showMessage(context, (String) response.ResponseData);
                        else
                            Globals.showMessage(context, "ERRO [" + response.Error + "] - " + response.ResponseData );

                        dismiss();
                    }else
                        Globals.showMessage(context, "ERRO [0]");
                } else {
                    progressDialog.dismiss();
                    v.setEnabled(true);
                }
            });
        }));

        findViewById(R.id.button10).setOnClickListener(view -> {
            dismiss();
        });
    }
}
