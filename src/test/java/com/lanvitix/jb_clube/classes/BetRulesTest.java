package com.lanvitix.jb_clube.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvitix.jb_clube.Globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules a Jogo do Bicho slip rests on: bet rules, bet strings, animal groups, amounts and prizes. */
@RunWith(RobolectricTestRunner.class)
public class BetRulesTest {

    /**
     * Builds one bet type's JSON. size fills group_size, min_group_size and max_group_size alike,
     * and groups fills min_groups and max_groups, so each type accepts exactly one shape. groupBet
     * is written as the 0 or 1 the server uses. odds go into "value", which the prize expectations
     * below multiply by the stake.
     */
    private static String type(String prefix, String name, int odds, int size, int groups, int groupBet) {
        return "{\"id\":1,\"name\":\"" + name + "\",\"prefix\":\"" + prefix + "\",\"value\":" + odds + ",\"active\":1,\"rules\":"
                + "{\"group_size\":" + size + ",\"min_group_size\":" + size + ",\"max_group_size\":" + size + ",\"min_groups\":"
                + groups + ",\"max_groups\":" + groups + ",\"is_group_bet\":" + groupBet + ",\"possible_prizes\":\"1-2-3-4-5\"}}";
    }

    @Before
    public void setUp() throws Exception {
        // M takes one group of 4 digits at odds 4000, C takes 3 digits at 600, G takes one animal
        // group at 18, and DG takes two groups at 16. These are the only prefixes the helpers can
        // look up.
        DataSource.BetTypes = BetInfo.arrayFromJson("[" + type("M", "Milhar", 4000, 4, 1, 0) + "," + type("C", "Centena", 600, 3, 1, 0)
                + "," + type("G", "Grupo", 18, 2, 1, 1) + "," + type("DG", "Duque de grupo", 16, 2, 2, 1) + "]");
        // Empty lists rather than null. The last test adds a quote to QuotedHunches, and the slip
        // test adds draws.
        DataSource.QuotedHunches = new ArrayList<>();
        DataSource.BetVariations = new ArrayList<>();
        DataSource.Raffles = new ArrayList<>();
        Globals.userInfo = new UserInfo();
        // GroupsHelper reads Region.ZooSet from here, so each test starts with RegionInfo's
        // default set.
        Globals.userInfo.Region = new RegionInfo();
    }

    @After
    public void tearDown() { // the app's own data comes back from the next log-in
        DataSource.BetTypes = null;
        DataSource.QuotedHunches = null;
        DataSource.BetVariations = null;
        DataSource.Raffles = null;
        Globals.userInfo = null;
    }

    /**
     * Sets the rules before the text, then close() ends entry, in the same order PrintingTest uses
     * when it builds a bet by hand.
     */
    private static BetString bet(String prefix, String raw) {
        BetString b = new BetString();
        b.setRules(DataSource.getBetTypeByPrefix(prefix).Rules);
        b.setString(raw);
        b.close();
        return b;
    }

    /**
     * Every bet string is parsed with the same prefix as the part. IsPerBet decides whether Value
     * counts once per bet or once for the whole part.
     */
    private static TicketPartInfo part(String prefix, String prizes, float value, boolean perBet, String... bets) {
        TicketPartInfo p = new TicketPartInfo();
        p.BetType = DataSource.getBetTypeByPrefix(prefix);
        p.Prizes = prizes;
        p.Value = value;
        p.IsPerBet = perBet;
        p.Bets = new ArrayList<>();
        for (String b : bets) p.Bets.add(bet(prefix, b));
        return p;
    }

    @Test
    public void betRulesReadTheServersKeys() throws Exception {
        // MaxGroups is read from max_break_size (3), not from max_groups (1), and GroupSize from
        // max_group_size. The dash-separated prize strings become integer lists, and the 1/0 flags
        // become booleans.
        BetRules r = BetRules.fromJson("{\"max_break_size\":3,\"max_groups\":1,\"max_group_size\":4,\"possible_prizes\":\"1-2-3\","
                + "\"fixed_prizes\":\"1-2\",\"is_group_bet\":1,\"amounts\":3,\"min_bets\":2,\"max_bets\":5,\"is_free\":1}");
        assertEquals(3, (int) r.MaxGroups);
        assertEquals(4, (int) r.GroupSize);
        assertEquals(Arrays.asList(1, 2, 3), r.PossiblePrizes);
        assertEquals(Arrays.asList(1, 2), r.FixedPrizes);
        assertTrue(r.IsGroupBet && r.IsFree);
        assertEquals(3, r.Amounts);
        assertEquals(2, (int) r.MinBetStrings);
        assertEquals(5, (int) r.MaxBetStrings);
    }

