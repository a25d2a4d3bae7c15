/*
 * Asks for a password and checks it through TransactionHelper.pickerLogin, passing null as the
 * second argument. An empty password is rejected with a message before any request is made;
 * otherwise a non-cancelable progress dialog stays up until the result arrives. On success the
 * dialog closes and the listener receives the UserInfo with the password.
 */
package com.lanvitix.jb_clube;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.classes.UserInfo;

class PickerLoginDialog extends Dialog {

    public interface PickerLoginDialogInterface {
        void onResult(PickerLoginDialog dialog, UserInfo data, String password);
    }

    private final Context context;
    private final TextView tvPassword;
    private ProgressDialog pd;
    private final PickerLoginDialogInterface loginDialogInterface;

    PickerLoginDialog(Context context, PickerLoginDialogInterface loginDialogInterface ){
        super(context);

        this.context = context;
        this.loginDialogInterface = loginDialogInterface;

        setContentView(R.layout.picker_login);

        tvPassword = findViewById(R.id.editText2);
        findViewById(R.id.button1).setOnClickListener(view -> {
            String password = tvPassword.getText().toString();
            if(password.isEmpty()) {
                Globals.showMessage(context, getContext().getString(R.string.digite_a_senha_));
                return;
            }

            pd = new ProgressDialog(context);
            pd.setMessage(getContext().getString(R.string.aguarde_));
            pd.setCancelable(false);
            pd.show();

            login(password);

        });
        // The second button closes the dialog without a request and without calling the listener.
        findViewById(R.id.button13).setOnClickListener(view -> dismiss());

        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Back presses and outside touches do not dismiss the dialog, so its two buttons are the
        // only way to close it from its own controls.
        setCancelable(false);
    }

    private void login(String password){

        new TransactionHelper().pickerLogin(getContext(), null, password, result -> {

            pd.dismiss();

            UserInfo ui = null;;
            if(result.Success) {
                this.dismiss();
                ui = (UserInfo) result.Data;
            } else {
                // On failure result.Data carries the message text, and the dialog stays open for
                // another attempt.
                Globals.showMessage(getContext(), (String) result.Data);
            }
            // Called for both outcomes, with ui still null after a failure.
            if(loginDialogInterface != null)
                loginDialogInterface.onResult(this, ui, password);
        });
    }
}
