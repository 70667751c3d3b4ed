// Stands in for the app's backend server (API.BASE_URL: the app.server API, image uploads, file downloads and
// the HTML pages) and for the map web service (API.GAODE_URL: input tips and the static map image), on 127.0.0.1.
package backend;

import cn.sinata.util.DES;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer {

    /** The system properties API.kt reads for its base URLs. */
    public static final String BASE_URL = "hxlsdx.baseUrl", MAP_URL = "hxlsdx.mapUrl";
    static final String SMS_PREFIX = "hxlsdx.sms.";

    private final BackendStore store;
    private final String base;

    private BackendServer(BackendStore store, String base) {
        this.store = store;
        this.base = base;
    }

    /**
     * Starts the stand-in once per JVM on a free loopback port and sets the system properties API.kt reads;
     * returns the base URL. The "started" state lives in the system properties, which every Robolectric
     * sandbox class loader shares, so call this before the app's API object is first touched.
     */
    public static String start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(BASE_URL) == null) {
                final Object[] box = new Object[2];
                // The dispatcher thread inherits daemon status from the thread that starts the server.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                            String host = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
                            final BackendServer server = new BackendServer(new BackendStore(host + "huaxi/"), host + "huaxi/");
                            http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
                                public void handle(HttpExchange ex) throws IOException {
                                    server.handle(ex);
                                }
                            });
                            http.start();
                            box[1] = server.store;
                            box[0] = host;
                        } catch (Exception e) {
                            box[0] = e;
                        }
                    }
                });
                t.setDaemon(true);
                t.start();
                try {
                    t.join();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                if (!(box[0] instanceof String)) throw new IllegalStateException("backend stand-in", (Exception) box[0]);
                System.setProperty(BASE_URL, box[0] + "huaxi/");
                System.setProperty(MAP_URL, box[0] + "amap/v3/");
                shareTables((BackendStore) box[1]);
            }
            return System.getProperty(BASE_URL);
        }
    }

    // ----- the store's tables for tests (shared through the system properties, as every sandbox sees them)
    private static final String TABLES = "hxlsdx.backend.tables";

    private static void shareTables(final BackendStore store) {
        System.getProperties().put(TABLES, new java.util.function.Function<String, String>() {
            public String apply(String name) {
                return store.tableJson(name);
            }
        });
    }

    /** A copy of one table of the store (e.g. "examRecords"), for a test to check what the app wrote. */
    @SuppressWarnings("unchecked")
    public static com.google.gson.JsonArray table(String name) {
        start();
        String json = ((java.util.function.Function<String, String>) System.getProperties().get(TABLES)).apply(name);
        return new com.google.gson.JsonParser().parse(json).getAsJsonArray();
    }

    private static final String FAIL = "hxlsdx.fail", CALL = "hxlsdx.call ";

    /** The next call of this API path fails with HTTP 500, as a server fault or a dropped connection would. */
    public static void failNext(String path) {
        System.setProperty(FAIL, path);
    }

    /** The parameters of the last call of this API path since the last take (null if none), cleared. */
    public static Map<String, String> takeCall(String path) {
        Object plain = System.getProperties().remove(CALL + path);
        return plain == null ? null : params((String) plain);
    }

    /** The last SMS code the stand-in sent to this phone (null if none is pending). */
    public static String smsCode(String phone) {
        return System.getProperty(SMS_PREFIX + phone);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/huaxi/app.server")) {
                json(ex, api(q.get("key")));
            } else if (path.equals("/huaxi/app/system/uploadImages")) {
                json(ex, upload(ex));
            } else if (path.equals("/huaxi/app/system/getHtml")) {
                send(ex, 200, "text/html; charset=utf-8", store.html(q.get("type")));
            } else if (path.equals("/huaxi/app/system/getNoticeInfo")) {
                send(ex, 200, "text/html; charset=utf-8", store.noticeHtml(q.get("id")));
            } else if (path.startsWith("/huaxi/files/")) {
                String name = path.substring("/huaxi/files/".length());
                byte[] data = store.file(name);
                if (data == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream", data);
            } else if (path.startsWith("/huaxi/img/")) {
                send(ex, 200, "image/png", png(96, 96, path.hashCode()));
            } else if (path.equals("/amap/v3/assistant/inputtips")) {
                json(ex, store.inputTips(q.get("keywords"), q.get("city")));
            } else if (path.equals("/amap/v3/staticmap")) {
                String[] size = (q.containsKey("size") ? q.get("size") : "400*200").split("\\*");
                send(ex, 200, "image/png", png(Math.min(Integer.parseInt(size[0]), 1024),
                        Math.min(Integer.parseInt(size[1]), 1024), 0x9fc5e8));
            } else {
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One app.server call: decrypt the key, dispatch on its server=, wrap the answer. */
    private JsonObject api(String key) {
        JsonObject out = new JsonObject();
        try {
            if (key == null) throw new BackendStore.Fail(400, "缺少参数key");
            String plain = DES.decryptDES(key);
            Map<String, String> p = params(plain);
            System.setProperty(CALL + p.get("server"), plain);
            if (p.get("server") != null && System.getProperties().remove(FAIL, p.get("server"))) {
                throw new IllegalStateException("failed on purpose: " + p.get("server"));
            }
            JsonElement data = store.call(p.get("server"), p);
            out.addProperty("code", 0);
            out.addProperty("msg", store.takeMessage("成功"));
            out.add("data", data);
        } catch (BackendStore.Fail f) {
            out.addProperty("code", f.code);
            out.addProperty("msg", f.getMessage());
        }
        out.addProperty("sys", System.currentTimeMillis());
        return out;
    }

    /** Every parameter name the app sends. */
    private static final java.util.Set<String> NAMES = new java.util.HashSet<String>(java.util.Arrays.asList((
            "server phone smsType jobNo password userID nickname headUrl signature isName isDepartment isDuty isCredit "
            + "content oldPassword newPassword oldPhone newPhone smsCode pageNum pageSize role id userID2 type courseID "
            + "lat lon auditState name imgUrl intro classifyID sTime eTime site floor location awards communityID imgs "
            + "passivityID cause lecturerID nei fang xiao ids examID gainCredit isPass userAnswer catalogueID isEnd").split(" ")));

    /**
     * The plain text is "server=path&k=v&..." with values not escaped: a piece starts a new parameter only
     * when it is name=... with a name the app sends and not yet seen; else it belongs (with its '&') to the
     * value before it, since free text may hold '&' and '='.
     */
    static Map<String, String> params(String plain) {
        Map<String, String> p = new LinkedHashMap<String, String>();
        String last = null;
        for (String piece : plain.split("&", -1)) {
            int eq = piece.indexOf('=');
            if (eq > 0 && NAMES.contains(piece.substring(0, eq)) && !p.containsKey(piece.substring(0, eq))) {
                last = piece.substring(0, eq);
                p.put(last, piece.substring(eq + 1));
            } else if (last != null) {
                p.put(last, p.get(last) + "&" + piece);
            }
        }
        return p;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw == null) return q;
        for (String piece : raw.split("&")) {
            int eq = piece.indexOf('=');
            if (eq < 0) q.put(URLDecoder.decode(piece, "UTF-8"), "");
            else q.put(URLDecoder.decode(piece.substring(0, eq), "UTF-8"), URLDecoder.decode(piece.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    /** Multipart upload: every part named "images" is stored; data.imgUrl is its download URL (comma-joined). */
    private JsonObject upload(HttpExchange ex) throws IOException {
        JsonObject out = new JsonObject();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        StringBuilder urls = new StringBuilder();
        if (b >= 0) {
            byte[] body = readAll(ex.getRequestBody());
            byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, boundary, 0);
            while (at >= 0) {
                int headStart = at + boundary.length + 2;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
                int next = indexOf(body, boundary, headStart);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
                if (head.contains("name=\"images\"")) {
                    String name = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                    byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                    if (urls.length() > 0) urls.append(",");
                    urls.append(base).append("files/").append(store.putFile(name.equals(head) ? "upload" : name, data));
                }
                at = next;
            }
        }
        if (urls.length() == 0) {
            out.addProperty("code", 1);
            out.addProperty("msg", "没有上传文件");
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("imgUrl", urls.toString());
            out.addProperty("code", 0);
            out.addProperty("msg", "上传成功");
            out.add("data", data);
        }
        out.addProperty("sys", System.currentTimeMillis());
        return out;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        readAll(ex.getRequestBody());
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A plain placeholder PNG of one colour (RGB), made in code. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * (w * 3 + 1) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int n = data.length;
        long c = crc.getValue();
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.write(t);
        out.write(data);
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
