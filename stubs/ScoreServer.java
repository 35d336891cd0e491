/*
 * Stand-in for the game's online score server, which can't be had here. Start it with
 * `java stubs/ScoreServer.java <the game's .jad>`: it listens on loopback at the port of the JAD's
 * Score-URL and keeps the submitted names and scores in memory. A POST with "name~|score~|" adds
 * an entry; every answer is the best ten in that form, or "null\n\nnull" while there are none.
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer {

    public static void main(String[] args) throws Exception {
        URI uri = null;
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            if (line.startsWith("Score-URL:")) {
                uri = URI.create(line.substring(10).trim());
            }
        }
        List<String[]> scores = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            StringBuilder answer = new StringBuilder();
            synchronized (scores) {
                if ("POST".equals(exchange.getRequestMethod())) {
                    String[] fields = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("~\\|");
                    scores.add(new String[] { fields[0], String.valueOf(Integer.parseInt(fields[1])) });
                    scores.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
                }
                for (int i = 0; i < Math.min(10, scores.size()); i++) {
                    answer.append(scores.get(i)[0]).append("~|").append(scores.get(i)[1]).append("~|");
                }
            }
            byte[] body = (answer.length() == 0 ? "null\n\nnull" : answer.toString()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("score server listening at " + uri);
    }
}
