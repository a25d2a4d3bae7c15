/*
 * Builds a two-column grid of menu buttons from a table of entries and reports the function id of
 * any button that is tapped. Three tables are defined: standardMenu, onlineUserMenu and adminMenu.
 * invalidate takes one of them and clears the layout. It then drops every entry that the user's
 * region flags, group, test status or client permission rule out, and packs the remaining entries
 * into rows of two. Every button shares one click listener, which passes the id to the listener
 * set through setListener. mView must be inflated before invalidate is called.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.lanvitix.jb_clube.classes.GlyphButton;
import com.lanvitix.jb_clube.classes.GroupInfo;
import com.lanvitix.jb_clube.classes.MyFragment;

public class FragmentDynamicMenu extends MyFragment {

    /**
     * Each row is {function id, label string resource, icon drawable resource}. The function id is
     * the value the listener receives on a click, and the row order is the order of buttons in the
     * grid.
     */
    public static final Object[][] standardMenu = {
            {R.id.funcJogo, R.string.vendas, R.drawable.jb},
            {R.id.funcQuina, R.string.quininha, R.drawable.quina},
            {R.id.funcSeninha, R.string.seninha, R.drawable.sena},
            {R.id.funcLotinha, R.string.lotinha, R.drawable.lotinho},
            {R.id.funcKeno, R.string.keno, R.drawable.papaleguas2},
            {R.id.funcQuinaBr, R.string.quinabr, R.drawable.quinabrasil},
            {R.id.funcFutebolFacil, R.string.futebolfacil, R.drawable.futebolfacil2},
            {R.id.funcBingo, R.string.binguinho, R.drawable.bingo},
            {R.id.funcSuper4, R.string.super4, R.drawable.super4},
            {R.id.funcEsportes, R.string.esportes, R.drawable.sports},
            {R.id.funcRifa, R.string.rifa, R.drawable.rifa},
            {R.id.funcCacada, R.string.cacada, R.drawable.cacada},
            {R.id.funcPremiacao, R.string.premios, R.drawable.premios},
            {R.id.funcPremiadas, R.string.bilhetes, R.drawable.bilhetes},
            {R.id.funcRelatorio, R.string.relatorio_geral, R.drawable.relatorio},
            {R.id.funcResultados, R.string.resultados, R.drawable.resultados},
            {R.id.funcTicketStatus, R.string.resgate, R.drawable.resgate},
            {R.id.funcLoterias, R.string.loterias1, R.drawable.loteria},
            {R.id.funcDailyBalance, R.string.extrato_diario, R.drawable.extrato},
            {R.id.funcPick, R.string.recolha, R.drawable.coletar},
            {R.id.funcGroups, R.string.tabela_de_grupos, R.drawable.tabela},
            {R.id.funcCancelTicket, R.string.cancelar_bilhete, R.drawable.cacelabilhete},
            {R.id.funcRepeat, R.string.repetir_bilhete, R.drawable.repetirbilhete},
            {R.id.funcLastTicket, R.string.reimprimir_bilhete, R.drawable.printer},
            {R.id.funcClients, R.string.clientes, R.drawable.printer},
    };

    /**
     * Same layout of rows as standardMenu, with the funcPixDeposit and funcPixWithdraw entries
     * added. It omits funcRelatorio, funcTicketStatus, funcDailyBalance, funcPick,
     * funcCancelTicket and funcLastTicket.
     */
    public static final Object[][] onlineUserMenu = {
            {R.id.funcJogo, R.string.vendas, R.drawable.jb},
            {R.id.funcQuina, R.string.quininha, R.drawable.quina},
            {R.id.funcSeninha, R.string.seninha, R.drawable.sena},
            {R.id.funcLotinha, R.string.lotinha, R.drawable.lotinho},
            {R.id.funcKeno, R.string.keno, R.drawable.papaleguas2},
            {R.id.funcQuinaBr, R.string.quinabr, R.drawable.quinabrasil},
            {R.id.funcFutebolFacil, R.string.futebolfacil, R.drawable.futebolfacil2},
            {R.id.funcBingo, R.string.binguinho, R.drawable.bingo},
            {R.id.funcSuper4, R.string.super4, R.drawable.super4},
            {R.id.funcEsportes, R.string.esportes, R.drawable.sports},
            {R.id.funcRifa, R.string.rifa, R.drawable.rifa},
            {R.id.funcCacada, R.string.cacada, R.drawable.cacada},
            {R.id.funcPremiacao, R.string.premios, R.drawable.premios},
            {R.id.funcPremiadas, R.string.bilhetes, R.drawable.bilhetes},
            {R.id.funcResultados, R.string.resultados, R.drawable.resultados},
            {R.id.funcLoterias, R.string.loterias1, R.drawable.loteria},
            {R.id.funcGroups, R.string.tabela_de_grupos, R.drawable.tabela},
            {R.id.funcRepeat, R.string.repetir_bilhete, R.drawable.repetirbilhete},
            {R.id.funcPixDeposit, R.string.pix_deposit, R.drawable.bilhetes},
            {R.id.funcPixWithdraw, R.string.pix_withdraw, R.drawable.bilhetes},
            {R.id.funcClients, R.string.clientes, R.drawable.printer},

    };

    /**
     * Holds only the funcPick entry.
     */
    public static final Object[][] adminMenu = {
            {R.id.funcPick, R.string.recolha, R.drawable.coletar},

    };

    private FragmentMenuInterface listener;
    /**
     * Always false, so invalidate lays buttons out two per row and never one per row.
     */
    private final boolean mIsVertical = false;

    /**
     * Receives the function id of the menu entry that was clicked.
     */
    public interface FragmentMenuInterface {
        void onFunction(int function);
    }

    public FragmentDynamicMenu() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so buttons added by invalidate stay on it.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_dynamic_menu, container, false);
        }
        return mView;
    }

    /**
     * Shared by every menu button. The tag is cast to int, so each button's tag must hold an
     * Integer function id. Clicks are ignored while no listener is set.
     */
    private final View.OnClickListener digitClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                int n = (int) view.getTag();
                listener.onFunction(n);
            }
        }
    };
    /**
     * Replaces every button in rootView with buttons built from m. Entries the user can't use are
     * skipped, and the rest fill rows of two equal-width buttons.
     */
    public void invalidate(Object[][] m) {
        final int kBUTTON_WEIGHT = 1;
        final int kDIVIDER_MARGIN = 20;

        LinearLayout ll = (LinearLayout)mView.findViewById(R.id.rootView);
        ll.removeAllViews();
        final FragmentActivity a = getActivity();

        // Starts at 2 so that the first button kept opens a row. After that, it counts the buttons
        // placed in the current row.
        int horizontalCountRemaining = mIsVertical ? 1 : 2;
        LinearLayout currrentHorizontalLayout = null;

        // Weight 1 inside a row with weight sum 2 gives each button half the width. This one
        // params object is shared by all buttons and by the spacer.
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);;
        buttonParam.weight = kBUTTON_WEIGHT;

        LinearLayout.LayoutParams hParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        hParam.gravity = Gravity.CENTER;

        for (Object[] item : m) {
            int func = (int) item[0];
            // skip functions not available to this user or region

            if ((func == R.id.funcJogo || func == R.id.funcGroups || func == R.id.funcLoterias) && !Globals.userInfo.Region.JBAvailable)
                continue;

            if (func == R.id.funcSeninha && !Globals.userInfo.Region.SeninhaAvailable)
                continue;

            if (func == R.id.funcQuina && !Globals.userInfo.Region.QuininhaAvailable)
                continue;

            if (func == R.id.funcKeno && !Globals.userInfo.Region.Keno20Available)
                continue;

            // Bingo, and Cacada further down, are hidden from agents even when the region allows
            // them.
            if (func == R.id.funcBingo && (!Globals.userInfo.Region.BingoAvailable || Globals.userInfo.GroupId == GroupInfo.GROUP_AGENT))
                continue;

            if (func == R.id.funcQuinaBr && !Globals.userInfo.Region.QuinaBrAvailable)
                continue;

            if (func == R.id.funcFutebolFacil && !Globals.userInfo.Region.FutebolFacilAvailable)
                continue;

            if (func == R.id.funcEsportes && !Globals.userInfo.Region.SportsAvailable)
                continue;

            if (func == R.id.funcLotinha && !Globals.userInfo.Region.LotinhaAvailable)
                continue;

            if (func == R.id.funcRifa && !Globals.userInfo.Region.RifaAvailable)
                continue;

            if (func == R.id.funcPremiadas && !Globals.userInfo.Region.EnableWinnerTickets)
                continue;

            if (func == R.id.funcSuper4 && !Globals.userInfo.Region.Super4Available)
                continue;

            // Test users never see the collection entry.
            if (func == R.id.funcPick && Globals.userInfo.IsTestUser)
                continue;

            // The clients entry depends on the user's CanSeeClients flag, not on a region flag.
            if (func == R.id.funcClients && !Globals.userInfo.CanSeeClients)
                continue;

            if (func == R.id.funcCacada && (!Globals.userInfo.Region.CacadaAvailable || Globals.userInfo.GroupId == GroupInfo.GROUP_AGENT))
                continue;

            // Repeat and prizes stay only if at least one of these ten game flags is on. The Rifa
            // and Cacada flags are not checked here.
            if ((func == R.id.funcRepeat || func == R.id.funcPremiacao) &&
                    !Globals.userInfo.Region.JBAvailable &&
                    !Globals.userInfo.Region.SeninhaAvailable &&
                    !Globals.userInfo.Region.QuininhaAvailable &&
                    !Globals.userInfo.Region.Keno20Available &&
                    !Globals.userInfo.Region.BingoAvailable &&
                    !Globals.userInfo.Region.QuinaBrAvailable &&
                    !Globals.userInfo.Region.FutebolFacilAvailable &&
                    !Globals.userInfo.Region.SportsAvailable &&
                    !Globals.userInfo.Region.LotinhaAvailable &&
                    !Globals.userInfo.Region.Super4Available
            )
                continue;

            // The arguments are passed as function id, icon, label, which is a different order
            // from the table columns (id, label, icon).
            GlyphButton gb = new GlyphButton(
                    a,
                    (Integer) item[0],
                    (Integer) item[2],
                    (Integer) item[1],
                    1
            );
            gb.setOnClickListener(digitClick);
            gb.setLayoutParams(buttonParam);

            // start a new row every two buttons
            if ((horizontalCountRemaining == 2) || mIsVertical) {
                currrentHorizontalLayout = new LinearLayout(a);
                currrentHorizontalLayout.setDividerPadding(kDIVIDER_MARGIN);
                currrentHorizontalLayout.setWeightSum(2);
                currrentHorizontalLayout.setLayoutParams(hParam);
                ll.addView(currrentHorizontalLayout);
                horizontalCountRemaining = 0;
            }
            if (currrentHorizontalLayout != null)
                currrentHorizontalLayout.addView(gb);

            horizontalCountRemaining++;
        }

        // pad an incomplete last row with an empty view
        if (horizontalCountRemaining < 2 && currrentHorizontalLayout != null) {
            View gv = new View(a);
            gv.setLayoutParams(buttonParam);;
            currrentHorizontalLayout.addView(gv);
        }
    }
    /**
     * Without a listener, menu clicks have no effect.
     */
    public void setListener(FragmentMenuInterface listener) {
        this.listener = listener;
    }
}
