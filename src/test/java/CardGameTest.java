import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** The card game's jobs, one test each, driven by keys; one game, in name order. */
@RunWith(InEmulator.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CardGameTest extends GameHarness {

    /**
     * These are the keypad digit codes for 0, 2, 8 and 5.
     */
    static final int PASS = 48, RAISE = 50, LOWER = 56, PLAY = 53;

    static Lord p(int s) {
        return GameCanvas.players[s];
    }

    static int[] h(int... c) {
        return c;
    }

    static String st() {
        return main() + "/" + sub() + "/" + third();
    }

    /** Frames until the play screen is up. */
    static void toTable() {
        for (int i = 0; i < 60 && (main() != 5 || sub() != 2 || third() != 1); i++) {
            frames(1);
        }
        assertEquals("5/2/1", st());
    }

    /** The player, landlord, leads; computer skills spent. */
    static void deal(int[]... hs) {
        for (int s = 0; s < 3; s++) {
            Battle.hands[s] = hs[s];
            Battle.lastPlay[s] = null;
            Battle.skip[s] = false;
            // Seat 0 keeps both skills while the computers' skills are marked used, so no computer
            // fires a skill partway through a test.
            p(s).team[0].used = p(s).team[1].used = s > 0;
        }
        Battle.landlord = 0;
        Battle.turn = 0;
        Battle.table = null;
        Battle.passes = 0;
        Battle.clearRaised();
    }

    /** Right to the card, up to raise it. */
    static void raise(int card) {
        // Right presses wrap around, as b_ checks, so any card in the hand is reached within 25
        // steps.
        for (int i = 0; i < 25 && Battle.hands[0][Battle.cursor] != card; i++) {
            press(RIGHT);
        }
        press(UP);
        assertTrue(Battle.raised[Battle.cursor]);
    }

    static void play(int... cards) {
        for (int c : cards) {
            raise(c);
        }
        press(PLAY);
    }

    static void toTurn0() {
        for (int i = 0; i < 120 && Battle.turn != 0; i++) {
            frames(1);
        }
        assertEquals(0, Battle.turn);
    }

    static void refused(int key) {
        // Cleared first, so the assertion proves this key press set a message.
        Battle.msg = null;
        int n = Battle.hands[0].length;
        press(key);
        assertNotNull(Battle.msg);
        assertEquals(n, Battle.hands[0].length);
        assertEquals(0, Battle.turn);
    }

    @Test
    public void a_dealAndLandlord() {
        toMenu();
        toCardGame(0);
        for (int i = 0; i < 5 && sub() == 0; i++) {
            frames(1);
        }
        assertEquals(1, sub());
        int[] n = new int[54];
        for (int s = 0; s < 4; s++) {
            int[] c = s < 3 ? Battle.hands[s] : Battle.bottom;
            assertEquals(s < 3 ? 17 : 3, c.length);
            for (int x : c) {
                n[x]++;
            }
        }
        // n holds counts, not codes: removing every 1 leaves nothing only if each of the 54 codes
        // appeared exactly once across the three 17-card hands and the 3 bottom cards.
        assertEquals(0, Battle.remove(n, h(1)).length); // each card once
        int[] bottom = Battle.copy(Battle.bottom);
        p(0).callScore = 20;
        p(1).callScore = 30;
        p(2).callScore = 30; // tie: the earlier seat 1
        frames(1);
        assertEquals(1, Battle.landlord);
        assertEquals(30, Battle.base);
        assertEquals(20, Battle.hands[1].length);
        // Taking the three saved bottom cards out of the landlord's 20 leaves 17, so all three are
        // in that hand.
        assertEquals(17, Battle.remove(Battle.hands[1], bottom).length); // holds the bottom cards
        frames(1);
        assertEquals("5/2/0", st());
        assertEquals(1, Battle.turn);
        assertEquals(1, SaveData.getProgress()); // saved at the start, with the team
        assertEquals(p(0).team[0].id, SaveData.slots[0][SaveData.TEAM]);
        assertEquals(p(0).team[1].id, SaveData.slots[0][SaveData.TEAM + 1]);
        // Seat 1's skills are spent so that its first turn is a play.
        p(1).team[0].used = p(1).team[1].used = true;
        toTable();
        for (int i = 0; i < 30 && Battle.turn == 1; i++) {
            frames(1);
        }
        assertTrue(Battle.lastPlay[1].length > 0); // the landlord led
        assertNull(Battle.lastPlay[2]);
        assertEquals(20 - Battle.lastPlay[1].length, Battle.hands[1].length);
    }

    @Test
    public void b_playerPlaysOnlyLegalSets() {
        // A card's rank is code / 4: codes 0 to 3 form a bomb of rank 0, 44 is rank 11 and 48 is
        // rank 12.
        deal(h(0, 1, 2, 3, 4, 8, 44, 48), h(5, 6, 7, 9, 10), h(11, 13, 14, 15, 17));
        refused(PASS); // leading
        Battle.table = h(20); // an 8 from seat 2
        Battle.tableSeat = 2;
        Battle.cursor = 0;
        press(LEFT);
        assertEquals(7, Battle.cursor);
        press(RIGHT);
        assertEquals(0, Battle.cursor);
        raise(4);
        press(RIGHT);
        // Card 4 and card 8, at index 5, are now raised; ranks 1 and 2 together form no set.
        press(RAISE);
        refused(PLAY); // 4 5: no combination
        press(LOWER);
        assertFalse(Battle.raised[5]);
        refused(PLAY); // a 4 does not beat an 8
        press(LEFT);
        press(DOWN);
        assertFalse(Battle.raised[4]);
        play(44);
        assertArrayEquals(h(44), Battle.table);
        assertArrayEquals(h(44), Battle.lastPlay[0]);
        assertArrayEquals(h(0, 1, 2, 3, 4, 8, 48), Battle.hands[0]);
        assertEquals(1, Battle.turn);
        // Turn and table are set directly so the bomb is tried against a 2, code 49.
        Battle.turn = 0;
        Battle.table = h(49);
        int m = Battle.multiplier;
        play(0, 1, 2, 3);
        assertEquals(2 * m, Battle.multiplier);
        assertArrayEquals(h(0, 1, 2, 3), Battle.table);
        assertArrayEquals(h(4, 8, 48), Battle.hands[0]);
    }

    @Test
    public void c_computersFollowPassAndFreeLead() {
        toTable();
        deal(h(24, 32, 36, 48), h(0, 28, 29, 45), h(4, 8, 12, 44));
        play(24);
        toTurn0();
        // Seat 1 plays 28, its lowest single above rank 6. An empty array records a pass, while
        // null means the seat has not played.
        assertArrayEquals(h(28), Battle.lastPlay[1]); // lowest single over the 9
        assertEquals(0, Battle.lastPlay[2].length); // does not beat its partner
        play(48);
        toTurn0();
        assertEquals(0, Battle.lastPlay[1].length); // nothing beats the 2
        assertEquals(0, Battle.lastPlay[2].length);
        assertNull(Battle.table); // two passes: free lead
        assertEquals(3, Battle.hands[1].length);
        refused(PASS);
    }

    @Test
    public void d_warriorSkills() {
        toTable();
        deal(h(8, 12, 16, 20), h(0, 1, 2, 3, 4, 5), h(6, 7, 9, 10, 11));
        Warrior[] t = p(0).team;
        // Team ids choose skills through Warrior.SKILLS: id 2 has skill 2 and id 1 has skill 0.
        t[0].id = 2; // 转危为安
        t[1].id = 1; // 先机
        // Having acted blocks skill 0, and skill 2 needs an opponent at 2 cards while the farmers
        // hold 6 and 5.
        p(0).acted = true;
        refused(F2); // no condition holds
        assertEquals(2, sub());
        assertFalse(t[0].used || t[1].used || Battle.skip[1] || Battle.skip[2]);
        p(0).acted = false;
        press(F2);
        assertEquals(4, sub()); // shown
        // Skill 0 took card 8, the lowest in the hand.
        assertEquals(1, Battle.fxWarrior);
        assertTrue(t[1].used);
        assertArrayEquals(h(12, 16, 20), Battle.hands[0]);
        for (int i = 0; i < 40 && sub() == 4; i++) {
            frames(1);
        }
        assertEquals(2, sub());
        // With seat 2 cut to two cards, skill 2 becomes usable, and the landlord's use of it sets
        // skip for both farmers.
        Battle.hands[2] = h(6, 7);
        press(F2);
        assertEquals(4, sub());
        assertTrue(Battle.skip[1] && Battle.skip[2]);
        toTable();
        refused(F2); // all used
        play(12);
        // Both farmers skip, so their passes are recorded and seat 0 gets a free lead right away.
        assertEquals(0, Battle.turn); // both opponents held off
        assertNull(Battle.table);
        assertEquals(0, Battle.lastPlay[1].length);
        assertEquals(0, Battle.lastPlay[2].length);
    }

    static void item(int pos) {
        for (int i = 0; i < 4; i++) {
            press(UP);
        }
        for (int i = 0; i < pos; i++) {
            press(DOWN);
        }
    }

    static void answer(int code) {
        // Steps down at most twice to the matching entry; in the confirm dialog 0 is yes and 1 is
        // no.
        for (int i = 0; i < 2 && GameCanvas.menuItems[GameCanvas.cursor] != code; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    @Test
    public void e_inGameMenu() {
        toTable();
        press(F1);
        assertEquals("5/7/1", st());
        item(0);
        press(FIRE); // 返回
        assertEquals("5/2/1", st());
        press(F1);
        item(2);
        press(FIRE); // 游戏简介
        // The intro is main state 10. F2 leaves it, and the menu is opened again if that did not
        // land back on it.
        assertEquals(10, main());
        press(F2);
        assertEquals(5, main());
        if (sub() != 7) {
            press(F1);
        }
        item(3);
        press(FIRE); // 返回主菜单
        assertEquals(20, main());
        answer(1); // 否
        assertEquals("5/7/1", st());
        item(1);
        boolean on = GameCanvas.musicOn;
        press(RIGHT);
        assertEquals(!on, GameCanvas.musicOn);
        press(LEFT);
        assertEquals(on, GameCanvas.musicOn);
        item(3);
        press(FIRE);
        answer(0); // 是
        assertEquals(4, main());
        until(1, 300);
        assertNull(Intro.cardAnim);
    }

    /** A new hand won by the player's last card; 0 skips the countdown. */
    static void win() {
        toCardGame(0);
        toTable();
        assertEquals(1, SaveData.getProgress());
        deal(h(4), h(0, 1, 2), h(5, 6, 7));
        play(4);
        for (int i = 0; i < 40 && sub() == 2; i++) {
            frames(1);
        }
        assertEquals(8, sub());
        assertEquals(0, Battle.stage);
        int x = Battle.base * Battle.multiplier;
        // Base 20 with multiplier 2 would give 80, -40 and -40.
        assertArrayEquals(h(2 * x, -x, -x), Battle.points);
        press(PASS);
        assertEquals(3, sub());
        frames(11);
    }

    static void tap() {
        // Unlike press, only one frame runs, before the release.
        canvas.keyPressed(FIRE);
        frames(1);
        canvas.keyReleased(FIRE);
    }

    @Test
    public void f_handEndStoryAndSave() {
        // When e_ left the game somewhere else, this forces main state 4 and waits for the menu.
        if (main() != 1) { // e failed
            GameCanvas.setMainState((byte) 4);
            until(1, 300);
        }
        win();
        int city = 0;
        // Finds the index of seat 1's front city in the global hero list, so the saved owner can
        // be checked later.
        while (GameCanvas.heroes[city] != p(1).units.lastElement()) {
            city++; // seat 1's front city
        }
        tap();
        assertEquals(4, main());
        assertTrue(SaveData.savePending);
        assertEquals(5, p(0).units.size()); // a front city from each farmer
        assertEquals(2, p(1).units.size());
        assertEquals(2, p(2).units.size());
        assertEquals(GameConstants.NATION_OFFSET[0] + 2, GameCanvas.pickIndex[0]);
        until(1, 300);
        frames(10); // the saving dialog
        assertEquals(2, SaveData.getProgress());
        assertFalse(SaveData.savePending);
        assertEquals(5, SaveData.getCity(0)); // the hand's outcome, not the menu's fresh map
        assertEquals(0, SaveData.slots[0][SaveData.CITIES + city]);
        assertEquals(2, SaveData.slots[0][SaveData.COUNT]);
        win();
        Vector mine = p(0).units;
        for (int s = 1; s < 3; s++) {
            Vector u = p(s).units;
            // Moves the farmers' cities to seat 0 until each farmer keeps one, at most nine each,
            // before the second hand's result is applied.
            for (int i = 0; i < 9 && u.size() > 1; i++) {
                mine.addElement(u.elementAt(0));
                u.removeElementAt(0);
            }
        }
        tap();
        assertEquals(8, main());
        assertEquals(3, SaveData.getProgress());
    }
}
