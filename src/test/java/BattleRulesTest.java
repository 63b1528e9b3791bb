/*
 * Checks Battle's static rule functions area by area: classifying and comparing plays, doubling
 * and scoring, choosing the landlord, the computer's lead and follow choices, skill conditions and
 * effects, and city transfers. Hands are built by rank with c(), and plays are compared as sorted
 * ranks through ranks() and r(), so results do not depend on which suit Battle picks.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/**
 * 斗地主规则：牌型、比较、计分、电脑出牌、武将技、地主、城池
 */
public class BattleRulesTest {

    /* 按点数造牌（0=3 .. 12=2, 13 小王, 14 大王），同点数依次取不同花色 */
    static int[] c(int... ranks) {
        int used[] = new int[13];
        int out[] = new int[ranks.length];
        for (int i = 0; i < ranks.length; i++) {
            int r = ranks[i];
            // Ranks 0 to 12 give rank * 4 plus the copy number, and the jokers give 52 and 53, so
            // c(5, 5, 13) is 20, 21, 52; a fifth copy of one rank would spill into the next rank's
            // codes.
            out[i] = r >= 13 ? r + 39 : r * 4 + used[r]++;
        }
        return out;
    }

    static int kind(int... ranks) {
        return Battle.classify(c(ranks))[0];
    }

    static boolean beats(int[] play, int[] table) {
        return Battle.beats(play, table);
    }

    @Test
    public void recognisesEachKind() {
        assertEquals(Battle.SINGLE, kind(5));
        assertEquals(Battle.SINGLE, kind(14));
        assertEquals(Battle.PAIR, kind(12, 12));
        assertEquals(Battle.TRIPLE, kind(3, 3, 3));
        assertEquals(Battle.TRIPLE1, kind(3, 3, 3, 9));
        assertEquals(Battle.TRIPLE2, kind(3, 3, 3, 9, 9));
        assertEquals(Battle.STRAIGHT, kind(0, 1, 2, 3, 4));
        // The longest straight runs over ranks 0 to 11, because rank 12 may not join one.
        assertEquals(Battle.STRAIGHT, kind(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11));
        assertEquals(Battle.PAIRS, kind(4, 4, 5, 5, 6, 6));
        assertEquals(Battle.PLANE, kind(7, 7, 7, 8, 8, 8));
        assertEquals(Battle.PLANE1, kind(7, 7, 7, 8, 8, 8, 0, 14));
        assertEquals(Battle.PLANE2, kind(7, 7, 7, 8, 8, 8, 0, 0, 2, 2));
        assertEquals(Battle.FOUR2, kind(6, 6, 6, 6, 0, 1));
        assertEquals(Battle.FOUR22, kind(6, 6, 6, 6, 0, 0, 1, 1));
        assertEquals(Battle.BOMB, kind(2, 2, 2, 2));
        assertEquals(Battle.ROCKET, kind(13, 14));
        // The cards are out of order, yet the main rank is still the top rank 11, and element 2 is
        // 5 for this five-card straight.
        int r[] = Battle.classify(c(9, 10, 11, 7, 8));
        assertEquals("straight main rank is its top", 11, r[1]);
        assertEquals(5, r[2]);
        // A plane's main rank is its higher triple, 8, not either kicker.
        assertEquals(8, Battle.classify(c(7, 7, 7, 8, 8, 8, 0, 1))[1]);
    }

    @Test
    public void refusesIllegalSets() {
        assertEquals(Battle.NONE, Battle.classify(new int[0])[0]);
        assertEquals(Battle.NONE, kind(3, 4));
        assertEquals(Battle.NONE, kind(3, 3, 3, 4, 5));
        assertEquals(Battle.NONE, kind(0, 1, 2, 3));
        assertEquals(Battle.NONE, kind(0, 1, 2, 3, 5));
        assertEquals("no 2 in a straight", Battle.NONE, kind(8, 9, 10, 11, 12));
        assertEquals("no joker in a straight", Battle.NONE, kind(9, 10, 11, 12, 13));
        assertEquals("two pairs are not a pair straight", Battle.NONE, kind(4, 4, 5, 5));
        // Ranks do not wrap, so 11, 12 and then 0 are not consecutive.
        assertEquals(Battle.NONE, kind(11, 11, 12, 12, 0, 0));
        assertEquals("triples must be consecutive", Battle.NONE, kind(3, 3, 3, 5, 5, 5));
        assertEquals("no 2 in a plane", Battle.NONE, kind(11, 11, 11, 12, 12, 12));
        assertEquals("wrong kicker count", Battle.NONE, kind(7, 7, 7, 8, 8, 8, 1));
        assertEquals("plane pairs must be pairs", Battle.NONE, kind(7, 7, 7, 8, 8, 8, 0, 0, 1, 2));
        assertEquals(Battle.NONE, kind(6, 6, 6, 6, 1));
        assertEquals(Battle.NONE, kind(6, 6, 6, 6, 0, 0, 1, 2));
    }

