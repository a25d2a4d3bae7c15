// Stand-in for the club's server: plain HTTPS on 127.0.0.1 (certificate stubs/server/club-server.p12, password
// "clubserver", also the test JVM's trust store) answering the app's routes in the shapes its fromJson methods read,
// with users, balances and tickets kept in memory. Club 2029. Users, password 1234 each: "agente" (agent, group 2,
// balance 1000), "cliente" (online client, group 14, balance 500), "coletor" (collector, logs in for an agent).
// Device licensing always refuses. Use: start(), pointApp(), stop(). Dates are this machine's local time.
package clubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubServer {
    public static final String KEYSTORE = "stubs/server/club-server.p12";
    static final char[] PASSWORD = "clubserver".toCharArray();
    static final String JB = "service/service_jb_beta3.php?f=";
    static final int AGENT = 2, CLIENT = 14, COLLECTOR = 3, MINUTES_TO_CANCEL = 10;
    static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[][] DRAWS = {{"PTM", "11:00"}, {"PT", "14:00"}, {"PTV", "16:00"}, {"PTN", "18:00"}, {"COR", "21:00"}};
    // prefix, name, odds, digits per group, groups, group bet (1-25)
    static final Object[][] BET_TYPES = {{"M", "Milhar", 4000, 4, 1, 0}, {"C", "Centena", 600, 3, 1, 0},
            {"D", "Dezena", 60, 2, 1, 0}, {"G", "Grupo", 18, 2, 1, 1}, {"DG", "Duque de grupo", 16, 2, 2, 1},
            {"TG", "Terno de grupo", 150, 2, 3, 1}};
    static final Map<String, String> VALES = Map.of("M", "C", "C", "D");

    public static class User {
        public final int id, group;
        public final String username, password;
        public double balance;
        public boolean active = true;

        User(int id, String username, String password, int group, double balance) {
            this.id = id; this.username = username; this.password = password; this.group = group; this.balance = balance;
        }
    }

    public static class Ticket {
        public int id, status;
        public String code;
        public double total;
        public User owner;
        public LocalDateTime date;
        final JSONArray parts = new JSONArray(), raffles = new JSONArray();
        String raffleIds = "";

        // "code" first: TransactionHelper.getLastUserTicket reads the code right after the first "code" in the body
        JSONObject toJson() {
            return obj("code", code, "id", id, "parent_id", id, "user_id", owner.id, "date", date.format(FORMAT),
                    "status", status, "amount", total, "return", 0, "agent_name", owner.username, "part_count",
                    parts.length(), "paid", 0, "expired", 0, "is_instant", 0, "raffle_id", raffleIds,
                    "raffles", raffles, "parts", parts, "new_balance", owner.balance);
        }
    }

    interface Route { String answer(Map<String, String> p) throws Exception; }
    interface UserRoute { String answer(User u, Map<String, String> p) throws Exception; }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Ticket> tickets = new ArrayList<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final Random random = new Random();
    private String salt = "", base;
    private ServerSocket socket;
    private int nextTicketId = 1000, nextPartId = 1;

    public ClubServer() {
        for (User u : new User[]{new User(101, "agente", "1234", AGENT, 1000), new User(102, "cliente", "1234", CLIENT, 500),
                new User(103, "coletor", "1234", COLLECTOR, 0)})
            users.put(u.username, u);
        routes.put("apk/getClub_beta.php", p -> "2029".equals(p.get("name")) ? reply(0, club()) : reply(1, "Clube não encontrado"));
        routes.put("apk/auth_beta.php", p -> reply(5, "Dispositivo não registrado"));
        routes.put("apk/register.php", p -> reply(1, "Nenhuma licença disponível para este dispositivo"));
        routes.put(JB + "login", this::login);
        routes.put(JB + "adminLogin", this::adminLogin);
        routes.put(JB + "tickUser", authed((u, p) -> reply(0, userInfo(u))));
        routes.put(JB + "tickAdmin", authed((u, p) -> reply(0, userInfo(u))));
        routes.put(JB + "updateRecurrentData", authed((u, p) -> reply(0, obj("bet_types", betTypes(), "raffles", openRaffles(),
                "quoted_hunches", new JSONArray(), "bet_variations", new JSONArray()))));
        routes.put(JB + "getPlacements", authed(this::placements));
        routes.put(JB + "getVales", authed((u, p) -> reply(0, VALES.containsKey(p.get("bet_type"))
                ? new JSONArray().put(betType(VALES.get(p.get("bet_type")))) : new JSONArray())));
        routes.put(JB + "placeBetslip", authed(this::placeBetslip));
        routes.put(JB + "getBetslip", authed((u, p) -> reply(0, find(p).toJson())));
        routes.put(JB + "cancelBetslip", authed(this::cancelBetslip));
        routes.put(JB + "getLastUserTicket", authed(this::lastUserTicket));
    }

    /** Starts serving; returns the base the club record carries, "127.0.0.1:PORT/". */
    public String start() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) { keys.load(in, PASSWORD); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        socket = tls.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    Thread worker = new Thread(() -> serve(s));
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException ignored) { }
            }
        }, "club-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return base = "127.0.0.1:" + socket.getLocalPort() + "/";
    }

    public void stop() throws IOException { socket.close(); }

    /** Points the app's licence and club look-ups here (the club record then gives this base) and takes its salt. */
    public void pointApp() throws ReflectiveOperationException {
        for (String name : new String[]{"com.lanvitix.jb_clube.NetServices", "com.lanvitix.ff.NetServices"}) {
            Class<?> net = Class.forName(name);
            net.getField("AUTH_SERVER").set(null, "https://" + base);
            net.getField("AUTH_URI_BETA").set(null, "https://" + base + "apk/auth_beta.php");
            net.getField("GET_CLUB_URI_BETA").set(null, "https://" + base + "apk/getClub_beta.php");
        }
        Field passSalt = Class.forName("com.lanvitix.jb_clube.Globals").getDeclaredField("PASS_SALT");
        passSalt.setAccessible(true);
        salt = (String) passSalt.get(null);
    }

    // ---- routes

    private JSONObject club() {
        JSONObject club = obj("clubes_jb", record());
        for (String game : new String[]{"seninha", "quininha", "lotinha", "keno", "quinabr", "ff"})
            put(club, "clubes_" + game, record());
        return club;
    }

    private JSONObject record() {
        return obj("id", 2029, "name", "Clube 2029", "number", "2029", "url", base, "min_app_version", 1);
    }

    private String login(Map<String, String> p) {
        User u = users.get(p.getOrDefault("vUsername", ""));
        if (u == null || u.group == COLLECTOR) return reply(1, "ERR_L_1");
        if (!hash(u.password).equals(p.get("vPassword"))) return reply(1, "ERR_L_2");
        return u.active ? reply(0, userInfo(u)) : nok("Usuário bloqueado");
    }

    private String adminLogin(Map<String, String> p) {
        User collector = users.get(p.getOrDefault("vUsername", ""));
        User agent = null;
        for (User u : users.values())
            if (u.group == AGENT && (u.username.equals(p.get("ag")) || String.valueOf(u.id).equals(p.get("ag")))) agent = u;
        if (collector == null || collector.group != COLLECTOR || agent == null) return reply(1, "ERR_L_1");
        if (!hash(collector.password).equals(p.get("vPassword"))) return reply(1, "ERR_L_2");
        return reply(0, put(userInfo(agent), "admin", userInfo(collector)));
    }

    private String placements(User u, Map<String, String> p) {
        JSONObject type = betType(p.get("bet_type"));
        if (type == null) throw new IllegalArgumentException("Modalidade inválida");
        JSONArray list = new JSONArray();
        if (type.optJSONObject("rules").optInt("max_groups") == 1) list.put(placement(1, "1º prêmio", "1", 1));
        return reply(0, list.put(placement(2, "1º ao 5º", "1e2e3e4e5", 5)));
    }

    private String placeBetslip(User u, Map<String, String> p) throws JSONException {
        JSONObject slip = new JSONObject(p.get("json"));
        Ticket t = new Ticket();
        JSONArray parts = slip.getJSONArray("parts");
        double single = 0;
        for (int i = 0; i < parts.length(); i++) {
            JSONObject part = new JSONObject(parts.getString(i));
            single += take(part);
            t.parts.put(part);
        }
        for (String id : slip.optString("raffle_id").split("-")) {
            if (id.isEmpty()) continue;
            JSONObject raffle = raffle(Integer.parseInt(id));
            if (raffle == null || !open(raffle)) throw new IllegalArgumentException("Sorteio encerrado");
            t.raffles.put(raffle);
            t.raffleIds += id + "-";
        }
        if (t.parts.length() == 0 || t.raffles.length() == 0) throw new IllegalArgumentException("Bilhete incompleto");
        t.total = Math.round(single * t.raffles.length() * 100) / 100.0;
        if (u.balance < t.total) throw new IllegalArgumentException("Saldo insuficiente");
        u.balance -= t.total;
        t.owner = u;
        t.date = LocalDateTime.now().withNano(0);
        t.id = nextTicketId;
        nextTicketId += t.raffles.length(); // one id per draw, as the printed ticket counts them
        do t.code = "1" + String.format("%05d", random.nextInt(100000)); while (code(t.code) != null);
        tickets.add(t);
        return reply(0, t.toJson());
    }

    // Numbers and checks a part (and its vales); returns what it costs, counted as Betslip.getSingleValue does
    private double take(JSONObject part) throws JSONException {
        if (betType(part.getString("bet_type")) == null) throw new IllegalArgumentException("Modalidade inválida");
        part.put("id", nextPartId++);
        part.put("status", 0);
        int bets = part.getString("bets").split("\\|").length;
        double cost = (part.optDouble("amount", 0) + part.optDouble("amount2", 0) + part.optDouble("amount3", 0))
                * (part.optInt("is_per_bet") == 1 ? bets : 1);
        if (cost <= 0) throw new IllegalArgumentException("Valor inválido");
        JSONArray children = part.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            JSONObject child = new JSONObject(children.getString(i));
            cost += take(child);
            children.put(i, child);
        }
        return cost;
    }

    private String cancelBetslip(User u, Map<String, String> p) {
        Ticket t = find(p);
        if (t.owner != u || t.status != 0) return nok("Bilhete não pode ser cancelado");
        for (int i = 0; i < t.raffles.length(); i++)
            if (!open(t.raffles.optJSONObject(i))) return nok("Sorteio já encerrado");
        if (t.date.plusMinutes(MINUTES_TO_CANCEL).isBefore(LocalDateTime.now())) return nok("Prazo de cancelamento encerrado");
        t.status = -2;
        u.balance += t.total;
        return reply(0, "OK");
    }

    private String lastUserTicket(User u, Map<String, String> p) {
        for (int i = tickets.size() - 1; i >= 0; i--)
            if (tickets.get(i).owner == u) return reply(0, tickets.get(i).toJson());
        return nok("Nenhum bilhete encontrado");
    }

    // ---- data

    private JSONObject userInfo(User u) {
        String agent = u.group == AGENT ? "1" : "0";
        return obj("id", u.id, "group_id", u.group, "username", u.username, "status", u.active ? 1 : 0,
                "balance", u.balance, "balance_limit", u.group == AGENT ? 1000 : 0, "extra_balance", 0, "maxWin", 50000,
                "minBet", 1, "ticketMessage", "Boa sorte!", "show_balance", "1", "branchName", "Matriz", "test_user", "0",
                "can_op_credits", agent, "can_see_clients", agent, "region", region());
    }

    private static JSONObject region() {
        JSONObject r = obj("id", 1, "name", "Região 1", "ticket_header", "CLUBE 2029", "ticket_footer", "Confira seu bilhete",
                "max_free_prize", 50, "max_bet", 1000, "min_to_cancel", MINUTES_TO_CANCEL, "max_via", 2,
                "days_to_reclaim", 30, "zoo_set", 0, "app_enable_winner_tickets", 1);
        for (String game : new String[]{"sena", "quina", "jb", "sports", "keno", "bingo", "lotinha", "bolao", "super4", "ff", "quinabr"})
            put(r, game, 1);
        return r;
    }

    private static JSONArray betTypes() {
        JSONArray list = new JSONArray();
        for (Object[] b : BET_TYPES) list.put(betType((String) b[0]));
        return list;
    }

    private static JSONObject betType(String prefix) {
        for (int i = 0; i < BET_TYPES.length; i++) {
            Object[] b = BET_TYPES[i];
            if (!b[0].equals(prefix)) continue;
            JSONObject rules = obj("group_size", b[3], "min_group_size", b[3], "max_group_size", b[3], "min_groups", b[4],
                    "max_groups", b[4], "is_group_bet", b[5], "possible_prizes", "1-2-3-4-5", "min_prizes", 1, "max_bets", 10);
            return obj("id", i + 1, "name", b[1], "prefix", prefix, "value", b[2], "active", 1, "rules", rules);
        }
        return null;
    }

    private static JSONObject placement(int id, String desc, String positions, int divisor) {
        return obj("campo_colocacao_ident", id, "campo_colocacao_descricao", desc, "campo_colocacao_divisor", divisor,
                "rules", "", "string", positions);
    }

    // Draw ids are yyyyMMdd and the draw's index: 202612183 is the 4th draw of 18 Dec 2026
    private static JSONObject raffle(int id) {
        int day = id / 10, draw = id % 10;
        if (draw >= DRAWS.length) return null;
        String date = String.format("%04d-%02d-%02d %s:00", day / 10000, day / 100 % 100, day % 100, DRAWS[draw][1]);
        return obj("id", id, "name", DRAWS[draw][0] + " " + DRAWS[draw][1], "group_name", "RIO", "max_prize", 5,
                "jb_max_prize", 10000, "date", date, "active", 1);
    }

    private static JSONArray openRaffles() {
        JSONArray list = new JSONArray();
        for (int d = 0; d < 2; d++) {
            LocalDate day = LocalDate.now().plusDays(d);
            for (int i = 0; i < DRAWS.length; i++) {
                JSONObject raffle = raffle((day.getYear() * 10000 + day.getMonthValue() * 100 + day.getDayOfMonth()) * 10 + i);
                if (open(raffle)) list.put(raffle);
            }
        }
        return list;
    }

    private static boolean open(JSONObject raffle) {
        return raffle.optString("date").compareTo(now()) > 0;
    }

    private Ticket code(String code) {
        for (Ticket t : tickets) if (t.code.equals(code)) return t;
        return null;
    }

    private Ticket find(Map<String, String> p) {
        Ticket t = code(p.getOrDefault("code", ""));
        if (t == null || !String.valueOf(t.id).equals(p.get("ticket_id"))) throw new IllegalArgumentException("Bilhete não encontrado");
        return t;
    }

    // ---- users and passwords: the app sends SHA1(salt + password) in hex; an agent's calls may carry his collector's

    private Route authed(UserRoute route) {
        return p -> {
            User u = users.get(p.getOrDefault("vUsername", ""));
            String password = p.get("vPassword");
            boolean ok = u != null && u.active && (hash(u.password).equals(password) || u.group == AGENT
                    && users.values().stream().anyMatch(c -> c.group == COLLECTOR && hash(c.password).equals(password)));
            return ok ? route.answer(u, p) : nok("Sessão encerrada, entre novamente");
        };
    }

    private String hash(String password) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            return new BigInteger(1, sha1.digest((salt + password).getBytes(StandardCharsets.UTF_8))).toString(16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP

    private void serve(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in), header;
            int length = 0;
            while ((header = readLine(in)) != null && !header.isEmpty())
                if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
            if (line == null || line.lastIndexOf(' ') <= line.indexOf(' ')) return;
            String answer = answer(line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' ')),
                    new String(in.readNBytes(length), StandardCharsets.ISO_8859_1));
            byte[] body = (answer == null ? "Not Found" : answer).getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(((answer == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: application/json; charset=utf-8"
                    + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (IOException ignored) { }
    }

    // The app puts raw JSON in its query strings, so the target is taken as sent (no URI parsing)
    synchronized String answer(String target, String body) {
        int q = target.indexOf('?');
        String path = (q < 0 ? target : target.substring(0, q)).replaceFirst("^/+", "");
        Map<String, String> p = parse(q < 0 ? "" : target.substring(q + 1), new HashMap<>());
        parse(body, p);
        Route route = routes.get(p.containsKey("f") ? path + "?f=" + p.get("f") : path);
        if (route == null) {
            System.err.println("ClubServer: no route for " + target);
            return null;
        }
        try {
            return route.answer(p);
        } catch (IllegalArgumentException e) {
            return nok(e.getMessage());
        } catch (Exception e) {
            return nok("Erro no servidor: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') line.append((char) c);
        return c == -1 && line.length() == 0 ? null : line.toString();
    }

    private static Map<String, String> parse(String query, Map<String, String> into) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return into;
    }

    // As PHP reads a query: '+' is a space, %XX a byte; the bytes are UTF-8, or else Latin-1
    private static String decode(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else bytes.write(c == '+' ? ' ' : c);
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes.toByteArray())).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    // ---- JSON

    // Both keys: the app reads "utc" on most calls and "UTC" on auth and login
    static String reply(int error, Object data) {
        String now = now();
        return obj("error", error, "data", data, "utc", now, "UTC", now).toString();
    }

    static String nok(String message) { return reply(1, "NOK," + message); }

    static String now() { return LocalDateTime.now().format(FORMAT); }

    static JSONObject obj(Object... pairs) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) put(o, (String) pairs[i], pairs[i + 1]);
        return o;
    }

    static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
