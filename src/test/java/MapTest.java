/*
 * Drives the running game from a new story game to the card game, then through a continued save,
 * checking the map, dialog, warrior and team state kept in GameCanvas statics. The InEmulator
 * runner and name ordering make the tests one sequence on one game. Test a chooses lord 2, and b
 * to d follow its opening on the map. Test e forces the menu back, saves slot 1 at progress 2 and
 * continues from it.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * The story map before a battle, from a new game and from a continued one.
 */
@RunWith(InEmulator.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest extends GameHarness {

    /**
     * The last unit in a seat's list is taken as its front hero; b matches its frame with the
     * blinking highlight and d matches its stake with the seat's call score.
     */
    static Hero front(int seat) {
        return (Hero) GameCanvas.players[seat].units.lastElement();
    }

    @Test
    public void a_newGameMapPlacesEveryCityUnderItsHolder() {
        toMenu();
        SaveData.finishTutorial();
        choose(1);
        press(FIRE);
        while (GameCanvas.lordChoice != 2) {
            press(LEFT);
        }
        press(FIRE);
        press(FIRE);
        until(6, 100);
        assertEquals(0, sub());
        for (int i = 0; i < GameConstants.HERO_TABLE.length; i++) {
            Hero hero = GameCanvas.heroes[i];
            // The frame offsets are shifted by 120 and 160, so an offset of -60, -90 places a hero
            // at 60, 70.
            assertEquals(GameCanvas.mapAnim.frameOffsetX(GameConstants.HERO_TABLE[i][3], 0) + 120, hero.x);
            assertEquals(GameCanvas.mapAnim.frameOffsetY(GameConstants.HERO_TABLE[i][3], 0) + 160, hero.y);
            // Lord.ownerMap gives the seat holding a nation; that seat's country must be the
            // nation and its units must include the hero.
            Lord holder = GameCanvas.players[Lord.ownerMap[hero.nation]];
            assertEquals(hero.nation, holder.country);
            assertTrue(holder.units.contains(hero));
        }
        assertEquals(2, GameCanvas.players[0].country);
        assertEquals(3, GameCanvas.players[0].units.size());
    }

    @Test
    public void b_openingDialogBlinksTheSpeakersFrontCity() {
        boolean blinked = false;
        // The choice is read before the frame so that the speaker of the line on screen is
        // checked; values below 3 are seats, whose front city frame must be the one highlighted.
        for (int i = 0; i < 40 && sub() == 0; i++) {
            int speaker = GameCanvas.battleMenu.getChoice();
            frames(1);
            if (speaker < 3) {
                assertTrue(GameCanvas.battleMenu.highlight);
                assertSame(GameCanvas.commonSprites.frames[front(speaker).frameIdx], GameCanvas.battleMenu.highlightFrame);
                blinked = true;
            }
            press(FIRE);
        }
        assertTrue(blinked);
        assertFalse(GameCanvas.firstVisit);
        assertEquals(1, sub());
    }

    @Test
    public void c_startWarriorsShownThenJoin() {
        assertEquals(2, GameCanvas.players[0].warriorCount);
        for (int k = 0; k < 2; k++) {
            assertEquals(GameConstants.START_WARRIORS[2][k], GameCanvas.pickIndex[GameCanvas.pickSlot]);
            pressThrough(FIRE, 20);
            assertEquals(1, third());
            until(6, 0);
            // FIRE shows the warrior with third at 1; within 40 frames it must reach 2 before FIRE
            // moves on to the next pick.
            for (int i = 0; i < 40 && third() == 1; i++) {
                frames(1);
            }
            assertEquals(2, third());
            press(FIRE);
        }
        frames(2);
        assertEquals(2, sub());
        assertSame(GameCanvas.generals[0], GameCanvas.players[0].team[0]);
        assertSame(GameCanvas.generals[1], GameCanvas.players[0].team[1]);
    }

    @Test
    public void d_stakesBlinkThenCallsThenCardGame() {
        for (int i = 0; i < 200 && sub() == 2; i++) {
            frames(1);
        }
        assertEquals(4, sub());
        press(FIRE); // too early: the calls stay up for 20 frames
        assertEquals(4, sub());
        frames(20);
        press(FIRE);
        // Once the calls are accepted, main becomes 2 and each seat's call score is its front
        // hero's stake.
        assertEquals(2, main());
        for (int i = 0; i < 3; i++) {
            assertEquals(front(i).stake, GameCanvas.players[i].callScore);
        }
        until(5, 100);
    }

    @Test
    public void e_continuedGameShowsTheUnlockedWarriorThenTheTeamList() {
        GameCanvas.setMainState((byte) 4);
        until(1, 200);
        GameCanvas.lordIndex = 1;
        GameCanvas.players[0].warriorCount = 5;
        GameCanvas.pickIndex[0] = 10; // the warrior a won city unlocked
        GameCanvas.pickIndex[1] = -1;
        SaveData.setSlot(1);
        SaveData.save(2);
        choose(1);
        press(DOWN);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        until(6, 100);
        assertFalse(GameCanvas.firstVisit);
        // Loading adds the one pending pick, pickIndex[0] of 10, to the saved 5 warriors, giving
        // 6; pickIndex[1] is -1.
        assertEquals(6, GameCanvas.players[0].warriorCount);
        pressThrough(FIRE, 40);
        frames(1);
        assertEquals(1, sub());
        assertEquals(0, GameCanvas.pickSlot);
        pressThrough(FIRE, 20);
        for (int i = 0; i < 40 && third() != 2; i++) {
            frames(1);
        }
        press(FIRE);
        frames(1);
        assertEquals(3, sub());
        for (int i = 0; i < 7; i++) {
            press(DOWN);
        }
        // Seven DOWN presses leave pageStart 5 and pageOffset 1, and seven UP presses bring both
        // back to 0.
        assertEquals(5, GameCanvas.pageStart);
        assertEquals(1, GameCanvas.pageOffset);
        for (int i = 0; i < 7; i++) {
            press(UP);
        }
        assertEquals(0, GameCanvas.pageStart);
        assertEquals(0, GameCanvas.pageOffset);
        press(FIRE);
        press(FIRE); // out again
        assertNull(GameCanvas.players[0].team[0]);
        press(FIRE);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(2, sub());
        // FIRE on row 0 and then on row 2 adds nation 1's first and third warriors in that order.
        assertEquals(GameConstants.NATION_WARRIORS[1][0], GameCanvas.players[0].team[0].id);
        assertEquals(GameConstants.NATION_WARRIORS[1][2], GameCanvas.players[0].team[1].id);
    }
}
