/*
 * Holds one map city's owning nation, stake, glyph and frame indices and map position, and draws
 * the city's name glyph with its label glyph through the shared font animation.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 地图上的一座城池
 */
public class Hero {

    /*现在占有此城的国家*/
    public byte nation;
    /*叫分：0 20 30 40*/
    public int stake;
    /*名字字形（字体帧）*/
    public int nameGlyph;
    /*common.bin 中的帧*/
    public int frameIdx;
    /*标签（字体帧）*/
    public int label;
    /*地图上的位置*/
    public int x;
    public int y;

    public void init(byte nation, int stake, int nameGlyph, int index, int frameIdx, int label) {
        this.nation = nation;
        this.stake = stake;
        this.nameGlyph = nameGlyph;
        this.frameIdx = frameIdx;
        this.label = label;
    }

    public void setPos(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * 在闪烁标记下绘制名字与标签
     */
    public void draw(Graphics g, int x, int y) {
        Battle.fontAnim.paintFrame(g, x, y, nameGlyph);
        // The label glyph sits 12 pixels right of the name glyph, on the same row.
        Battle.fontAnim.paintFrame(g, x + 12, y, label);
    }
}
