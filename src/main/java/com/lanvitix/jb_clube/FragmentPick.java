/*
 * Shows a sales point's debt summary and runs the "recolha" (pick-up) flow in which a picker logs
 * in, then prints lists or records a collected amount. On creation the latest DebtInfo is fetched
 * via TransactionHelper and rendered as a text report. The pick button opens a picker login, and
 * the picker and password it returns are kept in fields. Every later picker request reuses that
 * password, and the recorded pick is printed as a receipt before the latest debt is reloaded. Each
 * network call opens the shared wait dialog and closes it in its callback.
 */
package com.lanvitix.jb_clube;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanvitix.jb_clube.classes.DebtInfo;
import com.lanvitix.jb_clube.classes.MyDatePickerDialog;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.PickInfo;
import com.lanvitix.jb_clube.classes.PickerPicksInfo;
import com.lanvitix.jb_clube.classes.PicksToPickInfo;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.classes.UserInfo;
import com.lanvitix.jb_clube.classes.ValueInput2;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;

import java.util.Calendar;

public class FragmentPick extends MyFragment {
    private TextView tv;
    private Button btDate, btPick;
    private ProgressDialog progressDialog;
    /**
     * The most recently loaded DebtInfo, either the latest or one for a chosen date. The report,
     * the print button and the default collection amount all read it. It stays null until a load
     * succeeds.
     */
    private DebtInfo debtInfo;

    private FragmentPickInterface listener;

