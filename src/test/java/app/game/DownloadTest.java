package app.game;

import static app.game.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Downloads through the stand-in portal and download server in stubs/. */
public class DownloadTest {
    static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/GameServer.java", "" + port).inheritIO().start();
        assertTrue(await(() -> {
            try (Socket probe = new Socket("localhost", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 30000));
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + port);
        start();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Test
    public void gamesOneAndTwoDownloadInstallAndPlayWhileAGameWithNoImageFailsAfterTenTries() throws Exception {
        for (int game = 1; game <= 3; game++) {
            home();
            for (int i = 0; i < game; i++) {
                keys(DOWN);
            }
            keys(SOFT_RIGHT);
            assertEquals(1, field(canvas, "subScreenId"));
            keys(SELECT);
            int index = game;
            assertTrue(await(() -> (Boolean) field(canvas, "pendingFlag"), 20000));
            assertEquals(game < 3 ? "保存成功！" : "下载失败", field(canvas, "statusText"));
            assertEquals(game < 3, GameMenuCanvas.getInstalledFlags(canvas)[index]);
            if (game < 3) {
                keys(SELECT, SELECT);
                assertTrue(await(() -> Emulator.playing && pixel(3, 1) == 0xF83800, 3000));
                assertEquals(game + 1, Emulator.mapperNumber);
            } else {
                keys(SELECT);
                assertEquals(0, field(canvas, "screenId"));
            }
        }
        assertArrayEquals(new int[] { 1, 2 }, ListStore.getInstance().loadIntList(4));
        assertEquals(65552, ListStore.getInstance().loadBlob("cb").length);
    }

    @Test
    public void urlParserReadsGoLinksPostfieldsAndForwards() {
        UrlParser parser = UrlParser.getInstance();
        String[] go = parser.parseGoLink("<wml><card><go href=\"/pay.wap?a=1&amp;b=2\" method=\"post\">"
                + "<postfield name=\"msisdn\" value=\"unknown\"/></go></card></wml>");
        assertArrayEquals(new String[] { "/pay.wap?a=1&b=2", "msisdn", "unknown" }, go);
        assertArrayEquals(new String[3], parser.parseGoLink("<wml><p>paid</p></wml>"));
        assertEquals("/next.wap?x=1&y=2", parser.parseEnterForwardUrl(
                "<card><onevent type=\"onenterforward\"><go href='/next.wap?x=1&amp;y=2'/></onevent></card>"));
        assertNull(parser.parseEnterForwardUrl("<card></card>"));
        assertEquals("/pay.wap", parser.parseEnterForwardUrl("<card onenterforward=\"/pay.wap\"><p>a</p></card>"));
        assertArrayEquals(new String[] { "/next.wap", null, null },
                parser.parseGoLink("<wml><card><go href=\"/next.wap\"/></card></wml>"));
        assertEquals("http://h/a%20b%20c", parser.encodeSpaces("http://h/a b c"));
        assertEquals("portal.example:80", parser.getHost("http://portal.example:80/oem/menu.wap"));
    }

    @Test
    public void failedRequestsAnswerAnEmptyArray() {
        HttpClient client = new HttpClient(canvas);
        assertArrayEquals(new byte[0], client.download("http://localhost:1/none", 2, 5, 100));
        assertArrayEquals(new byte[0], client.download("http://download.example/download/game.php?id=1", 1, 5, 100));
    }
}
