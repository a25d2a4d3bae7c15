// Stand-in for the club's server: plain HTTPS on 127.0.0.1 (certificate stubs/server/club-server.p12, password
// "clubserver", also the test JVM's trust store) answering the app's routes in the shapes its fromJson methods read,
// with users, balances, tickets, money moves, clients and PIX kept in memory. Club 2029. Users, password 1234 each:
// "agente" (agent, group 2, balance 1000), "cliente" (his online client, group 14, balance 500), "coletor" (collector:
// logs in for an agent, picks his cash, authorises payouts). Device licensing always refuses. Use: start(), pointApp(),
// setResult(), payPix(), recoveryCodes, stop(). Tickets.java holds the draws and tickets of every product, Money.java the
// reports, picks, clients, PIX, registration and the update. Dates are this machine's local time.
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
import java.nio.file.Path;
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
import java.util.concurrent.Callable;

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
    // Kinds of money moves. The first five are cash at an agent's counter and make up his debt; a pick is cash he hands
    // to a collector (it leaves the balance alone)
    static final int BET = 1, CANCEL = 2, PRIZE = 3, CREDIT = 4, WITHDRAW = 5, PIX_IN = 6, PIX_OUT = 7, PICK = 8;
    static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static class User {
        public final int id, group;
        public final String password;
        public String username, name = "", phone = "", email = "", cpf = "";
        public final String[] imeis = {"", "", "", "", ""};
        public User parent; // an online client's agent
        public double balance;
        public boolean active = true;
        final LocalDateTime since = LocalDateTime.now().withNano(0);
        String hashed; // a password the app sent already hashed (registration, recovery, a client added by his agent)

        User(int id, String username, String password, int group, double balance) {
            this.id = id; this.username = username; this.password = password; this.group = group; this.balance = balance;
        }
    }

    public static class Ticket {
        public int id, status, product; // status: 0 pending, 1 won, -1 lost, 2 paid, -2 cancelled; product: the code's first digit
        public String code;
        public double total, prize;
        public User owner;
        public LocalDateTime date, paid;
        final JSONArray parts = new JSONArray(), raffles = new JSONArray();
        final List<Ticket> slips = new ArrayList<>(); // super4: its Bola5, Bola6, Keno 20 and Lotinha slips
        final List<Ticket> draws = new ArrayList<>(); // JB and ff: each draw after the first, a ticket of its own (next ids)
        Ticket parent; // of such a draw
        String raffleIds = "", player = "", phone = "";

        Ticket(int product) { this.product = product; }

        List<Ticket> family() {
            List<Ticket> all = new ArrayList<>(List.of(this));
            all.addAll(draws);
            return all;
        }

        // "code" first: TransactionHelper.getLastUserTicket reads the code right after the first "code" in the body
        JSONObject toJson() {
            JSONObject t = obj("code", code, "id", id, "user_id", owner.id, "date", date.format(FORMAT), "status", status,
                    "amount", total, "return", prize, "paid", status == 2 ? 1 : 0, "expired", 0, "agent_name", owner.username,
                    "player_name", player, "player_phone", phone);
            if (paid != null) put(t, "date_paid", paid.format(FORMAT));
            switch (product) {
                case 1: case 9: // its first draw, the others in "children"
                    JSONArray later = new JSONArray();
                    for (Ticket d : draws) later.put(d.toJson());
                    return with(t, "parent_id", parent == null ? id : parent.id, "part_count", parts.length(), "is_instant", 0,
                            "raffle_id", raffleIds, "raffles", new JSONArray().put(raffles.opt(0)), "parts", parts, "children", later,
                            "new_balance", owner.balance);
                case 7: return with(t, "raffle", raffles.opt(0), "bet_string", parts.optJSONObject(0).optString("bets"));
                case 0:
                    for (int i = 0; i < slips.size(); i++) put(t, Tickets.SLIPS[i], slips.get(i).toJson());
                    return t;
                default: // "amount" a draw's, as the printed total multiplies it; "children": the ids of the draws after the first
                    put(t, "amount", round(total / Math.max(1, raffles.length())));
                    StringBuilder children = new StringBuilder();
                    for (int i = 1; i < raffles.length(); i++) children.append(i > 1 ? "-" : "").append(id + i);
                    return with(t, "raffle_ids", raffleIds, "raffles", raffles, "hunches", parts, "children", children);
            }
        }
    }

    // A change of a user's balance (or cash handed to a collector), as the day report lists it
    static class Move {
        int id, type, product, object;
        User user, other; // other: the client of a credit, the collector of a pick
        double value;
        LocalDateTime date;
        String desc;
    }

    interface Route { String answer(Map<String, String> p) throws Exception; }
    interface UserRoute { String answer(User u, Map<String, String> p) throws Exception; }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Ticket> tickets = new ArrayList<>();
    /** The 6-digit codes that password recovery "e-mails", by e-mail address. */
    public final Map<String, String> recoveryCodes = new HashMap<>();
    /** Quoted numbers, "prefix number" ("M 1234") to the percent of the prize they pay (0: not taken), sent to JB and ff. */
    /** Quoted hunches by "prefix hunch": 0 not sold, else the percent of the prize paid (0000 not sold, 7777 pays half). */
    public final Map<String, Integer> quoted = new HashMap<>(Map.of("M 0000", 0, "M 7777", 50));
    /** What service/apk/getverjb.php answers ("code,name"), and the file served as service/apk/JB.apk. */
    public String version = "357,1.0.357";
    public Path apk = Path.of("target/resources.ap_");
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, Callable<byte[]>> files = new HashMap<>(); // served as they are, by path
    final List<Move> moves = new ArrayList<>();
    final Random random = new Random();
    final Tickets sales;
    final Money money;
    String salt = "", base;
    private ServerSocket socket;
    int nextUserId = 200;

    public ClubServer() {
        for (User u : new User[]{new User(101, "agente", "1234", AGENT, 1000), new User(102, "cliente", "1234", CLIENT, 500),
                new User(103, "coletor", "1234", COLLECTOR, 0)})
            users.put(u.username, u);
        users.get("cliente").parent = users.get("agente");
        users.get("cliente").phone = "11987654321";
        routes.put("apk/getClub_beta.php", p -> "2029".equals(p.get("name")) ? reply(0, club()) : reply(1, "Clube não encontrado"));
        routes.put("apk/auth_beta.php", p -> reply(5, "Dispositivo não registrado"));
        routes.put("apk/register.php", p -> reply(1, "Nenhuma licença disponível para este dispositivo"));
        routes.put(JB + "login", this::login);
        routes.put(JB + "adminLogin", this::adminLogin);
        routes.put(JB + "tickUser", authed((u, p) -> reply(0, userInfo(u))));
        routes.put(JB + "tickAdmin", authed((u, p) -> reply(0, userInfo(u))));
        sales = new Tickets(this);
        money = new Money(this);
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

    /** Sets a draw's result and settles the tickets it decides: "1234-5678-..." (one number per prize) for JB and ff, the
     *  drawn numbers for the number games (keno: 20, then the x2 and x3 balls), a rifa's winning numbers in prize order. */
    public void setResult(int product, int raffleId, String result) { sales.setResult(product, raffleId, result); }

    /** Draw ids of every product but rifa: the day and the draw's index (0-4, at 11, 14, 16, 18 and 21h). A rifa's id is
     *  its day, yyyyMMdd. */
    public static int drawId(LocalDate day, int draw) {
        return (day.getYear() * 10000 + day.getMonthValue() * 100 + day.getDayOfMonth()) * 10 + draw;
    }

    /** The bank confirms a PIX deposit: it becomes paid and the depositor's balance grows. */
    public void payPix(String transactionId) { money.payPix(transactionId); }

    // ---- start and log-in

    private JSONObject club() {
        JSONObject club = obj("clubes_jb", record());
        for (String game : new String[]{"seninha", "quininha", "lotinha", "keno", "quinabr", "ff"})
            put(club, "clubes_" + game, record());
        return club;
    }

    private JSONObject record() {
        return obj("id", 2029, "name", "Clube 2029", "number", "2029", "url", base, "min_app_version", 1);
    }

    String login(Map<String, String> p) {
        User u = users.get(p.getOrDefault("vUsername", ""));
        if (u == null || u.group == COLLECTOR) return reply(1, "ERR_L_1");
        if (!secret(u).equals(p.get("vPassword"))) return reply(1, "ERR_L_2");
        return u.active ? reply(0, userInfo(u)) : nok("Usuário bloqueado");
    }

    private String adminLogin(Map<String, String> p) {
        User collector = users.get(p.getOrDefault("vUsername", ""));
        User agent = null;
        for (User u : users.values())
            if (u.group == AGENT && (u.username.equals(p.get("ag")) || String.valueOf(u.id).equals(p.get("ag")))) agent = u;
        if (collector == null || collector.group != COLLECTOR || agent == null) return reply(1, "ERR_L_1");
        if (!secret(collector).equals(p.get("vPassword"))) return reply(1, "ERR_L_2");
        return reply(0, put(userInfo(agent), "admin", userInfo(collector)));
    }

    JSONObject userInfo(User u) {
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
        for (String game : new String[]{"sena", "quina", "lotinha", "keno", "quinabr", "bolao", "super4"}) put(r, game + "_ticket_header", "CLUBE 2029");
        for (String game : new String[]{"bolao", "super4"}) put(r, game + "_ticket_footer", "Confira seu bilhete"); // rifa is "bolao"
        return r;
    }

    // ---- money moves

    Move move(User u, int type, int product, int object, User other, double value, String desc) {
        Move m = new Move();
        m.id = moves.size() + 1; m.user = u; m.type = type; m.product = product; m.object = object; m.other = other;
        m.value = round(value); m.desc = desc; m.date = LocalDateTime.now().withNano(0);
        if (type != PICK) u.balance = round(u.balance + value);
        moves.add(m);
        return m;
    }

    // ---- users and passwords: the app sends SHA1(salt + password) in hex; an agent's calls may carry his collector's

    Route authed(UserRoute route) {
        return p -> {
            User u = users.get(p.getOrDefault("vUsername", ""));
            String password = p.get("vPassword");
            boolean ok = u != null && u.active && (secret(u).equals(password) || u.group == AGENT
                    && users.values().stream().anyMatch(c -> c.group == COLLECTOR && secret(c).equals(password)));
            return ok ? route.answer(u, p) : nok("Sessão encerrada, entre novamente");
        };
    }

    // A collector, by the password typed on the terminal (and his username, when one is sent)
    User picker(Map<String, String> p) {
        String name = p.getOrDefault("username", "");
        for (User c : users.values())
            if (c.group == COLLECTOR && c.password != null && c.password.equals(p.get("password"))
                    && (name.isEmpty() || "null".equals(name) || name.equals(c.username))) return c;
        return null;
    }

    String secret(User u) { return u.hashed != null ? u.hashed : hash(u.password); }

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
            String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
            String path = target.replaceFirst("\\?.*", "").replaceFirst("^/+", ""), type = "application/json; charset=utf-8";
            byte[] body = null;
            if (files.containsKey(path)) {
                try { body = files.get(path).call(); } catch (Exception ignored) { }
                type = path.endsWith("/") ? "text/html; charset=utf-8" : path.endsWith(".php") ? "text/plain" : "application/octet-stream";
            } else {
                String answer = answer(target, new String(in.readNBytes(length), StandardCharsets.ISO_8859_1));
                if (answer != null) body = answer.getBytes(StandardCharsets.UTF_8);
            }
            OutputStream out = s.getOutputStream();
            out.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: " + type
                    + "\r\nContent-Length: " + (body == null ? 0 : body.length) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (body != null) out.write(body);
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

    static double round(double value) { return Math.round(value * 100) / 100.0; }

    static JSONObject obj(Object... pairs) { return with(new JSONObject(), pairs); }

    static JSONObject with(JSONObject o, Object... pairs) {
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
