/*
 * Plays the tutorial through its panels, two warriors and a scripted card hand, then checks that
 * it is stored as done. It then continues a save at progress 1 into the card game, and a save at
 * progress 3 into the ending. The tests run in name order on one game, so b and c start from the
 * state a leaves.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * The tutorial, resuming a card game saved at progress 1, the ending.
 */
@RunWith(InEmulator.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest extends GameHarness {

    @Test
    public void a_tutorialPanelsWarriorsHandThenStoryOpens() throws Exception {
        toMenu();
        assertFalse(GameCanvas.tutorialDone);
        choose(0);
        until(6, 100);
        assertTrue(GameCanvas.tutorialMode);
        assertTrue(GameCanvas.tutorialPanel.getChoice() >= 10);
        pressThrough(FIRE, 30);
        for (int k = 0; k < 2; k++) {
            assertEquals(1 + k, sub());
            pressThrough(FIRE, 30);
            assertEquals(1, third());
            for (int i = 0; i < 40 && third() == 1; i++) {
                frames(1);
            }
            assertEquals(2, third());
            press(FIRE);
        }
        until(5, 100);
        until(5, 0);
        for (int i = 0; i < 10 && third() != 1; i++) {
            frames(1);
        }
        assertEquals(0, Battle.landlord);
        assertEquals(20, Battle.hands[0].length);
        assertArrayEquals(new int[] {0, 4, 8, 12, 16}, new int[] {Battle.hands[0][0], Battle.hands[0][1],
            Battle.hands[0][2], Battle.hands[0][3], Battle.hands[0][4]});
        assertEquals(0, Battle.tutPhase); // hint A before the first play
        // FIRE, pressed up to 10 times, moves past hint A into phase 1 before the hand is played
        // out.
        for (int i = 0; i < 10 && Battle.tutPhase == 0; i++) {
            press(FIRE);
        }
        assertEquals(1, Battle.tutPhase);
        playOut();
        for (int i = 0; i < 100 && sub() != 3; i++) {
            frames(1);
        }
        assertEquals(3, sub());
        frames(12);
        press(FIRE);
        // The final FIRE on sub 3, after 12 frames, marks the tutorial done; reopening and parsing
        // the store shows the flag was written.
        assertTrue(GameCanvas.tutorialDone);
        until(1, 200);
        SaveData.store.closeRecordStore();
        SaveData.open();
        SaveData.parse();
        assertTrue(SaveData.isTutorialDone());
        choose(1);
        assertSame(GameCanvas.menuIdxStoryNew, GameCanvas.menuItems);
        press(F2);
    }

    @Test
    public void b_continueAtProgressOneOpensTheCardGameWithTheTeam() {
        // A progress-1 save for slot 0 is built by hand: lord 1, three warriors, team ids 7 and 5,
        // and no pending picks.
        GameCanvas.tutorialMode = false;
        GameCanvas.lordIndex = 1;
        GameCanvas.players[0].warriorCount = 3;
        GameCanvas.players[0].team[0] = new Warrior(7, 0);
        GameCanvas.players[0].team[1] = new Warrior(5, 0);
        GameCanvas.pickIndex[0] = -1;
        GameCanvas.pickIndex[1] = -1;
        SaveData.setSlot(0);
        SaveData.save(1);
        GameCanvas.setMainState((byte) 4);
        until(1, 200);
        choose(1);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        // Progress 1 opens main 14, and the card game after it keeps the saved team and country 1.
        assertEquals(14, main());
        until(5, 100);
        assertNotNull(Battle.bgAnim);
        assertEquals(7, GameCanvas.players[0].team[0].id);
        assertEquals(5, GameCanvas.players[0].team[1].id);
        assertEquals(1, GameCanvas.players[0].country);
        frames(3);
        assertEquals(1, Battle.landlord); // the front cities' stakes 30, 40, 20, as in a new game
        assertEquals(40, Battle.base);
        playOut();
        for (int i = 0; i < 100 && sub() != 3; i++) {
            frames(1);
        }
        assertEquals(3, sub());
    }

    @Test
    public void c_endingScrollsThenShowsTheLordAndReturns() {
        GameCanvas.lordIndex = 2;
        SaveData.setSlot(2);
        SaveData.save(3);
        GameCanvas.setMainState((byte) 4);
        until(1, 300);
        choose(1);
        press(DOWN);
        press(FIRE);
        press(DOWN);
        // DOWN from slot 1 reaches slot 2, which this test saved at progress 3.
        assertEquals(2, GameCanvas.choiceIdx);
        press(FIRE);
        until(9, 5);
        press(FIRE); // not yet: the text is still scrolling
        assertEquals(9, main());
        int y = GameCanvas.gameOverPanel.scrollY;
        frames(5);
        // Five frames move scrollY up by 15, 3 a frame, and the FIRE pressed before this changed
        // nothing.
        assertEquals(y - 15, GameCanvas.gameOverPanel.scrollY);
        for (int i = 0; i < 400 && GameCanvas.gameOverPanel.shownFrame == null; i++) {
            frames(1);
        }
        // Within 400 frames the scroll ends and the panel shows gameOverSprites frame 2; FIRE then
        // returns to the menu.
        assertSame(GameCanvas.gameOverSprites.frames[2], GameCanvas.gameOverPanel.shownFrame);
        press(FIRE);
        until(1, 200);
    }
}
