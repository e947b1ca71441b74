/*
 * Stand-in for the app's server, which can't be had here: it answers nyxter/jsave and
 * nyxter/jprofile on this machine, keeping members in memory. JDK only; not part of the app.
 * Start: java stubs/server/NyxterServer.java [port]   (port 8080 by default, the app's site_url)
 */
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NyxterServer {
    static final String[] FIELDS = {"name", "surname", "phone", "email", "birthday", "oneid", "onetoken"};
    static final Map<String, Map<String, String>> members = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/nyxter/jsave", exchange -> answer(exchange, save(form(exchange))));
        server.createContext("/nyxter/jprofile", exchange -> answer(exchange, profile(form(exchange))));
        server.start();
        System.out.println("Listening on http://localhost:" + port + "/");
    }

    /** The fields of a multipart/form-data post. */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        Map<String, String> fields = new HashMap<>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, Math.max(head, 0)));
            if (name.find()) {
                fields.put(name.group(1), part.substring(head + 4, part.length() - 2));
            }
        }
        return fields;
    }

    static synchronized String save(Map<String, String> form) {
        if (blank(form.get("name")) || blank(form.get("surname"))) {
            return fail("Name and surname are required.");
        }
        for (Map<String, String> member : members.values()) {
            for (String key : new String[] {"phone", "email"}) {
                if (!blank(form.get(key)) && form.get(key).equals(member.get(key))) {
                    return fail("This " + key + " is already registered.");
                }
            }
        }
        Map<String, String> member = new LinkedHashMap<>();
        member.put("nt_id", String.valueOf(members.size() + 1));
        for (String key : FIELDS) {
            member.put(key, form.getOrDefault(key, ""));
        }
        members.put(member.get("nt_id"), member);
        return success(member);
    }

    static synchronized String profile(Map<String, String> form) {
        Map<String, String> member = members.get(form.get("nt_id"));
        if (member == null) {
            return fail("Unknown member.");
        }
        member.put("oneid", form.getOrDefault("oneid", ""));
        member.put("onetoken", form.getOrDefault("onetoken", ""));
        return success(member);
    }

    static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    static String fail(String message) {
        return "{\"status\":\"FAIL\",\"message\":" + quote(message) + "}";
    }

    static String success(Map<String, String> member) {
        StringBuilder models = new StringBuilder();
        for (Map.Entry<String, String> field : member.entrySet()) {
            models.append(models.length() == 0 ? "{" : ",").append(quote(field.getKey())).append(':').append(quote(field.getValue()));
        }
        return "{\"status\":\"SUCCESS\",\"models\":" + models + "}}";
    }

    static String quote(String value) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }

    static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
