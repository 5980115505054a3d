// Stand-in for the portal's web server, whose CGI scripts can't be had here. It serves
// savefram.cgi, mkdocgrp.cgi, showframe.cgi and mrptemp.cgi under http://127.0.0.1:PORT/cgi-bin/,
// keeps frames and document groups in memory, and prints each request and its reply.
// Run: java stubs/PortalServer.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PortalServer {
    static int nextId = 1;
    static final Map<Integer, Map<String, String>> frames = new HashMap<>();
    static final Map<String, String> defaultDatabases = new HashMap<>();
    static final Map<Integer, String> groupNames = new HashMap<>();
    static final Map<Integer, List<Integer>> groupDocs = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cgi-bin/", PortalServer::handle);
        server.start();
        System.out.println("Portal web server stand-in at http://127.0.0.1:" + port + "/cgi-bin/");
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String script = exchange.getRequestURI().getPath().substring("/cgi-bin/".length());
        String data = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)
                : exchange.getRequestURI().getRawQuery();
        Map<String, String> form = parse(data);
        String reply;
        String contentType = "text/html";
        int status = 200;
        try {
            switch (script) {
                case "savefram.cgi": reply = saveFrame(form); contentType = "text/plain"; break;
                case "mkdocgrp.cgi": reply = makeDocGroup(form); contentType = "text/plain"; break;
                case "showframe.cgi": reply = showFrame(form, data); break;
                case "mrptemp.cgi": reply = "<html><body></body></html>"; break;
                default: reply = "Not found"; status = 404;
            }
        } catch (NumberFormatException e) {
            reply = "FAIL";
        }
        System.out.println(exchange.getRequestMethod() + " " + script + " " + form + " -> " + reply);
        byte[] bytes = reply.getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parse(String data) {
        Map<String, String> form = new LinkedHashMap<>();
        if (data == null)
            return form;
        for (String pair : data.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
        }
        return form;
    }

    static String saveFrame(Map<String, String> form) {
        switch (form.getOrDefault("TYPE", "")) {
            case "I":
                int id = nextId++;
                frames.put(id, form);
                return "PASS|" + id;
            case "U":
                int frameId = Integer.parseInt(form.get("FRAMEID"));
                if (!frames.containsKey(frameId))
                    return "FAIL";
                frames.put(frameId, form);
                return "PASS";
            case "D":
                for (String deleted : form.get("FRAMEID").split(","))
                    frames.remove(Integer.parseInt(deleted));
                return "PASS";
            case "S":
                defaultDatabases.put(form.get("USERID") + "/" + form.get("DESKTOP"), form.get("DATABASE"));
                return "PASS";
            case "C":
                return Integer.parseInt(form.get("DOCID")) > 0 ? "PASS" : "FAIL";
            default:
                return "FAIL";
        }
    }

    static String makeDocGroup(Map<String, String> form) {
        String group = form.getOrDefault("DocGroupNameOrID", "");
        int docId = Integer.parseInt(form.get("DOCID"));
        switch (form.getOrDefault("TYPE", "")) {
            case "I":
                if (group.isEmpty())
                    return "FAIL";
                int id = nextId++;
                groupNames.put(id, group);
                groupDocs.computeIfAbsent(id, k -> new ArrayList<>()).add(docId);
                return "PASS|" + id;
            case "U":
                groupDocs.computeIfAbsent(Integer.parseInt(group), k -> new ArrayList<>()).add(docId);
                return "PASS";
            default:
                return "FAIL";
        }
    }

    static String showFrame(Map<String, String> form, String query) {
        int docId = Integer.parseInt(form.getOrDefault("DOCID", ""));
        StringBuilder page = new StringBuilder("<html><body>");
        List<Integer> members = groupDocs.get(docId);
        page.append(members == null ? "<h3>Document " + docId + "</h3>"
                : "<h3>Group " + groupNames.getOrDefault(docId, String.valueOf(docId)) + "</h3>");
        page.append("<p>Database: " + form.get("DATABASE") + "<br>User: " + form.get("USERNAME") + "</p>");
        if (members != null) {
            String others = ("&" + query).replaceAll("&DOCID=[^&]*", "");
            for (int member : members)
                page.append("<a href=\"showframe.cgi?DOCID=" + member + others + "&TARGET=_me;\">Document " + member + "</a><br>");
            page.append("<a href=\"showframe.cgi?" + query + "\">This page in the browser</a>");
        }
        return page.append("</body></html>").toString();
    }
}
