/*
 * Shows a finished betslip as a ticket preview and lets the user print it, share it through
 * WhatsApp as a PDF, or close the dialog. setBetslip must be called before the view is created,
 * because onViewCreated renders the betslip at once and both actions read mBetslip. The print
 * button appears only when PrinterAgent reports a printer, and the WhatsApp button only when a
 * WhatsApp package is found. Sharing asks for a name and phone, writes them back to the betslip,
 * draws the preview into a one-page PDF and sends it by content URI. Closing goes through the
 * listener given to setOnDismissListener.
 */
package com.lanvitix.ff.classes;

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

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;
import com.lanvitix.jb_clube.printer_agent.TextRender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PostTicketRegistrationDialog extends DialogFragment {
    private Betslip mBetslip;
    private View mView;
    DialogInterface.OnDismissListener mListener;
    /**
     * Filled in onViewCreated from Globals.getWhatsappPackage; sendWA uses it as the explicit
     * target package of the share intent.
     */
    private String waPackage = null;
    /**
     * Set on each print tap and cleared on the main looper 3000 ms later, so taps inside that
     * window start no second print job.
     */
    private boolean printing = false;

    public static PostTicketRegistrationDialog create() {

        return new PostTicketRegistrationDialog();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.ff_post_ticket_placement, container, false);
        // A transparent background and no title let the inflated layout form the whole dialog
        // face. requestFeature is only accepted before the window content is set, so it belongs
        // here and not later.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = getDialog().getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Activity activity = getActivity();
        if (activity == null) return;

        TextView tvHeader = mView.findViewById(R.id.textView23);


        tvHeader.setText(activity.getString(R.string.ff_ticket_));
        mView.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);
        TextView textView = mView.findViewById(R.id.textView24);
        // The preview text comes from the same document the printer receives, so the screen and
        // the paper show the same ticket.
        String sBetslip = TextRender.printDocument(PrinterAgent.printFutebolFacilTicket(activity, mBetslip), 32);
        textView.setText(sBetslip);

        final Button buttonPrint = mView.findViewById(R.id.buttonPrint);
        final Button buttonWhatsapp = mView.findViewById(R.id.buttonWhatsapp);
        Button buttonOk = mView.findViewById(R.id.button23);

        if (PrinterAgent.PrinterAvailable) {
            buttonPrint.setVisibility(View.VISIBLE);
            buttonPrint.setOnClickListener(v -> {

            });
        } else buttonPrint.setVisibility(View.INVISIBLE);

        if ((waPackage = Globals.getWhatsappPackage(getActivity())) != null) {
            buttonWhatsapp.setVisibility(View.VISIBLE);
            buttonWhatsapp.setOnClickListener(v -> {
                buttonPrint.setEnabled(false);
                buttonWhatsapp.setEnabled(false);
                PostTicketRegistrationDialog.this.sendWA();
            });
        } else
            buttonWhatsapp.setVisibility(View.INVISIBLE);

        buttonOk.setOnClickListener(v -> {
            // The dialog argument is null, so the listener must not rely on it; the fragment does
            // not dismiss itself here.
            if (mListener != null) mListener.onDismiss(null);
        });

        // Set after the availability check, so this replaces the earlier empty handler; it is
        // attached even when the button is invisible.
        buttonPrint.setOnClickListener(v -> {
            if(printing) return;
            printing = true;
            buttonPrint.setEnabled(false);
            buttonWhatsapp.setEnabled(false);

            PostTicketRegistrationDialog.this.createPrintJob();

            Handler handler = new Handler(activity.getMainLooper()); // To run it in UI.
            handler.postDelayed(() -> printing = false, 3000);
        });

        buttonPrint.setEnabled(true);
        buttonWhatsapp.setEnabled(true);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mListener = listener;

    }


    private void createPrintJob() {
        // Runs on the looper of the calling thread, which is the main thread when reached from the
        // click handler. With an Instant attached, it prints only when the Instant's Id differs
        // from a positive betslip Id, and then after 5000 ms. For example, Instant.Id 7 with Id 9
        // prints 5 s later, while Instant.Id 9 with Id 9, or any Id of 0, prints nothing. Without
        // an Instant it prints at once.
        new Handler().post(() -> {
            final Activity activity = getActivity();
            Betslip betslip = mBetslip;

            if (betslip.Instant != null) {
                if (betslip.Instant.Id != betslip.Id && betslip.Id > 0) {

                    Handler handler = new Handler(); // To run it in UI.
                    handler.postDelayed(() -> PrinterAgent.printDocument(activity, PrinterAgent.printFutebolFacilTicket(activity, mBetslip)), 5000);
                }
                return;
            }


            PrinterAgent.printDocument(activity, PrinterAgent.printFutebolFacilTicket(activity, mBetslip));

        });
    }

    private void sendWA() {

        final Activity activity = getActivity();
        if (activity == null) return;
        // A separate plain Dialog collects the name and phone before sharing; back and outside
        // taps cannot close it, only its two buttons.
        final Dialog dialog = new Dialog(activity);
        dialog.setTitle(R.string.confirme_o_nome_e_telefone);
        dialog.setContentView(R.layout.print_ticket_form);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(d -> {
            mView.findViewById(R.id.buttonPrint).setEnabled(true);
            mView.findViewById(R.id.buttonWhatsapp).setEnabled(true);
        });
        final EditText editText1 = dialog.findViewById(R.id.editText1);
        final EditText editText2 = dialog.findViewById(R.id.editText2);
        editText1.setText(mBetslip.PlayerName);
        editText2.setText(mBetslip.PlayerPhone);

        Button buttonOk = dialog.findViewById(R.id.button1);
        buttonOk.setOnClickListener(v -> {
            dialog.dismiss();
            // The edited values are stored on the betslip itself, so later renders of it see them.
            mBetslip.PlayerName = editText1.getText().toString();
            mBetslip.PlayerPhone = editText2.getText().toString();


            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, 1000);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, activity.getString(R.string.country_code) + editText2.getText().toString());
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
            values.put(ContactsContract.CommonDataKinds.Phone.LABEL, editText2.getText().toString());

            // The PDF is shared by content URI under the authority of the package name plus
            // ".provider", not by file path.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", getPdf());

            Intent whatsappIntent = new Intent();
            whatsappIntent.setAction(Intent.ACTION_SEND);
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
            whatsappIntent.setType("application/pdf");
            whatsappIntent.setPackage(waPackage);
            activity.startActivity(whatsappIntent);
        });

        Button buttonCancel = dialog.findViewById(R.id.button2);
        buttonCancel.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * The page size is the preview TextView's measured width and height, so the view must already
     * have been laid out; its drawing is copied onto a single page. The file goes to the default
     * temp directory with a name starting with "jb" plus the betslip Id. If the temp file cannot
     * be created, the IOException is printed and null is returned.
     */
    public File getPdf(){
        PdfDocument document = new PdfDocument();
        TextView p = mView.findViewById(R.id.textView24);
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(
                p.getMeasuredWidth(),
                p.getMeasuredHeight(), 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        p.draw(page.getCanvas());
        document.finishPage(page);
        File ret = null;
        try {
            ret = File.createTempFile("jb" + mBetslip.Id, ".pdf");
            try (FileOutputStream out = new FileOutputStream(ret)) {
                document.writeTo(out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        document.close();
        return ret;
    }

    public void setBetslip(Betslip betslip) {
        mBetslip = betslip;
    }
}
