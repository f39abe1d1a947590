/*
 * A stand-in for the web page built into the MTR-700 unit, a device that is not rebuilt here.
 * Mtr700Activity loads http://<address>/auth and answers the basic challenge with the user and
 * password; all three are what Mtr700Dialog saves. Point the address at this page (127.0.0.1:<port>).
 * It answers /auth behind HTTP basic authentication (401 with a Basic challenge otherwise) with
 * the unit's configuration form; posting the form keeps the new values in memory.
 *
 * Run:   java stubs/mtr700/mtr700/Mtr700Device.java [port] [user] [password]   (8070 admin admin)
 * Tests: Mtr700Device d = Mtr700Device.start(0, "admin", "admin"); d.port(); d.stop();
 */
package mtr700;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Mtr700Device {
    private final HttpServer http;
    private final String user;
    private final String pwd;
    /** The unit's settings: key, label and value, in the order the form shows them. */
    private final Map<String, String[]> settings = new LinkedHashMap<>();

    private Mtr700Device(int port, String user, String pwd) throws IOException {
        this.user = user;
        this.pwd = pwd;
        settings.put("deviceName", new String[]{"设备名称", "MTR-700"});
        settings.put("serverHost", new String[]{"服务器地址", "127.0.0.1"});
        settings.put("serverPort", new String[]{"服务器端口", "8700"});
        settings.put("interval", new String[]{"上传间隔(秒)", "5"});
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static Mtr700Device start(int port, String user, String pwd) throws IOException {
        return new Mtr700Device(port, user, pwd);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Mtr700Device d = start(args.length > 0 ? Integer.parseInt(args[0]) : 8070,
                args.length > 1 ? args[1] : "admin", args.length > 2 ? args[2] : "admin");
        System.out.println("MTR-700 page on 127.0.0.1:" + d.port() + "/auth");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            if (!"/auth".equals(ex.getRequestURI().getPath())) {
                reply(ex, 404, page("页面不存在"));
            } else if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"MTR-700\", charset=\"UTF-8\"");
                reply(ex, 401, page("需要登录"));
            } else if ("POST".equals(ex.getRequestMethod())) {
                String note = save(read(ex.getRequestBody()));
                reply(ex, 200, form(note));
            } else {
                reply(ex, 200, form(""));
            }
        } finally {
            ex.close();
        }
    }

    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) return false;
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return pair.equals(user + ":" + pwd);
    }

    /** Applies the posted form fields the unit knows; an empty value is refused. */
    private synchronized String save(String body) throws IOException {
        Map<String, String> posted = new LinkedHashMap<>();
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) posted.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        for (Map.Entry<String, String> e : posted.entrySet()) {
            if (settings.containsKey(e.getKey()) && e.getValue().trim().isEmpty()) return settings.get(e.getKey())[0] + "不能为空";
        }
        String port = posted.get("serverPort");
        if (port != null && !port.trim().matches("\\d{1,5}")) return "服务器端口必须是数字";
        for (Map.Entry<String, String> e : posted.entrySet()) {
            if (settings.containsKey(e.getKey())) settings.get(e.getKey())[1] = e.getValue().trim();
        }
        return "保存成功";
    }

    private synchronized String form(String note) {
        StringBuilder b = new StringBuilder("<form method=\"post\" action=\"/auth\">");
        for (Map.Entry<String, String[]> e : settings.entrySet()) {
            b.append("<p><label>").append(esc(e.getValue()[0])).append(" <input name=\"").append(e.getKey())
                    .append("\" value=\"").append(esc(e.getValue()[1])).append("\"></label></p>");
        }
        b.append("<p><button type=\"submit\">保存</button></p></form>");
        if (!note.isEmpty()) b.append("<p id=\"note\">").append(esc(note)).append("</p>");
        return page(b.toString());
    }

    private static String page(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>MTR-700配置</title></head><body><h3>MTR-700配置</h3>"
                + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int code, String html) throws IOException {
        byte[] data = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
