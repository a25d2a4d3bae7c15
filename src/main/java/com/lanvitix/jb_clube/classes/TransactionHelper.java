/*
 * Wraps each server call in one method that fills a parameter map, issues a GET through
 * Globals.netServices under a "?f=" function name, and returns the Volley Request that call gives
 * back. Every reply runs through the same handler shape. A failed or null network result becomes a
 * generic error, and a body starting with NOK becomes a failure carrying the server's own text.
 * Any other body is parsed into the type that call expects. The outcome is packed into a
 * TransactionResult and passed once to the optional TransactionCallback. The class keeps no state,
 * so its methods can be called in any order and repeatedly; the only shared state it reads is in
 * Globals.
 */
package com.lanvitix.jb_clube.classes;

import android.content.Context;

import com.android.volley.Request;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Has no fields, so one instance can serve any number of overlapping requests. An instance is
 * still needed because TransactionResult is a non-static inner class and every handler here
 * creates one. Callers get the outcome only through the callback; the returned value is the
 * request itself, not its result.
 */
public class TransactionHelper {
    /**
     * Fetches one stored slip by its id and code, and lets the code alone pick which product's
     * Betslip parser reads the body. On success Data holds that product's Betslip object, so the
     * callback must cast it according to the same first character the caller passed in.
     */
    public Request getTicket(Context context, String ticketID, String code, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        // String.valueOf on a String argument changes nothing except that a null id is sent as the
        // text "null"; cancelTicket puts its id into the map directly instead.
        p.put("ticket_id", String.valueOf(ticketID));
        p.put("code", code);

        // The lambda runs when netServices completes. Success and a non-null ResponseData are both
        // checked before the body is cast to String, so a missing body never reaches the parsing
        // code.
        return Globals.netServices.get("?f=getBetslip", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    // The failure text is the body after its first four characters, that is after
                    // NOK and the single character that follows it; for a body "NOK:abc" the
                    // callback receives "abc". Every handler in this class strips the prefix the
                    // same way.
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    // the first digit of the code selects the product
                    if (code.startsWith("1")) {
                        // Digit table used here and again in getLastUserTicket: 1 reads this
                        // package's Betslip, 2 seninha, 3 quininha, 4 keno20, 6 lotinha, 7 rifa, 8
                        // quinabr, 9 ff and 0 super4. Only the caller's code is consulted, never
                        // the body, so the body is always read with the type the code's first
                        // character names.
                        Betslip ts = null;

                        try {
                            ts = Betslip.fromJson((String) nri.ResponseData);
                        } catch (JSONException ex) {
                            // A body that fromJson rejects leaves ts null once the stack trace is
                            // printed. The null check below then turns it into the generic error,
                            // so the exception never reaches netServices.
                            ex.printStackTrace();
                        }

                        // One test covers both a JSONException and a null returned by fromJson, so
                        // either ends as houve_um_erro with no detail from the server.
                        if (ts != null)
                            tr = new TransactionResult(true, ts);
                        else
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else if (code.startsWith("2")) {
                        // This branch and each one after it repeat the parse, catch and null-check
                        // sequence with its own product's Betslip type, which is why each declares
                        // a separate local. A further product needs a branch in this chain and a
                        // matching one in getLastUserTicket.
                        com.lanvitix.seninha.classes.Betslip bs = null;

                        try {
                            bs = com.lanvitix.seninha.classes.Betslip.fromJson((String) nri.ResponseData);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        if (bs != null)
                            tr = new TransactionResult(true, bs);
                        else
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else if (code.startsWith("3")) {
                        com.lanvitix.quininha.classes.Betslip bs = null;

                        try {
                            bs = com.lanvitix.quininha.classes.Betslip.fromJson((String) nri.ResponseData);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        if (bs != null)
                            tr = new TransactionResult(true, bs);
                        else
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else if (code.startsWith("4")) {
                        com.lanvitix.keno20.classes.Betslip bs = null;

                        try {
                            bs = com.lanvitix.keno20.classes.Betslip.fromJson((String) nri.ResponseData);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        if (bs != null)
                            tr = new TransactionResult(true, bs);
                        else
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else if (code.startsWith("6")) {
                        com.lanvitix.lotinha.classes.Betslip bs = null;

                        try {
                            bs = com.lanvitix.lotinha.classes.Betslip.fromJson((String) nri.ResponseData);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        if (bs != null)
                            tr = new TransactionResult(true, bs);
                        else
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else if (code.startsWith("7")) {
                        com.lanvitix.rifa.classes.Betslip bs = null;

                        try {
                            bs = com.lanvitix.rifa.classes.Betslip.fromJson((String) nri.ResponseData);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        if (bs != null)
                            tr = new TransactionResult(true, bs);
                        else
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else if (code.startsWith("8")) {
                        com.lanvitix.quinabr.classes.Betslip bs = null;

                        try {
                            bs = com.lanvitix.quinabr.classes.Betslip.fromJson((String) nri.ResponseData);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        if (bs != null)
                            tr = new TransactionResult(true, bs);
                        else
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else if (code.startsWith("9")) {
                        com.lanvitix.ff.classes.Betslip bs = null;

                        try {
                            bs = com.lanvitix.ff.classes.Betslip.fromJson((String) nri.ResponseData);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        if (bs != null)
                            tr = new TransactionResult(true, bs);
                        else
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else if (code.startsWith("0")) {
                        // Here the super4 slip is passed on exactly as parsed; the AgentName and
                        // PrintVia stamping done in getLastUserTicket's super4 branch is not
                        // applied on this path.
                        com.lanvitix.super4.classes.Betslip bs = null;

                        try {
                            bs = com.lanvitix.super4.classes.Betslip.fromJson((String) nri.ResponseData);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        if (bs != null)
                            tr = new TransactionResult(true, bs);
                        else
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else {
                        // Reached for a first character of 5, any non-digit, or an empty code,
                        // since startsWith on an empty string is false for every digit. The user
                        // then gets the bilhete_invalido text rather than the generic error, even
                        // though the server answered without NOK.
                        tr = new TransactionResult(false, context.getString(R.string.bilhete_invalido));
                    }
                }
            } else {
                // Covers a transport failure reported through nri.Success and a successful call
                // with no body. Both produce the same houve_um_erro message, so callers cannot
                // tell them apart from the result.
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            // With a null callback the request is still sent and the reply still parsed; only the
            // outcome is dropped. The same guard ends every handler in this class.
            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Loads the most recent slip of the current user without parameters. Because the product isn't
     * known beforehand, its digit is read out of the raw body before any JSON parsing, and then
     * the same digit table as getTicket applies.
     */
    public Request getLastUserTicket(Context context, final TransactionCallback callback) {
        return Globals.netServices.get("?f=getLastUserTicket", null, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                }
                else {
                    // the ticket code is read straight from the raw JSON, right after the "code" key
                    int idx = ((String) nri.ResponseData).indexOf("code");
                    // Takes six characters starting seven past the first occurrence of the text
                    // code anywhere in the body, which matches the compact form code":" with no
                    // spaces. For a body beginning {"code":"123456" the key sits at index 2, so
                    // characters 9 to 14 give "123456". Only the first of those characters is used
                    // below.
                    String code = ((String) nri.ResponseData).substring(idx + 7, idx + 13);

                    // Same mapping as getTicket, applied to the character pulled from the body
                    // rather than to a caller argument.
                    if (code.startsWith("1")) {
                        Betslip ts = null;

                        try {
                            ts = Betslip.fromJson((String) nri.ResponseData);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        if (ts != null)
                            tr = new TransactionResult(true, ts);
                        else
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else if (code.startsWith("2")) {
                        com.lanvitix.seninha.classes.Betslip bs = null;

                        try {
                            bs = com.lanvitix.seninha.classes.Betslip.fromJson((String) nri.ResponseData);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        if (bs != null)
                            tr = new TransactionResult(true, bs);
                        else
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else if (code.startsWith("3")) {
                        com.lanvitix.quininha.classes.Betslip bs = null;

                        try {
                            bs = com.lanvitix.quininha.classes.Betslip.fromJson((String) nri.ResponseData);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        if (bs != null)
                            tr = new TransactionResult(true, bs);
                        else
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else if (code.startsWith("4")) {
                        com.lanvitix.keno20.classes.Betslip bs = null;

                        try {
                            bs = com.lanvitix.keno20.classes.Betslip.fromJson((String) nri.ResponseData);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        if (bs != null)
                            tr = new TransactionResult(true, bs);
                        else
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else if (code.startsWith("6")) {
                        com.lanvitix.lotinha.classes.Betslip bs = null;

                        try {
                            bs = com.lanvitix.lotinha.classes.Betslip.fromJson((String) nri.ResponseData);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        if (bs != null)
                            tr = new TransactionResult(true, bs);
                        else
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else if (code.startsWith("7")) {
                        com.lanvitix.rifa.classes.Betslip bs = null;

                        try {
                            bs = com.lanvitix.rifa.classes.Betslip.fromJson((String) nri.ResponseData);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        if (bs != null)
                            tr = new TransactionResult(true, bs);
                        else
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else if (code.startsWith("8")) {
                        com.lanvitix.quinabr.classes.Betslip bs = null;

                        try {
                            bs = com.lanvitix.quinabr.classes.Betslip.fromJson((String) nri.ResponseData);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        if (bs != null)
                            tr = new TransactionResult(true, bs);
                        else
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else if (code.startsWith("9")) {
                        com.lanvitix.ff.classes.Betslip bs = null;

                        try {
                            bs = com.lanvitix.ff.classes.Betslip.fromJson((String) nri.ResponseData);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        if (bs != null)
                            tr = new TransactionResult(true, bs);
                        else
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else if (code.startsWith("0")) {
                        com.lanvitix.super4.classes.Betslip bs = null;

                        try {
                            bs = com.lanvitix.super4.classes.Betslip.fromJson((String) nri.ResponseData);
                            // Stamps the four nested slips with the logged-in user's name and the
                            // same PrintVia value, 2, before the result is handed on. These lines
                            // sit inside the try after the parse, so they run only when fromJson
                            // returned without throwing, and they need Globals.userInfo to be
                            // loaded.
                            bs.Bola5Betslip.AgentName = Globals.userInfo.Username;
                            bs.Bola6Betslip.AgentName = Globals.userInfo.Username;
                            bs.Keno20Betslip.AgentName = Globals.userInfo.Username;
                            bs.LotBetslip.AgentName = Globals.userInfo.Username;
                            bs.Bola5Betslip.PrintVia = 2;
                            bs.Bola6Betslip.PrintVia = 2;
                            bs.Keno20Betslip.PrintVia = 2;
                            bs.LotBetslip.PrintVia = 2;
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        if (bs != null)
                            tr = new TransactionResult(true, bs);
                        else
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else {
                        // Same bilhete_invalido outcome as in getTicket, here for a first
                        // character taken from the body.
                        tr = new TransactionResult(false, context.getString(R.string.bilhete_invalido));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Loads the last slip without parameters and always reads it with this package's Betslip, with
     * no digit dispatch, so on success Data is always that type.
     */
    public Request getLastTicket(Context context, final TransactionCallback callback) {
        return Globals.netServices.get("?f=getLastBetslip", null, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    Betslip ts = null;

                    try {
                        ts = Betslip.fromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (ts != null)
                        tr = new TransactionResult(true, ts);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Asks the server to cancel the slip named by id and code. No object is parsed from the reply;
     * only a status string is checked.
     */
    public Request cancelTicket(Context context, String ticketID, String code, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("ticket_id", ticketID);
        p.put("code", code);

        return Globals.netServices.get("?f=cancelBetslip", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                String resp = (String) nri.ResponseData;
                if (resp.startsWith("NOK")) {
                    tr = new TransactionResult(false, resp.substring(4));
                } else if (resp.equals("OK")) {
                    // Success needs the body to be exactly OK, case and whitespace included. Data
                    // is null here, so callers must not read it after a successful cancel.
                    tr = new TransactionResult(true, null);
                } else {
                    // Any body that is neither NOK-prefixed nor exactly OK, for example "OK " with
                    // a trailing space, is reported as the generic error.
                    tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Loads winning slips of this package's product; on success Data is an ArrayList of this
     * package's Betslip.
     */
    public Request getWinnerTickets(Context context, final TransactionCallback callback) {
        return Globals.netServices.get("?f=getWinnerTickets", null, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    ArrayList<Betslip> tickets = null;

                    try {
                        tickets = Betslip.arrayFromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    // Only a null list counts as failure. A non-null list with no elements is
                    // passed on as a successful result, so callers handle the empty case
                    // themselves.
                    if (tickets != null)
                        tr = new TransactionResult(true, tickets);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Requests one page of online slips. offset is the start position and size is sent under the
     * quantity key, so offset 20 and size 10 send "20" and "10". type and productID are forwarded
     * as decimal text.
     */
    public Request getOnlineTickets(Context context, int offset, int size, int type, int productID, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("offset", String.valueOf(offset));
        p.put("quantity", String.valueOf(size));
        p.put("type", String.valueOf(type));
        p.put("product", String.valueOf(productID));

        return Globals.netServices.get("?f=getOnlineTickets", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    MultiItemsReturn data = null;

                    try {
                        // Unlike the plain list calls, this body is read as a single
                        // MultiItemsReturn object, and that object is what Data carries on
                        // success.
                        data = MultiItemsReturn.fromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (data != null)
                        tr = new TransactionResult(true, data);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Same flow as getWinnerTickets, but the body is parsed with rifa's Betslip array parser, so
     * Data is a list of rifa Betslip objects.
     */
    public Request getRifaWinnerTickets(Context context, final TransactionCallback callback) {
        return Globals.netServices.get("?f=getRifaWinnerTickets", null, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    ArrayList<com.lanvitix.rifa.classes.Betslip> tickets = null;

                    try {
                        tickets = com.lanvitix.rifa.classes.Betslip.arrayFromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (tickets != null)
                        tr = new TransactionResult(true, tickets);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Same flow as getWinnerTickets with quininha's Betslip array parser; Data's element type
     * follows that parser.
     */
    public Request getQuinaWinnerTickets(Context context, final TransactionCallback callback) {
        return Globals.netServices.get("?f=getQuinaWinnerTickets", null, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    ArrayList<com.lanvitix.quininha.classes.Betslip> tickets = null;

                    try {
                        tickets = com.lanvitix.quininha.classes.Betslip.arrayFromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (tickets != null)
                        tr = new TransactionResult(true, tickets);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Same flow as getWinnerTickets with quinabr's Betslip array parser; only the function name
     * and element type differ.
     */
    public Request getQuinaBrWinnerTickets(Context context, final TransactionCallback callback) {
        return Globals.netServices.get("?f=getQuinaBrWinnerTickets", null, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    ArrayList<com.lanvitix.quinabr.classes.Betslip> tickets = null;

                    try {
                        tickets = com.lanvitix.quinabr.classes.Betslip.arrayFromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (tickets != null)
                        tr = new TransactionResult(true, tickets);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Same flow as getWinnerTickets with ff's Betslip array parser, so Data holds ff Betslip
     * objects.
     */
    public Request getFfWinnerTickets(Context context, final TransactionCallback callback) {
        return Globals.netServices.get("?f=getFfWinnerTickets", null, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    ArrayList<com.lanvitix.ff.classes.Betslip> tickets = null;

                    try {
                        tickets = com.lanvitix.ff.classes.Betslip.arrayFromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (tickets != null)
                        tr = new TransactionResult(true, tickets);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Same flow as getWinnerTickets with seninha's Betslip array parser, so Data holds seninha
     * Betslip objects.
     */
    public Request getSenaWinnerTickets(Context context, final TransactionCallback callback) {
        return Globals.netServices.get("?f=getSenaWinnerTickets", null, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    ArrayList<com.lanvitix.seninha.classes.Betslip> tickets = null;

                    try {
                        tickets = com.lanvitix.seninha.classes.Betslip.arrayFromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (tickets != null)
                        tr = new TransactionResult(true, tickets);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Same flow as getWinnerTickets; the body is parsed with lotinha's Betslip array parser, so
     * Data holds lotinha Betslip objects.
     */
    public Request getLotinhoWinnerTickets(Context context, final TransactionCallback callback) {
        return Globals.netServices.get("?f=getLotinhoWinnerTickets", null, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    ArrayList<com.lanvitix.lotinha.classes.Betslip> tickets = null;

                    try {
                        tickets = com.lanvitix.lotinha.classes.Betslip.arrayFromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (tickets != null)
                        tr = new TransactionResult(true, tickets);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Same flow as getWinnerTickets with keno20's Betslip array parser, so Data holds keno20
     * Betslip objects.
     */
    public Request getKeno20WinnerTickets(Context context, final TransactionCallback callback) {
        return Globals.netServices.get("?f=getKeno20WinnerTickets", null, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    ArrayList<com.lanvitix.keno20.classes.Betslip> tickets = null;

                    try {
                        tickets = com.lanvitix.keno20.classes.Betslip.arrayFromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (tickets != null)
                        tr = new TransactionResult(true, tickets);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Lists the current user's slips for one day. Only the calendar date is sent, in yyyy-MM-dd
     * form, and the time of day is dropped. The formatter is built per call with the default
     * locale and default time zone, so the Calendar's own zone does not affect the text sent.
     */
    public Request getMyTickets(Context context, Calendar date, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        p.put("date", sdf.format(date.getTime()));

        return Globals.netServices.get("?f=getMyTickets", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    ArrayList<Betslip> tickets = null;

                    try {
                        tickets = Betslip.arrayFromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (tickets != null)
                        tr = new TransactionResult(true, tickets);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Pages through the user's slips with type fixed to "1" and reads the body with this package's
     * Betslip, the same type getTicket uses for codes starting with 1. offset and size are sent as
     * in getOnlineTickets, with size under quantity.
     */
    public Request getJBUserTickets(Context context, int offset, int size, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("type", "1");
        p.put("offset", String.valueOf(offset));
        p.put("quantity", String.valueOf(size));

        return Globals.netServices.get("?f=getUserTickets", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    ArrayList<Betslip> tickets = null;

                    try {
                        tickets = Betslip.arrayFromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (tickets != null)
                        tr = new TransactionResult(true, tickets);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Same getUserTickets function with type "2"; the body is read with seninha's Betslip,
     * matching the type getTicket picks for codes starting with 2.
     */
    public Request getSenaUserTickets(Context context, int offset, int size, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("type", "2");
        p.put("offset", String.valueOf(offset));
        p.put("quantity", String.valueOf(size));

        return Globals.netServices.get("?f=getUserTickets", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    ArrayList<com.lanvitix.seninha.classes.Betslip> tickets = null;

                    try {
                        tickets = com.lanvitix.seninha.classes.Betslip.arrayFromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (tickets != null)
                        tr = new TransactionResult(true, tickets);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Same getUserTickets function with type "3"; the body is read with quininha's Betslip,
     * matching digit 3 in getTicket's table.
     */
    public Request getQuinaUserTickets(Context context, int offset, int size, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("type", "3");
        p.put("offset", String.valueOf(offset));
        p.put("quantity", String.valueOf(size));

        return Globals.netServices.get("?f=getUserTickets", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    ArrayList<com.lanvitix.quininha.classes.Betslip> tickets = null;

                    try {
                        tickets = com.lanvitix.quininha.classes.Betslip.arrayFromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (tickets != null)
                        tr = new TransactionResult(true, tickets);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            }
            else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Loads financial history items for one day. The date goes through Globals.dateToString with
     * the same yyyy-MM-dd pattern that getMyTickets formats by hand, and Data is an ArrayList of
     * FinHistoryItem.
     */
    public Request getFinHistory(Context context, Calendar date, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("date", Globals.dateToString(date, "yyyy-MM-dd"));

        return Globals.netServices.get("?f=getFinHistory", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    ArrayList<FinHistoryItem> data = null;

                    try {
                        data = FinHistoryItem.arrayFromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (data != null)
                        tr = new TransactionResult(true, data);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Marks a rifa slip as paid, authorised by a picker's username and password sent alongside the
     * numeric id.
     */
    public Request setRifaTicketPaidByPicker(Context context, int ticketID, String pickerUserName, String pickerPwd, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("ticket_id", String.valueOf(ticketID));
        // String.valueOf turns a null username or password into the text "null" instead of leaving
        // the key out of the map.
        p.put("username", String.valueOf(pickerUserName));
        p.put("password", String.valueOf(pickerPwd));

        return Globals.netServices.get("?f=setRifaTicketPaidByPicker", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    // Nothing is parsed here. Any body not starting with NOK counts as success and
                    // is passed through unchanged as a String in Data, the same rule every
                    // paid-marking method in this class follows.
                    tr = new TransactionResult(true, (String) nri.ResponseData);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Counterpart of setRifaTicketPaidByPicker for this package's own product; the same three keys
     * are sent and the raw reply string becomes Data.
     */
    public Request setTicketPaidByPicker(Context context, int ticketID, String pickerUserName, String pickerPwd, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("ticket_id", String.valueOf(ticketID));
        p.put("username", String.valueOf(pickerUserName));
        p.put("password", String.valueOf(pickerPwd));

        return Globals.netServices.get("?f=setTicketPaidByPicker", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    tr = new TransactionResult(true, (String) nri.ResponseData);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Seninha counterpart of setTicketPaidByPicker, differing only in the function name it sends.
     */
    public Request setSenaTicketPaidByPicker(Context context, int ticketID, String pickerUserName, String pickerPwd, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("ticket_id", String.valueOf(ticketID));
        p.put("username", String.valueOf(pickerUserName));
        p.put("password", String.valueOf(pickerPwd));

        return Globals.netServices.get("?f=setSenaTicketPaidByPicker", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    tr = new TransactionResult(true, (String) nri.ResponseData);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Lotinho counterpart of setTicketPaidByPicker, differing only in the function name;
     * credentials and id go out the same way.
     */
    public Request setLotinhoTicketPaidByPicker(Context context, int ticketID, String pickerUserName, String pickerPwd, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("ticket_id", String.valueOf(ticketID));
        p.put("username", String.valueOf(pickerUserName));
        p.put("password", String.valueOf(pickerPwd));

        return Globals.netServices.get("?f=setLotinhoTicketPaidByPicker", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    tr = new TransactionResult(true, (String) nri.ResponseData);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Keno20 counterpart of setTicketPaidByPicker, differing only in the function name it sends.
     */
    public Request setKeno20TicketPaidByPicker(Context context, int ticketID, String pickerUserName, String pickerPwd, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("ticket_id", String.valueOf(ticketID));
        p.put("username", String.valueOf(pickerUserName));
        p.put("password", String.valueOf(pickerPwd));

        return Globals.netServices.get("?f=setKeno20TicketPaidByPicker", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    tr = new TransactionResult(true, (String) nri.ResponseData);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Quina counterpart of setTicketPaidByPicker, differing only in the function name it sends.
     */
    public Request setQuinaTicketPaidByPicker(Context context, int ticketID, String pickerUserName, String pickerPwd, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("ticket_id", String.valueOf(ticketID));
        p.put("username", String.valueOf(pickerUserName));
        p.put("password", String.valueOf(pickerPwd));

        return Globals.netServices.get("?f=setQuinaTicketPaidByPicker", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    tr = new TransactionResult(true, (String) nri.ResponseData);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * QuinaBr counterpart of setTicketPaidByPicker, differing only in the function name it sends.
     */
    public Request setQuinaBrTicketPaidByPicker(Context context, int ticketID, String pickerUserName, String pickerPwd, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("ticket_id", String.valueOf(ticketID));
        p.put("username", String.valueOf(pickerUserName));
        p.put("password", String.valueOf(pickerPwd));

        return Globals.netServices.get("?f=setQuinaBrTicketPaidByPicker", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    tr = new TransactionResult(true, (String) nri.ResponseData);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Ff counterpart of setTicketPaidByPicker, differing only in the function name it sends.
     */
    public Request setFfTicketPaidByPicker(Context context, int ticketID, String pickerUserName, String pickerPwd, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("ticket_id", String.valueOf(ticketID));
        p.put("username", String.valueOf(pickerUserName));
        p.put("password", String.valueOf(pickerPwd));

        return Globals.netServices.get("?f=setFfTicketPaidByPicker", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    tr = new TransactionResult(true, (String) nri.ResponseData);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Marks a slip of this package's product paid using only its id, without the picker
     * credentials that setTicketPaidByPicker sends. Any non-NOK body counts as success and becomes
     * Data as a String, whereas cancelTicket insists on an exact OK.
     */
    public Request setTicketPaid(Context context, int ticketID, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("ticket_id", String.valueOf(ticketID));

        return Globals.netServices.get("?f=setTicketPaid", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    tr = new TransactionResult(true, (String) nri.ResponseData);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Seninha counterpart of setTicketPaid; only the ticket_id key and the function name are sent.
     */
    public Request setSenaTicketPaid(Context context, int ticketID, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("ticket_id", String.valueOf(ticketID));

        return Globals.netServices.get("?f=setSenaTicketPaid", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    tr = new TransactionResult(true, (String) nri.ResponseData);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Quina counterpart of setTicketPaid; it sends the same single key and passes back the raw
     * reply.
     */
    public Request setQuinaTicketPaid(Context context, int ticketID, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("ticket_id", String.valueOf(ticketID));

        return Globals.netServices.get("?f=setQuinaTicketPaid", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    tr = new TransactionResult(true, (String) nri.ResponseData);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Lotinho counterpart of setTicketPaid; it sends the same single key and passes back the raw
     * reply.
     */
    public Request setLotinhoTicketPaid(Context context, int ticketID, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("ticket_id", String.valueOf(ticketID));

        return Globals.netServices.get("?f=setLotinhoTicketPaid", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    tr = new TransactionResult(true, (String) nri.ResponseData);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Keno20 counterpart of setTicketPaid; it sends the same single key and passes back the raw
     * reply.
     */
    public Request setKeno20TicketPaid(Context context, int ticketID, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("ticket_id", String.valueOf(ticketID));

        return Globals.netServices.get("?f=setKeno20TicketPaid", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    tr = new TransactionResult(true, (String) nri.ResponseData);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * QuinaBr counterpart of setTicketPaid; it sends the same single key and passes back the raw
     * reply.
     */
    public Request setQuinaBrTicketPaid(Context context, int ticketID, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("ticket_id", String.valueOf(ticketID));

        return Globals.netServices.get("?f=setQuinaBrTicketPaid", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    tr = new TransactionResult(true, (String) nri.ResponseData);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Rifa counterpart of setTicketPaid; it sends the same single key and passes back the raw reply.
     */
    public Request setRifaTicketPaid(Context context, int ticketID, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("ticket_id", String.valueOf(ticketID));

        return Globals.netServices.get("?f=setRifaTicketPaid", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    tr = new TransactionResult(true, (String) nri.ResponseData);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Ff counterpart of setTicketPaid; it sends the same single key and passes back the raw reply.
     */
    public Request setFfTicketPaid(Context context, int ticketID, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("ticket_id", String.valueOf(ticketID));

        return Globals.netServices.get("?f=setFfTicketPaid", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    tr = new TransactionResult(true, (String) nri.ResponseData);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Fetches the balance for a range: from goes under the date key and to under the to key, both
     * as yyyy-MM-dd in the default time zone. Both Calendars are formatted before the request
     * exists, so neither can be null.
     */
    public Request getBalance(Context context, Calendar from, Calendar to, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        p.put("date", sdf.format(from.getTime()));
        p.put("to", sdf.format(to.getTime()));

        return Globals.netServices.get("?f=getFinBalanceRange", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    BalanceInfo data = null;

                    try {
                        data = BalanceInfo.fromJson((String) nri.ResponseData);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (data != null)
                        tr = new TransactionResult(true, data);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Latest balance, requested without parameters and parsed with the same BalanceInfo type as
     * getBalance.
     */
    public Request getLastBalance(Context context, final TransactionCallback callback) {
        return Globals.netServices.get("?f=getLastBalance", null, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    BalanceInfo data = null;

                    try {
                        data = BalanceInfo.fromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (data != null)
                        tr = new TransactionResult(true, data);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Checks a picker's credentials. On success Data is the UserInfo parsed from the body;
     * Globals.userInfo is not touched, so the caller decides what to keep.
     */
    public Request pickerLogin(Context context, String username, String pwd, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("username", username);
        p.put("password", pwd);

        return Globals.netServices.get("?f=pickerLogin", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    UserInfo pi = null;

                    try {
                        pi = UserInfo.fromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (pi != null)
                        tr = new TransactionResult(true, pi);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Records a pick of the given value and type for the picker whose credentials are sent. value
     * goes out through String.valueOf(float), so 10.5f is sent as "10.5" and 10f as "10.0". The
     * reply is read as PickInfo.
     */
    public Request pickerPick(Context context, String username, String pwd, float value, int type, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("username", username);
        p.put("password", pwd);
        p.put("value", String.valueOf(value));
        p.put("type", String.valueOf(type));

        return Globals.netServices.get("?f=pickerPick", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    PickInfo pi = null;

                    try {
                        pi = PickInfo.fromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (pi != null)
                        tr = new TransactionResult(true, pi);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Lists picks waiting to be collected. Only a password is sent, with no username, and the
     * reply is read as PicksToPickInfo.
     */
    public Request getPicksToPick(Context context, String pwd, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("password", pwd);

        return Globals.netServices.get("?f=getPicksToPick", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    PicksToPickInfo pi = null;

                    try {
                        pi = PicksToPickInfo.fromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (pi != null)
                        tr = new TransactionResult(true, pi);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Lists the picks tied to a password for one day, with the date formatted by
     * Globals.dateToString as yyyy-MM-dd; the reply is read as PickerPicksInfo.
     */
    public Request getPickerPicks(Context context, String pwd, Calendar date, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("password", pwd);
        p.put("date", Globals.dateToString(date, "yyyy-MM-dd"));

        return Globals.netServices.get("?f=getPickerPicks", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    PickerPicksInfo pi = null;

                    try {
                        pi = PickerPicksInfo.fromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (pi != null) {
                        tr = new TransactionResult(true, pi);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Submits a new slip. The slip is serialised by its toJson and sent as one string under the
     * json key, and the reply is read back with the same Betslip type. On success Data is
     * therefore the slip as the server returned it, not the object passed in.
     */
    public Request placeTicket(Context context, Betslip ts, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        try {
            p.put("json", ts.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return Globals.netServices.get("?f=placeBetslip", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    Betslip data = null;

                    try {
                        data = Betslip.fromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (data != null) {
                        tr = new TransactionResult(true, data);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Loads draw results for one date; on success Data is an ArrayList of this package's
     * RaffleInfo.
     */
    public Request getResults(Context context, Calendar date, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        // Every space in the text from Globals.toMysqlDate becomes T, so a date and a time
        // separated by a space arrive as one token joined by T; getResultsAll, getResultsSena,
        // getResultsQuina and getDebtInfo format their dates the same way.
        p.put("date", Globals.toMysqlDate(date).replace(" ", "T"));

        return Globals.netServices.get("?f=getResults", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    ArrayList<RaffleInfo> data = null;

                    try {
                        data = RaffleInfo.arrayFromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (data != null)
                        tr = new TransactionResult(true, data);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Loads results with a product id. A null date is sent as an empty date value rather than
     * being left out, and pid goes out as decimal text. The reply is a single ResultsInfo object,
     * not a list.
     */
    public Request getResultsAll(Context context, Calendar date, int pid, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("date", date == null ? "" : Globals.toMysqlDate(date).replace(" ", "T"));
        p.put("pid", String.valueOf(pid));

        return Globals.netServices.get("?f=getResultsAll", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    ResultsInfo data = null;

                    try {
                        data = ResultsInfo.fromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (data != null)
                        tr = new TransactionResult(true, data);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Same date handling as getResults, but the list is parsed with seninha's RaffleInfo type.
     */
    public Request getResultsSena(Context context, Calendar date, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("date", Globals.toMysqlDate(date).replace(" ", "T"));

        return Globals.netServices.get("?f=getResultsSena", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    ArrayList<com.lanvitix.seninha.classes.RaffleInfo> data = null;

                    try {
                        data = com.lanvitix.seninha.classes.RaffleInfo.arrayFromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (data != null)
                        tr = new TransactionResult(true, data);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Same date handling as getResults, but the list is parsed with quininha's RaffleInfo type.
     */
    public Request getResultsQuina(Context context, Calendar date, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("date", Globals.toMysqlDate(date).replace(" ", "T"));

        return Globals.netServices.get("?f=getResultsQuina", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    ArrayList<com.lanvitix.quininha.classes.RaffleInfo> data = null;

                    try {
                        data = com.lanvitix.quininha.classes.RaffleInfo.arrayFromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (data != null)
                        tr = new TransactionResult(true, data);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Calls getFinDebtInfo with no parameters. getDebtInfo below calls the same function with a
     * date, so the two differ only in whether the date key is present; both read the reply as
     * DebtInfo.
     */
    public Request getLastDebtInfo(Context context, final TransactionCallback callback) {
        return Globals.netServices.get("?f=getFinDebtInfo", null, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    DebtInfo data = null;

                    try {
                        data = DebtInfo.fromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (data != null)
                        tr = new TransactionResult(true, data);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Same function as getLastDebtInfo with an added date key, formatted through toMysqlDate with
     * spaces turned into T.
     */
    public Request getDebtInfo(Context context, Calendar date, final TransactionCallback callback) {
        HashMap<String, String> p = new HashMap<>();
        p.put("date", Globals.toMysqlDate(date).replace(" ", "T"));

        return Globals.netServices.get("?f=getFinDebtInfo", p, nri -> {
            TransactionResult tr;

            if (nri.Success && nri.ResponseData != null) {
                if (((String) nri.ResponseData).startsWith("NOK")) {
                    tr = new TransactionResult(false, ((String) nri.ResponseData).substring(4));
                } else {
                    DebtInfo data = null;

                    try {
                        data = DebtInfo.fromJson((String) nri.ResponseData);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (data != null)
                        tr = new TransactionResult(true, data);
                    else
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * The outcome handed to every callback. On failure Data is a String: either the server's text
     * after NOK or a localized resource. On success its type depends on the producing method, and
     * for the paid-marking calls it is again a String, so Success must be checked before Data is
     * interpreted.
     */
    public class TransactionResult {
        public boolean Success;
        /**
         * Typed as Object because each method stores a different payload: a Betslip, a list, an
         * info object, a raw String, or null after a successful cancel.
         */
        public Object Data;

        /**
         * Package-private, so only code in this package can build results. The fields stay public
         * and writable afterwards.
         */
        TransactionResult(boolean success, Object data) {
            Success = success;
            Data = data;
        }
    }

    /**
     * A single-method interface, so callers can pass a lambda. Each handler here calls it once per
     * reply and always passes a non-null TransactionResult.
     */
    public interface TransactionCallback {
        void onComplete(TransactionResult tr);
    }
}
