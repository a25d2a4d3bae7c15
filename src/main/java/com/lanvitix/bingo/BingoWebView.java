/*
 * Full-screen portrait activity that asks the server for a page address each time it comes to the
 * foreground and shows that page in a WebView. onResume calls loadPage. Its network callback hides
 * the progress bar, reads the "data" field of the JSON reply, URL-decodes it and passes it to
 * openUrl. On any pause the WebView is torn down and the activity finishes, so nothing is kept
 * between visits.
 */
package com.lanvitix.bingo;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class BingoWebView extends AppCompatActivity {

    /**
     * Only prepares the window. The page is fetched in onResume, not here.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cacada);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if(getSupportActionBar() != null)
            getSupportActionBar().hide();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The address is requested on each resume. Because onPause finishes the activity, a paused
        // instance does not come back.
        loadPage();
    }


    private void loadPage(){
        HashMap<String, String> par = new HashMap<String, String>();
        // The request sends an empty "vertical" parameter along with the f=getBingoUrl query.
        par.put("vertical","");
        Globals.netServices.get("?f=getBingoUrl",par, response-> {
            // The spinner is hidden before the reply is checked, so it disappears on success and
            // on failure alike.
            findViewById(R.id.progressBar7).setVisibility(View.GONE);
            if(response.Success){
                try {
                    // The reply must be JSON whose "data" field holds a URL-encoded address, e.g.
                    // "a%2Fb" becomes "a/b". Bad JSON or a missing field throws and is handled by
                    // the catch below.
                    String url = URLDecoder.decode(new JSONObject(response.ResponseData.toString()).getString("data"));
                    openUrl(url);
                }catch (Exception e ){
                    // The message tells an unreadable reply ([1]) apart from a failed request
                    // ([2]).
                    Globals.showMessage(this,"ERRO [1]");
                    e.printStackTrace();

                }
            }else{
                Globals.showMessage(this,"ERRO [2]");
            }
        });
    }

    private void  openUrl(String url ){
        WebView view = (WebView) this.findViewById(R.id.my_webview);
        WebSettings webSettings = view.getSettings();
        // A scale of 0 leaves the initial zoom to the WebView. With overview mode and a wide
        // viewport, the page is fitted to the screen width.
        view.setInitialScale(0);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Remote debugging of web content follows the app's debuggable flag. This static setting
        // applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // The chrome client turns a script's request to close its window into a Back press.
        view.setWebChromeClient(new MyCustomChromeClient());
        view.loadUrl(url);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused, emptied and destroyed, and then the activity is finished. Leaving
        // the screen for any reason therefore ends it.
        final WebView my = (WebView) this.findViewById(R.id.my_webview);
        if(my !=null){
            my.onPause();
            my.removeAllViews();
            my.destroyDrawingCache();
            my.destroy();
        }

        this.finish();
    }

    private class MyCustomChromeClient extends WebChromeClient {
        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            // Goes through the back dispatcher so that registered callbacks run first. With no
            // callbacks, the default back action finishes the activity.
            BingoWebView.this.getOnBackPressedDispatcher().onBackPressed();

        }
    }

}
