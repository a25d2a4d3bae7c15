// The club server's draws and tickets of every product, named by the first digit of their codes: 1 JB, 2 seninha (Bola6),
// 3 quininha (Bola5), 4 keno 20, 6 lotinha (Bola15), 7 rifa, 8 quina brasil, 9 futebol fácil, 0 super 4 (a Bola5, a Bola6,
// a keno and a lotinha slip on one code). Placing, reading, listing, cancelling and paying tickets on the hub's routes and
// each game's own service, and the plain rules that decide a ticket once its draws have results.
package clubserver;

import static clubserver.ClubServer.*;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Tickets {
    static final String[][] DRAWS = {{"PTM", "11:00"}, {"PT", "14:00"}, {"PTV", "16:00"}, {"PTN", "18:00"}, {"COR", "21:00"}};
    // prefix, name, odds, digits per group, groups, group bet (1-25); JB's and ff's
    static final Object[][] BET_TYPES = {{"M", "Milhar", 4000, 4, 1, 0}, {"C", "Centena", 600, 3, 1, 0},
            {"D", "Dezena", 60, 2, 1, 0}, {"G", "Grupo", 18, 2, 1, 1}, {"DG", "Duque de grupo", 16, 2, 2, 1},
            {"TG", "Terno de grupo", 150, 2, 3, 1}};
    static final Map<String, String> VALES = Map.of("M", "C", "C", "D");
    static final String[] SLIPS = {"bola5", "bola6", "keno20", "lot"}; // super4's slips, of products 3, 2, 4 and 6
    static final int[] SLIP_PRODUCTS = {3, 2, 4, 6};
    static final int RIFA_NUMBERS = 100;
    static final double RIFA_PRICE = 2;
    static final double[] RIFA_PRIZES = {500, 100, 50};

    static final class Game {
        final int digit, numbers, drawn, fewest, most, need;
        final String key, infix, path, name;

        // numbers drawn of how many, fewest and most picks, hits that win (0: all drawn, -1: more than half the picks)
        Game(int digit, String key, String infix, String service, String name, int numbers, int drawn, int fewest, int most, int need) {
            this.digit = digit; this.key = key; this.infix = infix; this.name = name; this.numbers = numbers; this.drawn = drawn;
            this.fewest = fewest; this.most = most; this.need = need;
            path = "service/" + service + ".php?f=";
        }

        // Pays half the fair odds of that many hits with that many picks
        double prize(int picks, int hits) {
            int needed = need == 0 ? Math.min(picks, drawn) : need < 0 ? picks / 2 + 1 : need;
            if (hits < needed || hits > Math.min(picks, drawn)) return 0;
            return Math.floor(choose(numbers, picks) / choose(drawn, hits) / choose(numbers - drawn, picks - hits) / 2);
        }
    }

    // hub key (results), route infix (winners, payment), service, draw name, then the number game's rules
    static final Game[] GAMES = {
            new Game(1, "jb", "", "service_jb_beta3", "JB", 0, 0, 0, 0, 0),
            new Game(2, "sena", "Sena", "service_sena_beta3", "Bola6", 60, 6, 7, 15, 0),
            new Game(3, "quina", "Quina", "service_quina_beta3", "Bola5", 80, 5, 6, 15, 0),
            new Game(4, "keno20", "Keno20", "service_keno_beta3", "Keno", 80, 20, 1, 10, -1),
            new Game(6, "lotinha", "Lotinho", "service_lotinha_beta3", "Bola15", 25, 15, 16, 20, 0),
            new Game(7, "rifa", "Rifa", "service_rifa", "Rifa", 0, 0, 0, 0, 0),
            new Game(8, "quinabr", "QuinaBr", "service_quinabr_beta3", "Quina Brasil", 80, 5, 13, 13, 3),
            new Game(9, "ff", "Ff", "service_ff_beta3", "FF", 0, 0, 0, 0, 0),
            new Game(0, "super4", null, "service_super4_beta3", "Super 4", 0, 0, 0, 0, 0)};

    private final ClubServer s;
    private final Map<String, String> results = new HashMap<>(); // by product and draw, "4:202612183"
    private int nextTicketId = 1000, nextPartId = 1;

    Tickets(ClubServer s) {
        this.s = s;
        Map<String, Route> r = s.routes;
        r.put(JB + "updateRecurrentData", s.authed((u, p) -> recurrentData(1)));
        r.put(JB + "getPlacements", s.authed(this::placements));
        r.put(JB + "getVales", s.authed((u, p) -> reply(0, VALES.containsKey(p.get("bet_type"))
                ? new JSONArray().put(betType(VALES.get(p.get("bet_type")))) : new JSONArray())));
        r.put(JB + "getLastUserTicket", s.authed((u, p) -> last(u, -1)));
        r.put(JB + "getOnlineTickets", s.authed(this::onlineTickets));
        r.put(JB + "pickerLogin", s.authed((u, p) -> s.picker(p) == null ? nok("Senha inválida") : reply(0, s.userInfo(s.picker(p)))));
        r.put(JB + "getResultsAll", s.authed((u, p) -> {
            Game g = game(Integer.parseInt(p.getOrDefault("pid", "1")));
            return reply(0, obj(g.key, results(g.digit, day(p.get("date")))));
        }));
        for (Game g : GAMES) {
            int d = g.digit, any = d == 1 ? -1 : d; // the hub reads and cancels tickets of every product
            r.put(g.path + "placeBetslip", s.authed((u, p) -> place(d, u, p)));
            r.put(g.path + "getBetslip", s.authed((u, p) -> reply(0, find(any, p).toJson())));
            r.put(g.path + "cancelBetslip", s.authed((u, p) -> cancel(any, u, p)));
            r.put(g.path + "getLastBetslip", s.authed((u, p) -> last(u, d)));
            if (d != 1) {
                r.put(g.path + "login", s::login);
                r.put(g.path + (d == 7 ? "getUpcomingRaffles" : "getRaffles"), s.authed((u, p) -> reply(0, openRaffles(d))));
            }
            if (g.numbers > 0 || d == 0) r.put(g.path + "getPrizes", s.authed((u, p) -> reply(0, d == 0 ? superPrizes() : prizes(g))));
            if (g.infix == null) continue;
            r.put(JB + "get" + g.infix + "WinnerTickets", s.authed((u, p) -> winners(d, u)));
            r.put(JB + "set" + g.infix + "TicketPaid", s.authed((u, p) -> pay(d, u, p, false)));
            r.put(JB + "set" + g.infix + "TicketPaidByPicker", s.authed((u, p) -> pay(d, u, p, true)));
        }
        r.put(game(9).path + "updateRecurrentData", s.authed((u, p) -> recurrentData(9)));
        r.put(game(9).path + "getOnlineTickets", s.authed(this::onlineTickets));
    }

    static Game game(int digit) {
        for (Game g : GAMES) if (g.digit == digit) return g;
        return null;
    }

    static LocalDate day(String date) {
        return date == null || date.length() < 10 ? LocalDate.now() : LocalDate.parse(date.substring(0, 10));
    }

    // ---- draws and results

    void setResult(int product, int raffleId, String result) {
        synchronized (s) {
            results.put(product + ":" + raffleId, result);
            for (Ticket t : s.tickets) settle(t);
        }
    }

    // Every product but rifa has DRAWS each day (id: yyyyMMdd and the index); a rifa is one a day (id: yyyyMMdd)
    JSONObject raffle(int product, int id) {
        if (product == 7) return rifa(id);
        int day = id / 10, draw = id % 10;
        if (draw >= DRAWS.length) return null;
        String date = String.format("%04d-%02d-%02d %s:00", day / 10000, day / 100 % 100, day % 100, DRAWS[draw][1]);
        String name = (product == 1 || product == 9 ? DRAWS[draw][0] : game(product).name) + " " + DRAWS[draw][1];
        JSONObject r = obj("id", id, "name", name, "group_name", product == 9 ? "FUTEBOL" : "RIO", "max_prize", 5,
                "jb_max_prize", 10000, "date", date, "active", 1);
        return product == 0 ? with(r, "bola5_id", id, "bola6_id", id, "keno20_id", id, "lot_id", id) : r;
    }

    // Numbers 00-99, sold until 19h of its day and drawn at 20h; "numbers" are those sold
    private JSONObject rifa(int id) {
        LocalDate day;
        try { day = LocalDate.of(id / 10000, id / 100 % 100, id % 100); } catch (RuntimeException e) { return null; }
        List<Integer> sold = sold(id);
        JSONObject r = obj("id", id, "name", "Rifa " + day.format(DateTimeFormatter.ofPattern("dd/MM")), "group_name", "RIFA",
                "limit_date", day + " 19:00:00", "sort_date", day + " 20:00:00", "numbers", join(sold), "available",
                RIFA_NUMBERS - sold.size(), "quantity", RIFA_NUMBERS, "price", RIFA_PRICE, "ticket_note", "", "jb_group", 0);
        for (int i = 0; i < 5; i++)
            with(r, "prize" + (i + 1) + "_name", i < RIFA_PRIZES.length ? "R$ " + (int) RIFA_PRIZES[i] + ",00" : "",
                    "prize" + (i + 1) + "_value", i < RIFA_PRIZES.length ? RIFA_PRIZES[i] : "");
        return r;
    }

    private List<Integer> sold(int raffleId) {
        List<Integer> sold = new ArrayList<>();
        for (Ticket t : s.tickets)
            if (t.product == 7 && t.status != -2 && t.raffleIds.equals(raffleId + "-")) sold.addAll(numbers(t.parts.optJSONObject(0).optString("bets")));
        Collections.sort(sold);
        return sold;
    }

    private boolean open(int product, JSONObject raffle) {
        return raffle != null && raffle.optString(product == 7 ? "limit_date" : "date").compareTo(now()) > 0
                && !results.containsKey(product + ":" + raffle.optInt("id"));
    }

    private JSONArray openRaffles(int product) {
        JSONArray list = new JSONArray();
        for (int d = 0; d < 2; d++)
            for (int i = 0; i < (product == 7 ? 1 : DRAWS.length); i++) {
                JSONObject raffle = raffle(product, product == 7 ? drawId(LocalDate.now().plusDays(d), 0) / 10 : drawId(LocalDate.now().plusDays(d), i));
                if (open(product, raffle)) list.put(raffle);
            }
        return list;
    }

    // A day's drawn draws as the results screens read them: JB's and ff's prizes in result1..result10, the others' in result
    private JSONArray results(int product, LocalDate day) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < (product == 7 ? 1 : DRAWS.length); i++) {
            int id = product == 7 ? drawId(day, 0) / 10 : drawId(day, i);
            String result = results.get(product + ":" + id);
            if (result == null) continue;
            JSONObject raffle = raffle(product, id);
            List<String> drawn = drawn(result);
            if (product != 1 && product != 9) put(raffle, "result", result);
            else for (int j = 0; j < 10; j++) put(raffle, "result" + (j + 1), j < drawn.size() ? drawn.get(j) : "");
            list.put(raffle);
        }
        return list;
    }

    private String recurrentData(int product) {
        JSONArray quoted = new JSONArray();
        s.quoted.forEach((k, v) -> quoted.put(obj("id", quoted.length() + 1, "prefix", k.split(" ")[0], "hunch", k.split(" ")[1], "value", v)));
        return reply(0, obj("bet_types", betTypes(), "raffles", openRaffles(product), "quoted_hunches", quoted,
                "bet_variations", new JSONArray()));
    }

    // ---- prize tables and JB's bet types

    // keno: every hit count 0-10 of each quantity (its screens read eleven rows); quina brasil: terno, quadra, quina
    private static JSONArray prizes(Game g) {
        JSONArray list = new JSONArray();
        for (int q = g.fewest; q <= g.most; q++)
            for (int h = g.need < 0 ? 0 : g.need > 0 ? g.need : g.drawn; h <= (g.need < 0 ? g.most : Math.min(q, g.drawn)); h++)
                list.put(obj("id", list.length() + 1, "quantity", q, "hits", h, "prize", g.prize(q, h)));
        return list;
    }

    private static JSONObject superPrizes() {
        JSONObject prizes = new JSONObject();
        for (int i = 0; i < SLIPS.length; i++) put(prizes, SLIPS[i], prizes(game(SLIP_PRODUCTS[i])));
        return prizes;
    }

    private String placements(User u, Map<String, String> p) {
        JSONObject type = betType(p.get("bet_type"));
        if (type == null) throw new IllegalArgumentException("Modalidade inválida");
        JSONArray list = new JSONArray();
        if (type.optJSONObject("rules").optInt("max_groups") == 1) list.put(placement(1, "1º prêmio", "1", 1));
        return reply(0, list.put(placement(2, "1º ao 5º", "1e2e3e4e5", 5)));
    }

    private static JSONObject placement(int id, String desc, String positions, int divisor) {
        return obj("campo_colocacao_ident", id, "campo_colocacao_descricao", desc, "campo_colocacao_divisor", divisor,
                "rules", "", "string", positions);
    }

    private static JSONArray betTypes() {
        JSONArray list = new JSONArray();
        for (Object[] b : BET_TYPES) list.put(betType((String) b[0]));
        return list;
    }

    private static int typeIndex(String prefix) {
        for (int i = 0; i < BET_TYPES.length; i++) if (BET_TYPES[i][0].equals(prefix)) return i;
        return -1;
    }

    private static JSONObject betType(String prefix) {
        int i = typeIndex(prefix);
        if (i < 0) return null;
        Object[] b = BET_TYPES[i];
        JSONObject rules = obj("group_size", b[3], "min_group_size", b[3], "max_group_size", b[3], "min_groups", b[4],
                "max_groups", b[4], "is_group_bet", b[5], "possible_prizes", "1-2-3-4-5", "min_prizes", 1, "max_bets", 10);
        return obj("id", i + 1, "name", b[1], "prefix", prefix, "value", b[2], "active", 1, "rules", rules);
    }

    // ---- placing

    private String place(int product, User u, Map<String, String> p) throws JSONException {
        Ticket t = slip(product, new JSONObject(p.get("json")));
        if (u.balance < t.total) throw new IllegalArgumentException("Saldo insuficiente");
        t.owner = u;
        t.date = LocalDateTime.now().withNano(0);
        t.id = nextTicketId;
        nextTicketId += Math.max(1, t.raffles.length()); // one id per draw, as the printed ticket counts them
        do t.code = product + String.format("%05d", s.random.nextInt(100000)); while (code(t.code) != null);
        for (Ticket slip : t.slips) { slip.owner = u; slip.date = t.date; slip.id = t.id; slip.code = t.code; }
        for (int i = 1; i < t.raffles.length() && (product == 1 || product == 9); i++) { // each further draw its own ticket
            Ticket d = new Ticket(product);
            d.raffles.put(t.raffles.get(i));
            d.raffleIds = t.raffles.getJSONObject(i).getInt("id") + "-";
            for (int j = 0; j < t.parts.length(); j++) d.parts.put(new JSONObject(t.parts.getJSONObject(j).toString()));
            d.owner = u; d.date = t.date; d.id = t.id + i; d.code = t.code; d.parent = t;
            d.total = round(t.total / t.raffles.length());
            t.draws.add(d);
        }
        s.tickets.add(t);
        s.move(u, BET, product, t.id, null, -t.total, "Aposta " + t.code);
        return reply(0, t.toJson());
    }

    // Reads a slip as its game's Betslip.toJson wrote it, checks it against open draws and prices it (per draw)
    private Ticket slip(int product, JSONObject slip) throws JSONException {
        Ticket t = new Ticket(product);
        if (product == 0) {
            for (int i = 0; i < SLIPS.length; i++) {
                Ticket one = slip(SLIP_PRODUCTS[i], new JSONObject(slip.getString(SLIPS[i])));
                t.slips.add(one);
                t.total = round(t.total + one.total);
            }
            for (String id : t.slips.get(0).raffleIds.split("-")) t.raffles.put(raffle(0, Integer.parseInt(id)));
            t.raffleIds = t.slips.get(0).raffleIds;
            return t;
        }
        for (String id : slip.optString("raffle_ids", slip.optString("raffle_id")).split("-")) {
            if (id.isEmpty()) continue;
            JSONObject raffle = raffle(product, Integer.parseInt(id));
            if (!open(product, raffle)) throw new IllegalArgumentException("Sorteio encerrado");
            t.raffles.put(raffle);
            t.raffleIds += id + "-";
        }
        if (t.raffles.length() == 0) throw new IllegalArgumentException("Bilhete incompleto");
        double single = 0;
        if (product == 1 || product == 9) {
            JSONArray parts = slip.getJSONArray("parts");
            for (int i = 0; i < parts.length(); i++) {
                JSONObject part = new JSONObject(parts.getString(i));
                single += take(part);
                t.parts.put(part);
            }
        } else if (product == 7) {
            List<Integer> picks = numbers(slip.getString("bet_string")), sold = sold(t.raffles.getJSONObject(0).getInt("id"));
            for (int n : picks)
                if (n >= RIFA_NUMBERS || sold.contains(n) || picks.indexOf(n) != picks.lastIndexOf(n))
                    throw new IllegalArgumentException("Número indisponível: " + n);
            single = RIFA_PRICE * picks.size();
            if (single > 0) t.parts.put(obj("id", nextPartId++, "bets", join(picks), "amount", single, "status", 0, "return", 0));
            t.player = slip.optString("player_name");
            t.phone = slip.optString("player_phone");
        } else {
            JSONArray hunches = new JSONArray(slip.getString("hunches"));
            for (int i = 0; i < hunches.length(); i++) {
                JSONObject part = new JSONObject(hunches.getString(i));
                single += hunch(game(product), part);
                t.parts.put(part);
            }
        }
        if (t.parts.length() == 0) throw new IllegalArgumentException("Bilhete incompleto");
        t.total = round(single * t.raffles.length());
        return t;
    }

    // Numbers and checks a JB or ff part (and its vales); returns what it costs, counted as Betslip.getSingleValue does
    private double take(JSONObject part) throws JSONException {
        JSONObject type = betType(part.getString("bet_type"));
        if (type == null) throw new IllegalArgumentException("Modalidade inválida");
        with(part, "id", nextPartId++, "status", 0, "return", 0, "bet_info", type);
        int bets = part.getString("bets").split("\\|").length;
        double cost = (part.optDouble("amount", 0) + part.optDouble("amount2", 0) + part.optDouble("amount3", 0))
                * (part.optInt("is_per_bet") == 1 ? bets : 1);
        if (cost <= 0) throw new IllegalArgumentException("Valor inválido");
        JSONArray children = part.optJSONArray("children");
        if (children == null) put(part, "children", children = new JSONArray()); // the app reads it on every part
        for (int i = 0; i < children.length(); i++) {
            JSONObject child = new JSONObject(children.getString(i));
            cost += take(child);
            children.put(i, child);
        }
        return cost;
    }

    // Checks a number game's bet ("05-12-33") and gives it its prizes: keno's for 0, 1, ... hits, the others' for winning
    private double hunch(Game g, JSONObject part) throws JSONException {
        List<Integer> picks = numbers(part.getString("bets"));
        int q = picks.size();
        if (q < g.fewest || q > g.most || picks.stream().distinct().count() < q || picks.stream().anyMatch(n -> n < 1 || n > g.numbers))
            throw new IllegalArgumentException("Aposta inválida: " + part.getString("bets"));
        double amount = part.optDouble("amount", 0);
        if (amount <= 0) throw new IllegalArgumentException("Valor inválido");
        StringBuilder table = new StringBuilder();
        for (int h = 0; h <= q; h++) table.append(h > 0 ? "," : "").append(g.prize(q, h));
        with(part, "id", nextPartId++, "status", 0, "return", 0, "ten_count", q,
                "prize_value", g.need < 0 ? table.toString() : g.prize(q, Math.min(q, g.drawn)));
        return amount;
    }

    // ---- deciding

    // Once all its draws have results a ticket has won what its parts' bets match in each of them, or has lost (JB and
    // ff: each draw is a ticket of its own)
    private void settle(Ticket t) {
        for (Ticket d : t.draws) settle(d);
        if (t.status == 2 || t.status == -2) return;
        boolean pending = false;
        double won = 0;
        for (Ticket slip : t.slips) {
            settle(slip);
            pending |= slip.status == 0;
            won += slip.prize;
        }
        for (int i = 0; i < t.parts.length(); i++) put(t.parts.optJSONObject(i), "return", 0);
        for (int r = 0; r < (t.draws.isEmpty() ? t.raffles.length() : 1) && t.product != 0; r++) {
            JSONObject raffle = t.raffles.optJSONObject(r);
            String result = results.get(t.product + ":" + raffle.optInt("id"));
            if (result == null) pending = true;
            for (int i = 0; result != null && i < t.parts.length(); i++) {
                JSONObject part = t.parts.optJSONObject(i);
                double w = win(t.product, part, drawn(result), raffle);
                put(part, "return", round(part.optDouble("return") + w));
                won += w;
            }
        }
        for (int i = 0; i < t.parts.length(); i++)
            put(t.parts.optJSONObject(i), "status", pending ? 0 : t.parts.optJSONObject(i).optDouble("return") > 0 ? 1 : -1);
        t.prize = round(won);
        t.status = pending ? 0 : won > 0 ? 1 : -1;
    }

    private double win(int product, JSONObject part, List<String> drawn, JSONObject raffle) {
        if (product == 1 || product == 9) return jbWin(part, drawn);
        List<Integer> picks = numbers(part.optString("bets")), balls = numbers(String.join("-", drawn));
        if (product == 7) { // a rifa's k-th winning number takes its k-th prize
            double w = 0;
            for (int k = 0; k < balls.size(); k++) if (picks.contains(balls.get(k))) w += raffle.optDouble("prize" + (k + 1) + "_value", 0);
            return w;
        }
        Game g = game(product);
        int hits = 0;
        for (int n : balls.subList(0, Math.min(g.drawn, balls.size()))) if (picks.contains(n)) hits++;
        return part.optDouble("amount") * g.prize(picks.size(), hits);
    }

    // Milhar, centena, dezena: the bet ends a drawn number; grupo: it is a drawn number's group; duque and terno: all its
    // groups are among the drawn ones. The stake is split over the bets (unless per bet), a one-number bet's over the prizes
    private double jbWin(JSONObject part, List<String> drawn) {
        Object[] type = BET_TYPES[typeIndex(part.optString("bet_type"))];
        int size = (int) type[3], positions = 0;
        List<String> got = new ArrayList<>();
        for (String p : part.optString("prizes").split("e")) {
            if (!p.matches("\\d+")) continue;
            positions++;
            String n = Integer.parseInt(p) <= drawn.size() ? drawn.get(Integer.parseInt(p) - 1) : "";
            got.add((int) type[5] == 1 && !n.isEmpty() ? String.format("%02d", group(n)) : n);
        }
        String[] bets = part.optString("bets").split("\\|");
        double odds = ((Number) type[2]).doubleValue(), w = 0, stake = part.optDouble("amount", 0)
                + part.optDouble("amount2", 0) + part.optDouble("amount3", 0), perBet = part.optInt("is_per_bet") == 1 ? stake : stake / bets.length;
        for (String bet : bets) {
            if ((int) type[4] == 1) {
                for (String n : got) if (!n.isEmpty() && n.endsWith(bet)) w += perBet / positions * odds;
                continue;
            }
            boolean all = bet.length() > 0;
            for (int i = 0; i + size <= bet.length(); i += size) all &= got.contains(bet.substring(i, i + size));
            if (all) w += perBet * odds;
        }
        JSONArray children = part.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) w += jbWin(children.optJSONObject(i), drawn);
        return w;
    }

    static int group(String number) {
        int tens = Integer.parseInt(number) % 100;
        return tens == 0 ? 25 : (tens - 1) / 4 + 1;
    }

    // ---- reading, listing, cancelling, paying

    Ticket ticket(int product, String id) {
        for (Ticket t : s.tickets)
            for (Ticket d : t.family()) if (d.product == product && String.valueOf(d.id).equals(id)) return d;
        return null;
    }

    private Ticket code(String code) {
        for (Ticket t : s.tickets) if (t.code.equals(code)) return t;
        return null;
    }

    private Ticket find(int product, Map<String, String> p) {
        Ticket t = code(p.getOrDefault("code", "")); // a further draw by its own id and the ticket's code
        for (Ticket d : t == null ? List.<Ticket>of() : t.draws) if (String.valueOf(d.id).equals(p.get("ticket_id"))) t = d;
        if (t == null || !String.valueOf(t.id).equals(p.get("ticket_id")) || product >= 0 && t.product != product)
            throw new IllegalArgumentException("Bilhete não encontrado");
        return t;
    }

    private String last(User u, int product) {
        for (int i = s.tickets.size() - 1; i >= 0; i--) {
            Ticket t = s.tickets.get(i);
            if (t.owner == u && (product < 0 || t.product == product)) return reply(0, t.toJson());
        }
        return nok("Nenhum bilhete encontrado");
    }

    // The user's tickets of one product, newest first, by status (10: all), a page at a time
    private String onlineTickets(User u, Map<String, String> p) {
        int product = Integer.parseInt(p.getOrDefault("product", "1")), type = Integer.parseInt(p.getOrDefault("type", "10"));
        int offset = Integer.parseInt(p.getOrDefault("offset", "0")), quantity = Integer.parseInt(p.getOrDefault("quantity", "20"));
        List<Ticket> found = new ArrayList<>();
        for (int i = s.tickets.size() - 1; i >= 0; i--) {
            Ticket t = s.tickets.get(i);
            if (t.owner == u && t.product == product && (type == 10 || t.status == type)) found.add(t);
        }
        JSONArray items = new JSONArray();
        for (Ticket t : found.subList(Math.min(offset, found.size()), Math.min(offset + quantity, found.size()))) items.put(t.toJson());
        return reply(0, obj("total", found.size(), "items_count", items.length(), "items", items));
    }

    private String winners(int product, User u) {
        JSONArray list = new JSONArray();
        for (Ticket t : s.tickets)
            for (Ticket d : t.family()) if (d.product == product && d.owner == u && d.status == 1) list.put(d.toJson());
        return reply(0, list);
    }

    private String cancel(int product, User u, Map<String, String> p) {
        Ticket t = find(product, p);
        if (t.owner != u || t.status != 0) return nok("Bilhete não pode ser cancelado");
        for (int i = 0; i < t.raffles.length(); i++)
            if (!open(t.product, t.raffles.optJSONObject(i))) return nok("Sorteio já encerrado");
        if (t.date.plusMinutes(MINUTES_TO_CANCEL).isBefore(LocalDateTime.now())) return nok("Prazo de cancelamento encerrado");
        t.status = -2;
        for (Ticket slip : t.slips) slip.status = -2;
        for (Ticket d : t.draws) d.status = -2;
        s.move(u, CANCEL, t.product, t.id, null, t.total, "Cancelamento " + t.code);
        return reply(0, "OK");
    }

    // Pays a won ticket once, by its seller (or the online client's agent), with a collector's password when by picker;
    // the prize goes to the ticket owner's balance
    private String pay(int product, User u, Map<String, String> p, boolean byPicker) {
        if (byPicker && s.picker(p) == null) return nok("Senha do coletor inválida");
        Ticket t = ticket(product, p.get("ticket_id"));
        if (t == null || t.owner != u && t.owner.parent != u) return nok("Bilhete não encontrado");
        if (t.status == 2) return nok("Bilhete já pago");
        if (t.status != 1) return nok("Bilhete não premiado");
        t.status = 2;
        t.paid = LocalDateTime.now().withNano(0);
        s.move(t.owner, PRIZE, product, t.id, null, t.prize, "Prêmio " + t.code);
        return reply(0, "OK," + t.paid.format(FORMAT));
    }

    // ---- numbers

    // The numbers of a bet or a result as written, leading zeros kept
    static List<String> drawn(String text) {
        List<String> list = new ArrayList<>();
        for (String n : text.split("[^0-9]+")) if (!n.isEmpty()) list.add(n);
        return list;
    }

    static List<Integer> numbers(String text) {
        List<Integer> list = new ArrayList<>();
        for (String n : drawn(text)) list.add(Integer.parseInt(n));
        return list;
    }

    static String join(List<Integer> numbers) {
        StringBuilder text = new StringBuilder();
        for (int n : numbers) text.append(text.length() > 0 ? " - " : "").append(String.format("%02d", n));
        return text.toString();
    }

    static double choose(int n, int k) {
        double c = 1;
        for (int i = 1; i <= k; i++) c = c * (n - k + i) / i;
        return c;
    }
}