    @Test
    public void comparesAcrossKinds() {
        // A null table means the seat leads, so any legal set may be played.
        assertTrue(beats(c(5), null));
        assertFalse("an illegal set never plays", beats(c(3, 4), null));
        assertTrue(beats(c(6), c(5)));
        assertFalse(beats(c(5), c(5)));
        assertFalse(beats(c(6, 6), c(5)));
        assertTrue("triple+1 compares the triple", beats(c(4, 4, 4, 0), c(3, 3, 3, 11)));
        assertFalse("straights of other length", beats(c(1, 2, 3, 4, 5, 6), c(0, 1, 2, 3, 4)));
        assertTrue(beats(c(1, 2, 3, 4, 5), c(0, 1, 2, 3, 4)));
        assertTrue("bomb beats a long straight", beats(c(0, 0, 0, 0), c(0, 1, 2, 3, 4, 5, 6, 7)));
        assertTrue(beats(c(5, 5, 5, 5), c(4, 4, 4, 4)));
        assertFalse(beats(c(4, 4, 4, 4), c(5, 5, 5, 5)));
        // A single joker cannot beat a bomb, but the rocket beats even the bomb of 2s.
        assertFalse("only a bomb beats a bomb", beats(c(13), c(0, 0, 0, 0)));
        assertTrue(beats(c(13, 14), c(12, 12, 12, 12)));
        assertFalse(beats(c(12, 12, 12, 12), c(13, 14)));
        assertTrue(beats(c(14), c(13)));
    }

    @Test
    public void scoresBombsAndSides() {
        // Each bomb or rocket doubles the multiplier and a straight leaves it unchanged: 1 becomes
        // 2, then 4, then stays 4.
        int m = Battle.doubled(1, c(3, 3, 3, 3));
        m = Battle.doubled(m, c(13, 14));
        m = Battle.doubled(m, c(0, 1, 2, 3, 4));
        assertEquals(4, m);
        // The first argument is the landlord and the second the seat that went out. The stake is
        // base times multiplier, the landlord side wins or loses it twice and each farmer once, so
        // base 10 with multiplier 4 gives the landlord -80 when a farmer goes out.
        assertArrayEquals(new int[]{40, -20, -20}, Battle.score(0, 0, 20, 1));
        assertArrayEquals("farmers win: reversed", new int[]{-80, 40, 40}, Battle.score(0, 2, 10, 4));
        assertArrayEquals(new int[]{-30, 60, -30}, Battle.score(1, 1, 30, 1));
    }

    @Test
    public void chooseLandlordAndBase() {
        // The highest call picks the landlord and sets the base, and a tie goes to the earlier
        // seat; when nobody calls, seat 0 becomes landlord with base 10.
        assertEquals(1, Battle.chooseLandlord(new int[]{20, 40, 40}));
        assertEquals(40, Battle.baseScore(new int[]{20, 40, 40}));
        assertEquals(0, Battle.chooseLandlord(new int[]{30, 30, 0}));
        assertEquals(0, Battle.chooseLandlord(new int[]{0, 0, 0}));
        assertEquals(10, Battle.baseScore(new int[]{0, 0, 0}));
        assertEquals(2, Battle.chooseLandlord(new int[]{0, 0, 20}));
    }

    static final int FULL[] = {17, 17, 17};

