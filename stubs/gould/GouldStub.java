// Stand-in for the online AMap (高德) hardware location service ("/position") that
// com.zw.gould.GouldUtil calls to turn base-station cells and Wi-Fi macs into a point.
// It answers from a small local table instead of the real service, for tests and trials.
// Run: java stubs/gould/GouldStub.java PORT CELLS_FILE
// Table lines: "cell MCC MNC LAC CI LON LAT" or "wifi MAC LON LAT"; "#" starts a comment.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class GouldStub {
    private static final Map<String, String> CELLS = new HashMap<>();
    private static final Map<String, String> WIFI = new HashMap<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of(args[1]), StandardCharsets.UTF_8)) {
            String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
            if (f[0].equals("cell") && f.length == 7) {
                CELLS.put(cellKey(f[1], f[2], f[3], f[4]), f[5] + "," + f[6]);
            } else if (f[0].equals("wifi") && f.length == 4) {
                WIFI.put(f[1].toUpperCase(), f[2] + "," + f[3]);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/position", GouldStub::position);
        server.start();
        System.out.println("GouldStub on 127.0.0.1:" + args[0] + ", " + CELLS.size() + " cells, " + WIFI.size() + " macs");
    }

    private static void position(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        String body;
        if (q.getOrDefault("key", "").isEmpty()) {
            body = "{\"status\":\"0\",\"info\":\"INVALID_USER_KEY\"}";
        } else {
            String loc = findCell(q.get("bts") + "|" + q.get("nearbts"));
            for (String mac : q.getOrDefault("macs", "").split("\\|")) {
                loc = loc != null ? loc : WIFI.get(mac.split(",")[0].trim().toUpperCase());
            }
            body = loc == null ? "{\"status\":\"1\",\"info\":\"OK\",\"result\":{\"type\":\"0\"}}"
                : "{\"status\":\"1\",\"info\":\"OK\",\"result\":{\"type\":\"4\",\"location\":\"" + loc + "\"}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Cells "mcc,mnc,lac,ci,dbm" separated by "|", looked up in order. */
    private static String findCell(String cells) {
        for (String cell : cells.split("\\|")) {
            String[] f = cell.split(",");
            String loc = f.length >= 4 ? CELLS.get(cellKey(f[0], f[1], f[2], f[3])) : null;
            if (loc != null) {
                return loc;
            }
        }
        return null;
    }

    /** "460,00,..." and "460 0 ..." name the same cell: numbers lose their leading zeros. */
    private static String cellKey(String... parts) {
        StringBuilder key = new StringBuilder();
        for (String p : parts) {
            key.append(p.trim().matches("\\d{1,18}") ? String.valueOf(Long.parseLong(p.trim())) : p.trim()).append(',');
        }
        return key.toString();
    }
}
