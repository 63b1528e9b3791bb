/*
 * Holds a bitmap and draws rectangular parts of it, taking each part's x, y, width and height from
 * four shorts in Animation.PART_DATA. Parts inside the range given to setup are cut into their own
 * images on first draw and reused after that. All other parts are drawn straight from the bitmap
 * region.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 动画用的位图，可预先切出部分图块
 */
public class ImageSet {

    /*整张位图*/
    Image image;
    /*预切的图块，下标为图块号*/
    Image parts[];
    /*预切的第一个图块*/
    int first;

    /**
     * 读取位图
     */
    public void load(String name) {
        try {
            image = Image.createImage(name);
        } catch (Exception e) {
            // A failed load leaves image null, so draw then paints nothing.
            e.printStackTrace();
        }
    }

    /**
     * 图块 first .. first + count - 1 在第一次绘制时切出并保留，之后直接绘制
     */
    public void setup(int first, int count) {
        this.first = first;
        parts = new Image[count];
    }

    /**
     * 以左上角 (x, y) 绘制记录 id 的第 part 块
     */
    void draw(Graphics g, int id, int part, int x, int y) {
        if (image == null) {
            return;
        }
        short data[] = Animation.PART_DATA[id];
        int p = part * 4;
        // Part numbers from first up to first plus the cache length are cut once and reused;
        // others fall through to drawRegion.
        if (parts != null && part >= first && part < first + parts.length) {
            if (parts[part - first] == null) {
                parts[part - first] = Image.createImage(image, data[p], data[p + 1], data[p + 2], data[p + 3], 0);
            }
            g.drawImage(parts[part - first], x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        g.drawRegion(image, data[p], data[p + 1], data[p + 2], data[p + 3], 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void release() {
        image = null;
        parts = null;
    }
}
