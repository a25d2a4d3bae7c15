package clubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Test helper: a ticket sold to a user on the stand-in through its placeBetslip route, as a game's app sends it. */
public final class Place {
    /** The slip in the product's Betslip.toJson shape (single quotes for double); returns the ticket kept. */
    public static ClubServer.Ticket ticket(ClubServer s, String user, int product, String slip) {
        String body = "vUsername=" + user + "&vPassword=" + s.secret(s.users.get(user))
                + "&json=" + URLEncoder.encode(slip.replace('\'', '"'), StandardCharsets.UTF_8);
        String answer = s.answer(Tickets.game(product).path + "placeBetslip", body);
        if (!answer.contains("\"error\":0")) throw new AssertionError(answer);
        return s.tickets.get(s.tickets.size() - 1);
    }

    /** A user of that group, password 1234, for groups the stand-in doesn't start with. */
    public static void user(ClubServer s, String name, int group) {
        s.users.put(name, new ClubServer.User(s.nextUserId++, name, "1234", group, 0));
    }
}
