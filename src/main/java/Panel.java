/*
 * Loads one page of a .bin text resource and shows it either as paged dialogue or as scrolling
 * text. A resource starts with a page-count byte. Each page holds rectangle frames (a count byte,
 * then for each frame a length byte and that many shorts) and lines, each a speaker byte plus a
 * UTF string. Paged mode keeps a current line and character offset, moved by advance(boolean,
 * short[]) and drawn by drawPanel. Scrolling mode starts with advance(int, int, int), is tested by
 * finish and is painted by draw. loadBin must fill lines before the scrolling methods or the
 * speaker-filter drawPanel run.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 文字面板：读取 *.bin 的一页（矩形帧与带说话人的文字行），分页显示、逐页翻过、滚动显示
 */
public class Panel {

    /*闪烁的确定键*/
    public static Animation confirmBtn = null;
    /*本页的矩形帧，每帧若干组 x y w h*/
    public short frames[][];
    /*只显示此说话人的行*/
    public int selected = 0;
    /*行的说话人与文字*/
    byte speakers[];
    String lines[];
    /*排版：行数、每行字数、位置*/
    int rows = 4;
    int charsPerRow = 14;
    int x;
    int y;
    /*当前页：行号与行内起始字*/
    int line = 0;
    int offset = 0;
    /*闪烁的矩形*/
    boolean highlight = false;
    short highlightFrame[];
    /*滚动的位置*/
    int scrollY;
    boolean scrolling = false;
    short shownFrame[];

