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

    /** From the main menu: a new story game for the given lord in slot 0, through the map into the card game. */
    static void toCardGame(int lord) {
        SaveData.finishTutorial();
        choose(1);
        press(FIRE);
        while (GameCanvas.lordChoice != lord) {
            press(LEFT);
        }
        press(FIRE);
        press(FIRE);
        if (sub() == 5) {
            press(FIRE); // overwrite the used slot
        }
        until(6, 100);
        for (int i = 0; i < 400 && main() == 6; i++) {
            press(FIRE);
        }
        until(5, 100);
    }

    /**
     * Plays the card game from seat 0 with keys until the hand is over: the cards the computer
     * rules would choose for the seat are raised with the cursor and played with 5, or 0 passes;
     * panels are read through with the confirm key.
     */
    static void playOut() {
        for (int i = 0; i < 3000 && main() == 5 && sub() != 8 && sub() != 3; i++) {
            if (sub() == 2 && third() == 1 && (Battle.tutPhase == 2 || Battle.tutPhase == 0 && Battle.turn == 0)) {
                press(FIRE);
            } else if (sub() != 2 || third() != 1 || Battle.turn != 0 || Battle.endTimer > 0) {
                frames(1);
            } else {
                boolean free = Battle.table == null || Battle.tableSeat == 0;
                int play[] = free ? Battle.aiLead(Battle.hands[0])
                        : Battle.aiChoose(Battle.hands[0], Battle.table, Battle.tableSeat, 0, Battle.landlord, Battle.counts());
                for (int c = 0; play != null && c < play.length; c++) {
                    for (int k = 0; k < 25 && Battle.hands[0][Battle.cursor] != play[c]; k++) {
                        press(RIGHT);
                    }
                    press(UP);
                }
                press(play == null ? 48 : 53);
            }
        }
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
