// Stand-in for the analytics log server that AcLogUploader posts to: keeps and prints what it gets.
package logserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/** HTTP server on 127.0.0.1: gunzips each POST body, keeps and prints its lines, answers 200. */
public class LogServer {
    private final HttpServer server;
    private final BlockingQueue<List<String>> posts = new LinkedBlockingQueue<>();

    public LogServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/client/";
    }

    /** The lines of the next POST, waiting up to millis for it; null if none came. */
    public List<String> nextPost(long millis) throws InterruptedException {
        return posts.poll(millis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 405;
        if ("POST".equals(exchange.getRequestMethod())) {
            try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
                List<String> lines = Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"));
                lines.forEach(System.out::println);
                posts.add(lines);
                status = 200;
            } catch (IOException e) {
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        LogServer server = new LogServer(Integer.parseInt(args[0]));
        System.out.println("LogServer listening on " + server.getUrl());
    }
}
