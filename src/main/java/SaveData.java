import javax.microedition.lcdui.Graphics;

/**
 * 存档
 */
public class SaveData {

    public static boolean hardMode = false;

    public static void open() {
    }

    public static void parse() {
    }

    public static void init() {
    }

    public static boolean isAlt() {
        return false;
    }

    public static boolean hasSave() {
        return false;
    }

    public static boolean isUnlocked(int i) {
        return false;
    }

    public static int getLord(int i) {
        return 0;
    }

    public static int getCity(int i) {
        return 0;
    }

    public static void setSlot(int i) {
    }

    public static void setProgress(int p) {
    }

    public static void loadSlot() {
    }

    public static int getProgress() {
        return 0;
    }

    public static boolean updateDialog(int id) {
        return false;
    }

    public static void drawList(Graphics g) {
    }
}
