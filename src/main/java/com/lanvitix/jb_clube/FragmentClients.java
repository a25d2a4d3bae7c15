/*
 * Shows the signed-in user's clients from the server in a list that the user can filter by typing.
 * The view is created once and then reused, so every call to onCreateView binds its listeners
 * again. After the view exists, one request loads clientList. Typing in the search box builds
 * toShow from clientList and swaps in a new adapter. Agents can tap a row, or the new-client
 * button, to open a FragmentClient on the back stack, and back presses are passed on to that
 * child.
 */
package com.lanvitix.jb_clube;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.lanvitix.jb_clube.classes.ClientInfo;
import com.lanvitix.jb_clube.classes.GroupInfo;
import com.lanvitix.jb_clube.classes.MyFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FragmentClients extends MyFragment {

    /**
     * Pending getMyClients call, kept so that a reload can cancel it. The response callback sets
     * it back to null.
     */
    private Request request;
    private ProgressDialog progressDialog;
    private EditText etSearch;
    private Button btNewClient;
    /**
     * Detail fragment most recently opened by switchToClient. onBackPressed forwards the back
     * press to it while it is visible.
     */
    private FragmentClient fragmentClient;
    private ListView lvList;
    private TextWatcher searchWatcher;

    /**
     * clientList holds the full server result and stays null until a load succeeds. toShow is a
     * list that is reused and refilled on every search, and the adapter shows it.
     */
    private ArrayList<ClientInfo> clientList, toShow;

    public FragmentClients() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so later calls reuse it and bind listeners and
        // views to it again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_clients, container, false);
        }


        btNewClient = mView.findViewById(R.id.button36);
        lvList = mView.findViewById(R.id.lvClients);
        // Clears any list left on the reused view until the new load finishes.
        lvList.setAdapter(null);
        // Only agents can open a client or create one. For other groups, the rows and the button
        // get no click handlers.
        if (Globals.userInfo.GroupId == GroupInfo.GROUP_AGENT) {
            lvList.setOnItemClickListener((adapterView, view, i, l) -> {
                ClientInfo ci = (ClientInfo) lvList.getAdapter().getItem(i);
                switchToClient(ci);
            });
            btNewClient.setOnClickListener(view -> {
                        switchToNewClient();
            });
        }

        etSearch = mView.findViewById(R.id.editTextTextPersonName9);
        // On a reused view this is the same EditText, so the old watcher is removed first.
        // Otherwise each time the view is created again another watcher would be added and the
        // list would be filtered once per watcher.
        if (searchWatcher != null)
            etSearch.removeTextChangedListener(searchWatcher);
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                applySearchFilter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        etSearch.addTextChangedListener(searchWatcher);

        return mView;
    }

    /**
     * Rebuilds toShow from clientList using case-sensitive matches on Username: prefix matches
     * first, then other substring matches, each group in clientList order. For the term "an" and
     * the users "joana", "ana", "bruno", the result is "ana", "joana". An empty term matches every
     * client.
     */
    private void applySearchFilter(String term) {
        if (toShow == null)
            toShow = new ArrayList<>();
        toShow.clear();

        // nothing loaded yet (or the load failed)
        if (clientList == null)
            return;

        for (ClientInfo ci : clientList) {
            if (ci.Username.startsWith(term))
                toShow.add(ci);
        }

        // The contains check keeps a client already added as a prefix match from being listed
        // twice.
        for (ClientInfo ci : clientList) {
            if (ci.Username.contains(term) && !toShow.contains(ci))
                toShow.add(ci);
        }

        // Sets a new adapter on every text change. It wraps toShow directly, so it shows the list
        // just built.
        lvList.setAdapter(new ClientsAdapter(getActivity(), toShow));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts the client load only once the view and its widgets are bound.
        selectAuth();
    }

    private void switchToNewClient() {
        switchToClient(null);
    }

    /**
     * Replaces the content container with a new FragmentClient and adds it to the back stack under
     * "client". A null client opens the screen for a new client. commit only schedules the
     * transaction, so setClient runs before the new fragment is attached.
     */
    private void switchToClient(ClientInfo ci) {
        fragmentClient = new FragmentClient();
        // Lets the detail fragment call back into this fragment's back handling.
        fragmentClient.setListener(this::onBackPressed);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_container, fragmentClient)
                .addToBackStack("client");
        ft.commit();
        fragmentClient.setClient(ci);
    }

    private void selectAuth() {
        // Shows the new-client button to agents only, which matches the click handlers set in
        // onCreateView.
        btNewClient.setVisibility(Globals.userInfo.GroupId == GroupInfo.GROUP_AGENT ? View.VISIBLE : View.GONE);
        updateAuth();
    }

    /**
     * Loads the user's clients from the server and shows them. Any earlier request still pending
     * is cancelled first, so only one response fills the list.
     */
    private void updateAuth() {
        if (request != null) request.cancel();
        lvList.setAdapter(null);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.aguarde_));
        progressDialog.show();
        // The dialog can't be cancelled, so the user waits until the response callback dismisses
        // it.
        progressDialog.setCancelable(false);

        request = Globals.netServices.get("?f=getMyClients",
                null, response -> {
                    request = null;
                    progressDialog.dismiss();
                    // A failed call or a null payload leaves the list empty and shows the error
                    // toast.
                    if (!response.Success || response.ResponseData == null) {
                        Toast.makeText(getActivity(), getString(R.string.houve_um_erro), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String json = (String)response.ResponseData;
                    try {
                        // On a JSONException, clientList keeps its previous value. On the first
                        // load that value is null, which leads to the error toast below.
                        clientList = ClientInfo.arrayFromJson(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (clientList == null) {
                        Toast.makeText(getActivity(), getString(R.string.houve_um_erro), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        lvList.setAdapter(new ClientsAdapter(getActivity(), clientList));
                        // Clearing the search text resets the filter. When the watcher fires for
                        // this change, applySearchFilter runs with an empty term and lists every
                        // client again.
                        etSearch.setText("");
                    }

        });
    }

    /**
     * Forwards back to the client fragment while it is visible. If that fragment doesn't handle
     * the press, this pops the back stack and returns true. It returns false in every other case,
     * including when the child handled the press.
     */
    public boolean onBackPressed() {
        if (fragmentClient != null && fragmentClient.isVisible()) {
            if (!fragmentClient.onBackPressed()) {
                getFragmentManager().popBackStack();
                return true;
            }
        }
        return false;
    }

    /**
     * Binds ClientInfo items to client_info rows. The list passed in is stored as the same
     * reference, so the adapter shows whatever that list holds.
     */
    static class ClientsAdapter extends BaseAdapter {
        private final Context context;
        private final List<ClientInfo> items;

        public ClientsAdapter(Context context, List<ClientInfo> items) {
            this.context = context;
            this.items = items;
        }

        @Override public int getCount() {
            return items.size();
        }

        @Override public ClientInfo getItem(int position) {
            return items.get(position);
        }

        /**
         * Uses the client's Id as the row id.
         */
        @Override public long getItemId(int position) {
            return items.get(position).Id;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Inflates a row only when the ListView offers no recycled view.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.client_info, null);
            }

            TextView tvName = view.findViewById(R.id.textView53);
            TextView tvCredits = view.findViewById(R.id.textView54);
            TextView tvPhone = view.findViewById(R.id.textView55);
            TextView tvId = view.findViewById(R.id.textView56);
            TextView tvSince = view.findViewById(R.id.textView57);
            TextView tvStatus = view.findViewById(R.id.textView58);

            ClientInfo ci = items.get(position);
            tvName.setText(ci.Name);

            // Credits are shown to agents only. Other users get empty text, so a recycled row
            // never keeps credits from an earlier client.
            if (Globals.userInfo.GroupId == GroupInfo.GROUP_AGENT)
                tvCredits.setText(Globals.floatToCurrencyString(ci.getCredits(), true));
            else
                tvCredits.setText("");
            tvPhone.setText(Globals.hidePhone(ci.Phone));
            tvId.setText("ID: " + ci.Id);
            tvSince.setText(Globals.dateToString(ci.Since, "dd/MM/yyyy"));
            tvStatus.setText(ci.getStatusString());

            // Alternates row colours by position: positions 0, 2, 4 are white and odd positions
            // are grey.
            if (position % 2 == 0)
                view.setBackgroundColor(Color.parseColor("#FFFFFF"));
            else
                view.setBackgroundColor(Color.parseColor("#dbdbdb"));

            return view;
        }
    }
}
