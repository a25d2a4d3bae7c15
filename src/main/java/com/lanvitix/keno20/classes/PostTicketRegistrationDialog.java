/*
 * Shows a placed ticket as text inside a dialog fragment and offers two ways to pass it on:
 * printing through PrinterAgent, or sharing a PDF snapshot of the on-screen ticket with
 * ACTION_SEND to the package returned by Globals.getWhatsappPackage. The caller must call
 * setBetslip before the view is created, because onViewCreated renders mBetslip straight away.
 * setOnDismissListener supplies the listener that the exit button fires. getPdf draws the same
 * TextView that onViewCreated fills, so it relies on that view having been laid out and measured.
 */
package com.lanvitix.keno20.classes;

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
    /**
     * Kept so that the click handlers and getPdf can find the ticket TextView after onCreateView
     * returns.
     */
    private View mView;
    private DialogInterface.OnDismissListener mListener;
    private Betslip mBetslip;
    /**
     * Null when no target app was found. In that case the share button stays invisible and sendWA
     * is never reached.
     */
    private String waPackage = null;

    public static PostTicketRegistrationDialog create()
    {
        return new PostTicketRegistrationDialog();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The container is passed only for layout parameters. The dialog window attaches the view,
        // not the inflater.
        mView = inflater.inflate(R.layout.post_ticket_placement, container, false);
        if(getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // requestFeature has to run before the dialog window gets its content, so it cannot
            // move to a later callback such as onViewCreated.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return mView;
    }

    /**
     * Set when a print starts and cleared by a main-thread task 3000 ms later. Print taps inside
     * that window return immediately.
     */
    private boolean printing = false;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        // With no attached activity, no strings or ticket rendering are possible, so the whole
        // setup is skipped and the buttons keep their layout defaults.
        if(activity == null)
            return;

        TextView txtV = mView.findViewById(R.id.textView23);

        txtV.setText(activity.getString(R.string.keno20_ticket_));

        mView.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);
        txtV = mView.findViewById(R.id.textView24);
        // Renders the same document that createPrintJob sends to the printer, turned into text
        // with a width argument of 32.
        txtV.setText(TextRender.printDocument(PrinterAgent.printKeno20Ticket(activity, mBetslip, true), 32));
        final Button btn = mView.findViewById(R.id.buttonPrint);
        final Button btnWa = mView.findViewById(R.id.buttonWhatsapp);
        Button btnExit = mView.findViewById(R.id.button23);

        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // no printer is present.
        if(PrinterAgent.PrinterAvailable) {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(v -> {
            });
        }
        else
            btn.setVisibility(View.INVISIBLE);

        waPackage = Globals.getWhatsappPackage(getActivity());

        if(waPackage != null) {
            btnWa.setVisibility(View.VISIBLE);
            // Both buttons are disabled before the share form opens, so a print cannot be started
            // alongside the share.
            btnWa.setOnClickListener(v -> { btn.setEnabled(false); btnWa.setEnabled(false); sendWA(); });
        }
        else
            btnWa.setVisibility(View.INVISIBLE);

        // Exit does not close the fragment itself. It only forwards to mListener with a null
        // dialog argument, so the owner has to dismiss it.
        btnExit.setOnClickListener(v -> { if(mListener != null) mListener.onDismiss(null); });
        // Print flow: ignore the tap while printing, disable both buttons, queue the print, and
        // clear the flag after 3 s. The buttons stay disabled after that.
        btn.setOnClickListener(v -> {
            if(printing)
                return;
            printing = true;
            btn.setEnabled(false);
            btnWa.setEnabled(false);
            createPrintJob();
            new Handler(activity.getMainLooper()).postDelayed(() -> printing = false, 3000);
        });
        // Both buttons start enabled every time the view is created, even though their handlers
        // disable them.
        btn.setEnabled(true);
        btnWa.setEnabled(true);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener)
    {
        mListener = listener;
    }

    /**
     * Posts onto the current thread's looper, which is the main thread when called from a click.
     * The click therefore returns before rendering and printing begin. The activity is fetched
     * again inside the task because the fragment may have detached in the meantime.
     */
    private void createPrintJob()
    {
        new Handler().post(() -> {
            FragmentActivity context = getActivity();
            if(context == null)
                return;
            PrinterAgent.printDocument(context, PrinterAgent.printKeno20Ticket(context, mBetslip, true));
        });
    }

    private void sendWA()
    {
        final Activity activity = getActivity();
        if(activity == null)
            return;

        // setCancelable(false) means the form can only be closed by one of its two buttons.
        final Dialog dlg = new Dialog(activity);
        dlg.setTitle(R.string.confirme_o_nome_e_telefone);
        dlg.setContentView(R.layout.print_ticket_form);
        dlg.setCancelable(false);

        final EditText txtName = dlg.findViewById(R.id.editText1);
        final EditText txtPhone = dlg.findViewById(R.id.editText2);

        txtName.setText(mBetslip.PlayerName);
        txtPhone.setText(mBetslip.PlayerPhone);

        Button btn = dlg.findViewById(R.id.button1);
        // Confirm writes the edited name and phone back into mBetslip, so the shared Betslip
        // object carries them afterwards. It then builds the PDF and hands it off as an
        // application/pdf stream.
        btn.setOnClickListener(v -> {
            dlg.dismiss();
            mBetslip.PlayerName = txtName.getText().toString();
            mBetslip.PlayerPhone = txtPhone.getText().toString();
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, 1000);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, activity.getString(R.string.country_code) + txtPhone.getText().toString());
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
            values.put(ContactsContract.CommonDataKinds.Phone.LABEL, txtPhone.getText().toString());

            File ticket = getPdf();
            // The authority is the app package plus ".provider". It must match a FileProvider
            // declared by the app, and the temp file must lie under a path that provider exposes,
            // or getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", ticket);

            Intent waIntent = new Intent();
            waIntent.setAction(Intent.ACTION_SEND);
            waIntent.putExtra(Intent.EXTRA_STREAM, uri);
            waIntent.setType("application/pdf");
            // setPackage sends the intent straight to that one app instead of offering a chooser.
            waIntent.setPackage(waPackage);

            activity.startActivity(waIntent);
        });
        btn = dlg.findViewById(R.id.button2);
        // Cancel only closes the form and leaves mBetslip unchanged.
        btn.setOnClickListener(v -> {
            dlg.dismiss();
            mView.findViewById(R.id.buttonPrint).setEnabled(true);
            mView.findViewById(R.id.buttonWhatsapp).setEnabled(true);
        });

        dlg.show();
    }

    public File getPdf()
    {
        PdfDocument document = new PdfDocument();
        TextView txtV = mView.findViewById(R.id.textView24);
        // The page size is the TextView's measured pixel size. For example, a view measured at
        // 384x900 gives a 384x900 page with the ticket drawn at its top-left.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(txtV.getMeasuredWidth(), txtV.getMeasuredHeight(), 1).create();
        PdfDocument.Page myPage = document.startPage(pageInfo);
        txtV.draw(myPage.getCanvas());
        document.finishPage(myPage);
        File file = null;
        try {
            // Named "jb" plus the betslip Id in the default temp directory. On IOException the
            // trace is printed and the returned File is null if creation itself failed.
            file = File.createTempFile("jb" + mBetslip.Id, ".pdf");
            try (FileOutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closed whether or not writing succeeded, which releases the page resources.
        document.close();
        return file;
    }

    public void setBetslip(Betslip betslip)
    {
        mBetslip = betslip;
    }
}
