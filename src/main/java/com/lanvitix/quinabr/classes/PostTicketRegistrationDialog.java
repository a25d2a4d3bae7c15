/*
 * Dialog fragment shown after a ticket is registered. It renders the betslip as 32-column text and
 * offers printing, sharing as a PDF to WhatsApp, and closing. setBetslip must be called before the
 * view is created, because onViewCreated renders mBetslip immediately. The close button does not
 * dismiss the dialog itself; it only forwards to the listener set with setOnDismissListener.
 * Sharing first confirms the player's name and phone, writes them back into the betslip, draws the
 * on-screen ticket TextView into a one-page PDF, and sends the file through a FileProvider URI.
 */
package com.lanvitix.quinabr.classes;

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
import androidx.fragment.app.FragmentActivity;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;
import com.lanvitix.jb_clube.printer_agent.TextRender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PostTicketRegistrationDialog extends DialogFragment
{
    private String waPackage = null;

    /**
     * Must be set through setBetslip before the view is created.
     */
    private Betslip mBetslip;

    private View mView;

    private DialogInterface.OnDismissListener mListener;

    /**
     * Debounce flag: a print tap sets it, and it is cleared 3 seconds later, so taps within that
     * window are ignored.
     */
    private boolean printing = false;


    public static PostTicketRegistrationDialog create()
    {
        return new PostTicketRegistrationDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.post_ticket_placement, container, false);

        // The window background is made transparent so only the layout's own shape shows, and the
        // title bar is removed.
        if (getDialog() != null && getDialog().getWindow() != null)
        {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Activity activity = getActivity();
        if (activity == null)
            return;

        ((TextView) mView.findViewById(R.id.textView23)).setText(activity.getString(R.string.quinabr_ticket_));

        mView.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);

        ((TextView) mView.findViewById(R.id.textView24))
                .setText(TextRender.printDocument(PrinterAgent.printQuinaBrTicket(activity, mBetslip), 32));

        Button itemView = mView.findViewById(R.id.buttonPrint);
        Button btnWhatsapp = mView.findViewById(R.id.buttonWhatsapp);
        Button button23 = mView.findViewById(R.id.button23);

        if (PrinterAgent.PrinterAvailable)
        {
            itemView.setVisibility(View.VISIBLE);

            itemView.setOnClickListener(v ->
            {

            });
        }
        else
        {
            itemView.setVisibility(View.INVISIBLE);
        }

        // Null when no WhatsApp package is found, in which case the share button is hidden.
        waPackage = Globals.getWhatsappPackage(getActivity());
        if (waPackage != null)
        {
            btnWhatsapp.setVisibility(View.VISIBLE);

            btnWhatsapp.setOnClickListener(v ->
            {
                itemView.setEnabled(false);
                btnWhatsapp.setEnabled(false);

                sendWA();
            });
        }
        else
        {
            btnWhatsapp.setVisibility(View.INVISIBLE);
        }

        button23.setOnClickListener(v ->
        {
            if (mListener != null)
            {
                // The listener receives null in place of a DialogInterface.
                mListener.onDismiss(null);
            }
        });

        itemView.setOnClickListener(v ->
        {
            if (printing)
                return;

            printing = true;

            itemView.setEnabled(false);
            btnWhatsapp.setEnabled(false);

            createPrintJob();

            // Uses the activity's main looper so the flag reset runs on the UI thread.
            new Handler(activity.getMainLooper()).postDelayed(() -> printing = false, 3000);
        });

        // Enable buttons again
        itemView.setEnabled(true);
        btnWhatsapp.setEnabled(true);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener)
    {
        mListener = listener;
    }

    private void createPrintJob()
    {
        // Posting defers the print until after the click handler returns. The activity is fetched
        // again because the fragment may have been detached by then.
        new Handler().post(() ->
        {
            FragmentActivity activity = getActivity();
            if (activity == null)
                return;

            PrinterAgent.printDocument(activity, PrinterAgent.printQuinaBrTicket(activity, mBetslip));
        });
    }

    private void sendWA()
    {
        Activity activity = getActivity();
        if (activity == null)
            return;

        // WhatsApp direct
        Dialog confirmation_dialog = new Dialog(activity);

        confirmation_dialog.setTitle(R.string.confirme_o_nome_e_telefone);
        confirmation_dialog.setContentView(R.layout.print_ticket_form);

        // Not cancelable, so the dialog closes only through the OK or Cancel buttons.
        confirmation_dialog.setCancelable(false);

        // Enable the print and share buttons again once the confirmation closes.
        confirmation_dialog.setOnDismissListener(d ->
        {
            mView.findViewById(R.id.buttonPrint).setEnabled(true);
            mView.findViewById(R.id.buttonWhatsapp).setEnabled(true);
        });

        EditText editText1 = confirmation_dialog.findViewById(R.id.editText1);
        EditText editText2 = confirmation_dialog.findViewById(R.id.editText2);

        editText1.setText(mBetslip.PlayerName);
        editText2.setText(mBetslip.PlayerPhone);

        Button btnOk = confirmation_dialog.findViewById(R.id.button1);
        btnOk.setOnClickListener(view ->
        {
            confirmation_dialog.dismiss();

            // The edited name and phone are stored back into the betslip before the PDF is built.
            mBetslip.PlayerName = editText1.getText().toString();
            mBetslip.PlayerPhone = editText2.getText().toString();

            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, 1000);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

            String phone = activity.getString(R.string.country_code) + editText2.getText().toString();
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
            values.put(ContactsContract.CommonDataKinds.Phone.LABEL, editText2.getText().toString());

            // The authority is the app package name plus ".provider", which must match a
            // FileProvider declared by the app.
            final Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", getPdf());

            Intent sendIntent = new Intent();

            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.setType("application/pdf");

            // Restricting the intent to waPackage sends the PDF straight to WhatsApp without a
            // chooser.
            sendIntent.setPackage(waPackage);
            activity.startActivity(sendIntent);
        });

        Button btnCancel = confirmation_dialog.findViewById(R.id.button2);
        btnCancel.setOnClickListener(view -> confirmation_dialog.dismiss());

        confirmation_dialog.show();
    }

    /**
     * Draws the ticket preview TextView onto a single PDF page the size of the view's measured
     * width and height. The view must already be laid out, or the page has zero size. Returns null
     * if the temp file cannot be created.
     */
    public File getPdf()
    {
        PdfDocument document = new PdfDocument();

        TextView textView = mView.findViewById(R.id.textView24);

        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(textView.getMeasuredWidth(), textView.getMeasuredHeight(), 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);

        textView.draw(page.getCanvas());

        document.finishPage(page);

        File file = null;

        try
        {
            // With betslip Id 57 the prefix is "jb57", giving a temp file such as jb57…pdf in the
            // cache directory.
            file = File.createTempFile("jb" + mBetslip.Id, ".pdf");
            try (FileOutputStream out = new FileOutputStream(file))
            {
                document.writeTo(out);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        document.close();

        return file;
    }


    public void setBetslip(Betslip betslip)
    {
        mBetslip = betslip;
    }
}
