/*
 * A stand-in for the conference's event server, the one the app reaches at
 * Constants.get_SERVER_ROOT() + Constants.URL_PREFIX_*. The real server can't be had, so this small
 * replacement serves one sample conference (sample-conference.json) on 127.0.0.1 only, with the
 * JDK's built-in HTTP server and org.json. Replies are built from the data file and from what
 * clients sent while it runs; nothing is stored on disk.
 *
 * This file: the HTTP plumbing, the tables (one generic handler for every table of the data file),
 * the start-up calls (wsapp, wsconference, wsconfig, wsdatastatus, wsdata) and the files and
 * images. UserActions has the calls for a user's own actions.
 *
 * Run on its own: java -cp <classes>:<android-all jar> com.solnovik.confpal.stubserver.StubServer
 * [port [data-file]]
 */
package com.solnovik.confpal.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    /** One request: its path, its query and form parameters, and an uploaded file if any. */
    static final class Req {
        final String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        byte[] file;

        Req(String path) {
            this.path = path;
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        String p(String name) {
            List<String> v = params.get(name);
            return v == null ? null : v.get(0);
        }

        String p(String name, String def) {
            String v = p(name);
            return v == null ? def : v;
        }

        List<String> all(String name) {
            return params.getOrDefault(name, new ArrayList<>());
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(p(name, "").trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double d(String name) {
            try {
                return Double.parseDouble(p(name, "0").trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        void add(String name, String value) {
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    /** A reply other than JSON: bytes of a type. */
    static final class Bytes {
        final String type;
        final byte[] body;

        Bytes(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** Returns a JSONObject, Bytes, or null for "not found". */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    final SampleConference data;
    final Map<String, Handler> routes = new HashMap<>();
    /** Photos users uploaded, by file name. */
    final Map<String, byte[]> uploads = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    private boolean verbose;

    /** dataFile null: the sample conference on the class path or in stubs/server. */
    public StubServer(String dataFile) throws IOException, JSONException {
        data = SampleConference.load(dataFile);
        for (SampleConference.Table t : data.tables.values()) {
            if (t.url != null) {
                routes.put(t.url, r -> table(r, t.root));
            }
        }
        routes.put("/wsapp.do", this::app);
        routes.put("/wsconference.do", this::conference);
        routes.put("/wsdatastatus.do", this::dataStatus);
        routes.put("/wsdata.do", this::allTables);
        routes.put("/wsusers.do", r -> r.has("userid") ? oneUser(r) : table(r, "users"));
        routes.put("/wsattachment.do", this::attachment);
        routes.put("/wsproductattachment.do", this::productAttachment);
        routes.put("/wsgetimage.do", this::image);
        routes.put("/wsproductlogo.do", this::productLogo);
        routes.put("/wssplash.do", r -> png(data.conference().optString("splash", "splash.png")));
        new UserActions(this);
        new Geocoder(this);
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
        return http.getAddress().getPort();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for Constants.SERVER_ROOT. */
    public String getRoot() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = new StubServer(args.length > 1 ? args[1] : null);
        server.verbose = true;
        server.start(port);
        System.out.println("Stand-in event server for \"" + server.data.conference().getString("name")
                + "\" on " + server.getRoot() + " (Ctrl-C stops it)");
    }

    // ---- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] body;
        try {
            Req r = parse(ex);
            Object reply;
            synchronized (this) {
                reply = dispatch(r);
            }
            if (reply instanceof Bytes) {
                type = ((Bytes) reply).type;
                body = ((Bytes) reply).body;
            } else {
                if (reply == null) {
                    status = 404;
                    reply = exception("Not found: " + r.path, "404");
                }
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(exception(String.valueOf(e), "500")).getBytes(StandardCharsets.UTF_8);
            e.printStackTrace();
        }
        if (verbose) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + " "
                    + body.length + " bytes");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object dispatch(Req r) throws Exception {
        if (r.has("confid") && data.conference(r.i("confid", -1)) == null) {
            return exception("conferenceId " + r.p("confid") + ", conference, not found", "201200");
        }
        if (r.path.startsWith("/data/")) {
            return dataFile(r);
        }
        Handler h = routes.get(r.path);
        return h == null ? null : h.handle(r);
    }

    /**
     * ServerSettingActivity turns a root typed without a scheme into http://host/confpal, so the
     * paths are also served under /confpal.
     */
    private static Req parse(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Req r = new Req(path.startsWith("/confpal/") ? path.substring("/confpal".length()) : path);
        form(r, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            if (ct != null && ct.startsWith("multipart/form-data")) {
                multipart(r, body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (ct == null || ct.startsWith("application/x-www-form-urlencoded")) {
                form(r, new String(body, StandardCharsets.UTF_8));
            } else {
                r.file = body;
            }
        }
        return r;
    }

    private static void form(Req r, String raw) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            r.add(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Text parts become parameters; a part with a filename is the uploaded file. */
    private static void multipart(Req r, byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String sep = "--" + boundary;
        int pos = all.indexOf(sep);
        while (pos >= 0) {
            int start = pos + sep.length();
            if (all.startsWith("--", start)) {
                break;
            }
            int headEnd = all.indexOf("\r\n\r\n", start);
            int next = all.indexOf("\r\n" + sep, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = all.substring(start, headEnd);
            byte[] content = all.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            String name = attr(head, "name");
            if (attr(head, "filename") != null) {
                r.file = content;
            } else if (name != null) {
                r.add(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 4;
        return head.substring(s, head.indexOf('"', s));
    }

    // ---- reply shapes

    /** {"response": {k1: v1, k2: v2, ...}} */
    static JSONObject response(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return new JSONObject().put("response", o);
    }

    static JSONObject exception(String message, String code) {
        try {
            return new JSONObject().put("exception", new JSONObject().put("message", message).put("code", code));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONArray array(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject o : list) {
            a.put(o);
        }
        return a;
    }

    private Bytes png(String name) {
        byte[] up = uploads.get(name);
        return new Bytes("image/png", up != null ? up : Placeholders.png(name, 120, 150));
    }

    // ---- tables and start-up

    private JSONObject table(Req r, String root) throws JSONException {
        String now = SampleConference.now();
        return response(root, data.since(root, SampleConference.parse(r.p("timestamp")), data.ofConference(r.i("confid", data.confId()))), "syncTime", now);
    }

    private Object app(Req r) throws JSONException {
        JSONArray apps = data.file.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).getString("name").equalsIgnoreCase(r.p("name", ""))) {
                return response("app", apps.getJSONObject(i));
            }
        }
        return exception("app " + r.p("name") + " not found", "201100");
    }

    private Object conference(Req r) throws JSONException {
        JSONArray confs = data.file.getJSONArray("conferences");
        if ("list".equals(r.p("action"))) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < confs.length(); i++) {
                if (confs.getJSONObject(i).optString("organizer").equalsIgnoreCase(r.p("orgname", ""))) {
                    list.put(confs.getJSONObject(i));
                }
            }
            return response("conferences", list);
        }
        for (int i = 0; i < confs.length(); i++) {
            JSONObject c = confs.getJSONObject(i);
            if (c.getString("name").equalsIgnoreCase(r.p("name", "")) || c.getString("cid").equalsIgnoreCase(r.p("name", ""))) {
                return response("conference", c);
            }
        }
        return exception("conference " + r.p("name") + " not found", "201200");
    }

    private JSONObject dataStatus(Req r) throws JSONException {
        String now = SampleConference.now();
        int changes = data.changesSince(SampleConference.parse(r.p("timestamp")), data.ofConference(r.i("confid", data.confId())));
        return response("changes", changes, "since", r.p("timestamp", ""), "syncTime", now);
    }

    /** wsdata.do: every table at once, each with the rows changed since the timestamp. */
    private JSONObject allTables(Req r) throws JSONException {
        String now = SampleConference.now();
        long since = SampleConference.parse(r.p("timestamp"));
        JSONObject all = new JSONObject();
        for (SampleConference.Table t : data.tables.values()) {
            if (t.url != null) {
                all.put(t.root, data.since(t.root, since, data.ofConference(r.i("confid", data.confId()))));
            }
        }
        return response("syncTime", now, "data", all);
    }

    private Object oneUser(Req r) throws JSONException {
        JSONObject u = data.user(r.i("userid", -1));
        return u == null ? exception("user " + r.p("userid") + " not found", "201300") : response("user", u);
    }

    // ---- files and images

    /** wsattachment.do: the attachment table, or a presentation's slides (action=slide) and their timestamp. */
    private Object attachment(Req r) throws JSONException {
        int alid = r.i("alid", -1);
        if ("timestamp".equals(r.p("action"))) {
            JSONObject p = data.first("presentations", o -> o.optInt("attachmentlistId") == alid);
            return response("slide", new JSONObject().put("timestamp", p == null ? 0 : p.optInt("timestamp")));
        }
        if ("slide".equals(r.p("action"))) {
            JSONObject a = data.first("attachments", o -> o.optInt("attachmentlistId") == alid);
            return a == null ? null : new Bytes("application/pdf", Placeholders.pdf(a.getString("fileName")));
        }
        return table(r, "attachments");
    }

    private Object productAttachment(Req r) throws JSONException {
        JSONObject a = data.byId("attachments", r.i("aid", -1));
        return a == null ? null : new Bytes("application/pdf", Placeholders.pdf(a.getString("fileName")));
    }

    private Object image(Req r) {
        String name = r.p("name", "");
        return name.isEmpty() ? null : new Bytes(Placeholders.contentType(name), uploads.containsKey(name)
                ? uploads.get(name) : Placeholders.forName(name));
    }

    private Object productLogo(Req r) {
        JSONObject p = data.byId("products", r.i("productid", -1));
        return p == null ? null : png(p.optString("photo", "product" + r.p("productid")));
    }

    /** /data/<conference>/<file>: a conference's documents (the TOC and misc PDFs). */
    private Object dataFile(Req r) throws JSONException {
        String[] parts = r.path.split("/");
        if (parts.length != 4) {
            return null;
        }
        String conf = decode(parts[2].replace("+", "%2B"));
        String name = decode(parts[3].replace("+", "%2B"));
        JSONArray confs = data.file.getJSONArray("conferences");
        for (int i = 0; i < confs.length(); i++) {
            JSONObject c = confs.getJSONObject(i);
            if (conf.equals(c.getString("cid")) || conf.equals(c.getString("name"))) {
                return new Bytes(Placeholders.contentType(name), Placeholders.forName(name));
            }
        }
        return null;
    }

    /** For the part of the server that handles users' photos. */
    Bytes userPhoto(JSONObject user) {
        String photo = user.optString("photo");
        return photo.isEmpty() ? null : png(photo);
    }
}
