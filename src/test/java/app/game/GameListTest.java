package app.game;

import static app.game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The game list as the MIDlet shows it, and the lists it keeps in ListStore. */
public class GameListTest {
    GameMenuCanvas c;
    ListStore store;

    @Before
    public void toTheTop() throws Exception {
        c = start();
        store = ListStore.getInstance();
        home();
    }

    @Test
    public void startShowsTheSplashThenAllGamesWithGameZeroInstalled() throws Exception {
        assertTrue(startMillis >= 2000);
        assertEquals(0, screen());
        assertTrue(GameMenuCanvas.getInstalledFlags(c)[0]);
        int lineHeight = (Integer) field(c, "lineHeight");
        assertEquals(0xA0A0A0, pixel(c.width - 29, 21));
        assertEquals(0x201818, pixel(c.width - 29, 21 + lineHeight));
    }

    @Test
    public void upAndDownMoveAndScrollAndTheLeftSoftKeyCyclesTheTabs() throws Exception {
        keys(UP, DOWN);
        assertEquals(1, GameMenuCanvas.getSelectedIndexes(c)[0]);
        int rows = (Integer) field(c, "visibleRows");
        for (int i = 0; i < rows; i++) {
            keys(DOWN);
        }
        assertEquals(rows + 1, GameMenuCanvas.getSelectedIndexes(c)[0]);
        assertEquals(2, ((int[]) field(c, "scrollOffsets"))[0]);
        for (int tab : new int[] { 1, 2, 3, 0 }) {
            keys(SOFT_LEFT);
            assertEquals(tab, screen());
            assertEquals(tab, field(c, "tabIndex"));
        }
    }

    @Test
    public void favouritesAreAskedForAddedAndRemovedAndSurviveARestart() throws Exception {
        keys(SOFT_RIGHT);
        assertEquals(0, field(c, "subScreenId"));
        keys(LEFT, SELECT);
        assertEquals(0, screen());
        assertEquals(0, store.loadIntList(2).length);

        keys(SOFT_RIGHT, RIGHT, SELECT);
        assertEquals(16, field(c, "subScreenId"));
        assertArrayEquals(new int[] { 0 }, store.loadIntList(2));
        assertEquals(1, ((ObjectList) field(new GameMenuCanvas(), "favoriteList")).size);

        keys(SELECT, SOFT_LEFT, SOFT_LEFT, SOFT_RIGHT);
        assertEquals(2, field(c, "subScreenId"));
        keys(SELECT);
        assertEquals(18, field(c, "subScreenId"));
        assertEquals(0, store.loadIntList(2).length);
        keys(SELECT);
        assertEquals(2, screen());
    }

    @Test
    public void theLastTwoRowsOpenTheHelpTextAndTheVersionPage() throws Exception {
        int games = GameMenuCanvas.getGameTable().length;
        for (int i = 0; i < games - 2; i++) {
            keys(DOWN);
        }
        keys(SELECT);
        assertEquals(6, screen());
        keys(DOWN, DOWN, UP);
        assertEquals(1, field(c, "pageOffset"));
        keys(SOFT_RIGHT, DOWN, SELECT);
        assertEquals(7, screen());
        keys(SOFT_RIGHT);
        assertEquals(0, screen());
    }

    @Test
    public void listsAreCountedBigEndianPairsKeepingSixteenBits() {
        store.saveIntList(new int[] { 5, 300, 70000 }, 5);
        assertArrayEquals(new byte[] { 0, 3, 0, 5, 1, 0x2C, 0x11, 0x70 }, RecordStorage.readRecord("rs_lists", 5));
        store.appendToList(7, 5);
        assertArrayEquals(new int[] { 5, 300, 4464, 7 }, store.loadIntList(5));
        store.saveIntList(new int[0], 5);
        store.appendToList(9, 5);
        assertArrayEquals(new int[] { 9 }, store.loadIntList(5));
        assertEquals(0, store.loadIntList(99).length);
    }

    @Test
    public void blobsAndProgressRecordsReadBackInTheOrderWritten() {
        store.saveBlob("game", new byte[] { 1, 2, 3 });
        assertArrayEquals(new byte[] { 1, 2, 3 }, store.loadBlob("game"));
        assertEquals(0, store.loadBlob("none").length);

        store.beginProgress("game", 1);
        store.writeProgress(new byte[] { 9, 8, 7 }, 1, 2);
        store.writeProgress(new byte[] { 6 }, 0, 1);
        byte[] back = new byte[3];
        store.beginProgress("game", 1);
        assertEquals(3, store.readProgress(back, 0, 3));
        assertEquals(1, store.readProgress(back, 2, 1));
        assertArrayEquals(new byte[] { 8, 7, 6 }, back);
        assertEquals(-1, store.readProgress(back, 0, 1));
        store.beginProgress("game", 2);
        assertEquals(-1, store.readProgress(back, 0, 1));
    }
}
