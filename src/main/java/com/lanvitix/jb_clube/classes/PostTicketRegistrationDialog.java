/*
 * Shows a registered ticket as text and lets the user print it or share it as a PDF through
 * WhatsApp. setBetslip must be called before the view is created, because onViewCreated reads
 * mBetslip at once. The text is rendered from PrinterAgent documents at 32 columns. An instant
 * ticket comes first, then the regular ticket when it is a different betslip with a positive id,
 * and printing follows the same order. The close button only notifies the listener passed to
 * setOnDismissListener.
 */
package com.lanvitix.jb_clube.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;
import com.lanvitix.jb_clube.printer_agent.TextRender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PostTicketRegistrationDialog extends DialogFragment {

    /**
     * Returns a bare instance; the caller still has to call setBetslip, and setOnDismissListener
     * if closing should do anything.
     */
    public static PostTicketRegistrationDialog create() {
        PostTicketRegistrationDialog dialog = new PostTicketRegistrationDialog();
        return dialog;
    }

    private View mView;
    private Betslip mBetslip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.post_ticket_placement, container, false);

        // The dialog window exists only when shown as a dialog; the title feature is requested
        // here because requestFeature must run before the dialog's content is set.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        }

        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Activity activity = getActivity();
        if (activity == null) return;

        TextView title = mView.findViewById(R.id.textView23);
        title.setText(activity.getString(R.string.jb_ticket_));

        mView.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);

        // A betslip flagged instant but lacking its Instant link is used as its own instant
        // ticket, so its Id equals Instant.Id and no second copy is added.
        if (mBetslip.IsInstant && mBetslip.Instant == null) {
            mBetslip.Instant = mBetslip;
        }

        String betslip = "";

        if (mBetslip.Instant != null) {
            betslip += TextRender.printDocument(PrinterAgent.printInstantTicket(activity, mBetslip), 32) + "\n\n";

            // Example: Instant.Id 7 with Id 9 shows both tickets; Id 7 or Id 0 shows only the
            // instant ticket.
            if (mBetslip.Instant.Id != mBetslip.Id && mBetslip.Id > 0) {
                betslip += TextRender.printDocument(PrinterAgent.printTicket(activity, mBetslip), 32);
            }
        } else {
            betslip += TextRender.printDocument(PrinterAgent.printTicket(activity, mBetslip), 32);
        }

        ((TextView) mView.findViewById(R.id.textView24)).setText(betslip);

        Button printBtn = mView.findViewById(R.id.buttonPrint);
        Button whatsappBtn = mView.findViewById(R.id.buttonWhatsapp);
        Button closeBtn = mView.findViewById(R.id.button23);


        // The print button is shown only when PrinterAgent reports a printer.
        if (PrinterAgent.PrinterAvailable) {
            printBtn.setVisibility(View.VISIBLE);
            printBtn.setOnClickListener((view1) -> {
            });
        } else {
            printBtn.setVisibility(View.INVISIBLE);
        }

        // A null package hides the share button; otherwise the name is kept in waPackage to target
        // the share intent.
        waPackage = Globals.getWhatsappPackage(getActivity());
        if (waPackage != null) {
            whatsappBtn.setVisibility(View.VISIBLE);
            whatsappBtn.setOnClickListener((view12) -> {
                // Both buttons are disabled before the form opens so neither action can be started
                // twice.
                printBtn.setEnabled(false);
                whatsappBtn.setEnabled(false);
                sendWA();
            });
        } else {
            whatsappBtn.setVisibility(View.INVISIBLE);
        }

        closeBtn.setOnClickListener((v) -> {
            // The listener receives null as the dialog argument, so it must not rely on it.
            if (mListener != null) mListener.onDismiss(null);
        });

        // The printing flag ignores further taps until it is reset on the main looper 3000 ms
        // later.
        printBtn.setOnClickListener((v) -> {
            if (printing) return;
            printing = true;
            printBtn.setEnabled(false);
            whatsappBtn.setEnabled(false);
            createPrintJob();
            Handler handler = new Handler(activity.getMainLooper());
            handler.postDelayed(() -> printing = false, 3000);
        });

        printBtn.setEnabled(true);
        whatsappBtn.setEnabled(true);
    }

    /**
     * Notified with a null DialogInterface when the close button is pressed.
     */
    DialogInterface.OnDismissListener mListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mListener = listener;
    }

    /**
     * True from a print tap until 3000 ms later.
     */
    private boolean printing = false;

    private void createPrintJob() {

        // The no-argument Handler uses the calling thread's looper, which is the main thread when
        // called from the click handler, so printing starts after the click returns. A regular
        // ticket follows the instant one 5000 ms later.
        Handler h = new Handler();
        h.post(() -> {
            // The activity is read when the task runs, not when it is posted.
            Activity activity = getActivity();

            if (mBetslip.Instant != null) {
                // print instant ticket
                PrinterAgent.printDocument(activity, PrinterAgent.printInstantTicket(activity, mBetslip));

                if (mBetslip.Instant.Id != mBetslip.Id && mBetslip.Id > 0){
                    h.postDelayed(() -> PrinterAgent.printDocument(activity, PrinterAgent.printTicket(activity, mBetslip)), 5000);
                }
            } else {
                PrinterAgent.printDocument(activity, PrinterAgent.printTicket(activity, mBetslip));
            }
        });
    }

    /**
     * Package name from Globals.getWhatsappPackage; set in onViewCreated and used as the target of
     * the share intent.
     */
    private String waPackage = null;

    /**
     * Asks the user to confirm the player's name and phone in a form that cannot be cancelled by
     * tapping outside, then shares the ticket PDF.
     */
    private void sendWA() {
        Activity activity = getActivity();
        if (activity == null) return;

        final Dialog dialog = new Dialog(activity);
        dialog.setTitle(R.string.confirme_o_nome_e_telefone);
        dialog.setContentView(R.layout.print_ticket_form);
        dialog.setCancelable(false);

        final EditText name = dialog.findViewById(R.id.editText1);
        final EditText phone = dialog.findViewById(R.id.editText2);

        name.setText(mBetslip.PlayerName);
        phone.setText(mBetslip.PlayerPhone);

        // Confirming writes the edited name and phone back into the shared Betslip before the
        // share starts.
        dialog.findViewById(R.id.button1).setOnClickListener((v1 -> {
            dialog.dismiss();
            mBetslip.PlayerName = name.getText().toString();
            mBetslip.PlayerPhone = phone.getText().toString();

            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, 1000);
            values.put(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, activity.getString(R.string.country_code) + phone.getText().toString());
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
            values.put(ContactsContract.CommonDataKinds.Phone.LABEL, phone.getText().toString());

            // The PDF is exposed through the FileProvider authority formed from the package name
            // plus ".provider", and the intent is restricted to waPackage.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", getPdf());
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("application/pdf");

            intent.setPackage(waPackage);

            activity.startActivity(intent);
        }));

        dialog.findViewById(R.id.button2).setOnClickListener((v2 -> {
            dialog.dismiss();
        }));

        dialog.setOnDismissListener((d) -> {
            mView.findViewById(R.id.buttonPrint).setEnabled(true);
            mView.findViewById(R.id.buttonWhatsapp).setEnabled(true);
        });

        dialog.show();
    }

    /**
     * Draws textView24 onto one PDF page sized to the view's last measurement, so the view must
     * already be laid out. Writes the page to a temp file and returns it. Returns null if creating
     * the file fails; a write failure is only logged.
     */
    public File getPdf() {

        PdfDocument document = new PdfDocument();
        TextView content = (TextView) mView.findViewById(R.id.textView24);

        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(
                content.getMeasuredWidth(), content.getMeasuredHeight(), 1).create();

        PdfDocument.Page page = document.startPage(pageInfo);

        content.draw(page.getCanvas());

        document.finishPage(page);

        File file = null;
        try {
            // The prefix always has at least the 3 characters createTempFile requires, e.g. Id 0
            // gives jb0.
            file = File.createTempFile("jb" + mBetslip.Id, ".pdf");
            try (FileOutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        document.close();

        return file;
    }

    /**
     * Must be called before the view is created; sharing later writes the confirmed name and phone
     * into this same object.
     */
    public void setBetslip(Betslip betslip) {
        mBetslip = betslip;
    }
}
