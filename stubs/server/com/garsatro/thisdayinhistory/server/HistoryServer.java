// Stand-in for the app's history server, which can't be had here: it answers the app's
// history_xml.php requests from history.txt beside it, a day's list for h > 0 and a search for
// h = 0. Run from the project's root: java stubs/server/com/garsatro/thisdayinhistory/server/HistoryServer.java 18080
package com.garsatro.thisdayinhistory.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HistoryServer {

    static final String DATA = "stubs/server/com/garsatro/thisdayinhistory/server/history.txt";
    static final List<String> REGIONS = List.of("World", "Sports", "Disney", "USA", "UK", "Germany", "France", "Italy", "Spain");
    static final List<String> KINDS = List.of("events", "births", "deaths");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws IOException {
        // One line an item: region, kind, month (1 to 12), day, year, title; tab-separated.
        List<String[]> items = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
            if (!line.isBlank()) {
                items.add(line.split("\t"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, items));
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange, List<String[]> items) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String h = query.getOrDefault("h", ""), o = query.getOrDefault("o", "");
        if (!exchange.getRequestURI().getPath().endsWith("/history_xml.php") || !md5(h + o).equals(query.get("key"))) {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
            return;
        }
        List<String[]> found = new ArrayList<>();
        int historyID = Integer.parseInt(h), cat = Integer.parseInt(query.getOrDefault("cat", "0"));
        String search = query.getOrDefault("search", "").toLowerCase(Locale.ROOT);
        for (String[] item : items) {
            int region = REGIONS.indexOf(item[0]), kind = KINDS.indexOf(item[1]);
            if (historyID > 0) {
                if (region == (historyID - 1) / 3 && kind == (historyID - 1) % 3
                        && Integer.parseInt(item[2]) - 1 == Integer.parseInt(query.get("month"))
                        && item[3].equals(query.get("day"))) {
                    found.add(item);
                }
            } else if (item[5].toLowerCase(Locale.ROOT).contains(search)) {
                if (cat == 0 || (cat <= 3 && region == cat - 1) || (cat > 3 && kind == cat - 3)) {
                    found.add(item);
                }
            }
        }
        Comparator<String[]> byYear = Comparator.comparingInt(item -> Integer.parseInt(item[4]));
        found.sort("2".equals(o) ? byYear : byYear.reversed());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><history>");
        for (String[] item : found) {
            xml.append("<item><year>").append(escape(item[4])).append("</year><title>")
                    .append(escape(item[5])).append("</title></item>");
        }
        byte[] body = xml.append("</history>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // The app's key: the 32-digit MD5 hex of h followed by o.
    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
