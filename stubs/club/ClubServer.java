/*
 * Stand-in for the club's site (https://2550505.com), a sign-in service that can't be reached
 * here. It serves the three calls the app makes, on 127.0.0.1:443 with the certificate in
 * club.p12 (made once with keytool for the name 2550505.com):
 *   POST /auth/login  form fields account (name or UID) and password; a fresh token, or 账号或密码错误
 *   GET  /sign        cookie token=...; one check-in per account a day, with the exp it awards
 *   GET  /user/info   cookie token=...; the account's nickname and uid
 * The accounts are in accounts.txt beside it. Start it by hand, as root, from the project dir:
 *   java stubs/club/ClubServer.java
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ClubServer {
    static final String NOT_LOGGED_IN = "{\"msg\":\"用户未登陆或登陆已过期\"}";
    static final int EXP = 10;

    /** account -> {password, nickname, uid} */
    final Map<String, String[]> accounts = new HashMap<>();
    /** live token -> account */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** account -> day of its last check-in */
    final Map<String, LocalDate> checkIns = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        Path dir = Path.of("stubs", "club");
        ClubServer club = new ClubServer();
        for (String line : Files.readAllLines(dir.resolve("accounts.txt"))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split(",");
            club.accounts.put(f[0], new String[] {f[1], f[2], f[3]});
        }
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dir.resolve("club.p12").toFile())) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/auth/login", club::login);
        server.createContext("/sign", exchange -> club.answer(exchange, club.sign(club.account(exchange))));
        server.createContext("/user/info", exchange -> club.answer(exchange, club.info(club.account(exchange))));
        server.start();
        System.out.println("club stand-in listening on https://127.0.0.1:443");
    }

    void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String given = form.getOrDefault("account", "");
        for (Map.Entry<String, String[]> account : accounts.entrySet()) {
            String[] a = account.getValue();
            if ((account.getKey().equals(given) || a[2].equals(given)) && a[0].equals(form.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, account.getKey());
                answer(exchange, "{\"token\":\"" + token + "\"}");
                return;
            }
        }
        answer(exchange, "{\"msg\":\"账号或密码错误\"}");
    }

    /** The account of the request's token cookie, or null when the token is missing or unknown. */
    String account(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) return null;
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("token")) return tokens.get(kv[1]);
        }
        return null;
    }

    String sign(String account) {
        if (account == null) return NOT_LOGGED_IN;
        LocalDate today = LocalDate.now();
        if (today.equals(checkIns.put(account, today))) return "{\"msg\":\"今日已签到\"}";
        return "{\"msg\":\"签到成功\",\"exp\":" + EXP + "}";
    }

    String info(String account) {
        if (account == null) return NOT_LOGGED_IN;
        String[] a = accounts.get(account);
        return "{\"info\":{\"nickname\":\"" + a[1] + "\",\"uid\":\"" + a[2] + "\"}}";
    }

    void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
