/*
 * Runs game 0 on a 240x320 headless phone and checks that FullRenderer draws it across to column
 * 239 and down to row 223.
 */
package app.game;

import static app.game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Game 0 on the 240x320 screen, drawn at full size. */
public class LargeScreenTest {
    @Test
    public void gameZeroPlaysAtFullSize() throws Exception {
        // device only counts before the JVM's first start.
        device = new String[] { "--resizableDevice", "240", "320" };
        start();
        keys(SELECT);
        assertTrue(await(() -> pixel(1, 1) == 0x0000FC && pixel(0, 0) == 0xBCBCBC, 3000));
        assertEquals(FullRenderer.class, Emulator.renderer.getClass());
        assertEquals(0x0000FC, pixel(239, 223));
    }
}
