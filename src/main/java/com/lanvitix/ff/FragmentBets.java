package com.lanvitix.ff;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvitix.ff.classes.BetInfo;
import com.lanvitix.ff.classes.DataSource;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;

/**
 * Fragment that shows the active bet types and their prizes as plain text, and optionally prints
 * them. On view creation it asks DataSource to update and registers a notifier. Each notification
 * rebuilds the text through updateDisplay. The notifier is removed in onDestroyView. A print
 * button appears only when PrinterAgent reports a printer, and the close button reports to an
 * optional listener.
 */
public class FragmentBets extends MyFragment {
    private FragmentBetsInterface listener;
    private TextView tv ;
    /**
     * Kept as one field so that addNotifier and removeNotifier receive the same Runnable instance.
     */
    private final Runnable dataSourceNotifier = this::updateDisplay;


    @Override
    public View onCreateView(LayoutInflater inflaterBets, ViewGroup container,
                             Bundle savedInstanceState) {
        // An existing view is reused instead of inflating a new one.
        if (mView == null) {
            mView = inflaterBets.inflate(R.layout.fragment_bets, container, false);
        }
        tv = mView.findViewById(R.id.textView);
        // The close handler is attached but the button is hidden a few lines below, so it cannot
        // be clicked.
        mView.findViewById(R.id.button1).setOnClickListener(view ->{if(listener!=null)listener.onClose();});
        if(!PrinterAgent.PrinterAvailable){
            mView.findViewById(R.id.button2).setVisibility(View.GONE);
        }else {
            // Shows a wait dialog for 3000 and prints the current list of active bet types.
            mView.findViewById(R.id.button2).setOnClickListener(view -> {showWaitDialog(3000); PrinterAgent.printFfBets(getActivity(), DataSource.getActiveBetTypes());});
        }
        mView.findViewById(R.id.button1).setVisibility(View.GONE);
        return mView;
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The waiting text shows until the first notification replaces it.
        tv.setText(getString(R.string.aguarde_));
        NetServices.getInstance(getActivity()); // inicializa o NetServices com a activity
        // The update is requested before the notifier is registered.
        DataSource.update();
        DataSource.addNotifier(dataSourceNotifier);
    }

    @Override
    public void onDestroyView() {
        // Unregistering here stops updates from writing into the TextView of a destroyed view.
        DataSource.removeNotifier(dataSourceNotifier);
        super.onDestroyView();
    }

    private void updateDisplay(){
        String aux ="";
        aux+="PRÊMIOS\n----------------\n";
        // Writes one line per active bet: the prefix padded to 4, the formatted prize padded to 4,
        // then the name, all under a fixed header.
        for (BetInfo item: DataSource.getActiveBetTypes()) {
            aux+=Globals.rightPadding(item.Prefix," ",4) + " " + Globals.leftPadding(Globals.floatToCurrencyString(item.Prize)," ",4) + " " + item.Name +"\n";
        }
        tv.setText(aux);
    }

    public void setListener(FragmentBetsInterface listener) {
        // May be left unset. The close handler checks for null.
        this.listener = listener;
    }

    public interface FragmentBetsInterface{
        void onClose();
    }
}
