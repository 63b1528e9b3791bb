/*
 * Checks the animation tables filled from anim.bin, how sequences end or loop, and the panel
 * reader's paging and its handling of a missing file. Each test calls boot itself and relies on no
 * other test.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The anim.bin reader (GameCanvas.loadResources into Animation's tables), animation playing,
 * and the panel reader.
 */
@RunWith(InEmulator.class)
public class ReaderTest extends GameHarness {

    @Test
    public void animRecordsReadToTheTerminator() {
        boot();
        int n = ResourceLoader.NAMES.length;
        for (int id = 0; id < n; id++) {
            short index[] = Animation.FRAME_INDEX[id];
            // For each resource, an index table's last entry is the length of its data table, and
            // each sequence frame has two offsets.
            assertEquals(index[index.length - 1], Animation.FRAME_BLOCKS[id].length);
            short seq[] = Animation.SEQ_INDEX[id];
            assertEquals(seq[seq.length - 1], Animation.SEQ_FRAMES[id].length);
            assertEquals(2 * Animation.SEQ_FRAMES[id].length, Animation.SEQ_OFFSETS[id].length);
        }
        // The tables stop with a null entry right after the last resource name.
        assertNull(Animation.FRAME_INDEX[n]);
        Animation kuang = new Animation("/kuang");
        assertEquals(54, kuang.frameCount());
        assertEquals(230, kuang.frameWidth(41));
        assertEquals(0, kuang.frameWidth(0));
        Animation map = new Animation("/dituxiangsu");
        assertEquals(60 - 120, map.frameOffsetX(1, 0));
        assertEquals(70 - 160, map.frameOffsetY(1, 0));
    }

    @Test
    public void sequencesEndOrLoopAndPaintMarksTheLastFrame() {
        boot();
        Animation cover = new Animation("/fengmian");
        cover.setAnim(13, true);
        int ticks = 0;
        // advance returns false 19 times and true on the 20th call, and keeps returning true once
        // the sequence has ended.
        while (!cover.advance(false) && ticks < 100) {
            ticks++;
        }
        assertEquals(4 * 5 - 1, ticks);
        assertTrue(cover.advance(false));
        Animation load = new Animation("/load");
        load.setAnim(0, true);
        // With true passed, sequence 0 of /load never reports an end, and after 8 steps it is back
        // at step 0.
        for (int i = 0; i < 8; i++) {
            assertFalse(load.advance(true));
        }
        assertEquals(0, load.step);
        Animation sound = GameCanvas.loadingAnim;
        // paint sets finished only when frame 1, the last of the loading animation, is drawn.
        sound.setFrame(0);
        sound.paint(g, 120, 160);
        assertFalse(sound.finished);
        sound.setFrame(1);
        sound.paint(g, 120, 160);
        assertTrue(sound.finished);
    }

    @Test
    public void panelPagesSpeakersAndMissingFile() {
        boot();
        Panel skill = new Panel();
        skill.loadBin("/lordSkill.bin", 3);
        assertEquals(12, skill.lines.length);
        Panel intro = new Panel();
        intro.loadBin("/jiaoxue.bin", 1);
        intro.setLayout(1, 4, 0, 0); // a page holds 4 characters here
        assertTrue(intro.getChoice() >= 10);
        int pages = 0;
        // Pages per line are the length divided by 4, rounded up, so a 9-character line needs (9 +
        // 3) / 4 = 3 presses.
        for (int i = 0; i < intro.lines.length; i++) {
            pages += (intro.lines[i].length() + 3) / 4;
        }
        int presses = 0;
        boolean done = false;
        while (!done && presses < 200) {
            canvas.keyPressed(FIRE);
            frames(1);
            done = intro.advance(false, null);
            canvas.keyReleased(FIRE);
            frames(1);
            presses++;
        }
        assertEquals(pages, presses);
        Panel missing = new Panel();
        missing.loadBin("/none.bin", 0);
        // A missing file leaves a panel that reports done at once and can still be drawn.
        assertTrue(missing.advance(false, null));
        missing.drawPanel(g, true);
    }
}
