/*
 * Keeps progress in the record store named SanGuo: record 1 holds the tutorial flag and records 2
 * to 4 hold three save slots. open must run first, because every other method that touches the
 * store uses store. parse fills the in-memory slots array that the getters and loadSlot read.
 * record captures lord, progress, city owners, warrior count, picks and team from GameCanvas, and
 * loadSlot writes them back. Saves wait in updateDialog for a frame count, then write either the
 * record captured by requestSave or a fresh one.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * 存档：记录1为教学完成标志，记录2..4为三个存档位
 */
public class SaveData implements GameConstants {

    /*有待保存的进度，主菜单显示保存对话框*/
    public static boolean savePending = false;
    /*存储*/
    static RecordStore store = null;
    /*教学已完成*/
    static boolean tutorialDone = false;
    /*各存档位的数据，空位为 null*/
    static byte slots[][] = new byte[3][];
    /*当前存档位*/
    static int slot = 0;
    /*待保存的进度*/
    static int pending = 0;
    /*保存对话框要写入的记录，在请求保存时取下*/
    static byte pendingRecord[] = null;
    /*对话框编号与计时*/
    static int dialog = -1;
    static int timer = 0;

    /* 存档位数据的位置：统帅、进度、城池国家、武将数、待展示武将、队伍 */
    static final int LORD = 0, PROGRESS = 1, CITIES = 2, COUNT = 11, PICKS = 12, TEAM = 14, SIZE = 16;

