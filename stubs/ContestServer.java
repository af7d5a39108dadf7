// Stand-in for the contest web site, www.contest-site.example (Mailer.WWW_SERVER), on 127.0.0.1
// port 80 (Mailer.PORT). It serves site/, and takes the url-encoded form that Mailer posts at
// Mailer.CGISCRIPT: each entry's fields and its painting (field "painting", a base64 PNG) are
// saved under submissions/, and the answer says what was saved.
// Run it from the project's folder: java stubs/ContestServer.java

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
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class ContestServer {

    static final String CGISCRIPT = "/cgi-bin/apps.dll/global/submit.dll";
    static final Path SITE = Paths.get("site");
    static final Path SUBMISSIONS = Paths.get("submissions");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", ContestServer::serve);
        server.createContext(CGISCRIPT, ContestServer::submit);
        server.start();
        System.out.println("Contest site stand-in on http://127.0.0.1:80/, serving " + SITE.toAbsolutePath());
    }

    static void serve(HttpExchange ex) throws IOException {
        Path file = SITE.resolve("." + ex.getRequestURI().getPath()).normalize();
        if (!file.startsWith(SITE) || !Files.isRegularFile(file)) {
            answer(ex, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".jnlp") ? "application/x-java-jnlp-file"
            : name.endsWith(".jar") ? "application/java-archive"
            : name.endsWith(".gif") ? "image/gif"
            : name.endsWith(".au") ? "audio/basic"
            : name.endsWith(".html") ? "text/html" : "application/octet-stream";
        answer(ex, 200, type, Files.readAllBytes(file));
    }

    static void submit(HttpExchange ex) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String entry = "entry-" + System.currentTimeMillis();
        StringBuilder saved = new StringBuilder();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            if (!f.getKey().equals("painting")) {
                saved.append(f.getKey()).append('=').append(f.getValue()).append('\n');
            }
        }
        byte[] png;
        try {
            png = Base64.getDecoder().decode(fields.getOrDefault("painting", ""));
        } catch (IllegalArgumentException e) {
            answer(ex, 400, "text/plain", ("Bad painting: " + e.getMessage() + "\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        Files.createDirectories(SUBMISSIONS);
        Files.writeString(SUBMISSIONS.resolve(entry + ".txt"), saved);
        if (png.length > 0) {
            Files.write(SUBMISSIONS.resolve(entry + ".png"), png);
            saved.append("painting=").append(SUBMISSIONS.resolve(entry + ".png")).append('\n');
        }
        System.out.print("Saved " + entry + "\n" + saved);
        answer(ex, 200, "text/plain", ("Saved " + entry + "\n" + saved).getBytes(StandardCharsets.UTF_8));
    }

    static void answer(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }
}
