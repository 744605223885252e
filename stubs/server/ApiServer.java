// Stands in for the app's API backend (/api/v2.0/ over HTTPS) and its speed-test endpoints, on 127.0.0.1.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.conscrypt.Conscrypt;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Users, tokens, tickets and speed reports live in memory and start empty at each start(); nodes,
 * speed-test tasks and the latest release come from data.json. Every answer is HTTP 200 with a
 * JSON body whose ret the app's branches test: 1 success, 2 node list unchanged, 3 token unknown
 * (login expired), -1 update required, 0 refused (with a message).
 * TLS: keystore from the system properties server.keystore / server.storepass, Conscrypt provider.
 */
public final class ApiServer {

    /** The value of the app's "domain_list" setting that points the API and web hosts here. */
    public static final String DOMAIN_LIST = Base64.getUrlEncoder()
            .encodeToString("127.0.0.1::127.0.0.1".getBytes(StandardCharsets.UTF_8));

    static final String BASE = "/api/v2.0/";
    static final long DAY = 24 * 3600_000L;
    static final Gson GSON = new Gson();
    static final SecureRandom RANDOM = new SecureRandom();
    /** The calls that need the login token. */
    static final String TOKEN_PATHS = "user|logout|invite|ticket|password|node|users/config|users/admob"
            + "|speedTest|speedTestUpload|taskCancel";

    /** A node as sent in the list; field order and types are those of NodeListResponse.DataBean. */
    static final class Node {
        int node_id;
        String server;
        String serverPort;
        String nodeType;
        String method;
        int methodLevel;
        String protocol;
        String remark;
        int nodeLevel;
    }

    static final class User {
        String uid, email, password, inviteCode, regDate, proxyPasswd, trialDay, taskDay;
        final Set<String> devices = new LinkedHashSet<>();
        long premiumUntil;
    }

    /** A token and the app version that logged in with it. */
    static final class Session {
        User user;
        String version;
    }

    static HttpsServer https;
    static ServerSocket download, upload;
    static ExecutorService pool;
    static List<Node> nodes;
    static JsonArray tasks;
    static JsonObject release;
    static final Map<String, Session> sessions = new HashMap<>();
    static final Map<String, User> touristByDevice = new HashMap<>();
    static final Map<String, User> userByEmail = new HashMap<>();
    static final Map<String, List<JsonObject>> inbox = new HashMap<>();
    static int lastUid;

    public static synchronized void start() throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        nodes = GSON.fromJson(data.get("nodes"), new TypeToken<List<Node>>() { }.getType());
        tasks = data.getAsJsonArray("speedTests");
        release = data.getAsJsonObject("release");
        sessions.clear();
        touristByDevice.clear();
        userByEmail.clear();
        inbox.clear();
        lastUid = 10000;