    /**
     * The picker and password returned by the login dialog. They are set before any picker option
     * runs and reused by every picker request and by the receipt.
     */
    private UserInfo picker;
    private String pickerPass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mView and reused when the fragment's view is created again,
        // so listeners are simply re-attached to the same widgets.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_pick, container, false);
        }

        tv = mView.findViewById(R.id.textView);

        btDate = mView.findViewById(R.id.button1);

        btPick = mView.findViewById(R.id.button12);

        btDate.setOnClickListener(v -> {
            MyDatePickerDialog myDatePickerDialog = new MyDatePickerDialog(getActivity(), MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY, calendar -> {
                Calendar calendarNow = Calendar.getInstance();

                // A null calendar means the dialog was cancelled, so nothing is reloaded.
                if (calendar != null) {
                    // today shows the latest debt info, other days the debt info of that date
                    if (Globals.dateToString(calendarNow, "dd-MM-yyyy").equals(Globals.dateToString(calendar, "dd-MM-yyyy"))) {
                        update();
                    } else {
                        update(calendar);
                    }
                }
            });
            // Capping at now keeps future dates out, since there is no debt data for them yet.
            myDatePickerDialog.setMaxDate(Calendar.getInstance());
            myDatePickerDialog.show();
        });

        if (!PrinterAgent.PrinterAvailable) {
            mView.findViewById(R.id.button2).setVisibility(View.INVISIBLE);
        } else {
            mView.findViewById(R.id.button2).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.button2).setOnClickListener(v -> {
                // A positive delay closes the wait dialog by itself after 3 seconds, because
                // printing gives no completion callback here.
                showWaitDialog(3000);
                PrinterAgent.printDebtInfo(getActivity(), debtInfo);
            });
        }

        btPick.setOnClickListener(v -> {
            doPickUp();
        });

        // button1 is btDate, so with it gone this view only ever shows the latest debt loaded by
        // update().
        mView.findViewById(R.id.button1).setVisibility(View.GONE);

        // Loads the latest debt, and enabling btPick depends on this load succeeding.
        update();

        return mView;
    }

    private void doPickUp() {
        // The dialog is dismissed either way; only a non-null picker stores the credentials and
        // moves on to the options dialog.
        PickerLoginDialog pickerLoginDialog = new PickerLoginDialog(getActivity(), (dialog, picker1, pass) -> {
            dialog.dismiss();

            if (picker1 != null) {
                picker = picker1;
                pickerPass = pass;
                showPickerOptions();
            }
        });
        pickerLoginDialog.show();
    }

    private void showPickerOptions() {
        // The fragment may already be detached when the login callback arrives, and a Dialog needs
        // an activity context.
        if (getActivity() == null) return;

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.picker_options);
        // The dialog closes only through button9 or button10. The two print options leave it open
        // so the picker can run several of them in turn.
        dialog.setCanceledOnTouchOutside(false);

        dialog.findViewById(R.id.button7).setOnClickListener(v -> getPicksToPick());
        dialog.findViewById(R.id.button8).setOnClickListener(v -> getPickerPicks());
        dialog.findViewById(R.id.button9).setOnClickListener(v -> {
            doPickUp2();
            dialog.dismiss();
        });
        dialog.findViewById(R.id.button10).setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    private void getPicksToPick() {
        showWaitDialog(0);
        // Uses the stored pickerPass, so doPickUp must have succeeded first. On failure nothing is
        // shown; a success whose Data is null shows the generic error.
        new TransactionHelper().getPicksToPick(getActivity(), pickerPass, result -> {
            hideWaitDialog();
            if (result.Success) {
                PicksToPickInfo picksToPickInfo = (PicksToPickInfo) result.Data;
                if (picksToPickInfo != null)
                    PrinterAgent.printPicksToPick(getActivity(), picksToPickInfo);
                else
                    Globals.showMessage(FragmentPick.this.getActivity(), getString(R.string.houve_um_erro));
            }
        });
    }

    private void getPickerPicks() {
        // No maximum date is set here, unlike the debt date picker. A cancelled picker (null
        // calendar) sends no request.
        new MyDatePickerDialog(getActivity(), MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY, calendar -> {
            if (calendar != null) {
                showWaitDialog(0);
                new TransactionHelper().getPickerPicks(getActivity(), pickerPass, calendar, result -> {
                    hideWaitDialog();
                    if (result.Success) {
                        PickerPicksInfo pickerPicksInfo = (PickerPicksInfo) result.Data;
                        if (pickerPicksInfo != null)
                            PrinterAgent.printPickerPicks(getActivity(), pickerPicksInfo);
                        else
                            Globals.showMessage(FragmentPick.this.getActivity(), getString(R.string.houve_um_erro));
                    }
                });
            }
        }).show();
    }

    private void doPickUp2() {
        // The amount input starts at the current debt and accepts 0 up to Float.MAX_VALUE.
        // debtInfo must be loaded, which holds because btPick is enabled only after update() sets
        // it. Cancelling records nothing.
        new PickDialog(getActivity(), "Recolha", debtInfo.debt, 0, Float.MAX_VALUE, new ValueInput2.ValueInputInterface() {
            @Override
            public void onOk(float value) {
                doPickUp3(value);
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    private void doPickUp3(float value) {
        showWaitDialog(0);
        // The fourth argument is 0 for a positive amount and 1 otherwise. For example, 150.0 sends
        // 0 and 0.0 sends 1. The first argument is an empty string.
        new TransactionHelper().pickerPick(getActivity(), "", pickerPass, value, value > 0 ? 0 : 1, result -> {
            hideWaitDialog();
            if (result.Success) {
                PickInfo pickInfo = null;
                if (result.Data instanceof PickInfo) {
                    pickInfo = (PickInfo) result.Data;
                    // Redraws the report from the current debtInfo, which is not yet updated by
                    // this pick; update() below replaces it.
                    updateDisplay();
                    mView.findViewById(R.id.button12).setVisibility(View.VISIBLE);
                }
                if (pickInfo != null) {
                    // The server result carries no picker, so the logged-in one is attached before
                    // printing the receipt.
                    pickInfo.Picker = picker;
                    PrinterAgent.printPickReceipt(getActivity(), pickInfo);
                    // Reloads the latest debt so the report and default amount reflect the pick
                    // just made.
                    update();
                } else
                    Globals.showMessage(FragmentPick.this.getActivity(), getString(R.string.houve_um_erro));
            } else
                Globals.showMessage(FragmentPick.this.getActivity(), getString(R.string.houve_um_erro));
        });
    }

    private void update() {
        tv.setText(getString(R.string.aguarde_));
        tv.setGravity(Gravity.CENTER);

        tv.setText("");

        // The date button shows today because this path loads the latest debt, not a dated one.
        btDate.setText(Globals.dateToString(Calendar.getInstance(), "dd/MM/yyyy"));

        showWaitDialog(0);
        new TransactionHelper().getLastDebtInfo(getActivity(), result -> {
            hideWaitDialog();
            // Disabled before checking the result, so a failed load, or a success without a
            // DebtInfo, leaves picking unavailable.
            btPick.setEnabled(false);
            if (result.Success) {
                if (result.Data instanceof DebtInfo) {
                    debtInfo = (DebtInfo) result.Data;
                    updateDisplay();
                    mView.findViewById(R.id.button12).setVisibility(View.VISIBLE);
                    btPick.setEnabled(true);
                }
            } else {
                // The server's own message is shown when Data is a String, otherwise a generic
                // error.
                if (result.Data instanceof String)
                    Globals.showMessage(getActivity(), (String) result.Data);
                else
                    Globals.showMessage(FragmentPick.this.getActivity(), getString(R.string.houve_um_erro));
            }
        });
    }

    private void update(Calendar calendar) {
        tv.setText(getString(R.string.aguarde_));
        tv.setGravity(Gravity.CENTER);

        tv.setText("");
        // Shows the chosen date on the date button as dd/MM/yyyy.
        btDate.setText(Globals.dateToString(calendar, "dd/MM/yyyy"));

        showWaitDialog(0);

        new TransactionHelper().getDebtInfo(getActivity(), calendar, result -> {
            hideWaitDialog();
            if (result.Success) {
                if (result.Data instanceof DebtInfo) {
                    debtInfo = (DebtInfo) result.Data;
                    // Hides the pick button (button12) so a collection is never started from a
                    // past date's figures. Only update() shows it again.
                    mView.findViewById(R.id.button12).setVisibility(View.GONE);
                    updateDisplay();
                } else
                    Globals.showMessage(getActivity(), getString(R.string.houve_um_erro));
            } else {
                if (result.Data instanceof String)
                    Globals.showMessage(getActivity(), (String) result.Data);
                else
                    Globals.showMessage(FragmentPick.this.getActivity(), getString(R.string.houve_um_erro));
            }
        });
    }

    private void updateDisplay() {
        // Left-aligned because update() centers the text view first. Labels are padded to 11
        // characters so the colons line up.
        tv.setGravity(Gravity.START);
        String t = "RECOLHA - "
                + Globals.dateToString(debtInfo.read_date, "dd/MM/yyyy") + "\n";
        t += "----------------\n";

        // The sign picks the label and the absolute value is printed. For example, pre_debt -25.5
        // gives "Haver ant  : " followed by 25.5 formatted by floatToCultureString, and 40 gives
        // "Deve ant   : ".
        t += debtInfo.pre_debt >= 0 ? "Deve ant   : " : "Haver ant  : ";
        t += Globals.floatToCultureString(Math.abs(debtInfo.pre_debt)) + "\n";

        t += "Total dia  : " + Globals.floatToCultureString(debtInfo.total_amount) + "\n";
        t += "Venda cr.  : " + Globals.floatToCultureString(debtInfo.credit_sell) + "\n";
        // Deducted items such as commissions, credit withdrawals, chargebacks and credit expenses
        // are shown negated. Prizes, commission chargeback and debit expenses are shown as stored.
        t += "Comissão   : " + Globals.floatToCultureString(-debtInfo.v_comission) + "\n";
        t += "Comissão cr: " + Globals.floatToCultureString(-debtInfo.online_comission) + "\n";
        t += "Prêmios    : " + Globals.floatToCultureString(debtInfo.total_prize) + "\n";
        t += "Resgate cr : " + Globals.floatToCultureString(-debtInfo.credit_withdraw) + "\n";
        t += "Estorno    : " + Globals.floatToCultureString(-debtInfo.chargeback) + "\n";
        t += "Est com    : " + Globals.floatToCultureString(debtInfo.comission_chargeback) + "\n";
        t += "Despesas cr: " + Globals.floatToCultureString(-debtInfo.expenses_credit) + "\n";
        t += "Despesas db: " + Globals.floatToCultureString(debtInfo.expenses_debit) + "\n";

        t += "Recebimento: " + Globals.floatToCultureString(debtInfo.provision) + "\n";
        t += "Pagamento  : " + Globals.floatToCultureString(debtInfo.extra_provision) + "\n";

        // The closing balance uses the same sign rule as pre_debt, so a negative debt appears as a
        // positive "Haver".
        t += debtInfo.debt >= 0 ? "Deve       : " : "Haver      : ";
        t += Globals.floatToCultureString(Math.abs(debtInfo.debt)) + "\n";

        t += "----------------\n";
        // debtInfo.date is converted from UTC to local time before formatting.
        t += Globals.dateTimeToString(Globals.utcToLocal(debtInfo.date)) + "\n";

        tv.setText(t);
    }

    @Override
    protected void showWaitDialog(long delay) {
        // One ProgressDialog is created lazily and reused, so nested calls show the same dialog
        // and a single hide closes it.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.aguarde_));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // With delay 0 the dialog stays until hideWaitDialog is called, which every request
        // callback here does. A positive delay schedules the hide on the calling thread's looper.
        if (delay > 0)
            new Handler().postDelayed(this::hideWaitDialog, delay);
    }

    @Override
    protected void hideWaitDialog() {
        // Safe to call before any dialog exists; it does nothing then.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Callback contract for the hosting screen, registered through setListener.
     */
    public interface FragmentPickInterface {
        void onClose();
    }

    public void setListener(FragmentPickInterface listener) {
        this.listener = listener;
    }
}
