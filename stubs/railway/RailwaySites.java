package railway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the railway's two web sites, which can't be reached from here: the live tracking
 * page (http://tts.railway.co.th/srttts/view) and the fare page
 * (http://www.railway.co.th/Ticket/CheckPrice_TrainGo.asp). It serves both on one port of
 * 127.0.0.1 and is reached as the HTTP proxy (http.proxyHost / http.proxyPort), so the app's own
 * URLs arrive unchanged and are told apart by their path. Each page is built from the data files
 * beside this one: tracking.tsv (where each train was last reported), stations.tsv (each station's
 * km along the line) and fares.tsv (each train's classes and their rates).
 */
public class RailwaySites {
    private final HttpServer server;
    private final Path data;

    private RailwaySites(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/srttts/view", exchange -> reply(exchange, trackingPage()));
        server.createContext("/Ticket/CheckPrice_TrainGo.asp", exchange -> reply(exchange, farePage(query(exchange))));
        server.start();
    }

    /** Starts the stand-in on port (0: any free one), serving the data files in data. */
    public static RailwaySites start(int port, Path data) throws IOException {
        return new RailwaySites(port, data);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Sends this JVM's plain HTTP requests through the stand-in. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/railway");
        System.out.println("railway sites stand-in on 127.0.0.1:" + start(port, data).port());
    }

    private static void reply(HttpExchange exchange, String html) throws IOException {
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    /** Data rows of a tab-separated file; lines starting with # are comments. */
    private List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8))
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\t", -1));
        return rows;
    }

    /**
     * One row per reported train in table1's tbody: cell 0 the train number, 5 the station last
     * passed, 6 and 7 the times it arrived and left there, 8 the minutes late. A cancelled train
     * has the no-train image in cell 7.
     */
    private String trackingPage() throws IOException {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>\n"
                + "<table id=\"table1\"><thead><tr><th>ขบวน</th><th>ประเภท</th><th>ต้นทาง</th><th>ปลายทาง</th>"
                + "<th>&nbsp;</th><th>สถานีล่าสุด</th><th>ถึง</th><th>ออก</th><th>ช้า (นาที)</th></tr></thead>\n<tbody>\n");
        for (String[] r : rows("tracking.tsv")) {
            boolean cancelled = r[5].equals("yes");
            html.append("<tr><td>").append(r[0]).append("</td>")
                .append("<td>&nbsp;</td><td>&nbsp;</td><td>&nbsp;</td><td>&nbsp;</td>")
                .append("<td>").append(r[1]).append("</td><td>").append(r[2]).append("</td><td>")
                .append(cancelled ? "<img src=\"../images/notrain.png\">" : r[3])
                .append("</td><td>").append(r[4]).append("</td></tr>\n");
        }
        return html.append("</tbody></table></body></html>\n").toString();
    }

    /**
     * One bordered table per class of the requested train, for the distance between the two
     * requested stations: the class name in a div of its first row, then a table whose first half
     * holds the prices after a header row and whose second half holds the trip's details. A train
     * or station without data gets the page without any such table.
     */
    private String farePage(Map<String, String> q) throws IOException {
        boolean english = "eng".equals(q.get("lenguage"));
        Integer from = null, to = null;
        for (String[] s : rows("stations.tsv")) {
            if (s[0].equals(q.get("Sta"))) from = Integer.parseInt(s[1]);
            if (s[0].equals(q.get("Fin"))) to = Integer.parseInt(s[1]);
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>\n<h3>")
                .append(english ? "Fares" : "ค่าโดยสาร").append("</h3>\n");
        if (from != null && to != null) {
            int km = Math.abs(to - from);
            for (String[] f : rows("fares.tsv")) {
                if (!f[0].equals(q.get("IdTrain"))) continue;
                long adult = Math.round(Double.parseDouble(f[3]) + Double.parseDouble(f[4]) * km);
                html.append("<table width=\"98%\" border=\"1\" cellpadding=\"0\" cellspacing=\"0\" bordercolor=\"#999999\">")
                    .append("<tr><td><table width=\"100%\">")
                    .append("<tr><td><div>").append(english ? f[1] : f[2]).append("</div></td></tr>")
                    .append("<tr><td><table width=\"100%\">")
                    .append(row(english ? "Ticket" : "ตั๋ว", english ? "Baht" : "บาท"))
                    .append(row(english ? "Adult" : "ผู้ใหญ่", String.valueOf(adult)))
                    .append(row(english ? "Child" : "เด็ก", String.valueOf((adult + 1) / 2)))
                    .append(row(english ? "From" : "ต้นทาง", q.get("Sta")))
                    .append(row(english ? "To" : "ปลายทาง", q.get("Fin")))
                    .append(row(english ? "Distance" : "ระยะทาง", km + " km"))
                    .append("</table></td></tr></table></td></tr></table>\n");
            }
        }
        return html.append("</body></html>\n").toString();
    }

    private static String row(String label, String value) {
        return "<tr><td>" + label + "</td><td>" + value + "</td></tr>";
    }
}
