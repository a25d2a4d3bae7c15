/*
 * Checks a server for a newer build of the app, asks the user whether to install it, downloads the
 * APK into the app's files directory, checks that it is signed like the installed app, and hands
 * it to the system installer. checkUpdate starts CheckUpdateThread, which reads a "number,name"
 * reply from the version page and reports through UpdateCheckInterface. The callback stores the
 * version in static fields and shows showAvailablesDialog on the UI thread. Confirming the dialog
 * runs downloadAndInstall, whose download callback calls doSelfUpdate. The static flags are shared
 * by every Updater instance and are set and cleared around each stage.
 */
package com.lanvitix.jb_clube.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.NetServices;
import com.lanvitix.jb_clube.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class Updater {

    private static final String TAG = "Updater";
    private static String SERVER = NetServices.SERVER_BASE + "service/apk/";
    private static final String GET_VER_PAGE = "getverjb.php";
    private static String APK_NAME = "JB.apk";
    /**
     * Busy is set when a check starts and cleared in onPostExecute; the other three flags mark the
     * download and install stages.
     */
    private static boolean Busy = false;
    private static boolean Downloading = false;
    private static boolean DownloadingGame = false;
    private static boolean Updating = false;

    /**
     * Handle to the running download task, set in downloadAndInstall and reset to null when its
     * callback fires.
     */
    private static AsyncTask<String, Integer, String> hDownloadThread = null;
    private UpdateInterface listener;
    private Activity context;
    /**
     * Written by the check callback in checkUpdate and read by showAvailablesDialog; being static,
     * the last check from any instance wins.
     */
    private static int availableVersionNumber;
    private static String availableVersionName;
    private AlertDialog dialog;

    public Updater(Activity parent) {
        context = parent;
        // Recomputed here so that a NetServices.SERVER_BASE set after class load is used by this
        // and later requests.
        SERVER = NetServices.SERVER_BASE + "service/apk/";
    }

    public interface UpdateInterface {
        void onFinish();
    }

    private class CheckUpdateThread extends AsyncTask<String, Void, String> {

        UpdateCheckInterface listener;

        CheckUpdateThread(UpdateCheckInterface parent) {
            listener = parent;
        }

        /**
         * Runs off the UI thread and never throws out. It returns the response body, "conn Error"
         * for a non-200 status, or "IOException - " plus the message, and onPostExecute tells
         * these apart by splitting on commas.
         */
        @Override
        protected String doInBackground(String... strings) {
            Log.d(TAG, "BG Init");
            HttpURLConnection conn = null;
            URL url;
            String retorno;
            try {
                url = new URL((NetServices.hasSSL ? "https://" : "http://") + SERVER + GET_VER_PAGE);
                conn = (HttpURLConnection) url.openConnection();
                // Both limits are 10 seconds, so a stalled server ends in the IOException branch
                // instead of blocking the task.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(10000);
                Log.d(TAG, "BG Http Response");
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(conn.getInputStream());
                    StringBuilder sb = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    char[] buffer = new char[100];
                    int read;
                    // Reads up to 100 chars at a time until read returns -1 at end of stream.
                    while ((read = reader.read(buffer, 0, buffer.length)) > 0) {
                        sb.append(buffer, 0, read);
                    }
                    in.close();
                    retorno = sb.toString();
                } else {
                    Log.d(TAG, "BG Http Response Error - " + String.valueOf(conn.getResponseCode()));
                    retorno = "conn Error";
                }
            } catch (IOException e) {
                retorno = "IOException - " + e.getMessage();
                Log.d(TAG, "BG Exception - " + e.getMessage());
            }
            // Kept in its own try so that a failure while disconnecting cannot replace the result
            // already stored in retorno.
            try {
                conn.disconnect();
            } catch (Exception er) {

            }
            Log.d(TAG, "BG End");
            return retorno;
        }

        /**
         * Runs on the UI thread. A body such as "42,1.4.2" splits into two parts and reports "ok"
         * with Integer 42 and name "1.4.2"; the name is not trimmed. "conn Error" has no comma, so
         * it splits into one part and reports Internal 1. A non-numeric first part makes parseInt
         * throw, which reports Internal 2.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                String[] res = result.split(",");
                if (res.length == 2) {
                    if (listener != null)
                        listener.onCheckCompleted("ok", new Object[]{Integer.parseInt(res[0].trim()), res[1]});
                } else {
                    if (listener != null)
                        listener.onCheckCompleted("err", new Object[]{"ERROR - Internal 1 - (" + result + ")"});
                }
            } catch (Exception e) {
                if (listener != null)
                    listener.onCheckCompleted("err", new Object[]{"ERROR - Internal 2 - (" + e.getMessage() + ") (" + result + ")"});
            }
            // Cleared after the listener runs, whatever the outcome.
            Busy = false;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    public interface UpdateCheckInterface {
        void onCheckCompleted(String status, Object[] args);
    }

    /**
     * Called on the UI thread once the download callback fires. It validates the downloaded file
     * and then launches the package installer for it.
     */
    private void doSelfUpdate() {
        Updating = true;

        Uri apkUri;
        Intent intent;

        File file = new File(context.getFilesDir() + "/" + APK_NAME);
        // A file that fails the signature check is deleted, so no mismatched APK is left behind
        // and the user sees the generic error.
        if (!hasSameSignature(file)) {
            Log.d(TAG, "Assinatura do APK não confere.");
            file.delete();
            Updating = false;
            Globals.showMessage(context, context.getString(R.string.houve_um_erro_));
            if (listener != null)
                listener.onFinish();
            return;
        }
        file.setReadable(true, false);
        file.setExecutable(true, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(file);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Request code 1; the activity result is not handled in this class.
        context.startActivityForResult(intent, 1);

        // Cleared as soon as the installer is launched, not when installation finishes, so
        // onFinish also fires before the user acts.
        Updating = false;

        Log.d(TAG, "Fim.");
        if (listener != null)
            listener.onFinish();
    }

    /**
     * Returns true only when the archive parses, both sides have non-empty signature arrays, the
     * archive's package name equals this app's, and the two signature sets are equal. Order does
     * not matter and duplicates collapse. Any exception, such as a missing file, yields false.
     */
    private boolean hasSameSignature(File file) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0)
                return false;
            if (!context.getPackageName().equals(archive.packageName))
                return false;
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            Log.d(TAG, "Signature check - " + e.getMessage());
            return false;
        }
    }

    /**
     * Prompts only when the server's number is greater than Globals.VERSION_CODE (42 > 41 prompts;
     * 41 or less does not). Otherwise it shows the "already latest" message unless Silent is set,
     * so a silent check with nothing new shows nothing.
     */
    private void showAvailablesDialog(final boolean Silent) {
        dialog = new AlertDialog.Builder(context).create();

        dialog.setTitle(context.getString(R.string.atualiza_o));
        if (availableVersionNumber > Globals.VERSION_CODE) {
            dialog.setMessage(context.getString(R.string.foi_encontrada_uma_nova_vers_o_) + availableVersionName + context.getString(R.string._instalar_agora_));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.sim),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Qualified with Updater.this because the click parameter named dialog
                            // shadows the field.
                            Updater.this.dialog.dismiss();
                            downloadAndInstall();
                        }
                    });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.n_o),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            // The update prompt must be answered with a button, so it cannot be dismissed with
            // back or an outside tap.
            dialog.setCancelable(false);
            dialog.show();
        } else {
            if (!Silent) {
                dialog.setMessage(context.getString(R.string.a_vers_o_mais_recente_j_est_instalada_));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                dialog.setCancelable(true);
                dialog.show();
            }
        }
    }

    /**
     * Deletes any earlier copy so that doSelfUpdate never checks a leftover file.
     */
    private void downloadAndInstall() {
        Log.d(TAG, "Baixando");
        Downloading = true;
        DownloadingGame = true;
        new File(context.getFilesDir() + "/" + APK_NAME).delete();
        // execute gets the download URL first and the local destination second, both using
        // APK_NAME. The finished callback ignores its result string, so a failed download still
        // reaches doSelfUpdate, whose signature check rejects a file that is not a matching APK.
        hDownloadThread = new DownloadFileFromURL(context,
                new DownloadFileFromURL.DownloaderInterface() {
                    @Override
                    public void onFinished(String result) {
                        hDownloadThread = null;
                        Downloading = false;
                        DownloadingGame = false;
                        Log.d(TAG, "H download finished");
                        // Routed to the UI thread because doSelfUpdate shows messages and starts
                        // an activity.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doSelfUpdate();
                            }
                        });
                    }
                }).execute(
                (NetServices.hasSSL ? "https://" : "http://") + SERVER + APK_NAME,
                context.getFilesDir() + "/" + APK_NAME
        );
    }

    /**
     * Returns false at once when there is no active network. True means only that a check was
     * started, not that an update exists. Silent hides the error message and the "already latest"
     * dialog, but not the update prompt.
     */
    public boolean checkUpdate(final boolean Silent) {
        Log.d(TAG, "Checando...");

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnectedOrConnecting()) {
            Busy = true;
            new CheckUpdateThread(new UpdateCheckInterface() {
                @Override
                public void onCheckCompleted(String status, Object[] args) {
                    if (status.equals("ok")) {
                        // onPostExecute passes a boxed Integer, which this cast unboxes.
                        availableVersionNumber = (int) args[0];
                        availableVersionName = (String) args[1];
                        context.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        showAvailablesDialog(Silent);
                                    }
                                });
                    } else {
                        if (!Silent)
                            Globals.showMessage(context, context.getString(R.string.houve_um_erro_));
                    }
                }
            })
                    .execute("");
            return true;
        } else {
            return false;
        }
    }
}
