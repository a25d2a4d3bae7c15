/*
 * Shows a ValueInput in a title-less Dialog. The caller's listener is wrapped so that OK or Cancel
 * is passed on when a listener was given, and the dialog is dismissed either way.
 */
package com.lanvitix.quininha.classes;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.lanvitix.jb_clube.R;

public class ValueInputDialog extends Dialog {
    View v;

    public ValueInputDialog(final Context context, String title, String value, float min, float max, final ValueInput.ValueInputInterface pListener) {
        super(context);

        // hide the title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A non-null wrapper is always passed, so ValueInput keeps its OK and Cancel buttons
        // visible even when pListener is null.
        v = new ValueInput(context, title, value, min, max, new ValueInput.ValueInputInterface() {
            @Override
            public void onOk(float val) {
                if (pListener != null)
                    pListener.onOk(val);
                dismiss();
            }

            @Override
            public void onCancel() {
                if (pListener != null)
                    pListener.onCancel();
                dismiss();
            }
        });

        // Adds 20 px of padding on every side of the inflated layout's container inside the
        // dialog.
        RelativeLayout child = v.findViewById(R.id.RelativeLayout1);
        child.setPadding(20,20,20,20);

        this.setContentView(this.v);
    }
}
