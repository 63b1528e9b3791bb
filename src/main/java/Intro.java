/**
 * 牌的图片
 */
public class Intro {

    /*牌面动画*/
    public static Animation cardAnim = null;

    /**
     * Each call replaces cardAnim with a fresh card animation.
     */
    public static void load() {
        cardAnim = new Animation("/pai");
    }
}
