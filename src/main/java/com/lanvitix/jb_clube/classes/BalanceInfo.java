/*
 * Decodes an account statement from a JSON string and renders it as plain text for either a client
 * or an agent. fromJson reads the statement dates, an optional last pick, and one nested balance
 * object per game plus credit operations and App1. It builds a default instance whenever a key is
 * absent, so the later sums never meet a null component. printAsClient and printAsAgent each
 * return two strings. The first is a block of totals summed across components; the second holds
 * per-game sections, each added only when its flag in Globals.userInfo.Region is set. Both
 * printers read read_date, read_date_to and the global user state.
 */
package com.lanvitix.jb_clube.classes;

import android.content.Context;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.app1_classes.ff_classes.App1BalanceInfo;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Aggregate of one statement: shared dates, the last pick and one balance object per game or
 * credit source. Instances come from fromJson, which leaves only the four top-level fields before
 * the game components possibly null. Every game component is always assigned there.
 */
public class BalanceInfo {
    /**
     * Parsed from the "date" key through Globals.mysqlDateToCalendar. It stays null when the key
     * is absent, and neither printer reads it.
     */
    public Calendar date;
    /**
     * Start of the statement range. Both printers call getTimeInMillis on it without a null check,
     * so the JSON must carry "read_date" before printing.
     */
    public Calendar read_date;
    /**
     * End of the statement range. When it equals read_date to the millisecond, the statement is
     * treated as a single day rather than a period.
     */
    public Calendar read_date_to;
    /**
     * Null when "last_pick" is missing or fails to parse. printAsAgent turns null into an "**
     * INEXISTENTE **" line under RECOLHA ANTERIOR.
     */
    public PickInfo LastPick;
    /**
     * JB component. Besides its per-game totals, it alone supplies the credit and debit expense
     * lines in both summaries.
     */
    public JBBalanceInfo JB;
    public com.lanvitix.seninha.classes.BalanceInfo Seninha;
    public com.lanvitix.quininha.classes.BalanceInfo Quininha;
    public com.lanvitix.lotinha.classes.BalanceInfo Lotinho;
    public com.lanvitix.keno20.classes.BalanceInfo Keno20;
    /**
     * Credit operations component. It supplies the deposit/withdraw lines and contributes to
     * pre_debt and debt, but not to bets, prizes or commissions.
     */
    public CreditOpsBalanceInfo CreditOps;
    public com.lanvitix.quinabr.classes.BalanceInfo QuinaBr;
    public com.lanvitix.ff.classes.BalanceInfo FutebolFacil;
    /**
     * App1 component. It is counted in the agent's sales, commission and debt totals but not in
     * the client summary, and it has no per-game section in either printer.
     */
    public App1BalanceInfo App1;
    public com.lanvitix.rifa.classes.BalanceInfo Rifa;