    @Test
    public void computerFollowsWithLowestSameKind() {
        int hand[] = c(0, 2, 5, 5, 7, 7, 7, 9, 9, 9, 9);
        // After the table come the seat that played it, the deciding seat, the landlord and the
        // card counts, as GameHarness.playOut passes them; the lowest single above rank 3 here is
        // 5.
        assertArrayEquals(r(5), ranks(Battle.aiChoose(hand, c(3), 1, 0, 0, FULL)));
        assertArrayEquals(r(7, 7), ranks(Battle.aiChoose(hand, c(5, 5), 1, 0, 0, FULL)));
        // The lowest triple above 3, the 7s, takes the lowest single 0 as its kicker; for a pair
        // kicker the 5s are used.
        assertArrayEquals(r(7, 7, 7, 0), ranks(Battle.aiChoose(hand, c(3, 3, 3, 12), 1, 0, 0, FULL)));
        assertArrayEquals(r(7, 7, 7, 5, 5), ranks(Battle.aiChoose(hand, c(3, 3, 3, 1, 1), 1, 0, 0, FULL)));
        int straight[] = c(0, 1, 2, 3, 4, 5, 8, 8);
        assertArrayEquals(r(1, 2, 3, 4, 5), ranks(Battle.aiChoose(straight, c(0, 1, 2, 3, 4), 2, 0, 0, FULL)));
        assertNull("nothing of that kind", Battle.aiChoose(straight, c(1, 2, 3, 4, 5, 6), 2, 0, 0, FULL));
    }

    @Test
    public void computerSparesPartnerAndSavesBombs() {
        int hand[] = c(0, 4, 4, 4, 4);
        // Seats 1 and 2 are both farmers against landlord 0, so seat 2 passes even though it holds
        // higher singles.
        assertNull("farmer 2 does not beat farmer 1", Battle.aiChoose(c(0, 1, 2, 3, 4, 5, 6, 7), c(1), 1, 2, 0, FULL));
        assertArrayEquals("landlord beats a farmer", r(2), ranks(Battle.aiChoose(c(0, 2), c(1), 1, 0, 0, FULL)));
        int far[] = {17, 3, 10};
        // The bomb is held back while the seat that played has 3 cards and is played once that
        // seat is down to 2.
        assertNull("no bomb while the opponent holds 3", Battle.aiChoose(hand, c(12), 1, 0, 0, far));
        int near[] = {17, 2, 10};
        assertArrayEquals(r(4, 4, 4, 4), ranks(Battle.aiChoose(hand, c(12), 1, 0, 0, near)));
        assertArrayEquals(r(13, 14), ranks(Battle.aiChoose(c(0, 13, 14), c(6, 6, 6, 6), 1, 0, 0, near)));
        assertArrayEquals("bomb before rocket", r(4, 4, 4, 4),
                ranks(Battle.aiChoose(c(0, 4, 4, 4, 4, 13, 14), c(3, 3, 3, 3), 1, 0, 0, near)));
        // Farmer seat 1 leaves the landlord's 2 alone while its partner is at 1 card, but bombs it
        // once the landlord holds 2.
        assertNull("a partner at 1 card is no threat", Battle.aiChoose(hand, c(12), 0, 1, 0, new int[]{17, 17, 1}));
        assertNotNull(Battle.aiChoose(hand, c(12), 0, 1, 0, new int[]{2, 17, 17}));
    }

    @Test
    public void computerLeadsLowestGroup() {
        assertArrayEquals(r(0, 0), ranks(Battle.aiLead(c(0, 0, 5, 9, 12))));
        assertArrayEquals(r(1, 1, 1), ranks(Battle.aiLead(c(1, 1, 1, 1, 5))));
        assertArrayEquals("a hand that is one combination goes out", r(6, 6, 6, 2),
                ranks(Battle.aiLead(c(6, 6, 6, 2))));
        assertArrayEquals(r(13, 14), ranks(Battle.aiLead(c(13, 14))));
    }