    /**
     * 读取文件 file 的第 page 页
     */
    public void loadBin(String file, int page) {
        // The confirm-button animation is shared by all panels and is created once, on the first
        // load.
        if (confirmBtn == null) {
            confirmBtn = new Animation("/kuang");
            confirmBtn.setAnim(0, true);
        }
        try {
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(file));
            int pages = in.readUnsignedByte();
            // Pages before the requested one are read and overwritten, so the arrays end up
            // holding page min(page, pages-1). For example, page 2 of a three-page file reads
            // pages 0, 1 and 2.
            for (int p = 0; p < pages && p <= page; p++) {
                frames = new short[in.readUnsignedByte()][];
                for (int f = 0; f < frames.length; f++) {
                    frames[f] = new short[in.readUnsignedByte()];
                    for (int i = 0; i < frames[f].length; i++) {
                        frames[f][i] = in.readShort();
                    }
                }
                int count = in.readUnsignedByte();
                speakers = new byte[count];
                lines = new String[count];
                for (int i = 0; i < count; i++) {
                    speakers[i] = in.readByte();
                    lines[i] = in.readUTF();
                }
            }
            in.close();
        } catch (Exception e) {
            // On a read error, whatever was parsed so far stays in place and the failure is only
            // logged.
            ResourceLoader.log(new StringBuffer().append("loadBin ").append(file).append(' ').append(e).toString());
        }
        // Loading any page restarts paging at the first character of the first line.
        line = 0;
        offset = 0;
    }

    public void setLayout(int rows, int charsPerRow, int x, int y) {
        this.rows = rows;
        this.charsPerRow = charsPerRow;
        this.x = x;
        this.y = y;
    }

    /**
     * 绘制说话人为 selected 的行
     */
    public void drawPanel(Graphics g) {
        int row = 0;
        for (int i = 0; i < lines.length; i++) {
            if (speakers[i] == selected) {
                // Each matching line starts on the next free row and may use only the rows left.
                // With 4 rows, a line that fills 3 leaves 1 row for the next line, and later lines
                // get none.
                row += drawWrapped(g, lines[i], 0, x, y + row * lineHeight(), lineHeight(), rows - row);
            }
        }
    }

    /**
     * 绘制当前页，withSpeaker 时先写说话人名字
     */
    public void drawPanel(Graphics g, boolean withSpeaker) {
        // The highlight rectangles blink: they are drawn while frameCounter/3 is even, so they
        // show for 3 frames and hide for 3.
        if (highlight && highlightFrame != null && (GameCanvas.frameCounter / 3) % 2 == 0) {
            g.setColor(0xffff00);
            for (int i = 0; i + 3 < highlightFrame.length; i += 4) {
                g.drawRect(highlightFrame[i], highlightFrame[i + 1], highlightFrame[i + 2], highlightFrame[i + 3]);
            }
        }
        // Nothing is drawn when no page is loaded or the page is empty.
        if (lines == null || line >= lines.length) {
            return;
        }
        int row = 0;
        if (withSpeaker) {
            String name = speakerName(speakers[line]);
            if (name != null) {
                // The speaker's name takes the first row, and the text gets one row fewer.
                drawWrapped(g, name + "：", 0, x, y, lineHeight(), 1);
                row = 1;
            }
        }
        drawWrapped(g, lines[line], offset, x, y + row * lineHeight(), lineHeight(), rows - row);
    }

    /**
     * 说话人名字：座位 0..2 为该座位统帅，10 以上为教学向导，其余为旁白
     */
    static String speakerName(int speaker) {
        // Speakers 0 to 2 are seat numbers, turned into the lord name of that seat's country.
        // Speakers 10 and above give the adviser title, and all others give no name.
        if (speaker >= 0 && speaker < 3 && GameCanvas.players != null && GameCanvas.players[speaker] != null) {
            return GameConstants.LORD_NAMES[GameCanvas.players[speaker].country];
        }
        return speaker >= 10 ? "军师" : null;
    }

    /**
     * 确定键翻页，最后一页之后返回 true；highlight 时 frame 的矩形在 drawPanel 上闪烁
     */
    public boolean advance(boolean highlight, short frame[]) {
        this.highlight = highlight;
        highlightFrame = frame;
        if (lines == null || lines.length == 0) {
            return true;
        }
        // Each confirm press moves forward one screenful of characters, rows times charsPerRow,
        // which is 56 with the default 4 by 14. Once past the end of a line, paging moves to the
        // start of the next line.
        if (GameCanvas.isPressed(512) || GameCanvas.isPressed(262144) || GameCanvas.isPressed(65536)) {
            offset += rows * charsPerRow;
            if (offset >= lines[line].length()) {
                offset = 0;
                line++;
            }
            // Past the last line, line is clamped back to the last index so getChoice and
            // drawPanel still read a valid line, and completion is reported.
            if (line >= lines.length) {
                line = lines.length - 1;
                return true;
            }
        }
        return false;
    }

    /**
     * 当前行的说话人
     */
    public byte getChoice() {
        if (lines == null || lines.length == 0) {
            // 3 is returned when nothing is loaded, which is outside the seat speakers 0 to 2.
            return 3;
        }
        return speakers[line];
    }

    /**
     * 在 (x, y) 绘制第 line 行，按每行字数折行
     */
    public void drawFrame(Graphics g, int line, int x, int y, int lineHeight) {
        if (lines != null && line < lines.length) {
            // The 99-row cap lets the whole line wrap downward.
            drawWrapped(g, lines[line], 0, x, y, lineHeight, 99);
        }
    }

    /**
     * 滚动文字：从 (x, y) 起每次上移 speed 像素
     */
    public void advance(int x, int y, int speed) {
        // The first call fixes the horizontal centre and the starting y. Later calls ignore x and
        // y and only move the text up.
        if (!scrolling) {
            scrolling = true;
            this.x = x;
            scrollY = y;
        }
        if (!scrolledBy()) {
            scrollY -= speed;
        }
    }

    boolean scrolledBy() {
        // True once the bottom of the last line, scrollY plus line count times line height, has
        // passed above y = 0.
        return scrollY + lines.length * lineHeight() < 0;
    }

    /**
     * 文字滚完后返回 true，并在 show 时显示 frame 的画面
     */
    public boolean finish(boolean show, short frame[]) {
        // Scrolling must have started through advance(int, int, int); until then finish stays
        // false.
        if (scrolling && scrolledBy()) {
            if (show) {
                shownFrame = frame;
            }
            return true;
        }
        return false;
    }

    /**
     * 绘制滚动文字或结束画面
     */
    public void draw(Graphics g) {
        g.setClip(0, 0, 240, 320);
        // Once a result frame is set, it replaces the scrolling text: each rectangle is drawn with
        // the chosen lord's name centred in it.
        if (shownFrame != null) {
            for (int i = 0; i + 3 < shownFrame.length; i += 4) {
                g.setColor(0);
                g.drawRect(shownFrame[i], shownFrame[i + 1], shownFrame[i + 2], shownFrame[i + 3]);
                g.drawString(GameConstants.LORD_NAMES[GameCanvas.lordIndex], shownFrame[i] + shownFrame[i + 2] / 2,
                        shownFrame[i + 1] + shownFrame[i + 3] / 2, Graphics.HCENTER | Graphics.BASELINE);
            }
            return;
        }
        g.setColor(0);
        g.setFont(GameConstants.FONT);
        for (int i = 0; i < lines.length; i++) {
            // Lines are centred on x, each one lineHeight below the one before.
            g.drawString(lines[i], x, scrollY + i * lineHeight(), Graphics.HCENTER | Graphics.TOP);
        }
    }

    static int lineHeight() {
        // Two pixels of spacing are added to the font height.
        return GameConstants.FONT.getHeight() + 2;
    }

    /**
     * 从 start 字起按每行字数折行绘制，最多 maxRows 行，返回所用行数
     */
    int drawWrapped(Graphics g, String text, int start, int x, int y, int lineHeight, int maxRows) {
        g.setClip(0, 0, 240, 320);
        g.setFont(GameConstants.FONT);
        g.setColor(0xffffff);
        int row = 0;
        // Each row takes charsPerRow characters from start. For example, a 30-character text at 14
        // per row from 0 draws rows of 14, 14 and 2, capped by maxRows.
        for (int i = start; i < text.length() && row < maxRows; i += charsPerRow, row++) {
            g.drawString(text.substring(i, Math.min(i + charsPerRow, text.length())), x, y + row * lineHeight,
                    Graphics.TOP | Graphics.LEFT);
        }
        return row;
    }
}
