/*
 * Runs a full-screen MIDP game as one state machine: a thread requests a repaint about every 100
 * ms, and each paint first updates the state held in stateWord, then draws it. stateWord packs a
 * main state in its low byte, a sub state in the next byte and a third state above that, and the
 * setters record the previous values so restoreState can return from dialogs and pages. Startup
 * reads the anim.bin animation tables and shows the sound prompt. Menu, pre-battle map and Battle
 * resources are then loaded by loaders that run one step per frame, keep a loading animation drawn
 * and free the previous screen's resources. Key and pointer events only set bits in keyMask;
 * updateKeys samples them once per frame into the masks the update methods read, and hiding the
 * canvas forces pause state 19 until the right soft key restores the earlier state.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Implements GameConstants so its tables, FONT and CHAR_WIDTH can be used unqualified, and
 * Runnable so the constructor can start the frame loop on its own thread; all game state is static
 * and shared by the update and draw methods.
 */
public final class GameCanvas extends Canvas implements GameConstants, Runnable {

    /* 是否正在退出 */
    public static boolean quitting = false;
    /* 屏幕画笔 */
    public static Graphics graphics;

    /*音乐是否打开*/
    public static boolean musicOn = false;
    
    /**
     * Set true by the story menu codes 8 and 9; loadBattleAssets step 7 uses it to queue the
     * starting warriors, and initBattle clears it after choosing the opening dialog from column 3.
     */
    public static boolean firstVisit = true;
    /**
     * Read only in initBattle, where it picks dialog column 0 over column 1 for later visits.
     */
    public static boolean useAltBg = false;

    /*统帅*/
    public static byte lordIndex = 0;
    /**
     * Copied from SaveData at load; chooses menuIdxStoryContinue over menuIdxStoryNew when the
     * story entry is opened.
     */
    public static boolean hasSlots = false;
    /**
     * Only ever set to true.
     */
    public static boolean redrawPending = true;
    
    /*卷轴*/
    public static Animation scrollAnim = null;
    /*状态字：低8位主状态，次8位子状态，再8位第三状态*/
    public static int stateWord = -1;
    /*游戏前置状态*/
    public static int prevState = -1;
    /*游戏前置子状态*/
    public static int prevSubState = -1;
    /*游戏前置第三状态*/
    public static int prevThirdState = -1;
    /*是否发生状态改变*/
    public static boolean stateChanged = false;
    /*强制绘制*/
    public static boolean drawPending = false;
    /*分步加载计数*/
    public static int initStep = 0;
    
    /*统帅*/
    public static Lord players[];
    
    /*地图*/
    public static Animation mapAnim = null;
    public static ImageSet mapImages = null;
    /*对话帧*/
    public static Animation dialogAnim = null;
    public static ImageSet dialogImages = null;
    /*武将选择*/
    public static Animation selectAnim = null;
    /*框*/
    public static Animation kuangBase = null;
    /*框位图*/
    public static ImageSet frameImages = null;
    /*可选武将*/
    public static Warrior generals[] = null;
    /*人物*/
    public static Hero heroes[] = null;
    /*战斗选项板*/
    public static Panel battleMenu = null;
    /*武将展示面板*/
    public static Panel warriorViews[] = new Panel[2];
    /*待展示的武将编号*/
    public static int pickIndex[] = new int[2];
    /*当前展示的武将位置*/
    public static int pickSlot = -1;
    /*教学*/
    public static Animation helpAnim = null;
    public static ImageSet helpImages = null;
    /**
     * Built in initTutorialUnits from record 0 of the lord's dialog column 3 and dropped by
     * releaseTutorial.
     */
    public static Panel tutorialLord = null;
    
    /*教学板*/
    public static Panel tutorialPanel = null;
    /**
     * Holds the first tutorial warrior panel; loadCardGame rebuilds it from another tutorial
     * record in tutorial mode, and releaseAll step 1 and releaseTutorial drop it.
     */
    public static Panel warriorPanelA = null;
    /**
     * Second tutorial warrior panel, handled the same way as warriorPanelA but shown in tutorial
     * sub state 2.
     */
    public static Panel warriorPanelB = null;

    public static Panel optionPanel = null;
    public static Panel menuPanel = null;
    /*子状态*/
    public static int subStep = 0;
    /*封面已播放过，再进菜单时跳过*/
    public static boolean coverShown = false;
    /*主菜单图片*/
    public static Animation menuAnim = null;
    /*框*/
    public static Animation kuangFrame = null;
    /*退出框*/
    public static Animation exitDialog = null;
    /*已有存档的编号*/
    public static int unlockedIds[] = null;
    /*菜单项编号*/
    public static int menuItems[] = null;

    /*选中图标*/
    public static int cursor = 0;
    /* 主菜单选中项 */
    public static int cursorSub = 0;
    /*设置菜单选中项*/
    public static int settingsCursor = 0;
    /*技能面板是否显示*/
    public static boolean showCard = false;
    /*教学模式*/
    public static boolean tutorialMode = false;
    /*故事模式*/
    public static boolean storyMode = false;
    /*教学已完成，故事模式开放*/
    public static boolean tutorialDone = false;
    
    /*选择难度*/
    public static Animation difficultyAnim = null;
    /*卷轴*/
    public static Animation menuScrollAnim = null;
    /*卷轴图片*/
    public static ImageSet juanzhouImages = null;

    /*统帅技能面板*/
    public static Panel skillPanel = null;
    /**
     * Built from record 1 of lordSkill.bin in loadMainMenu step 9, beside skillPanel (record 0)
     * and skillPanelC (record 2).
     */
    public static Panel skillPanelB = null;
    /*声音开启页*/
    public static Animation loadingAnim = null;
    /*声音图片*/
    public static ImageSet soundImages = null;
    
    /*加载图标*/
    public static Animation loadAnim = null;
    /*统帅技能面板 - 编号 2*/
    public static Panel skillPanelC = null;
    
    /**
     * Lord highlighted on the selection screen, kept in 0..2 and mirrored into
     * skillPanel.selected; confirming copies it to lordIndex and resets it to 0.
     */
    public static byte lordChoice = 1;
    /**
     * Real save slot number 0..2 under the cursor; on the saved-slot list it always follows
     * unlockedIds[choiceSub].
     */
    public static byte choiceIdx = 0;
    /**
     * Position in unlockedIds while the saved-slot list (sub state 7) is open.
     */
    public static byte choiceSub = 0;
    /*帧计数.取余操作执行不同动画*/
    public static int frameCounter = 0;

    /*通用精灵*/
    public static Panel commonSprites = null;
    
    /**
     * Built from record 3 of lordSkill.bin; drawCountdown draws its STAGE_TABLE frames.
     */
    public static Panel scorePanel = null;
    public static Panel callScorePanel = null;
    /**
     * Digit font for drawNumber, loaded in loadMenuAssets step 0; each style uses a block of 11
     * frames starting at style * 11.
     */
    public static Animation numberFont = null;
    public static ImageSet numberImages = null;
    /**
     * Frame counter shared by the pre-battle flash and stakes phases: drawBattle sub 2 and
     * updateBattle sub 4 raise it, and updateBattle resets it to 0 when each phase ends.
     */
    public static byte animTimer = 0;
    /**
     * Created on first use by startGameOver and freed in loadMainMenu step 17 before the menu
     * reopens.
     */
    public static Animation gameOverAnim = null;
    public static Panel gameOverPanel = null;
    /**
     * Built from record 1 of GameOver.bin in loadMainMenu step 13; its frames, indexed by
     * lordIndex, are passed to gameOverPanel.finish.
     */
    public static Panel gameOverSprites = null;
    public static boolean flagR = false;
    public static boolean flagS = false;
    public static boolean flagT = false;

    /*菜单背景音乐*/
    static Player menuMusic = null;
    /*游戏背景音乐*/
    static Player gameMusic = null;
    /*声音效果播放器*/
    static Player effectMusic = null;
    /*游戏隐藏弹进后台*/
    public static boolean hidden = false;
    /**
     * Sub state that paint copies on each frame in main state 6, so resumeFromPause can put it
     * back.
     */
    public static int savedState;
    /**
     * Main state to return to after pause; hideNotify and paint store it, and resumeFromPause
     * writes it back into the low byte.
     */
    static int stateBeforeHide = 0;
    
    /*菜单索引,所有*/
    public static final int menuIdxAll[] = {0, 1, 2, 3, 4, 5, 6, 7};
    /*菜单索引,只两条*/
    public static final int menuIdxTwo[] = {0, 1};
    /**
     * Single story entry used when hasSlots is false; 9 is both the action code and the menuAnim
     * animation id.
     */
    public static final int menuIdxStoryNew[] = {9};
    /**
     * Two entries used when hasSlots is true; code 10 opens the saved-slot list.
     */
    public static final int menuIdxStoryContinue[] = {8, 10};
    /*声音开关*/
    public static final int menuIdxSound[] = {11, 12};
    
    /**
     * Filled by the link page and its confirmation page just before platformRequest uses it.
     */
    static String linkUrl = "";
    /**
     * Loaded from the /link resource on the first frame of state 17 and drawn full-screen by
     * drawAdPage.
     */
    static Image linkImage;
    
    /* 玩法介绍文本 */
    public static String introText =
            "  "
            + "一天，刘备，曹操，孙权闲来无事坐到一起闲聊。"
            + "决定以斗地主的方式来代替打仗，争夺城池，三个人一拍即合！"
            + "三人都派出了自己最得力的武将，每个武将各怀绝技，"
            + "有的能在牌局前占得先机，有的能在牌局中稳定大局，"
            + "有的能在主公最危急时刻转危为安……最后谁能独占风骚，统一全国呢？！"
            + "等待着您来揭晓！"
            + "按“上键”或“2键”选出需要出的牌"
            + "在选出需要出的牌之后，按“下键”或“8键”取消要出的牌"
            + "在选出要出的牌之后，按“5键”或“中键”出牌"
            + "按“0键”过牌。"
            + "左软键“确定/菜单”，右软键“取消/武将技”。";
    /* 当前滚动偏移量 */
    public static int introScroll = 70;
    /** 关于信息 */
    public static final String[] aboutLines = {
        "游戏名称：三国斗地主",
        "-刘备传",
        "发行商：示例互动娱乐",
        "科技有限公司",
        "提供商：示例游戏工作室",
        "客服电话：010-55501234 ",
        "客服信箱：service@publisher.exa",
        "mple",
        "公司网站：www.publisher.example",};

    /**
     * Copied into settingsIdx when the class initialises; later writes to this field do not change
     * the array.
     */
    public static int soundEntryIdx = 5;
    
    /*设置菜单项*/
    public static int settingsIdx[] = {4, soundEntryIdx, 8, 9};
    /*武将选择列表：选中项、首项、每页项数*/
    static byte pageStart = 0;
    /**
     * updateBattle keeps pageOffset <= pageStart < pageOffset + pageSize, so the highlighted
     * general is always one of the visible rows.
     */
    static byte pageOffset = 0;
    static byte pageSize = 5;
    /**
     * Key bits that were down at the last per-frame sample in updateKeys.
     */
    static int keysHeld;
    /**
     * Bits that were up at the previous sample and down at this one; isPressed and anyKeyPressed
     * test this mask.
     */
    static int keysPressed;
    /**
     * Bits that were down at the previous sample and up at this one; isReleased tests this mask.
     */
    static int keysReleased;
    /**
     * Holds the key bits for the one frame in which the same key was pressed again within three
     * frames of the last press.
     */
    static int tapRepeat;
    /**
     * Key bits of the press that started the current tap sequence, or 0 after a repeat has been
     * reported.
     */
    static int lastPressed;
    /**
     * Frames since the last press that started a tap sequence; updateKeys compares it with 4.
     */
    static int pressCount;
    /**
     * Bits set by key and pointer events between samples; updateKeys copies it into keysHeld once
     * per frame.
     */
    static int keyMask;
    /**
     * Bits of keys released before a frame sampled them; updateKeys clears them from keyMask after
     * its sample.
     */
    static int releaseMask;

    /**
     * 创建游戏画面，进入全屏并启动绘制线程。
     */
    public GameCanvas() {
        // Full-screen mode gives the 240x320 area that all the drawing coordinates assume.
        setFullScreenMode(true);
        // Starts at the sound prompt (main 13) with sub 3 and third 9 already in place: after the
        // prompt, updateLoad sub 3 waits for loadingAnim, and loadMenuAssets sees third 9 and
        // resets its step to 0.
        setMainState((byte) 13);
        setSubState((byte) 3);
        setThirdState((byte) 9);
        // The resources are loaded before the thread starts, so the first paint of state 13
        // already finds loadingAnim and the animation tables filled.
        loadResources();
        ResourceLoader.init();
       (new Thread(this)).start();
    }

    /**
     * Reads every record of anim.bin into Animation's shared tables by record id, and builds the
     * sound-prompt animation and the looping menu music so state 13 can draw and play before the
     * menu loaders run.
     */
    private static void loadResources() {
        try {
            /*打开资源文件*/
            DataInputStream stream = new DataInputStream(
                    "".getClass().getResourceAsStream("/anim.bin"));

            // Each table has 50 slots indexed by record id, so ids in anim.bin must be below 50; a
            // larger id throws inside readAnimRecord, which catches it and stops the loop.
            Animation.PART_DATA = new short[50][];
            Animation.FRAME_BLOCKS = new short[50][];
            Animation.FRAME_INDEX = new short[50][];
            Animation.SEQ_INDEX = new short[50][];
            Animation.SEQ_FRAMES = new byte[50][];
            Animation.SEQ_TICKS = new byte[50][];
            Animation.SEQ_OFFSETS = new byte[50][];

            soundImages = new ImageSet();
            soundImages.load("/shengyin");
            soundImages.setup(0, 0);
            loadingAnim = new Animation(-1, ResourceLoader.load("/shengyin"), -1, soundImages, false);

            try {
                // The menu player is created here so music can start from the menu; loadMainMenu
                // step 0 creates one only when this field is still null.
                menuMusic = Manager.createPlayer("".getClass().getResourceAsStream("/MenuBG.mid"), "audio/midi");
                // A loop count of -1 makes the player repeat until it is stopped.
                menuMusic.setLoopCount(-1);
            } catch (MediaException e) {
                e.printStackTrace();
            }

            while (readAnimRecord(stream));
            stream.close();

        } catch (IOException err) {
            err.printStackTrace();
        }
    }

