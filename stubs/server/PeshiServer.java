/*
 * Stand-in for the app's PHP back end (Login.php, AllData.php, Statuschange.php under /dgp/peshi/),
 * which can't be had here. It loads stubs/workers.csv afresh at each start and keeps it in memory.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeshiServer {
    private static final String[] FIELDS = {"name", "phonenumber", "password", "image", "workplace", "status", "designation"};
    private static final String[] PLACES = {"maingate", "groundfloor", "fourthfloor", "reception", "pcchamber",
            "computersection", "pantry", "dsppeshi"};

    public static HttpServer start(int port) throws IOException {
        List<Map<String, String>> workers = new ArrayList<>();
        List<String> lines = Files.readAllLines(Paths.get("stubs/workers.csv"), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split(",", -1);
            Map<String, String> worker = new HashMap<>();
            for (int i = 0; i < FIELDS.length; i++) {
                worker.put(FIELDS[i], values[i]);
            }
            workers.add(worker);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/dgp/peshi/Login.php", exchange -> {
            Map<String, String> query = query(exchange);
            Map<String, String> worker = find(workers, query.get("phonenumber"));
            if (worker == null || !worker.get("password").equals(query.get("password"))) {
                reply(exchange, "mismatch");
            } else {
                String row = "{\"phonenumber\":" + quote(worker.get("phonenumber")) + "}";
                reply(exchange, "[[" + row + "],[" + json(worker) + "]]");
            }
        });
        server.createContext("/dgp/peshi/AllData.php", exchange -> {
            List<String> places = new ArrayList<>();
            for (String place : PLACES) {
                List<String> atPlace = new ArrayList<>();
                for (Map<String, String> worker : workers) {
                    if (worker.get("workplace").equals(place)) {
                        atPlace.add(json(worker));
                    }
                }
                places.add("[" + String.join(",", atPlace) + "]");
            }
            reply(exchange, "[" + String.join(",", places) + "]");
        });
        server.createContext("/dgp/peshi/Statuschange.php", exchange -> {
            Map<String, String> query = query(exchange);
            Map<String, String> worker = find(workers, query.get("phonenumber"));
            if (worker == null || query.get("status") == null) {
                reply(exchange, "failed");
            } else {
                worker.put("status", query.get("status"));
                reply(exchange, "success");
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> find(List<Map<String, String>> workers, String phonenumber) {
        for (Map<String, String> worker : workers) {
            if (worker.get("phonenumber").equals(phonenumber)) {
                return worker;
            }
        }
        return null;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String json(Map<String, String> worker) {
        List<String> members = new ArrayList<>();
        for (String field : FIELDS) {
            members.add(quote(field) + ":" + quote(worker.get(field)));
        }
        return "{" + String.join(",", members) + "}";
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
