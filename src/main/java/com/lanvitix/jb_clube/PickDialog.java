/*
 * Shows a ValueInput2 picker inside a title-less Dialog, seeded with a currency label, a start
 * value and a min/max range. OK and cancel are forwarded to the optional listener and then the
 * dialog dismisses itself, so the listener runs before the dialog closes.
 */
package com.lanvitix.jb_clube;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.lanvitix.jb_clube.classes.ValueInput2;

class PickDialog extends Dialog {

    View v;

    PickDialog(Context context, String currency, float value, float min, float max, ValueInput2.ValueInputInterface listener){
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        v = new ValueInput2(context, currency, value, min, max, new ValueInput2.ValueInputInterface() {
            @Override
            public void onOk(float newVal) {
                if(listener != null)
                    listener.onOk(newVal);

                PickDialog.this.dismiss();
            }
            @Override
            public void onCancel() {
                if (listener != null)
                    listener.onCancel();
                PickDialog.this.dismiss();
            }
        });

        // Pads the picker's root layout by 20 pixels on every side before it becomes the content
        // view.
        RelativeLayout rl = v.findViewById(R.id.RelativeLayout1);
        rl.setPadding(20,20,20,20);

        setContentView(v);
    }
}
