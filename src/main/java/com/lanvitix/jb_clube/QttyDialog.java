/*
 * A dialog for picking a whole-number quantity between min and max with minus and plus buttons. It
 * has no title and can't be dismissed by back or an outside tap. It reports the chosen value to a
 * listener on OK, or reports a cancel. The qtty field and the EditText are kept in step only
 * through setQtty.
 */
package com.lanvitix.jb_clube;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.EditText;

public class QttyDialog extends Dialog {
    private int qtty ;
    private int min;
    private int max;
    private EditText etQtty;
    private QttyDialogInterface listener;

    public interface QttyDialogInterface {
        void onOk(QttyDialog dialog, int qtty) ;
        void onCancel(QttyDialog dialog);
    }

    public QttyDialog(Context context, int min, int max, QttyDialogInterface listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE) ;

        // Without a window the constructor stops here, so the layout, the listener, the bounds and
        // the button handlers are never set up.
        if(getWindow() == null) return ;

        getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        setContentView(R.layout.group_count_input_dialog);
        setCancelable(false) ;

        this.listener = listener ;

        this.min = min;
        this.max = max;
        etQtty = findViewById(R.id.editText) ;
        // The dialog opens at the lower bound, e.g. with min 1 and max 5 the field shows 1.
        setQtty(this.min) ;

        findViewById(R.id.button21).setOnClickListener(view -> {
            if(this.listener != null) this.listener.onCancel(this);
        });

        findViewById(R.id.button22).setOnClickListener(view -> {
            // This passes the qtty field, which only the plus and minus buttons change; text typed
            // into the EditText is not read here.
            if(this.listener != null) this.listener.onOk(this, qtty);
        });

        findViewById(R.id.button18).setOnClickListener(view -> {
            int qtty = this.qtty  ;
            // The minus button steps down only while the value is above min, so 1 stays 1 when min
            // is 1. The plus button below mirrors this at max.
            if(qtty > this.min) setQtty(--qtty) ;
        });

        findViewById(R.id.button20).setOnClickListener(view -> {
            int qtty = this.qtty  ;
            if(qtty < this.max) setQtty(++qtty) ;
        });
    }

    private void setQtty(int qtty) {
        this.qtty = qtty ;
        etQtty.setText(String.valueOf(qtty));
    }
}