    /**
     * Parses the JSON text once into a JSONObject, then hands each nested value, fetched as a
     * string, to that component's own fromJson. A malformed top-level string or a failing
     * component parse propagates as JSONException. The one exception is last_pick, whose failure
     * is swallowed.
     */
    public static BalanceInfo fromJson(String _json) throws JSONException {
        BalanceInfo result = new BalanceInfo();
        // Throws JSONException right away when _json is not a JSON object, before any field of
        // result is set.
        JSONObject json = new JSONObject(_json);
        // The three date keys are optional; an absent key leaves the matching Calendar null rather
        // than defaulting it.
        if (json.has("date"))
            result.date = Globals.mysqlDateToCalendar(json.getString("date"));
        if (json.has("read_date"))
            result.read_date = Globals.mysqlDateToCalendar(json.getString("read_date"));
        if (json.has("read_date_to"))
            result.read_date_to = Globals.mysqlDateToCalendar(json.getString("read_date_to"));
        // last_pick is parsed in its own try/catch, so a bad pick only prints a stack trace and
        // leaves LastPick null. The game components below are still parsed.
        if (json.has("last_pick")) {
            try {
                result.LastPick = PickInfo.fromJson(json.getString("last_pick"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Each component follows the same rule: parse the nested value if the key exists,
        // otherwise construct an empty instance. This lets the print methods add fields from all
        // components without guarding against null.
        if (json.has("jb"))
            result.JB = JBBalanceInfo.fromJson(json.getString("jb"));
        else
            result.JB = new JBBalanceInfo();

        // The JSON key "sena" maps to the Seninha field. The key names differ from the field
        // names, so both must be kept in step when the server format changes.
        if (json.has("sena"))
            result.Seninha = com.lanvitix.seninha.classes.BalanceInfo.fromJson(json.getString("sena"));
        else
            result.Seninha = new com.lanvitix.seninha.classes.BalanceInfo();

        // The key "quina" fills Quininha. The key "quinabr" below fills the separate QuinaBr
        // component.
        if (json.has("quina"))
            result.Quininha = com.lanvitix.quininha.classes.BalanceInfo.fromJson(json.getString("quina"));
        else
            result.Quininha = new com.lanvitix.quininha.classes.BalanceInfo();

        // The key "lotinho" fills the Lotinho field, whose type lives in the lotinha package.
        if (json.has("lotinho"))
            result.Lotinho = com.lanvitix.lotinha.classes.BalanceInfo.fromJson(json.getString("lotinho"));
        else
            result.Lotinho = new com.lanvitix.lotinha.classes.BalanceInfo();

        if (json.has("keno20"))
            result.Keno20 = com.lanvitix.keno20.classes.BalanceInfo.fromJson(json.getString("keno20"));
        else
            result.Keno20 = new com.lanvitix.keno20.classes.BalanceInfo();

        // The key "creditOps" is camel-cased, unlike the other keys; has() is case-sensitive, so
        // the spelling must match exactly.
        if (json.has("creditOps"))
            result.CreditOps = CreditOpsBalanceInfo.fromJson(json.getString("creditOps"));
        else
            result.CreditOps = new CreditOpsBalanceInfo();

        if (json.has("quinabr"))
            result.QuinaBr = com.lanvitix.quinabr.classes.BalanceInfo.fromJson(json.getString("quinabr"));
        else
            result.QuinaBr = new com.lanvitix.quinabr.classes.BalanceInfo();

        // The key "ff" fills FutebolFacil.
        if (json.has("ff"))
            result.FutebolFacil = com.lanvitix.ff.classes.BalanceInfo.fromJson(json.getString("ff"));
        else
            result.FutebolFacil = new com.lanvitix.ff.classes.BalanceInfo();

        if (json.has("app1"))
            result.App1 = App1BalanceInfo.fromJson(json.getString("app1"));
        else
            result.App1 = new App1BalanceInfo();

        // Rifa is parsed last; field order here has no effect on the result, since each key is
        // looked up independently.
        if (json.has("rifa"))
            result.Rifa = com.lanvitix.rifa.classes.BalanceInfo.fromJson(json.getString("rifa"));
        else
            result.Rifa = new com.lanvitix.rifa.classes.BalanceInfo();

        // Returned with every game component non-null, and the dates and LastPick as found in the
        // JSON.
        return result;
    }

    /**
     * Builds the client statement. Element 0 is the summary of deposits, withdrawals, bets,
     * prizes, chargebacks and expenses; element 1 is the per-game detail. It needs read_date,
     * read_date_to and Globals.userInfo to be set. Each game section enabled by the region also
     * iterates that component's RaffleAmounts directly.
     */
    public String[] printAsClient(Context context) {
        String balanceText = "", ticketText;
        // Compares exact instants. Two Calendars on the same day but with different times still
        // count as a period and print a date range.
        boolean isPeriod = read_date.getTimeInMillis() != read_date_to.getTimeInMillis();

        // For a period the header shows both dates as dd/MM/yyyy joined by " - "; for a single
        // day, only read_date.
        if (isPeriod)
            balanceText += "EXTRATO - " + Globals.dateToString(read_date, "dd/MM/yyyy") + " - " + Globals.dateToString(read_date_to, "dd/MM/yyyy") + "\n";
        else
            balanceText += "EXTRATO - " + Globals.dateToString(read_date, "dd/MM/yyyy") + "\n";

        balanceText += "----------------\n";

        // Deposits and withdrawals come only from CreditOps; game components do not contribute to
        // these two lines.
        balanceText += "Depósitos  : " + Globals.floatToCultureString(CreditOps.credit_sell) + "\n";
        balanceText += "Saques     : " + Globals.floatToCultureString(CreditOps.credit_withdraw) + "\n";
        // Sums total_amount over eight components: JB, Seninha, Quininha, Lotinho, Keno20,
        // QuinaBr, FutebolFacil and Rifa. CreditOps and App1 are not included. For example, JB
        // 10.0 plus Keno20 5.5 with the rest 0 prints 15.5 in the culture format.
        balanceText += "Apostas    : " + Globals.floatToCultureString(JB.total_amount + Seninha.total_amount + Quininha.total_amount + Lotinho.total_amount + Keno20.total_amount + QuinaBr.total_amount + FutebolFacil.total_amount + Rifa.total_amount) + "\n";
        // Prizes combine paid total_prize and total_pre_prize for the same eight components, so
        // one line covers both kinds of prize.
        balanceText += "Prêmios    : " + Globals.floatToCultureString(JB.total_prize + Seninha.total_prize + Quininha.total_prize + Lotinho.total_prize + Keno20.total_prize + QuinaBr.total_prize + FutebolFacil.total_prize + Rifa.total_prize + JB.total_pre_prize + Seninha.total_pre_prize + Quininha.total_pre_prize + Lotinho.total_pre_prize + Keno20.total_pre_prize + QuinaBr.total_pre_prize + FutebolFacil.total_pre_prize + Rifa.total_pre_prize) + "\n";
        // The minus sign is literal text placed before the formatted sum. A chargeback total of
        // 3.0 prints as "-" followed by the formatted 3.0, and a negative sum would show two
        // signs.
        balanceText += "Estorno    : -" + Globals.floatToCultureString(JB.chargeback + Seninha.chargeback + Quininha.chargeback + Lotinho.chargeback + Keno20.chargeback + QuinaBr.chargeback + FutebolFacil.chargeback + Rifa.chargeback) + "\n";
        // Expense credit and debit are read from JB alone, not summed across games.
        balanceText += "Despesas cr: " + Globals.floatToCultureString(JB.credit) + "\n";
        balanceText += "Despesas db: " + Globals.floatToCultureString(JB.debit) + "\n";

        balanceText += "----------------\n";

        // Without JB the ticket text starts empty
        ticketText = "";

        // Each game section is gated by its own Region flag, so a region with every flag off
        // yields an empty second element.
        if (Globals.userInfo.Region.JBAvailable) {
            // Uses assignment rather than +=, since this is the first section. Unlike the others,
            // it starts without a leading separator and ends with an extra blank line.
            ticketText = "JB" + "\n";
            ticketText += "Apostas    : " + Globals.floatToCultureString(JB.total_amount) + "\n";
            // Per-game prizes again merge total_prize and total_pre_prize, matching the summary
            // line above.
            ticketText += "Prêmios    : -" + Globals.floatToCultureString(JB.total_prize + JB.total_pre_prize) + "\n";
            ticketText += "Estorno    : -" + Globals.floatToCultureString(JB.chargeback) + "\n";
            ticketText += "----------------\n";
            // One row per raffle: its date as dd/MM, the name passed with width 7 to
            // Globals.rightPadding, then the raffle's total. This loop iterates RaffleAmounts
            // without a null check.
            for (RaffleInfo raffle : JB.RaffleAmounts) {
                ticketText += Globals.dateToString(raffle.Date, "dd/MM") + " " + Globals.rightPadding(raffle.Name, " ", 7) + "  " + Globals.floatToCultureString(raffle.TotalAmount) + "\n";
            }
            ticketText += "----------------\n";
            ticketText += "PRÊMIOS PAGOS" + "\n";
            // A null or empty prize list prints a single "** INEXISTENTE **" line instead of rows.
            if (JB.Prizes != null && !JB.Prizes.isEmpty())
                for (Betslip bet : JB.Prizes) {
                    try {
                        // Each prize row is labelled by the first raffle of the betslip. An empty
                        // Raffles list, or any other exception while formatting, is caught below,
                        // and that one row is silently dropped while the loop continues.
                        RaffleInfo raffle = bet.Raffles.get(0);
                        // Row layout is raffle name, betslip id handed to Globals.leftPadding with
                        // width 6, then the betslip's Return value.
                        ticketText += Globals.rightPadding(raffle.Name, " ", 7) + " " + Globals.leftPadding(String.valueOf(bet.Id), " ", 6) + "  " + Globals.floatToCultureString(bet.Return) + "\n";
                    } catch (Exception ignored) {}
                }
            else
                ticketText += "** INEXISTENTE **" + "\n";
            ticketText += "----------------\n";
            ticketText += "\n";
        }

        // The following sections append to ticketText and open with their own separator. Since the
        // JB block ends with one, two separators sit between JB and this block when both are
        // enabled.
        if (Globals.userInfo.Region.SeninhaAvailable) {
            // The section title comes from a string resource, so the Context is needed only for
            // these game names.
            final String name = context.getString(R.string.seninha);

            ticketText += "----------------\n";
            ticketText += name + "\n";
            ticketText += "Apostas     : " + Globals.floatToCultureString(Seninha.total_amount) + "\n";
            ticketText += "Prêmios     : -" + Globals.floatToCultureString(Seninha.total_prize + Seninha.total_pre_prize) + "\n";
            ticketText += "Estorno     : -" + Globals.floatToCultureString(Seninha.chargeback) + "\n";
            ticketText += "----------------\n";
            // Seninha's own RaffleInfo and Betslip types are used, but the row format is the same
            // as in the JB block.
            for (com.lanvitix.seninha.classes.RaffleInfo raffle : Seninha.RaffleAmounts) {
                ticketText += Globals.dateToString(raffle.Date, "dd/MM") + " " + Globals.rightPadding(raffle.Name, " ", 7) + "  " + Globals.floatToCultureString(raffle.TotalAmount) + "\n";
            }
            ticketText += "----------------\n";
            ticketText += "PRÊMIOS PAGOS" + "\n";
            // Same prize rule as JB: null or empty gives "** INEXISTENTE **", and a failing row is
            // skipped.
            if (Seninha.Prizes != null && !Seninha.Prizes.isEmpty())
                for (com.lanvitix.seninha.classes.Betslip bet : Seninha.Prizes) {
                    try {
                        com.lanvitix.seninha.classes.RaffleInfo raffle = bet.Raffles.get(0);
                        ticketText += Globals.rightPadding(raffle.Name, " ", 7) + " " + Globals.leftPadding(String.valueOf(bet.Id), " ", 6) + "  " + Globals.floatToCultureString(bet.Return) + "\n";
                    } catch (Exception ignored) {}
                }
            else
                ticketText += "** INEXISTENTE **" + "\n";
            ticketText += "----------------\n";
        }

        // Quininha section, built the same way from its own component and types.
        if (Globals.userInfo.Region.QuininhaAvailable) {
            final String name = context.getString(R.string.quininha);

            ticketText += "----------------\n";
            ticketText += name + "\n";
            ticketText += "Apostas    : " + Globals.floatToCultureString(Quininha.total_amount) + "\n";
            ticketText += "Prêmios    : -" + Globals.floatToCultureString(Quininha.total_prize + Quininha.total_pre_prize) + "\n";
            ticketText += "Estorno    : -" + Globals.floatToCultureString(Quininha.chargeback) + "\n";
            ticketText += "----------------\n";
            for (com.lanvitix.quininha.classes.RaffleInfo raffle : Quininha.RaffleAmounts) {
                ticketText += Globals.dateToString(raffle.Date, "dd/MM") + " " + Globals.rightPadding(raffle.Name, " ", 7) + "  " + Globals.floatToCultureString(raffle.TotalAmount) + "\n";
            }
            ticketText += "----------------\n";
            ticketText += "PRÊMIOS PAGOS" + "\n";
            if (Quininha.Prizes != null && !Quininha.Prizes.isEmpty())
                for (com.lanvitix.quininha.classes.Betslip bet : Quininha.Prizes) {
                    try {
                        com.lanvitix.quininha.classes.RaffleInfo raffle = bet.Raffles.get(0);
                        ticketText += Globals.rightPadding(raffle.Name, " ", 7) + " " + Globals.leftPadding(String.valueOf(bet.Id), " ", 6) + "  " + Globals.floatToCultureString(bet.Return) + "\n";
                    } catch (Exception ignored) {}
                }
            else
                ticketText += "** INEXISTENTE **" + "\n";
            ticketText += "----------------\n";
        }

        // Lotinha flag and resource, but data comes from the Lotinho field parsed from the
        // "lotinho" key.
        if (Globals.userInfo.Region.LotinhaAvailable) {
            final String name = context.getString(R.string.lotinha);

            ticketText += "----------------\n";
            ticketText += name + "\n";
            ticketText += "Apostas    : " + Globals.floatToCultureString(Lotinho.total_amount) + "\n";
            ticketText += "Prêmios    : -" + Globals.floatToCultureString(Lotinho.total_prize + Lotinho.total_pre_prize) + "\n";
            ticketText += "Estorno    : -" + Globals.floatToCultureString(Lotinho.chargeback) + "\n";
            ticketText += "----------------\n";
            for (com.lanvitix.lotinha.classes.RaffleInfo raffle : Lotinho.RaffleAmounts) {
                ticketText += Globals.dateToString(raffle.Date, "dd/MM") + " " + Globals.rightPadding(raffle.Name, " ", 7) + "  " + Globals.floatToCultureString(raffle.TotalAmount) + "\n";
            }
            ticketText += "----------------\n";
            ticketText += "PRÊMIOS PAGOS" + "\n";
            if (Lotinho.Prizes != null && !Lotinho.Prizes.isEmpty())
                for (com.lanvitix.lotinha.classes.Betslip bet : Lotinho.Prizes) {
                    try {
                        com.lanvitix.lotinha.classes.RaffleInfo raffle = bet.Raffles.get(0);
                        ticketText += Globals.rightPadding(raffle.Name, " ", 7) + " " + Globals.leftPadding(String.valueOf(bet.Id), " ", 6) + "  " + Globals.floatToCultureString(bet.Return) + "\n";
                    } catch (Exception ignored) {}
                }
            else
                ticketText += "** INEXISTENTE **" + "\n";
            ticketText += "----------------\n";
        }

        // Keno20 section, same structure and prize rules.
        if (Globals.userInfo.Region.Keno20Available) {
            final String name = context.getString(R.string.keno20);

            ticketText += "----------------\n";
            ticketText += name + "\n";
            ticketText += "Apostas    : " + Globals.floatToCultureString(Keno20.total_amount) + "\n";
            ticketText += "Prêmios    : -" + Globals.floatToCultureString(Keno20.total_prize + Keno20.total_pre_prize) + "\n";
            ticketText += "Estorno    : -" + Globals.floatToCultureString(Keno20.chargeback) + "\n";
            ticketText += "----------------\n";
            for (com.lanvitix.keno20.classes.RaffleInfo raffle : Keno20.RaffleAmounts) {
                ticketText += Globals.dateToString(raffle.Date, "dd/MM") + " " + Globals.rightPadding(raffle.Name, " ", 7) + "  " + Globals.floatToCultureString(raffle.TotalAmount) + "\n";
            }
            ticketText += "----------------\n";
            ticketText += "PRÊMIOS PAGOS" + "\n";
            if (Keno20.Prizes != null && !Keno20.Prizes.isEmpty())
                for (com.lanvitix.keno20.classes.Betslip bet : Keno20.Prizes) {
                    try {
                        com.lanvitix.keno20.classes.RaffleInfo raffle = bet.Raffles.get(0);
                        ticketText += Globals.rightPadding(raffle.Name, " ", 7) + " " + Globals.leftPadding(String.valueOf(bet.Id), " ", 6) + "  " + Globals.floatToCultureString(bet.Return) + "\n";
                    } catch (Exception ignored) {}
                }
            else
                ticketText += "** INEXISTENTE **" + "\n";
            ticketText += "----------------\n";
        }

        // QuinaBr section, distinct from Quininha: different flag, resource and JSON key.
        if (Globals.userInfo.Region.QuinaBrAvailable) {
            final String name = context.getString(R.string.quinabr);

            ticketText += "----------------\n";
            ticketText += name + "\n";
            ticketText += "Apostas    : " + Globals.floatToCultureString(QuinaBr.total_amount) + "\n";
            ticketText += "Prêmios    : -" + Globals.floatToCultureString(QuinaBr.total_prize + QuinaBr.total_pre_prize) + "\n";
            ticketText += "Estorno    : -" + Globals.floatToCultureString(QuinaBr.chargeback) + "\n";
            ticketText += "----------------\n";
            for (com.lanvitix.quinabr.classes.RaffleInfo raffle : QuinaBr.RaffleAmounts) {
                ticketText += Globals.dateToString(raffle.Date, "dd/MM") + " " + Globals.rightPadding(raffle.Name, " ", 7) + "  " + Globals.floatToCultureString(raffle.TotalAmount) + "\n";
            }
            ticketText += "----------------\n";
            ticketText += "PRÊMIOS PAGOS" + "\n";
            if (QuinaBr.Prizes != null && !QuinaBr.Prizes.isEmpty())
                for (com.lanvitix.quinabr.classes.Betslip bet : QuinaBr.Prizes) {
                    try {
                        com.lanvitix.quinabr.classes.RaffleInfo raffle = bet.Raffles.get(0);
                        ticketText += Globals.rightPadding(raffle.Name, " ", 7) + " " + Globals.leftPadding(String.valueOf(bet.Id), " ", 6) + "  " + Globals.floatToCultureString(bet.Return) + "\n";
                    } catch (Exception ignored) {}
                }
            else
                ticketText += "** INEXISTENTE **" + "\n";
            ticketText += "----------------\n";
        }

        // FutebolFacil raffles are iterated with this package's RaffleInfo type, while its prize
        // rows use the ff package's RaffleInfo.
        if (Globals.userInfo.Region.FutebolFacilAvailable) {
            final String name = context.getString(R.string.futebolfacil);

            ticketText += "----------------\n";
            ticketText += name + "\n";
            ticketText += "Apostas    : " + Globals.floatToCultureString(FutebolFacil.total_amount) + "\n";
            ticketText += "Prêmios    : -" + Globals.floatToCultureString(FutebolFacil.total_prize + FutebolFacil.total_pre_prize) + "\n";
            ticketText += "Estorno    : -" + Globals.floatToCultureString(FutebolFacil.chargeback) + "\n";
            ticketText += "----------------\n";
            for (RaffleInfo raffle : FutebolFacil.RaffleAmounts) {
                ticketText += Globals.dateToString(raffle.Date, "dd/MM") + " " + Globals.rightPadding(raffle.Name, " ", 7) + "  " + Globals.floatToCultureString(raffle.TotalAmount) + "\n";
            }
            ticketText += "----------------\n";
            ticketText += "PRÊMIOS PAGOS" + "\n";
            if (FutebolFacil.Prizes != null && !FutebolFacil.Prizes.isEmpty())
                for (com.lanvitix.ff.classes.Betslip bet : FutebolFacil.Prizes) {
                    try {
                        com.lanvitix.ff.classes.RaffleInfo raffle = bet.Raffles.get(0);
                        ticketText += Globals.rightPadding(raffle.Name, " ", 7) + " " + Globals.leftPadding(String.valueOf(bet.Id), " ", 6) + "  " + Globals.floatToCultureString(bet.Return) + "\n";
                    } catch (Exception ignored) {}
                }
            else
                ticketText += "** INEXISTENTE **" + "\n";
            ticketText += "----------------\n";
        }

        // Rifa differs from the other games in two ways: raffle rows use ClosingDate instead of
        // Date, and each betslip holds a single Raffle rather than a list.
        if (Globals.userInfo.Region.RifaAvailable) {
            final String name = context.getString(R.string.rifa);

            ticketText += "----------------\n";
            ticketText += name + "\n";
            ticketText += "Apostas    : " + Globals.floatToCultureString(Rifa.total_amount) + "\n";
            ticketText += "Prêmios    : -" + Globals.floatToCultureString(Rifa.total_prize + Rifa.total_pre_prize) + "\n";
            ticketText += "Estorno    : -" + Globals.floatToCultureString(Rifa.chargeback) + "\n";
            ticketText += "----------------\n";
            // ClosingDate is formatted as dd/MM in the same column as the other games' raffle
            // dates.
            for (com.lanvitix.rifa.classes.RaffleInfo raffle : Rifa.RaffleAmounts) {
                ticketText += Globals.dateToString(raffle.ClosingDate, "dd/MM") + " " + Globals.rightPadding(raffle.Name, " ", 7) + "  " + Globals.floatToCultureString(raffle.TotalAmount) + "\n";
            }
            ticketText += "----------------\n";
            ticketText += "PRÊMIOS PAGOS" + "\n";
            if (Rifa.Prizes != null && !Rifa.Prizes.isEmpty())
                for (com.lanvitix.rifa.classes.Betslip bet : Rifa.Prizes) {
                    try {
                        // No get(0) here, so an empty list cannot occur. A null Raffle makes
                        // raffle.Name throw, which the catch turns into a skipped row.
                        com.lanvitix.rifa.classes.RaffleInfo raffle = bet.Raffle;
                        ticketText += Globals.rightPadding(raffle.Name, " ", 7) + " " + Globals.leftPadding(String.valueOf(bet.Id), " ", 6) + "  " + Globals.floatToCultureString(bet.Return) + "\n";
                    } catch (Exception ignored) {}
                }
            else
                ticketText += "** INEXISTENTE **" + "\n";
            ticketText += "----------------\n";
        }

        // The order matters to callers: summary first, per-game detail second.
        return new String[]{ balanceText, ticketText };
    }

    /**
     * Builds the agent statement. Element 0 holds the header with agent name, the last pick, and
     * the running totals, including debt when a single day is shown. Element 1 holds per-game
     * sales sections. It needs the same preconditions as printAsClient, and it also reads
     * Globals.userInfo.Username.
     */
    public String[] printAsAgent(Context context) {
        String agentText = "", salesText;
        // Same single-day test as in printAsClient. Here it also decides whether the previous and
        // current debt lines appear, since those are printed only for a single day.
        boolean isPeriod = read_date.getTimeInMillis() != read_date_to.getTimeInMillis();

        if (isPeriod)
            agentText += "EXTRATO - " + Globals.dateToString(read_date, "dd/MM/yyyy") + " - " + Globals.dateToString(read_date_to, "dd/MM/yyyy") + "\n";
        else
            agentText += "EXTRATO - " + Globals.dateToString(read_date, "dd/MM/yyyy") + "\n";

        // The label comes from the agente string resource, and the value from the logged-in user's
        // name in Globals.
        agentText += context.getString(R.string.agente) + ": " + Globals.userInfo.Username + "\n";

        agentText += "----------------\n";

        agentText += "RECOLHA ANTERIOR" + "\n";
        // A null LastPick covers both an absent "last_pick" key and one whose parse failed in
        // fromJson.
        if (LastPick == null)
            agentText += "** INEXISTENTE **" + "\n";
        else {
            // The pick date is converted with Globals.utcToLocal before formatting, so the stored
            // value is taken as UTC.
            agentText += "Data     : " + Globals.dateTimeToString(Globals.utcToLocal(LastPick.Date)) + "\n";
            agentText += "Recolha  : " + LastPick.PickerId + "\n";
            agentText += "Valor    : " + Globals.floatToCultureString(LastPick.Value) + "\n";
        }

        agentText += "----------------\n";

        // Previous debt is summed over all ten components, CreditOps and App1 included, unlike the
        // bet and prize totals.
        float previousBalance = JB.pre_debt + Seninha.pre_debt + Quininha.pre_debt + Lotinho.pre_debt + Keno20.pre_debt + CreditOps.pre_debt + QuinaBr.pre_debt + FutebolFacil.pre_debt + App1.pre_debt + Rifa.pre_debt;
        // The label is chosen by sign and the value printed as an absolute amount. For example,
        // -12.5 prints under "Haver ant" as 12.5, 8.0 under "Deve anterior" as 8.0, and exactly 0
        // falls on the "Deve" side.
        if (!isPeriod)
            agentText += (previousBalance >= 0 ? "Deve anterior : " : "Haver ant  : ") + Globals.floatToCultureString(Math.abs(previousBalance)) + "\n";

        // Day sales add App1 to the eight game components, so this can exceed the client "Apostas"
        // total for the same data.
        agentText += "Venda dia  : " + Globals.floatToCultureString(JB.total_amount + Seninha.total_amount + Quininha.total_amount + Lotinho.total_amount + Keno20.total_amount + QuinaBr.total_amount + FutebolFacil.total_amount + App1.total_amount + Rifa.total_amount) + "\n";
        // Credit sales come only from CreditOps.credit_sell, shown separately from game sales.
        agentText += "Venda cr   : " + Globals.floatToCultureString(CreditOps.credit_sell) + "\n";
        // The two commission lines sum v_comission and online_comission over the eight games plus
        // App1, each printed with a literal leading minus.
        agentText += "Comissão   : -" + Globals.floatToCultureString(JB.v_comission + Seninha.v_comission + Quininha.v_comission + Lotinho.v_comission + Keno20.v_comission + QuinaBr.v_comission + FutebolFacil.v_comission + App1.v_comission + Rifa.v_comission) + "\n";
        agentText += "Comissão cr: -" + Globals.floatToCultureString(JB.online_comission + Seninha.online_comission + Quininha.online_comission + Lotinho.online_comission + Keno20.online_comission + QuinaBr.online_comission + FutebolFacil.online_comission + App1.online_comission + Rifa.online_comission) + "\n";
        // The same prize total as the client summary: total_prize plus total_pre_prize over eight
        // components, with App1 excluded. The terms are listed in a different order, but the sum
        // is the same.
        agentText += "Prêmios    : " + Globals.floatToCultureString(JB.total_prize + Seninha.total_prize + Quininha.total_prize + Lotinho.total_prize + Keno20.total_prize + Rifa.total_prize + FutebolFacil.total_prize + QuinaBr.total_prize + JB.total_pre_prize + Seninha.total_pre_prize + Quininha.total_pre_prize + Lotinho.total_pre_prize + Keno20.total_pre_prize + QuinaBr.total_pre_prize + FutebolFacil.total_pre_prize + Rifa.total_pre_prize) + "\n";
        agentText += "Resgate cr : -" + Globals.floatToCultureString(CreditOps.credit_withdraw) + "\n";
        agentText += "Estorno    : -" + Globals.floatToCultureString(JB.chargeback + Seninha.chargeback + Quininha.chargeback + Lotinho.chargeback + Keno20.chargeback + QuinaBr.chargeback + FutebolFacil.chargeback + Rifa.chargeback) + "\n";
        // Commission chargebacks are summed over the eight games without App1, and printed with no
        // minus sign.
        agentText += "Est com    : " + Globals.floatToCultureString(JB.comission_chargeback + Seninha.comission_chargeback + Quininha.comission_chargeback + Lotinho.comission_chargeback + Keno20.comission_chargeback + QuinaBr.comission_chargeback + FutebolFacil.comission_chargeback + Rifa.comission_chargeback) + "\n";
        agentText += "Despesas cr: -" + Globals.floatToCultureString(JB.credit) + "\n";
        agentText += "Despesas db: " + Globals.floatToCultureString(JB.debit) + "\n";
        // Receipts and payments sum provision and extra_provision over the eight games; CreditOps
        // and App1 do not contribute.
        agentText += "Recebimento: " + Globals.floatToCultureString(JB.provision + Seninha.provision + Quininha.provision + Lotinho.provision + Keno20.provision + QuinaBr.provision + FutebolFacil.provision + Rifa.provision) + "\n";
        agentText += "Pagamento  : " + Globals.floatToCultureString(JB.extra_provision + Seninha.extra_provision + Quininha.extra_provision + Lotinho.extra_provision + Keno20.extra_provision + QuinaBr.extra_provision + FutebolFacil.extra_provision + Rifa.extra_provision) + "\n";

        // Current debt is shown only for a single-day statement, mirroring the previous-debt line.
        if (!isPeriod) {
            // Sums debt over the same ten components as previousBalance, so the two lines cover
            // the same scope.
            float balance = JB.debt + Seninha.debt + Quininha.debt + Lotinho.debt + Keno20.debt + CreditOps.debt + QuinaBr.debt + FutebolFacil.debt + App1.debt + Rifa.debt;
            // The same sign rule: zero or positive prints "Deve", negative prints "Haver", and the
            // absolute value is shown in both cases.
            agentText += (balance >= 0 ? "Deve       : " : "Haver      : ") + Globals.floatToCultureString(Math.abs(balance)) + "\n";
        }

        agentText += "----------------\n";

        // Without JB the sales text starts empty
        salesText = "";

        // Per-game sales sections are gated by the same Region flags as in printAsClient, and
        // appear in the same game order.
        if (Globals.userInfo.Region.JBAvailable) {
            // Assignment starts the sales text with the JB section. As in the client ticket, this
            // section alone ends with a blank line.
            salesText = "JB" + "\n";
            salesText += "Venda dia  : " + Globals.floatToCultureString(JB.total_amount) + "\n";
            salesText += "Comissão   : -" + Globals.floatToCultureString(JB.v_comission) + "\n";
            salesText += "Comissão cr: -" + Globals.floatToCultureString(JB.online_comission) + "\n";
            salesText += "Prêmios    : " + Globals.floatToCultureString(JB.total_prize + JB.total_pre_prize) + "\n";
            salesText += "Estorno    : -" + Globals.floatToCultureString(JB.chargeback) + "\n";
            salesText += "Est com    : " + Globals.floatToCultureString(JB.comission_chargeback) + "\n";
            salesText += "----------------\n";
            for (RaffleInfo raffle : JB.RaffleAmounts) {
                salesText += Globals.dateToString(raffle.Date, "dd/MM") + " " + Globals.rightPadding(raffle.Name, " ", 7) + "  " + Globals.floatToCultureString(raffle.TotalAmount) + "\n";
            }
            salesText += "----------------\n";
            salesText += "PRÊMIOS PAGOS" + "\n";
            // Prize listing follows the client rules: an empty or null list gives one placeholder
            // line, and rows that throw are skipped.
            if (JB.Prizes != null && !JB.Prizes.isEmpty())
                for (Betslip bet : JB.Prizes) {
                    try {
                        RaffleInfo raffle = bet.Raffles.get(0);
                        salesText += Globals.rightPadding(raffle.Name, " ", 7) + " " + Globals.leftPadding(String.valueOf(bet.Id), " ", 6) + "  " + Globals.floatToCultureString(bet.Return) + "\n";
                    } catch (Exception ignored) {}
                }
            else
                salesText += "** INEXISTENTE **" + "\n";
            salesText += "----------------\n";
            salesText += "\n";
        }

        // From here on each section appends and opens with its own separator line.
        if (Globals.userInfo.Region.SeninhaAvailable) {
            final String name = context.getString(R.string.seninha);

            salesText += "----------------\n";
            salesText += name + "\n";
            salesText += "Venda dia   : " + Globals.floatToCultureString(Seninha.total_amount) + "\n";
            salesText += "Comissão    : -" + Globals.floatToCultureString(Seninha.v_comission) + "\n";
            salesText += "Comissão cr : -" + Globals.floatToCultureString(Seninha.online_comission) + "\n";
            salesText += "Prêmios     : " + Globals.floatToCultureString(Seninha.total_prize + Seninha.total_pre_prize) + "\n";
            salesText += "Estorno     : -" + Globals.floatToCultureString(Seninha.chargeback) + "\n";
            salesText += "Est com     : " + Globals.floatToCultureString(Seninha.comission_chargeback) + "\n";
            salesText += "----------------\n";
            for (com.lanvitix.seninha.classes.RaffleInfo raffle : Seninha.RaffleAmounts) {
                salesText += Globals.dateToString(raffle.Date, "dd/MM") + " " + Globals.rightPadding(raffle.Name, " ", 7) + "  " + Globals.floatToCultureString(raffle.TotalAmount) + "\n";
            }
            salesText += "----------------\n";
            salesText += "PRÊMIOS PAGOS" + "\n";
            if (Seninha.Prizes != null && !Seninha.Prizes.isEmpty())
                for (com.lanvitix.seninha.classes.Betslip bet : Seninha.Prizes) {
                    try {
                        com.lanvitix.seninha.classes.RaffleInfo raffle = bet.Raffles.get(0);
                        salesText += Globals.rightPadding(raffle.Name, " ", 7) + " " + Globals.leftPadding(String.valueOf(bet.Id), " ", 6) + "  " + Globals.floatToCultureString(bet.Return) + "\n";
                    } catch (Exception ignored) {}
                }
            else
                salesText += "** INEXISTENTE **" + "\n";
            salesText += "----------------\n";
        }

        // Quininha sales section, same fields as JB: sales, both commissions, prizes, chargeback
        // and commission chargeback.
        if (Globals.userInfo.Region.QuininhaAvailable) {
            final String name = context.getString(R.string.quininha);

            salesText += "----------------\n";
            salesText += name + "\n";
            salesText += "Venda dia  : " + Globals.floatToCultureString(Quininha.total_amount) + "\n";
            salesText += "Comissão   : -" + Globals.floatToCultureString(Quininha.v_comission) + "\n";
            salesText += "Comissão cr: -" + Globals.floatToCultureString(Quininha.online_comission) + "\n";
            salesText += "Prêmios    : " + Globals.floatToCultureString(Quininha.total_prize + Quininha.total_pre_prize) + "\n";
            salesText += "Estorno    : -" + Globals.floatToCultureString(Quininha.chargeback) + "\n";
            salesText += "Est com    : " + Globals.floatToCultureString(Quininha.comission_chargeback) + "\n";
            salesText += "----------------\n";
            for (com.lanvitix.quininha.classes.RaffleInfo raffle : Quininha.RaffleAmounts) {
                salesText += Globals.dateToString(raffle.Date, "dd/MM") + " " + Globals.rightPadding(raffle.Name, " ", 7) + "  " + Globals.floatToCultureString(raffle.TotalAmount) + "\n";
            }
            salesText += "----------------\n";
            salesText += "PRÊMIOS PAGOS" + "\n";
            if (Quininha.Prizes != null && !Quininha.Prizes.isEmpty())
                for (com.lanvitix.quininha.classes.Betslip bet : Quininha.Prizes) {
                    try {
                        com.lanvitix.quininha.classes.RaffleInfo raffle = bet.Raffles.get(0);
                        salesText += Globals.rightPadding(raffle.Name, " ", 7) + " " + Globals.leftPadding(String.valueOf(bet.Id), " ", 6) + "  " + Globals.floatToCultureString(bet.Return) + "\n";
                    } catch (Exception ignored) {}
                }
            else
                salesText += "** INEXISTENTE **" + "\n";
            salesText += "----------------\n";
        }

        // Lotinha flag, Lotinho data.
        if (Globals.userInfo.Region.LotinhaAvailable) {
            final String name = context.getString(R.string.lotinha);

            salesText += "----------------\n";
            salesText += name + "\n";
            salesText += "Venda dia  : " + Globals.floatToCultureString(Lotinho.total_amount) + "\n";
            // In this section the credit commission line comes before the plain commission line;
            // the values are unaffected.
            salesText += "Comissão cr: -" + Globals.floatToCultureString(Lotinho.online_comission) + "\n";
            salesText += "Comissão   : -" + Globals.floatToCultureString(Lotinho.v_comission) + "\n";
            salesText += "Prêmios    : " + Globals.floatToCultureString(Lotinho.total_prize + Lotinho.total_pre_prize) + "\n";
            salesText += "Estorno    : -" + Globals.floatToCultureString(Lotinho.chargeback) + "\n";
            salesText += "Est com    : " + Globals.floatToCultureString(Lotinho.comission_chargeback) + "\n";
            salesText += "----------------\n";
            for (com.lanvitix.lotinha.classes.RaffleInfo raffle : Lotinho.RaffleAmounts) {
                salesText += Globals.dateToString(raffle.Date, "dd/MM") + " " + Globals.rightPadding(raffle.Name, " ", 7) + "  " + Globals.floatToCultureString(raffle.TotalAmount) + "\n";
            }
            salesText += "----------------\n";
            salesText += "PRÊMIOS PAGOS" + "\n";
            if (Lotinho.Prizes != null && !Lotinho.Prizes.isEmpty())
                for (com.lanvitix.lotinha.classes.Betslip bet : Lotinho.Prizes) {
                    try {
                        com.lanvitix.lotinha.classes.RaffleInfo raffle = bet.Raffles.get(0);
                        salesText += Globals.rightPadding(raffle.Name, " ", 7) + " " + Globals.leftPadding(String.valueOf(bet.Id), " ", 6) + "  " + Globals.floatToCultureString(bet.Return) + "\n";
                    } catch (Exception ignored) {}
                }
            else
                salesText += "** INEXISTENTE **" + "\n";
            salesText += "----------------\n";
        }

        // Keno20 sales section with the same raffle and prize row format.
        if (Globals.userInfo.Region.Keno20Available) {
            final String name = context.getString(R.string.keno20);

            salesText += "----------------\n";
            salesText += name + "\n";
            salesText += "Venda dia  : " + Globals.floatToCultureString(Keno20.total_amount) + "\n";
            salesText += "Comissão   : -" + Globals.floatToCultureString(Keno20.v_comission) + "\n";
            salesText += "Comissão cr: -" + Globals.floatToCultureString(Keno20.online_comission) + "\n";
            salesText += "Prêmios    : " + Globals.floatToCultureString(Keno20.total_prize + Keno20.total_pre_prize) + "\n";
            // Printed without the literal minus, so the chargeback shows as a plain value here.
            salesText += "Estorno    : " + Globals.floatToCultureString(Keno20.chargeback) + "\n";
            salesText += "Est com    : " + Globals.floatToCultureString(Keno20.comission_chargeback) + "\n";
            salesText += "----------------\n";
            for (com.lanvitix.keno20.classes.RaffleInfo raffle : Keno20.RaffleAmounts) {
                salesText += Globals.dateToString(raffle.Date, "dd/MM") + " " + Globals.rightPadding(raffle.Name, " ", 7) + "  " + Globals.floatToCultureString(raffle.TotalAmount) + "\n";
            }
            salesText += "----------------\n";
            salesText += "PRÊMIOS PAGOS" + "\n";
            if (Keno20.Prizes != null && !Keno20.Prizes.isEmpty())
                for (com.lanvitix.keno20.classes.Betslip bet : Keno20.Prizes) {
                    try {
                        com.lanvitix.keno20.classes.RaffleInfo raffle = bet.Raffles.get(0);
                        salesText += Globals.rightPadding(raffle.Name, " ", 7) + " " + Globals.leftPadding(String.valueOf(bet.Id), " ", 6) + "  " + Globals.floatToCultureString(bet.Return) + "\n";
                    } catch (Exception ignored) {}
                }
            else
                salesText += "** INEXISTENTE **" + "\n";
            salesText += "----------------\n";
        }

        // QuinaBr sales section.
        if (Globals.userInfo.Region.QuinaBrAvailable) {
            final String name = context.getString(R.string.quinabr);

            salesText += "----------------\n";
            salesText += name + "\n";
            salesText += "Venda dia  : " + Globals.floatToCultureString(QuinaBr.total_amount) + "\n";
            salesText += "Comissão   : -" + Globals.floatToCultureString(QuinaBr.v_comission) + "\n";
            salesText += "Comissão cr: -" + Globals.floatToCultureString(QuinaBr.online_comission) + "\n";
            salesText += "Prêmios    : " + Globals.floatToCultureString(QuinaBr.total_prize + QuinaBr.total_pre_prize) + "\n";
            salesText += "Estorno    : " + Globals.floatToCultureString(QuinaBr.chargeback) + "\n";
            salesText += "Est com    : " + Globals.floatToCultureString(QuinaBr.comission_chargeback) + "\n";
            salesText += "----------------\n";
            // A null RaffleAmounts here just omits the raffle rows, leaving the two separator
            // lines next to each other.
            if (QuinaBr.RaffleAmounts != null)
                for (com.lanvitix.quinabr.classes.RaffleInfo raffle : QuinaBr.RaffleAmounts) {
                    salesText += Globals.dateToString(raffle.Date, "dd/MM") + " " + Globals.rightPadding(raffle.Name, " ", 7) + "  " + Globals.floatToCultureString(raffle.TotalAmount) + "\n";
                }
            salesText += "----------------\n";
            salesText += "PRÊMIOS PAGOS" + "\n";
            if (QuinaBr.Prizes != null && !QuinaBr.Prizes.isEmpty())
                for (com.lanvitix.quinabr.classes.Betslip bet : QuinaBr.Prizes) {
                    try {
                        com.lanvitix.quinabr.classes.RaffleInfo raffle = bet.Raffles.get(0);
                        salesText += Globals.rightPadding(raffle.Name, " ", 7) + " " + Globals.leftPadding(String.valueOf(bet.Id), " ", 6) + "  " + Globals.floatToCultureString(bet.Return) + "\n";
                    } catch (Exception ignored) {}
                }
            else
                salesText += "** INEXISTENTE **" + "\n";
            salesText += "----------------\n";
        }

        // FutebolFacil raffles again use this package's RaffleInfo for the loop.
        if (Globals.userInfo.Region.FutebolFacilAvailable) {
            final String name = context.getString(R.string.futebolfacil);

            salesText += "----------------\n";
            salesText += name + "\n";
            salesText += "Venda dia  : " + Globals.floatToCultureString(FutebolFacil.total_amount) + "\n";
            salesText += "Comissão   : -" + Globals.floatToCultureString(FutebolFacil.v_comission) + "\n";
            salesText += "Comissão cr: -" + Globals.floatToCultureString(FutebolFacil.online_comission) + "\n";
            salesText += "Prêmios    : " + Globals.floatToCultureString(FutebolFacil.total_prize + FutebolFacil.total_pre_prize) + "\n";
            salesText += "Estorno    : " + Globals.floatToCultureString(FutebolFacil.chargeback) + "\n";
            salesText += "Est com    : " + Globals.floatToCultureString(FutebolFacil.comission_chargeback) + "\n";
            salesText += "----------------\n";
            for (RaffleInfo raffle : FutebolFacil.RaffleAmounts) {
                salesText += Globals.dateToString(raffle.Date, "dd/MM") + " " + Globals.rightPadding(raffle.Name, " ", 7) + "  " + Globals.floatToCultureString(raffle.TotalAmount) + "\n";
            }
            salesText += "----------------\n";
            salesText += "PRÊMIOS PAGOS" + "\n";
            if (FutebolFacil.Prizes != null && !FutebolFacil.Prizes.isEmpty())
                for (com.lanvitix.ff.classes.Betslip bet : FutebolFacil.Prizes) {
                    try {
                        com.lanvitix.ff.classes.RaffleInfo raffle = bet.Raffles.get(0);
                        salesText += Globals.rightPadding(raffle.Name, " ", 7) + " " + Globals.leftPadding(String.valueOf(bet.Id), " ", 6) + "  " + Globals.floatToCultureString(bet.Return) + "\n";
                    } catch (Exception ignored) {}
                }
            else
                salesText += "** INEXISTENTE **" + "\n";
            salesText += "----------------\n";
        }

        // Rifa sales section, using ClosingDate and the single Raffle per betslip, as in
        // printAsClient.
        if (Globals.userInfo.Region.RifaAvailable) {
            final String name = context.getString(R.string.rifa);

            salesText += "----------------\n";
            salesText += name + "\n";
            salesText += "Venda dia  : " + Globals.floatToCultureString(Rifa.total_amount) + "\n";
            salesText += "Comissão   : -" + Globals.floatToCultureString(Rifa.v_comission) + "\n";
            salesText += "Comissão cr: -" + Globals.floatToCultureString(Rifa.online_comission) + "\n";
            salesText += "Prêmios    : " + Globals.floatToCultureString(Rifa.total_prize + Rifa.total_pre_prize) + "\n";
            salesText += "Estorno    : " + Globals.floatToCultureString(Rifa.chargeback) + "\n";
            salesText += "Est com    : " + Globals.floatToCultureString(Rifa.comission_chargeback) + "\n";
            salesText += "----------------\n";
            for (com.lanvitix.rifa.classes.RaffleInfo raffle : Rifa.RaffleAmounts) {
                // Each raffle row shows the closing date as dd/MM, then the name and the total.
                salesText += Globals.dateToString(raffle.ClosingDate, "dd/MM") + " " + Globals.rightPadding(raffle.Name, " ", 7) + "  " + Globals.floatToCultureString(raffle.TotalAmount) + "\n";
            }
            salesText += "----------------\n";
            salesText += "PRÊMIOS PAGOS" + "\n";
            if (Rifa.Prizes != null && !Rifa.Prizes.isEmpty())
                for (com.lanvitix.rifa.classes.Betslip bet : Rifa.Prizes) {
                    try {
                        // A null Raffle throws on raffle.Name, and the catch drops just that row.
                        com.lanvitix.rifa.classes.RaffleInfo raffle = bet.Raffle;
                        salesText += Globals.rightPadding(raffle.Name, " ", 7) + " " + Globals.leftPadding(String.valueOf(bet.Id), " ", 6) + "  " + Globals.floatToCultureString(bet.Return) + "\n";
                    } catch (Exception ignored) {}
                }
            else
                salesText += "** INEXISTENTE **" + "\n";
            salesText += "----------------\n";
        }

        // Agent summary first, per-game sales second, matching the order printAsClient returns.
        return new String[]{agentText, salesText };
    }
}