        InetAddress local = InetAddress.getByName("127.0.0.1");
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "speed-test");
            t.setDaemon(true);
            return t;
        });
        download = new ServerSocket(0, 50, local);
        upload = new ServerSocket(0, 50, local);
        serve(download, true);
        serve(upload, false);

        https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext(BASE, ApiServer::exchange);
        https.start();
    }

    /** The server side of TLS with the build's certificate. */
    public static SSLContext tls() throws Exception {
        char[] pass = System.getProperty("server.storepass").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("server.keystore"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        // Conscrypt, not the JDK's TLS, which breaks once Robolectric installs Conscrypt first
        SSLContext ssl = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    public static synchronized void stop() throws Exception {
        https.stop(0);
        download.close();
        upload.close();
        pool.shutdownNow();
    }

    // ---- hooks for tests ----

    /** Registers an email user (registration itself is a web page of the product). */
    public static synchronized void addUser(String email, String password) {
        User user = newUser();
        user.email = email;
        user.password = password;
        userByEmail.put(email.toLowerCase(), user);
    }

    /** Makes the user of a token or an email premium (classType "1") for 30 days. */
    public static synchronized void makePremium(String tokenOrEmail) {
        Session session = sessions.get(tokenOrEmail);
        User user = session != null ? session.user : userByEmail.get(tokenOrEmail.toLowerCase());
        if (user == null) throw new IllegalArgumentException("no user " + tokenOrEmail);
        user.premiumUntil = System.currentTimeMillis() + 30 * DAY;
    }

    /** Publishes a release; a forced one makes login and user info answer -1 to older versions. */
    public static synchronized void release(int versionNum, String versionName, boolean forced) {
        release.addProperty("versionNum", versionNum);
        release.addProperty("versionName", versionName);
        release.addProperty("isFocusUpdate", forced ? 1 : 0);
    }

    /** What the app sent to "ticket" or "speedTestUpload", in order. */
    public static synchronized List<JsonObject> received(String path) {
        return new ArrayList<>(inbox.getOrDefault(path, new ArrayList<>()));
    }

    // ---- HTTP ----

    static void exchange(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().substring(BASE.length());
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            JsonObject answer;
            synchronized (ApiServer.class) {
                answer = answer(path, query, body, ex.getRequestHeaders().getFirst("token"),
                        ex.getRemoteAddress().getAddress().getHostAddress(), ex.getRequestHeaders().getFirst("Host"));
            }
            byte[] out = (answer == null ? "{}" : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** The answer to one call, or null for an unknown path. */
    static JsonObject answer(String path, Map<String, String> query, JsonObject body, String token, String ip, String host) {
        switch (path) {
            case "current/client/versions":
                if (!"android".equals(query.get("platform"))) return ret(0, "Unknown platform");
                return ret(1, "success", release);
            case "tourist/login": {
                if (outdated(str(body, "version"))) return ret(-1, "Please update to the latest version");
                // one guest per device number; a device that sends none gets a new guest each time
                String deviceNo = str(body, "deviceNo");
                User user = touristByDevice.get(deviceNo);
                if (user == null) {
                    user = newUser();
                    if (deviceNo != null) {
                        user.devices.add(deviceNo);
                        touristByDevice.put(deviceNo, user);
                    }
                }
                return ret(1, "success", login(user, str(body, "version"), ip));
            }
            case "login": {
                String email = str(body, "email");
                User user = email == null ? null : userByEmail.get(email.toLowerCase());
                if (user == null || !user.password.equals(str(body, "passwd"))) {
                    return ret(0, "Incorrect email or password");
                }
                if (outdated(str(body, "version"))) return ret(-1, "Please update to the latest version");
                if (str(body, "deviceNo") != null) user.devices.add(str(body, "deviceNo"));
                return ret(1, "success", login(user, str(body, "version"), ip));
            }
            default:
                if (!path.matches(TOKEN_PATHS)) return null;
        }
        Session session = sessions.get(token);
        if (session == null) return ret(3, "The login status has expired, please log in again");
        User user = session.user;
        String today = format(System.currentTimeMillis()).substring(0, 10);
        switch (path) {
            case "user":
                if (outdated(session.version)) return ret(-1, "Please update to the latest version");
                return ret(1, "success", account(user));
            case "logout":
                sessions.remove(token);
                return ret(1, "success");
            case "invite": {
                JsonObject data = new JsonObject();
                data.addProperty("inviteUrl", "https://" + host + "/#/register?code=" + user.inviteCode);
                return ret(1, "success", data);
            }
            case "ticket": {
                String content = str(body, "content");
                if (content == null || content.trim().isEmpty()) return ret(0, "The content is empty");
                body.addProperty("uid", user.uid);
                inbox.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
                return ret(1, "success");
            }
            case "password": {
                String pwd = str(body, "pwd");
                if (user.email == null) return ret(0, "A guest account has no password; bind an email first");
                if (!user.password.equals(str(body, "oldpwd"))) return ret(0, "The old password is incorrect");
                if (pwd == null || pwd.length() < 6) return ret(0, "The new password is too short");
                if (!pwd.equals(str(body, "repwd"))) return ret(0, "The passwords do not match");
                user.password = pwd;
                return ret(1, "success");
            }
            case "node": {
                String sign = md5Upper(GSON.toJson(nodes));
                if (sign.equals(query.get("sign"))) return ret(2, "The node list is unchanged");
                return ret(1, "success", GSON.toJsonTree(nodes));
            }
            case "users/config": {
                Node node = null;
                for (Node n : nodes) {
                    if (body.has("nodeId") && n.node_id == body.get("nodeId").getAsInt()) node = n;
                }
                if (node == null) return ret(0, "Unknown node");
                if (node.nodeLevel > Integer.parseInt(classType(user))) return ret(0, "This is a premium node, please upgrade");
                JsonObject data = new JsonObject();
                data.addProperty("level", String.valueOf(node.nodeLevel));
                data.addProperty("method", node.method);
                data.addProperty("passwd", user.proxyPasswd);
                data.addProperty("protocol", node.protocol);
                data.addProperty("udp", true);
                data.addProperty("user_id", user.uid);
                return ret(1, "success", data);
            }
            case "users/admob": {
                if (today.equals(user.trialDay)) return ret(0, "The free trial can be obtained once a day");
                user.trialDay = today;
                user.premiumUntil = Math.max(user.premiumUntil, System.currentTimeMillis()) + 10 * 60_000L;
                return ret(1, "success");
            }
            case "speedTest": {
                JsonArray list = new JsonArray();
                if (!today.equals(user.taskDay)) {
                    for (JsonElement e : tasks) {
                        JsonObject task = e.getAsJsonObject().deepCopy();
                        task.addProperty("downloadUrl", "127.0.0.1:" + download.getLocalPort());
                        task.addProperty("uploadUrl", "127.0.0.1:" + upload.getLocalPort());
                        list.add(task);
                    }
                }
                return ret(1, "success", list);
            }
            case "speedTestUpload": {
                if (today.equals(user.taskDay)) return ret(0, "No speed test task");
                JsonElement results = body.get("speedTests");
                if (results == null || !results.isJsonArray() || results.getAsJsonArray().size() == 0) {
                    return ret(0, "No speed test results");
                }
                user.taskDay = today;
                body.addProperty("uid", user.uid);
                inbox.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
                return ret(1, "success");
            }
            default: // taskCancel
                if (today.equals(user.taskDay)) return ret(0, "No speed test task");
                user.taskDay = today;
                return ret(1, "success");
        }
    }

    static User newUser() {
        User user = new User();
        user.uid = String.valueOf(++lastUid);
        user.inviteCode = Long.toString(RANDOM.nextInt(Integer.MAX_VALUE), 36).toUpperCase();
        user.proxyPasswd = UUID.randomUUID().toString().replace("-", "");
        user.regDate = format(System.currentTimeMillis());
        return user;
    }

    /** Issues a new token for the user; the data has the keys of the app's UserInfo. */
    static JsonObject login(User user, String version, String ip) {
        Session session = new Session();
        session.user = user;
        session.version = version;
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, session);
        JsonObject data = account(user);
        data.addProperty("token", token);
        data.addProperty("uid", user.uid);
        data.addProperty("userId", user.uid);
        data.addProperty("ip", ip);
        return data;
    }

    /** The account as "user" answers with it; login adds the token, the ids and the ip. */
    static JsonObject account(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("deviceNum", user.devices.size());
        data.addProperty("inviteCode", user.inviteCode);
        data.addProperty("classType", classType(user));
        data.addProperty("classExpire", classExpire(user));
        data.addProperty("regDate", user.regDate);
        data.addProperty("email", user.email);
        return data;
    }

    static String classType(User user) {
        return user.premiumUntil > System.currentTimeMillis() ? "1" : "0";
    }

    static String classExpire(User user) {
        return user.premiumUntil == 0 ? "" : format(user.premiumUntil);
    }

    /** True when a forced release is newer than the client's version ("1.2.7" style; none is oldest). */
    static boolean outdated(String version) {
        if (release.get("isFocusUpdate").getAsInt() != 1) return false;
        String[] mine = (version == null ? "" : version).split("\\.");
        String[] latest = release.get("versionName").getAsString().split("\\.");
        for (int i = 0; i < Math.max(mine.length, latest.length); i++) {
            int a = i < mine.length ? number(mine[i]) : 0;
            int b = i < latest.length ? number(latest[i]) : 0;
            if (a != b) return a < b;
        }
        return false;
    }

    static int number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    static JsonObject ret(int ret, String msg) {
        return ret(ret, msg, null);
    }

    static JsonObject ret(int ret, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    // ---- speed test: download sends lines until the client leaves, upload swallows what comes ----

    static void serve(ServerSocket socket, boolean isDownload) {
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    pool.execute(() -> {
                        try (Socket c = client) {
                            if (isDownload) {
                                byte[] line = new byte[8192];
                                for (int i = 0; i < line.length; i++) line[i] = (byte) ('a' + RANDOM.nextInt(26));
                                line[line.length - 1] = '\n';
                                OutputStream out = c.getOutputStream();
                                while (true) {
                                    out.write(line);
                                    Thread.sleep(5);
                                }
                            } else {
                                InputStream in = c.getInputStream();
                                byte[] buffer = new byte[8192];
                                while (in.read(buffer) >= 0) {
                                    // discarded
                                }
                            }
                        } catch (Exception ignored) {
                            // the client closed the connection
                        }
                    });
                } catch (Exception e) {
                    // closed by stop()
                }
            }
        });
    }

    // the server's own digest, so that a fault in the app's Md5Util shows as a changed sign
    static String md5Upper(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
