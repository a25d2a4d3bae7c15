/*
 * Runs the app's single-pane main screen. onCreate fills shared Globals state and shows
 * AuthorizationFragment. A successful authorization leads to the user log-in dialog, which can
 * swap with the admin one, and a successful log-in leads to FragmentDynamicMenu. onFunction
 * dispatches the menu's function ids either to fragments placed in content_container on the back
 * stack or to other games' activities. Ticket reading, bet entry and ticket history report back
 * through listener callbacks implemented here, with readTicketFunction remembering which ticket
 * action the reader was opened for.
 */
package com.lanvitix.jb_clube;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanvitix.jb_clube.classes.BetInfo;
import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.DataSource;
import com.lanvitix.jb_clube.classes.DeviceId;
import com.lanvitix.jb_clube.classes.MyLinkDialog;
import com.lanvitix.jb_clube.classes.PostTicketRegistrationDialog;
import com.lanvitix.jb_clube.classes.ProductInstaller;
import com.lanvitix.jb_clube.classes.TicketPartInfo;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.classes.Updater;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;
import com.lanvitix.jb_clube.printer_agent.ScanActivity;

/**
 * The activity is the listener for its fragments, so it alone decides what replaces
 * content_container and when the back stack is popped.
 */
public class MainActivity extends AppCompatActivity implements AuthorizationFragment.AuthorizationFragmentInterface,
        FragmentDynamicMenu.FragmentMenuInterface, FragmentBetslip.FragmentBetslipInterface,
        FragmentBetInput.FragmentGameInputInterface, FragmentReadTicket.ReadTicketFragmentInterface {

    private FragmentManager fragmentManager;
    /**
     * Set only by the funcJogo case. onPartPlaced uses it to refresh the slip after the bet input
     * screen is popped.
     */
    private FragmentBetslip fragmentBetslip;
    /**
     * Holds whichever of funcTicketStatus, funcCancelTicket or funcRepeat opened
     * FragmentReadTicket. It is 0 when no reader is open, which tells showTicket whether to pop
     * one.
     */
    private int readTicketFunction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_one_pane);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Shared state is filled in before any screen appears. loginStatus must exist before
        // onResume, which moves that view into login_container.
        Globals.init(this);
        Globals.DEVICE_ID = DeviceId.getDeviceId(this);
        Globals.netServices = new NetServices(this);
        Globals.netServices.testSSL();
        Globals.loginStatus = new LoginStatus(this);
        fragmentManager = getSupportFragmentManager();
        PrinterAgent.init(this);

        // The first screen is not added to the back stack, so back from it finishes the activity.
        AuthorizationFragment authorizationFragment = new AuthorizationFragment();
        authorizationFragment.setListener(this);
        fragmentManager.beginTransaction().replace(R.id.content_container, authorizationFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the game activities borrow the login bar: take it back
        if (Globals.loginStatus.getParent() != null)
            ((ViewGroup) Globals.loginStatus.getParent()).removeView(Globals.loginStatus);
        ((FrameLayout) findViewById(R.id.login_container)).addView(Globals.loginStatus);
    }

    /**
     * Detaching the bar here lets another screen attach the same view, since an Android View can
     * sit in only one parent at a time.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ((FrameLayout) findViewById(R.id.login_container)).removeView(Globals.loginStatus);
    }

    // The user's options: his referral link and ticket history (once logged in), the printer set-up and the app's update
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on each preparation, so items 1 and 3 appear only while
        // Globals.userInfo is set. Ids 1 to 4 are matched in onOptionsItemSelected.
        menu.clear();
        if (Globals.userInfo != null) menu.add(0, 1, 0, R.string.meu_link);
        if (Globals.userInfo != null) menu.add(0, 3, 0, R.string.bilhetes);
        menu.add(0, 4, 0, R.string.impressora);
        menu.add(0, 2, 0, R.string.atualiza_o);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The printer scan returns through onActivityResult. Ticket history goes on the back
        // stack, so its back callback only pops it, and its repeat callback reuses repeatTicket.
        if (item.getItemId() == 1) MyLinkDialog.create().show(fragmentManager, "my_link");
        else if (item.getItemId() == 2) new Updater(this).checkUpdate(false);
        else if (item.getItemId() == 4) startActivityForResult(new Intent(this, ScanActivity.class), 1);
        else if (item.getItemId() == 3) {
            FragmentOnlineTicketsAll2 tickets = new FragmentOnlineTicketsAll2();
            tickets.setListener(new FragmentOnlineTicketsAll2.FragmentOnlineTicketsInterface() {
                @Override
                public void onBackPressed() {
                    onClose();
                }

                @Override
                public void onRepeatTicket(Object ticket) {
                    repeatTicket(ticket);
                }
            });
            open(tickets);
        }
        return super.onOptionsItemSelected(item);
    }

    // ScanActivity answers 1 once a printer is installed
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is read, and the flag is set but never cleared in this class.
        if (resultCode == 1) PrinterAgent.PrinterAvailable = true;
    }

    @Override
    public void onResult(boolean success) {
        // Only success moves on to the log-in dialog; on failure the authorization screen stays as
        // it is.
        if (success) showLogin();
    }

    private void showLogin() {
        LoginDialogFragment login = LoginDialogFragment.newInstance();
        // The user and admin log-in dialogs swap into each other through onNeedAdminLogin and
        // onNeedLogin, each dismissing itself first. Either one reaching ok leads to showMenu, and
        // the ok value is handed back to the dialog.
        login.setListener(new LoginDialogFragment.LoginDialogInterface() {
            @Override
            public boolean onResult(boolean ok) {
                if (ok) {
                    Globals.adminInfo = null; // a collector's earlier log-in ends here
                    showMenu();
                }
                return ok;
            }

            @Override
            public void onNeedAdminLogin() {
                login.dismiss();
                showAdminLogin();
            }
        });
        login.show(fragmentManager, "login");
    }

    private void showAdminLogin() {
        AdminLoginDialogFragment login = AdminLoginDialogFragment.newInstance();
        login.setListener(new AdminLoginDialogFragment.LoginDialogInterface() {
            @Override
            public void onNeedLogin() {
                login.dismiss();
                showLogin();
            }

            @Override
            public boolean onResult(boolean ok) {
                // adminInfo is left as it is here, and showMenu chooses the admin menu whenever it
                // is non-null.
                if (ok) showMenu();
                return ok;
            }
        });
        login.show(fragmentManager, "admin_login");
    }

    private void showMenu() {
        // DataSource and the login bar are updated before the menu is built.
        DataSource.FreeRun = true;
        DataSource.update();
        Globals.loginStatus.update();
        FragmentDynamicMenu menu = new FragmentDynamicMenu();
        menu.setListener(this);
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry, so back from
        // the menu finishes the activity instead of returning to an earlier screen.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commitNow attaches the menu synchronously, so it is in place before invalidate is called
        // on it.
        fragmentManager.beginTransaction().replace(R.id.content_container, menu).commitNow();
        // Any adminInfo wins; otherwise group ids 14 and 16 get onlineUserMenu and all other ids
        // get standardMenu. For example, GroupId 16 with adminInfo null gives onlineUserMenu.
        // Globals.userInfo must be set here, or reading GroupId throws.
        int group = Globals.userInfo.GroupId;
        menu.invalidate(Globals.adminInfo != null ? FragmentDynamicMenu.adminMenu
                : group == 14 || group == 16 ? FragmentDynamicMenu.onlineUserMenu : FragmentDynamicMenu.standardMenu);
    }

    private void open(Fragment fragment) {
        // Each screen opened this way replaces content_container and is pushed on the back stack,
        // so onClose or the back key returns to the previous screen.
        fragmentManager.beginTransaction().replace(R.id.content_container, fragment).addToBackStack(null).commit();
    }

    private void start(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }

    private void onClose() {
        // The pop is asynchronous, and most fragment screens here receive this method as their
        // back callback.
        fragmentManager.popBackStack();
    }

    @Override
    public void onFunction(int function) {
        // Fragment ids go through open, usually with onClose as their back callback. Game ids
        // launch that game's own activity, and the three ticket-reading ids share one reader
        // screen.
        switch (function) {
            case R.id.funcJogo:
                // A new slip screen is made on each call, and the field keeps the latest one for
                // onPartPlaced.
                fragmentBetslip = new FragmentBetslip();
                fragmentBetslip.setListener(this);
                open(fragmentBetslip);
                break;
            case R.id.funcQuina: start(com.lanvitix.quininha.MainActivity.class); break;
            case R.id.funcSeninha: start(com.lanvitix.seninha.MainActivity.class); break;
            case R.id.funcLotinha: start(com.lanvitix.lotinha.MainActivity.class); break;
            case R.id.funcKeno: start(com.lanvitix.keno20.MainActivity.class); break;
            case R.id.funcQuinaBr: start(com.lanvitix.quinabr.MainActivity.class); break;
            case R.id.funcFutebolFacil: start(com.lanvitix.ff.MainActivity.class); break;
            case R.id.funcSuper4: start(com.lanvitix.super4.MainActivity.class); break;
            case R.id.funcRifa: start(com.lanvitix.rifa.MainActivity.class); break;
            case R.id.funcBingo: start(com.lanvitix.bingo.BingoWebView.class); break;
            case R.id.funcCacada: start(com.lanvitix.cacada.CacadaWebView.class); break;
            case R.id.funcEsportes:
                // A null package name leads to downloadAndInstallSports instead of a launch.
                String sports = Globals.getSportsPackageName(this);
                if (sports != null) startActivity(getPackageManager().getLaunchIntentForPackage(sports));
                else new ProductInstaller(this).downloadAndInstallSports();
                break;
            case R.id.funcPremiacao:
                FragmentBets3 bets = new FragmentBets3();
                bets.setListener(this::onClose);
                open(bets);
                break;
            case R.id.funcPremiadas:
                FragmentWinnersAll2 winners = new FragmentWinnersAll2();
                winners.setListener(this::onClose);
                open(winners);
                break;
            case R.id.funcRelatorio:
                FragmentFinHistory history = new FragmentFinHistory();
                history.setListener(this::onClose);
                open(history);
                break;
            case R.id.funcResultados:
                FragmentResults3 results = new FragmentResults3();
                results.setListener(this::onClose);
                open(results);
                break;
            case R.id.funcLoterias:
                FragmentRafflesAll raffles = new FragmentRafflesAll();
                raffles.setListener(this::onClose);
                open(raffles);
                break;
            case R.id.funcDailyBalance:
                FragmentBalance balance = new FragmentBalance();
                balance.setListener(this::onClose);
                open(balance);
                break;
            case R.id.funcPick:
                FragmentPick pick = new FragmentPick();
                pick.setListener(this::onClose);
                open(pick);
                break;
            case R.id.funcGroups:
                FragmentGroups groups = new FragmentGroups();
                groups.setListener(this::onClose);
                open(groups);
                break;
            case R.id.funcClients:
                open(new FragmentClients());
                break;
            case R.id.funcTicketStatus:
            case R.id.funcCancelTicket:
            case R.id.funcRepeat:
                // The id is remembered so onFinish knows whether to cancel, repeat or only show
                // the ticket that was read.
                readTicketFunction = function;
                FragmentReadTicket read = new FragmentReadTicket();
                read.setListener(this);
                open(read);
                break;
            case R.id.funcLastTicket:
                // A successful result whose data is a jb_clube Betslip is reprinted. A failure or
                // another game's ticket goes to showTicket, which shows the message or the
                // matching status screen.
                new TransactionHelper().getLastUserTicket(this, tr -> {
                    if (tr.Success && tr.Data instanceof Betslip) reprint((Betslip) tr.Data);
                    else showTicket(tr);
                });
                break;
            case R.id.funcPixDeposit:
                new PixDialog(this, new PixDialog.PixDialogInterface() {
                    @Override
                    public void onOk(PixDialog dialog, String code) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(PixDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.funcPixWithdraw:
                new PixWithdrawDialog(this, new PixWithdrawDialog.PixDialogInterface() {
                    @Override
                    public void onOk(PixWithdrawDialog dialog, String code) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(PixWithdrawDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
                break;
        }
    }

    @Override
    public boolean onFinish(String number, String validationCode) {
        // A null number means the reader gave up without a ticket, so the reader is popped and
        // false is returned. Otherwise a request is issued and true is returned.
        if (number == null) {
            onClose();
            return false;
        }
        TransactionHelper helper = new TransactionHelper();
        // On a successful cancel, the message is shown together with onClose. On a failure,
        // tr.Data is cast to String and shown as the message text.
        if (readTicketFunction == R.id.funcCancelTicket) {
            helper.cancelTicket(this, number, validationCode, tr -> {
                if (tr.Success) Globals.showMessage(this, getString(R.string.bilhete_cancelado), this::onClose);
                else Globals.showMessage(this, (String) tr.Data);
            });
        } else if (readTicketFunction == R.id.funcRepeat) {
            // For a repeat, the fetched ticket goes to repeatTicket. For the status function, or
            // any other id, the ticket goes to showTicket.
            helper.getTicket(this, number, validationCode, tr -> {
                if (tr.Success) repeatTicket(tr.Data);
                else Globals.showMessage(this, (String) tr.Data);
            });
        } else {
            helper.getTicket(this, number, validationCode, this::showTicket);
        }
        return true;
    }

    private void showTicket(TransactionHelper.TransactionResult tr) {
        // On failure tr.Data is expected to be the message text, hence the String cast.
        if (!tr.Success) {
            Globals.showMessage(this, (String) tr.Data);
            return;
        }
        Object t = tr.Data;
        Fragment f;
        // The status screen is chosen by the ticket's runtime class, one branch per game's Betslip
        // type. Each screen closes through onClose.
        if (t instanceof Betslip) {
            FragmentTicketStatus s = new FragmentTicketStatus();
            s.setBetslip((Betslip) t);
            s.setListener(this::onClose);
            f = s;
        } else if (t instanceof com.lanvitix.seninha.classes.Betslip) {
            FragmentTicketStatusSena s = new FragmentTicketStatusSena();
            s.setBetslip((com.lanvitix.seninha.classes.Betslip) t);
            s.setListener(this::onClose);
            f = s;
        } else if (t instanceof com.lanvitix.quininha.classes.Betslip) {
            FragmentTicketStatusQuina s = new FragmentTicketStatusQuina();
            s.setBetslip((com.lanvitix.quininha.classes.Betslip) t);
            s.setListener(this::onClose);
            f = s;
        } else if (t instanceof com.lanvitix.keno20.classes.Betslip) {
            FragmentTicketStatusKeno20 s = new FragmentTicketStatusKeno20();
            s.setBetslip((com.lanvitix.keno20.classes.Betslip) t);
            s.setListener(this::onClose);
            f = s;
        } else if (t instanceof com.lanvitix.lotinha.classes.Betslip) {
            FragmentTicketStatusLotinho s = new FragmentTicketStatusLotinho();
            s.setBetslip((com.lanvitix.lotinha.classes.Betslip) t);
            s.setListener(this::onClose);
            f = s;
        } else if (t instanceof com.lanvitix.quinabr.classes.Betslip) {
            FragmentTicketStatusQuinaBr s = new FragmentTicketStatusQuinaBr();
            s.setBetslip((com.lanvitix.quinabr.classes.Betslip) t);
            s.setListener(this::onClose);
            f = s;
        } else if (t instanceof com.lanvitix.rifa.classes.Betslip) {
            FragmentTicketStatusRifa s = new FragmentTicketStatusRifa();
            s.setBetslip((com.lanvitix.rifa.classes.Betslip) t);
            s.setListener(this::onClose);
            f = s;
        } else if (t instanceof com.lanvitix.ff.classes.Betslip) {
            FragmentTicketStatusFutebolFacil s = new FragmentTicketStatusFutebolFacil();
            s.setBetslip((com.lanvitix.ff.classes.Betslip) t);
            s.setListener(this::onClose);
            f = s;
        } else {
            // An unrecognised ticket type shows the generic error message and opens nothing.
            Globals.showMessage(this, getString(R.string.houve_um_erro));
            return;
        }
        // When reached from the reader, readTicketFunction is non-zero and the reader is popped
        // first, so back from the status screen skips it. Coming from funcLastTicket, the value is
        // 0 and nothing is popped. Resetting it afterwards keeps a later showTicket from popping
        // again.
        if (readTicketFunction != 0) fragmentManager.popBackStack();
        readTicketFunction = 0;
        open(f);
    }

    // a reprint: the ticket's preview, printed as a second copy
    private void reprint(Betslip ticket) {
        ticket.PrintVia = 2;
        PostTicketRegistrationDialog dialog = PostTicketRegistrationDialog.create();
        dialog.setBetslip(ticket);
        dialog.setOnDismissListener(d -> dialog.dismiss());
        dialog.show(fragmentManager, "fragment_post_registration");
    }

    private void repeatTicket(Object ticket) {
        // Only a jb_clube Betslip can be repeated; other game types return here without any
        // message.
        if (!(ticket instanceof Betslip)) return;
        // The reader or history screen on top is popped. The ticket is then loaded into the shared
        // current slip, and funcJogo opens a fresh slip screen showing it.
        fragmentManager.popBackStack();
        readTicketFunction = 0;
        Betslip.getCurrent().setBetslip((Betslip) ticket);
        onFunction(R.id.funcJogo);
    }

    @Override
    public void onBetslipPlaced() {
    }

    @Override
    public void onEditPart(TicketPartInfo part) {
        showBetInput(part.BetType, null, part);
    }

    @Override
    public void onBetTypeSelected(TicketPartInfo parentPart, BetInfo betType) {
        showBetInput(betType, parentPart, null);
    }

    private void showBetInput(BetInfo betType, TicketPartInfo parentTpi, TicketPartInfo tpi4edit) {
        // Editing passes the part as tpi4edit with no parent, while choosing a bet type passes the
        // parent with nothing to edit. FragmentBetInput reports back through onPartPlaced.
        FragmentBetInput input = new FragmentBetInput();
        input.setListener(this);
        input.setBetType(betType);
        input.setParentTpi(parentTpi);
        input.setTpiToEdit(tpi4edit);
        open(input);
    }

    @Override
    public void onPartPlaced(TicketPartInfo parentTpi, TicketPartInfo tpi) {
        // A null parent adds a top-level part to the current slip; otherwise the part is added as
        // a child of parentTpi.
        if (parentTpi == null) Betslip.getCurrent().addPart(tpi);
        else Betslip.getCurrent().addChild(parentTpi, tpi);
        fragmentBetslip.resetOptions();
        // The immediate pop puts fragmentBetslip back on screen before setBetslip refreshes it.
        // fragmentBetslip must already have been set by funcJogo.
        fragmentManager.popBackStackImmediate();
        fragmentBetslip.setBetslip();
    }

    @Override
    public void onBackPressed() {
        // FragmentBetInput and FragmentClients see the key first and consume it by returning true.
        // Otherwise the top back stack entry is popped, and with an empty stack the activity
        // finishes.
        Fragment f = fragmentManager.findFragmentById(R.id.content_container);
        if (f instanceof FragmentBetInput && ((FragmentBetInput) f).onBackPressed()) return;
        if (f instanceof FragmentClients && ((FragmentClients) f).onBackPressed()) return;
        if (fragmentManager.getBackStackEntryCount() > 0) fragmentManager.popBackStack();
        else finish();
    }
}
