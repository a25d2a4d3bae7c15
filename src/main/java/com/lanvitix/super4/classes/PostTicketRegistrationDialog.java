/*
 * Shows a ticket after it is registered: a text preview of the printed receipt, optional Print and
 * WhatsApp actions, and an OK button. The caller creates it with create, must call setBetslip
 * before the view is built, and may set a dismiss listener that OK calls. The same PrinterAgent
 * document drives both the preview and the print job. The WhatsApp path draws the preview TextView
 * into a one-page PDF and shares it through a FileProvider URI. A printing flag and disabled
 * buttons hold off repeated taps.
 */
package com.lanvitix.super4.classes;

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
    private View mView;
    private Betslip mBetslip;
    private DialogInterface.OnDismissListener mListener;
    private boolean printing = false;
    private String waPackage = null;

    public static PostTicketRegistrationDialog create() {
        return new PostTicketRegistrationDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.post_ticket_placement, container, false);

        // The window is made transparent and untitled so only the inflated layout shows.
        // requestFeature must run before the dialog content is shown, which is why it is done in
        // onCreateView.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Activity context = getActivity();

        if (context == null) {return;}

        TextView title = (TextView) mView.findViewById(R.id.textView23);

        title.setText(context.getString(R.string.super4_ticket_));

        mView.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);
        TextView txtContent = (TextView) mView.findViewById(R.id.textView24);
        // The receipt is rendered as plain text 32 characters wide, so the preview matches the
        // printed layout.
        txtContent.setText(TextRender.printDocument(PrinterAgent.printSuper4Ticket(context, mBetslip), 32));

        final Button printBtn = (Button) mView.findViewById(R.id.buttonPrint);
        final Button whatsAppBtn = (Button) mView.findViewById(R.id.buttonWhatsapp);
        Button ok = (Button) mView.findViewById(R.id.button23);

        // Without a printer the button is hidden with INVISIBLE rather than GONE, so it still
        // takes its space and the other buttons stay in place.
        if (PrinterAgent.PrinterAvailable) {
            printBtn.setVisibility(View.VISIBLE);
            printBtn.setOnClickListener((v) -> {});
        } else {
            printBtn.setVisibility(View.INVISIBLE);
        }
        // The WhatsApp button is shown only when Globals finds a WhatsApp package. That package
        // name is kept for the share intent.
        waPackage = Globals.getWhatsappPackage(getActivity());
        if (waPackage != null) {
            whatsAppBtn.setVisibility(View.VISIBLE);
            whatsAppBtn.setOnClickListener((v) -> {
                printBtn.setEnabled(false);
                whatsAppBtn.setEnabled(false);
                sendWA();
            });
        } else {
            whatsAppBtn.setVisibility(View.INVISIBLE);
        }

        // Passes null as the DialogInterface, so the listener must not use its argument. The
        // fragment does not dismiss itself here.
        ok.setOnClickListener((view1 -> {
            if (mListener != null) {
                mListener.onDismiss(null);
            }
        }));

        // This listener replaces the empty one set above. The printing flag ignores further taps
        // for 3 seconds after a print starts.
        printBtn.setOnClickListener((View.OnClickListener)(View view1) -> {
            if (printing) {
                return;
            }

            printing = true;
            printBtn.setEnabled(false);
            whatsAppBtn.setEnabled(false);
            createPrintJob();
            new Handler(context.getMainLooper()).postDelayed(() -> {
                printing = false;
            }, 3000);
        });

        // Both buttons start enabled, and each click handler disables them again.
        printBtn.setEnabled(true);
        whatsAppBtn.setEnabled(true);

    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mListener = listener;
    }

    private void createPrintJob() {
        // Posting runs the print after the click returns. The activity is fetched again because
        // the fragment may have been detached in the meantime.
        new Handler().post(() -> {
            final FragmentActivity context = getActivity();
            if (context == null) {return;}
            PrinterAgent.printDocument(context, PrinterAgent.printSuper4Ticket(context, mBetslip));
        });
    }

    private void sendWA() {
        final Activity context = getActivity();
        if (context == null) {return;}
        // Asks for the player's name and phone before sharing. The dialog cannot be cancelled, so
        // the user must press one of its two buttons.
        final Dialog dlg = new Dialog(context);

        dlg.setTitle(R.string.confirme_o_nome_e_telefone);
        dlg.setContentView(R.layout.print_ticket_form);
        dlg.setCancelable(false);

        final EditText editText1 = (EditText) dlg.findViewById(R.id.editText1);
        final EditText editText2 = (EditText) dlg.findViewById(R.id.editText2);
        editText1.setText(mBetslip.PlayerName);
        editText2.setText(mBetslip.PlayerPhone);

        dlg.findViewById(R.id.button1).setOnClickListener((view) -> {
            dlg.dismiss();
            // The entered values are written back to the betslip, so they stay with it for later
            // use.
            mBetslip.PlayerName = editText1.getText().toString();
            mBetslip.PlayerPhone = editText2.getText().toString();

            ContentValues values = new ContentValues();

            values.put(ContactsContract.Data.RAW_CONTACT_ID, 1000);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, context.getString(R.string.country_code) + editText2.getText().toString() );
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
            values.put(ContactsContract.CommonDataKinds.Phone.LABEL, editText2.getText().toString());

            // The authority must match a FileProvider declared as the package name plus
            // ".provider" whose paths include the temp file's directory; otherwise getUriForFile
            // throws.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName()+".provider", getPdf());

            Intent sendIntent = new Intent();

            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.setType("application/pdf");
            // Setting the package sends the PDF straight to WhatsApp instead of showing an app
            // chooser.
            sendIntent.setPackage(waPackage);
            context.startActivity(sendIntent);
        });
        // Cancelling re-enables both buttons so the user can retry sharing or print instead.
        dlg.findViewById(R.id.button2).setOnClickListener((view) -> {
            dlg.dismiss();
            mView.findViewById(R.id.buttonPrint).setEnabled(true);
            mView.findViewById(R.id.buttonWhatsapp).setEnabled(true);
        });

        dlg.show();
    }

    public File getPdf() {
        final PdfDocument pdfDocument = new PdfDocument();

        TextView txtView = ((TextView) mView.findViewById(R.id.textView24));

        // The page takes the preview TextView's measured size, so this works only after layout has
        // run; an unmeasured view gives a zero-sized page.
        final PdfDocument.Page activePage = pdfDocument.startPage(new PdfDocument.PageInfo.Builder(txtView.getMeasuredWidth(), txtView.getMeasuredHeight(), 1).create());

        txtView.draw(activePage.getCanvas());

        pdfDocument.finishPage(activePage);

        File tmpPDF = null;

        try {
            // The file name starts with "jb" followed by the ticket id. If writing fails the
            // exception is only logged, and the returned file may be null or incomplete.
            tmpPDF = File.createTempFile("jb" + mBetslip.Id, ".pdf");
            try (FileOutputStream out = new FileOutputStream(tmpPDF)) {
                pdfDocument.writeTo(out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        pdfDocument.close();

        return tmpPDF;
    }

    public void setBetslip(Betslip betslip) {
        mBetslip = betslip;
    }
}
