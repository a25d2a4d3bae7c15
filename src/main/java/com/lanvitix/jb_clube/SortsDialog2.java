/*
 * Shows a dialog listing the placements fetched from the server for one bet type as toggle
 * buttons, of which at most one stays checked. onStart triggers refresh, whose response fills
 * placements and has updateDisplay add one button per entry to root. Checking a button stores its
 * placement in selectedPlacement and shows its Extended text in tvBetString. The OK button checks
 * that text against the bet type's minimum prize count before writing the placement into the
 * current Betslip and passing the text to the listener.
 */
package com.lanvitix.jb_clube;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitix.jb_clube.classes.BetInfo;
import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.MyPlacementToggleButton;
import com.lanvitix.jb_clube.classes.PlacementInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;

class SortsDialog2 extends Dialog {
    PlacementInfo selectedPlacement;
    MyPlacementToggleButton selectedButton; 
    private final ArrayList<MyPlacementToggleButton> bts = new ArrayList<>();
    private final ArrayList<MyPlacementToggleButton> bts1 = new ArrayList<>();
    private ArrayList<PlacementInfo> placements = new ArrayList<>();
    private String betString = "";
    private SortsDialogInterface listener;
    LinearLayout root;
    ProgressBar pb;
    private TextView tvBetString;
    private BetInfo mBetType;

    public interface SortsDialogInterface {
        void onOk(SortsDialog2 dialog, String betString);
        void onCancel(SortsDialog2 dialog);
    }

    SortsDialog2(Context context, BetInfo betType, SortsDialogInterface listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getWindow()!=null){
            getWindow().setBackgroundDrawableResource(R.drawable.border_black);
            setContentView(R.layout.sorts_dialog);

            this.listener = listener;

            tvBetString = findViewById(R.id.textView4);
            root = findViewById(R.id.root);
            pb = findViewById(R.id.progressBar5);

            mBetType = betType;


            findViewById(R.id.button11).setOnClickListener(view -> {
                String betString = tvBetString.getText().toString();
                // An empty text is counted as zero because splitting an empty string still yields
                // one element. Otherwise the count is the number of parts between 'e' separators,
                // so a text like '1e2e3' counts 3 and is rejected when MinPrizes is 4.
                if ((betString.isEmpty() ? 0 : betString.split("e").length) < mBetType.Rules.MinPrizes) {
                    Toast.makeText(getContext(), String.format(Locale.US, "Mínimo de %d sorteios!", mBetType.Rules.MinPrizes), Toast.LENGTH_LONG).show();
                } else {
                    // The placement is stored before onOk runs, so the listener already sees it on
                    // the current betslip.
                    Betslip.getCurrent().Placement = selectedPlacement;
                    if (this.listener != null) {
                        this.listener.onOk(this, tvBetString.getText().toString());
                    }
                }
            });
            findViewById(R.id.button10).setOnClickListener(view -> {
                if(this.listener!=null){
                    this.listener.onCancel(this);
                }
            });
            if(!placements.isEmpty()) updateDisplay();
        }
    }



    private void refresh(){
        HashMap<String, Object> params = new HashMap<>();
        params.put("bet_type", mBetType.Prefix);
        pb.setVisibility(View.VISIBLE);
        // Only a successful response is parsed; on failure the progress bar is hidden and the
        // buttons already shown stay as they are.
        Globals.netServices.get("?f=getPlacements", params, response -> {
            pb.setVisibility(View.GONE);
            if(response.Success){
                String data = (String)response.ResponseData;
                try {
                    placements = PlacementInfo.fromJson(data);
                    updateDisplay();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }


    private void updateDisplay(){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,-2);

        params.setMargins(2, 2, 2, 2);
        for (int i = 0; i < this.placements.size(); i++) {
            MyPlacementToggleButton tb;
            tb = this.getButton(this.placements.get(i), params);
            root.addView(tb);
            bts.add(tb);
        }
    }

    private MyPlacementToggleButton getButton(PlacementInfo placement, LinearLayout.LayoutParams params) {
        MyPlacementToggleButton tb;
        tb = new MyPlacementToggleButton(this.getContext(), placement);
        tb.setLayoutParams(params);
        // Only one placement can be checked at a time
        tb.setOnCheckedChangeListener((compoundButton, b) -> {
            // The selection is cleared and the previous button unchecked before this one is
            // recorded, so any listener call caused by that uncheck cannot leave the old placement
            // selected. Unchecking the current button leaves both fields null and the text empty.
            selectedPlacement = null;
            if (selectedButton != null && selectedButton != compoundButton) {
                selectedButton.setChecked(false);
            }
            if (b) {
                selectedButton = (MyPlacementToggleButton) compoundButton;
                selectedPlacement = selectedButton.Placement;
            } else {
                selectedButton = null;
                selectedPlacement = null;
            }
            this.setBetString();
        });
        return tb;
    }

    private void setBetString() {
        tvBetString.setText(selectedPlacement==null? "": selectedPlacement.Extended);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Placements are requested each time the dialog starts rather than in the constructor, so
        // the list comes from the server when the dialog becomes visible.
        refresh();
    }

}
