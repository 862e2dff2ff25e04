/*
 * Stand-in for the game's score server, which can't be had here: a small HTTP server on
 * 127.0.0.1 that answers the three upload steps from what it is sent.
 *   pn alone: registers a phone number (digits, with an optional leading '+') with a new
 *     password, printed here in place of the SMS; answers 1, or 0 for anything else.
 *   pn, pw and gid: a registered phone with its password answers 1|<user id>; else 0.
 *   pm, uid, gid, vc, sc and f: keeps the best score of a known uid and answers its rank
 *     among the kept scores, 1 for the best; an unknown uid answers 0.
 * Start: java -cp target/MainMidlet-stubs.jar ScoreServer [port [file]], port 18080 and file
 * score-server.txt by default. The file keeps the phones and best scores across restarts, a line
 * each: phone, password, user id and the best score if any. start(port) alone keeps them in memory.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ScoreServer {

    public static final Map<String, String> passwords = new HashMap<>();
    public static final Map<String, String> userIds = new HashMap<>();
    public static final Map<String, Integer> bestScores = new HashMap<>();
    private static final Random random = new Random();
    private static Path file;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ScoreServer::handle);
        server.start();
        System.out.println("Score server on http://127.0.0.1:" + port + "/");
        return server;
    }

    public static void main(String[] args) throws IOException {
        file = Paths.get(args.length > 1 ? args[1] : "score-server.txt");
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file)) {
                String[] fields = line.split(" ");
                passwords.put(fields[0], fields[1]);
                userIds.put(fields[0], fields[2]);
                if (fields.length > 3) {
                    bestScores.put(fields[2], Integer.valueOf(fields[3]));
                }
            }
        }
        System.out.println("Keeping the phones and scores in " + file.toAbsolutePath());
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body = answer(readForm(exchange.getRequestBody())).getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            bytes.write(b);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void save() throws IOException {
        if (file == null) {
            return;
        }
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, String> entry : passwords.entrySet()) {
            String uid = userIds.get(entry.getKey());
            Integer best = bestScores.get(uid);
            lines.add(entry.getKey() + " " + entry.getValue() + " " + uid + (best == null ? "" : " " + best));
        }
        Files.write(file, lines);
    }

    static synchronized String answer(Map<String, String> form) throws IOException {
        String phone = form.get("pn");
        if (phone != null && form.size() == 1) {
            if (!phone.matches("\\+?[0-9]+")) {
                return "0";
            }
            String password = String.valueOf(1000 + random.nextInt(9000));
            passwords.put(phone, password);
            userIds.putIfAbsent(phone, "player" + (userIds.size() + 1));
            save();
            System.out.println("SMS to " + phone + ": your password is " + password);
            return "1";
        }
        if (phone != null && form.containsKey("pw") && form.containsKey("gid")) {
            String password = passwords.get(phone);
            return password != null && password.equals(form.get("pw")) ? "1|" + userIds.get(phone) : "0";
        }
        String uid = form.get("uid");
        if (uid == null || !userIds.containsValue(uid) || !form.containsKey("sc")) {
            return "0";
        }
        int score = Integer.parseInt(form.get("sc"));
        int best = bestScores.merge(uid, score, Math::max);
        save();
        int rank = 1;
        for (int other : bestScores.values()) {
            if (other > best) {
                rank++;
            }
        }
        System.out.println("Score " + score + " from " + uid + ": rank " + rank);
        return String.valueOf(rank);
    }
}