    /**
     * 按类型读取一个数值，出错时返回0
     *
     * @param s
     * @param type
     * @return
     */
    private static int readValue(DataInputStream s, int type) {
        try {
            // Type codes: 0 signed byte, 1 signed short, 2 int, 3 unsigned byte (0..255); any
            // other type reads an unsigned short (0..65535), which is how readAnimRecord reads the
            // part count with type 4.
            if (type == 0) {
                return s.readByte();
            }
            if (type == 1) {
                return s.readShort();
            }
            if (type == 2) {
                return s.readInt();
            }
            if (type == 3) {
                return s.readUnsignedByte();
            }
            return s.readUnsignedShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 读取指定个数的字节
     *
     * @param s
     * @param count
     * @return
     */
    private static byte[] readBytes(
            DataInputStream s, int count) {
        // The returned array has count entries whatever happens; entries not filled by the read
        // are left at 0.
        byte data[] = new byte[count];

        try {
            s.read(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 读取指定个数的short
     * @param s
     * @param count
     * @return 
     */
    private static short[] readShorts(
            DataInputStream s, int count) {
        // A failure part-way keeps the shorts read so far and leaves the remaining entries 0.
        short data[] = new short[count];

        try {
            for (int i = 0; i < count; i++) {
                data[i] = s.readShort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 读取一条动画记录，没有更多记录时返回false
     *
     * @param s
     * @return
     */
    private static boolean readAnimRecord(DataInputStream s) {
        // Record layout: unsigned-byte id (255 ends the file); unsigned-short part count, 4 shorts
        // per part; unsigned-byte frame count, then one unsigned-byte block count per frame and 4
        // shorts per block; unsigned-byte sequence count, then one unsigned-byte length per
        // sequence, then the frame bytes, the tick bytes and 2 offset bytes per step.
        int i = 0;

        // A stream with no bytes left ends loading the same way as the 255 marker.
        try {
            if (s.available() > 0) {
                i = readValue(s, 3);
                if (i == 255) {
                    return false;
                }

                int k = 0;
                // The part count is an unsigned short, and each part takes 4 shorts, so k << 2
                // shorts follow; for example 3 parts read 12 shorts.
                k = readValue(s, 4);
                //获得图片明细
                Animation.PART_DATA[i] = readShorts(s, k << 2);
                //获得帧信息
                k = readValue(s, 3);
                // Entry 0 stays 0, and entry j is the end offset of frame j in FRAME_BLOCKS, so
                // frame j spans [index[j-1], index[j]). For example, frames of 2 and 3 blocks give
                // {0, 8, 20} and 20 block shorts.
                Animation.FRAME_INDEX[i] = new short[k + 1];
                //获得帧总长度
                int l = 0;
                for (int j = 1; j <= k; j++) {
                    // FRAME_INDEX entries are shorts, so the running total of block shorts in one
                    // record has to stay below 32768 to be stored as written.
                    l += readValue(s, 3) * 4;
                    Animation.FRAME_INDEX[i][j] = (short) l;
                }
                //获得帧细节
                Animation.FRAME_BLOCKS[i] = readShorts(s, l);

                //请求回收内存
                System.gc();

                //获得动画序列信息
                k = readValue(s, 3);//总数
                // Same cumulative scheme for sequences: lengths 3 and 4 give {0, 3, 7}, with 7
                // bytes each in SEQ_FRAMES and SEQ_TICKS and 14 in SEQ_OFFSETS.
                Animation.SEQ_INDEX[i] = new short[k + 1];
                l = 0;
                for (int j = 1; j <= k; j++) {
                    l += readValue(s, 3);
                    Animation.SEQ_INDEX[i][j] = (short) l;
                }
                //获得动画描述
                Animation.SEQ_FRAMES[i] = readBytes(s, l);
                // SEQ_TICKS has the same length as SEQ_FRAMES, one byte per sequence step, so both
                // tables share the SEQ_INDEX offsets.
                Animation.SEQ_TICKS[i] = readBytes(s, l);
                // SEQ_OFFSETS stores two bytes per step, hence l << 1.
                Animation.SEQ_OFFSETS[i] = readBytes(s, l << 1);
                // Returning true tells the caller's loop to read the next record.
                return true;
            }
        } catch (Exception e) {
            // Any exception, including an id of 50 or more, ends the loop through the false result
            // below.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 绘制数字
     *
     * @param num
     * @param x
     * @param y
     * @param type
     * @param style 数字字体编号
     */
    public static void drawNumber(int num, int x, int y, int type, int style) {
        // Nothing is drawn until loadMenuAssets step 0 has built numberFont.
        if (numberFont == null) {
            return;
        }
        // The digits are drawn left to right from x, each advancing by its own frame width, so
        // digit images of different widths sit side by side.
        String digits = num + "";
        int curX = x;
        // Each style's digits start at frame style * 11; for example 205 in style 1 uses frames
        // 13, 11 and 16.
        int frameBase = style * 11;
        // Type 0 adds frame 10 after the digits, types 1 and 2 put frame 32 or 31 before them (31
        // drawn one pixel higher), type 3 draws the digits alone, and any other type draws
        // nothing.
        switch (type) {
            case 1:
                numberFont.paintFrame(graphics, curX, y, 32);
                curX += numberFont.frameWidth(32);
                for (int i = 0; i < digits.length(); i++) {
                    int frame = (digits.charAt(i) - '0') + frameBase;
                    numberFont.paintFrame(graphics, curX, y, frame);
                    curX += numberFont.frameWidth(frame);
                }
                break;
            case 0:
                for (int i = 0; i < digits.length(); i++) {
                    int frame = (digits.charAt(i) - '0') + frameBase;
                    numberFont.paintFrame(graphics, curX, y, frame);
                    curX += numberFont.frameWidth(frame);
                }
                numberFont.paintFrame(graphics, curX, y, 10);
                break;
            case 2:
                numberFont.paintFrame(graphics, curX, y - 1, 31);
                curX += numberFont.frameWidth(31);
                for (int i = 0; i < digits.length(); i++) {
                    int frame = (digits.charAt(i) - '0') + frameBase;
                    numberFont.paintFrame(graphics, curX, y, frame);
                    curX += numberFont.frameWidth(frame);
                }
                break;
            case 3:
                for (int i = 0; i < digits.length(); i++) {
                    int frame = (digits.charAt(i) - '0') + frameBase;
                    numberFont.paintFrame(graphics, curX, y, frame);
                    curX += numberFont.frameWidth(frame);
                }
                break;
        }
    }

    /**
     * 绘制状态
     *
     * @param g
     */
    protected final void paint(Graphics g) {
        // While main state 6 is shown, its sub state is copied on each frame so resumeFromPause
        // can restore it after a pause.
        if (getMainState() == 6) {
            savedState = getSubState();
        }
        // A hide that paint sees before the state is 19 is turned into pause state 19 here by
        // writing the low byte directly, which leaves prevState alone; this frame then skips
        // update and drawing.
        if (hidden && getMainState() != 19) {
            stateChanged = true;
            stateBeforeHide = getMainState();
            stateWord &= ~0xff;
            stateWord |= 0x13;
            return;
        }
        // Update and draw methods use the static graphics field, so it is set before updateGame;
        // some update methods, such as updateTutorialRequired, draw during the update.
        graphics = g;
        updateGame();
        drawGame(g);
        // drawPending lasts one frame; the loaders set it again on each step they run.
        drawPending = false;
    }

    /**
     * 绘制线程主循环，每帧约100毫秒
     */
    public final void run() {
        // repaint only requests a paint, so updateGame and drawGame run later inside paint; this
        // loop just paces the requests.
        long startTime, elapsed;
        while (!quitting) {
            startTime = System.currentTimeMillis();
            repaint();
            //等待到本帧结束
            try {
                // Busy-waits with yield until 100 ms have passed; the elapsed >= 0 test ends the
                // wait at once if the clock goes backwards.
                do {
                    elapsed = System.currentTimeMillis() - startTime;
                    Thread.yield();
                } while (elapsed >= 0 && elapsed < 100);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        //退出
        SanGuo.midlet.notifyDestroyed();
    }

    /**
     * 设置主状态
     *
     * @param state
     */
    public static void setMainState(byte state) {
        stateChanged = true;
        // prevState keeps the whole old word, but restoreState uses only its low byte, the old
        // main state.
        prevState = stateWord;
        // Only the low byte changes, so the sub and third states carry over into the new main
        // state; callers that need another sub state set it after this call.
        stateWord &= ~0xff;
        stateWord |= 0xff & state;
    }

    /**
     * 设置副状态前记录前置状态
     *
     * @param state
     */
    public static void setSubState(byte state) {
        stateChanged = true;
        prevState = stateWord;
        // prevSubState and prevThirdState hold the values just before this call; setMainState does
        // not touch them, so they describe the state before the latest sub or third change.
        prevSubState = getSubState();
        prevThirdState = getThirdState();
        stateWord &= ~0xff00;
        // The byte is shifted into bits 8-15 and masked, so a negative byte such as -1 becomes
        // 0xff00 and cannot spill into the third state.
        stateWord |= 0xff00 & state << 8;
    }

    /**
     * 设置第三状态并且记录副状态和第三状态
     *
     * @param state
     */
    public static void setThirdState(byte state) {
        stateChanged = true;
        prevState = stateWord;
        prevSubState = getSubState();
        prevThirdState = getThirdState();
        stateWord &= ~0xff0000;
        stateWord |= 0xff0000 & state << 16;
    }

    /**
     * 恢复前置状态
     */
    private static void restoreState() {
        stateChanged = true;
        // The main state comes from the low byte of prevState. Worked case: main 1 sub 4 followed
        // by setSubState(5) leaves prevState's low byte at 1 and prevSubState at 4, so
        // restoreState returns to main 1 sub 4.
        setMainState((byte) prevState);
        setSubState((byte) prevSubState);
        setThirdState((byte) prevThirdState);
    }

    /**
     * 获得主要状态
     *
     * @return
     */
    private static int getMainState() {
        return 0xff & stateWord;
    }

    /**
     * 获得副要状态
     *
     * @return
     */
    public static int getSubState() {
        // The masks return the sub and third states as 0..255, so a byte stored as negative comes
        // back as 128..255.
        return (0xff00 & stateWord) >> 8;
    }

    /**
     * 获得第三状态
     *
     * @return
     */
    public static int getThirdState() {
        return (0xff0000 & stateWord) >> 16;
    }

    /**
     * Returns the array held by gameOverSprites itself, so gameOverSprites must be loaded first,
     * which loadMainMenu step 13 does.
     */
    public static short[] getGameOverFrames(int idx) {
        return gameOverSprites.frames[idx];
    }

    /*
     * 游戏更新执行 updateGame
     */
    private static void updateGame() {
        System.out.println(getThirdState());
        // Music is left alone during pause state 19, so the players stopped by resumeFromPause
        // stay stopped while paused.
        if (getMainState() != 19/*暂停状态*/) {
            try {
                // If both tracks are playing, the menu track stops.
                if (menuMusic != null && gameMusic != null
                        && menuMusic.getState() == Player.STARTED && gameMusic.getState() == Player.STARTED) {
                    menuMusic.stop();
                }
                // Main states 1, 4, 7, 10, 11, 12, 15, 16 and 20 play the menu track and the other
                // states outside 19 play the game track; neither track is started while musicOn is
                // false.
                if (getMainState() != 7
                        && getMainState() != 15
                        && getMainState() != 12
                        && getMainState() != 11
                        && getMainState() != 4
                        && getMainState() != 1
                        && getMainState() != 10
                        && getMainState() != 16
                        && getMainState() != 20) {
                    if (gameMusic != null && musicOn) {
                        if (gameMusic.getState() != Player.STARTED) {
                            gameMusic.start();
                        }
                        menuMusic.stop();
                    }
                } else if (menuMusic != null && musicOn) {
                    if (menuMusic.getState() != Player.STARTED) {
                        menuMusic.start();
                    }
                    if (gameMusic != null) {
                        gameMusic.stop();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Keys are sampled once per frame before any state handler, so each isPressed check within
        // this frame gives the same answer.
        updateKeys();
        // frameCounter drives the blink timing in drawBattle, with halves of 3 and 5 frames.
        frameCounter++;
        System.out.println(new StringBuffer().append("GetMainGameState()  ").append(getMainState()).toString());
        // Main states: 0 startup loading, 1 menus, 2 loading for Battle, 3 pre-battle or tutorial
        // loading, 4 freeing Battle resources then loading the menu, 5 Battle sub states, 6
        // pre-battle map or tutorial, 7 and 15 prompts, 8 and 9 game over, 10 intro, 11 about, 12
        // cover, 13 sound prompt, 14 resume of a saved slot, 16 exit dialog, 17 link page, 18 link
        // confirmation, 19 pause, 20 return dialog.
        switch (getMainState()) {
            case 0:
                updateLoad();
                return;
            case 1://模式选择
                updateSelectMode();
                return;
            case 2:
                // quickLoadCardGame loads without freeing the previous screen's resources, while
                // loadCardGame frees them in its first step.
                if (storyMode) {
                    quickLoadCardGame();
                    return;
                }
                loadCardGame();
                return;
            case 3:
                // Menu resources are released on every frame of state 3; releaseMenu nulls each
                // field after releasing it, so the repeated calls do nothing.
                releaseMenu();
                if (tutorialMode) {
                    loadTutorialAssets();
                    return;
                }
                loadBattleAssets();
                return;
            case 4:
                // releaseAll frees one group per frame while it returns true; only then does
                // loadMainMenu start its steps.
                if (releaseAll()) {
                    return;
                }
                loadMainMenu();
                return;
            case 5:
                updateSubGame();
                return;
            case 6:
                if (tutorialMode) {
                    updateTutorial();
                    return;
                }
                updateBattle();
                return;
            case 7:
                updateTutorialRequired();
                return;
            case 8:
                startGameOver();
                return;
            case 9:
                updateGameOver();
                return;
            case 10://游戏简介
                updateIntroPage();
                return;
            case 11://关于
                updateAboutPage();
                return;
            case 12:
                updateCover();
                return;
            case 13://声音开关
                updateSound();
                return;
            case 14:
                // Resumes a slot saved at progress 1: the pre-battle and Battle loaders run back
                // to back, each left as soon as it first returns true at its step 8, so neither
                // reaches its own step 9 state switch.
                switch (subStep) {
                    case 0:
                        if (loadBattleAssets()) {
                            initStep = 0;
                            subStep++;
                        }
                        return;
                    case 1:
                        if (loadCardGame()) {
                            initStep = 0;
                            subStep++;
                        }
                        return;
                    case 2:
                        loadAnim.advance(true);
                        // The stakes are taken from the front cities, as when the calls are shown.
                        for (int i = 0; i < 3; i++) {
                            players[i].callScore = (short) ((Hero) players[i].units.lastElement()).stake;
                        }
                        // Goes straight into Battle sub state 0 instead of showing the pre-battle
                        // map.
                        setMainState((byte) 5);
                        setSubState((byte) 0);
                        subStep = 0;
                        return;
                }
                return;
            case 15:
                updateStoryRequired();
                return;
            case 16://退出确认
                updateExitDialog();
                return;
            case 17:
                updateAdPage();
                return;
            case 18:
                updateConfirmPage();
                return;
            case 19://游戏暂停
                resumeFromPause();
                return;
            case 20://返回确认
                updateReturnDialog();
                return;
        }
    }

    private static void drawGame(Graphics g) {
        // A frame whose update changed the state draws nothing unless a loader set drawPending, so
        // a new screen is not drawn before its own update has run once; clearing stateChanged lets
        // the next frame draw.
        if (stateChanged && !drawPending) {
            stateChanged = false;
            return;
        }
        switch (getMainState()) {
            case 0:
                drawLoadScreen(g);
                return;
            case 1:
                drawSelectionPanel(g);
                return;
            // States 2, 3, 4 and 14 show only the loading animation centred on a black 240x320
            // screen.
            case 2:
                g.setColor(0);
                g.setClip(0, 0, 240, 320);
                g.fillRect(0, 0, 240, 320);
                loadAnim.drawAt(g, 120, 160);
                return;
            case 3:
                g.setColor(0);
                g.setClip(0, 0, 240, 320);
                g.fillRect(0, 0, 240, 320);
                loadAnim.drawAt(g, 120, 160);
                return;
            case 4:
                g.setColor(0);
                g.setClip(0, 0, 240, 320);
                g.fillRect(0, 0, 240, 320);
                if (loadAnim != null) {
                    loadAnim.drawAt(g, 120, 160);
                }
                return;
            case 5:
                drawSubGame(g);
                return;
            case 6:
                if (tutorialMode) {
                    drawTutorial(g);
                } else {
                    drawBattle(g);
                }
                return;
            // State 8 draws nothing; states 7 and 15 get their message drawn by their update
            // methods instead.
            case 8:
                return;
            case 9:
                drawGameOver(g);
                return;
            case 10:
                drawIntro();
                return;
            case 11:
                drawAbout();
                return;
            case 12:
                drawCover(g);
                return;
            case 13:
                drawSoundPrompt(g);
                return;
            case 14:
                g.setColor(0);
                g.setClip(0, 0, 240, 320);
                g.fillRect(0, 0, 240, 320);
                loadAnim.drawAt(g, 120, 160);
                return;
            case 15:
                return;
            case 16:
                drawExitDialog(g);
                return;
            case 17:
                drawAdPage();
                return;
            case 18:
                drawConfirmPage();
                return;
            case 19:
                drawPaused();
                return;
            case 20:
                drawReturnDialog(g);
                return;
        }
    }

    /**
     * 返回确认框
     */
    private static void updateReturnDialog() {
        // Up, 2, left and 4 move the cursor back and down, 8, right and 6 move it forward,
        // wrapping over the two entries.
        menuItems = menuIdxTwo;
        if (isPressed(1) || isPressed(64) || isPressed(4) || isPressed(256)) {
            cursor--;
            if (cursor < 0) {
                cursor = menuItems.length - 1;
            }
        }
        if (isPressed(2) || isPressed(4096) || isPressed(8) || isPressed(1024)) {
            cursor++;
            if (cursor >= menuItems.length) {
                cursor = 0;
            }
        }
        // Centre, 5 and the left soft key confirm; entry 0 (yes) goes to state 4, which frees the
        // Battle resources and reloads the main menu.
        if (isPressed(262144) || isPressed(512) || isPressed(65536)) {
            switch (menuItems[cursor]) {
                case 0:
                    setMainState((byte) 4);
                    return;
                case 1:
                    // restoreState brings back main state 5, the state before this dialog; sub
                    // state 7 is then set directly so the in-game settings menu shows again.
                    restoreState();
                    menuItems = settingsIdx;
                    setSubState((byte) 7);
                    break;
            }
            return;
        }
        // The right soft key acts like choosing no.
        if (isPressed(131072)) {
            restoreState();
            menuItems = settingsIdx;
            setSubState((byte) 7);
        }
    }

    private static void drawReturnDialog(Graphics g) {
        // fillRectColor leaves the clip on the dialog rectangle, so the clip is reset to the full
        // screen before the frame and text are drawn.
        fillRectColor(g, 13996606, 52, 164, 167, 65);
        g.setClip(0, 0, 240, 320);
        kuangBase.paintFrame(g, 140, 260, 53);
        drawText("确定返回？", 0, 16777215, 145, 163, 17);
        drawText("是", 0, 16777215, 138, 185, 17);
        drawText("否", 0, 16777215, 138, 205, 17);
        // kuangFrame marks the chosen line, at y 190 beside yes and y 210 beside no.
        if (cursor == 0) {
            kuangFrame.paint(g, 140, 190);
            return;
        }
        kuangFrame.paint(g, 140, 210);
    }

    /**
     * 暂停中：停止所有音乐，按右软键恢复到暂停前的状态
     */
    private static void resumeFromPause() {
        // All three players are stopped on each paused frame, while updateGame skips its music
        // handling in state 19.
        try {
            if (effectMusic != null) {
                effectMusic.stop();
            }
            if (menuMusic != null) {
                menuMusic.stop();
            }
            if (gameMusic != null) {
                gameMusic.stop();
            }
        } catch (MediaException e) {
            e.printStackTrace();
        }
        // The low byte is written directly rather than through setMainState, so prevState and the
        // sub and third states stay as they were before the pause.
        if (isPressed(131072)) {
            fillRectColor(graphics, 0, 0, 0, 240, 320);
            stateChanged = true;
            stateWord &= ~0xff;
            stateWord |= 0xff & stateBeforeHide;
            // For main 6, the sub state is set from savedState, the last sub state that paint saw
            // in main 6.
            if (getMainState() == 6) {
                setSubState((byte) savedState);
            }
        }
    }

    private static void drawPaused() {
        fillRectColor(graphics, 0, 0, 0, 240, 320);
        drawText("游戏已暂停...", 0, 16777215, 120, 160, 17);
        drawText("返回", 16777215, 0, 221, 299, 17);
    }

    /**
     * 退出确认框
     */
    private static void updateExitDialog() {
        // cursor is shared with the return dialog and is not reset here, so the dialog opens on
        // the entry last left there.
        menuItems = menuIdxTwo;
        // Frame 10 is set again on each frame, so the marker animation stays on that frame.
        exitDialog.setFrame(10);
        if (isPressed(1) || isPressed(64) || isPressed(4) || isPressed(256)) {
            cursor--;
            if (cursor < 0) {
                cursor = menuItems.length - 1;
            }
        }
        if (isPressed(2) || isPressed(4096) || isPressed(8) || isPressed(1024)) {
            cursor++;
            if (cursor >= menuItems.length) {
                cursor = 0;
            }
        }
        // Yes goes to state 17, the link page, and releases exitDialog; no restores the menu state
        // and puts back its full item list.
        if (isPressed(262144) || isPressed(512) || isPressed(65536)) {
            switch (menuItems[cursor]) {
                case 0:
                    setMainState((byte) 17);
                    exitDialog.release();
                    return;
                case 1:
                    restoreState();
                    menuItems = menuIdxAll;
                    break;
            }
        }
    }

    private static void drawExitDialog(Graphics g) {
        // The clip left by fillRectColor is reset to the full screen before the frame and text are
        // drawn, as in drawReturnDialog.
        fillRectColor(g, 13996606, 52, 164, 167, 65);
        g.setClip(0, 0, 240, 320);
        kuangBase.paintFrame(g, 140, 260, 53);
        drawText("确定退出？", 0, 16777215, 145, 163, 17);
        drawText("是", 0, 16777215, 138, 185, 17);
        drawText("否", 0, 16777215, 138, 205, 17);
        if (cursor == 0) {
            exitDialog.paint(g, 140, 190);
            return;
        }
        exitDialog.paint(g, 140, 210);
    }

    /**
     * 退出前的游戏频道页：左软键访问链接并退出，右软键直接退出
     */
    private static void updateAdPage() {
        // The image is loaded on the first frame of state 17, and only when it is still null, so
        // later frames reuse it.
        if (null == linkImage) {
            try {
                linkImage = Image.createImage("/link");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        linkUrl = "http://games.example/gamecms/go/jpgd";
        // The left soft key opens linkUrl with platformRequest and then exits; the app also exits
        // when the request throws.
        if (isPressed(65536)) {
            try {
                SanGuo.midlet.platformRequest(linkUrl);
                SanGuo.midlet.notifyDestroyed();
            } catch (Exception e) {
                SanGuo.midlet.notifyDestroyed();
            }
        }
        // The right soft key sets quitting so run ends its loop, and also exits at once.
        if (isPressed(131072)) {
            quitting = true;
            SanGuo.midlet.notifyDestroyed();
        }
    }

    private static void drawAdPage() {
        graphics.drawImage(linkImage, 0, 0, 0);
        drawText("确定", 16777215, 0, 19, 299, 17);
        drawText("退出", 16777215, 0, 221, 299, 17);
        drawText("更多精彩游戏", 16777215, 0, 120, 140, 17);
        drawText("尽在游戏频道", 16777215, 0, 120, 161, 17);
        drawText("games.example", 16777215, 0, 120, 182, 17);
    }

    /**
     * 访问游戏频道确认：左软键访问链接并退出，右软键返回
     */
    private static void updateConfirmPage() {
        linkUrl = "http://games.example/gamecms/go/jpgd";
        // The left soft key does the same as on the link page.
        if (isPressed(65536)) {
            try {
                SanGuo.midlet.platformRequest(linkUrl);
                SanGuo.midlet.notifyDestroyed();
            } catch (Exception e) {
                SanGuo.midlet.notifyDestroyed();
            }
        }
        // This page is entered only from main menu entry 3, so restoreState returns to the menu.
        if (isPressed(131072)) {
            restoreState();
        }
    }

    private static void drawConfirmPage() {
        fillRectColor(graphics, 0, 0, 0, 240, 320);
        drawText("确定", 16777215, 0, 19, 299, 17);
        drawText("返回", 16777215, 0, 221, 299, 17);
        drawText("你确定要访问", 16777215, 0, 120, 140, 17);
        drawText("游戏频道并退", 16777215, 0, 120, 161, 17);
        drawText("出游戏吗？", 16777215, 0, 120, 182, 17);
    }

    /**
     * 绘制滚动的游戏简介
     */
    private static void drawIntro() {
        // Reads the static graphics field rather than a parameter; drawGame calls it after paint
        // has set that field.
        graphics.setColor(13996606);
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(0, 0, 240, 320);
        kuangBase.paintFrame(graphics, 125, 170, 41);
        kuangBase.paintFrame(graphics, 120, 310, 42);
        kuangBase.paintFrame(graphics, 215, 310, 44);
        kuangBase.paintFrame(graphics, 95, 20, 43);
        kuangBase.paintFrame(graphics, 120, 20, 45);
        // Line length in characters comes from frame 41's width minus 30 pixels of margin; for
        // example, 16 characters per line and 100 characters of text give 100 % 16 = 4, so 7
        // lines.
        int charsPerLine = (kuangBase.frameWidth(41) - 30) / CHAR_WIDTH;
        int lineCount;
        if (introText.length() % charsPerLine == 0) {
            lineCount = introText.length() / charsPerLine;
        } else {
            lineCount = introText.length() / charsPerLine + 1;
        }
        String[] lines = new String[lineCount];
        int start = 0;
        int end = charsPerLine;
        // Each line is a fixed slice of charsPerLine characters, with the last slice cut at the
        // end of the text; no word wrapping is done.
        for (int i = 0; i < lineCount; i++) {
            if (end > introText.length()) {
                end = introText.length();
            }
            lines[i] = introText.substring(start, end);
            start += charsPerLine;
            end += charsPerLine;
        }
        graphics.setFont(FONT);
        // Index 0 is the title and line i - 1 sits 18 pixels per line below it; the clip 0, 60,
        // 240, 200 keeps the text inside the band from y 60 to y 259.
        for (int i = 0; i <= lines.length; i++) {
            if (i == 0) {
                drawText("游戏简介", 0, 16777215, 0, 60, 240, 200, 120, 320 - introScroll, 17);
            } else {
                drawText(lines[i - 1], 0, 16777215, 0, 60, 240, 200, 120, 320 - introScroll + 18 * i, 17);
            }
        }
        // The text rises 4 pixels per frame: at introScroll 70 the title is at y 250, and once
        // introScroll passes 560 (at 562) it starts again at 70.
        introScroll += 4;
        if (introScroll > 560) {
            introScroll = 70;
        }
    }

    private static void drawAbout() {
        graphics.setColor(13996606);
        graphics.fillRect(0, 0, 240, 320);
        kuangBase.paintFrame(graphics, 125, 170, 41);
        kuangBase.paintFrame(graphics, 120, 310, 42);
        kuangBase.paintFrame(graphics, 215, 310, 44);
        kuangBase.paintFrame(graphics, 95, 20, 43);
        kuangBase.paintFrame(graphics, 120, 20, 46);
        graphics.setFont(FONT);
        // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so each line is centred on x 120, 22
        // pixels apart from y 60.
        for (int i = 0; i < aboutLines.length; i++) {
            drawText(aboutLines[i], 0, 16777215, 120, 60 + 22 * i, 17);
        }
    }

    private static void updateIntroPage() {
        // restoreState lets the intro return to whichever screen opened it, the main menu or the
        // in-game settings.
        if (isPressed(131072)) {
            restoreState();
        }
    }

    private static void updateAboutPage() {
        // Unlike the intro, the about page goes straight to main menu sub 2, leaving the third
        // state as it was.
        if (isPressed(131072)) {
            setMainState((byte) 1);
            setSubState((byte) 2);
        }
    }

    private static void updateTutorialRequired() {
        // Drawn during update because drawGame has no case 7; only the main state changes on a key
        // press, so the menu resumes in the sub and third state it was in.
        menuScrollAnim.paintFrame(graphics, 120, 128, 19);
        graphics.setColor(0);
        drawText("请先完成教学模式", 0, 16777215, 120, 160, 17);
        if (anyKeyPressed()) {
            setMainState((byte) 1);
        }
    }

    private static void updateStoryRequired() {
        // Same pattern as state 7; drawGame's case 15 draws nothing, which leaves this text on
        // screen.
        menuScrollAnim.paintFrame(graphics, 120, 128, 19);
        graphics.setColor(0);
        drawText("请先完成故事模式", 0, 16777215, 120, 160, 17);
        if (anyKeyPressed()) {
            setMainState((byte) 1);
        }
    }

    /**
     * 模式选择：统帅选择、主菜单、存档选择
     */
    private static void updateSelectMode() {
        System.out.println(new StringBuffer().append("GetSubGameState()   ").append(getSubState()).toString());
        // Sub states: 1 lord choice, 2 main menu, 3 SaveData dialog 0 when savePending was set, 4
        // slot choice for a new story, 5 overwrite confirmation, 6 SaveData dialog 1 for a new
        // slot, 7 saved-slot list.
        switch (getSubState()) {
            case 1:
                difficultyAnim.advance(false);
                // showCard takes the value menuScrollAnim.advance returns, and drawSelectionPanel
                // adds the skill panel while it is true.
                showCard = menuScrollAnim.advance(false);
                if (isPressed(4) || isPressed(256)) {
                    // Right and 6 step forward through lords 0, 1 and 2 and wrap; each change
                    // restarts the lord animation (anim lordChoice * 2) and the scroll and hides
                    // the skill panel.
                    lordChoice = (byte) ((lordChoice + 1) % 3);
                    skillPanel.selected = lordChoice;
                    showCard = false;
                    difficultyAnim.setAnim(lordChoice * 2, true);
                    menuScrollAnim.setAnim(0, true);
                }
                if (isPressed(8) || isPressed(1024)) {
                    // Left and 4 step back with a wrap: 2 to 1, 1 to 0 and 0 to 2.
                    if (lordChoice == 0) {
                        lordChoice = 2;
                    } else {
                        lordChoice = (byte) ((lordChoice - 1) % 3);
                    }
                    skillPanel.selected = lordChoice;
                    difficultyAnim.setAnim(lordChoice * 2, true);
                    menuScrollAnim.setAnim(0, true);
                    showCard = false;
                }
                // Confirm stores the lord in lordIndex, resets lordChoice to 0 for the next visit
                // and opens slot choice (sub 4).
                if (isPressed(262144) || isPressed(512) || isPressed(65536)) {
                    lordIndex = lordChoice;
                    lordChoice = 0;
                    setSubState((byte) 4);
                }
                if (isPressed(131072)) {
                    setSubState((byte) 2);
                    return;
                }
                break;
            case 2:
                switch (getThirdState()) {
                    case 0:
                        // Initial highlight: entry 1 once the tutorial is done, otherwise the
                        // remembered cursorSub.
                        if (!tutorialDone) {
                            coverShown = true;
                            menuAnim.setAnim(cursorSub, true);
                        } else {
                            coverShown = true;
                            menuAnim.setAnim(1, true);
                            cursorSub = 1;
                        }
                        setThirdState((byte) 1);
                        return;
                    case 1:
                        menuAnim.advance(true);
                        // Cursor moves wrap over menuItems, which may be the full list, a story
                        // list or the sound list, and the animation shown is the code of the
                        // highlighted item.
                        if (isPressed(1) || isPressed(64) || isPressed(4) || isPressed(256)) {
                            cursorSub--;
                            if (cursorSub < 0) {
                                cursorSub = menuItems.length - 1;
                            }
                            menuAnim.setAnim(menuItems[cursorSub], true);
                        }
                        if (isPressed(2) || isPressed(4096) || isPressed(8) || isPressed(1024)) {
                            cursorSub++;
                            if (cursorSub >= menuItems.length) {
                                cursorSub = 0;
                            }
                            menuAnim.setAnim(menuItems[cursorSub], true);
                        }
                        if (isPressed(262144) || isPressed(512) || isPressed(65536)) {
                            // Actions dispatch on the item code rather than the cursor position,
                            // so this one switch serves every menu list.
                            switch (menuItems[cursorSub]) {
                                case 0:
                                    // The tutorial always uses lord 0 and goes straight to the
                                    // loader of main 3, skipping lord and slot choice.
                                    tutorialMode = true;
                                    lordIndex = 0;
                                    setMainState((byte) 3);
                                    break;
                                case 1:
                                    // Before the tutorial is done, state 7 asks the player to
                                    // finish it first.
                                    if (tutorialDone) {
                                        tutorialMode = false;
                                        cursorSub = 0;
                                        menuItems = hasSlots ? menuIdxStoryContinue : menuIdxStoryNew;
                                        menuAnim.setAnim(hasSlots ? 8 : 9, true);
                                        break;
                                    }
                                    setMainState((byte) 7);
                                    break;
                                case 2:
                                    // After the tutorial, this leads to state 15; before it, to the
                                    // tutorial prompt.
                                    if (tutorialDone) {
                                        setMainState((byte) 15);
                                        break;
                                    }
                                    setMainState((byte) 7);
                                    break;
                                case 3:
                                    setMainState((byte) 18);
                                    break;
                                case 4:
                                    // The sound list opens on the current setting: code 11 at
                                    // cursor 0 when musicOn, else code 12 at cursor 1.
                                    menuItems = menuIdxSound;
                                    menuAnim.setAnim(musicOn ? 11 : 12, true);
                                    cursorSub = musicOn ? 0 : 1;
                                    break;
                                case 5:
                                    setMainState((byte) 10);
                                    break;
                                case 6:
                                    setMainState((byte) 11);
                                    break;
                                case 7:
                                    setMainState((byte) 16);
                                    // A new exitDialog is built on each visit; updateExitDialog
                                    // releases it when yes is chosen.
                                    exitDialog = new Animation("/juanzhou1");
                                    break;
                                case 8:
                                case 9:
                                    // Both story-start codes open lord selection with firstVisit
                                    // set, so the starting warriors and opening dialog are used.
                                    firstVisit = true;
                                    setSubState((byte) 1);
                                    break;
                                case 10: {
                                    // Builds unlockedIds from SaveData.isUnlocked: slots 0 and 2
                                    // in use give {0, 2}, with choiceSub 0 and choiceIdx 0.
                                    int count = 0;
                                    for (int i = 0; i < 3; i++) {
                                        if (SaveData.isUnlocked(i)) {
                                            count++;
                                        }
                                    }
                                    unlockedIds = new int[count];
                                    int n = 0;
                                    for (int i = 0; i < 3; i++) {
                                        if (SaveData.isUnlocked(i)) {
                                            unlockedIds[n++] = i;
                                        }
                                    }
                                    choiceSub = 0;
                                    choiceIdx = (byte) unlockedIds[0];
                                    setSubState((byte) 7);
                                    break;
                                }
                                case 11:
                                case 12:
                                    // Code 11 turns music on and 12 turns it off; musicOn then
                                    // drives updateGame's track switching.
                                    musicOn = menuItems[cursorSub] == 11;
                                    if (musicOn) {
                                        try {
                                            menuMusic.start();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            menuMusic.stop();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Returns to the full list with the cursor on entry 1 when
                                    // the tutorial is done, else entry 0.
                                    menuAnim.setAnim(tutorialDone ? 1 : 0, true);
                                    cursorSub = tutorialDone ? 1 : 0;
                                    menuItems = menuIdxAll;
                                    break;
                            }
                        }
                        // The right soft key acts only inside the story and sound lists (codes 8
                        // to 12), taking them back to the full list; on the full list it does
                        // nothing.
                        if (isPressed(131072)) {
                            switch (menuItems[cursorSub]) {
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                    menuItems = menuIdxAll;
                                    cursorSub = tutorialDone ? 1 : 0;
                                    menuAnim.setAnim(cursorSub, true);
                                    break;
                            }
                        }
                        break;
                }
                return;
            case 3:
                menuAnim.advance(true);
                // Once SaveData.updateDialog(0) returns true, the main menu is shown.
                if (SaveData.updateDialog(0)) {
                    setSubState((byte) 2);
                    return;
                }
                break;
            case 4:
                if (isPressed(1) || isPressed(64)) {
                    // The slot cursor clamps at 0 and 2 rather than wrapping.
                    choiceIdx = (byte) (choiceIdx - 1 < 0 ? 0 : choiceIdx - 1);
                }
                if (isPressed(2) || isPressed(4096)) {
                    choiceIdx = (byte) (choiceIdx + 1 >= 3 ? 2 : choiceIdx + 1);
                }
                if (isPressed(65536) || isPressed(512) || isPressed(262144)) {
                    // A used slot needs confirmation in sub 5; an empty one is claimed at once
                    // with progress 0.
                    if (SaveData.isUnlocked(choiceIdx)) {
                        setSubState((byte) 5);
                    } else {
                        SaveData.setSlot(choiceIdx);
                        SaveData.setProgress(0);
                        setSubState((byte) 6);
                    }
                }
                if (isPressed(131072)) {
                    choiceIdx = 0;
                    setSubState((byte) 1);
                    return;
                }
                break;
            case 5:
                // Confirming claims the slot with progress 0 as sub 4 does; since sub 5 was
                // entered from sub 4, restoreState on the right soft key returns there.
                SaveData.updateDialog(3);
                if (isPressed(65536) || isPressed(512) || isPressed(262144)) {
                    SaveData.setSlot(choiceIdx);
                    SaveData.setProgress(0);
                    setSubState((byte) 6);
                }
                if (isPressed(131072)) {
                    restoreState();
                    return;
                }
                break;
            case 6:
                // Lord.resetArmies makes loadBattleAssets empty and refill every lord's unit list
                // from HERO_TABLE.
                if (SaveData.updateDialog(1)) {
                    setMainState((byte) 3);
                    Lord.resetArmies = true;
                }
                break;
            case 7:
                if (isPressed(1) || isPressed(64)) {
                    // choiceSub moves within unlockedIds with clamping, and choiceIdx follows it
                    // as the real slot number.
                    choiceSub = (byte) (choiceSub - 1 < 0 ? 0 : choiceSub - 1);
                    choiceIdx = (byte) unlockedIds[choiceSub];
                }
                if (isPressed(2) || isPressed(4096)) {
                    choiceSub = (byte) (choiceSub + 1 >= unlockedIds.length ? unlockedIds.length - 1 : choiceSub + 1);
                    choiceIdx = (byte) unlockedIds[choiceSub];
                }
                if (isPressed(65536) || isPressed(512) || isPressed(262144)) {
                    SaveData.setSlot(choiceIdx);
                    SaveData.loadSlot();
                    // Progress 0 and 2 reopen the pre-battle map through main 3, 1 resumes into
                    // the Battle states through state 14, and 3 enters main 8 (startGameOver);
                    // other values leave the state unchanged.
                    switch (SaveData.getProgress()) {
                        case 0:
                            setMainState((byte) 3);
                            break;
                        case 1:
                            subStep = 0;
                            setMainState((byte) 14);
                            break;
                        case 2:
                            setMainState((byte) 3);
                            break;
                        case 3:
                            setMainState((byte) 8);
                            break;
                    }
                }
                if (isPressed(131072)) {
                    // The list was entered from menu sub 2, so restoreState returns to the story
                    // list with both indexes reset.
                    choiceIdx = 0;
                    choiceSub = 0;
                    restoreState();
                    return;
                }
                break;
        }
    }

    /**
     * 绘制左右软键图标
     * @param g
     * @param left 左软键帧，小于0不绘制
     * @param right 右软键帧，小于0不绘制
     */
    public static void drawSoftKeys(Graphics g, int left, int right) {
        // Frames are drawn at the bottom corners (0, 320) and (240, 320); the frame data's own
        // offsets decide where they appear relative to those points.
        if (left >= 0) {
            kuangBase.paintFrame(g, 0, 320, left);
        }
        if (right >= 0) {
            kuangBase.paintFrame(g, 240, 320, right);
        }
    }

    /**
     * 绘制带描边的文字，剪切区为整个屏幕
     * @param text
     * @param textColor 文字颜色
     * @param outlineColor 描边颜色
     * @param x
     * @param y
     * @param anchor 对齐方式 
     */
    private static void drawText(String text, int textColor, int outlineColor, int x, int y, int anchor) {
        setClipRect(graphics, 0, 0, 240, 320);//设置剪切框
        graphics.setColor(outlineColor);

        graphics.setFont(GameConstants.FONT);
        // The outline is the text drawn in outlineColor at all eight one-pixel neighbours, then
        // the text itself on top, nine drawString calls per call.
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.drawString(text, x + 1, y - 1, anchor);
        graphics.drawString(text, x - 1, y + 1, anchor);
        graphics.drawString(text, x - 1, y - 1, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.setColor(textColor);//绘制主体文字
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * 在指定剪切区内绘制带描边的文字
     *
     * @param text 字符串内容
     * @param textColor 文字颜色
     * @param outlineColor 描边颜色
     * @param x 剪切区
     * @param y
     * @param width
     * @param height
     * @param textX 文字位置
     * @param textY
     * @param anchor
     */
    private static void drawText(String text, int textColor, int outlineColor, int x, int y, int width, int height, int textX, int textY, int anchor) {
        // The intro uses this form so scrolled lines are cut off outside the given rectangle; the
        // clip is left set after the call returns.
        graphics.setClip(x, y, width, height);
        graphics.setColor(outlineColor);
        graphics.setFont(GameConstants.FONT);
        graphics.drawString(text, textX + 1, textY + 1, anchor);
        graphics.drawString(text, textX + 1, textY - 1, anchor);
        graphics.drawString(text, textX - 1, textY + 1, anchor);
        graphics.drawString(text, textX - 1, textY - 1, anchor);
        graphics.drawString(text, textX + 1, textY, anchor);
        graphics.drawString(text, textX - 1, textY, anchor);
        graphics.drawString(text, textX, textY + 1, anchor);
        graphics.drawString(text, textX, textY - 1, anchor);
        graphics.setColor(textColor);
        graphics.drawString(text, textX, textY, anchor);
    }

    /**
     * 绘制选择面板
     *
     * @param g
     */
    private static void drawSelectionPanel(Graphics g) {
        switch (getSubState()) {
            case 1:
                difficultyAnim.paintFrame(g, 120, 160, 0);
                // LORD_POS gives the marker position for the highlighted lord, and frame 10 +
                // lordChoice is its image.
                difficultyAnim.paintFrame(g, GameConstants.LORD_POS[lordChoice][0], GameConstants.LORD_POS[lordChoice][1], 10 + lordChoice);
                menuScrollAnim.drawAt(g, 120, 320);

                if (showCard) {
                    //绘制技能面板
                    skillPanel.drawPanel(g);
                    return;
                }
                break;
            case 2:
                menuAnim.drawAt(g, 120, 160);
                return;
            case 3:
                menuAnim.drawAt(g, 120, 160);
                SaveData.drawList(g);
                return;
            // Slot choice (4) and the saved-slot list (7) share this drawing; choiceIdx picks
            // which 80-pixel row is highlighted.
            case 7:
            case 4://存档选择
                menuAnim.drawAt(g, 120, 160);
                kuangFrame.paintFrame(g, 125, 140, 47);
                kuangFrame.paintFrame(g, 125, 140 + choiceIdx * 80, 53);

                for (int i = 0; i < 3; i++) {
                    if (SaveData.isUnlocked(i)) {
                        // Used slots show the lord name and city count on two lines at y 60 and 80
                        // of their row, and empty slots one line at y 70.
                        drawText(new StringBuffer().append("君主：").append(GameConstants.LORD_NAMES[SaveData.getLord(i)]).toString(), 0, 16777215, 120, 60 + i * 80, 17);
                        drawText(new StringBuffer().append("拥有").append(SaveData.getCity(i)).append("座城池").toString(), 0, 16777215, 120, 80 + i * 80, 17);
                    } else {
                        drawText("存档 (空)", 0, 16777215, 120, 70 + i * 80, 17);
                    }
                }
                break;
            case 5:
                menuAnim.drawAt(g, 120, 160);
                SaveData.drawList(g);
                return;
            case 6:
                menuAnim.drawAt(g, 120, 160);
                SaveData.drawList(g);
                break;
        }
    }

    /**
     * 更新启动加载流程
     */
    private static void updateLoad() {
        // loadAnim exists only after sub 2 has created it, hence the null check.
        if (loadAnim != null) {
            loadAnim.advance(true);
        }
        // Startup order: sub 3 waits for loadingAnim to finish, sub 2 stops the effect sound and
        // builds loadAnim, sub 0 runs loadMenuAssets one step per frame, and sub 1 drops the sound
        // prompt and moves to state 4.
        switch (getSubState()) {
            case 0:
                if (loadMenuAssets()) {
                    setSubState((byte) 1);
                    return;
                }
                break;
            case 1:
                if (loadingAnim != null) {
                    loadingAnim.release();
                    loadingAnim = null;
                }
                setMainState((byte) 4);
                break;
            case 2:
                if (musicOn) {
                    try {
                        effectMusic.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                loadLoadingScreen();
                setSubState((byte) 0);
                return;
            case 3:
                if (loadingAnim.finished) {
                    setSubState((byte) 2);
                    return;
                }
                break;
        }
    }

    private static void drawLoadScreen(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        loadingAnim.paint(g, 120, 160);
    }

    /*
     * 子游戏状态
     * updateSubGame
     */
    private static void updateSubGame() {
        // Each Battle sub state runs between Battle.begin and Battle.end.
        Battle.begin();
        System.out.println(new StringBuffer().append("SubGameState()  ").append(getSubState()).toString());
        switch (getSubState()) {
            // Sub states 0, 1 and 6 run once and move on: 0 starts Battle, 1 sets up the tutorial
            // or the lords, and 6 finishes the turn and hands over to sub 2 with third state 0.
            case 0:
                Battle.start();
                setSubState((byte) 1);
                break;
            case 1:
                if (tutorialMode) {
                    Battle.startTutorial();
                } else {
                    Battle.setup(players);
                }
                setSubState((byte) 6);
                break;
            case 2:
                Battle.playAnim();
                break;
            case 4:
                Battle.endRound();
                break;
            case 3:
                Battle.endStep();
                break;
            case 8:
                updateCountdown();
                break;
            case 7:
                updateSettings();
                break;
            case 6:
                Battle.finishTurn();
                setSubState((byte) 2);
                setThirdState((byte) 0);
                break;
        }
        Battle.end();
    }

    /**
     * 绘制子游戏
     *
     * @param g
     */
    private static void drawSubGame(Graphics g) {
        // Sub states 0 and 5 draw nothing here.
        switch (getSubState()) {
            case 0:
                return;
            case 1:
            case 3:
            case 6:
                Battle.drawAnims(g);
                return;
            case 2:
                Battle.drawMap(g);
                return;
            case 4:
                Battle.drawFx(g);
                return;
            case 5:
                return;
            case 7:
                drawSettings(g);
                break;
            case 8:
                drawCountdown(g);
                return;
        }
    }

    /**
     * 更新倒计时
     */
    private static void updateCountdown() {
        // Only players 1 and 2 are updated, from 2 down to 1.
        for (int i = 2; i >= 1; i--) {
            players[i].update();
        }
        // The 0 key ends the wait at once, because countdown -1 passes the test below in this same
        // frame.
        if (isPressed(16)) {
            Lord.countdown = -1;
        }
        // The test reads the value before decrementing: from 20 the checks see 20 down to 0 over
        // 21 frames, about two seconds, and act on the 22nd, when the value read is -1.
        if (Lord.countdown-- < 0) {
            // battleAnim is kept when the third state is 3.
            if (getThirdState() != 3) {
                Battle.battleAnim.release();
                Battle.battleAnim = null;
            }
            if (Battle.statsAnim == null) {
                Battle.statsAnim = ResourceLoader.loadAnim("/shenglitongji", Battle.statsAnim, Battle.statsImages);
            }
            setThirdState((byte) 4);
            for (int i = 1; i < 3; i++) {
                players[i].portrait.setAnim(0, true);
            }
            Lord.countdown = 20;
        }
    }

    /**
     * 绘制倒计时画面
     *
     * @param g
     */
    private static void drawCountdown(Graphics g) {
        Battle.drawBg(g);//绘制战斗背景
        // Battle.turn is recomputed on each draw from isFirstTurn, 1 when true and 2 otherwise.
        Battle.turn = ResourceLoader.isFirstTurn() ? 1 : 2;
        for (int i = 1; i < 3; i++) {
            players[i].draw(g);
        }
        // turn was just set to 1 or 2, so only a stage of -1 skips the flag and stage frame.
        if (Battle.turn != -1 && Battle.stage != -1) {
            Battle.flagAnim.paintFrame(g, 90, 80, Battle.turn == 2 ? 1 : 0);
            // Battle.step is filled once while it is -1: the country of the turn's player, plus 3
            // when it is not the first turn; for example country 2 on a later turn gives 5.
            if (Battle.step == -1) {
                Battle.step = players[Battle.turn].country + (ResourceLoader.isFirstTurn() ? 0 : 3);
            }
            scorePanel.drawFrame(g, GameConstants.STAGE_TABLE[Battle.stage][Battle.step], 60, 70, 16);
        }
    }

    /**
     * 游戏中设置菜单：返回、声音开关、简介、返回主菜单
     */
    private static void updateSettings() {
        scrollAnim.advance(true);
        // Only the sound entry holds 5 (on) or 6 (off). Left/right flips it and updates settingsIdx
        // in place, so the label is kept until changed again.
        if (isPressed(4) || isPressed(256) || isPressed(8) || isPressed(1024)) {
            if (settingsIdx[settingsCursor] == 5) {
                settingsIdx[settingsCursor] = 6;
                musicOn = false;
                try {
                    // Turning sound off stops both tracks; turning it on starts only the game
                    // track, which updateGame also picks for main state 5.
                    menuMusic.stop();
                    gameMusic.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (settingsIdx[settingsCursor] == 6) {
                settingsIdx[settingsCursor] = 5;
                musicOn = true;
                try {
                    menuMusic.stop();
                    gameMusic.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            scrollAnim.setAnim(settingsIdx[settingsCursor], true);
        }
        // Up clamps at the first entry and down at the last, unlike the main menu, which wraps.
        if (isPressed(1) || isPressed(64)) {
            // 向上键
            --settingsCursor;
            if (settingsCursor <= 0) {
                settingsCursor = 0;
            }
            scrollAnim.setAnim(settingsIdx[settingsCursor], true);
        } else if (isPressed(2) || isPressed(4096)) {
            // 向下键
            settingsCursor++;
            if (settingsCursor == settingsIdx.length) {
                settingsCursor = settingsIdx.length - 1;
            }
            scrollAnim.setAnim(settingsIdx[settingsCursor], true);
        } else if (isPressed(262144) || isPressed(512) || isPressed(65536)) {
            // 确定键
            switch (settingsIdx[settingsCursor]) {
                case 4:
                    // Item 4 and the right soft key both leave the settings menu through
                    // restoreState.
                    restoreState();
                    break;
                case 5:
                    break;
                case 6:
                    break;
                case 8:
                    // Item 8 opens the intro, whose right soft key restores back to this menu.
                    setMainState((byte) 10);
                    break;
                case 9:
                    setMainState((byte) 20);
                    // releaseMenu already freed and nulled kuangFrame, so the return dialog builds
                    // its own copy on frame 10.
                    kuangFrame = new Animation("/juanzhou1");
                    kuangFrame.setFrame(10);
                    break;
            }
        } else if (isPressed(131072)) {
            restoreState();
        }
    }

    private static void drawSettings(Graphics g) {
        Battle.drawBg(g);
        // The settings scroll is drawn over the Battle background, with soft-key frames 6 and 7 at
        // the bottom corners.
        scrollAnim.drawAt(g, 30, 100);
        drawSoftKeys(g, 6, 7);
    }

    /**
     * 更新声音开关状态
     */
    private static void updateSound() {
        try {
            // The effect player is created once, on the first frame of state 13, and plays a
            // single time (loop count 1).
            if (effectMusic == null) {
                effectMusic = Manager.createPlayer("".getClass().getResourceAsStream("/sound.mid"), "audio/midi");
                effectMusic.setLoopCount(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The left soft key turns music on and plays the effect, the right turns it off; both set
        // loadingAnim to frame 1 and enter main 0, whose sub 3 from the constructor waits for
        // loadingAnim to finish.
        if (isPressed(65536)) {
            musicOn = true;
            try {
                effectMusic.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingAnim.setFrame(1);
            setMainState((byte) 0);
            return;
        }
        if (isPressed(131072)) {
            musicOn = false;
            loadingAnim.setFrame(1);
            setMainState((byte) 0);
        }
    }

    /**
     * 绘制声音开关提示
     *
     * @param g
     */
    private static void drawSoundPrompt(Graphics g) {
        // The current colour is saved and restored around the black fill, so later drawing keeps
        // the caller's colour.
        int c = g.getColor();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(c);
        loadingAnim.paint(g, 120, 160);
    }

    /**
     * 封面动画播放完后进入主菜单
     */
    private static void updateCover() {
        // Once the cover animation ends, the main menu opens; coverShown makes later menu loads
        // skip the cover.
        if (menuAnim.advance(false)) {
            setMainState((byte) 1);
            setSubState((byte) 2);
            setThirdState((byte) 1);
            menuAnim.setAnim(cursorSub, true);
            coverShown = true;
        }
    }

    /**
     * 绘制封面
     *
     * @param g
     */
    private static void drawCover(Graphics g) {
        menuAnim.drawAt(g, 120, 160);
    }

    /**
     * 更新教学状态机（展示战斗提示与武将卡片）
     */
    private static void updateTutorial() {
        System.out.println(new StringBuffer().append("GetSubGameState()  ").append(getSubState()).toString());
        // Tutorial sub states: 0 the opening panel, 1 the first sample warrior, 2 the second; in 1
        // and 2, third state 0 plays the panel, 1 waits for generals[n].isDone(), and 2 flashes
        // the confirm button and waits for 5 or centre.
        switch (getSubState()) {
            case 0:
                if (tutorialPanel.advance(false, null)) {
                    setSubState((byte) 1);
                    setThirdState((byte) 0);
                }
                break;
            case 1:
                switch (getThirdState()) {
                    case 0:
                        if (warriorPanelA.advance(false, null)) {
                            setThirdState((byte) 1);
                        }
                        break;
                    case 1:
                        if (generals[0].isDone()) {
                            setThirdState((byte) 2);
                        }
                        break;
                    case 2:
                        Panel.confirmBtn.advance(true);
                        //确定键闪烁状态
                        if (isPressed(512) || isPressed(262144)) {
                            setSubState((byte) 2);
                            setThirdState((byte) 0);
                        }
                        break;
                }
                break;
            case 2:
                switch (getThirdState()) {
                    case 0:
                        if (warriorPanelB.advance(false, null)) {
                            setThirdState((byte) 1);
                        }
                        break;
                    case 1:
                        if (generals[1].isDone()) {
                            setThirdState((byte) 2);
                        }
                        break;
                    case 2:
                        Panel.confirmBtn.advance(true);
                        //确定键闪烁状态
                        if (isPressed(512) || isPressed(262144)) {
                            // The sample warriors are dropped before main 2, where loadCardGame
                            // step 7 gives the human team fresh ones in tutorial mode.
                            generals[0] = null;
                            generals[1] = null;
                            setMainState((byte) 2);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 实际对局前阶段：对话、武将展示、选将、结算
     */
    private static void updateBattle() {
        // Pre-battle sub states: 0 dialog, 5 picks the next queued warrior, 1 shows it, 3 lets the
        // player choose two warriors when more than two are owned, 2 flashes each lord's last
        // unit, 4 shows the stakes and waits for a key.
        switch (getSubState()) {
            case 3:
                selectAnim.advance(true);
                if (isPressed(2) || isPressed(4096)) {
                    // 向下键
                    if (pageStart - pageOffset + 1 < (pageSize < players[0].warriorCount ? pageSize : players[0].warriorCount)) {
                        pageStart++;
                    } else if (pageOffset + pageSize + 1 <= players[0].warriorCount) {
                        pageOffset++;
                        pageStart++;
                    }
                }
                if (isPressed(1) || isPressed(64)) {
                    // 向上键
                    if (pageStart - pageOffset - 1 >= 0) {
                        pageStart--;
                    } else if (pageOffset - 1 >= 0) {
                        pageStart--;
                        pageOffset--;
                    }
                }
                if (isPressed(262144) || isPressed(512)) {
                    // 选中或取消选中武将
                    boolean removed = false;
                    boolean teamFull = true;
                    int emptyIndex = -1;
                    for (int i = 0; i < 2; i++) {
                        if (players[0].team[i] == null) {
                            if (emptyIndex == -1) {
                                emptyIndex = i;
                            }
                        } else if (players[0].team[i].matches(generals[pageStart])) {
                            generals[pageStart].chosen = false;
                            players[0].team[i] = null;
                            removed = true;
                            break;
                        }
                    }
                    if (!removed) {
                        if (emptyIndex != -1) {
                            players[0].team[emptyIndex] = generals[pageStart];
                            generals[pageStart].chosen = true;
                        }
                    }
                    for (int i = 0; i < 2; i++) {
                        if (players[0].team[i] == null) {
                            teamFull = false;
                            break;
                        }
                    }
                    // Once both slots hold a general, the flash phase (sub 2) starts and paging is
                    // reset for the next visit.
                    if (teamFull) {
                        setSubState((byte) 2);
                        pageStart = 0;
                        pageOffset = 0;
                    }
                }
                return;
            case 5:
                // pickIndex holds warrior ids queued by loadBattleAssets, or -1 once shown;
                // subtracting NATION_OFFSET for the player's country turns an id into an index
                // into generals.
                pickSlot = -1;
                for (int i = 0; i < pickIndex.length; i++) {
                    if (pickIndex[i] != -1) {
                        pickSlot = i;
                        generals[pickIndex[pickSlot] - GameConstants.NATION_OFFSET[players[0].country]].select();
                        break;
                    }
                }
                if (pickSlot == -1) {
                    // With no picks left, more than two owned warriors opens the choice list;
                    // otherwise all owned warriors go straight into the team.
                    if (players[0].warriorCount > 2) {
                        setSubState((byte) 3);
                        return;
                    }
                    for (int i = 0; i < players[0].warriorCount; i++) {
                        players[0].team[i] = generals[i];
                    }
                    setSubState((byte) 2);
                    return;
                }
                setSubState((byte) 1);
                setThirdState((byte) 0);
                return;
            case 4://显示叫分结果
                // animTimer counts 20 frames, about two seconds, before a key is accepted;
                // drawBattle starts its blinking prompt at the same count.
                if (animTimer >= 20) {
                    if (anyKeyPressed()) {
                        for (int i = 0; i < 3; i++) {
                            // Each lord's callScore is taken from the stake of its last unit.
                            players[i].callScore = (short) ((Hero) players[i].units.lastElement()).stake;
                        }
                        setMainState((byte) 2);
                        animTimer = 0;
                    }
                } else {
                    animTimer++;
                }
                return;
            case 1:
                switch (getThirdState()) {
                    case 0:
                        // warriorViews is dropped by releaseBattleAssets; when it is null, the
                        // panel step is skipped and the confirm step shown.
                        if (warriorViews == null) {
                            setThirdState((byte) 2);
                            return;
                        } else if (warriorViews[pickSlot].advance(false, null)) {
                            setThirdState((byte) 1);
                        }
                        return;
                    case 1:
                        if (generals[pickIndex[pickSlot] - GameConstants.NATION_OFFSET[players[0].country]].isDone()) {
                            setThirdState((byte) 2);
                        }
                        return;
                    case 2:
                        Panel.confirmBtn.advance(true);
                        if (isPressed(512) || isPressed(262144)) {
                            setSubState((byte) 5);
                            // Clearing this slot's pickIndex lets sub 5 find the next queued pick,
                            // or none.
                            pickIndex[pickSlot] = -1;
                        }
                        return;
                }
                return;
            case 0:

                // A choice below 3 is a lord index: that lord is selected and the common sprite
                // frames of its last unit are passed to advance as the highlight.
                byte speaker = battleMenu.getChoice();
                short[] highlight = null;
                boolean isChosen = false;
                if (speaker < 3) {
                    players[speaker].select();
                    highlight = GameCanvas.commonSprites.frames[((Hero) (players[speaker].units.lastElement())).frameIdx];
                    isChosen = true;
                }
                if (battleMenu == null
                        || battleMenu.advance(isChosen, highlight)) {
                    setSubState((byte) 5);
                }
                return;
            case 2:
                // drawBattle raises animTimer only on frames that draw the flash, so this waits
                // for 12 such frames, about 24 frames of time, before the stakes (sub 4).
                if (animTimer == 12) {
                    animTimer = 0;
                    setSubState((byte) 4);
                }
                return;

        }
    }

    /**
     * 绘制教学画面
     *
     * @param g
     */
    private static void drawTutorial(Graphics g) {
        // The helpAnim frame is the panel choice minus 10 in sub 0, and frame 2 on the warrior
        // pages.
        mapAnim.paintFrame(g, 120, 160, 0);
        switch (getSubState()) {
            case 0:
                byte choice = tutorialPanel.getChoice();
                helpAnim.paintFrame(g, 115, 260, choice - 10);
                tutorialPanel.drawPanel(g, true);
                return;
            case 1:
                switch (getThirdState()) {
                    case 0:
                        helpAnim.paintFrame(g, 120, 260, 2);
                        warriorPanelA.drawPanel(g, false);
                        return;
                    case 1:
                        helpAnim.paintFrame(g, 120, 260, 2);
                        generals[0].drawAt(g, 100, 150);
                        warriorPanelA.drawPanel(g, false);
                        return;
                    case 2:
                        helpAnim.paintFrame(g, 120, 260, 2);
                        warriorPanelA.drawPanel(g, false);
                        Panel.confirmBtn.drawAt(g, 210, 283);
                        return;
                }
                return;
            case 2:
                switch (getThirdState()) {
                    case 0:
                        helpAnim.paintFrame(g, 120, 260, 2);
                        warriorPanelB.drawPanel(g, false);
                        return;
                    case 1:
                        helpAnim.paintFrame(g, 120, 260, 2);
                        generals[1].drawAt(g, 100, 150);
                        warriorPanelB.drawPanel(g, false);
                        return;
                    case 2:
                        helpAnim.paintFrame(g, 120, 260, 2);
                        warriorPanelB.drawPanel(g, false);
                        Panel.confirmBtn.drawAt(g, 210, 283);
                        return;
                }
        }
    }

    /**
     * 绘制对局前画面：地图、对话、选将、叫分结果
     *
     * @param g
     */
    private static void drawBattle(Graphics g) {
        // The map is drawn first; the sub states then mark each unit with frame 34 + lord index.
        mapAnim.paintFrame(g, 120, 160, 0);
        switch (getSubState()) {
            case 0:
                byte choice;
                for (int k = 0; k < 3; k++) {
                    int c = players[k].units.size();
                    for (int i = 0; i < c; i++) {
                        Hero unit = (Hero) players[k].units.elementAt(i);
                        mapAnim.paintFrame(g, unit.x, unit.y, 34 + k);//中心点
                    }
                }
                dialogAnim.paintFrame(g, 120, 320, 0);
                battleMenu.drawPanel(g, true);
                if ((choice = battleMenu.getChoice()) < 3) {
                    players[choice].drawUnits(g);
                }
                return;
            case 2:
                boolean flashUnit = false;
                for (int k = 0; k < 3; k++) {
                    int c = players[k].units.size();
                    for (int i = 0; i < c; i++) {
                        Hero unit = (Hero) players[k].units.elementAt(i);
                        mapAnim.paintFrame(g, unit.x, unit.y, 34 + k);//中心点
                        // Each lord's last unit blinks in 3-frame halves: frameCounter / 3 even
                        // shows the frame 8 marker and the unit image, odd hides them.
                        if (i == c - 1 && (frameCounter / 3) % 2 == 0) {
                            flashUnit = true;
                            kuangBase.paintFrame(g, unit.x, unit.y + 17, 8);
                            unit.draw(g, unit.x - 12, unit.y + 30);
                        }
                    }
                }
                // animTimer advances only on shown frames, which updateBattle sub 2 counts to 12.
                if (flashUnit) {
                    animTimer++;
                    return;
                }
                return;
            case 1:
                for (int k = 0; k < 3; k++) {
                    int c = players[k].units.size();
                    for (int i = 0; i < c; i++) {
                        Hero unit = (Hero) players[k].units.elementAt(i);
                        mapAnim.paintFrame(g, unit.x, unit.y, 34 + k);//中心点
                    }
                }
                dialogAnim.paintFrame(g, 120, 320, 0);
                switch (getThirdState()) {
                    case 0:
                        warriorViews[pickSlot].drawPanel(g, false);
                        return;
                    case 1:
                        for (int k = 0; k < 3; k++) {
                            int c = players[k].units.size();
                            for (int i = 0; i < c; i++) {
                                Hero unit = (Hero) players[k].units.elementAt(i);
                                mapAnim.paintFrame(g, unit.x, unit.y, 34 + k);//中心点
                            }
                        }
                        dialogAnim.paintFrame(g, 120, 320, 0);
                        generals[pickIndex[pickSlot] - GameConstants.NATION_OFFSET[players[0].country]].drawAt(g, 100, 150);
                        warriorViews[pickSlot].drawPanel(g, false);
                        return;
                    case 2:
                        if (warriorViews[pickSlot] != null) {
                            warriorViews[pickSlot].drawPanel(g, false);
                        }
                        Panel.confirmBtn.drawAt(g, 210, 283);
                        return;
                }
                return;
            case 3:
                for (int k = 0; k < 3; k++) {
                    int c = players[k].units.size();
                    for (int i = 0; i < c; i++) {
                        Hero unit = (Hero) players[k].units.elementAt(i);
                        mapAnim.paintFrame(g, unit.x, unit.y, 34 + k);//中心点
                    }
                }
                selectAnim.paintFrame(g, 120, 0, 46);
                // Rows run from pageOffset over at most pageSize entries, 22 pixels apart from y
                // 45; the highlighted row also gets its mark, bar and detail text.
                final int end = Math.min(pageOffset + pageSize, generals.length);
                for (int i = pageOffset; i < end; i++) {
                    if (i == pageStart) {
                        generals[i].drawMark(g, 68, 100);
                        selectAnim.paintFrame(g, 135, 45 + (i - pageOffset) * 22, 45);
                        generals[i].drawDetail(g, 20, 175);
                    }
                    // Generals below warriorCount draw their info line; the rest are drawn with
                    // Warrior.drawSmall.
                    if (i < players[0].warriorCount) {
                        generals[i].drawInfo(g, 140, 45 + (i - pageOffset) * 22);
                        continue;
                    }
                    Warrior.drawSmall(g, 140, 45 + (i - pageOffset) * 22);
                }
                // selectAnim is drawn at (190, 145) while owned warriors remain below the page.
                if (pageOffset + pageSize < players[0].warriorCount) {
                    selectAnim.drawAt(g, 190, 145);
                }
                return;
            case 4:
                for (int k = 0; k < 3; k++) {
                    int c = players[k].units.size();
                    for (int i = 0; i < c; i++) {
                        Hero unit = (Hero) players[k].units.elementAt(i);
                        mapAnim.paintFrame(g, unit.x, unit.y, 34 + k);//中心点
                    }
                }
                mapAnim.paintFrame(g, 10, 75, 38);
                for (int i = 0; i < 3; i++) {
                    Hero unit = (Hero) players[i].units.lastElement();
                    // The frames drawn depend on the unit stake (20, 30, 40 or 0); other stakes
                    // draw nothing.
                    if (unit.stake == 20) {
                        mapAnim.paintFrame(g, GameConstants.CARD_POS[players[i].country][0] - 50, GameConstants.CARD_POS[players[i].country][3] + 44, 40 + unit.nation);
                        mapAnim.paintFrame(g, GameConstants.CARD_POS[players[i].country][0] - 20, GameConstants.CARD_POS[players[i].country][3] + 44, 43);
                        Battle.fontAnim.paintFrame(g, GameConstants.CARD_POS[players[i].country][0] + 6, GameConstants.CARD_POS[players[i].country][3] + 54, unit.nameGlyph);
                        Battle.fontAnim.paintFrame(g, GameConstants.CARD_POS[players[i].country][0] + 50, GameConstants.CARD_POS[players[i].country][3] + 54, 33);
                        Battle.fontAnim.paintFrame(g, GameConstants.CARD_POS[players[i].country][0] + 60, GameConstants.CARD_POS[players[i].country][3] + 54, 31);
                    } else if (unit.stake == 30) {
                        mapAnim.paintFrame(g, GameConstants.CARD_POS[players[i].country][0] - 50, GameConstants.CARD_POS[players[i].country][3] + 44, 40 + unit.nation);
                        mapAnim.paintFrame(g, GameConstants.CARD_POS[players[i].country][0] - 20, GameConstants.CARD_POS[players[i].country][3] + 42, 44);
                        Battle.fontAnim.paintFrame(g, GameConstants.CARD_POS[players[i].country][0] + 6, GameConstants.CARD_POS[players[i].country][3] + 52, unit.nameGlyph);
                        Battle.fontAnim.paintFrame(g, GameConstants.CARD_POS[players[i].country][0] + 50, GameConstants.CARD_POS[players[i].country][3] + 52, 34);
                        Battle.fontAnim.paintFrame(g, GameConstants.CARD_POS[players[i].country][0] + 60, GameConstants.CARD_POS[players[i].country][3] + 52, 31);
                    } else if (unit.stake == 40) {
                        mapAnim.paintFrame(g, GameConstants.CARD_POS[players[i].country][0] - 50, GameConstants.CARD_POS[players[i].country][3] + 47, 40 + unit.nation);
                        mapAnim.paintFrame(g, GameConstants.CARD_POS[players[i].country][0] - 20, GameConstants.CARD_POS[players[i].country][3] + 47, 45);
                        Battle.fontAnim.paintFrame(g, GameConstants.CARD_POS[players[i].country][0] + 6, GameConstants.CARD_POS[players[i].country][3] + 57, unit.nameGlyph);
                        Battle.fontAnim.paintFrame(g, GameConstants.CARD_POS[players[i].country][0] + 50, GameConstants.CARD_POS[players[i].country][3] + 57, 35);
                        Battle.fontAnim.paintFrame(g, GameConstants.CARD_POS[players[i].country][0] + 60, GameConstants.CARD_POS[players[i].country][3] + 57, 31);
                    } else if (unit.stake == 0) {
                        mapAnim.paintFrame(g, GameConstants.CARD_POS[players[i].country][0] - 50, GameConstants.CARD_POS[players[i].country][3] + 47, 40 + unit.nation);
                        mapAnim.paintFrame(g, GameConstants.CARD_POS[players[i].country][0] - 20, GameConstants.CARD_POS[players[i].country][3] + 47, 43);
                        Battle.fontAnim.paintFrame(g, GameConstants.CARD_POS[players[i].country][0] + 6, GameConstants.CARD_POS[players[i].country][3] + 57, unit.nameGlyph);
                        Battle.fontAnim.paintFrame(g, GameConstants.CARD_POS[players[i].country][0] + 60, GameConstants.CARD_POS[players[i].country][3] + 57, 31);
                    }
                }
                // The frame 39 prompt appears once animTimer reaches 20, then blinks 5 frames on
                // and 5 off.
                if (animTimer < 20 || (frameCounter / 5) % 2 != 0) {
                    return;
                }
                mapAnim.paintFrame(g, 120, 320, 39);
                return;
        }
    }

    /**
     * 初始化对话面板，加载待展示的武将面板
     */
    private static void initBattle() {
        // First visits use dialog column 3, record 0; later visits use column 0 when useAltBg is
        // set, else column 1, each with record random() % 3.
        battleMenu = new Panel();
        if (firstVisit) {
            firstVisit = false;
            battleMenu.loadBin(GameConstants.DIALOG_FILES[lordIndex][3], 0);
        } else if (useAltBg) {
            battleMenu.loadBin(GameConstants.DIALOG_FILES[lordIndex][0], ResourceLoader.random() % 3);
        } else {
            battleMenu.loadBin(GameConstants.DIALOG_FILES[lordIndex][1], ResourceLoader.random() % 3);
        }
        battleMenu.setLayout(4, 14, 20, 230);
        // releaseBattleAssets drops warriorViews, so a new two-slot array is made here.
        if (warriorViews == null) {
            warriorViews = new Panel[2];
        }
        for (int i = 0; i < pickIndex.length; i++) {
            // Each queued pick gets a panel from its record in the warrior file and raises the
            // human lord's warriorCount by one.
            if (pickIndex[i] != -1) {
                warriorViews[i] = new Panel();
                warriorViews[i].loadBin("/warrors_show.bin", pickIndex[i]);
                warriorViews[i].setLayout(4, 14, 20, 230);
                players[0].warriorCount++;
            }
        }
    }

    /**
     * 初始化教学相关面板
     */
    private static void initTutorialUnits() {
        // The warrior panels use records 0 and 1, matching generals 0 and 1 built in
        // loadTutorialAssets step 5; all four panels share one layout.
        tutorialPanel = new Panel();
        tutorialPanel.loadBin("/jiaoxue.bin", 1);
        tutorialPanel.setLayout(4, 14, 72, 240);

        tutorialLord = new Panel();
        tutorialLord.loadBin(GameConstants.DIALOG_FILES[lordIndex][3], 0);
        tutorialLord.setLayout(4, 14, 72, 240);

        warriorPanelA = new Panel();
        warriorPanelA.loadBin("/warrors_show.bin", 0);
        warriorPanelA.setLayout(4, 14, 72, 240);
        warriorPanelB = new Panel();
        warriorPanelB.loadBin("/warrors_show.bin", 1);
        warriorPanelB.setLayout(4, 14, 72, 240);
    }

    /**
     * 加载"加载中"动画
     *
     * @return
     */
    private static boolean loadLoadingScreen() {
        // Creates the loading animation that states 2, 3, 4 and 14 draw and the loaders advance.
        loadAnim = new Animation("/load");
        loadAnim.setAnim(0, true);
        return true;
    }

    /**
     * 分步加载公用图片、字体、存档和人物表
     *
     * @return 全部完成时返回true
     */
    private static boolean loadMenuAssets() {
        // Keeps drawPending set so the loading screen still draws while each step changes the
        // third state.
        drawPending = true;
        // Steps run on the third state: 9, set by the constructor, resets to 0, then 0, 1, 2 and 3
        // run one per frame, and 3 jumps to 8, which reports completion.
        switch (getThirdState()) {
            case 0:
                juanzhouImages = new ImageSet();
                juanzhouImages.load("/juanzhou1");
                juanzhouImages.setup(0, 20);

                frameImages = new ImageSet();
                frameImages.load("/kuang");
                frameImages.setup(0, 20);
                commonSprites = new Panel();
                commonSprites.loadBin("/common.bin", 0);

                numberFont = ResourceLoader.loadAnim("/shuzi", numberFont, numberImages);
                kuangBase = new Animation("/kuang");

                setThirdState((byte) 1);
                break;
            case 1:
                SaveData.open();
                SaveData.parse();
                SaveData.init();

                // hasSlots and tutorialDone are read from SaveData here and decide the story list
                // and the initial menu cursor.
                hasSlots = SaveData.hasSlots();
                tutorialDone = SaveData.isTutorialDone();
                setThirdState((byte) 2);
                break;
            case 2:
                players = new Lord[3];
                setThirdState((byte) 3);
                break;
            case 3:
                // Hero objects are created empty here; loadMainMenu step 16 fills them from
                // HERO_TABLE once the lords exist.
                heroes = new Hero[HERO_TABLE.length];
                for (int i = HERO_TABLE.length - 1; i >= 0; i--) {
                    Hero hero = new Hero();
                    heroes[i] = hero;
                }
                setThirdState((byte) 8);
                break;
            case 8:
                return true;
            case 9:
                setThirdState((byte) 0);
                break;
        }
        return false;
    }

    /**
     * 分步加载主菜单资源：音乐、菜单动画、统帅面板、统帅与人物
     *
     * @return 全部完成时返回true
     */
    private static boolean loadMainMenu() {
        // Each call runs one step from initStep and advances it; step 18 picks the next state,
        // resets initStep to 0, and is the only step that returns true.
        loadAnim.advance(true);
        switch (initStep) {
            case 0:
                try {
                    if (menuMusic == null) {
                        menuMusic = Manager.createPlayer(
                                "".getClass().getResourceAsStream("/MenuBG.mid"), "audio/midi");
                        menuMusic.setLoopCount(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                initStep++;
                break;
            case 1:
                try {
                    if (gameMusic == null) {
                        gameMusic = Manager.createPlayer("".getClass().getResourceAsStream("/GameBG.mid"), "audio/midi");
                        gameMusic.setLoopCount(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                initStep++;
                break;
            case 2:
                menuAnim = new Animation("/fengmian");
                initStep++;
                break;
            case 3:
                kuangFrame = new Animation("/kuang");
                initStep++;
                break;
            case 4:
                menuItems = menuIdxAll;
                cursorSub = tutorialDone ? 1 : 0;
                // Anim 13 is the sequence state 12 plays before the menu; once coverShown is set,
                // the menu opens on the cursor entry instead.
                menuAnim.setAnim(coverShown ? cursorSub : 13, true);
                initStep++;
                break;
            case 5:
                difficultyAnim = new Animation("/xuanzenandu");
                difficultyAnim.setAnim(2, true);
                initStep++;
                break;
            case 6:
                menuScrollAnim = new Animation("/juanzhou1");
                menuScrollAnim.setAnim(0, true);
                initStep++;
                break;
            case 7:
                // Each return to the menu clears showCard and storyMode.
                showCard = false;
                storyMode = false;
                initStep++;
                break;
            case 8:
                // Records 0 to 3 of lordSkill.bin become the three skill panels and scorePanel,
                // all with the same layout.
                skillPanel = new Panel();
                skillPanel.loadBin("/lordSkill.bin", 0);//0号图
                skillPanel.setLayout(4, 14, 42, 245);
                skillPanel.selected = lordChoice;
                initStep++;
                break;
            case 9:
                skillPanelB = new Panel();
                skillPanelB.loadBin("/lordSkill.bin", 1);//1号图
                skillPanelB.setLayout(4, 14, 42, 245);
                initStep++;
                break;
            case 10:
                skillPanelC = new Panel();
                skillPanelC.loadBin("/lordSkill.bin", 2);//2号图
                skillPanelC.setLayout(4, 14, 42, 245);
                initStep++;
                break;
            case 11:
                scorePanel = new Panel();
                scorePanel.loadBin("/lordSkill.bin", 3);//3号图
                scorePanel.setLayout(4, 14, 42, 245);
                initStep++;
                break;
            case 12:
                callScorePanel = new Panel();
                callScorePanel.loadBin("/LordCallScore.bin", 0);
                initStep++;
                break;
            case 13:
                gameOverSprites = new Panel();
                gameOverSprites.loadBin("/GameOver.bin", 1);
                initStep++;
                break;
            case 14:
                initStep++;
                break;
            case 15:
                // The lords are rebuilt with indexes 0 to 2 on each menu load.
                for (byte i = 0; i < 3; i++) {
                    players[i] = new Lord(i);
                }
                initStep++;
                break;
            case 16:
                for (int i = HERO_TABLE.length - 1; i >= 0; i--) {
                    // Fields 0, 1, 2, 4 and 5 of each HERO_TABLE row go to init with the row
                    // index; loadBattleAssets uses field 3 for the map position.
                    heroes[i].init((byte) HERO_TABLE[i][0], HERO_TABLE[i][1], HERO_TABLE[i][2], i, HERO_TABLE[i][4], HERO_TABLE[i][5]);
                }
                initStep++;
                break;
            case 17:
                // Game-over resources from a finished game are dropped before the menu opens.
                if (gameOverAnim != null) {
                    gameOverAnim.release();
                    gameOverAnim = null;
                }
                if (gameOverPanel != null) {
                    gameOverPanel = null;
                }
                initStep++;
                break;
            case 18:
                // Returning from a game skips the cover and opens the menu at once, in sub 3 when
                // SaveData.savePending is set.
                if (coverShown) {
                    setMainState((byte) 1);
                    setSubState(SaveData.savePending ? (byte) 3 : (byte) 2);
                    setThirdState((byte) 1);
                    try {
                        if (musicOn) {
                            menuMusic.start();
                            gameMusic.stop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    setMainState((byte) 12);
                }
                initStep = 0;
                return true;
        }
        return false;
    }

    /**
     * 释放主菜单资源
     */
    private static void releaseMenu() {
        // Called on each frame of state 3 and again by loadBattleAssets step 0; each field is
        // nulled after release, so the later calls do nothing.
        if (menuAnim != null) {
            menuAnim.release();
            menuAnim = null;
        }
        if (kuangFrame != null) {
            kuangFrame.release();
            kuangFrame = null;
        }
        if (difficultyAnim != null) {
            difficultyAnim.release();
            difficultyAnim = null;
        }
        if (skillPanel != null) {
            skillPanel = null;

        }
    }

    /**
     * 清理教学面板引用
     */
    private static void releaseTutorial() {
        // mapAnim is nulled here, so the next loader builds the map again.
        mapAnim = null;
        warriorPanelB = null;
        warriorPanelA = null;
        tutorialLord = null;
        tutorialPanel = null;
    }

    /**
     * 分步加载教学所需资源
     *
     * @return 全部完成时返回true
     */
    private static boolean loadTutorialAssets() {
        // Steps 0 to 6 run one per frame; step 6 enters main 6 sub 0 and resets initStep.
        loadAnim.advance(true);
        switch (initStep) {
            case 0:
                if (mapAnim == null) {
                    mapAnim = ResourceLoader.loadAnim("/dituxiangsu", mapAnim, mapImages);
                }
                initStep++;
                break;
            case 1:
                for (byte i = 0; i < 3; i++) {
                    // Each seat gets its nation from SEAT_NATIONS for the chosen lord; unit lists
                    // are kept as they are.
                    players[i].setCountry(SEAT_NATIONS[lordIndex][i]);
                    players[i].reset();
                    players[i].portrait.setAnim(0, true);
                }
                initStep++;
                break;
            case 2:
                if (helpAnim == null) {
                    helpAnim = ResourceLoader.loadAnim("/jiaoxue", helpAnim, helpImages);
                }
                initStep++;
                break;
            case 3:
                if (selectAnim == null) {
                    selectAnim = new Animation("/wujiangxuanze");
                    selectAnim.setAnim(0, false);
                    selectAnim.setPos(190, 145);
                }
                initStep++;
                break;
            case 4:
                initTutorialUnits();
                initStep++;
                break;
            case 5:
                // The two sample warriors match warriorPanelA and warriorPanelB built in step 4.
                generals = new Warrior[2];
                generals[0] = new Warrior(0, 0);
                generals[1] = new Warrior(1, 0);
                initStep++;
                break;
            case 6:
                setMainState((byte) 6);
                setSubState((byte) 0);
                initStep = 0;
                return true;
        }
        return false;
    }

    /**
     * 释放对局前画面的资源
     */
    private static void releaseBattleAssets() {
        // Called from loadCardGame step 0; dialogAnim, selectAnim and mapAnim must still be set
        // then, since each is dereferenced.
        dialogAnim.images.release();
        dialogAnim = null;
        battleMenu = null;
        for (int i = 0; i < pickIndex.length; i++) {
            if (warriorViews != null) {
                warriorViews = null;
            }
        }
        selectAnim.release();
        selectAnim = null;
        mapAnim.images.release();
        mapAnim = null;
    }

    /**
     * 分步加载对局前画面所需资源：音乐、地图、对话、人物
     *
     * @return
     */
    private static boolean loadBattleAssets() {
        // Steps 0 to 9 run from initStep one per frame; step 8 returns true first, which state 14
        // uses to move on, and step 9 enters main 6 sub 0 when state 3 calls again.
        drawPending = true;
        loadAnim.advance(true);
        switch (initStep) {
            case 0:
                // The menu resources are released here too because state 14 reaches this loader
                // without passing state 3.
                releaseMenu();
                if (musicOn) {
                    try {
                        menuMusic.stop();
                        gameMusic.start();
                    } catch (Exception ex) {
                    }
                }
                initStep++;
                break;
            case 1:
                for (byte i = 0; i < 3; i++) {
                    // Seats take their nations for the chosen lord, and with resetArmies set every
                    // unit list is emptied before step 6 refills it.
                    players[i].setCountry(SEAT_NATIONS[lordIndex][i]);
                    players[i].reset();
                    players[i].portrait.setAnim(0, true);
                    players[i].acted = false;
                    if (Lord.resetArmies) {
                        players[i].units.removeAllElements();
                    }
                }
                initStep++;
                break;
            case 2:
                if (mapAnim == null) {
                    mapAnim = ResourceLoader.loadAnim("/dituxiangsu", mapAnim, mapImages);
                }
                initStep++;
                break;
            case 3:
                if (dialogAnim == null) {
                    dialogAnim = ResourceLoader.loadAnim("/duihua", dialogAnim, dialogImages);
                }
                initStep++;
                break;
            case 4:
                if (Battle.fontAnim == null) {
                    Battle.fontAnim = ResourceLoader.loadAnim("/ziti", Battle.fontAnim, Battle.fontImages);
                }
                initStep++;
                break;
            case 5:
                // Step 5 has no break, so setupSelectLayout and the hero placement of step 6 run
                // in the same frame.
                setupSelectLayout();
                initStep++;
            case 6:
                for (int i = HERO_TABLE.length - 1; i >= 0; i--) {
                    Hero unit = heroes[i];
                    // Unit positions are the offsets of map frame HERO_TABLE field 3 around the
                    // screen centre 120, 160.
                    unit.setPos(
                            mapAnim.frameOffsetX(HERO_TABLE[i][3], 0) + 120/*中心座标*/,
                            mapAnim.frameOffsetY(HERO_TABLE[i][3], 0) + 160);
                    if (Lord.resetArmies) {
                        // Heroes are added from the last table row down, so a lord's last unit is
                        // its lowest-numbered hero: rows 5 then 0 for the same owner leave hero 0
                        // as lastElement.
                        players[Lord.ownerMap[unit.nation]].units.addElement(unit);
                    }
                }
                initStep++;
                break;
            case 7:
                Lord.resetArmies = false;
                if (firstVisit) {
                    // First visits queue the country's two starting warriors for display in sub 5.
                    pickIndex[0] = GameConstants.START_WARRIORS[players[0].country][0];
                    pickIndex[1] = GameConstants.START_WARRIORS[players[0].country][1];
                }
                initStep++;
                break;
            case 8:
                initBattle();
                redrawPending = true;
                initStep++;
                return true;
            case 9:
                setMainState((byte) 6);
                setSubState((byte) 0);
                initStep = 0;
                return true;
        }
        return false;
    }

    /**
     * 准备武将选择框和当前统帅的可选武将
     */
    private static void setupSelectLayout() {
        // The general count is 5, 6 or 4 for lordIndex 0, 1 or 2, taken from that lord's
        // NATION_WARRIORS row; any other index gives an empty list.
        if (selectAnim == null) {
            selectAnim = new Animation("/wujiangxuanze");
        }
        selectAnim.setAnim(0, false);
        selectAnim.setPos(190, 145);
        int count = 0;
        switch (lordIndex) {
            case 0:
                count = 5;
                break;
            case 1:
                count = 6;
                break;
            case 2:
                count = 4;
                break;
        }
        generals = new Warrior[count];
        for (int i = 0; i < count; i++) {
            generals[i] = new Warrior(NATION_WARRIORS[lordIndex][i], 0);
        }
    }

    /**
     * The animation and panel are created on first use and reused afterwards; the animation
     * restarts each time.
     */
    private static void startGameOver() {
        if (gameOverAnim == null) {
            gameOverAnim = new Animation("/pianweidonghua");
        }
        if (gameOverPanel == null) {
            gameOverPanel = new Panel();
            gameOverPanel.loadBin("/GameOver.bin", 0);
        }
        gameOverAnim.setAnim(0, true);
        setMainState((byte) 9);
    }

    /**
     * 不释放旧资源，直接分步加载牌局资源
     *
     * @return
     */
    private static boolean quickLoadCardGame() {
        // Runs one step per frame like loadCardGame but without freeing anything; step 4 gives
        // each lord a new Lord object with its portrait, and step 7 starts Battle at sub 0.
        switch (initStep) {
            case 0:
                Intro.load();
                initStep++;
                break;
            case 1:
                Battle.prepare();
                initStep++;
                break;
            case 2:
                initStep++;
                break;
            case 3:
                scrollAnim = new Animation("/juanzhou1");
                initStep++;
                break;
            case 4:
                for (int i = 0; i < 3; i++) {
                    players[i] = new Lord((byte) i);
                    players[i].portrait = new Animation(PORTRAIT_FILES[i]);
                }
                initStep++;
                break;
            case 5:
                // The shared Lord frames are created only when still null.
                if (Lord.frameAnim == null) {
                    Lord.frameAnim = new Animation("/kuang");
                }
                initStep++;
                break;
            case 6:
                if (Lord.boxAnim == null) {
                    Lord.boxAnim = new Animation("/kuang");
                }
                initStep++;
                break;
            case 7:
                setMainState((byte) 5);
                setSubState((byte) 0);
                initStep++;
                return true;
        }
        return false;
    }

    /**
     * 释放对局前资源并分步加载牌局资源，电脑统帅随机选择两名武将
     *
     * @return
     */
    private static boolean loadCardGame() {
        // Step 0 frees the tutorial or pre-battle resources and requests garbage collection before
        // the loads of steps 1 and 2.
        drawPending = true;
        loadAnim.advance(true);
        switch (initStep) {
            case 0:
                if (tutorialMode) {
                    releaseTutorial();
                } else {
                    releaseBattleAssets();
                }
                System.gc();
                initStep++;
                break;
            case 1:
                Intro.load();
                initStep++;
                break;
            case 2:
                Battle.prepare();
                initStep++;
                break;
            case 3:
                initStep++;
                break;
            case 4:
                selectAnim = new Animation("/wujiangxuanze");
                scrollAnim = new Animation("/juanzhou1");
                initStep++;
                break;
            case 5:
                // In tutorial mode, warriorPanelA and warriorPanelB are rebuilt from records 2 and
                // 0 of the tutorial file, and step 7 gives the human team the two sample warriors.
                if (tutorialMode) {
                    warriorPanelA = new Panel();
                    warriorPanelA.loadBin("/jiaoxue.bin", 2);
                    warriorPanelA.setLayout(4, 14, 72, 240);
                }
                initStep++;
                break;
            case 6:
                if (tutorialMode) {
                    warriorPanelB = new Panel();
                    warriorPanelB.loadBin("/jiaoxue.bin", 0);
                    warriorPanelB.setLayout(4, 14, 72, 240);
                }
                initStep++;
                break;
            case 7:
                if (tutorialMode) {
                    players[0].team[0] = new Warrior(0, 0);
                    players[0].team[1] = new Warrior(1, 0);
                }
                initStep++;
                break;
            case 8:
                for (int i = 0; i < 3; i++) {
                    // Computer lords draw from their country's pool, 5, 6 or 4 entries for
                    // countries 0, 1 and 2.
                    if (!players[i].human) {
                        int count = 0;
                        switch (players[i].country) {
                            case 0:
                                count = 5;
                                break;
                            case 1:
                                count = 6;
                                break;
                            case 2:
                                count = 4;
                                break;
                        }
                        // Rerolls until the second pick differs from the first, so count must be
                        // at least 2; the nations have 4 to 6.
                        int last = -1;
                        for (int slot = 0; slot < 2; slot++) {
                            int pick;
                            // 两名武将不重复
                            for (pick = ResourceLoader.random() % count; pick == last; pick = ResourceLoader.random() % count) {
                            }
                            last = pick;
                            players[i].team[slot] = new Warrior(NATION_WARRIORS[players[i].country][last], i);
                            ResourceLoader.log(new StringBuffer().append("Player ").append(i).append(" Selected Warror ")
                                    .append(NATION_WARRIORS[players[i].country][last]).toString());
                        }
                    } else {
                        // The human lord's portrait is freed and each team warrior without an
                        // animation gets one loaded.
                        players[i].portrait.release();
                        players[i].portrait = null;
                        for (int slot = 0; slot < 2; slot++) {
                            if (players[i].team[slot] != null && players[i].team[slot].anim == null) {
                                players[i].team[slot].anim = ResourceLoader.loadAnim("/wujiang",
                                        players[i].team[slot].anim, null);
                            }
                        }
                    }
                }
                initStep++;
                // As in loadBattleAssets, step 8 returns true so state 14 can move on; state 2
                // calls again and step 9 starts Battle at sub 0.
                return true;
            case 9:
                setMainState((byte) 5);
                setSubState((byte) 0);
                initStep = 0;
                return true;
        }
        return false;
    }

    /**
     * 分步释放牌局资源，没有可释放的资源时返回false
     *
     * @return
     */
    private static boolean releaseAll() {
        // A null cardAnim means there is nothing left to free, and state 4 goes on to load the
        // menu.
        if (Intro.cardAnim == null) {
            return false;
        }
        // Releases one group per frame and returns true until step 5, which clears cardAnim so
        // later calls return false at once.
        switch (initStep) {
            case 0:
                Intro.cardAnim.release();
                initStep++;
                return true;
            case 1:
                if (Battle.bgAnim != null) {
                    Battle.bgAnim.release();
                    Battle.bgAnim = null;
                }
                if (Battle.statsAnim != null) {
                    Battle.statsAnim.release();
                    Battle.statsAnim = null;
                }
                warriorPanelA = null;
                warriorPanelB = null;
                initStep++;
                return true;
            case 2:
                // The team is freed only when slot 0 is set, and both slots must then hold a
                // warrior with an animation.
                if (players[0].team[0] != null) {
                    players[0].team[0].anim.release();
                    players[0].team[1].anim.release();
                    players[0].team[0] = null;
                    players[0].team[1] = null;
                }
                for (int i = 0; i < generals.length; i++) {
                    if (generals[i] != null) {
                        generals[i].release();
                        generals[i] = null;
                    }
                }
                initStep++;
                return true;
            case 3:
                if (Battle.battleAnim != null) {
                    Battle.battleAnim.release();
                    Battle.battleAnim = null;
                }
                initStep++;
                return true;
            case 4:
                Lord.panelAnim.release();
                Lord.panelAnim = null;
                initStep++;
                return true;
            case 5:
                selectAnim.release();
                selectAnim = null;
                Warrior.sharedAnim.release();
                Warrior.sharedAnim = null;
                Intro.cardAnim = null;
                System.gc();
                initStep = 0;
                return false;
            default:
                return false;
        }
    }

    private static void updateGameOver() {
        // Confirm (5 or centre) is accepted only once finish returns true for the chosen lord's
        // sprite frames; state 4 then frees the Battle resources and reloads the menu.
        gameOverAnim.advance(true);
        gameOverPanel.advance(120, 200, 3);
        if (gameOverPanel.finish(true, gameOverSprites.frames[lordIndex])
                && (isPressed(512) || isPressed(262144))) {
            setMainState((byte) 4);
        }
    }

    private static void drawGameOver(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, 240, 320);// 清背景
        g.setColor(0);
        gameOverAnim.drawAt(g, 0, 5);
        gameOverPanel.draw(g);
    }
    
    /**
     * 每帧更新按键状态：新按下的键、松开的键与连按
     */
    private static void updateKeys() {
        // Edges are found against the last sample: held 0101 and now 0110 give pressed 0010 and
        // released 0001.
        keysPressed = ~keysHeld & keyMask;
        keysReleased = keysHeld & ~keyMask;
        keysHeld = keyMask;
        // A release that came before this sample takes effect now, so the next frame reports it.
        keyMask &= ~releaseMask;
        releaseMask = 0;
        // The same key pressed again within three frames of the press that started the sequence
        // sets tapRepeat for that one frame and clears lastPressed, so a third tap starts a new
        // sequence.
        pressCount++;
        if (keysPressed != 0) {
            if (lastPressed != 0 && pressCount < 4 && lastPressed == keysPressed) {
                tapRepeat = keysPressed;
                lastPressed = 0;
            } else {
                pressCount = 0;
                tapRepeat = 0;
                lastPressed = keysPressed;
            }
        } else if (tapRepeat != 0) {
            tapRepeat = 0;
        }
    }

    /**
     * 清除键盘缓存
     */
    private static void clearKeys() {
        // Zeroing keysHeld and keyMask means the next sample reports no press and no release.
        keysHeld = 0;
        keyMask = 0;
    }

    /**
     * 判断是否持续按下
     */
    static boolean isHeld(int key) {
        // Tests the last sample; since keyPressed queues its own release, this is true for one
        // frame per press.
        if ((keysHeld & key) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断本帧是否按下了任意键
     */
    static boolean anyKeyPressed() {
        if (keysPressed != 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断本帧是否刚按下指定键
     */
    static boolean isPressed(int key) {
        // True only in the frame whose sample first saw the key; a mask with several bits is true
        // if any of them was pressed.
        if ((keysPressed & key) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否已经释放
     */
    static boolean isReleased(int key) {
        if ((keysReleased & key) != 0) {
            return true;
        }
        return false;
    }

    protected final void keyPressed(int keyCode) {
        int key = keyCodeToMask(keyCode);
        // The bit stays set until a frame has sampled it.
        keyMask |= key;
        // Running the release logic at once means a key already down at the last sample is cleared
        // now, and otherwise its release is queued, so each press is seen as down for one sampled
        // frame and up on the next however long it is held.
        keyReleased(keyCode);

    }

    protected final void keyReleased(int keyCode) {
        int key = keyCodeToMask(keyCode);
        // A key still down at the last sample is cleared now, so the next frame reports its
        // release.
        if ((keysHeld & key) != 0) {
            keyMask &= ~key;
        } else {
            // A release that arrives before any frame sampled the press leaves keyMask set until
            // that sample, so a very short tap is still seen as pressed.
            releaseMask |= key;
        }
    }

    /**
     * Music stops and the state is forced to pause 19 at once without setMainState, so prevState
     * and the sub and third states survive the pause.
     */
    protected final void hideNotify() {
        try {
            if (menuMusic != null) {
                menuMusic.stop();
            }
            if (gameMusic != null) {
                gameMusic.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        hidden = true;
        stateChanged = true;
        // Hidden again while paused, the state to resume stays the one before the first pause.
        if (getMainState() != 19) {
            stateBeforeHide = getMainState();
        }
        stateWord &= ~0xff;
        stateWord |= 0x13;
        // Clearing keys stops a key held at hide time from registering after resume.
        clearKeys();
    }

    /**
     * Showing again does not leave pause: the state stays 19 until resumeFromPause sees the right
     * soft key, and both tracks are stopped so nothing plays meanwhile.
     */
    protected final void showNotify() {
        try {
            if (menuMusic != null) {
                menuMusic.stop();
            }
            if (gameMusic != null) {
                gameMusic.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        hidden = false;
    }

    private static int keyCodeToMask(int keyCode) {
        int mask = 0;
        // Digits and * # use the standard Canvas key codes. The code pairs the
        // masks as up 1|64, down 2|4096, left 4|256 and right 8|1024, with 65536 left soft, 131072
        // right soft, 262144 centre and 16 the 0 key. Unknown codes give 0 and are ignored.
        switch (keyCode) {
            case -1:
                mask = 1;
                break;
            case -2:
                mask = 2;
                break;
            case -3:
                mask = 4;
                break;
            case -4:
                mask = 8;
                break;
            case KEY_NUM0:
                mask = 16;
                break;
            case KEY_NUM1:
                mask = 32;
                break;
            case KEY_NUM2:
                mask = 64;
                break;
            case KEY_NUM3:
                mask = 128;
                break;
            case KEY_NUM4:
                mask = 256;
                break;
            case KEY_NUM5:
                mask = 512;
                break;
            case KEY_NUM6:
                mask = 1024;
                break;
            case KEY_NUM7:
                mask = 2048;
                break;
            case KEY_NUM8:
                mask = 4096;
                break;
            case KEY_NUM9:
                mask = 8192;
                break;
            case KEY_STAR:
                mask = 16384;
                break;
            case KEY_POUND:
                mask = 32768;
                break;
            case -6:
                mask = 65536;
                break;
            case -5:
                mask = 262144;
                break;
            case -7:
                mask = 131072;
                break;
        }
        return mask;
    }

    /**
     * 监听按下屏幕事件，底部区域模拟左右软键和0键
     *
     * @param x
     * @param y
     */
    protected final void pointerPressed(int x, int y) {
        // Only the bottom strip (y 241 to 319) responds: x 0..59 acts as the left soft key,
        // 81..159 as the 0 key and 181..239 as the right soft key; the gaps between them do
        // nothing.
        if (y > 240 && y < 320) {
            if (x >= 0 && x < 60) {
                keyPressed(-6);
            }
            if (x > 180 && x < 240) {
                keyPressed(-7);
            }
            if (x > 80 && x < 160) {
                keyPressed(KEY_NUM0);
            }
        }
    }

    /**
     * 监听释放屏幕事件
     *
     * @param x
     * @param y
     */
    protected final void pointerReleased(int x, int y) {
        // All three emulated keys are released whichever was touched; keys not down at the last
        // sample only get a bit in releaseMask.
        keyReleased(-6);
        keyReleased(-7);
        keyReleased(KEY_NUM0);
    }

    private static void setClipRect(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    private static void fillRectColor(Graphics g, int color, int x, int y, int width, int height) {
        // The clip is left on the filled rectangle; callers drawing elsewhere set a new clip
        // afterwards, as drawReturnDialog does.
        g.setColor(color);
        setClipRect(g, x, y, width, height);
        g.fillRect(x, y, width, height);
    }
}