    public static void open() {
        try {
            store = RecordStore.openRecordStore("SanGuo", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取教学标志与各存档位，缺失或过短的记录视为空
     */
    public static void parse() {
        tutorialDone = false;
        for (int i = 0; i < 3; i++) {
            slots[i] = null;
        }
        try {
            int n = store.getNumRecords();
            if (n >= 1) {
                byte flag[] = store.getRecord(1);
                // Any record 1 without a leading 1 counts as tutorial not done.
                tutorialDone = flag != null && flag.length > 0 && flag[0] == 1;
            }
            // Slot i is record i + 2 and is read only if the store has that many records. Records
            // shorter than SIZE, such as the empty ones init adds, leave the slot null.
            for (int i = 0; i < 3 && i + 2 <= n; i++) {
                byte data[] = store.getRecord(i + 2);
                if (data != null && data.length >= SIZE) {
                    slots[i] = data;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新的存储：建立四条空记录
     */
    public static void init() {
        try {
            while (store.getNumRecords() < 4) {
                // Empty records are added until four exist, so setRecord on ids 1 to 4 always has
                // a target.
                store.addRecord(new byte[0], 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 有存档位：故事模式可选新游戏与继续
     */
    public static boolean hasSlots() {
        for (int i = 0; i < 3; i++) {
            if (slots[i] != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 教学已完成：故事模式开放
     */
    public static boolean isTutorialDone() {
        return tutorialDone;
    }

    public static boolean isUnlocked(int i) {
        return slots[i] != null;
    }

    public static int getLord(int i) {
        return slots[i][LORD];
    }

    /**
     * 存档中统帅拥有的城池数
     */
    public static int getCity(int i) {
        int count = 0;
        for (int k = 0; k < HERO_TABLE.length; k++) {
            // A city counts when its stored nation equals the stored lord index, because
            // SEAT_NATIONS[lord][0] equals lord, the player's nation.
            if (slots[i][CITIES + k] == slots[i][LORD]) {
                count++;
            }
        }
        return count;
    }

    public static void setSlot(int i) {
        slot = i;
    }

    /**
     * 下次写入的进度
     */
    public static void setProgress(int progress) {
        pending = progress;
    }

    /**
     * 把当前存档位恢复到游戏中
     */
    public static void loadSlot() {
        byte data[] = slots[slot];
        GameCanvas.lordIndex = data[LORD];
        for (int k = 0; k < HERO_TABLE.length; k++) {
            // The heroes must already exist; only their owners are overwritten.
            GameCanvas.heroes[k].nation = data[CITIES + k];
        }
        Lord player = GameCanvas.players[0];
        player.warriorCount = data[COUNT];
        GameCanvas.pickIndex[0] = data[PICKS];
        GameCanvas.pickIndex[1] = data[PICKS + 1];
        for (int k = 0; k < 2; k++) {
            // Team warriors are restored only at progress 1 and for non-negative ids; otherwise
            // the member is null.
            player.team[k] = data[PROGRESS] == 1 && data[TEAM + k] >= 0 ? new Warrior(data[TEAM + k], 0) : null;
        }
        GameCanvas.firstVisit = data[PROGRESS] == 0;
        // Makes the next map load rebuild each lord's city list from the restored owners.
        Lord.resetArmies = true;
    }

    public static int getProgress() {
        return slots[slot][PROGRESS];
    }

    /**
     * 把游戏写入当前存档位
     */
    public static void save(int progress) {
        save(record(progress));
    }

    /**
     * 游戏此刻的存档位数据
     */
    static byte[] record(int progress) {
        byte data[] = new byte[SIZE];
        data[LORD] = GameCanvas.lordIndex;
        data[PROGRESS] = (byte) progress;
        for (int k = 0; k < HERO_TABLE.length; k++) {
            data[CITIES + k] = GameCanvas.heroes[k].nation;
        }
        Lord player = GameCanvas.players[0];
        data[COUNT] = (byte) player.warriorCount;
        // At progress 0, both pick entries are stored as -1.
        data[PICKS] = (byte) (progress == 0 ? -1 : GameCanvas.pickIndex[0]);
        data[PICKS + 1] = (byte) (progress == 0 ? -1 : GameCanvas.pickIndex[1]);
        for (int k = 0; k < 2; k++) {
            // An empty team position is stored as -1, which loadSlot reads back as no warrior.
            data[TEAM + k] = (byte) (player.team[k] == null ? -1 : player.team[k].id);
        }
        return data;
    }

    static void save(byte data[]) {
        // The record is written first, then the cached slot and the canvas's has-slots flag are
        // refreshed.
        write(slot + 2, data);
        slots[slot] = data;
        GameCanvas.hasSlots = hasSlots();
    }

    /**
     * 取下此刻的存档，回到主菜单时由保存对话框写入
     */
    public static void requestSave(int progress) {
        // The state is captured now, so changes made before the dialog writes are not saved.
        pendingRecord = record(progress);
        savePending = true;
    }

    /**
     * 教学完成
     */
    public static void finishTutorial() {
        tutorialDone = true;
        write(1, new byte[] {1});
        GameCanvas.tutorialDone = isTutorialDone();
    }

    static void write(int id, byte data[]) {
        try {
            store.setRecord(id, data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对话框：0 保存待保存的进度，1 建立新游戏的存档，3 询问是否覆盖；完成时返回 true
     */
    public static boolean updateDialog(int id) {
        if (dialog != id) {
            dialog = id;
            timer = 0;
        }
        // Dialog 3 only asks and never writes. The other ids write on the eighth consecutive call
        // with the same id, when timer reaches 8, and switching id restarts the count.
        if (id == 3 || ++timer < 8) {
            return false;
        }
        // Dialog 0 writes the captured pendingRecord; the other ids build a fresh record from the
        // progress set by setProgress.
        save(id == 0 ? pendingRecord : record(pending));
        if (id == 0) {
            savePending = false;
        }
        // Resetting dialog makes the next call with any id start a new count.
        dialog = -1;
        return true;
    }

    public static void drawList(Graphics g) {
        String text = dialog == 0 ? "正在保存……" : dialog == 1 ? "正在建立新存档……" : "覆盖这个存档吗？";
        g.setClip(0, 0, 240, 320);
        g.setColor(0x5a3c1e);
        g.fillRect(30, 130, 180, 60);
        g.setColor(0xffffff);
        g.drawRect(30, 130, 180, 60);
        g.setFont(FONT);
        g.drawString(text, 120, 150, Graphics.HCENTER | Graphics.TOP);
        // Only the overwrite question shows the two soft-key labels in the bottom corners.
        if (dialog == 3) {
            g.drawString("确定", 4, 316, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("返回", 236, 316, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }
}
