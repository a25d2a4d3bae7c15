/*
 * Each test logs the hub in as "agente" and opens a game from its menu function. It then waits
 * until the game's WebView has loaded a URL, and checks that the URL is the server's page for that
 * game with the user in the query.
 */
package com.lanvitix.bingo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.lanvitix.cacada.CacadaWebView;
import com.lanvitix.jb_clube.App;
import com.lanvitix.jb_clube.MainActivity;
import com.lanvitix.jb_clube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bingo and Caçada: the page that the hub's server names is loaded in the game's WebView. */
@RunWith(RobolectricTestRunner.class)
public class WebGamesTest {

    private String pageLoaded(int function, Class<? extends Activity> game) throws Exception {
        MainActivity hub = App.menu("agente");
        WebView web = App.openGame(hub, function, game).findViewById(R.id.my_webview);
        // The load doesn't happen at once: the looper is run until Robolectric's shadow records a
        // URL, since reading it straight away could give null.
        App.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void bingoLoadsThePageTheServerGave() throws Exception {
        String page = pageLoaded(R.id.funcBingo, BingoWebView.class);
        assertEquals("https://" + App.base + "bingo/?u=agente", page);
    }

    @Test
    public void cacadaLoadsThePageTheServerGave() throws Exception {
        String page = pageLoaded(R.id.funcCacada, CacadaWebView.class);
        assertEquals("https://" + App.base + "cacada/?u=agente", page);
    }
}
