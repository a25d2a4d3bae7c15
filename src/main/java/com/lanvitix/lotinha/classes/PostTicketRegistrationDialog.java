/*
 * Shows a registered betslip as a text ticket preview and lets the user print it or share it as a
 * PDF through WhatsApp. setBetslip must be called before the view is created, since onViewCreated
 * renders mBetslip straight away. The print button is shown only when PrinterAgent reports a
 * printer, and the WhatsApp button only when Globals finds a WhatsApp package. Sharing goes
 * through sendWA, which confirms the player's name and phone, draws the preview view into a PDF
 * with getPdf and hands its FileProvider URI to WhatsApp.
 */
package com.lanvitix.lotinha.classes;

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
    private Betslip mBetslip;
    private DialogInterface.OnDismissListener mListener;
    private View mView;
    /**
     * Guard that ignores repeated print taps while a print was started less than three seconds
     * ago.
     */
    private boolean printing = false;
    /**
     * Package name from Globals.getWhatsappPackage; null means no WhatsApp app was found and the
     * share button stays hidden.
     */
    private String waPackage = null;

    public static PostTicketRegistrationDialog create(){
        return new PostTicketRegistrationDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.post_ticket_placement, container, false);
        // The transparent window background lets the layout's own shape show, and the dialog gets
        // no title bar.
        if(getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returns without wiring any button when the fragment is not attached to an activity.
        final Activity activity = getActivity();
        if(activity == null)
            return;
        ((TextView)mView.findViewById(R.id.textView23)).setText(activity.getString(R.string.lotinho_ticket_));
        // The scroll view holding the text preview is made visible, and the next statement fills
        // textView24 with the rendered ticket, the same view getPdf later draws into the PDF.
        mView.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);

        ((TextView)mView.findViewById(R.id.textView24)).setText(TextRender.printDocument(PrinterAgent.printLotinhoTicket(activity, mBetslip, true), 32));

        final Button buttonPrint = mView.findViewById(R.id.buttonPrint);
        final Button buttonWhatsapp = mView.findViewById(R.id.buttonWhatsapp);
        Button buttonOk = mView.findViewById(R.id.button23);

        if(PrinterAgent.PrinterAvailable) {
            buttonPrint.setVisibility(View.VISIBLE);
            buttonPrint.setOnClickListener(v -> {

            });
        } else {
            buttonPrint.setVisibility(View.INVISIBLE);
        }

        waPackage = Globals.getWhatsappPackage(getActivity());
        if(waPackage != null) {
            buttonWhatsapp.setVisibility(View.VISIBLE);
            // Both buttons are disabled before sendWA so a second share or a print cannot start
            // meanwhile.
            buttonWhatsapp.setOnClickListener(v -> {
                buttonPrint.setEnabled(false);
                buttonWhatsapp.setEnabled(false);
                sendWA();
            });
        } else {
            buttonWhatsapp.setVisibility(View.INVISIBLE);
        }

        // Passes null as the DialogInterface, so the listener must not rely on its argument;
        // dismissing the fragment is left to the listener.
        buttonOk.setOnClickListener(v -> {
            if(mListener != null)
                mListener.onDismiss(null);
        });

        // Set after the visibility branch, so it replaces the empty listener above; the button is
        // only reachable when a printer is available.
        buttonPrint.setOnClickListener(v -> {
            if(printing) return;
            printing = true;
            buttonPrint.setEnabled(false);
            buttonWhatsapp.setEnabled(false);
            createPrintJob();
            (new Handler(activity.getMainLooper())).postDelayed(() -> {
                printing = false;
            }, 3000);
        });

        // Initial state for both buttons, applied after all listeners are attached.
        buttonPrint.setEnabled(true);
        buttonWhatsapp.setEnabled(true);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        mListener = listener;
    }

    /**
     * Posts the print to the calling thread's looper so it runs after the click handler returns;
     * the activity is read again because the fragment may have been detached by then.
     */
    private void createPrintJob(){
        Handler handler = new Handler();
        handler.post(() -> {
            FragmentActivity activity = getActivity();
            if(activity == null)
                return;
            PrinterAgent.printDocument(activity, PrinterAgent.printLotinhoTicket(activity, mBetslip, true));
        });
    }

    private void sendWA(){
        final Activity activity = getActivity();
        if(activity == null)
            return;

        // Confirmation dialog cannot be cancelled by back or by touching outside; only its two
        // buttons close it.
        final Dialog dialog = new Dialog(activity);
        dialog.setTitle(R.string.confirme_o_nome_e_telefone);
        dialog.setContentView(R.layout.print_ticket_form);
        dialog.setCancelable(false);

        final EditText editTextName = dialog.findViewById(R.id.editText1);
        final EditText editTextTelephone = dialog.findViewById(R.id.editText2);

        editTextName.setText(mBetslip.PlayerName);
        editTextTelephone.setText(mBetslip.PlayerPhone);

        dialog.findViewById(R.id.button1).setOnClickListener(v-> {
            dialog.dismiss();

            // The edited name and phone are written back into the betslip before the PDF is built.
            mBetslip.PlayerName = editTextName.getText().toString();
            mBetslip.PlayerPhone = editTextTelephone.getText().toString();

            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, 1000);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, activity.getString(R.string.country_code) + editTextTelephone.getText().toString());
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
            values.put(ContactsContract.CommonDataKinds.Phone.LABEL, editTextTelephone.getText().toString());

            // The authority must match a FileProvider declared as the package name plus
            // ".provider", and getPdf must have produced a file for this to succeed.
            Uri pdfUri = FileProvider.getUriForFile(
                    activity,
                    activity.getPackageName() + ".provider",
                    getPdf());


            // ACTION_SEND carrying the PDF stream, restricted to waPackage so only that app can
            // receive it.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, pdfUri);
            intent.setType("application/pdf");
            intent.setPackage(waPackage);
            activity.startActivity(intent);
        });

        dialog.findViewById(R.id.button2).setOnClickListener(v->{
            dialog.dismiss();
            mView.findViewById(R.id.buttonPrint).setEnabled(true);
            mView.findViewById(R.id.buttonWhatsapp).setEnabled(true);
        });

        dialog.show();
    }

    /**
     * Builds a one-page PDF whose page size equals the measured size of the ticket text view, so
     * the view must already have been laid out; returns null if creating or writing the temp file
     * fails.
     */
    public File getPdf(){
        PdfDocument document = new PdfDocument();

        View content = mView.findViewById(R.id.textView24);

        // Page sized to the rendered ticket text
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(
                content.getMeasuredWidth(), content.getMeasuredHeight(), 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);

        // Draw the ticket view onto the page canvas
        content.draw(page.getCanvas());

        // Finish the page for our document creation
        document.finishPage(page);

        File file = null;

        try {
            // Temp file name starts with "jb" plus the betslip Id and is created in the default
            // temporary directory.
            file = File.createTempFile("jb" + mBetslip.Id, ".pdf");
            try (FileOutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Close our document
        document.close();
        return file;
    }

    public void setBetslip(Betslip betslip){
        mBetslip = betslip;
    }
}
