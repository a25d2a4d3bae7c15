/*
 * Dialog shown after a raffle ticket is registered. It previews the ticket as text and offers
 * printing, sharing a PDF through WhatsApp, and closing. setBetslip must be called before the view
 * is created, because onViewCreated renders mBetslip right away. The print and WhatsApp buttons
 * appear only when a printer or a WhatsApp package is found, and both are disabled while one of
 * these actions runs. Sharing first asks the user to confirm name and phone, writes them back into
 * the betslip, draws the preview into a temporary PDF and sends that file to the WhatsApp package
 * found.
 */
package com.lanvitix.rifa.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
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

    // Members

    private Betslip mBetslip;

    private View mView;
    /**
     * The close button calls this listener with a null dialog argument and does not dismiss the
     * fragment itself.
     */
    private DialogInterface.OnDismissListener mListener;

    public PostTicketRegistrationDialog() { }

    public static PostTicketRegistrationDialog create() {
        return new PostTicketRegistrationDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.post_ticket_placement, container,false);
        // The window is adjusted only when the fragment is shown as a dialog; getDialog is null
        // when it is embedded.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Activity activity = getActivity();
        if (activity == null)
            return;

        ((TextView)mView.findViewById(R.id.textView23)).setText(activity.getString(R.string.rifa_ticket_));
        mView.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);

        // The preview text comes from the same document that createPrintJob sends to the printer.
        String rifaTicket = TextRender.printDocument(PrinterAgent.printRifaTicket(activity, mBetslip, true), 32);
        ((TextView)mView.findViewById(R.id.textView24)).setText(rifaTicket);

        Button printButton = mView.findViewById(R.id.buttonPrint);
        Button whatsappButton = mView.findViewById(R.id.buttonWhatsapp);
        Button closeButton = mView.findViewById(R.id.button23);

        if (PrinterAgent.PrinterAvailable) {
            printButton.setVisibility(View.VISIBLE);
            // This empty listener is replaced by the one set further below.
            printButton.setOnClickListener(v -> { });
        }
        else {
            printButton.setVisibility(View.INVISIBLE);
        }

        // waPackage is stored for sendWA's setPackage. A null result hides the share button.
        waPackage = Globals.getWhatsappPackage(getActivity());
        if (waPackage != null) {
            whatsappButton.setVisibility(View.VISIBLE);
            whatsappButton.setOnClickListener(v -> {
                // Both buttons stay disabled until the form is cancelled. After a confirmed share
                // they remain disabled.
                printButton.setEnabled(false);
                whatsappButton.setEnabled(false);
                sendWA();
            });
        }
        else {
            whatsappButton.setVisibility(View.INVISIBLE);
        }
        closeButton.setOnClickListener(v ->  {
            if (mListener != null) {
                mListener.onDismiss(null);
            }
        });

        // The printing flag ignores taps for 3 seconds after a print starts. The buttons are not
        // enabled again here.
        printButton.setOnClickListener(v -> {
            if (printing)
                return;
            printing = true;
            printButton.setEnabled(false);
            whatsappButton.setEnabled(false);
            createPrintJob();
            new Handler(activity.getMainLooper()).postDelayed(() -> printing = false, 3000);
        });
        printButton.setEnabled(true);
        whatsappButton.setEnabled(true);

    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.mListener = listener;
    }

// Print Job

    private boolean printing = false;
    private String waPackage = null;

    /**
     * Posting lets the click return before printing starts. The activity is checked again because
     * the fragment may be detached by the time the task runs.
     */
    private void createPrintJob() {
        Handler handler = new Handler();
        handler.post(() -> {
            FragmentActivity activity = getActivity();
            if (activity == null)
                return;
            PrinterAgent.printDocument(activity, PrinterAgent.printRifaTicket(activity, mBetslip, true));
        });
    }

// Whatsapp stuff

    private void sendWA() {

        final Activity activity = getActivity();
        if (activity == null)
            return;

        // The form cannot be cancelled with back or an outside tap, so only one of its two buttons
        // closes it.
        final Dialog dialog = new Dialog(activity);
        dialog.setTitle(R.string.confirme_o_nome_e_telefone);
        dialog.setContentView(R.layout.print_ticket_form);
        dialog.setCancelable(false);
        final EditText editTextName = (EditText)dialog.findViewById(R.id.editText1);
        final EditText editTextPhone = (EditText)dialog.findViewById(R.id.editText2);

        editTextName.setText(mBetslip.PlayerName);
        editTextPhone.setText(mBetslip.PlayerPhone);
        dialog.findViewById(R.id.button1).setOnClickListener(v1 -> {
            dialog.dismiss();

            mBetslip.PlayerName = editTextName.getText().toString();
            mBetslip.PlayerPhone = editTextPhone.getText().toString();

            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, 1000);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, activity.getString(R.string.country_code) + editTextPhone.getText().toString());
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
            values.put(ContactsContract.CommonDataKinds.Phone.LABEL, editTextPhone.getText().toString());
            // The authority must match a FileProvider declared by the app whose paths cover the
            // default temp directory, where getPdf writes the file.
            Uri photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", getPdf());

            // Share the ticket PDF through WhatsApp
            Intent intent = new Intent();
            // Setting the package sends the PDF straight to WhatsApp without showing a chooser.
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, photoUri);
            intent.setType("application/pdf");
            intent.setPackage(waPackage);
            activity.startActivity(intent);
        });
        // Cancelling the form enables both buttons again so the user can print or retry.
        dialog.findViewById(R.id.button2).setOnClickListener(v -> {
            dialog.dismiss();
            mView.findViewById(R.id.buttonPrint).setEnabled(true);
            mView.findViewById(R.id.buttonWhatsapp).setEnabled(true);
        });

        dialog.show();
    }

    /**
     * Draws the preview TextView onto a single PDF page the size of its measured width and height,
     * so the view must already be laid out. A 400 by 900 view gives a 400 by 900 page. Returns
     * null if writing the file fails.
     */
    public File getPdf() {
        // creating a new PDF document
        PdfDocument document = new PdfDocument();

        TextView text = (TextView)mView.findViewById(R.id.textView24);

        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(text.getMeasuredWidth(),
                text.getMeasuredHeight(), 1).create();

        // starting the page and
        // adding it to the document
        PdfDocument.Page page = document.startPage(pageInfo);

        // creating the canvas out
        // of the page.
        Canvas canvas = page.getCanvas();

        // giving content to the
        // newly created page.
        text.draw(canvas);

        // finish the page
        document.finishPage(page);

        File file2 = null;

        // writing the pdf document to a temporary file
        try {
            // createTempFile puts a random part between "jb" plus the ticket Id and ".pdf". The
            // prefix always has the three characters the method requires, since Id adds at least
            // one digit.
            file2 = File.createTempFile("jb" + mBetslip.Id, ".pdf");
            try (FileOutputStream out = new FileOutputStream(file2)) {
                document.writeTo(out);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // finally closing the document
        document.close();

        return file2;
    }

    public void setBetslip(Betslip mBetslip) {
        this.mBetslip = mBetslip;
    }
}
