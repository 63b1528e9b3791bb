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

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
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
