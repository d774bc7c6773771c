// Stand-in for the maker's web server (scratch-card service, user service, downloads), used by the start and the tests.
package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Function;

public class ServerStandIn {
    private final File dir;
    private final Map<String, Function<JsonObject, JsonObject>> calls = new HashMap<>();
    private HttpServer http;

    public ServerStandIn(File dataDir) {
        dir = dataDir;
        String sc = "/service/scratchcardservice.svc/", us = "/webservices/user.svc/";
        calls.put(sc + "GetLatestApk", this::latestApk);
        calls.put(sc + "AddDeviceInfo", this::addDeviceInfo);
        calls.put(sc + "updateappversion", this::updateAppVersion);
        calls.put(sc + "GetClientDetail", this::clientDetail);
        calls.put(us + "GeteLearningUpdateDetail", this::eLearningUpdates);
        calls.put(us + "RegisterUser", this::registerUser);
    }

    public void start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                File f = new File(dir, path.substring(1));
                if (path.contains("..") || !f.isFile()) send(ex, 404, "text/plain", "Not found");
                else send(ex, 200, URLConnection.guessContentTypeFromName(f.getName()), Files.readAllBytes(f.toPath()));
                return;
            }
            Function<JsonObject, JsonObject> call = calls.get(path);
            if (!"POST".equals(ex.getRequestMethod()) || call == null) {
                send(ex, 404, "text/plain", "Not found");
                return;
            }
            JsonObject in;
            try {
                in = new JsonParser().parse(new String(ex.getRequestBody().readAllBytes(), UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                send(ex, 400, "text/plain", "Malformed JSON");
                return;
            }
            try {
                send(ex, 200, "application/json", call.apply(in).toString());
            } catch (RuntimeException e) {
                send(ex, e instanceof UncheckedIOException ? 500 : 400, "text/plain", e.toString());
            }
        }
    }

    private JsonObject latestApk(JsonObject in) {
        String product = name(str(in, "ProductId")), best = null;
        String[] files = product == null ? null : new File(dir, "apk/" + product).list();
        for (String f : files == null ? new String[0] : files) {
            String v = f.substring(0, Math.max(0, f.length() - 4));
            if (f.endsWith(".apk") && v.matches("\\d+(\\.\\d+)*")
                    && compare(v, str(in, "CurrentVersion")) > 0 && (best == null || compare(v, best) > 0)) best = v;
        }
        if (best == null) return result("GetLatestApkResult", null);
        JsonObject r = new JsonObject();
        r.addProperty("Version", best);
        r.addProperty("ApkPath", "apk/" + product + "/" + best + ".apk");
        return result("GetLatestApkResult", r);
    }

    private JsonObject addDeviceInfo(JsonObject in) {
        String id = name(str(in, "DeviceId"));
        if (id != null) write("devices/" + id + ".json", in.toString());
        return result("AddDeviceInfoResult", new JsonPrimitive(id != null));
    }

    private JsonObject updateAppVersion(JsonObject in) {
        File brand = brandDir(in);
        String version = str(in, "AppVersion");
        boolean ok = brand != null && !version.isEmpty();
        if (ok) write("branding/" + brand.getName() + "/appversion.txt", version);
        return result("UpdateAppVersionResult", new JsonPrimitive(ok));
    }

    private JsonObject clientDetail(JsonObject in) {
        File brand = brandDir(in);
        if (brand == null) return result("GetClientDetailResult", null);
        File nameFile = new File(brand, "name.txt");
        JsonObject r = new JsonObject();
        r.addProperty("DisplayName", nameFile.isFile() ? read(nameFile).trim() : "null");
        String url = baseUrl() + "branding/" + URLEncoder.encode(brand.getName(), UTF_8).replace("+", "%20") + "/";
        String[][] images = {{"Logo", "logo.png"}, {"FeatureGraphics", "image1.png"}, {"FeatureGraphics1", "image2.png"}};
        for (String[] img : images) r.addProperty(img[0], new File(brand, img[1]).isFile() ? url + img[1] : "null");
        return result("GetClientDetailResult", r);
    }

    private JsonObject eLearningUpdates(JsonObject in) {
        JsonArray out = new JsonArray();
        JsonElement asked = in.get("obj");
        for (JsonElement e : asked instanceof JsonArray ? (JsonArray) asked : new JsonArray()) {
            JsonObject o = e.getAsJsonObject();
            String ssm = name(str(o, "SSMId"));
            long client = o.has("ClientVersion") ? o.get("ClientVersion").getAsLong() : 0;
            String[] files = ssm == null ? null : new File(dir, "elearning/" + ssm).list((d, n) -> n.matches("\\d+\\.json"));
            TreeMap<Long, File> newer = new TreeMap<>();
            for (String f : files == null ? new String[0] : files) {
                long v = Long.parseLong(f.substring(0, f.length() - 5));
                if (v > client) newer.put(v, new File(dir, "elearning/" + ssm + "/" + f));
            }
            for (File f : newer.values()) out.add(new JsonParser().parse(read(f)));
        }
        return result("GeteLearningUpdateDetailResult", out);
    }

    private JsonObject registerUser(JsonObject in) {
        String mobile = str(in, "MobileNo");
        String problem = str(in, "Name").trim().isEmpty() ? "Name is required"
                : !mobile.matches("\\d{10}") ? "MobileNo must be exactly 10 digits" : null;
        if (problem == null) write("registrations/" + mobile + ".json", in.toString());
        JsonObject r = result("RegisterUserResult", new JsonPrimitive(problem == null));
        r.addProperty("Message", problem == null ? "Registered" : problem);
        return r;
    }

    private File brandDir(JsonObject in) {
        String licence = name(str(in, "LicenceNumber"));
        File f = licence == null ? null : new File(dir, "branding/" + licence);
        return f != null && f.isDirectory() ? f : null;
    }

    private static JsonObject result(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value == null ? JsonNull.INSTANCE : value);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The value when usable as one file or folder name, else null. */
    private static String name(String s) {
        return s.isEmpty() || s.equals(".") || s.contains("..") || s.contains("/") || s.contains("\\") ? null : s;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(i < x.length ? Long.parseLong(x[i]) : 0, i < y.length ? Long.parseLong(y[i].trim()) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void write(String rel, String text) {
        File f = new File(dir, rel);
        try {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), text.getBytes(UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type + "; charset=utf-8", body.getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
