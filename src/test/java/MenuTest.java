/*
 * Walks the main menu of the running game: the start screen and sound choice, cursor moves by
 * several keys, the intro and about pages, and locked entries. It then covers pausing on hide, the
 * pointer bands, and the exit confirm. Keys reach the canvas through the harness, except in
 * restoreWindow, where the emulator's own display access delivers them. Test f ends with quitting
 * set, so it runs last.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * Start, main menu, intro/about, exit pages, locked entries, pause. The methods share
 * one running game and run in name order.
 */
@RunWith(InEmulator.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness {

    @Test
    public void a_startSoundLoadingCoverMenu() {
        boot();
        // F1 turns music on and leaves main 13 for main 0; the cover sequence 13 then plays before
        // the menu at sub 2 comes up with every item.
        assertEquals(13, main());
        press(F1);
        assertTrue(GameCanvas.musicOn);
        assertEquals(0, main());
        until(12, 200);
        assertEquals(13, GameCanvas.menuAnim.seq);
        until(1, 200);
        assertEquals(2, sub());
        assertSame(GameCanvas.menuIdxAll, GameCanvas.menuItems);
    }

    @Test
    public void b_menuCursorAndSound() {
        int start = GameCanvas.cursorSub;
        press(DOWN);
        assertEquals((start + 1) % 8, GameCanvas.cursorSub);
        assertEquals(GameCanvas.menuItems[GameCanvas.cursorSub], GameCanvas.menuAnim.seq);
        // 50, 52 and 54 are MIDP's KEY_NUM2, KEY_NUM4 and KEY_NUM6. From start, DOWN gives
        // start+1, the 2 key gives start, the 4 key gives start+7 mod 8, and the 6 key gives start
        // again.
        press(56 - 6); // 2 key: back up
        press(52); // 4 key: up once more, wrapping from 0 to 7
        assertEquals((start + 7) % 8, GameCanvas.cursorSub);
        press(54); // 6 key
        assertEquals(start, GameCanvas.cursorSub);
        // Each tap is pressed and released between frames yet still moves the cursor up, so two
        // taps give start+6 mod 8.
        for (int i = 0; i < 2; i++) { // taps released before a frame sampled them
            canvas.keyPressed(50);
            canvas.keyReleased(50);
            frames(2);
        }
        assertEquals((start + 6) % 8, GameCanvas.cursorSub);
        choose(4);
        assertSame(GameCanvas.menuIdxSound, GameCanvas.menuItems);
        assertEquals(11, GameCanvas.menuAnim.seq);
        press(DOWN);
        press(FIRE);
        assertFalse(GameCanvas.musicOn);
        assertSame(GameCanvas.menuIdxAll, GameCanvas.menuItems);
    }

    @Test
    public void c_introScrollsAndAboutReturns() {
        choose(5);
        frames(2);
        assertEquals(10, main());
        int scroll = GameCanvas.introScroll;
        // Three frames add 12 to introScroll, 4 a frame.
        frames(3);
        assertEquals(scroll + 12, GameCanvas.introScroll);
        press(F2);
        assertEquals(1, main());
        assertEquals(2, sub());
        choose(6);
        assertEquals(11, main());
        press(F2);
        assertEquals(1, main());
        assertEquals(2, sub());
    }

    @Test
    public void d_lockedEntriesShowNoticeUntilAKey() {
        assertFalse(GameCanvas.tutorialDone);
        choose(1);
        assertEquals(7, main());
        press(FIRE);
        assertEquals(1, main());
        choose(2);
        assertEquals(7, main());
        press(F2);
        assertEquals(1, main());
    }

    @Test
    public void e_pauseWhenHiddenAndTouchBand() throws Exception {
        canvas.hideNotify();
        canvas.showNotify();
        frames(2);
        // Hiding and showing the canvas leaves the game paused in main 19; a second hide while
        // paused keeps it there.
        assertEquals(19, main());
        canvas.hideNotify(); // hidden again while paused
        canvas.showNotify();
        frames(1);
        press(F1);
        canvas.pointerPressed(100, 300); // the 0 key's band
        // A press at x 100, y 300 sets bit 16 of keyMask, as the 0 key would, and releasing it
        // leaves the pause up.
        assertEquals(16, GameCanvas.keyMask & 16);
        frames(1);
        canvas.pointerReleased(100, 300);
        frames(1);
        assertEquals(19, main());
        canvas.pointerPressed(200, 300); // right soft key band resumes
        frames(1);
        canvas.pointerReleased(200, 300);
        frames(1);
        assertEquals(1, main());
        assertEquals(2, sub());
        restoreWindow();
        choose(3);
        assertEquals(18, main());
        press(F2);
        assertEquals(1, main());
    }

    /**
     * When the minimized window is restored, the emulator calls startApp again while the canvas
     * is current; the menu must still take keys, which the emulator delivers and paints itself.
     */
    static void restoreWindow() throws Exception {
        Display display = Display.getDisplay(SanGuo.midlet);
        Displayable form = display.getCurrent();
        display.setCurrent(canvas);
        Thread.sleep(300);
        // The emulator's own MIDletBridge is the system class loader's copy.
        ClassLoader emulator = ClassLoader.getSystemClassLoader();
        Class<?> access = emulator.loadClass("org.microemu.MIDletAccess");
        Class<?> displayAccess = emulator.loadClass("org.microemu.DisplayAccess");
        // Each emulator type here is reached by reflection, since naming it directly would resolve
        // to the MIDlet loader's copies.
        Object midletAccess = emulator.loadClass("org.microemu.MIDletBridge")
                .getMethod("getMIDletAccess", MIDlet.class).invoke(null, SanGuo.midlet);
        access.getMethod("startApp").invoke(midletAccess);
        Thread.sleep(300);
        Object keys = access.getMethod("getDisplayAccess").invoke(midletAccess);
        int start = GameCanvas.cursorSub;
        // The DOWN key goes through the emulator's DisplayAccess and is timed by sleeps rather
        // than frames, so the emulator's own loop must deliver it and move the cursor by one.
        displayAccess.getMethod("keyPressed", int.class).invoke(keys, DOWN);
        Thread.sleep(300);
        displayAccess.getMethod("keyReleased", int.class).invoke(keys, DOWN);
        Thread.sleep(300);
        assertEquals((start + 1) % 8, GameCanvas.cursorSub);
        display.setCurrent(form); // back to frames painted by the test only
        Thread.sleep(300);
        // Making the form current hides the canvas and pauses the game again, as in
        // InEmulator.boot; showNotify and F2 then leave the pause for the menu.
        canvas.showNotify();
        press(F2);
        assertEquals(1, main());
    }

    @Test
    public void f_exitConfirmThenChannelPage() {
        choose(7);
        assertEquals(16, main());
        press(DOWN);
        press(FIRE); // 否
        assertEquals(1, main());
        assertSame(GameCanvas.menuIdxAll, GameCanvas.menuItems);
        choose(7);
        // The cursor is set to 0 directly, so FIRE answers with the first option whatever row the
        // dialog opened on.
        GameCanvas.cursor = 0;
        press(FIRE); // 是
        assertEquals(17, main());
        frames(1);
        // One frame on main 17 loads linkImage; F2 then sets quitting.
        assertNotNull(GameCanvas.linkImage);
        press(F2);
        assertTrue(GameCanvas.quitting);
    }
}
