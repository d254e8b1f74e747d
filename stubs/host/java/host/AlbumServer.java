/*
 * Stand-in for the shared album service and its file server (album-tv API, file token, files and
 * thumbnails), which can't be had here. Plain JDK HTTP server on 127.0.0.1, state in memory.
 * On the test class path only.
 */
package host;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves a folder of real JPEGs (made at start in a temp folder: a solid colour with a big number,
 * dated, grouped by month), under the paths the app's {@code http.HttpRequest} and file loaders
 * use. Tests may turn sharing off, empty the gallery or make every API call fail, and cap the page
 * size the media list hands out (static knobs; {@link #reset()} puts them back).
 */
public class AlbumServer {
    /** Switch status answered: 1 = sharing on. */
    public static volatile int switchStatus = 1;
    /** True: the gallery has no months. */
    public static volatile boolean empty;
    /** True: every album and token call answers HTTP 500. */
    public static volatile boolean failing;
    /** Most items one media-list page holds, whatever pageSize asks. */
    public static volatile int maxPageSize = 24;

    private static final String BUCKET = "album-tv";
    private static final int TOTAL_SPACE_MB = 5120;
    /** Photos per month, newest month first. */
    private static final int[] MONTH_SIZES = {40, 7, 3};
    private static File sFolder;
    private static final List<Photo> sPhotos = new ArrayList<>();

    /** Tokens handed out; kept over a restart, as the app keeps its own. */
    private static final Set<String> sFileTokens = ConcurrentHashMap.newKeySet();
    /** The port of the last start: a restart takes it again, so the app's saved addresses hold. */
    private static int sPort;
    private final Gson mGson = new Gson();
    private HttpServer mServer;
    private ExecutorService mExecutor;
    private String mBaseUrl;

    static class Photo {
        String fileId;
        String fileName;
        String category;
        String month;
        File file;
        int width;
        int height;
        long createTime;
        double latitude;
        double longitude;
    }

    public String start() throws IOException {
        makePhotos();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        try {
            mServer = HttpServer.create(new InetSocketAddress(local, sPort), 0);
        } catch (IOException e) {
            mServer = HttpServer.create(new InetSocketAddress(local, 0), 0);
        }
        sPort = mServer.getAddress().getPort();
        mExecutor = Executors.newFixedThreadPool(6);
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        System.out.println("AlbumServer: " + mBaseUrl + " serving " + sPhotos.size() + " photos from " + sFolder);
        return mBaseUrl;
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    public static void reset() {
        switchStatus = 1;
        empty = false;
        failing = false;
        maxPageSize = 24;
    }

    private static synchronized void makePhotos() throws IOException {
        if (sFolder != null) {
            return;
        }
        File folder = Files.createTempDirectory("album-photos").toFile();
        folder.deleteOnExit();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(2026, Calendar.NOVEMBER, 1);
        Color[] colours = {new Color(0xC0392B), new Color(0x2471A3), new Color(0x229954),
                new Color(0xB9770E), new Color(0x7D3C98), new Color(0x117A65)};
        int number = 0;
        for (int m = 0; m < MONTH_SIZES.length; m++) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            for (int i = 0; i < MONTH_SIZES[m]; i++) {
                number++;
                Photo photo = new Photo();
                photo.category = String.format("%04d%02d", year, month);
                photo.month = String.format("%04d-%02d", year, month);
                Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                day.clear();
                day.set(year, month - 1, 28 - i * 27 / MONTH_SIZES[m], 9 + i % 10, 15);
                photo.createTime = day.getTimeInMillis();
                photo.fileName = String.format("IMG_%s%02d_%04d.jpg", photo.category,
                        day.get(Calendar.DAY_OF_MONTH), number);
                photo.fileId = "f" + photo.category + "-" + number;
                boolean portrait = number % 3 == 0;
                photo.width = portrait ? 600 : 800;
                photo.height = portrait ? 800 : 600;
                if (number % 2 == 1) {
                    photo.latitude = 51.5074 + number / 10000.0;
                    photo.longitude = -0.1278;
                }
                photo.file = new File(folder, photo.fileName);
                writeJpeg(photo.file, photo.width, photo.height, colours[number % colours.length], number);
                photo.file.deleteOnExit();
                sPhotos.add(photo);
            }
            calendar.add(Calendar.MONTH, -1);
        }
        sFolder = folder;
    }

    private static void writeJpeg(File file, int width, int height, Color colour, int number) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 260));
        String text = String.valueOf(number);
        int textWidth = g.getFontMetrics().stringWidth(text);
        g.drawString(text, (width - textWidth) / 2, height / 2 + 90);
        g.dispose();
        ImageIO.write(image, "jpg", file);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/v4/get/") || path.startsWith("/v4/tv-thumb/")) {
                serveFile(exchange, path);
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", new byte[0]);
                return;
            }
            String body = read(exchange.getRequestBody());
            if (failing) {
                send(exchange, 500, "text/plain", "failing".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String userToken = exchange.getRequestHeaders().getFirst("OCLOUD-TOKEN");
            if (userToken == null || userToken.isEmpty()) {
                json(exchange, result(401, "not signed in", null));
                return;
            }
            switch (path) {
                case "/album-tv/v1/get-route":
                    json(exchange, result(200, "", map("address", new String[]{mBaseUrl})));
                    break;
                case "/security/v1/signature/new":
                    String token = "ft-" + UUID.randomUUID();
                    sFileTokens.add(token);
                    json(exchange, map("token", token));
                    break;
                case "/album-tv/v1/switch-status":
                    json(exchange, result(200, "", switchStatus));
                    break;
                case "/album-tv/v1/my-space":
                    long bytes = 0;
                    for (Photo photo : sPhotos) {
                        bytes += photo.file.length();
                    }
                    int used = (int) ((bytes + (1 << 20) - 1) >> 20);
                    Map<String, Object> space = map("totalSpace", TOTAL_SPACE_MB);
                    space.put("usedSpace", used);
                    space.put("freeSpace", TOTAL_SPACE_MB - used);
                    json(exchange, result(200, "", space));
                    break;
                case "/album-tv/v1/gallery":
                    json(exchange, result(200, "", gallery()));
                    break;
                case "/album-tv/v1/media-list":
                    json(exchange, result(200, "", mediaList(JsonParser.parseString(body).getAsJsonObject())));
                    break;
                default:
                    send(exchange, 404, "text/plain", new byte[0]);
                    break;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private List<Map<String, Object>> gallery() {
        Map<String, Map<String, Object>> months = new LinkedHashMap<>();
        if (!empty) {
            for (Photo photo : sPhotos) {
                Map<String, Object> month = months.get(photo.category);
                if (month == null) {
                    month = map("date", photo.month);
                    month.put("category", photo.category);
                    months.put(photo.category, month);
                }
            }
        }
        return new ArrayList<>(months.values());
    }

    /** One page of a month, from the 1-based cursor "last"; the next cursor comes back as "last". */
    private Map<String, Object> mediaList(JsonObject request) {
        String category = request.has("category") ? request.get("category").getAsString() : "";
        int from = request.has("last") ? Math.max(1, request.get("last").getAsInt()) : 1;
        int pageSize = request.has("pageSize") ? request.get("pageSize").getAsInt() : maxPageSize;
        pageSize = Math.max(1, Math.min(pageSize, maxPageSize));
        List<Photo> month = new ArrayList<>();
        if (!empty) {
            for (Photo photo : sPhotos) {
                if (photo.category.equals(category)) {
                    month.add(photo);
                }
            }
        }
        List<Map<String, Object>> info = new ArrayList<>();
        int end = Math.min(month.size(), from - 1 + pageSize);
        for (int i = from - 1; i < end; i++) {
            Photo photo = month.get(i);
            Map<String, Object> item = map("fileId", photo.fileId);
            item.put("bucket", BUCKET);
            item.put("fileName", photo.fileName);
            item.put("fileSize", photo.file.length());
            item.put("width", photo.width);
            item.put("height", photo.height);
            item.put("orientation", 0);
            item.put("latitude", photo.latitude);
            item.put("longitude", photo.longitude);
            item.put("createTime", photo.createTime);
            info.add(item);
        }
        Map<String, Object> page = map("info", info);
        page.put("final", end >= month.size());
        page.put("last", end + 1);
        return page;
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("authorization");
        if (authorization == null || !sFileTokens.contains(authorization)) {
            send(exchange, 401, "text/plain", "file token required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean thumb = path.startsWith("/v4/tv-thumb/");
        String encoded = path.substring(thumb ? "/v4/tv-thumb/".length() : "/v4/get/".length());
        String fileId;
        try {
            fileId = new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            fileId = "";
        }
        Photo photo = null;
        for (Photo candidate : sPhotos) {
            if (candidate.fileId.equals(fileId)) {
                photo = candidate;
            }
        }
        if (photo == null || !BUCKET.equals(exchange.getRequestHeaders().getFirst("bucket"))) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] bytes = Files.readAllBytes(photo.file.toPath());
        if (thumb) {
            bytes = thumbnail(photo, size(exchange, "compress-width"), size(exchange, "compress-height"));
        } else {
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher matcher = range == null ? null : Pattern.compile("\\[(\\d+)-(\\d+)]").matcher(range);
            if (matcher != null && matcher.matches()) {
                int start = (int) Math.min(Long.parseLong(matcher.group(1)), bytes.length);
                int end = (int) Math.min(Long.parseLong(matcher.group(2)) + 1, bytes.length);
                bytes = Arrays.copyOfRange(bytes, start, Math.max(start, end));
            }
        }
        send(exchange, 200, "image/jpeg", bytes);
    }

    private static int size(HttpExchange exchange, String header) {
        try {
            return Integer.parseInt(exchange.getRequestHeaders().getFirst(header));
        } catch (RuntimeException e) {
            return 256;
        }
    }

    /** The photo scaled to fit in width x height (never enlarged). */
    private static byte[] thumbnail(Photo photo, int width, int height) throws IOException {
        BufferedImage source = ImageIO.read(photo.file);
        double scale = Math.min(1.0, Math.min(width / (double) photo.width, height / (double) photo.height));
        int w = Math.max(1, (int) (photo.width * scale));
        int h = Math.max(1, (int) (photo.height * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        return out.toByteArray();
    }

    private static Map<String, Object> result(int code, String errMsg, Object data) {
        Map<String, Object> result = map("code", code);
        result.put("errMsg", errMsg);
        result.put("data", data);
        return result;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private void json(HttpExchange exchange, Object body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", mGson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
