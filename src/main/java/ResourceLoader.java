/*
 * Maps resource names to record numbers by their position in NAMES, gives non-negative random
 * numbers, logs to standard output and holds the per-round first-turn flag. loadAnim builds an
 * Animation from a name's record number. It loads the bitmap itself when no image set is passed
 * and returns an existing animation unchanged.
 */
import java.util.Random;

/**
 * 资源表与工具：资源名到 anim.bin 记录号、随机数、日志、先手标志
 */
public final class ResourceLoader {

    /*资源名，下标即 anim.bin 记录号*/
    static final String NAMES[] = {
        "/shengyin", "/load", "/juanzhou1", "/kuang", "/shuzi", "/fengmian", "/xuanzenandu",
        "/dituxiangsu", "/duihua", "/ziti", "/wujiangxuanze", "/jiaoxue", "/pianweidonghua",
        "/shenglitongji", "/liubei", "/caocao", "/sunquan", "/zhandou", "/zhandoudonghua",
        "/qizi", "/pai", "/mianban", "/wujiang", "/jineng"};

    /*随机数*/
    private static Random rand;
    /*本局先手标志，每局交替*/
    static boolean firstTurn = false;

    /**
     * 初始化随机数
     */
    public static void init() {
        // init must run before random, which uses the seeded generator.
        rand = new Random(System.currentTimeMillis());
    }

    /**
     * 非负随机数
     */
    public static int random() {
        // The unsigned shift clears the sign bit, so results range from 0 to 2^31-1.
        return rand.nextInt() >>> 1;
    }

    public static void log(String text) {
        System.out.println(text);
    }

    /**
     * 本局结果横幅展示的电脑座位：true 为座位1
     */
    public static boolean isFirstTurn() {
        return firstTurn;
    }

    /**
     * 资源名对应的记录号，未知名字返回 -1
     */
    public static int load(String name) {
        // A linear search that needs an exact match, including the leading slash.
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 已有动画直接返回，否则按名字建立动画（images 为空时加载图片）
     */
    public static Animation loadAnim(String name, Animation anim, ImageSet images) {
        if (anim != null) {
            return anim;
        }
        if (images == null) {
            images = new ImageSet();
            images.load(name);
        }
        return new Animation(-1, load(name), -1, images, false);
    }
}
