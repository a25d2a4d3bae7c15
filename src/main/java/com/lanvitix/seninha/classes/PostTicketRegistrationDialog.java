/*
 * Shows a placed ticket as rendered receipt text and offers to print it or share it as a PDF
 * through WhatsApp. The caller creates the dialog with create, must call setBetslip before the
 * view is built, and may set a listener for the done button. onViewCreated renders the ticket once
 * into a TextView. Printing renders it again for PrinterAgent, while sharing first confirms the
 * player's name and phone in a form, then draws that TextView into a PDF page. The printing flag
 * and the button enable states stop a second print or share from starting while one is under way.
 */
package com.lanvitix.seninha.classes;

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
import androidx.fragment.app.FragmentActivity;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;
import com.lanvitix.jb_clube.printer_agent.TextRender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PostTicketRegistrationDialog extends DialogFragment {
    private DialogInterface.OnDismissListener mListener;
    private boolean printing = false;
    private Betslip mBetslip;
    private String waPackage = null;
    private View mView;

    public static PostTicketRegistrationDialog create() {
        return new PostTicketRegistrationDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.post_ticket_placement, container, false);

        // The transparent window background lets the inflated layout show instead of the default
        // dialog frame.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity == null) return;

        ((TextView) mView.findViewById(R.id.textView23)).setText(activity.getString(R.string.seninha_ticket_));
        mView.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);
        // Renders the ticket for a 32-column text layout. mBetslip must already be set through
        // setBetslip.
        String ticket = TextRender.printDocument(PrinterAgent.printSenaTicket(activity, mBetslip, true), 32);
        ((TextView) mView.findViewById(R.id.textView24)).setText(ticket);

        Button btPrint = mView.findViewById(R.id.buttonPrint);
        Button btSend = mView.findViewById(R.id.buttonWhatsapp);
        Button btDone = mView.findViewById(R.id.button23);

        // The print button is shown only when PrinterAvailable is true. While it is invisible it
        // receives no taps, even with a listener attached.
        if (PrinterAgent.PrinterAvailable) {
            btPrint.setVisibility(View.VISIBLE);
            btPrint.setOnClickListener(v -> {
            });
        } else {
            btPrint.setVisibility(View.INVISIBLE);
        }

        // A null package from getWhatsappPackage hides the share button.
        waPackage = Globals.getWhatsappPackage(getActivity());
        if (waPackage != null) {
            btSend.setVisibility(View.VISIBLE);
            btSend.setOnClickListener(v -> {
                btPrint.setEnabled(false);
                btSend.setEnabled(false);
                sendWA();
            });
        } else {
            btSend.setVisibility(View.INVISIBLE);
        }

        // Passes null as the dialog to the listener, so the listener decides how this fragment is
        // closed.
        btDone.setOnClickListener(v -> {
            if (mListener != null)
                mListener.onDismiss(null);
        });

        // This listener replaces the one set above and is the one that runs. The printing flag
        // blocks repeated taps and is cleared 3000 ms later on the main thread, while both buttons
        // are disabled here.
        btPrint.setOnClickListener(v -> {
            if (printing)
                return;

            printing = true;
            btPrint.setEnabled(false);
            btSend.setEnabled(false);
            createPrintJob();
            Handler handler = new Handler(activity.getMainLooper());
            handler.postDelayed(() -> {
                printing = false;
            }, 3000);
        });

        // Both buttons start enabled each time the view is created.
        btPrint.setEnabled(true);
        btSend.setEnabled(true);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mListener = listener;
    }

    private void createPrintJob() {
        // Posts the print to the current thread's queue so it runs after the click returns. The
        // activity is checked again because the fragment may have been detached by then.
        Handler handler = new Handler();
        handler.post(() -> {
            FragmentActivity activity = getActivity();
            if (activity == null)
                return;

            PrinterAgent.printDocument(activity, PrinterAgent.printSenaTicket(activity, mBetslip, true));
        });
    }

    private void sendWA() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // Separate form dialog that back presses and outside touches cannot cancel, so it closes
        // only through its two buttons.
        Dialog dialog = new Dialog(activity);
        dialog.setTitle(R.string.confirme_o_nome_e_telefone);
        dialog.setContentView(R.layout.print_ticket_form);
        dialog.setCancelable(false);

        EditText nameField = dialog.findViewById(R.id.editText1);
        EditText phoneField = dialog.findViewById(R.id.editText2);
        nameField.setText(mBetslip.PlayerName);
        phoneField.setText(mBetslip.PlayerPhone);

        dialog.findViewById(R.id.button1).setOnClickListener(v -> {
            dialog.dismiss();

            // The name and phone typed here are written back onto the ticket, so later uses of the
            // same Betslip see them.
            mBetslip.PlayerName = nameField.getText().toString();
            mBetslip.PlayerPhone = phoneField.getText().toString();

            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, 1000);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, activity.getString(R.string.country_code) + phoneField.getText().toString());
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
            values.put(ContactsContract.CommonDataKinds.Phone.LABEL, phoneField.getText().toString());

            // The PDF is exposed through a FileProvider whose authority is the package name plus
            // .provider, which the app manifest must declare.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", getPdf());

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.setType("application/pdf");
            // setPackage limits the share to the detected WhatsApp package.
            sendIntent.setPackage(waPackage);
            activity.startActivity(sendIntent);
        });

        // Cancel re-enables the two buttons that the share tap disabled.
        dialog.findViewById(R.id.button2).setOnClickListener(v -> {
            dialog.dismiss();
            mView.findViewById(R.id.buttonPrint).setEnabled(true);
            mView.findViewById(R.id.buttonWhatsapp).setEnabled(true);
        });

        dialog.show();
    }

    public File getPdf() {
        PdfDocument pdfDocument = new PdfDocument();
        TextView textView = mView.findViewById(R.id.textView24);
        // The page takes the TextView's measured size in pixels, so the view must already have
        // been measured.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(textView.getMeasuredWidth(), textView.getMeasuredHeight(), 1).create();
        PdfDocument.Page page = pdfDocument.startPage(pageInfo);
        textView.draw(page.getCanvas());
        pdfDocument.finishPage(page);
        File mFile = null;
        try {
            // The temp file name starts with jb and the ticket id, for example jb42 followed by a
            // random part and .pdf, in the default temp directory.
            mFile = File.createTempFile("jb" + mBetslip.Id, ".pdf");
            try (FileOutputStream out = new FileOutputStream(mFile)) {
                pdfDocument.writeTo(out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The document is closed in both cases so its resources are released.
        pdfDocument.close();

        return mFile;
    }

    public void setBetslip(Betslip betslip) {
        mBetslip = betslip;
    }
}
