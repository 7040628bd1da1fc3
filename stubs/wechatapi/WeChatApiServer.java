// Stand-in for WeChat's sign-in web API (api.weixin.qq.com, a sign-in service not rebuilt): an HTTP server on 127.0.0.1 with the two calls WXEntryActivity makes, for the WeChat users that whoever plays the WeChat app registers; the system property "wechat.api" points the app at getAddress().
package wechatapi;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class WeChatApiServer {
    private final HttpServer server;
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();   // openid -> profile
    private final Map<String, String> codes = new ConcurrentHashMap<>();       // auth code -> openid
    private final Map<String, String> tokens = new ConcurrentHashMap<>();      // access token -> openid

    public WeChatApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sns/oauth2/access_token", exchange -> {
            // An auth code is good for one exchange.
            String openid = codes.remove(query(exchange).getOrDefault("code", ""));
            if (openid == null) {
                answer(exchange, error(40029, "invalid code"));
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, openid);
            // Only access_token and openid are returned here. WeChat also sends expires_in,
            // refresh_token and scope, and its access tokens lapse after two hours, while tokens
            // in this stub never expire.
            JsonObject json = new JsonObject();
            json.addProperty("access_token", token);
            json.addProperty("openid", openid);
            answer(exchange, json);
        });
        server.createContext("/sns/userinfo", exchange -> {
            Map<String, String> query = query(exchange);
            String openid = tokens.get(query.getOrDefault("access_token", ""));
            if (openid == null || !openid.equals(query.get("openid"))) {
                answer(exchange, error(40001, "invalid credential, access_token is invalid or not latest"));
                return;
            }
            // This profile lacks the country and privilege fields that WeChat's userinfo answer
            // includes.
            answer(exchange, users.get(openid));
        });
        server.createContext("/headimg", exchange -> {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(new Color(0x07C160));
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, "image/png", png.toByteArray());
        });
        server.start();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A WeChat user agrees to sign in to the app: the profile is kept under its openid, and the auth code WeChat hands to the app comes back. */
    public String register(String openid, String nickname, int sex, String city, String province) {
        JsonObject user = new JsonObject();
        user.addProperty("openid", openid);
        user.addProperty("nickname", nickname);
        user.addProperty("sex", sex);
        user.addProperty("province", province);
        user.addProperty("city", city);
        user.addProperty("headimgurl", getAddress() + "/headimg");
        users.put(openid, user);
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, openid);
        return code;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return query;
    }

    private static JsonObject error(int errcode, String errmsg) {
        JsonObject json = new JsonObject();
        json.addProperty("errcode", errcode);
        json.addProperty("errmsg", errmsg);
        return json;
    }

    private static void answer(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
