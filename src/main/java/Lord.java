/*
 * Represents the lord at one of three seats, with seat 0 as the human player, holding its nation,
 * owned cities, two-warrior team, bid and portrait. The static ownerMap maps a nation to a seat
 * and is rewritten by setCountry. The constructor gives seat n nation n, and callers reassign
 * nations later. During a card round, update advances the portrait and draw paints the panel, the
 * portrait and the seat contents.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 一个座位上的统帅，座位0为玩家
 */
public class Lord implements GameConstants {

    /*国家 -> 座位*/
    public static byte ownerMap[] = new byte[3];
    /*下次载入地图时按城池的国家重建各统帅的城池*/
    public static boolean resetArmies = false;
    /*结果倒计时*/
    public static int countdown = 20;
    /*牌局用的面板与框*/
    public static Animation panelAnim = null;
    public static Animation frameAnim = null;
    public static Animation boxAnim = null;

    /*座位*/
    public byte seat;
    /*国家*/
    public byte country;
    /*是否玩家*/
    public boolean human;
    /*占有的城池，最后一座为前线*/
    public Vector units = new Vector();
    /*出战的两名武将*/
    public Warrior team[] = new Warrior[2];
    /*已得到的武将数*/
    public int warriorCount = 0;
    /*叫分*/
    public short callScore = 0;
    /*本局是否已出过牌*/
    public boolean acted = false;
    /*头像*/
    public Animation portrait;

    public Lord(byte seat) {
        this.seat = seat;
        human = seat == 0;
        setCountry(seat);
    }

    /**
     * 设为国家 n 的统帅
     */
    public void setCountry(int n) {
        country = (byte) n;
        // Only the new nation's entry is written, so an entry for this seat's previous nation
        // still points here until another lord claims it.
        ownerMap[n] = seat;
        if (portrait != null) {
            // The previous portrait animation is released before one is built from the new
            // nation's portrait file.
            portrait.release();
        }
        portrait = new Animation(PORTRAIT_FILES[n]);
    }

    /**
     * 清除每次进入地图的状态
     */
    public void reset() {
        callScore = 0;
        acted = false;
    }

    /**
     * 正在说话：头像动画前进
     */
    public void select() {
        portrait.advance(true);
    }

    /**
     * 高亮它的城池
     */
    public void drawUnits(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0xffff00);
        for (int i = 0; i < units.size(); i++) {
            // Each owned city is outlined with its frameIdx rectangle from the common sprite
            // sheet, read as x, y, width, height.
            short r[] = GameCanvas.commonSprites.frames[((Hero) units.elementAt(i)).frameIdx];
            g.drawRect(r[0], r[1], r[2], r[3]);
        }
    }

    /**
     * 牌局中每帧更新
     */
    public void update() {
        if (portrait != null) {
            portrait.advance(true);
        }
    }

    /**
     * 牌局中绘制头像与手牌
     */
    public void draw(Graphics g) {
        // The screen position is chosen by nation, not by seat, from CARD_POS columns 1 and 2.
        int x = CARD_POS[country][1];
        int y = CARD_POS[country][2];
        g.setClip(0, 0, 240, 320);
        if (panelAnim != null) {
            panelAnim.paintFrame(g, x, y, 0);
        }
        if (portrait != null) {
            portrait.drawAt(g, x + 5, y);
        }
        Battle.drawSeat(g, this, x, y);
    }
}
