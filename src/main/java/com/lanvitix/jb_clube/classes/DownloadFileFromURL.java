/*
 * Downloads the URL in params[0] to the file path in params[1] while showing a horizontal progress
 * dialog that can't be cancelled. The background step streams the body in 1 KB chunks and
 * publishes a percentage when the length is known. It then calls the listener with the path, or
 * with null on any failure. onPostExecute only dismisses the dialog, so execute must be given both
 * parameters in that order.
 */
package com.lanvitix.jb_clube.classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanvitix.jb_clube.R;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicReference;

class DownloadFileFromURL extends AsyncTask<String, Integer, String> {

    private static final String TAG = "FileDownloader";
    private final AtomicReference<Context> context = new AtomicReference<>();
    private ProgressDialog pd;
    private DownloaderInterface listener;
    private String DialogTitle;

    /**
     * Uses the default title string resource when no title is passed.
     */
    DownloadFileFromURL(Context context, DownloaderInterface listener) {
        this.context.set(context);
        this.listener = listener;
        DialogTitle = this.context.get().getString(R.string.atualiza_o);
    }

    DownloadFileFromURL(Context context, DownloaderInterface listener, String DialogTitle) {
        this.context.set(context);
        this.listener = listener;
        this.DialogTitle = DialogTitle;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        pd = new ProgressDialog(context.get());
        pd.setTitle(DialogTitle);
        pd.setMessage(context.get().getString(R.string.baixando_0_));
        pd.setMax(100);
        pd.setProgress(0);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setIndeterminate(false);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }

    @Override
    protected String doInBackground(String... params) {
        InputStream input = null;
        OutputStream output = null;
        URLConnection connection;

        try {
            URL url = new URL(params[0]);
            connection = url.openConnection();
            // Asking for the identity encoding keeps the body uncompressed, so the content length
            // matches the bytes counted and the percentage stays accurate.
            connection.setRequestProperty("Accept-Encoding", "identity");
            // The connect timeout is 10 s; each read may wait up to 120 s.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(120000);
            connection.connect();

            input = new BufferedInputStream(connection.getInputStream(), 8192);

            output = new FileOutputStream(params[1]);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            // getContentLength returns -1 when the server sends no length; then no progress is
            // published and the bar stays at 0.
            int fileLength = connection.getContentLength();

            while ((count = input.read(data)) != -1) {
                total += count;
                output.write(data, 0, count);
                // Example: 512000 of 1024000 bytes publishes round(0.5 * 100) = 50.
                if (fileLength > 0)
                    publishProgress((int) Math.round(((double) total / fileLength) * 100));
            }

            output.flush();

        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()), e);
            // Setting the path to null is how the listener learns the download failed.
            params[1] = null;
        } finally {
            // Errors while closing are ignored so they can't replace the result.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (Exception e) {
            }
        }

        // The listener runs on the worker thread before onPostExecute, while the dialog is still
        // shown, so any UI work inside it must be posted to the main thread.
        if (listener != null)
            listener.onFinished(params[1]);

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        pd.setProgress(progress[0]);
        pd.setMessage(context.get().getString(R.string.baixando_));
    }

    @Override
    protected void onPostExecute(String result) {
        pd.dismiss();
    }

    public interface DownloaderInterface {
        void onFinished(String FileName);
    }
}
