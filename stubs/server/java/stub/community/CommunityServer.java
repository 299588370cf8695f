package stub.community;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the community server (hosts 203.0.113.10 and 203.0.113.1: /community/rest/... and
 * /community/restV101/...). State lives in memory, seeded from stubs/server/data/community.json
 * (or the file named by -Dlido.serverData). It also answers the map geocoder (/geocoder) and serves
 * a generated solid PNG for any image path. Each area's endpoints are in its own *Api class.
 */
public class CommunityServer {

    interface Api {
        JsonObject call(Req r);
    }

    /** A refused request: errorCode and errorMsg. */
    static class Refused extends RuntimeException {
        final String code;

        Refused(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: flat form fields and the JSON `params` envelope's fields in one object. */
    static class Req {
        final JsonObject p = new JsonObject();
        final Map<String, byte[]> files = new HashMap<>();
        /** The caller's resident record, on endpoints that take a token. */
        JsonObject resident;

        String s(String name) {
            JsonElement e = p.get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final JsonObject db;
    private final Map<String, Api> apis = new HashMap<>();
    private final Set<String> withToken = new HashSet<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Random random = new Random();
    private int lastId = 100000;
    private HttpServer http;
    /** Uploaded images by path after /community/, served back as they came. */
    private final Map<String, byte[]> uploads = new HashMap<>();

    public CommunityServer() throws IOException {
        String data = System.getProperty("lido.serverData", "stubs/server/data/community.json");
        db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(data)), StandardCharsets.UTF_8)).getAsJsonObject();
        // each area may seed its own keys from community-<area>.json beside the main file
        try (DirectoryStream<Path> more = Files.newDirectoryStream(Paths.get(data).toAbsolutePath().getParent(), "community-*.json")) {
            for (Path f : more) {
                JsonParser.parseString(new String(Files.readAllBytes(f), StandardCharsets.UTF_8)).getAsJsonObject().entrySet()
                        .forEach(e -> db.add(e.getKey(), e.getValue()));
            }
        }
        ResidentApi.add(this);
        CommunityApi.add(this);
        InfoApi.add(this);
        WorkApi.add(this);
        VoteApi.add(this);
        FaultApi.add(this);
        DecorationApi.add(this);
        EstateApi.add(this);
        HomeApi.add(this);
        EventApi.add(this);
        DoorApi.add(this);
        ProfileApi.add(this);
        PaymentApi.add(this);
        ShopApi.add(this);
    }

    /** path: after /community/ (e.g. "rest/resident/login"); token: the caller must carry a known token. */
    void on(String path, boolean token, Api api) {
        apis.put(path, api);
        if (token) withToken.add(path);
    }

    /** Starts on 127.0.0.1:port (0: a free port). */
    public static CommunityServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        CommunityServer s = new CommunityServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The captcha last issued for this phone and captcha_type, as the SMS would carry it. */
    public synchronized String captcha(String mobileNo, String type) {
        return captchas.get(mobileNo + "/" + type);
    }

    public static void main(String[] args) throws IOException {
        CommunityServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("community stand-in on http://127.0.0.1:" + s.port());
    }

    // ---- state helpers for the Api classes

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", "0000");
        o.addProperty("errorMsg", "");
        return o;
    }

    static Refused refuse(String msg) {
        return new Refused("1001", msg);
    }

    JsonArray list(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** The first item of db list `name` whose fields equal the given name/value pairs, or null. */
    JsonObject find(String name, String... pairs) {
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            boolean match = true;
            for (int i = 0; i < pairs.length && match; i += 2) {
                match = o.has(pairs[i]) && !o.get(pairs[i]).isJsonNull() && o.get(pairs[i]).getAsString().equals(pairs[i + 1]);
            }
            if (match) return o;
        }
        return null;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Copies the request's non-empty fields into o. */
    static void copy(Req r, JsonObject o, String... names) {
        for (String n : names) {
            String v = r.s(n);
            if (v != null && !v.isEmpty()) o.addProperty(n, v);
        }
    }

    /** Keeps an uploaded image under upload/<folder>/ and answers the URL the app loads it from. */
    String upload(String folder, byte[] img) {
        boolean jpeg = img.length > 1 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8;
        String path = "upload/" + folder + "/" + newId() + (jpeg ? ".jpg" : ".png");
        uploads.put(path, img);
        return "http://203.0.113.10/community/" + path;
    }

    String newId() {
        return String.valueOf(++lastId);
    }

    String issueToken(JsonObject resident) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(resident, "resident_id"));
        return token;
    }

    void issueCaptcha(String mobileNo, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(mobileNo + "/" + type, code);
        // The code goes only to the console, where the real server sends it by SMS, and captcha()
        // hands back the same code.
        System.out.println("短信验证码 " + mobileNo + " (" + type + "): " + code);
    }

    /** Refuses unless code is the one issued for this phone and type; a matched code is used up. */
    void useCaptcha(String mobileNo, String type, String code) {
        if (code == null || !code.equals(captchas.get(mobileNo + "/" + type))) throw refuse("验证码错误");
        captchas.remove(mobileNo + "/" + type);
    }

    // ---- HTTP

    private synchronized void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().replaceFirst("^/(community/)?", "");
        try {
            Api api = apis.get(path);
            if (api != null) {
                Req r = request(x);
                JsonObject reply;
                try {
                    if (withToken.contains(path)) {
                        String id = tokens.get(r.s("token"));
                        r.resident = id == null ? null : find("residents", "resident_id", id);
                        if (r.resident == null) throw new Refused("9989", "登录已失效，请重新登录");
                    }
                    reply = api.call(r);
                } catch (Refused e) {
                    reply = new JsonObject();
                    reply.addProperty("errorCode", e.code);
                    reply.addProperty("errorMsg", e.getMessage());
                }
                System.out.println(path + " -> " + str(reply, "errorCode"));
                send(x, 200, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (uploads.containsKey(path)) {
                send(x, 200, path.endsWith(".jpg") ? "image/jpeg" : "image/png", uploads.get(path));
            } else if (path.matches("(?i).*\\.(png|jpe?g|gif)")) {
                send(x, 200, "image/png", png(path));
            } else {
                send(x, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query string, then the body (url-encoded or multipart); a `params` field's JSON envelope and its data are merged in. */
    private static Req request(HttpExchange x) throws IOException {
        Req r = new Req();
        form(r, x.getRequestURI().getRawQuery());
        byte[] body = x.getRequestBody().readAllBytes();
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && b.find()) {
            multipart(r, new String(body, StandardCharsets.ISO_8859_1), b.group(1));
        } else {
            form(r, new String(body, StandardCharsets.UTF_8));
        }
        String params = r.s("params");
        if (params != null && params.startsWith("{")) {
            JsonObject env = JsonParser.parseString(params).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : env.entrySet()) {
                if (e.getValue().isJsonObject() && e.getKey().equals("data")) {
                    e.getValue().getAsJsonObject().entrySet().forEach(d -> r.p.add(d.getKey(), d.getValue()));
                } else {
                    r.p.add(e.getKey(), e.getValue());
                }
            }
        }
        return r;
    }

    private static void form(Req r, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.p.addProperty(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(Req r, String body, String boundary) {
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) continue;
            byte[] content = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, head).contains("filename=")) {
                r.files.put(name.group(1), content);
            } else {
                r.p.addProperty(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    /** A solid PNG whose colour follows from the path, so different images look different. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, c.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
