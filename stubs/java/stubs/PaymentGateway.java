/*
 * Stand-in for the payment gateway (the real gateway can't be had here, and billing is not
 * rebuilt). MatchmakingServer mounts it under /merchant/. It takes the order WebViewActivity posts
 * and always answers unpaid: the page goes on to cancel_url with order_status=Aborted. Only a
 * subclass among the tests may answer paid, by overriding orderStatus.
 *
 *   GET|POST /merchant/GetRSA.php             a placeholder public key (base64 text)
 *   POST     /merchant/ccavRequestHandler.php the order, form-encoded: 302 to cancel_url or redirect_url
 *   GET|POST /merchant/ccavResponseHandler.php the redirect/cancel page: a small HTML page with the status
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class PaymentGateway implements HttpHandler {

    private String key;

    /** The order's status: the stand-in never takes payment, so always "Aborted". */
    protected String orderStatus(Map<String, String> order) {
        return "Aborted";
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String page = ex.getRequestURI().getPath().substring("/merchant/".length());
        Map<String, String> params = form(ex.getRequestURI().getRawQuery());
        params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        switch (page) {
            case "GetRSA.php":
                text(ex, 200, "text/plain", placeholderKey());
                break;
            case "ccavRequestHandler.php":
                String status = orderStatus(params);
                String target = params.getOrDefault("Success".equals(status) ? "redirect_url" : "cancel_url", "");
                if (target.isEmpty()) {
                    text(ex, 400, "text/plain", "The order has no redirect_url or cancel_url");
                    break;
                }
                ex.getResponseHeaders().set("Location", target + (target.contains("?") ? "&" : "?")
                        + "order_id=" + enc(params.getOrDefault("order_id", "")) + "&order_status=" + enc(status));
                ex.sendResponseHeaders(302, -1);
                ex.close();
                break;
            case "ccavResponseHandler.php":
                text(ex, 200, "text/html; charset=utf-8", "<html><body><h1>Payment</h1><p>Order: <span id=\"order_id\">"
                        + html(params.getOrDefault("order_id", "")) + "</span></p><p>Status: <span id=\"order_status\">"
                        + html(params.getOrDefault("order_status", "")) + "</span></p></body></html>");
                break;
            default:
                text(ex, 404, "text/plain", "Not found");
        }
    }

    /** A freshly made RSA public key, base64 encoded: well formed, but it pairs with nothing kept. */
    private synchronized String placeholderKey() {
        if (key == null) {
            try {
                KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
                gen.initialize(1024);
                key = Base64.getEncoder().encodeToString(gen.generateKeyPair().getPublic().getEncoded());
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return key;
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> out = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return out;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(dec(k), dec(v));
        }
        return out;
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void text(HttpExchange ex, int code, String type, String body) throws IOException {
        MatchmakingServer.send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }
}
