import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class BootTest {
    @Test
    public void boots() {
        GameHarness.boot();
        assertEquals(13, GameHarness.main());
        GameHarness.frames(3);
        GameHarness.press(-7);
        GameHarness.until(1, 400);
        GameHarness.frames(3);
        assertEquals(2, GameHarness.sub());
    }
}