    @Test
    public void skillConditionsAndEffects() {
        int counts[] = {17, 17, 17};
        // The arguments are skill, seat, whether that seat has played, card counts and landlord;
        // skill 2 needs an opponent at 2 cards, and a partner at 2 does not count.
        assertTrue(Battle.skillUsable(0, 1, false, counts, 0));
        assertFalse("先机 only before playing", Battle.skillUsable(0, 1, true, counts, 0));
        assertTrue(Battle.skillUsable(1, 1, true, counts, 0));
        assertFalse(Battle.skillUsable(2, 1, false, counts, 0));
        assertTrue(Battle.skillUsable(2, 1, false, new int[]{2, 17, 17}, 0));
        assertFalse("a partner at 2 is no opponent", Battle.skillUsable(2, 1, false, new int[]{17, 17, 2}, 0));
        assertTrue(Battle.skillUsable(2, 0, false, new int[]{17, 17, 2}, 0));
        assertFalse("稳定大局 not on a partner", Battle.aiWantsSkill(1, 1, true, new int[]{9, 9, 1}, 0));
        // The computer uses skill 1 when the landlord is at 5 cards, but not at 6.
        assertTrue(Battle.aiWantsSkill(1, 2, true, new int[]{5, 9, 9}, 0));
        assertFalse(Battle.aiWantsSkill(1, 2, true, new int[]{6, 9, 9}, 0));

        int hands[][] = {c(5, 9, 0), c(1), c(2)};
        boolean skip[] = new boolean[3];
        Battle.applySkill(0, 0, 0, hands, skip);
        assertArrayEquals(r(5, 9), ranks(hands[0]));
        Battle.applySkill(1, 2, 0, hands, skip);
        assertArrayEquals(new boolean[]{true, false, false}, skip);
        // A fresh array for each call, so each check sees only the flags that one call set.
        skip = new boolean[3];
        Battle.applySkill(2, 0, 0, hands, skip);
        // Skill 2 played by the landlord stops both farmers; the next call shows that a farmer
        // stops only the landlord.
        assertArrayEquals(new boolean[]{false, true, true}, skip);
        skip = new boolean[3];
        Battle.applySkill(2, 1, 0, hands, skip);
        assertArrayEquals("a farmer stops only the landlord", new boolean[]{true, false, false}, skip);
    }

    static Vector cities(int nation, int n) {
        Vector v = new Vector();
        for (int i = 0; i < n; i++) {
            Hero h = new Hero();
            h.init((byte) nation, 20, 0, nation * 3 + i, 0, 0);
            v.addElement(h);
        }
        return v;
    }

    @Test
    public void cityTransfersAndStoryWin() {
        int nations[] = {1, 2, 0};
        Vector u[] = {cities(1, 1), cities(2, 3), cities(0, 1)};
        Hero front = (Hero) u[1].lastElement();
        int r[] = Battle.applyCities(u, nations, true, 0, 0);
        // Seat 2 has a single city and gives nothing, while seat 1 gives its front city to seat 0;
        // the 1 lands at index 1.
        assertArrayEquals(new int[]{0, 1, 0}, r);
        // The city is appended as the taker's new front, and its nation becomes the taker's, which
        // is nations[0] = 1 here.
        assertSame(front, u[0].lastElement());
        assertEquals(1, front.nation);
        assertEquals(2, u[1].size());

        r = Battle.applyCities(u, nations, true, 2, 1);
        assertArrayEquals("a farmer takes only from the landlord", new int[]{0, 0, 0}, r);

        r = Battle.applyCities(u, nations, false, 1, 1);
        // This time seat 0 loses that same city to seat 1, and the 1 lands at index 2.
        assertArrayEquals(new int[]{0, 0, 1}, r);
        assertSame(front, u[1].lastElement());
        assertEquals(2, front.nation);

        Vector one[] = {cities(1, 1), cities(2, 2), cities(0, 1)};
        assertArrayEquals("one city left: nothing to give", new int[]{0, 0, 0},
                Battle.applyCities(one, nations, false, 0, 2));

        Vector last[] = {cities(1, 7), cities(2, 1), cities(0, 1)};
        // Seat 0 holds seven cities and each other seat holds one; no city moves, yet index 0 is
        // 1, whereas with u, where seat 1 holds more, it is 0.
        assertEquals(1, Battle.applyCities(last, nations, true, 1, 2)[0]);
        assertEquals(0, Battle.applyCities(u, nations, true, 0, 0)[0]);

        assertEquals(7, Battle.unlockWarrior(5, 2, 6));
        assertEquals(-1, Battle.unlockWarrior(11, 4, 4));
    }

    /* 点数升序 */
    static int[] r(int... ranks) {
        int a[] = ranks.clone();
        java.util.Arrays.sort(a);
        return a;
    }

    /* 牌的点数，升序 */
    static int[] ranks(int[] cards) {
        // A null play fails here as an assertion rather than as a NullPointerException in the
        // loop.
        assertNotNull(cards);
        int a[] = new int[cards.length];
        for (int i = 0; i < cards.length; i++) {
            a[i] = Battle.rank(cards[i]);
        }
        return r(a);
    }
}
