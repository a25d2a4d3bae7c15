/*
 * Shows a QR code of the text from NetServices.getMyLink, the site text and a referral code built
 * from the user id, with a close button and a print button shown only when a printer is available.
 * Closing goes to the dismiss listener when one is set, otherwise the dialog dismisses itself.
 * Printing is guarded against repeated taps for three seconds per press.
 */
package com.lanvitix.jb_clube.classes;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.NetServices;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;
import com.lanvitix.jb_clube.printer_agent.QRCodeData;

public class MyLinkDialog extends DialogFragment {
    /**
     * When set, the close button calls this with a null dialog and does not dismiss, so the
     * listener is responsible for closing.
     */
    DialogInterface.OnDismissListener mListener;
    private View mView;
    private boolean printing = false;
    public static MyLinkDialog create(){
        return new MyLinkDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.my_link_dialog, container, false);
        if(getDialog()!=null && getDialog().getWindow()!=null){
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Window features must be requested before content is set on the dialog window.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Activity activity = getActivity();
        // Without an attached activity nothing is filled in or wired up.
        if(activity == null)
            return;

        ImageView ivQr = mView.findViewById(R.id.ivQr);
        String qr = NetServices.getMyLink();
        QRCodeData qrcd = new QRCodeData(qr);

        // Encoded at 200 by 200 pixels.
        Bitmap bmQr = qrcd.encodeAsBitmap(200, 200);
        ivQr.setImageBitmap(bmQr);
        ((TextView) mView.findViewById(R.id.textView48)).setText(NetServices.getSiteFriendly());

        ((TextView) mView.findViewById(R.id.textView51)).setText("Código de indicação: " + Globals.userInfo.Id);

        Button btnPrint = mView.findViewById(R.id.buttonPrint);
        Button btnClose = mView.findViewById(R.id.button23);

        if(PrinterAgent.PrinterAvailable) {
            btnPrint.setVisibility(View.VISIBLE);
            btnPrint.setOnClickListener(view1 -> {

            });
        }else
            btnPrint.setVisibility(View.INVISIBLE);


        btnClose.setOnClickListener(view12 -> {
            if(mListener!=null)
                mListener.onDismiss(null);
            else
                dismiss();
        });

        btnPrint.setOnClickListener(view13 -> {
            if(printing)
                return;

            // The flag and the disabled state block repeated taps; both reset 3000 ms after
            // printMyLink returns, on the main looper.
            printing = true;

            btnPrint.setEnabled(false);

            PrinterAgent.printMyLink(activity);

            new Handler(activity.getMainLooper()).postDelayed(() -> {
                printing = false;
                btnPrint.setEnabled(true);
            }, 3000);
        });

        btnPrint.setEnabled(true);

    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        mListener = listener;
    }
}
