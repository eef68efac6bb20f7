/*
 * Stand-in for the embedded controller (a device, not rebuilt here): a small HTTP server on
 * 127.0.0.1 that serves the values document the app reads and applies the setup posts it sends.
 *
 *   java stubs/device/DeviceServer.java [port] [user] [password] [values file]
 *
 * Defaults: 8080, admin, admin, src/main/res/raw/values.xml (the app's demo data).
 * GET /values.xml   the document as it stands now.
 * GET /setup.xml    401 with a Basic challenge unless the credentials match, then 200.
 * POST /setup.xml   same auth; applies Device/DeviceName, Device/SVendor and Setup/Outputs or
 *                   Setup/Analog entries (ID, Val) to the document; answers 0 when something was
 *                   applied, 1 when nothing matched or the XML can't be read.
 * One line per request is printed.
 */
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DeviceServer {
    private final HttpServer server;
    private final String authorization;
    private String document;

    public DeviceServer(int port, String user, String password, Path valuesFile) throws IOException {
        document = new String(Files.readAllBytes(valuesFile), StandardCharsets.UTF_8);
        authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        DeviceServer device = new DeviceServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "admin", args.length > 2 ? args[2] : "admin",
                Paths.get(args.length > 3 ? args[3] : "src/main/res/raw/values.xml"));
        device.start();
        System.out.println("controller stand-in listening on 127.0.0.1:" + device.port());
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    public int port() { return server.getAddress().getPort(); }

    public synchronized String document() { return document; }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        String answer;
        if (method.equals("GET") && path.equals("/values.xml")) {
            answer = document();
        } else if (path.equals("/setup.xml") && (method.equals("GET") || method.equals("POST"))) {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"controller\"");
                status = 401;
                answer = "Unauthorized";
            } else if (method.equals("GET")) {
                answer = "<Root></Root>";
            } else {
                answer = apply(new String(body, StandardCharsets.UTF_8)) ? "0" : "1";
            }
        } else {
            status = 404;
            answer = "Not found";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".xml") && status == 200 && method.equals("GET") ? "text/xml" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(method + " " + path + " -> " + status + (method.equals("POST") && status == 200 ? " " + answer : ""));
    }

    /** Applies a setup post to the document; true when at least one field was changed. */
    public synchronized boolean apply(String setupXml) {
        Element root;
        try {
            Document setup = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(setupXml.getBytes(StandardCharsets.UTF_8)));
            root = setup.getDocumentElement();
        } catch (Exception e) {
            return false;
        }
        if (!root.getTagName().equals("Root")) return false;
        boolean applied = false;
        Element device = child(root, "Device");
        if (device != null) {
            for (String field : new String[] {"DeviceName", "SVendor"}) {
                Element value = child(device, field);
                if (value != null) applied |= setLeaf("Device", null, field, value.getTextContent());
            }
        }
        Element setup = child(root, "Setup");
        if (setup != null) {
            for (String section : new String[] {"Outputs", "Analog"}) {
                Element entries = child(setup, section);
                if (entries == null) continue;
                for (Node n = entries.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (!(n instanceof Element) || !((Element) n).getTagName().equals("Entry")) continue;
                    Element id = child((Element) n, "ID");
                    Element val = child((Element) n, "Val");
                    if (id != null && val != null)
                        applied |= setLeaf(section, id.getTextContent().trim(), "Val", val.getTextContent().trim());
                }
            }
        }
        return applied;
    }

    /**
     * Replaces the text of one leaf inside the first section of that name in the values document:
     * directly in it, or in its Entry whose ID is entryId. The rest of the text is kept as it is.
     */
    private boolean setLeaf(String section, String entryId, String field, String value) {
        Matcher sectionMatch = Pattern.compile("<" + section + ">(.*?)</" + section + ">", Pattern.DOTALL).matcher(document);
        if (!sectionMatch.find()) return false;
        int start = sectionMatch.start(1), end = sectionMatch.end(1);
        if (entryId != null) {
            Matcher entry = Pattern.compile("<Entry>\\s*<ID>" + Pattern.quote(entryId) + "</ID>.*?</Entry>", Pattern.DOTALL)
                    .matcher(document).region(start, end);
            if (!entry.find()) return false;
            start = entry.start();
            end = entry.end();
        }
        Matcher leaf = Pattern.compile("<" + field + ">[^<]*</" + field + ">").matcher(document).region(start, end);
        if (!leaf.find()) return false;
        String text = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        document = document.substring(0, leaf.start()) + "<" + field + ">" + text + "</" + field + ">" + document.substring(leaf.end());
        return true;
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) return (Element) n;
        return null;
    }
}
