/*
 * Offers download links for companion apps. Each public method passes one product's path constant
 * from NetServices to a shared dialog. The dialog shows the URL as a link. Tapping it sends the
 * URL in an ACTION_VIEW intent to whatever app handles it, then closes the dialog. This class
 * itself downloads and installs nothing.
 */
package com.lanvitix.jb_clube.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.lanvitix.jb_clube.NetServices;
import com.lanvitix.jb_clube.R;

public class ProductInstaller {
    private static final String TAG = "ProductInstaller";

    private final Activity context;

    public ProductInstaller(Activity context) {
        this.context = context;
    }

    public void downloadAndInstallSports() {
        showUpdateDialog(NetServices.SPORTS_APK_PATH);
    }

    public void downloadAndInstallSeninha() {
        showUpdateDialog(NetServices.SENA_APK_PATH);
    }

    public void downloadAndInstallQuininha() {
        showUpdateDialog(NetServices.QUINA_APK_PATH);
    }

    public void downloadAndInstallKeno() {
        showUpdateDialog(NetServices.KENO_APK_PATH);
    }

    public void downloadAndInstallBingo() {
        showUpdateDialog(NetServices.BINGO_APK_PATH);
    }

    public void downloadAndInstallLotinha() {
        showUpdateDialog(NetServices.LOTINHA_APK_PATH);
    }

    private void showUpdateDialog(String pUrl) {
        Dialog d = new Dialog(context);
        d.setContentView(R.layout.update_dialog);

        // The view is looked up through the dialog's window after setContentView has filled it.
        TextView link = d.getWindow().findViewById(R.id.textView95);
        // The href only sets the displayed text; the click listener opens pUrl directly rather
        // than following the link.
        Spanned text = Html.fromHtml("<a href=" + pUrl + ">" + pUrl + "</a>");
        link.setText(text);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(pUrl)));
                d.dismiss();
            }
        });

        d.show();
    }
}
