import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


/**
 * Drives the GameCanvas that the emulator started (see InEmulator) frame by frame: each frame is one paint on an offscreen 240x320 Graphics.
 */
class GameHarness {


    static GameCanvas canvas;
    static Graphics g;

    /** Takes the canvas that SanGuo showed and resumes it from the pause InEmulator caused. */
    static void boot() {
        if (canvas != null) {
            return;
        }
        canvas = SanGuo.canvas;
        g = Image.createImage(240, 320).getGraphics();
        canvas.showNotify();
        press(-7);
    }

    static final int F1 = -6, F2 = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    /** Boots with sound off and waits for the main menu. */
    static void toMenu() {
        boot();
        press(F2);
        until(1, 400);
    }

    /** Moves the main-menu cursor to the entry with the given code and confirms it. */
    static void choose(int code) {
        for (int i = 0; i < 8 && GameCanvas.menuItems[GameCanvas.cursorSub] != code; i++) {
            press(DOWN);
        }
        if (GameCanvas.menuItems[GameCanvas.cursorSub] != code) {
            throw new AssertionError("no menu entry " + code);
        }
        press(FIRE);
    }

    /** Presses a key until the state word is no longer the one it was, at most max times. */
    static void pressThrough(int key, int max) {
        int state = GameCanvas.stateWord & 0xffffff;
        for (int i = 0; i < max && (GameCanvas.stateWord & 0xffffff) == state; i++) {
            press(key);
        }
    }

    static int main() {
        return GameCanvas.stateWord & 0xff;
    }

    static int sub() {
        return GameCanvas.getSubState();
    }

    static int third() {
        return GameCanvas.getThirdState();
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.paint(g);
        }
    }

    /** Presses and releases a key across two frames, as a short tap. */
    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        frames(1);
        canvas.keyReleased(keyCode);
        frames(1);
    }

    /** Runs frames until the main state is the given one, failing after max frames. */
    static void until(int mainState, int max) {
        for (int i = 0; i < max && main() != mainState; i++) {
            frames(1);
        }
        if (main() != mainState) {
            throw new AssertionError("state " + main() + "/" + sub() + "/" + third() + ", expected " + mainState);
        }
    }
}
