/*
 * Shows a placed ticket after registration and lets the user print it or send it through WhatsApp.
 * setBetslip must be called before the view is created, because onViewCreated renders the betslip
 * at once into a text view. Printing hands the same ticket document to PrinterAgent from a posted
 * handler task. Sending renders that text view into a one-page PDF and shares it with the WhatsApp
 * package found at setup. Closing only calls the listener set through setOnDismissListener.
 */
package com.lanvitix.quininha.classes;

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

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;
import com.lanvitix.jb_clube.printer_agent.TextRender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PostTicketRegistrationDialog extends DialogFragment {
    private View mView;
    /**
     * Set while a print was started less than three seconds ago, so repeated taps are ignored.
     */
    private boolean printing = false;
    /**
     * WhatsApp package name found in onViewCreated; null hides the send button, and sendWA targets
     * this package with setPackage.
     */
    private String waPackage = null;
    private DialogInterface.OnDismissListener mListener;

    private Betslip mBetslip;

    public static PostTicketRegistrationDialog create() {
        return new PostTicketRegistrationDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.post_ticket_placement, container, false);

        // Clears the window background so the layout's own shape shows, and removes the dialog
        // title bar.
        if(getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return mView;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Activity act = getActivity();

        if(act == null)
            return;

        final TextView title = mView.findViewById(R.id.textView23);
        title.setText(act.getString(R.string.quininha_ticket_));

        mView.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);

        final TextView ticketTextView = mView.findViewById(R.id.textView24);
        // Builds the ticket document and renders it as plain text 32 characters wide; getPdf later
        // draws this same view into the PDF.
        String ticketString = TextRender.printDocument(PrinterAgent.printQuinaTicket(act, mBetslip, true), 32);

        ticketTextView.setText(ticketString);

        final Button buttonPrint = mView.findViewById(R.id.buttonPrint);
        final Button buttonWhatsapp = mView.findViewById(R.id.buttonWhatsapp);
        final Button buttonClose = mView.findViewById(R.id.button23);

        // The print button is shown only when PrinterAgent reports a printer; INVISIBLE keeps its
        // space in the layout.
        if (PrinterAgent.PrinterAvailable) {
            buttonPrint.setVisibility(View.VISIBLE);
            buttonPrint.setOnClickListener(v -> {

            });
        }
        else
            buttonPrint.setVisibility(View.INVISIBLE);

        if((waPackage = Globals.getWhatsappPackage(getActivity())) != null) {
            buttonWhatsapp.setVisibility(View.VISIBLE);
            buttonWhatsapp.setOnClickListener(v -> {
                // Both buttons are disabled before the confirmation dialog opens, so a second tap
                // cannot start another send.
                buttonPrint.setEnabled(false);
                buttonWhatsapp.setEnabled(false);
                sendWA();
            });
        }
        else
            buttonWhatsapp.setVisibility(View.INVISIBLE);

        // Passes null as the dialog; dismissing is left to the listener, and nothing happens if no
        // listener was set.
        buttonClose.setOnClickListener(view1 -> {
            if(mListener != null)
                mListener.onDismiss(null);
        });

        // Guarded by printing: a tap within three seconds of the previous one returns at once, and
        // the flag is reset on the main looper.
        buttonPrint.setOnClickListener(v -> {
            if(printing)
                return;

            printing = true;
            buttonPrint.setEnabled(false);
            buttonWhatsapp.setEnabled(false);
            createPrintJob();

            new Handler(act.getMainLooper()).postDelayed(() -> printing = false, 3000);
        });

        buttonPrint.setEnabled(true);
        buttonWhatsapp.setEnabled(true);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mListener = listener;
    }

    /**
     * Posts the print so it runs after the click handler returns, and checks the activity again
     * because the fragment may have been detached by then.
     */
    private void createPrintJob() {
        new Handler().post(() -> {

            FragmentActivity act = getActivity();

            if(act == null)
                return;

            PrinterAgent.printDocument(act, PrinterAgent.printQuinaTicket(act, mBetslip, true));
        });
    }

    private void sendWA() {
        final Activity act = getActivity();

        if(act == null)
            return;

        // Confirmation form prefilled from the betslip; back press and outside taps cannot close
        // it, only its own buttons can.
        final Dialog d = new Dialog(act);
        d.setTitle(R.string.confirme_o_nome_e_telefone);
        d.setContentView(R.layout.print_ticket_form);
        d.setCancelable(false);
        d.setOnDismissListener(dialog -> {
            mView.findViewById(R.id.buttonPrint).setEnabled(true);
            mView.findViewById(R.id.buttonWhatsapp).setEnabled(true);
        });
        final EditText name = d.findViewById(R.id.editText1);
        final EditText phone = d.findViewById(R.id.editText2);

        name.setText(mBetslip.PlayerName);
        phone.setText(mBetslip.PlayerPhone);

        d.findViewById(R.id.button1).setOnClickListener(view ->{
            d.dismiss();

            // The edited name and phone are written back into the shared betslip before sending.
            mBetslip.PlayerName = name.getText().toString();
            mBetslip.PlayerPhone = phone.getText().toString();

            ContentValues contact = new ContentValues();
            contact.put(ContactsContract.Data.RAW_CONTACT_ID, 1000);
            contact.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, act.getString(R.string.country_code) + phone.getText().toString());
            contact.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
            contact.put(ContactsContract.Data.DATA3, phone.getText().toString());

            Uri myUri;

            // The authority is the app package plus .provider and must match the FileProvider
            // declared for the app; the PDF file is built synchronously during this tap.
            myUri = FileProvider.getUriForFile(act, act.getPackageName() + ".provider", getPdf());

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, myUri);
            intent.setType("application/pdf");
            intent.setPackage(waPackage);
            act.startActivity(intent);
        });

        d.findViewById(R.id.button2).setOnClickListener(view -> d.dismiss());

        d.show();
    }

    /**
     * Draws the ticket text view onto a single PDF page of the view's measured size, so the view
     * must already have been measured and laid out.
     */
    public File getPdf() {
        PdfDocument document = new PdfDocument();

        final TextView ticketTextView = mView.findViewById(R.id.textView24);

        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(ticketTextView.getMeasuredWidth(), ticketTextView.getMeasuredHeight(), 1).create();

        PdfDocument.Page page = document.startPage(pageInfo);

        ticketTextView.draw(page.getCanvas());

        document.finishPage(page);

        File f = null;

        try {
            // Creates a uniquely named file in the default temporary directory with the betslip id
            // in its prefix; if creation fails the method returns null, and if writing fails it
            // returns the file as it stands.
            f = File.createTempFile("jb" + mBetslip.Id, ".pdf");
            try (FileOutputStream out = new FileOutputStream(f)) {
                document.writeTo(out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        document.close();

        return f;
    }

    public void setBetslip(Betslip mBetslip) {
        this.mBetslip = mBetslip;
    }
}
