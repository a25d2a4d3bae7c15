/*
 * Dialog that lists the child bet types of a given bet as a grid of buttons and reports the chosen
 * one to a listener. The constructor inflates the layout, wires the close button and builds the
 * grid with setBetType. Each button carries its BetInfo as its tag, and the shared clickListener
 * passes that tag and the dialog itself to BetsDialogInterface.
 */
package com.lanvitix.ff;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.lanvitix.ff.classes.BetInfo;
import com.lanvitix.jb_clube.R;

import java.util.ArrayList;

class BetsDialog extends Dialog {
    /**
     * May be null. In that case clicks on bet buttons do nothing.
     */
    private BetsDialogInterface listener;
    private final LinearLayout root ;
    private final Context context;

    BetsDialog(@NonNull Context context, BetInfo info ,BetsDialogInterface listener) {
        super(context);
        this.context =context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        }
        setContentView(R.layout.bets_dialog);
        this.listener = listener;
        this.root = findViewById(R.id.root);
        findViewById(R.id.button11).setOnClickListener(view -> this.dismiss());
        // clickListener is a field initializer, so it is already set when this call attaches it to
        // the buttons.
        setBetType(info);
    }

    /**
     * Builds horizontal rows whose width is split into 100 parts. Each button takes 25, a quarter
     * of the row. Children with prefix "BDO" get no button.
     */
    private void setBetType(BetInfo info){
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setWeightSum(100);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight =25;
        ArrayList<BetInfo> betTypes = BetInfo.getPossibleChildren(info);
        for(int i =0 ; i<betTypes.size();i++){
            if(!"BDO".equals(betTypes.get(i).Prefix)){
                Button b = new Button(context);
                b.setText(betTypes.get(i).Prefix);
                b.setLayoutParams(params);
                b.setTag(betTypes.get(i));
                b.setOnClickListener(clickListener);
                layout.addView(b);

            }
            // Rows break on the index, not on the number of buttons added. With 8 children and
            // "BDO" at index 2, the first row holds 3 buttons and the second holds 4.
            if((i+1) % 4 == 0){
                this.root.addView(layout);
                layout = new LinearLayout(context);
                layout.setWeightSum(100);
                layout.setOrientation(LinearLayout.HORIZONTAL);
            }
        }

        try {
            // Adds the last row. When the count is a multiple of 4, this row is empty.
            this.root.addView(layout);
        }catch (Exception ignored){}
    }

    /**
     * Reads the BetInfo back from the tag set in setBetType.
     */
    private final View.OnClickListener clickListener = view -> {
        if(this.listener!=null)
            this.listener.onBetTypeSelected(this,(BetInfo)view.getTag());
    };

    public interface BetsDialogInterface {
        /**
         * The dialog is passed along so the receiver can dismiss it.
         */
        void onBetTypeSelected(BetsDialog dialog, BetInfo info);
    }
}
