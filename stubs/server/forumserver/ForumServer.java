/*
 * Stand-in for the forum server, which can't be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the app's forum protocol from a data file (forum-data.txt
 * beside it shows the format). Start: java stubs/server/forumserver/ForumServer.java PORT DATAFILE
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public final class ForumServer {

    private String forum;
    private final Map<String, String> config = new LinkedHashMap<>();
    /** user name -> id, password, avatar URL */
    private final Map<String, String[]> users = new LinkedHashMap<>();
    /** each thread's posts, by author name */
    private final List<List<String>> threads = new ArrayList<>();
    /** open sessions: cookie value -> signed-in user name, or null for a guest */
    private final Map<String, String> sessions = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Forum server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, Path data) throws IOException {
        ForumServer forumServer = new ForumServer(Files.readAllLines(data));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", forumServer::handle);
        server.start();
        return server;
    }

    private ForumServer(List<String> lines) {
        for (String line : lines) {
            String[] fields = line.trim().split("\\s+");
            switch (fields[0]) {
                case "forum": forum = fields[1]; break;
                case "config": config.put(fields[1], fields[2]); break;
                case "user": users.put(fields[2], new String[] {fields[1], fields[3], fields.length > 4 ? fields[4] : ""}); break;
                case "thread": threads.add(Arrays.asList(fields).subList(2, fields.length)); break;
                default: // a blank line or a comment
            }
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String session = cookie == null ? null : cookie.replaceFirst("^session=", "");
        if (!sessions.containsKey(session)) {
            session = UUID.randomUUID().toString();
            sessions.put(session, null);
            exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
        }
        String[] path = exchange.getRequestURI().getPath().split("/");
        String action = path.length == 3 && path[1].equals(forum) ? path[2] : "";
        switch (action) {
            case "config":
                answer(exchange, 200, true, "\"config\":" + json(config));
                break;
            case "signin":
                Map<String, String> form = form(exchange);
                String[] user = users.get(form.get("userName"));
                if (user == null || !user[1].equals(form.get("password"))) {
                    answer(exchange, 200, false, "\"message\":\"Wrong user name or password\"");
                    break;
                }
                sessions.put(session, form.get("userName"));
                Map<String, Object> fields = new LinkedHashMap<>();
                fields.put("userId", Long.valueOf(user[0]));
                fields.put("userName", form.get("userName"));
                fields.put("avatarUrl", user[2]);
                answer(exchange, 200, true, "\"sessionId\":\"" + session + "\",\"user\":" + json(fields));
                break;
            case "signout":
                sessions.remove(session);
                answer(exchange, 200, true, null);
                break;
            case "statistics":
                Map<String, Object> counts = new LinkedHashMap<>();
                counts.put("totalThreads", threads.size());
                counts.put("totalPosts", threads.stream().mapToInt(List::size).sum());
                counts.put("totalMembers", users.size());
                counts.put("activeMembers", threads.stream().flatMap(List::stream).filter(users::containsKey).distinct().count());
                counts.put("totalOnline", sessions.size());
                counts.put("guestOnline", sessions.values().stream().filter(Objects::isNull).count());
                answer(exchange, 200, true, "\"statistics\":" + json(counts));
                break;
            default:
                answer(exchange, 404, false, "\"message\":\"No such forum\"");
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    /** A JSON object of numbers and strings. */
    private static String json(Map<String, ?> map) {
        StringBuilder json = new StringBuilder("{");
        map.forEach((name, value) -> json.append(json.length() > 1 ? "," : "").append(quote(name)).append(':')
            .append(value instanceof Number ? value.toString() : quote(value.toString())));
        return json.append('}').toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void answer(HttpExchange exchange, int status, boolean success, String fields) throws IOException {
        byte[] body = ("{\"success\":" + success + (fields == null ? "" : "," + fields) + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
