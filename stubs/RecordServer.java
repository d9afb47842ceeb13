// A plain stand-in for the game's record server, which cannot be had. A small Java SE program:
//   java stubs/RecordServer.java PORT
// It listens on 127.0.0.1:PORT for GET /record?played=N&won=N&country=NAME, keeps every record it
// is sent (in memory, while it runs) and answers with the record's place among them: a higher
// winning percentage ranks first, then more bouts won.

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordServer {

    public static void main(final String[] args) throws IOException {
        final int port = Integer.parseInt(args[0]);
        final List<int[]> records = new ArrayList<>();
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/record", exchange -> {
            int status = 200;
            String answer;
            try {
                final Map<String, String> query = new HashMap<>();
                for (final String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                    final int equals = pair.indexOf('=');
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
                final int played = Integer.parseInt(query.get("played"));
                final int won = Integer.parseInt(query.get("won"));
                final String country = query.get("country");
                if (played < 1 || won < 0 || won > played || country == null || country.isEmpty()) {
                    throw new IllegalArgumentException();
                }
                final int place;
                final int count;
                synchronized (records) {
                    records.add(new int[] { played, won });
                    int better = 0;
                    for (final int[] other : records) {
                        final long difference = (long) other[1] * played - (long) won * other[0];
                        if (difference > 0 || (difference == 0 && other[1] > won)) {
                            ++better;
                        }
                    }
                    place = better + 1;
                    count = records.size();
                }
                System.out.println("record: " + country + ", played " + played + ", won " + won + ", place " + place + " of " + count);
                answer = "Thank you, " + country + "! Your record of " + won + " won in " + played + " is number " + place + " of " + count + ".";
            }
            catch (RuntimeException | java.io.UnsupportedEncodingException e) {
                status = 400;
                answer = "Bad record.";
            }
            final byte[] body = answer.getBytes(StandardCharsets.US_ASCII);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("record server listening on 127.0.0.1:" + port);
    }
}
