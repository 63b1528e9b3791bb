/*
 * Draws sprite frames built from image parts and plays timed sequences of those frames, using
 * shared static tables indexed by the record number id. A frame is a run of four-short entries in
 * FRAME_BLOCKS, bounded by two consecutive FRAME_INDEX entries. A sequence is a run of steps in
 * the SEQ_ tables, bounded the same way by SEQ_INDEX. In frame mode a caller sets frame and calls
 * paint or paintFrame. In sequence mode it calls setAnim, then advance once per tick, then drawAt
 * to draw the current step.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 动画：按 anim.bin 记录绘制帧（帧模式）或播放动画序列（序列模式）
 */
public class Animation {

    /*图块矩形：每块 x y w h*/
    public static short PART_DATA[][];
    /*帧内容：每项 图块号 dx dy 标志*/
    public static short FRAME_BLOCKS[][];
    /*帧结束位置*/
    public static short FRAME_INDEX[][];
    /*序列结束位置*/
    public static short SEQ_INDEX[][];
    /*序列每步的帧*/
    public static byte SEQ_FRAMES[][];
    /*序列每步的时长*/
    public static byte SEQ_TICKS[][];
    /*序列每步的位移，每步两个字节*/
    public static byte SEQ_OFFSETS[][];

    /*图片*/
    public ImageSet images;
    /*资源名*/
    public String resName;
    /*最后一帧已绘制*/
    public boolean finished = false;
    /*记录号*/
    int id;
    /*当前帧*/
    int frame = 0;
    /*当前序列，-1 为未选*/
    int seq = -1;
    /*序列当前步与计时*/
    int step = 0;
    /**
     * tick counts advance calls within the current step and is compared with that step's SEQ_TICKS
     * value.
     */
    int tick = 0;
    /*是否循环*/
    boolean loop;
    /*位置*/
    public int x;
    public int y;

    public Animation(String name) {
        // Uses the record number returned by ResourceLoader.load, starts on frame 0 with no
        // sequence, does not loop, and loads its own ImageSet.
        this(-1, ResourceLoader.load(name), -1, null, false);
    }

    /**
     * @param frame 起始帧，-1 为第0帧
     * @param id 记录号
     * @param seq 起始序列，-1 为未选
     * @param images 图片，为空时按记录号加载
     * @param loop 是否循环
     */
    public Animation(int frame, int id, int seq, ImageSet images, boolean loop) {
        this.id = id;
        // The name is looked up before the images are handled, so that a null images argument can
        // be loaded by that name.
        resName = ResourceLoader.NAMES[id];
        if (images == null) {
            images = new ImageSet();
            images.load(resName);
        }
        this.images = images;
        // A negative start frame becomes 0, so -1 means the first frame.
        this.frame = frame < 0 ? 0 : frame;
        this.seq = seq;
        this.loop = loop;
    }

    public void setFrame(int frame) {
        this.frame = frame;
        finished = false;
    }

    public void setPos(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * 帧数
     */
    public int frameCount() {
        // FRAME_INDEX has one more entry than there are frames, because frame f spans from entry f
        // to entry f+1; a table of 5 entries gives 4 frames.
        return FRAME_INDEX[id].length - 1;
    }

    /**
     * 绘制当前帧，最后一帧绘制后置 finished
     */
    public void paint(Graphics g, int x, int y) {
        paintFrame(g, x, y, frame);
        // finished is set on the last frame and is not cleared here; only setFrame and setAnim
        // clear it.
        if (frame >= frameCount() - 1) {
            finished = true;
        }
    }

    /**
     * 在 (x, y) 绘制指定帧
     */
    public void paintFrame(Graphics g, int x, int y, int frame) {
        short blocks[] = FRAME_BLOCKS[id];
        // Each block is four shorts (part, dx, dy, flag), so b steps by 4 from this frame's start
        // to the next frame's start; the flag is not read when drawing.
        for (int b = FRAME_INDEX[id][frame]; b < FRAME_INDEX[id][frame + 1]; b += 4) {
            images.draw(g, id, blocks[b], x + blocks[b + 1], y + blocks[b + 2]);
        }
    }

    /**
     * 帧的宽度
     */
    public int frameWidth(int frame) {
        // These start values are sentinels: a frame with no blocks leaves right below left and
        // returns 0. Otherwise the width runs from the smallest dx to the largest dx plus part
        // width, where part width is the third of four shorts per part in PART_DATA. Parts at dx
        // -5 width 4 and dx 0 width 10 give 10 - (-5) = 15.
        int left = 0x7fff;
        int right = -0x7fff;
        short blocks[] = FRAME_BLOCKS[id];
        for (int b = FRAME_INDEX[id][frame]; b < FRAME_INDEX[id][frame + 1]; b += 4) {
            left = Math.min(left, blocks[b + 1]);
            right = Math.max(right, blocks[b + 1] + PART_DATA[id][blocks[b] * 4 + 2]);
        }
        return right > left ? right - left : 0;
    }

    /**
     * 帧中第 block 块的 x 偏移
     */
    public int frameOffsetX(int frame, int block) {
        // block counts whole blocks, so it is scaled by 4, and +1 reaches dx (+2 reaches dy in the
        // method below).
        return FRAME_BLOCKS[id][FRAME_INDEX[id][frame] + block * 4 + 1];
    }

    public int frameOffsetY(int frame, int block) {
        return FRAME_BLOCKS[id][FRAME_INDEX[id][frame] + block * 4 + 2];
    }

    /**
     * 选择序列
     *
     * @param seq
     * @param restart 是否从头播放
     */
    public void setAnim(int seq, boolean restart) {
        // Selecting the sequence already playing, without restart, keeps its step and timer, so
        // this can be called every frame without restarting playback.
        if (restart || this.seq != seq) {
            step = 0;
            tick = 0;
        }
        this.seq = seq;
        finished = false;
    }

    /**
     * 播放一拍，不循环的序列播完时返回 true
     */
    public boolean advance(boolean loop) {
        if (seq < 0) {
            return false;
        }
        int start = SEQ_INDEX[id][seq];
        int length = SEQ_INDEX[id][seq + 1] - start;
        // A step lasts for its SEQ_TICKS value in calls; with a value of 3, the step changes on
        // the third call. After the last step the sequence wraps if either the argument or the
        // stored loop is set. Otherwise step stays on the last step and finished stays true, so
        // later calls keep returning true.
        if (++tick >= SEQ_TICKS[id][start + step]) {
            tick = 0;
            if (step + 1 < length) {
                step++;
            } else if (loop || this.loop) {
                step = 0;
            } else {
                finished = true;
            }
        }
        return finished;
    }

    /**
     * 绘制序列当前步
     */
    public void drawAt(Graphics g, int x, int y) {
        // Without a sequence, the frame-mode frame is drawn instead.
        if (seq < 0) {
            paintFrame(g, x, y, frame);
            return;
        }
        int i = SEQ_INDEX[id][seq] + step;
        // Offsets are stored as x,y byte pairs, so step i's offset sits at 2i and 2i+1.
        paintFrame(g, x + SEQ_OFFSETS[id][i * 2], y + SEQ_OFFSETS[id][i * 2 + 1],
                SEQ_FRAMES[id][i]);
    }

    public void release() {
        if (images != null) {
            images.release();
        }
    }
}
