/*
 * Models one selectable general by id. The id indexes the parallel NAMES and SKILLS tables and
 * picks frames in the general's own animation, while a single skill-icon animation is shared by
 * all instances. The draw methods show it as a showcase animation, a portrait, a list row or a
 * skill line; chosen and used are flags set elsewhere, and only chosen is read here.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 武将：展示动画、列表行与技能
 */
public class Warrior {

    /*武将名字，按编号*/
    public static final String NAMES[] = {
        "关羽", "张飞", "赵云", "诸葛亮", "黄忠",
        "夏侯惇", "张辽", "许褚", "典韦", "司马懿", "郭嘉",
        "周瑜", "吕蒙", "甘宁", "陆逊"};
    /*技能种类，按编号：0 先机 1 稳定大局 2 转危为安*/
    public static final byte SKILLS[] = {1, 0, 2, 0, 1, 1, 0, 2, 1, 0, 2, 0, 1, 2, 0};
    public static final String SKILL_NAMES[] = {"先机", "稳定大局", "转危为安"};
    /*技能图标*/
    public static Animation sharedAnim = null;

    /*动画*/
    public Animation anim;
    /*编号*/
    public int id;
    /*座位*/
    public int seat;
    /*已选入队伍*/
    public boolean chosen = false;
    /*本局技能已用*/
    public boolean used = false;

    public Warrior(int id, int seat) {
        this.id = id;
        this.seat = seat;
        anim = new Animation("/wujiang");
        anim.setAnim(id, true);
        // Loaded on the first construction and kept for every later Warrior; the static drawSmall
        // reads it too, so a Warrior must be built before drawSmall is called.
        if (sharedAnim == null) {
            sharedAnim = new Animation("/jineng");
        }
    }

    /**
     * 开始展示动画
     */
    public void select() {
        anim.setAnim(id, true);
    }

    /**
     * 展示动画播完时返回 true
     */
    public boolean isDone() {
        return anim.advance(false);
    }

    public void drawAt(Graphics g, int x, int y) {
        anim.drawAt(g, x, y);
    }

    /**
     * 列表中选中武将的大图
     */
    public void drawMark(Graphics g, int x, int y) {
        anim.paintFrame(g, x, y, id);
    }

    /**
     * 技能说明
     */
    public void drawDetail(Graphics g, int x, int y) {
        sharedAnim.paintFrame(g, x + 12, y + 12, SKILLS[id]);
        text(g, new StringBuffer().append(NAMES[id]).append(" 技能：").append(SKILL_NAMES[SKILLS[id]]).toString(),
                x + 28, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 列表行，已选的带标记
     */
    public void drawInfo(Graphics g, int x, int y) {
        // The list-row picture is frame id + 15, so id 3 uses frame 18, past the frames drawMark
        // picks by id.
        anim.paintFrame(g, x - 55, y - 10, id + 15);
        text(g, NAMES[id], x, y - 8, Graphics.TOP | Graphics.HCENTER);
        if (chosen) {
            sharedAnim.paintFrame(g, x + 40, y - 6, 3);
        }
    }

    /**
     * 未得到的武将：空行
     */
    public static void drawSmall(Graphics g, int x, int y) {
        sharedAnim.paintFrame(g, x - 55, y - 10, 4);
    }

    public boolean matches(Warrior other) {
        // Compares ids only, so two instances of the same general match; null never matches.
        return other != null && other.id == id;
    }

    public void release() {
        anim.release();
    }

    static void text(Graphics g, String s, int x, int y, int anchor) {
        // Resets the clip to the full 240x320 screen so a clip left by earlier drawing cannot cut
        // the text.
        g.setClip(0, 0, 240, 320);
        g.setFont(GameConstants.FONT);
        g.setColor(0xffffff);
        g.drawString(s, x, y, anchor);
    }
}
