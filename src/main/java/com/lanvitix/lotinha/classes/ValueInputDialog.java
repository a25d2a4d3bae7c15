/*
 * Wraps a ValueInput in an untitled dialog. OK and Cancel forward to the caller's listener, if
 * there is one, and then dismiss the dialog. Because this wrapping listener is never null, the
 * input's buttons always stay visible.
 */
package com.lanvitix.lotinha.classes;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.lanvitix.jb_clube.R;

public class ValueInputDialog extends Dialog
{
	View v;

	public ValueInputDialog(Context context, String title, String val, float min, float max, ValueInput.ValueInputInterface pListener)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		v = new ValueInput(context, title, val, min, max, new ValueInput.ValueInputInterface()
		{
			@Override
			public void onOk(float val)
			{
				if (pListener != null) pListener.onOk(val);
				dismiss();
			}

			@Override
			public void onCancel()
			{
				if (pListener != null) pListener.onCancel();
				dismiss();
			}
		});

		//Margens
		RelativeLayout r = v.findViewById(R.id.RelativeLayout1);
		// Adds 20 px of inner padding on each side as margins inside the dialog.
		r.setPadding(20, 20, 20, 20);
		setContentView(v);
	}
}
