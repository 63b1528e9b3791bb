/*
 * Follows the story entries through save slots in the running game: new game, lord choice, slot
 * choice and overwrite, the continue list, entering by progress, and the saving dialog. It then
 * reads the records back from the store. The tests run in name order on one game, so the slots
 * written in b to e are what later tests find.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * The story entries, new game, slot list, continue, saving dialog.
 */
@RunWith(InEmulator.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest extends GameHarness {

    @Test
    public void a_storyOffersNewGameOnlyWithoutSlot() {
        toMenu();
        SaveData.finishTutorial(); // the store a finished tutorial leaves
        assertTrue(GameCanvas.tutorialDone);
        choose(1);
        // With the tutorial done and no slot yet, the story entry opens the new-game items; F2
        // returns to the full menu.
        assertSame(GameCanvas.menuIdxStoryNew, GameCanvas.menuItems);
        press(F2);
        assertSame(GameCanvas.menuIdxAll, GameCanvas.menuItems);
    }

    @Test
    public void b_newGameLordChoiceSlotsAndSave() {
        choose(1);
        press(FIRE);
        assertEquals(1, sub());
        int lord = GameCanvas.lordChoice;
        press(RIGHT);
        // RIGHT moves lordChoice by 2 mod 3, one step back, so from 0 it reaches 2. The difficulty
        // sequence is twice the choice, and the skill panel follows the choice.
        assertEquals((lord + 2) % 3, GameCanvas.lordChoice);
        assertEquals(GameCanvas.lordChoice * 2, GameCanvas.difficultyAnim.seq);
        assertEquals(GameCanvas.lordChoice, GameCanvas.skillPanel.selected);
        assertFalse(GameCanvas.showCard);
        frames(10);
        // The card appears only after 10 frames on a choice.
        assertTrue(GameCanvas.showCard);
        press(F2);
        assertEquals(2, sub());
        assertSame(GameCanvas.menuIdxStoryNew, GameCanvas.menuItems);
        press(FIRE);
        press(LEFT);
        assertEquals(lord, GameCanvas.lordChoice);
        while (GameCanvas.lordChoice != 1) {
            press(LEFT);
        }
        press(FIRE);
        assertEquals(4, sub());
        assertEquals(1, GameCanvas.lordIndex);
        press(DOWN);
        press(FIRE); // slot 1 is empty: straight to the new-save dialog
        assertEquals(6, sub());
        until(3, 20);
        // The new save puts lord 1 in slot 1 with city 3 and progress 0, leaving slot 0 locked.
        assertTrue(SaveData.isUnlocked(1));
        assertFalse(SaveData.isUnlocked(0));
        assertEquals(1, SaveData.getLord(1));
        assertEquals(3, SaveData.getCity(1));
        assertEquals(0, SaveData.getProgress());
        assertTrue(GameCanvas.hasSlots);
    }

    @Test
    public void c_usedSlotAsksBeforeOverwrite() {
        until(6, 200);
        GameCanvas.setMainState((byte) 4);
        until(1, 100);
        choose(1);
        assertSame(GameCanvas.menuIdxStoryContinue, GameCanvas.menuItems);
        press(FIRE);
        press(FIRE);
        assertEquals(4, sub());
        // Slot 1 is chosen by setting choiceIdx; since it is used, it opens the overwrite question
        // in sub 5, which F2 declines.
        GameCanvas.choiceIdx = 1;
        press(FIRE);
        assertEquals(5, sub());
        press(F2);
        assertEquals(4, sub());
        press(F2); // and back again: the lord choice, then the story entries
        assertEquals(1, sub());
        press(F2);
        assertEquals(2, sub());
        press(FIRE);
        press(FIRE);
        GameCanvas.choiceIdx = 1;
        press(FIRE);
        press(FIRE);
        assertEquals(6, sub());
        until(3, 20);
        assertEquals(0, GameCanvas.lordIndex);
        assertEquals(0, SaveData.getLord(1));
    }

    @Test
    public void d_continueListsUsedSlotsAndEntersByProgress() {
        until(6, 200);
        SaveData.setSlot(2);
        GameCanvas.lordIndex = 2;
        SaveData.save(3);
        GameCanvas.setMainState((byte) 4);
        until(1, 100);
        choose(1);
        press(DOWN);
        press(FIRE);
        assertEquals(7, sub());
        // Only slots 1 and 2 have been saved in this run, so the list holds just them and starts
        // on 1; DOWN stops at 2.
        assertArrayEquals(new int[] {1, 2}, GameCanvas.unlockedIds);
        assertEquals(1, GameCanvas.choiceIdx);
        press(DOWN);
        assertEquals(2, GameCanvas.choiceIdx);
        press(DOWN);
        assertEquals(2, GameCanvas.choiceIdx);
        press(UP);
        press(FIRE);
        // Slot 1 at progress 0 enters main 3 with firstVisit set; slot 2, saved at progress 3,
        // enters main 9.
        assertEquals(3, main());
        assertEquals(0, GameCanvas.lordIndex);
        assertTrue(GameCanvas.firstVisit);
        until(6, 200);
        GameCanvas.setMainState((byte) 4);
        until(1, 100);
        choose(1);
        press(DOWN);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals(9, main());
        assertEquals(2, GameCanvas.lordIndex);
    }

    @Test
    public void e_savingDialogWritesPendingProgressThatSurvivesRestart() throws Exception {
        GameCanvas.setMainState((byte) 4);
        GameCanvas.lordIndex = 1;
        SaveData.setSlot(0);
        SaveData.requestSave(2);
        // requestSave only marks the save; the dialog in sub 3 writes it and clears savePending
        // before sub 2.
        until(1, 100);
        assertEquals(3, sub());
        until(1, 0);
        frames(10);
        assertEquals(2, sub());
        assertFalse(SaveData.savePending);
        // Closing, reopening and parsing show the data reached the record store: slot 0 holds lord
        // 1 at progress 2, and slot 2 keeps lord 2 from d.
        SaveData.store.closeRecordStore();
        SaveData.open();
        SaveData.parse();
        assertTrue(SaveData.isTutorialDone());
        assertEquals(1, SaveData.getLord(0));
        assertEquals(2, SaveData.getProgress());
        assertEquals(2, SaveData.getLord(2));
    }

    @Test
    public void f_shortOrMissingRecordsReadAsEmpty() throws Exception {
        // With record 3 cut to 2 bytes and record 4 deleted, slots 1 and 2 read as locked while
        // slot 0 and the tutorial flag stay.
        SaveData.store.setRecord(3, new byte[] {1, 2}, 0, 2);
        SaveData.store.deleteRecord(4);
        SaveData.parse();
        assertTrue(SaveData.isUnlocked(0));
        assertFalse(SaveData.isUnlocked(1));
        assertFalse(SaveData.isUnlocked(2));
        assertTrue(SaveData.isTutorialDone());
    }
}
