/*
 * Runs three com.sun.net.httpserver servers plus Market on the address userapi.example resolves
 * to, all fed from one Data object that load() reads. Each request's query and form body are
 * merged into one parameter map and dispatched to a Route. userApi and newsApi are static
 * synchronized, so they, smsCode and Market's locked blocks all serialise on Server.class over the
 * shared maps. Accounts, tokens, SMS codes, collections, likes and comments live only in memory,
 * while newsApi pages through the lives and articles; replies are LinkedHashMaps built with map()
 * and serialised by json().
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement for the app's unreachable backend servers (Config.apiBaseUrl, Config.serverBaseUrl and
 * websocketUrl, Config.liveListUrl / InfoConfig.newsBaseUrl, InfoConfig.imagesBaseUrl). One in-memory
 * program on the ports those URLs name: 5000 userapi, 9000 market HTTP + websocket /ws (see Market),
 * 10002 news_api, 80 images. Its content comes from stubs/server/data.json; the app reaches it through
 * the hosts file stubs/hosts (-Djdk.net.hosts.file). The user API speaks TLS with the self-signed
 * certificate for userapi.example in stubs/server/userapi.p12, which the app's JVM is given as its
 * trust store (-Djavax.net.ssl.trustStore).
 */
public class Server {
    /**
     * serializeNulls makes nulls such as lives_list's empty "data" appear as explicit null;
     * disableHtmlEscaping keeps the HTML in article content literal.
     */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final SecureRandom RANDOM = new SecureRandom();

    public static String dataFile = "stubs/server/data.json";
    public static String keyStoreFile = "stubs/server/userapi.p12";
    static final char[] KEY_STORE_PASSWORD = "userapi".toCharArray();
    /** The served content; tests may change it, e.g. data.version. */
    public static Data data;
    /** Every feedback text received. */
    public static final List<String> feedback = new ArrayList<String>();
    /** Paths that get no answer (the connection is closed), as when that service is down; tests set and clear it. */
    public static final Set<String> unreachable = Collections.synchronizedSet(new HashSet<String>());

    /**
     * users is keyed by telephone, tokens maps a token to its telephone, and smsCodes is keyed
     * telephone_type, e.g. a type 3 code under telephone_3.
     */
    static final Map<String, Data.User> users = new HashMap<String, Data.User>();
    static final Map<String, String> tokens = new HashMap<String, String>();
    static final Map<String, String> smsCodes = new HashMap<String, String>();
    /**
     * Telephone to content type to collected ids, kept sorted by the TreeSet.
     */
    static final Map<String, Map<Integer, TreeSet<Integer>>> collections = new HashMap<String, Map<Integer, TreeSet<Integer>>>();
    /**
     * Live id to {positive, negative} counts.
     */
    static final Map<Integer, int[]> likes = new HashMap<Integer, int[]>();
    /**
     * Keyed type_id; each list holds the newest comment first.
     */
    static final Map<String, List<Map<String, Object>>> comments = new HashMap<String, List<Map<String, Object>>>();
    /**
     * Built once by load() and served for every path on port 80.
     */
    static byte[] png;
    private static boolean started;

    interface Route {
        Reply handle(String method, String path, Map<String, String> p, String auth);
    }

