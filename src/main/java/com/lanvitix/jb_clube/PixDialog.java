/*
 * Runs a PIX deposit. The user picks a value from 1 to 10000, the pixDeposit function returns a
 * transaction whose code is shown as a QR image that can be copied, and the transaction's status
 * is then polled every 5 seconds until it reports 1. curTransaction is the shared state: it is set
 * from the deposit response, read by each poll and cleared by cancelTransaction, after which
 * pending polls and their responses return without rescheduling. Cancelling through button10 or a
 * cancel event asks the server to cancel an open transaction before the dialog is dismissed.
 */
package com.lanvitix.jb_clube;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lanvitix.jb_clube.classes.PIXValueInput;
import com.lanvitix.jb_clube.classes.PixTransaction;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class PixDialog extends Dialog {

    /**
     * Value input. It is disabled while a deposit request is in flight and re-enabled when the
     * request fails or the server returns an error.
     */
    PIXValueInput v;
    PixTransaction curTransaction;
    /**
     * Handler bound to the constructing thread's looper, used to run the status polls.
     */
    Handler handler = new Handler();

    public interface PixDialogInterface{
        void onOk(PixDialog dialog, String code);
        void onCancel(PixDialog dialog);
    }
    private PixDialogInterface listener;

    PixDialog(@NonNull Context context, PixDialogInterface listener){
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(getWindow() == null)
            return;

        getWindow().setBackgroundDrawableResource(R.drawable.border_black);

        setContentView(R.layout.pix_deposit_dialog);

        // The spinner and the copy label stay hidden until a request starts or a code is shown.
        findViewById(R.id.progressBar4).setVisibility(View.INVISIBLE);
        findViewById(R.id.textView49).setVisibility(View.INVISIBLE);

        this.listener = listener;

        LinearLayout llValueInput = findViewById(R.id.llValueInput1);
        // The input starts at 1.0 and is limited to the range 1.0 to 10000.0. On confirm the value
        // is sent as String.valueOf(float), e.g. 25.5 becomes "25.5" and 10 becomes "10.0", and
        // the keyboard is hidden.
        llValueInput.addView(v = new PIXValueInput(context, "", 1.0f, 1.0f, 10000.0f, value -> {

            setStatus("Solicitando código PIX...");
            HashMap<String, String> params = new HashMap<>();
            params.put("value", String.valueOf(value));

            v.setEnabled(false);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

            findViewById(R.id.progressBar4).setVisibility(View.VISIBLE);
            Globals.netServices.get("?f=pixDeposit", params, response -> {
                if (response.Success) {
                    findViewById(R.id.progressBar4).setVisibility(View.INVISIBLE);
                    try {
                        JSONObject o = new JSONObject(String.valueOf(response.ResponseData));
                        // A body with an "error" key counts as a refusal. Its "message" is shown
                        // both in a dialog and in the status line, and another value may be
                        // entered.
                        if (o.has("error")) {
                            Globals.showMessage(getContext(), o.getString("message"));
                            setStatus(o.getString("message"));
                            v.setEnabled(true);
                            return;
                        }

                        curTransaction = PixTransaction.fromJSON((String) response.ResponseData);

                        ImageView iv = findViewById(R.id.imageView5);
                        Bitmap bm = null;
                        try {
                            // The QR code is rendered at 200 by 200 pixels, and polling starts
                            // only after the image is in place.
                            bm = createQRCode(curTransaction.CodeStr, 200, 200);
                            iv.setImageBitmap(bm);
                            findViewById(R.id.textView49).setVisibility(View.VISIBLE);
                            setStatus("Aguardando pagamento...");
                            checkStatus();

                        } catch (WriterException e) {
                            throw new RuntimeException(e);
                        }

                        // Tapping the label copies the raw code string under the clip label "PIX".
                        findViewById(R.id.textView49).setOnClickListener(view -> copyToClipboard(getContext(), curTransaction.CodeStr, "PIX"));

                    } catch (JSONException e) {

                    }
                } else {
                    // A failed request leaves no transaction behind, so the input is re-enabled
                    // for another try.
                    findViewById(R.id.progressBar4).setVisibility(View.INVISIBLE);
                    setStatus(getContext().getString(R.string.tente_novamente));
                    v.setEnabled(true);
                }
            });

        }));

        v.setOnClickListener(view -> {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        });


        findViewById(R.id.button10).setOnClickListener(view -> {
            cancelTransaction();
        });
        setOnCancelListener(dialog -> cancelTransaction());
    }

    /**
     * Only an open transaction triggers the pixCancel request, and its response is ignored.
     * Clearing curTransaction is what stops further polling, since each poll checks it. The dialog
     * is dismissed in either case.
     */
    private void cancelTransaction(){
        if(curTransaction != null) {
            handler.removeCallbacks(null);

            HashMap<String, String> params = new HashMap<>();
            params.put("transaction_id", curTransaction.Transaction_id);
            Globals.netServices.get("?f=pixCancel", params, response -> {
            });

            curTransaction = null;
        }
        dismiss();
    }

    private void setStatus(String str){
        ((TextView) findViewById(R.id.textView4)).setText(str);
    }

    /**
     * Decodes with Base64 flag 0 (DEFAULT) and turns the bytes into a Bitmap. BitmapFactory
     * returns null when the bytes are not an image.
     */
    public static Bitmap base64ToBitmap(String base64) {
        byte[] decodedBytes = Base64.decode(base64, 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    public void copyToClipboard(Context context, String text, String label) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, context.getString(R.string.copiado), Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps each set QR module to an opaque black pixel and every other cell to opaque white, in
     * row-major order. For 200 by 200 the array holds 40000 ints, and cell (3, 2) lands at index 2
     * * 200 + 3 = 403.
     */
    public static Bitmap createQRCode(String text, int width, int height) throws WriterException {
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix matrix = writer.encode(text, BarcodeFormat.QR_CODE, width, height);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    /**
     * Schedules one poll 5 seconds ahead. Each poll reschedules itself through this method unless
     * payment is confirmed or the transaction was cleared.
     */
    private void checkStatus(){

        if(curTransaction == null)
            return;

        handler.postDelayed(runnable, 5000);
    }

    private Runnable runnable = () -> {
        if(curTransaction == null)
            return;

        HashMap<String, String> params = new HashMap<>();
        params.put("transaction_id", curTransaction.Transaction_id);
        Globals.netServices.get("?f=pixStatus", params, response -> {
            // The transaction may have been cancelled while the request was out, so it is checked
            // again before acting on the reply.
            if(curTransaction == null)
                return;
            if (response.Success) {
                try {
                    PixTransaction t = PixTransaction.fromJSON((String) response.ResponseData);

                    // Status 1 means paid: the cancel button is disabled and the dialog closes 2
                    // seconds later, with no further poll scheduled.
                    if (t.Status == 1) {
                        findViewById(R.id.button10).setEnabled(false);
                        setStatus("Pagamento recebido!");
                        new Handler().postDelayed(this::dismiss, 2000);
                        return;
                    }
                } catch (Exception ex) {
                }
            }

            // A failed request, an unreadable body or any other status all lead to another poll.
            checkStatus();
        });
    };
}
