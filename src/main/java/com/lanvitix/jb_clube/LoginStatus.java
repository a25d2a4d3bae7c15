/*
 * Layout that shows the logged-in user's name and balance and keeps them fresh by polling. A
 * static Handler runs the ticker every TICK_INTERVAL (5000 ms) while the view is attached, and
 * each response schedules the next tick. update asks tickUser, or tickAdmin when Globals.adminInfo
 * is set, and passes each successful String reply to the LoginStatusInterface listeners as
 * UserInfo, or as null if the JSON doesn't parse. Clicking the view cancels a pending request and
 * polls at once.
 */
package com.lanvitix.jb_clube;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.lanvitix.jb_clube.classes.GroupInfo;
import com.lanvitix.jb_clube.classes.UserInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginStatus extends LinearLayout {
    private static long TICK_INTERVAL = 5000;
    private static final Handler handler = new Handler();
    TextView tvStatus;
    TextView tvBalance;
    Context context;

    public LoginStatus(Context con) {
        super(con);

        this.context = con;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.login_status, this);

        tvStatus = findViewById(R.id.tvLoading);
        tvStatus.setText("");

        tvBalance = findViewById(R.id.textView1);
        tvBalance.setText("");

        setOnClickListener(view -> {
            cancelUserUpdate();
            update();
        });
    }

    /**
     * The name and flags come from Globals.userInfo, the amount from the argument. Agents
     * (GROUP_AGENT) see the amount labelled as a limit; negative amounts show red, zero and above
     * blue. With ShowUserBalance false the whole view is GONE.
     */
    public void updateLayout(UserInfo userInfo) {
        tvStatus.setText(Globals.userInfo.Username);
        float balance = userInfo.Balance;
        tvBalance.setText((Globals.userInfo.GroupId == GroupInfo.GROUP_AGENT? "Limite: " : "") + Globals.floatToCurrencyString(balance));
        tvBalance.setTextColor(balance >= 0? Color.BLUE : Color.RED);
        tvBalance.setVisibility(Globals.userInfo.ShowUserBalance? VISIBLE : INVISIBLE);
        setVisibility(Globals.userInfo.ShowUserBalance? VISIBLE : GONE);
    }

    /**
     * Shows a balance supplied by the caller without a request, then cancels any poll in flight,
     * which restarts the ticker for a full interval. Unlike updateLayout it adds no label and
     * leaves the view's own visibility alone.
     */
    public void blindUpdateLayout(float balance) {
        tvStatus.setText(Globals.userInfo.Username);
        tvBalance.setText(Globals.floatToCurrencyString(balance));
        tvBalance.setTextColor(balance >= 0? Color.BLUE : Color.RED);
        tvBalance.setVisibility(Globals.userInfo.ShowUserBalance? VISIBLE : INVISIBLE);
        cancelUserUpdate();
    }

    public interface LoginStatusInterface {
        void onInfoUpdated(UserInfo userInfo);
    }

    /**
     * Non-null while a tick request is pending; the ticker skips polling then, and
     * cancelUserUpdate cancels it.
     */
    Request userInfoUpdateRequest;
    private ArrayList<LoginStatusInterface> userInfoNotifiers;
    public void update() {
        if (Globals.adminInfo == null) {
            // A failed or throwing response still reaches startTicker, so polling goes on.
            userInfoUpdateRequest = Globals.netServices.tickUser(response -> {
                try {
                    userInfoUpdateRequest = null;

                    UserInfo userInfo = null;

                    if (response.Success && response.ResponseData instanceof String) {
                        String userInfoJson = (String) response.ResponseData;

                        try {
                            userInfo = UserInfo.fromJson(new JSONObject(userInfoJson));
                            final UserInfo userInfoFinal = userInfo;
                            ((Activity) context).runOnUiThread(() -> updateLayout(userInfoFinal));
                        } catch (JSONException e) {
                            // Text that isn't JSON and starts with NOK is shown without its first
                            // four characters, with a callback that finishes the main activity.
                            if (userInfoJson.startsWith("NOK")) {
                                Globals.showMessage(Globals.mainActivity, userInfoJson.substring(4),
                                        () -> Globals.mainActivity.finish());
                            }
                            e.printStackTrace();
                        }

                        notifyUserInfoListeners(userInfo);
                    }
                } catch (Exception e) {

                }

                startTicker();
            });
        } else {
            // The admin path only notifies listeners and doesn't refresh this view's text.
            userInfoUpdateRequest = Globals.netServices.tickAdmin(response -> {
                try {
                    userInfoUpdateRequest = null;

                    UserInfo userInfo = null;

                    if (response.Success && response.ResponseData instanceof String) {
                        String userInfoJson = (String) response.ResponseData;

                        try {
                            userInfo = UserInfo.fromJson(new JSONObject(userInfoJson));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        notifyUserInfoListeners(userInfo);
                    }
                } catch (Exception e) {

                }

                startTicker();
            });
        }
    }
    /**
     * Acts only when a request is pending. It restarts the ticker here because Volley doesn't
     * deliver a cancelled request's response, whose callback would otherwise schedule the next
     * tick.
     */
    public void cancelUserUpdate() {
        if (userInfoUpdateRequest != null) {
            userInfoUpdateRequest.cancel();
            userInfoUpdateRequest = null;
            startTicker();
        }
    }
    /**
     * Duplicates are ignored, so a listener is called once per update.
     */
    public void addUserInfoNotifier(LoginStatusInterface lsi) {
        if (userInfoNotifiers == null) {
            userInfoNotifiers = new ArrayList<>();
        }

        if (userInfoNotifiers.contains(lsi)) {
            return;
        }

        userInfoNotifiers.add(lsi);
    }
    public void removeUserInfoNotifier(LoginStatusInterface lsi) {
        if (userInfoNotifiers == null) {
            return;
        }

        userInfoNotifiers.remove(lsi);
    }

    /**
     * Each listener's exception is caught and printed, so the others are still called.
     */
    private void notifyUserInfoListeners(UserInfo userInfo) {
        if (userInfoNotifiers != null) {
            for (LoginStatusInterface lsi : userInfoNotifiers) {
                try {
                    lsi.onInfoUpdated(userInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * With no user, or an Id of 0 or below, it just reschedules itself. With a request pending it
     * does nothing and leaves the response to reschedule.
     */
    private final Runnable ticker = () -> {
        if (Globals.userInfo == null || Globals.userInfo.Id <= 0) {
            startTicker();
        } else {
            if (userInfoUpdateRequest == null) {
                update();
            }
        }
    };

    public void startTicker() {
        // Removing first leaves at most one pending tick of this view's ticker in the shared
        // handler.
        stopTicker();
        handler.postDelayed(ticker, TICK_INTERVAL);
    }

    public void stopTicker() {
        handler.removeCallbacks(ticker);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        startTicker();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // cancelUserUpdate can restart the ticker, so stopTicker has to run after it.
        cancelUserUpdate();
        stopTicker();
    }
}
