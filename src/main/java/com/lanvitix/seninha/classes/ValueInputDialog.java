/*
 * Shows a ValueInput inside a title-less dialog. It wraps the caller's listener so that OK or
 * Cancel first forwards to that listener, when one is given, and then dismisses the dialog. The
 * inner listener is never null, so the ValueInput always shows its buttons, even when pListener is
 * null. The layout root gets 20-pixel padding on every side.
 */
package com.lanvitix.seninha.classes;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.lanvitix.jb_clube.R;

public class ValueInputDialog extends Dialog {
    View view;
    public ValueInputDialog(Context context, String title, String value, float min, float max, final ValueInput.ValueInputInterface pListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = new ValueInput(context, title, value, min, max, new ValueInput.ValueInputInterface() {
            @Override
            public void onOk(float value) {
                if (pListener != null) {
                    pListener.onOk(value);
                }
                dismiss();

            }

            @Override
            public void onCancel() {
                if (pListener != null) {
                    pListener.onCancel();
                }

                dismiss();
            }
        });
        RelativeLayout rl = view.findViewById(R.id.RelativeLayout1);
        rl.setPadding(20,20,20,20);
        setContentView(view);
    }
}
