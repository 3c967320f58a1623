// Stand-in for the servers the app calls, on this machine's port 443 (the build's hosts file
// points sdk.example, events.example, cdn.game.example and report.game.example here):
// - sdk.example: the SDK's server. It checks request signatures as Crypto.signRequest makes them,
//   keeps accounts (sign-up, sign-in, visitor, Facebook and Google), answers logins with new
//   tokens, checks tokens, keeps the reset mails it would send and creates orders.
// - events.example: the event endpoint; it checks the sign and keeps each event.
// - cdn.game.example: the game's CDN, serving files under stubs/cdn.
// - report.game.example: the game's report server; it keeps each report's query.
package stubs;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers {
    public static class Account {
        public final String uuid = UUID.randomUUID().toString();
        public final String username;
        public final String password;
        public final String email;

        Account(String username, String password, String email) {
            this.username = username;
            this.password = password;
            this.email = email;
        }
    }

    /** Accounts by account name, by device (visitors) and by outside id ("facebook:id"). */
    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public static final Map<String, Account> tokens = new ConcurrentHashMap<>();
    public static final List<String> resetMails = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> orders = Collections.synchronizedList(new ArrayList<>());
    /** Each event as {name, its data's JSON}: JDK types, as tests load their own fastjson. */
    public static final List<String[]> events = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        ssl.createSSLEngine();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServers::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        try {
            switch (host) {
                case "sdk.example":
                    sdk(exchange, path, form(exchange));
                    break;
                case "events.example":
                    Map<String, String> form = form(exchange);
                    if (!signed(form, "sign")) {
                        reply(exchange, 200, answer(401, "Bad sign", null));
                    } else {
                        events.add(new String[]{form.get("event"), form.get("data")});
                        reply(exchange, 200, answer(0, "ok", null));
                    }
                    break;
                case "cdn.game.example":
                    File file = new File(System.getProperty("stubs.dir"), "cdn" + path);
                    if (path.contains("..") || !file.isFile()) {
                        reply(exchange, 404, "Not found");
                    } else {
                        reply(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                    }
                    break;
                case "report.game.example":
                    reports.add(query);
                    reply(exchange, 200, "ok");
                    break;
                default:
                    reply(exchange, 404, "Unknown host");
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, String.valueOf(e));
        }
    }

    static void sdk(HttpExchange exchange, String path, Map<String, String> form) throws IOException {
        if (path.equals("/rest/v2/init")) {
            JSONObject data = new JSONObject();
            data.put("app_id", form.get("app_id"));
            data.put("version", form.get("version"));
            // An app id it can't serve gets an empty reply.
            reply(exchange, 200, empty(form.get("app_id")) ? "" : answer(0, "ok", data));
            return;
        }
        if (!signed(form, "signature")) {
            reply(exchange, 403, "Bad signature");
            return;
        }
        String account = form.get("account");
        Account user;
        switch (path) {
            case "/rest/v2/passport/signup":
                if (empty(account) || empty(form.get("password")) || empty(form.get("email"))) {
                    reply(exchange, 200, answer(201, "Account, password and email are required", null));
                } else if (!form.get("password").equals(form.get("confirm_password"))) {
                    reply(exchange, 200, answer(202, "The passwords do not match", null));
                } else if (accounts.putIfAbsent(account, new Account(account, form.get("password"), form.get("email"))) != null) {
                    reply(exchange, 200, answer(203, "The account is taken", null));
                } else {
                    login(exchange, accounts.get(account));
                }
                return;
            case "/rest/v2/passport/signin":
                user = account == null ? null : accounts.get(account);
                if (user == null || !user.password.equals(form.get("password"))) {
                    reply(exchange, 200, answer(204, "Wrong account or password", null));
                } else {
                    login(exchange, user);
                }
                return;
            case "/rest/v2/passport/try":
                String visitor = "visitor:" + form.get("device_id");
                accounts.putIfAbsent(visitor, new Account(visitor, null, null));
                login(exchange, accounts.get(visitor));
                return;
            case "/rest/v2/passport/login_facebook":
            case "/rest/v2/passport/login_google":
                if (empty(account)) {
                    reply(exchange, 200, answer(205, "An account id is required", null));
                    return;
                }
                String outside = path.substring(path.lastIndexOf('_') + 1) + ":" + account;
                accounts.putIfAbsent(outside, new Account(form.get("name"), null, form.get("email")));
                login(exchange, accounts.get(outside));
                return;
            case "/rest/v2/passport/reset":
                if (empty(form.get("email"))) {
                    reply(exchange, 400, "An email is required");
                } else {
                    resetMails.add(form.get("email"));
                    reply(exchange, 200, "\"sent\"");
                }
                return;
            case "/rest/v2/":
                user = tokens.get(String.valueOf(form.get("token")));
                if (user == null) {
                    reply(exchange, 401, "Unknown token");
                } else {
                    JSONObject data = new JSONObject();
                    data.put("uuid", user.uuid);
                    data.put("username", user.username);
                    reply(exchange, 200, answer(0, "ok", data));
                }
                return;
            case "/rest/v2/order/create":
                user = tokens.get(String.valueOf(form.get("token")));
                if (user == null || !user.uuid.equals(form.get("uuid"))) {
                    reply(exchange, 200, answer(301, "Unknown user", null));
                } else {
                    String orderId = UUID.randomUUID().toString();
                    orders.add(orderId + " " + form.get("product_id"));
                    JSONObject data = new JSONObject();
                    data.put("order_id", orderId);
                    reply(exchange, 200, answer(0, "ok", data));
                }
                return;
            default:
                reply(exchange, 404, "Not found");
        }
    }

    static void login(HttpExchange exchange, Account user) throws IOException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        JSONObject data = new JSONObject();
        data.put("token", token);
        reply(exchange, 200, answer(0, "ok", data));
    }

    static String answer(int code, String message, JSONObject data) {
        JSONObject body = new JSONObject();
        body.put("messageCode", code);
        body.put("message", message);
        body.put("data", data);
        return body.toJSONString();
    }

    /** The signature the client makes: values in the order of their sorted keys, then the key. */
    static boolean signed(Map<String, String> form, String signName) {
        Map<String, String> sorted = new TreeMap<>(form);
        String sign = sorted.remove(signName);
        // The token check signs token, dv_id and uaid; fcm_token rides along unsigned.
        sorted.remove("fcm_token");
        StringBuilder joined = new StringBuilder();
        for (String value : sorted.values()) {
            joined.append(value);
        }
        joined.append(System.getenv("MFSDK_KEY"));
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(joined.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5)).equals(sign);
        } catch (Exception e) {
            return false;
        }
    }

    static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new TreeMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
