/**
 * 牌的图片
 */
public class Intro {

    /*牌面动画*/
    public static Animation introAnim = null;

    public static void load() {
        introAnim = new Animation("/pai");
    }
}