    /**
     * The body is never null; an empty one is sent as having no body at all.
     */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Starts every port once per JVM; all threads are daemons. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        // The array lets the starter thread's lambda hand its exception back to this thread.
        final Exception[] failure = new Exception[1];
        // Threads inherit the daemon flag, so the HTTP servers' own threads come out as daemons too.
        Thread starter = new Thread(() -> {
            try {
                load();
                // load() runs first because the routes read data and the port 80 route serves png.
                serve(5000, true, Server::userApi);
                serve(10002, false, Server::newsApi);
                serve(80, false, (method, path, p, auth) -> new Reply(200, "image/png", png));
                Market.start(9000);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            // join makes start return only after every port is bound, or fail with the cause.
            starter.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failure[0] != null) {
            throw new IllegalStateException("stub server did not start", failure[0]);
        }
        // Set only on success; after a failure started stays false and a later call runs the whole
        // sequence again.
        started = true;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stub server running on ports 5000, 9000, 10002 and 80");
        // Joining its own thread blocks forever, which keeps the JVM alive although every server
        // thread is a daemon.
        Thread.currentThread().join();
    }

    /** The last SMS code issued for a telephone and type (what the gateway would have sent). */
    public static synchronized String smsCode(String telephone, String type) {
        return smsCodes.get(telephone + "_" + type);
    }

    private static void load() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, Data.class);
        }
        // Nanoseconds are dropped so times format cleanly; with ago 30 at 12:00:00 a live gets
        // 11:30:00 for both publish_time and created_at.
        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (Data.Live live : data.lives) {
            live.publish_time = live.created_at = now.minusMinutes(live.ago).format(TIME);
        }
        for (Data.Article article : data.articles) {
            article.news_date = now.minusMinutes(article.ago).format(TIME);
        }
        // newest first
        data.articles.sort(Comparator.comparingInt((Data.Article a) -> a.ago).thenComparingInt(a -> -a.content_id));
        for (Data.User user : data.users) {
            users.put(user.telephone, user);
        }
        // A 160 by 100 image, light background with a blue rectangle, encoded once as PNG.
        BufferedImage image = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xDDE6F0));
        g.fillRect(0, 0, 160, 100);
        g.setColor(new Color(0x3F7FBF));
        g.fillRect(30, 25, 100, 50);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
    }

    /** Where the hosts file (stubs/hosts) points the app's host names. */
    static InetAddress address() throws IOException {
        // Every port binds here, so the app's host names and the servers meet on one address.
        return InetAddress.getByName("userapi.example");
    }

    private static void serve(int port, boolean tls, final Route route) throws IOException {
        // A backlog of 0 leaves the system default.
        HttpServer server = tls ? HttpsServer.create(new InetSocketAddress(address(), port), 0) : HttpServer.create(new InetSocketAddress(address(), port), 0);
        if (tls) {
            ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        }
        server.createContext("/", exchange -> {
            // The exchange is closed before any headers go out, so the client sees a dropped
            // connection rather than an error status.
            if (unreachable.contains(exchange.getRequestURI().getPath())) {
                exchange.close();
                return;
            }
            Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
            // Body parameters run through putAll second, so they override query parameters with
            // the same name.
            p.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Reply reply;
            try {
                reply = route.handle(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), p,
                        exchange.getRequestHeaders().getFirst("Authorization"));
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = json(500, map("code", "500"));
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            // HttpServer reads -1 as no body; otherwise the exact length is declared.
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            exchange.getResponseBody().write(reply.body);
            exchange.close();
        });
        server.start();
    }

    private static SSLContext tlsContext() throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get(keyStoreFile))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEY_STORE_PASSWORD);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The one password opens the PKCS12 file and also unlocks its key.
            factory.init(keys, KEY_STORE_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            // Null trust managers and random source take the defaults; the server only needs its
            // own key.
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    // ---------------------------------------------------------------- userapi.example:5000

    static synchronized Reply userApi(String method, String path, Map<String, String> p, String auth) {
        String tel = p.get("telephone");
        String type = p.get("type");
        switch (path) {
            case "/api/v1/users/token": {
                String[] cred = basic(auth);
                Data.User user = cred == null ? null : users.get(cred[0]);
                // the password hash, or the type 3 code SMSLoginActivity just verified (used once)
                if (user != null && (cred[1].equals(user.password) || cred[1].equals(smsCodes.get(user.telephone + "_3")) && smsCodes.remove(user.telephone + "_3") != null)) {
                    return json(200, signIn(user));
                }
                // The rejection is plain text, not JSON.
                return new Reply(401, "text/plain; charset=utf-8", "Unauthorized Access".getBytes(StandardCharsets.UTF_8));
            }
            case "/api/v1/users/register":
                if (method.equals("GET")) {
                    // A GET is only an existence check: "10" when the telephone is registered,
                    // "13" when not.
                    return json(200, map("code", users.containsKey(tel) ? "10" : "13"));
                }
                if (tel == null || p.get("password") == null) {
                    return json(200, map("code", "1", "message", "参数错误"));
                }
                // POST registers; any other method with both parameters resets the password
                // against the type 6 SMS code.
                if (method.equals("POST")) {
                    if (users.containsKey(tel)) {
                        return json(200, map("code", "10", "message", "手机号已注册"));
                    }
                    Data.User user = new Data.User();
                    user.telephone = tel;
                    // A telephone ending in 5678 gives 用户5678; Math.max keeps the substring valid
                    // for numbers shorter than four digits, which are used whole.
                    user.username = "用户" + tel.substring(Math.max(0, tel.length() - 4));
                    user.password = p.get("password");
                    users.put(tel, user);
                    return json(200, signIn(user));
                } else {
                    Data.User user = users.get(tel);
                    if (user == null) {
                        return json(200, map("code", "13", "message", "手机号未注册"));
                    }
                    String code = smsCodes.get(tel + "_6");
                    if (code == null || !code.equals(p.get("smscode"))) {
                        return json(200, map("code", "1", "message", "验证码错误"));
                    }
                    // The type 6 code is consumed only once it has matched.
                    smsCodes.remove(tel + "_6");
                    user.password = p.get("password");
                    return json(200, signIn(user));
                }
            case "/api/v1/users/sms":
                if (tel == null || type == null) {
                    // Missing parameters answer 200 on GET and 201 otherwise, the same statuses
                    // the successful send and verify return.
                    return json(method.equals("GET") ? 200 : 201, map("code", "1", "message", "参数错误"));
                }
                String key = tel + "_" + type;
                if (method.equals("GET")) {
                    // %04d pads to four digits, e.g. 42 gives "0042"; a new GET replaces the
                    // pending code for the same telephone and type, and the code is printed since
                    // nothing delivers it.
                    String code = String.format("%04d", RANDOM.nextInt(10000));
                    smsCodes.put(key, code);
                    System.out.println("SMS code for " + tel + " type " + type + ": " + code);
                    return json(200, map("code", "0", "message", "发送成功"));
                }
                // Any method other than GET verifies the code.
                if (smsCodes.containsKey(key) && smsCodes.get(key).equals(p.get("smscode"))) {
                    // The type 3 code is checked again by the token request, the type 6 code by the password reset.
                    if (!type.equals("3") && !type.equals("6")) {
                        smsCodes.remove(key);
                    }
                    return json(201, map("code", "0", "message", "验证成功"));
                }
                return json(201, map("code", "1", "message", "验证码错误"));
            case "/api/v1/user/like":
                return like(method, p);
            case "/api/v1/text/comment": {
                // Comments can be read without signing in; an unknown type_id key gives total 0
                // and an empty list.
                List<Map<String, Object>> list = comments.getOrDefault(type + "_" + p.get("id"), new ArrayList<Map<String, Object>>());
                return json(200, map("code", 0, "data", map("total", list.size(), "comment", list)));
            }
            case "/api/v1/version":
                return json(200, map("code", "0", "version", data.version, "download_link", data.download_link));
        }
        // From here on a token is required: it travels as the user part of Basic auth and the
        // password part is ignored.
        String[] cred = basic(auth);
        String me = cred == null ? null : tokens.get(cred[0]);
        if (me == null) {
            // An unknown or missing token gets 401 under /api/v1/user/ and 404 on any other path.
            return path.startsWith("/api/v1/user/") ? json(401, map("code", "401", "detail", new Object[0])) : json(404, map("code", "404"));
        }
        switch (path) {
            case "/api/v1/user/collection":
                return collection(me, method, p);
            case "/api/v1/user/comment": {
                // Inserting at index 0 keeps each list newest first; the name comes from the user
                // the token belongs to.
                comments.computeIfAbsent(type + "_" + p.get("id"), k -> new ArrayList<Map<String, Object>>()).add(0, map("text", p.get("comment"), "time", LocalDateTime.now().format(TIME),
                        "user", map("name", users.get(me).username)));
                return json(200, map("code", "0"));
            }
            case "/api/v1/user/feedback":
                feedback.add(p.get("content"));
                return json(200, map("code", "0"));
            case "/api/v1/user/logout":
                // Only the presented token is removed; other tokens of the same user stay valid.
                tokens.remove(cred[0]);
                return json(200, map("code", "0"));
        }
        return json(404, map("code", "404"));
    }

    private static Map<String, Object> signIn(Data.User user) {
        // 128 random bits in hex, at most 32 digits, fewer when leading digits are zero; each
        // sign-in adds a token without removing older ones.
        String token = new java.math.BigInteger(128, RANDOM).toString(16);
        tokens.put(token, user.telephone);
        return map("code", "0", "token", token, "username", user.username);
    }

    private static Reply collection(String me, String method, Map<String, String> p) {
        // The per-user map is created on first use, even by a GET.
        Map<Integer, TreeSet<Integer>> mine = collections.computeIfAbsent(me, k -> new HashMap<Integer, TreeSet<Integer>>());
        Integer type = num(p.get("type"));
        if (method.equals("POST")) {
            Integer id = num(p.get("id"));
            if (type != null && id != null) {
                TreeSet<Integer> ids = mine.computeIfAbsent(type, k -> new TreeSet<Integer>());
                // Action "1" adds the id; any other value, or none, removes it. A POST lacking a
                // numeric type or id still answers code 0.
                if ("1".equals(p.get("action"))) {
                    ids.add(id);
                } else {
                    ids.remove(id);
                }
            }
            return json(200, map("code", "0"));
        }
        List<Object> detail = new ArrayList<Object>();
        for (Map.Entry<Integer, TreeSet<Integer>> entry : mine.entrySet()) {
            List<Integer> ids = new ArrayList<Integer>();
            for (int id : entry.getValue()) {
                if (inRange(id, p)) {
                    ids.add(id);
                }
            }
            // A type is listed only if some id falls within from..end, and only the requested type
            // when type is given.
            if (!ids.isEmpty() && (type == null || type.equals(entry.getKey()))) {
                detail.add(map("type", entry.getKey(), "collection", ids));
            }
        }
        return json(200, map("detail", detail));
    }

    private static Reply like(String method, Map<String, String> p) {
        if (method.equals("POST")) {
            Integer id = num(p.get("id"));
            Integer action = num(p.get("action"));
            if (id != null && action != null) {
                int[] c = likes.computeIfAbsent(id, k -> new int[2]);
                // {positive change, negative change} per action 0..5
                int[][] change = {{-1, 0}, {0, -1}, {1, 0}, {0, 1}, {-1, 1}, {1, -1}};
                if (action >= 0 && action < change.length) {
                    c[0] = Math.max(0, c[0] + change[action][0]);
                    c[1] = Math.max(0, c[1] + change[action][1]);
                }
            }
            return json(200, map("code", "0"));
        }
        List<Object> list = new ArrayList<Object>();
        // Lists every live in range, including those never liked, as 0 and 0, all under type 1.
        for (Data.Live live : data.lives) {
            if (inRange(live.id, p)) {
                int[] c = likes.getOrDefault(live.id, new int[2]);
                list.add(map("id", live.id, "positive", c[0], "negative", c[1]));
            }
        }
        return json(200, map("detail", Collections.singletonList(map("type", 1, "like", list))));
    }

    // ---------------------------------------------------------------- www.marketnews.example:10002

    static synchronized Reply newsApi(String method, String path, Map<String, String> p, String auth) {
        switch (path) {
            case "/news_api/v1/lives_list": {
                // max_count defaults to 20 when missing or not a number.
                int max = num(p.get("max_count")) == null ? 20 : num(p.get("max_count"));
                Integer since = num(p.get("since_id"));
                Integer category = num(p.get("category"));
                boolean up = "up".equals(p.get("direction"));
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Data.Live live : livesNewestFirst()) {
                    // A category of 0 or none means all categories.
                    if (category != null && category != 0 && live.category != category) {
                        continue;
                    }
                    // With ids 10 down to 1, since 5 and max 2, down collects 4, 3, 2, 1 and keeps
                    // 4, 3, while up collects 10 to 6 and keeps 7, 6; up without since lists
                    // nothing, and down with no since or -1 starts at the newest.
                    if (up ? since != null && live.id > since : since == null || since == -1 || live.id < since) {
                        list.add(live(live));
                    }
                }
                // up: the max_count items next above since_id; down: the max_count next below it
                list = up ? list.subList(Math.max(0, list.size() - max), list.size()) : list.subList(0, Math.min(max, list.size()));
                // nothing (more) to list, e.g. past the end of the feed: no data
                return json(200, map("data", list.isEmpty() ? null : list));
            }
            case "/news_api/v1/get_live_by_ids": {
                Set<Integer> ids = new HashSet<Integer>();
                // A missing ids becomes the text "null", which num turns into null like any
                // non-numeric entry, matching no live; results come newest first whatever the
                // requested order.
                for (String id : String.valueOf(p.get("ids")).split(",")) {
                    ids.add(num(id));
                }
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Data.Live live : livesNewestFirst()) {
                    if (ids.contains(live.id)) {
                        list.add(live(live));
                    }
                }
                return json(200, map("data", list));
            }
            case "/news_api/v1/get_news_list": {
                List<Object> list = new ArrayList<Object>();
                for (Data.Article a : data.articles) {
                    list.add(page(a));
                }
                Integer page = num(p.get("page"));
                Integer size = num(p.get("page_size"));
                // Both must be positive to page; page 2 with size 10 gives items 10 to 19, a page
                // past the end gives an empty list, and otherwise the whole list is sent.
                if (page != null && size != null && page > 0 && size > 0) {
                    int from = Math.min(list.size(), (page - 1) * size);
                    list = list.subList(from, Math.min(list.size(), from + size));
                }
                return json(200, map("code", 0, "data", list));
            }
            case "/news_api/v1/get_news_details": {
                Data.Article a = article(p);
                if (a == null) {
                    return json(200, map("code", 1, "data", null));
                }
                // read_num: the minutes it takes to read ("需要阅读N分钟"), at about 300 characters a minute
                return json(200, map("code", 0, "data", map("title", a.title, "news_content", a.news_content,
                        "read_num", String.valueOf(a.news_content.replaceAll("<[^>]*>", "").length() / 300 + 1), "news_date", a.news_date, "source_name", a.source_name, "tag", a.tag)));
            }
            case "/news_api/v1/news_page_details": {
                Data.Article a = article(p);
                if (a == null) {
                    return json(200, map("code", 1, "data", null));
                }
                // Data.Article does not override equals, so indexOf finds this very object; with
                // the list newest first, the item before it is the newer one.
                int i = data.articles.indexOf(a);
                Data.Article newer = i > 0 ? data.articles.get(i - 1) : null;
                Data.Article older = i + 1 < data.articles.size() ? data.articles.get(i + 1) : null;
                return json(200, map("code", 0, "data", new Object[]{
                        map("up", page(newer)), map("down", page(older))}));
            }
            case "/news_api/v1/news_click_num": {
                Data.Article a = article(p);
                if (a == null) {
                    return json(404, map("code", 1));
                }
                // Counts live only in memory and show up as strings in later list rows.
                a.click_num++;
                return json(200, map("code", 0));
            }
        }
        return json(404, map("code", 404));
    }

    private static List<Data.Live> livesNewestFirst() {
        List<Data.Live> list = new ArrayList<Data.Live>(data.lives);
        // A sorted copy, higher id first, so data.lives keeps its file order.
        list.sort(Comparator.comparingInt(live -> -live.id));
        return list;
    }

    private static Map<String, Object> live(Data.Live live) {
        // A null highlight_color is sent as an empty string.
        return map("id", live.id, "content", live.content, "publish_time", live.publish_time,
                "created_at", live.created_at, "highlight_color", live.highlight_color == null ? "" : live.highlight_color);
    }

    private static Data.Article article(Map<String, String> p) {
        Integer id = num(p.get("content_id"));
        for (Data.Article a : data.articles) {
            // The first article with that id wins; a missing or non-numeric content_id gives null.
            if (id != null && a.content_id == id) {
                return a;
            }
        }
        return null;
    }

    /** A news list row, also a previous/next block; null gives the block with no neighbour. */
    private static Map<String, Object> page(Data.Article a) {
        if (a == null) {
            // With no neighbour, title is null, the other texts are empty and content_id is 0.
            return map("title", null, "click_num", "", "news_date", "", "img", "", "tag", "", "content_id", 0);
        }
        return map("content_id", a.content_id, "title", a.title, "click_num", String.valueOf(a.click_num),
                "news_date", a.news_date, "img", a.img, "tag", a.tag);
    }

    // ---------------------------------------------------------------- helpers

    static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Arguments must come in key and value pairs with String keys; the LinkedHashMap keeps
            // the JSON fields in that order.
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Query or form text to a map; tolerates an empty or '&'-led string. */
    static Map<String, String> params(String text) {
        Map<String, String> map = new HashMap<String, String>();
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty name are skipped, so "&a=1&b" gives only a=1; a
            // repeated name keeps its last value.
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static Integer num(String text) {
        try {
            // Trims before parsing, so " 7 " gives 7; null and non-numeric text give null.
            return text == null ? null : Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean inRange(int id, Map<String, String> p) {
        Integer from = num(p.get("from"));
        Integer end = num(p.get("end"));
        // Both bounds are inclusive and a missing one leaves that side open.
        return (from == null || id >= from) && (end == null || id <= end);
    }

    /** "Basic base64(user:password)" to {user, password}, or null. */
    private static String[] basic(String auth) {
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        try {
            // Skips the six characters of "Basic "; invalid base64 yields null, and splitting at
            // the first colon lets the password itself contain colons.
            String text = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = text.indexOf(':');
            return colon < 0 ? null : new String[]{text.substring(0, colon), text.substring(colon + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
