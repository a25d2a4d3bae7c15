// The club server's money and reports: the day report, balance statements per product, an agent's debt and the
// collector's picks, an agent's online clients and their credits, PIX, registration and password recovery
// (service_register.php), the web games' addresses (pages on this server) and the app's update (service/apk/).
package clubserver;

import static clubserver.ClubServer.*;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Money {
    static final String REGISTER = "service/service_register.php?f=";
    private final ClubServer s;
    private final Map<String, JSONObject> pix = new HashMap<>(); // by transaction id
    private final Map<String, User> pixOwners = new HashMap<>();

    Money(ClubServer s) {
        this.s = s;
        Map<String, Route> r = s.routes;
        r.put(JB + "getFinHistory", s.authed(this::history));
        r.put(JB + "getFinBalanceRange", s.authed(this::balance));
        r.put(JB + "getFinDebtInfo", s.authed((u, p) -> reply(0, debtInfo(u, Tickets.day(p.get("date"))))));
                r.put(JB + "getPicksToPick", s.authed(this::picksToPick));
        r.put(JB + "getPickerPicks", s.authed(this::pickerPicks));
        r.put(JB + "pickerPick", s.authed(this::pick));
        r.put(JB + "getMyClients", s.authed(this::clients));
        r.put(JB + "addClient", s.authed(this::addClient));
        r.put(JB + "creditClient", s.authed(this::credit));
        r.put(JB + "pixDeposit", s.authed(this::pixDeposit));
        r.put(JB + "pixStatus", s.authed((u, p) -> reply(0, transaction(u, p))));
        r.put(JB + "pixCancel", s.authed(this::pixCancel));
        r.put(JB + "pixWithdraw", s.authed(this::pixWithdraw));
        for (String game : new String[]{"Bingo", "Cacada"}) {
            String page = game.toLowerCase() + "/";
            r.put(JB + "get" + game + "Url", s.authed((u, p) -> reply(0, obj("data",
                    URLEncoder.encode("https://" + s.base + page + "?u=" + u.username, StandardCharsets.UTF_8)))));
            s.files.put(page, () -> ("<html><body><h1>" + game + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        r.put(REGISTER + "checkCPF", p -> byCpf(p.getOrDefault("data", "")) == null ? reply(0, "OK") : reply(1, "CPF já cadastrado"));
        r.put(REGISTER + "register", this::register);
        r.put(REGISTER + "passRecoveryApp", this::recovery);
        r.put(REGISTER + "passRecoveryAppConf", this::recoveryConf);
        s.files.put("service/apk/getverjb.php", () -> s.version.getBytes(StandardCharsets.UTF_8));
        s.files.put("service/apk/JB.apk", () -> Files.readAllBytes(s.apk));
    }

    // ---- reports

    private String history(User u, Map<String, String> p) {
        LocalDate day = Tickets.day(p.get("date"));
        JSONArray list = new JSONArray();
        for (Move m : s.moves)
            if (m.user == u && m.date.toLocalDate().equals(day))
                list.put(obj("id", m.id, "object_id", m.object, "type", m.type, "date", m.date.format(FORMAT), "value", m.value, "desc", m.desc));
        return reply(0, list);
    }

    // What one user's moves of these kinds add up to (unsigned), of one product (-1: any), over a range of days
    private double sum(User u, int product, LocalDate from, LocalDate to, int... types) {
        double total = 0;
        for (Move m : s.moves)
            if (m.user == u && (product < 0 || m.product == product) && !m.date.toLocalDate().isBefore(from)
                    && !m.date.toLocalDate().isAfter(to) && IntStream.of(types).anyMatch(t -> t == m.type))
                total += Math.abs(m.value);
        return round(total);
    }

    // What an agent owes the club at the end of a day: the cash his counter took in less what collectors picked
    private double debt(User u, LocalDate day) {
        double debt = 0;
        for (Move m : s.moves)
            if (m.user == u && !m.date.toLocalDate().isAfter(day) && (m.type <= WITHDRAW || m.type == PICK)) debt -= m.value;
        return round(debt);
    }

    private String balance(User u, Map<String, String> p) throws JSONException {
        LocalDate from = Tickets.day(p.get("date")), to = Tickets.day(p.get("to"));
        JSONObject b = obj("date", now(), "read_date", from + " 00:00:00", "read_date_to", to + " 00:00:00", "creditOps",
                obj("credit_sell", sum(u, -1, from, to, CREDIT, PIX_IN), "credit_withdraw", sum(u, -1, from, to, WITHDRAW, PIX_OUT),
                        "pre_debt", debt(u, from.minusDays(1)), "debt", debt(u, to)));
        lastPick(u, b);
        double rest = debt(u, to); // the app adds up the products' debts and creditOps', which holds the rest (before, credits, picks)
        for (Tickets.Game g : Tickets.GAMES) {
            if (g.digit == 0) continue;
            JSONObject product = product(u, g.digit, from, to);
            put(b, g.digit == 6 ? "lotinho" : g.key, product);
            rest -= product.getDouble("debt");
        }
        put(b.getJSONObject("creditOps"), "debt", round(rest));
        put(b.getJSONObject("jb"), "provision", sum(u, -1, from, to, PICK));
        return reply(0, b);
    }

    // A product's part of a statement: sales, cancels and prizes paid, sales by draw and the prizes paid
    private JSONObject product(User u, int product, LocalDate from, LocalDate to) throws JSONException {
        double sold = sum(u, product, from, to, BET), back = sum(u, product, from, to, CANCEL), paid = sum(u, product, from, to, PRIZE);
        JSONObject byDraw = new JSONObject();
        for (Ticket t : s.tickets) {
            if (t.owner != u || t.product != product || t.status == -2 || t.date.toLocalDate().isBefore(from) || t.date.toLocalDate().isAfter(to))
                continue;
            for (int i = 0; i < t.raffles.length(); i++) {
                JSONObject raffle = t.raffles.getJSONObject(i), draw = byDraw.optJSONObject(raffle.getString("id"));
                if (draw == null) byDraw.put(raffle.getString("id"), draw = obj("date", drawDate(raffle), "name", raffle.getString("name"),
                        "value", 0, "raffle", raffle));
                draw.put("value", round(draw.getDouble("value") + t.total / t.raffles.length()));
            }
        }
        JSONArray prizes = new JSONArray();
        for (Move m : s.moves) {
            Ticket t = m.user == u && m.type == PRIZE && m.product == product && !m.date.toLocalDate().isBefore(from)
                    && !m.date.toLocalDate().isAfter(to) ? s.sales.ticket(product, String.valueOf(m.object)) : null;
            if (t == null) continue;
            JSONObject raffle = t.raffles.getJSONObject(0);
            prizes.put(obj("id", t.id, "return", m.value, "raffle_id", raffle.getInt("id"), "raffle_date", drawDate(raffle),
                    "raffle_name", raffle.getString("name"), "raffle", raffle));
        }
        return obj("total_amount", sold, "chargeback", back, "total_prize", paid, "debt", round(sold - back - paid),
                "tickets", byDraw, "prizes", prizes);
    }

    private static String drawDate(JSONObject raffle) { return raffle.optString("date", raffle.optString("sort_date")); }

    // What the agent's cash came to on a day (debt = pre_debt + sales - cancels - prizes + credits - withdrawals - picks)
    private JSONObject debtInfo(User u, LocalDate day) {
        JSONObject d = obj("pre_debt", debt(u, day.minusDays(1)), "total_amount", sum(u, -1, day, day, BET),
                "chargeback", sum(u, -1, day, day, CANCEL), "total_prize", sum(u, -1, day, day, PRIZE),
                "credit_sell", sum(u, -1, day, day, CREDIT), "credit_withdraw", sum(u, -1, day, day, WITHDRAW),
                "provision", sum(u, -1, day, day, PICK), "debt", debt(u, day), "date", now(), "read_date", day + " 00:00:00");
        lastPick(u, d);
        return d;
    }

    // ---- picks: a collector takes an agent's cash by his password

    private static JSONObject pickInfo(Move m) {
        return obj("id", m.id, "value", m.value, "user_id", m.user.id, "picker_id", m.other.id, "agent", m.user.username,
                "date", m.date.format(FORMAT));
    }

    private void lastPick(User u, JSONObject into) {
        for (Move m : s.moves) if (m.user == u && m.type == PICK) put(into, "last_pick", pickInfo(m));
    }

    // The agents who owe cash today
    private String picksToPick(User u, Map<String, String> p) {
        User c = s.picker(p);
        if (c == null) return nok("Senha inválida");
        JSONArray picks = new JSONArray();
        for (User a : s.users.values())
            if (a.group == AGENT && debt(a, LocalDate.now()) > 0)
                picks.put(obj("value", debt(a, LocalDate.now()), "user_id", a.id, "picker_id", c.id, "agent", a.username, "date", now()));
        return reply(0, obj("picker_id", c.id, "picker_name", c.username, "base_date", now(), "picks", picks));
    }

    private String pickerPicks(User u, Map<String, String> p) {
        User c = s.picker(p);
        if (c == null) return nok("Senha inválida");
        LocalDate day = Tickets.day(p.get("date"));
        JSONArray picks = new JSONArray();
        for (Move m : s.moves) if (m.type == PICK && m.other == c && m.date.toLocalDate().equals(day)) picks.put(pickInfo(m));
        return reply(0, obj("picker_id", c.id, "picker_name", c.username, "base_date", day + " 00:00:00", "picks", picks));
    }

    private String pick(User u, Map<String, String> p) {
        User c = s.picker(p);
        double value = Double.parseDouble(p.getOrDefault("value", "0"));
        if (c == null) return nok("Senha inválida");
        if (u.group != AGENT || value < 0) return nok("Recolha inválida");
        return reply(0, pickInfo(s.move(u, PICK, -1, 0, c, value, "Recolha " + c.username)));
    }

    // ---- an agent's online clients

    private static JSONObject client(User c) {
        JSONObject o = obj("id", c.id, "username", c.username, "nome", c.name.isEmpty() ? c.username : c.name, "phone", c.phone,
                "balance", c.balance, "extra_balance", 0, "balance_limit", 0, "registration_date", c.since.format(FORMAT),
                "status", c.active ? 0 : 1);
        for (int i = 0; i < c.imeis.length; i++) put(o, "imei" + (i + 1), c.imeis[i]);
        return o;
    }

    private User clientOf(User agent, String id) {
        for (User c : s.users.values()) if (c.parent == agent && String.valueOf(c.id).equals(id)) return c;
        return null;
    }

    private String clients(User u, Map<String, String> p) {
        JSONArray list = new JSONArray();
        for (User c : s.users.values()) if (c.parent == u) list.put(client(c));
        return reply(0, list);
    }

    // Adds a client (nid -1) or changes one; the password comes hashed, empty when unchanged
    private String addClient(User u, Map<String, String> p) {
        String name = p.getOrDefault("nun", "").trim(), pass = p.getOrDefault("npass", "");
        boolean adding = "-1".equals(p.get("nid"));
        User c = adding ? null : clientOf(u, p.get("nid")), other = s.users.get(name);
        if (!adding && c == null) return nok("Cliente não encontrado");
        if (name.isEmpty() || other != null && other != c) return nok("Usuário já existe");
        if (adding && pass.isEmpty()) return nok("Informe a senha");
        if (adding) {
            c = new User(s.nextUserId++, name, null, CLIENT, 0);
            c.parent = u;
        }
        s.users.remove(c.username);
        c.username = name;
        s.users.put(name, c);
        c.phone = p.getOrDefault("nphone", c.phone);
        for (int i = 0; i < c.imeis.length; i++) c.imeis[i] = p.getOrDefault("nimei" + (i + 1), "");
        if (!pass.isEmpty()) c.hashed = pass;
        return reply(0, "OK");
    }

    // The agent sells credit to his client (type 0) or pays out the client's withdrawal (type 1)
    private String credit(User u, Map<String, String> p) {
        User c = clientOf(u, p.get("uid"));
        double value = Double.parseDouble(p.getOrDefault("val", "0"));
        boolean withdraw = "1".equals(p.get("type"));
        if (c == null) return nok("Cliente não encontrado");
        User from = withdraw ? c : u, to = withdraw ? u : c;
        if (value <= 0 || from.balance < value) return nok("Saldo insuficiente");
        String desc = (withdraw ? "Saque " : "Crédito ") + c.username;
        s.move(from, withdraw ? WITHDRAW : CREDIT, -1, c.id, c, -value, desc);
        s.move(to, withdraw ? WITHDRAW : CREDIT, -1, c.id, c, value, desc);
        return reply(0, obj("user_balance", c.balance, "sender_balance", u.balance));
    }

    // ---- PIX: a deposit waits for the bank (payPix); a withdrawal leaves the balance at once

    private String pixDeposit(User u, Map<String, String> p) {
        double value = Double.parseDouble(p.getOrDefault("value", "0"));
        if (value <= 0) return reply(0, obj("error", 1, "message", "Valor inválido"));
        String id = "PIX" + (1000 + pix.size());
        JSONObject t = obj("id", pix.size() + 1, "transaction_id", id, "status", 0, "status_str", "Aguardando pagamento",
                "value", value, "copiaecola", "PIX CLUBE 2029 " + id + " " + value);
        pix.put(id, t);
        pixOwners.put(id, u);
        return reply(0, t);
    }

    private JSONObject transaction(User u, Map<String, String> p) {
        String id = p.getOrDefault("transaction_id", "");
        if (pixOwners.get(id) != u) throw new IllegalArgumentException("Transação não encontrada");
        return pix.get(id);
    }

    private String pixCancel(User u, Map<String, String> p) {
        JSONObject t = transaction(u, p);
        if (t.optInt("status") != 0) return nok("Transação já encerrada");
        with(t, "status", 2, "status_str", "Cancelada");
        return reply(0, "OK");
    }

    void payPix(String id) {
        synchronized (s) {
            JSONObject t = pix.get(id);
            if (t == null || t.optInt("status") != 0) throw new IllegalArgumentException("Transação não pendente: " + id);
            with(t, "status", 1, "status_str", "Pago");
            s.move(pixOwners.get(id), PIX_IN, -1, t.optInt("id"), null, t.optDouble("value"), "Depósito PIX " + id);
        }
    }

    private String pixWithdraw(User u, Map<String, String> p) {
        double value = Double.parseDouble(p.getOrDefault("value", "0"));
        String key = p.getOrDefault("key", "").trim();
        if (key.isEmpty()) return reply(1, "Chave PIX inválida");
        if (value <= 0 || u.balance < value) return reply(1, "Saldo insuficiente");
        s.move(u, PIX_OUT, -1, 0, null, -value, "Saque PIX " + p.get("keyType") + " " + key);
        return reply(0, "Saque solicitado");
    }

    // ---- registration and password recovery (service_register.php): data is {"error":..,"data":..} inside the envelope

    private User byEmail(String email) {
        for (User u : s.users.values())
            if (!email.isEmpty() && (email.equalsIgnoreCase(u.email) || email.equalsIgnoreCase(u.username))) return u;
        return null;
    }

    private User byCpf(String cpf) {
        String digits = cpf.replaceAll("\\D", "");
        for (User u : s.users.values()) if (!digits.isEmpty() && digits.equals(u.cpf)) return u;
        return null;
    }

    // An online client registers himself (under the agent whose id or username is his referral code) and logs in by e-mail
    private String register(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim(), pass = p.getOrDefault("pass", "");
        if (email.isEmpty() || pass.isEmpty()) return reply(0, obj("error", 2, "data", "Dados incompletos"));
        if (byEmail(email) != null) return reply(0, obj("error", 3, "data", "E-mail já cadastrado"));
        if (byCpf(p.getOrDefault("cpf", "")) != null) return reply(0, obj("error", 4, "data", "CPF já cadastrado"));
        User c = new User(s.nextUserId++, email, null, CLIENT, 0);
        c.hashed = pass;
        c.email = email;
        c.name = p.getOrDefault("name", "");
        c.phone = p.getOrDefault("phone", "");
        c.cpf = p.getOrDefault("cpf", "").replaceAll("\\D", "");
        for (User a : s.users.values())
            if (a.group == AGENT && (a.username.equals(p.get("referalCode")) || String.valueOf(a.id).equals(p.get("referalCode")))) c.parent = a;
        s.users.put(email, c);
        return reply(0, obj("error", 0, "data", "Cadastro realizado"));
    }

    private String recovery(Map<String, String> p) {
        String email = p.getOrDefault("data", "").trim();
        if (byEmail(email) == null) return reply(0, obj("error", 2, "data", "E-mail não cadastrado"));
        s.recoveryCodes.put(email, String.format("%06d", s.random.nextInt(1000000)));
        return reply(0, obj("error", 0, "data", "Código enviado"));
    }

    private String recoveryConf(Map<String, String> p) {
        String email = p.getOrDefault("data", "").trim();
        User u = byEmail(email);
        if (u == null || !p.getOrDefault("code", "").equals(s.recoveryCodes.get(email))) return reply(0, obj("error", 1, "data", "Código inválido"));
        if (p.getOrDefault("pass", "").isEmpty()) return reply(0, obj("error", 2, "data", "Senha inválida"));
        s.recoveryCodes.remove(email);
        u.hashed = p.get("pass");
        return reply(0, obj("error", 0, "data", "Senha alterada"));
    }
}
