/*
 * Shows a ValueInput inside a title-less Dialog, forwarding OK and Cancel to the caller's listener
 * and then dismissing.
 */
package com.lanvitix.keno20.classes;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.lanvitix.jb_clube.R;
import com.lanvitix.keno20.classes.ValueInput.ValueInputInterface;

/**
 * Diálogo que muestra un valor numérico
 */
public class ValueInputDialog extends Dialog{
	View valueInputView;
	public ValueInputDialog(Context context, String title, String initVal, float min, float max, final ValueInputInterface pListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The wrapper listener is never null, so the OK and Cancel buttons stay visible even when
        // pListener is null; each callback forwards first and then dismisses.
        valueInputView = new ValueInput(context, title, initVal, min, max, new ValueInputInterface() {
        	public void onOk(float val) {
        		if(pListener != null)
        			pListener.onOk(val);
        		dismiss();
        	}

        	public void onCancel() {
        		if(pListener != null)
        			pListener.onCancel();
        		dismiss();
        	}
        });
        // Adds 20 pixels of padding around the inflated layout root.
        RelativeLayout vg = valueInputView.findViewById(R.id.RelativeLayout1);
        vg.setPadding(20, 20, 20, 20);
        setContentView(valueInputView);
	}
	

}
