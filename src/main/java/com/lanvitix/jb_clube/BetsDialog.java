/*
 * Dialog that lists bet types as buttons in rows of up to four and reports the tapped type through
 * BetsDialogInterface, passing itself so the listener can dismiss it or keep it. With a null bet
 * type the top-level types are listed at once; otherwise the children are fetched on demand for
 * the current Betslip placement and the progress bar stays visible until they arrive.
 */
package com.lanvitix.jb_clube;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanvitix.jb_clube.classes.BetInfo;
import com.lanvitix.jb_clube.classes.Betslip;

import java.util.ArrayList;

class BetsDialog extends Dialog {

    public interface BetsDialogInterface {
        void onBetTypeSelected(BetsDialog dlg, BetInfo betInfo);
    }

    private final Context context;
    private final BetsDialogInterface listener;
    private final LinearLayout root;
    private ProgressBar pb;

    /**
     * requestWindowFeature must run before setContentView, which is why the window is set up
     * first.
     */
    BetsDialog(Context context, BetInfo betType, BetsDialogInterface li) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null)
            getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        setContentView(R.layout.bets_dialog);

        listener = li;

        root = findViewById(R.id.root);

        findViewById(R.id.button11).setOnClickListener(v -> dismiss());

        pb = findViewById(R.id.progressBar6);

        setBetType(betType);
        // For a null type the list was built synchronously, so the progress bar that setBetType
        // turned on is hidden here; otherwise the fetch callback hides it.
        if (betType == null)
            pb.setVisibility(View.GONE);
    }

    private void setBetType(BetInfo betType) {
        pb.setVisibility(View.VISIBLE);
        if (betType == null) {
            updateDisplay(BetInfo.getPossibleChildren(null));
        } else {
            betType.getPossibleChildrenOnDemand(Betslip.getCurrent().Placement, (children) -> {
                pb.setVisibility(View.GONE);
                updateDisplay(children);
            });

        }
    }

    /**
     * Each row has weightSum 100 and each button weight 25 with zero width, so four buttons fill a
     * row. Rows close after every fourth index, counting skipped "MB" entries: for six types with
     * index 2 being "MB", the first row gets indices 0, 1, 3 and the second gets 4, 5. The last
     * row is added after the loop even when it is empty.
     */
    private void updateDisplay(ArrayList<BetInfo> betTypes) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setWeightSum(100f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 25;
        for (int i = 0; i < betTypes.size(); i++) {
            if (!"MB".equals(betTypes.get(i).Prefix)) {
                Button button = new Button(context);
                button.setText(betTypes.get(i).Prefix);
                button.setLayoutParams(params);
                // The tag carries the BetInfo so the single shared clickListener can tell which
                // type was tapped.
                button.setTag(betTypes.get(i));
                button.setOnClickListener(clickListener);
                layout.addView(button);
            }
            if ((i+1)% 4 == 0) {
                root.addView(layout);
                layout = new LinearLayout(context);
                layout.setWeightSum(100f);
                layout.setOrientation(LinearLayout.HORIZONTAL);
            }
        }
        try {
            root.addView(layout);
        } catch (Exception ignored) {}
    }


    /**
     * One listener for all buttons; it reads the chosen BetInfo back from the button's tag.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onBetTypeSelected(BetsDialog.this, (BetInfo) v.getTag());
        }
    };
}
