/*
 * Starts game 0 from the list before each test, then drives the in-game menu with key codes.
 * Private state such as menuState, slotTimes, subMenuIndex and inGame is read by reflection. The
 * tests check when the emulator pauses and resumes, that loading brings back a poked RAM byte, and
 * the -1 answers for missing saves.
 */
package app.game;

import static app.game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** The in-game menu of a running game: save, load, keypad, about and the exit prompt. */
public class InGameTest {
    GameMenuCanvas c;
    Emulator emulator;

    @Before
    public void playGameZero() throws Exception {
        c = start();
        home();
        emulator = EmulatorFactory.getEmulator();
        keys(SELECT);
        assertTrue(await(() -> Emulator.playing && pixel(1, 1) != 0, 3000));
    }

    int menuState() throws Exception {
        return (Integer) field(c, MenuCanvas.class, "menuState");
    }

    @Test
    public void saveThenLoadBringsTheGameBackAndTheListOffersTheSlot() throws Exception {
        // Playing over a second makes the saved time end in a non-zero second, as 0:0:[1-9] needs.
        Thread.sleep(1100);
        keys(SOFT_LEFT);
        assertTrue(c.inMenu);
        assertFalse(Emulator.playing);
        assertEquals(0x30, menuState());
        keys(RIGHT, RIGHT);
        assertEquals(0x40, menuState());
        keys(LEFT, LEFT, LEFT, LEFT, SELECT);
        // Slot 0 shows an empty time until SELECT saves into it, which loadIntList(1) then lists.
        assertEquals("", ((String[]) field(c, MenuCanvas.class, "slotTimes"))[0]);
        keys(SELECT);
        assertTrue(((String[]) field(c, MenuCanvas.class, "slotTimes"))[0].matches("0:0:[1-9]"));
        assertArrayEquals(new int[] { 0 }, ListStore.getInstance().loadIntList(1));

        // The poked byte shows whether a state was loaded: the first path leaves it alone, while
        // UP and SELECT bring the saved 0 back.
        Emulator.prgRom[0x300] = 0x5A;
        keys(RIGHT, SELECT, DOWN, SELECT);
        assertTrue(c.inMenu);
        assertEquals(0x5A, Emulator.prgRom[0x300]);
        keys(UP, SELECT);
        assertFalse(c.inMenu);
        assertTrue(Emulator.playing);
        assertEquals(0, Emulator.prgRom[0x300]);

        // Leaves the game through the exit prompt and reaches screen 5, whose second entry loads
        // the same slot.
        keys(SOFT_RIGHT, LEFT, SELECT, SOFT_LEFT, SELECT);
        assertEquals(5, screen());
        keys(DOWN);
        assertEquals(1, field(c, "subMenuIndex"));
        Emulator.prgRom[0x300] = 0x5A;
        keys(SELECT);
        assertTrue(Emulator.playing);
        assertEquals(0, Emulator.prgRom[0x300]);
        assertArrayEquals(new int[] { 0 }, ListStore.getInstance().loadIntList(3));
    }

    @Test
    public void theExitPromptGoesOnOrLeavesTheGame() throws Exception {
        keys(SOFT_RIGHT);
        assertEquals(1, menuState());
        assertFalse(Emulator.playing);
        keys(SELECT);
        assertTrue(Emulator.playing);
        assertFalse(c.inMenu);
        keys(LEFT);
        assertFalse(c.inMenu);
        keys('3', LEFT, SELECT);
        assertFalse((Boolean) field(c, "inGame"));
        assertEquals(0, screen());
    }

    @Test
    public void keypadAndAboutPagesReturnToTheGameOnTheirKeys() throws Exception {
        keys(SOFT_LEFT, SELECT);
        assertEquals(0xC8C8C8, pixel(10, (168 - 25) >> 1));
        keys('1');
        assertTrue(Emulator.playing);
        keys('1', RIGHT, SELECT);
        assertEquals(0x40, menuState());
        keys(SOFT_RIGHT);
        assertTrue(Emulator.playing);
        assertFalse(c.inMenu);
    }

    @Test
    public void theMenuAndTheExitPromptOpenedOnThePhonesEventThreadLeaveItAnswering() throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int i = 0; i < 60; i++) {
            // The keys cycle SOFT_LEFT, SOFT_LEFT, SOFT_RIGHT, SOFT_RIGHT. Even steps open the
            // menu or the prompt and odd steps close it, on the phone's event thread.
            int key = i % 4 < 2 ? SOFT_LEFT : SOFT_RIGHT;
            display.keyPressed(key);
            display.keyReleased(key);
            boolean[] marker = new boolean[1];
            display.getDisplay().callSerially(() -> marker[0] = true);
            boolean answered = await(() -> marker[0], 3000);
            if (!answered) {
                // Lets the frozen threads go, so that the other tests still run.
                Emulator.frameDone = true;
            }
            assertTrue("key " + i + " froze the event thread", answered);
            assertEquals(i % 2 == 0, c.inMenu);
            assertEquals(i % 2 == 1, Emulator.playing);
        }
    }

    @Test
    public void slotTimesAndTheEmulatorsMinusOneAnswers() {
        emulator.waitForFrame();
        assertEquals("", c.formatSlotTime(2));
        ListStore.getInstance().beginProgress(Emulator.getRomName(), 2);
        ListStore.getInstance().writeProgress(new byte[] { 5, 2, 1 }, 0, 3);
        // The bytes read back in reverse, so 5, 2, 1 shows as 1:2:5.
        assertEquals("1:2:5", c.formatSlotTime(2));
        assertEquals(-1, emulator.getSaveTime(Emulator.getRomName(), 3));
        assertEquals(-1, emulator.restoreState(Emulator.getRomName(), 3));
        assertEquals(-1, emulator.getSaveTime("none", 0));
        Emulator.resume();
        assertEquals(-1, emulator.getSaveTime(Emulator.getRomName(), 2));
    }
}
