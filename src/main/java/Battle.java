import javax.microedition.lcdui.Graphics;

/**
 * 斗地主牌局
 */
public class Battle {

    public static Animation bgAnim = null;
    public static Animation battleAnim = null;
    public static Animation flagAnim = null;
    public static Animation fontAnim = null;
    public static Animation statsAnim = null;
    public static ImageSet fontImages = null;
    public static ImageSet statsImages = null;
    /*出牌的座位*/
    public static int turn = -1;
    /*0 玩家一方胜 1 负*/
    public static int stage = -1;
    public static int step = -1;

    public static void prepare() {
    }

    public static void begin() {
    }

    public static void end() {
    }

    public static void start() {
    }

    public static void setup(Lord players[]) {
    }

    public static void startTutorial() {
    }

    public static void finishTurn() {
    }

    public static void playAnim() {
    }

    public static void endRound() {
    }

    public static void endStep() {
    }

    public static void drawAnims(Graphics g) {
    }

    public static void drawMap(Graphics g) {
    }

    public static void drawFx(Graphics g) {
    }

    public static void drawBg(Graphics g) {
    }
}
