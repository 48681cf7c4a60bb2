/*
 * Builds its responses from data loaded once in the constructor, which binds a loopback port,
 * turns the relative dates into times counted from its start, and starts serving before it
 * returns. One handler logs each request, then dispatches on the path; a JSON or runtime failure
 * answers 400 with the exception text. startForApp publishes the address through system
 * properties, which the app sees only if it reads them afterwards; stop ends serving without
 * waiting.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Local stand-in for the servers the app calls, on a free loopback port, working on the data files
 * in stubs/server/data:
 * <ul>
 * <li>the contacts backend: GET /api/contact/getContacts, GET /api/contact/getUpdatedContacts/T
 * (contacts whose modifiedDate is after T), POST /api/statistics/EVENT/ID,
 * POST /api/contact/favorite, GET /api/patreon/supporters, GET /logos/NAME (a placeholder PNG);</li>
 * <li>the search service: POST /1/indexes/contacts/query with {"query": ...}: visible contacts
 * holding every word of the query in their name, aliases, numbers or website, the first 20 as
 * hits and the count of all as nbHits;</li>
 * <li>the blog's news feed: GET /feed/?paged=N, RSS with ten articles a page, 404 past the last.</li>
 * </ul>
 * In contacts.json a date of 0 or less counts days back from the server's start; "{base}" in a
 * logo address stands for the server's own address. Every request is recorded in received().
 */
public class StubServer {

    private static final Path DATA = Paths.get("stubs", "server", "data");
    private static final int NEWS_PAGE_SIZE = 10;
    private static final int HITS_PER_PAGE = 20;
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final HttpServer server;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final JSONArray contacts;
    private final JSONArray news;
    private final String supporters;

    public StubServer() throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        contacts = new JSONArray(read("contacts.json").replace("{base}", url()));
        long now = System.currentTimeMillis();
        for (int index = 0; index < contacts.length(); index++) {
            JSONObject contact = contacts.getJSONObject(index);
            for (String date : new String[]{"creationDate", "modifiedDate"}) {
                if (contact.getLong(date) <= 0) {
                    contact.put(date, now + contact.getLong(date) * DAY);
                }
            }
        }
        news = new JSONArray(read("news.json"));
        supporters = read("supporters.html");
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server and points the app's address settings at it. */
    public static StubServer startForApp() throws IOException, JSONException {
        StubServer stub = new StubServer();
        System.setProperty("freeNumbers.backendUrl", stub.url());
        System.setProperty("freeNumbers.searchUrl", stub.url());
        System.setProperty("freeNumbers.newsUrl", stub.url() + "/feed/");
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** "METHOD path body" of each request, oldest first. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The contacts as the feed serves them. */
    public JSONArray contacts() {
        return contacts;
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        try {
            if (path.equals("/api/contact/getContacts")) {
                reply(exchange, 200, "application/json", contacts.toString());
            } else if (path.startsWith("/api/contact/getUpdatedContacts/")) {
                long since = Long.parseLong(path.substring(path.lastIndexOf('/') + 1));
                JSONArray updated = new JSONArray();
                for (int index = 0; index < contacts.length(); index++) {
                    if (contacts.getJSONObject(index).getLong("modifiedDate") > since) {
                        updated.put(contacts.getJSONObject(index));
                    }
                }
                reply(exchange, 200, "application/json", updated.toString());
            } else if (path.startsWith("/api/statistics/") || path.equals("/api/contact/favorite")) {
                reply(exchange, 200, "text/plain", "OK");
            } else if (path.equals("/api/patreon/supporters")) {
                reply(exchange, 200, "text/html; charset=utf-8", supporters);
            } else if (path.startsWith("/logos/")) {
                reply(exchange, 200, "image/png", logo(path));
            } else if (path.equals("/1/indexes/contacts/query")) {
                reply(exchange, 200, "application/json", search(new JSONObject(body).getString("query")));
            } else if (path.equals("/feed/")) {
                String page = newsPage(query == null ? 1 : Integer.parseInt(query.replace("paged=", "")));
                reply(exchange, page == null ? 404 : 200, "application/rss+xml; charset=utf-8", page == null ? "" : page);
            } else {
                reply(exchange, 404, "text/plain", "Not found");
            }
        } catch (JSONException | RuntimeException e) {
            reply(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    private String search(String query) throws JSONException {
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        JSONArray hits = new JSONArray();
        int nbHits = 0;
        for (int index = 0; index < contacts.length(); index++) {
            JSONObject contact = contacts.getJSONObject(index);
            String text = (contact.getString("name") + " " + contact.getString("aliases") + " "
                    + contact.getString("phone") + " " + contact.getString("paidPhone")
                    + " " + contact.getString("website")).toLowerCase(Locale.ROOT);
            boolean matches = contact.getBoolean("visibility");
            for (String word : words) {
                matches &= text.contains(word);
            }
            if (matches) {
                nbHits++;
            }
            if (matches && hits.length() < HITS_PER_PAGE) {
                hits.put(new JSONObject()
                        .put("objectID", String.valueOf(contact.getInt("id")))
                        .put("name", contact.getString("name"))
                        .put("phone", contact.getString("phone"))
                        .put("paidNumber", contact.getString("paidPhone"))
                        .put("phoneAdditionalInfo", contact.getString("phoneAdditionalInfo")));
            }
        }
        return new JSONObject()
                .put("queryID", UUID.randomUUID().toString().replace("-", ""))
                .put("hits", hits)
                .put("nbHits", nbHits)
                .toString();
    }

    private String newsPage(int page) throws JSONException {
        int from = (page - 1) * NEWS_PAGE_SIZE;
        if (page < 1 || from >= news.length()) {
            return null;
        }
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\"><channel><title>Безплатни номера</title>");
        for (int index = from; index < Math.min(news.length(), from + NEWS_PAGE_SIZE); index++) {
            JSONObject article = news.getJSONObject(index);
            rss.append("<item><title>").append(escape(article.getString("title"))).append("</title><link>")
                    .append(escape(article.getString("link"))).append("</link><pubDate>")
                    .append(escape(article.getString("pubDate"))).append("</pubDate></item>");
        }
        return rss.append("</channel></rss>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A 48 px square in a colour taken from the logo's name. */
    private static byte[] logo(String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        reply(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
