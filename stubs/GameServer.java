/*
 * Stand-in for the two hosts the game list talks to, for trying downloads on this machine:
 * - the operator's WAP portal (portal.example), a billing stand-in: menu.wap forwards to a page
 *   whose go link posts a field, and the answer to that post is that the download is unpaid;
 * - the download server (download.example): game.php recomputes the request's checksum and
 *   answers the iNES image stubs/roms/<id>.nes, or an empty 404 where there is none or the
 *   checksum is wrong.
 * The app reaches it as its HTTP proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>).
 * Start it from the project's root: java stubs/GameServer.java [port] (8080 by default).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class GameServer {
    static final String WML = "<?xml version=\"1.0\"?>\n<wml>\n<card id=\"main\">\n%s\n</card>\n</wml>\n";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, Paths.get("stubs", "roms"));
        System.out.println("GameServer on port " + port);
    }

    public static HttpServer start(int port, Path roms) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/oem/menu.wap", ex -> send(ex, 200, String.format(WML,
                "<onevent type=\"onenterforward\"><go href=\"/oem/pay.wap?step=1&amp;from=menu\"/></onevent>")));
        server.createContext("/oem/pay.wap", ex -> send(ex, 200, String.format(WML,
                "<p>Confirm</p><do type=\"accept\"><go href=\"/oem/confirm.wap\" method=\"post\">"
                        + "<postfield name=\"msisdn\" value=\"unknown\"/></go></do>")));
        server.createContext("/oem/confirm.wap", ex -> {
            ex.getRequestBody().readAllBytes();
            send(ex, 200, String.format(WML, "<p>Unpaid: this download is not paid for.</p>"));
        });
        server.createContext("/download/game.php", ex -> {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Path rom = roms.resolve(q.getOrDefault("id", "") + ".nes");
            String text = q.get("id") + q.get("customer") + q.get("project") + q.get("configfile");
            boolean signed = checksum(text).equals(q.get("checksum"));
            if (signed && q.get("id").matches("\\d+") && Files.isRegularFile(rom)) {
                send(ex, 200, Files.readAllBytes(rom));
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
            }
        });
        server.start();
        return server;
    }

    /** CRC-32 of the text's bytes as eight hex digits, the rule of the app's Signer. */
    static String checksum(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.ISO_8859_1));
        return String.format("%08x", crc.getValue());
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }

    static void send(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
