/*
 * Shows one toggle button per raffle in DataSource under bold date headings, plus an optional
 * locally built instant raffle, and hands the checked raffles to a listener on OK. The constructor
 * asks DataSource to update, shows a spinner and registers a notifier. The notifier removes itself
 * and calls refresh, which rebuilds the view and wires OK and Cancel. Raffles whose MaxPrize is
 * below the current betslip's max prize are shown disabled. setBet recomputes the total and the OK
 * enabled state on every toggle change.
 */
package com.lanvitix.jb_clube;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.DataSource;
import com.lanvitix.jb_clube.classes.MyToggleButton;
import com.lanvitix.jb_clube.classes.RaffleInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

 class RafflesDialog extends Dialog {

    public interface RafflesDialogInterface {
        void onOk(RafflesDialog dialog, ArrayList<RaffleInfo> raffleInfos);
        void onCancel(RafflesDialog dialog);
    }

    private final RafflesDialogInterface listener ;
    private final Context context;
    /**
     * These are all toggles created by refresh, in on-screen order. OK and setBet scan them to
     * find which raffles are checked.
     */
    private final ArrayList<MyToggleButton> bts = new ArrayList<>() ;
    private final TextView tvTotal ;
    private final LinearLayout root ;

    RafflesDialog(Context context, RafflesDialogInterface listener) {
        super(context);
        this.context = context ;
        requestWindowFeature(Window.FEATURE_NO_TITLE) ;
        if(getWindow() != null) getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        setContentView(R.layout.raffles_dialog);
        this.listener = listener ;
        root = findViewById(R.id.root) ;
        tvTotal = findViewById(R.id.textView4) ;
        tvTotal.setText("");

        DataSource.update() ;
        // The notifier unregisters itself before rebuilding, so later DataSource notifications
        // don't trigger refresh again.
        DataSource.addNotifier(new Runnable() {
            @Override
            public void run() {
                DataSource.removeNotifier(this);
                refresh() ;
            }
        }) ;

        // This spinner is a placeholder; refresh clears it with removeAllViews before adding the
        // real content.
        root.addView(new ProgressBar(context));
    }

    private void refresh() {
        root.removeAllViews();

        LinearLayout.LayoutParams tvdpLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tvdpLayoutParams.gravity = Gravity.CENTER_HORIZONTAL ;
        tvdpLayoutParams.setMargins(0, 100, 0, 0);

        LinearLayout.LayoutParams btlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btlp.setMargins(2, 2, 2, 2);

        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, isChecked) -> setBet() ;

        // Each raffle's MaxPrize is compared against this value. For example, with 5 here, a
        // raffle with MaxPrize 3 is added disabled with white text and can't be checked.
        int maxRaffleSort = Betslip.getCurrent().getMaxPrize();

        // The instant raffle is not in DataSource; it is built here only when the region's
        // InstantMaxSort is positive, and it is listed before all dated raffles.
        if(Globals.userInfo.Region.InstantMaxSort > 0) /*Raffle Rapid/Instant*/ {
            RaffleInfo raffle = new RaffleInfo() ;
            raffle.Active = true;
            raffle.Name = context.getString(R.string.rapidinha) ;
            raffle.IsInstant = true ;
            raffle.MaxPrize = Globals.userInfo.Region.InstantMaxSort;

            MyToggleButton toggleButton = new MyToggleButton(context, raffle) ;
            toggleButton.setOnCheckedChangeListener(onCheckedChangeListener) ;
            toggleButton.setLayoutParams(btlp) ;
            root.addView(toggleButton) ;
            bts.add(toggleButton) ;
            if(Globals.userInfo.Region.InstantMaxSort < maxRaffleSort) {
                toggleButton.setEnabled(false) ;
                toggleButton.setTextColor(Color.WHITE);
            }
        }

        Calendar currentDate = Calendar.getInstance() ;
        // The date starts at the epoch, so the first raffle whose day is later than that gets a
        // heading.
        currentDate.setTimeInMillis(0);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy") ;
        for (int i = 0; i < DataSource.Raffles.size(); i++) {
            /* Adiciona o Nome do Grupo Se for uma nova data */
            RaffleInfo raffle = DataSource.Raffles.get(i);
            Calendar raffleDate = Globals.utcToLocal(raffle.Date) ;

            // Truncating to local midnight makes raffles on the same day compare equal, so they
            // share one heading.
            raffleDate.set(Calendar.HOUR_OF_DAY, 0) ;
            raffleDate.set(Calendar.MINUTE, 0) ;
            raffleDate.set(Calendar.SECOND, 0) ;
            raffleDate.set(Calendar.MILLISECOND, 0) ;

            // A heading is added only when the day increases, so grouping relies on
            // DataSource.Raffles being in date order. A raffle dated earlier than the previous one
            // joins the previous heading.
            if(raffleDate.getTimeInMillis() > currentDate.getTimeInMillis()) {
                currentDate.setTimeInMillis(raffleDate.getTimeInMillis());
                TextView textView = new TextView(context) ;
                textView.setLayoutParams(tvdpLayoutParams);
                textView.setText(dateFormat.format(currentDate.getTime()));
                textView.setTextSize(24);
                textView.setTypeface(null, Typeface.BOLD);
                root.addView(textView);
            }

            MyToggleButton toggleButton = new MyToggleButton(context, raffle) ;
            toggleButton.setOnCheckedChangeListener(onCheckedChangeListener) ;
            toggleButton.setLayoutParams(btlp) ;
            root.addView(toggleButton) ;
            bts.add(toggleButton) ;

            if(raffle.MaxPrize < maxRaffleSort) {
                toggleButton.setEnabled(false) ;
                toggleButton.setTextColor(Color.WHITE);
            }

        }


        // OK collects the checked toggles' raffles in list order. setBet keeps OK disabled while
        // none are checked.
        findViewById(R.id.button11).setOnClickListener(view -> {
            ArrayList<RaffleInfo> rafflesSelected = new ArrayList<>();
            for (MyToggleButton bt: bts)
                if(bt.isChecked()) rafflesSelected.add(bt.getRaffle());
            if(listener != null) listener.onOk(this, rafflesSelected) ;
        });

        findViewById(R.id.button10).setOnClickListener(view -> {
            if(listener != null) listener.onCancel(this);
        });

        // This sets the initial total and disables OK, since no toggle is checked yet.
        setBet();
    }

    private void setBet() {
        int raffleCount = 0;
        for (MyToggleButton bt: bts)
            if(bt.isChecked()) raffleCount++ ;

        findViewById(R.id.button11).setEnabled(raffleCount > 0) ;
        // With nothing checked the count is treated as 1, so the total shows one bet's value. For
        // example, a value of 2.50 shows 2.50 with 0 checked and 7.50 with 3 checked.
        if(raffleCount == 0) raffleCount = 1;
        tvTotal.setText(Globals.floatToCurrencyString(Betslip.getCurrent().getTotalValue() * raffleCount)) ;
    }

}
