/*
 * Stand-in for the video lookup service that the Facebook screen asks, which can't be reached here.
 * Started in-process on 127.0.0.1 by the tests and the start. GET <PATH>?url=<page> fetches the page
 * and answers {"links":[{"url","type","size","quality"},...]} from its <video src> and
 * <source src type> elements; a page that can't be fetched or holds no video source gets an error.
 */
package videolookup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class VideoLookupServer {
    public static final String PATH = "/system/apii.php";

    /**
     * Starts the service on a free port and returns the lookup address, to which a page link is
     * appended.
     */
    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, VideoLookupServer::lookup);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH + "?url=";
    }

    private static void lookup(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        int status = 200;
        String body;
        try {
            String page = URLDecoder.decode(query.substring(query.indexOf("url=") + 4), "UTF-8");
            Document document = Jsoup.connect(page).get();
            JsonArray links = new JsonArray();
            for (Element source : document.select("video[src], video source[src]")) {
                String url = source.absUrl("src");
                String type = source.attr("type");
                if (type.isEmpty()) {
                    String path = new URL(url).getPath();
                    type = path.substring(path.lastIndexOf('.') + 1);
                }
                JsonObject link = new JsonObject();
                link.addProperty("url", url);
                link.addProperty("type", type);
                link.addProperty("size", String.valueOf(contentLength(url)));
                link.addProperty("quality", source.attr("label"));
                links.add(link);
            }
            if (links.size() == 0) {
                status = 404;
                body = "{\"error\":\"no video source\"}";
            } else {
                JsonObject answer = new JsonObject();
                answer.add("links", links);
                body = answer.toString();
            }
        } catch (IOException | RuntimeException e) {
            status = 502;
            body = "{\"error\":\"page can't be fetched\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static long contentLength(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("HEAD");
        try {
            return connection.getContentLengthLong();
        } finally {
            connection.disconnect();
        }
    }
}
