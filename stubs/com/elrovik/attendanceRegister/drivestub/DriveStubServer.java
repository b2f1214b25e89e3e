/*
 * Stand-in for Google's Drive v3 server, which cannot be reached here: a small HTTP server on the
 * loopback address that keeps files in memory and answers the requests DriveServiceHelper makes
 * through the Drive client: files.list (q "name = '...'", spaces), files.create and files.update
 * with a multipart upload (metadata JSON, then the media), and files.get with alt=media (which
 * the client sends to the download/ path). Every
 * request needs a bearer token. Point the Drive client at getRootUrl() (its rootUrl setting).
 * Run alone: java ... com.elrovik.attendanceRegister.drivestub.DriveStubServer PORT
 */
package com.elrovik.attendanceRegister.drivestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveStubServer {

    private static final String FILES_PATH = "/drive/v3/files";
    private static final String UPLOAD_PATH = "/upload/drive/v3/files";
    private static final String DOWNLOAD_PATH = "/download/drive/v3/files";
    private static final String APP_DATA_FOLDER = "appDataFolder";
    private static final Pattern NAME_QUERY = Pattern.compile("\\s*name\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'\\s*");

    private final HttpServer server;
    /**
     * Requests are handled on several threads, so a download whose body the client has not read
     * yet holds up no other request.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** By id, in the order the files were created. Guarded by this server. */
    private final Map<String, StoredFile> files = new LinkedHashMap<>();

    private DriveStubServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts a server on 127.0.0.1 at the port (0 picks a free one).
     */
    public static DriveStubServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        DriveStubServer driveServer = new DriveStubServer(httpServer);
        httpServer.createContext("/", driveServer::handle);
        httpServer.setExecutor(driveServer.executor);
        httpServer.start();
        return driveServer;
    }

    /**
     * The root URL for the Drive client, ending in "/".
     */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    public static void main(String[] args) throws IOException {
        DriveStubServer driveServer = start(Integer.parseInt(args[0]));
        System.out.println(driveServer.getRootUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readBody(exchange);
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // Any header starting with Bearer passes here, whatever the token; Drive itself checks
            // the token and answers 401 for a bad one.
            if (authorization == null || !authorization.startsWith("Bearer ")) {
                sendError(exchange, 401, "Request is missing required authentication credential.");
                return;
            }
            // The client sends PATCH as a POST that names the method in this header.
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            String method = override != null ? override : exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            // This stub knows only these four routes. Drive also accepts uploadType media and
            // resumable and serves files.get metadata, all of which end in the 404 below here.
            if (method.equals("GET") && path.equals(FILES_PATH)) {
                list(exchange, query);
            } else if (method.equals("GET") && path.startsWith(DOWNLOAD_PATH + "/")
                    && "media".equals(query.get("alt"))) {
                download(exchange, path.substring(DOWNLOAD_PATH.length() + 1));
            } else if (method.equals("POST") && path.equals(UPLOAD_PATH)
                    && "multipart".equals(query.get("uploadType"))) {
                upload(exchange, null, body);
            } else if (method.equals("PATCH") && path.startsWith(UPLOAD_PATH + "/")
                    && "multipart".equals(query.get("uploadType"))) {
                upload(exchange, path.substring(UPLOAD_PATH.length() + 1), body);
            } else {
                sendError(exchange, 404, "Not Found");
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized void list(HttpExchange exchange, Map<String, String> query) throws IOException {
        String name = null;
        String q = query.get("q");
        if (q != null) {
            Matcher matcher = NAME_QUERY.matcher(q);
            // Drive's query language also takes and, or, contains and trashed terms; this stub
            // accepts only a single name equality and answers 400 for anything else.
            if (!matcher.matches()) {
                sendError(exchange, 400, "Invalid Value");
                return;
            }
            name = matcher.group(1).replaceAll("\\\\(.)", "$1");
        }
        List<String> spaces = List.of(query.getOrDefault("spaces", "drive").split(","));
        JsonArray found = new JsonArray();
        for (StoredFile file : files.values()) {
            if ((name == null || name.equals(file.name)) && spaces.contains(file.space())) {
                found.add(file.toJson());
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("kind", "drive#fileList");
        response.add("files", found);
        // The fields and pageSize parameters are ignored here: every match comes back in one page
        // with all its properties, while Drive pages results and returns only the fields asked for
        // or its default set.
        sendJson(exchange, 200, response);
    }

    private void download(HttpExchange exchange, String id) throws IOException {
        StoredFile file;
        byte[] content;
        synchronized (this) {
            file = files.get(id);
            content = file == null ? null : file.content;
        }
        if (file == null) {
            sendError(exchange, 404, "File not found: " + id + ".");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", file.mimeType);
        send(exchange, 200, content);
    }

    /**
     * Creates a file (id null) or replaces the content of file id; the metadata part may give a
     * new name, and on creation the parents and MIME type.
     */
    private synchronized void upload(HttpExchange exchange, String id, byte[] body) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        List<Part> parts = parseMultipart(body, contentType);
        if (parts.size() != 2) {
            sendError(exchange, 400, "Multipart body must have metadata and media parts.");
            return;
        }
        JsonObject metadata = JsonParser.parseString(
                new String(parts.get(0).content, StandardCharsets.UTF_8)).getAsJsonObject();
        StoredFile file;
        if (id == null) {
            file = new StoredFile();
            file.id = UUID.randomUUID().toString().replace("-", "");
            file.name = "Untitled";
            file.mimeType = metadata.has("mimeType") ? metadata.get("mimeType").getAsString()
                    : parts.get(1).headers.getOrDefault("content-type", "application/octet-stream");
            // Parents are read only on creation; an update here ignores them, and the addParents
            // and removeParents parameters Drive uses to move a file are not read at all.
            if (metadata.has("parents")) {
                for (JsonElement parent : metadata.getAsJsonArray("parents")) {
                    file.parents.add(parent.getAsString());
                }
            }
            files.put(file.id, file);
        } else {
            file = files.get(id);
            if (file == null) {
                sendError(exchange, 404, "File not found: " + id + ".");
                return;
            }
        }
        if (metadata.has("name")) {
            file.name = metadata.get("name").getAsString();
        }
        file.content = parts.get(1).content;
        file.modifiedTime = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
        sendJson(exchange, 200, file.toJson());
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return in.readAllBytes();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /**
     * Splits a multipart/related body at its boundary. Each part is header lines, a blank line,
     * then the content up to the CRLF before the next delimiter.
     */
    private static List<Part> parseMultipart(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        Matcher boundaryMatcher = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!boundaryMatcher.find()) {
            return parts;
        }
        byte[] delimiter = ("--" + boundaryMatcher.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            // Skips the CRLF after the delimiter and drops the one before the next.
            String partText = new String(body, partStart + 2, next - partStart - 4, StandardCharsets.ISO_8859_1);
            int headersEnd = partText.indexOf("\r\n\r\n");
            Part part = new Part();
            for (String line : partText.substring(0, Math.max(headersEnd, 0)).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    part.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            part.content = partText.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
            parts.add(part);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * Drive's error body also carries an errors array and a status; this stub sends only code and
     * message.
     */
    private static void sendError(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject response = new JsonObject();
        response.add("error", error);
        sendJson(exchange, code, response);
    }

    private static void sendJson(HttpExchange exchange, int code, JsonObject json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(exchange, code, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] content) throws IOException {
        // A length of -1 tells the server there is no body; 0 would mean chunked.
        exchange.sendResponseHeaders(code, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    private static class Part {
        final Map<String, String> headers = new HashMap<>();
        byte[] content;
    }

    private static class StoredFile {
        String id;
        String name;
        String mimeType;
        final List<String> parents = new ArrayList<>();
        String modifiedTime;
        byte[] content;

        /**
         * Files whose parent is appDataFolder live in that space, all others in "drive".
         */
        String space() {
            return parents.contains(APP_DATA_FOLDER) ? APP_DATA_FOLDER : "drive";
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("kind", "drive#file");
            json.addProperty("id", id);
            json.addProperty("name", name);
            json.addProperty("mimeType", mimeType);
            JsonArray parentIds = new JsonArray();
            parents.forEach(parentIds::add);
            json.add("parents", parentIds);
            json.addProperty("modifiedTime", modifiedTime);
            json.addProperty("size", String.valueOf(content.length));
            return json;
        }
    }
}
