// Stand-in for the app's web services: the contractor's site service (sign-in, devices, projects,
// subcontractors, contacts, log, address book) and the weather service. It serves HTTPS on
// 127.0.0.1:443 for every host name in stubs/hosts, answers by the page's name from the small data
// in stubs/data.txt, keeps what the app adds (device bindings, contacts, log entries) while it runs,
// and prints each request. Started by stubs/run:
//   java stubs/StubServer.java KEYSTORE PASSWORD DATAFILE
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final Map<String, List<String[]>> tables = new HashMap<>();
    static int nextId = 9000;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        for (String line : Files.readAllLines(Paths.get(args[2]), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] f = line.split("\\|", -1);
            table(f[0]).add(java.util.Arrays.copyOfRange(f, 1, f.length));
        }
        char[] pass = args[1].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(args[0]), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("[stub] serving on https://127.0.0.1:443");
    }

    static List<String[]> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    static String[] find(String table, int field, String value) {
        for (String[] row : table(table))
            if (row[field].equals(value))
                return row;
        return null;
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String raw = ex.getRequestURI().getRawQuery();
        System.out.println("[stub] " + ex.getRequestMethod() + " " + path + (raw == null ? "" : "?" + raw));
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        String page = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
        String[] user = find("user", 4, q.getOrDefault("prefix", ""));
        Object reply;
        int status = 200;
        if (path.startsWith("/img/w/")) {
            reply = icon(page);
        } else if (path.equals("/data/2.5/weather")) {
            reply = weather(q);
            if (reply == null)
                status = 404;
        } else {
            reply = site(page, q, user);
            if (reply == null) {
                reply = "not found";
                status = 404;
            }
        }
        byte[] body = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/png" : "application/json");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** The contractor's site service; null for a page it does not have. */
    static Object site(String page, Map<String, String> q, String[] user) {
        String key = q.getOrDefault("prefix", "");
        switch (page) {
            case "masteruserpass.aspx": {
                String[] u = find("user", 0, q.getOrDefault("user", ""));
                if (u == null || !u[1].equals(q.get("pass")))
                    return "[]";
                return "[" + json("ID", Integer.parseInt(u[2]), "device", u[3], "userkey", u[4], "email", u[5], "ynaddress", u[6]) + "]";
            }
            case "droiddevice.aspx": {
                String[] u = find("user", 0, key);
                if (u == null || !u[2].equals(q.get("id")))
                    return "err";
                u[3] = q.getOrDefault("device", "");
                System.out.println("[stub] device " + u[3] + " bound to " + u[0]);
                return "ok";
            }
            case "droidprojectlist.aspx": {
                List<String> rows = new ArrayList<>();
                for (String[] p : table("project"))
                    if (user != null && p[1].equals(key))
                        rows.add(json("projname", p[3], "lintprojectid", Integer.parseInt(p[0]), "projnum", p[2]));
                return list(rows);
            }
            case "sublist.aspx": {
                List<String[]> subs = new ArrayList<>();
                String[] project = find("project", 0, q.getOrDefault("pid", ""));
                for (String[] s : table("sub"))
                    if (user != null && project != null && project[1].equals(key) && s[1].equals(project[0]))
                        subs.add(s);
                // sort=c orders by CSI code, anything else by company name
                subs.sort(Comparator.comparing(s -> "c".equals(q.get("sort")) ? s[3] : find("vendor", 0, s[2])[2].toLowerCase()));
                List<String> rows = new ArrayList<>();
                for (String[] s : subs) {
                    String[] v = find("vendor", 0, s[2]);
                    rows.add(json("company", v[2], "contact", v[3], "phone", v[4], "email", v[5], "lintapvendorid", Integer.parseInt(v[0]),
                            "lintJobCompaniesID", Integer.parseInt(s[0]), "scope", s[4], "csi", s[3], "role", v[8]));
                }
                return list(rows);
            }
            case "droidlog.aspx":
                if (user == null)
                    return "err";
                table("log").add(new String[]{q.get("u"), q.get("t"), q.get("pid"), q.get("apid")});
                System.out.println("[stub] log: user " + q.get("u") + ", " + q.get("t") + ", project " + q.get("pid") + ", apid " + q.get("apid"));
                return "ok";
            case "droidcontactlist.aspx":
            case "addresscontacts.aspx": {
                String[] v = find("vendor", 0, q.getOrDefault("apid", ""));
                List<String> rows = new ArrayList<>();
                for (String[] c : table("contact"))
                    if (user != null && v != null && c[0].equals(v[0]))
                        rows.add(page.startsWith("droid")
                                ? json("company", v[2], "contactname", c[1], "contactphone", c[2], "contactemail", c[3], "lintapvendorid", Integer.parseInt(v[0]), "role", c[4])
                                : json("txtContact", c[1], "txtPhoneNumber", c[2], "txtEmailAddress", c[3], "txtRole", c[4]));
                return list(rows);
            }
            case "droidcontactadd.aspx": {
                String[] project = find("project", 0, q.getOrDefault("pid", ""));
                if (user == null || project == null || !project[1].equals(key))
                    return "err";
                String apid = String.valueOf(nextId++);
                // The new company has no address book of its own; it is on the project only
                table("vendor").add(new String[]{apid, "", q.get("c"), q.get("n"), q.get("p"), q.get("e"), "", "", q.get("r")});
                table("contact").add(new String[]{apid, q.get("n"), q.get("p"), q.get("e"), q.get("r")});
                table("sub").add(new String[]{String.valueOf(nextId++), project[0], apid, "", ""});
                return "ok";
            }
            case "address.aspx": {
                List<String[]> vendors = new ArrayList<>();
                for (String[] v : table("vendor"))
                    if (user != null && v[1].equals(user[7]))
                        vendors.add(v);
                // type=c orders by cost code, otherwise by vendor name
                int by = "c".equals(q.get("type")) ? 6 : 2;
                vendors.sort(Comparator.comparing(v -> v[by].toLowerCase()));
                List<String> rows = new ArrayList<>();
                for (String[] v : vendors)
                    rows.add(json("txtVendorName", v[2], "txtContact", v[3], "txtPhoneNumber", v[4], "txtEmailAddress", v[5],
                            "lintAPVendorID", Integer.parseInt(v[0]), "txtCostCode", v[6], "txtCodeDescription", v[7], "txtRole", v[8]));
                return list(rows);
            }
            default:
                return null;
        }
    }

    /** Current weather of the place nearest to lat/lon, or of the place named by q. */
    static String weather(Map<String, String> q) {
        // Only the presence of APPID is checked, so any non-empty value passes, unlike
        // OpenWeatherMap, which rejects a key it does not know.
        if (q.getOrDefault("APPID", "").isEmpty())
            return null;
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] p : table("place")) {
            double d;
            if (q.containsKey("q"))
                d = p[0].equalsIgnoreCase(q.get("q").split(",")[0]) ? 0 : Double.MAX_VALUE;
            else
                d = Math.pow(Double.parseDouble(p[1]) - Double.parseDouble(q.getOrDefault("lat", "0")), 2)
                        + Math.pow(Double.parseDouble(p[2]) - Double.parseDouble(q.getOrDefault("lon", "0")), 2);
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        if (best == null)
            return null;
        // The temperature comes back exactly as stored in the data file whatever units the request
        // asks for, unlike OpenWeatherMap, which converts it (Kelvin by default, °F for
        // units=imperial).
        return "{\"coord\":{\"lon\":" + best[2] + ",\"lat\":" + best[1] + "},\"weather\":[" + json("description", best[3], "icon", best[4])
                + "],\"main\":{\"temp\":" + best[5] + ",\"humidity\":" + best[6] + "},\"name\":\"" + best[0] + "\",\"cod\":200}";
    }

    /** A small plain PNG in a colour of its own for each icon code. */
    static byte[] icon(String file) throws IOException {
        // Every icon code gets a flat 50-by-50 square whose hue comes from the code's hash, not
        // the weather picture OpenWeatherMap serves for that code.
        BufferedImage img = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((file.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int x = 0; x < 50; x++)
            for (int y = 0; y < 50; y++)
                img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String list(List<String> rows) {
        return "[" + String.join(",", rows) + "]";
    }

    /** A JSON object from name, value pairs; numbers stay numbers, the rest become strings. */
    static String json(Object... pairs) {
        StringJoiner obj = new StringJoiner(",", "{", "}");
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            obj.add(quote(pairs[i].toString()) + ":" + (v instanceof Number ? v.toString() : quote(String.valueOf(v))));
        }
        return obj.toString();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
