/*
 * Starts game 0, then pauses and destroys the MIDlet as the phone would. Pausing must stop play
 * with the frame finished, and destroying must stop the emulator and its CPU.
 */
package app.game;

import static app.game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The MIDlet paused and destroyed by the phone while a game runs. */
public class LifecycleTest {
    @Test
    public void pauseWaitsForTheFrameAndDestroyDisposesTheEmulator() throws Exception {
        start();
        keys(SELECT);
        assertTrue(await(() -> Emulator.playing && Emulator.cpu.isStarted(), 3000));
        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        midlet.pauseApp();
        assertFalse(Emulator.playing);
        assertTrue(Emulator.frameDone);
        midlet.destroyApp(true);
        assertFalse(Emulator.running);
        assertFalse(Emulator.cpu.isStarted());
    }
}