    @Test
    public void betStringTakesGroupsOf01To25AndClosesWhenFull() throws Exception {
        BetString b = new BetString();
        b.setRules(DataSource.getBetTypeByPrefix("DG").Rules);
        // Each wrong value goes in as setString for all but its last digit, then addDigit for the
        // last, which must throw. "3" can start no group from 01 to 25, so it fails at the first
        // digit; "00" and "26" fail at the second.
        for (String wrong : new String[]{"3", "00", "26"}) {
            b.setString(wrong.substring(0, wrong.length() - 1));
            try {
                b.addDigit(wrong.substring(wrong.length() - 1));
                fail(wrong);
            } catch (BetString.BetStringException e) {
                assertEquals("Valor de 01 a 25", e.getMessage());
            }
        }
        b.setString("");
        // "0" and "5" make 05, and "2" starts a second group; each addDigit returns true. The
        // final "5" completes 25 and returns false, because two groups fill DG's limit.
        assertTrue(b.addDigit("0") && b.addDigit("5") && b.addDigit("2"));
        assertFalse(b.addDigit("5"));
        assertEquals("05-25", b.getFormatted());
        assertEquals(2, (int) b.getGroupCount());
    }

    @Test
    public void repeatedGroupIsRefusedWhereTheRulesForbidIt() throws Exception {
        BetString b = new BetString();
        BetRules rules = DataSource.getBetTypeByPrefix("DG").Rules;
        // This is the shared rules object from DataSource, so the change lasts until the next
        // setUp reloads the types.
        rules.InHunchRepeatingAllowed = false;
        b.setRules(rules);
        // "07" already holds one group, so entering 0 and then 7 repeats it and is refused on the
        // second digit.
        b.setString("07");
        b.addDigit("0");
        try {
            b.addDigit("7");
            fail();
        } catch (BetString.BetStringException e) {
            assertEquals("Grupo já digitado", e.getMessage());
        }
    }

    @Test
    public void groupOfANumberIsByItsLastTwoDigitsInTheRegionsSet() {
        assertEquals("Cobra", GroupsHelper.getByHunch("1234").Name);
        assertEquals("Avestruz", GroupsHelper.getByHunch("0001").Name);
        assertEquals("Águia", GroupsHelper.getByHunch("05").Name);
        assertEquals("Vaca", GroupsHelper.getByHunch("7800").Name);
        // The same number 1234 gives a different animal once the region switches to set 1.
        Globals.userInfo.Region.ZooSet = 1;
        assertEquals("Gato", GroupsHelper.getByHunch("1234").Name);
    }

    @Test
    public void slipAmountCountsBetsDrawsAndValesButNotFreeBets() {
        Betslip slip = new Betslip();
        slip.addPart(part("M", "1", 1.5f, true, "1234", "5678"));
        TicketPartInfo grupo = part("G", "1", 0.1f, false, "05", "06");
        slip.addPart(grupo);
        slip.addChild(grupo, part("C", "1", 0.2f, false, "234"));
        // The part is built with M rules, then its type is replaced by the free-bet type, so its 5
        // drops out of every total.
        TicketPartInfo free = part("M", "1", 5, false, "9999");
        free.BetType = BetInfo.getFreeBetInfo();
        slip.addPart(free);
        // The total is 1.5 × 2 for the per-bet milhar, plus 0.1 for the whole Grupo part, plus 0.2
        // for its child: 3.3. Two draws double it to 6.6.
        assertEquals(3.3f, slip.getSingleValue(), 0.0001);
        assertEquals(3.3f, slip.getTotalValue(), 0.0001);
        slip.addRaffle(new RaffleInfo());
        slip.addRaffle(new RaffleInfo());
        assertEquals(6.6f, slip.getTotalValue(), 0.0001);
    }

    @Test
    public void possiblePrizeSplitsOverBetsPrizesAndQuotes() {
        // The values fit odds × stake ÷ number of prizes: 4000 × 2 ÷ 5 = 1600. Two bets on one
        // part split the result (8000 ÷ 2), while per-bet staking gives each bet the full 4000.
        assertEquals(1600, part("M", "1e2e3e4e5", 2, false, "1234").calcPrize(), 0.001);
        assertEquals(4000, part("M", "1", 2, false, "1234", "5678").calcPrize(), 0.001);
        assertEquals(8000, part("M", "1", 2, true, "1234", "5678").calcPrize(), 0.001);
        // The two positional prizes give 4000 × 2 ÷ 2 = 4000; the test expects SECO to add 2000 on
        // top of that.
        assertEquals(4000 + 2000, part("M", "SECOe1e2", 2, false, "1234").calcPrize(), 0.001);
        assertEquals(16 * 3 / 3f, part("DG", "1e2e3", 3, false, "0512").calcPrize(), 0.001);
        QuotedHunch q = new QuotedHunch();
        q.Prefix = "M";
        q.Hunch = "7777";
        q.Value = 50;
        DataSource.QuotedHunches.add(q);
        // Without the quote, this part would give 4000 × 2 ÷ 1 = 8000 by the same split. The
        // quoted hunch brings it to the 4000 the test expects.
        assertEquals(4000, part("M", "1", 2, false, "7777").calcPrize(), 0.001);
    }
}
