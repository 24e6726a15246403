/* Stand-in for the Enswitch server's XML API, which can't be had here: api/client/ actions and provision/android/,
   answered from data held in memory and loaded from an XML file (see enswitch.xml). Any other path is the web
   interface's page. Run by hand: EnswitchServer DATA_FILE PORT. */
package stub.enswitch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EnswitchServer {
    /** The server's data: the root holds username and password, its children the account's items. */
    public final Document data;
    /** The parameters of every request answered, oldest first. */
    public final List<Map<String, String>> requests = new ArrayList<>();
    /** The URI of every request, as a server or proxy logs it. */
    public final List<String> uris = new ArrayList<>();
    private final HttpServer http;

    public EnswitchServer(File dataFile, int port) throws Exception {
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        EnswitchServer server = new EnswitchServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Enswitch server stand-in at " + server.url());
    }

    /** The URL to store as the app's server URL. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The items of one kind, e.g. "phone" or "call", in the server's data. */
    public NodeList items(String kind) {
        return data.getElementsByTagName(kind);
    }

    private synchronized void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        uris.add(exchange.getRequestURI().toString());
        byte[] body;
        if (path.equals("/api/client/") || path.equals("/provision/android/")) {
            // parameters may come in the query or in a form body
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            q.putAll(query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            requests.add(q);
            body = answer(path, q);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        } else {
            body = "<html><body>Enswitch web interface<br></body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        for (String pair : (raw == null ? "" : raw).split("[;&]")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private byte[] answer(String path, Map<String, String> q) {
        try {
            Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element response = out.createElement("response");
            Element action = out.createElement("action");
            response.appendChild(action);
            out.appendChild(response);
            String[] status = run(path, q, out, response);
            action.setAttribute("status", status[0]);
            action.setAttribute("message", status[1]);
            StringWriter text = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(out), new StreamResult(text));
            return text.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String[] run(String path, Map<String, String> q, Document out, Element response) {
        Element root = data.getDocumentElement();
        if (!root.getAttribute("username").equals(q.get("username")) || !root.getAttribute("password").equals(q.get("password"))) {
            return new String[] {"401", "Authentication refused"};
        }
        try {
            if (path.equals("/provision/android/")) {
                Element account = copy(out, response, find(root, "account", "mac", q.get("mac")), true);
                account.removeAttribute("mac");
                return ok();
            }
            String action = q.getOrDefault("action", "");
            switch (action) {
                case "get_phones":
                case "get_numbers":
                case "get_missedcalls":
                    copyAll(out, response, root, action.substring(4, action.length() - 1));
                    return ok();
                case "set_phone_forwarding":
                    find(root, "phone", "name", q.get("phone")).setAttribute("forwarding", param(q, "dnumber"));
                    return ok();
                case "set_phone_dnd":
                    find(root, "phone", "name", q.get("phone")).setAttribute("dnd", param(q, "dnd"));
                    return ok();
                case "set_number_routing":
                    find(root, "number", "snumber", q.get("number")).setAttribute("routing", param(q, "routing"));
                    return ok();
                case "get_mailboxes":
                    NodeList boxes = root.getElementsByTagName("mailbox");
                    for (int i = 0; i < boxes.getLength(); i++) {
                        copy(out, response, (Element) boxes.item(i), false);
                    }
                    return ok();
                case "get_messages":
                    NodeList messages = find(root, "mailbox", "name", q.get("mailbox")).getElementsByTagName("message");
                    for (int i = 0; i < messages.getLength(); i++) {
                        Element message = copy(out, response, (Element) messages.item(i), true);
                        message.removeAttribute("mimetype");
                        message.removeAttribute("base64");
                    }
                    return ok();
                case "get_message":
                    NodeList files = find(root, "mailbox", "name", q.get("mailbox")).getElementsByTagName("message");
                    for (int i = 0; i < files.getLength(); i++) {
                        Element file = (Element) files.item(i);
                        if (file.getAttribute("file").equals(q.get("file")) && file.getAttribute("type").equals(q.get("type"))) {
                            Element message = out.createElement("message");
                            message.setAttribute("mimetype", file.getAttribute("mimetype"));
                            message.setAttribute("base64", file.getAttribute("base64"));
                            response.appendChild(message);
                        }
                    }
                    return ok();
                case "make_call":
                    Element call = data.createElement("call");
                    for (String name : new String[] {"snumber", "cnumber", "callerid1", "callerid2"}) {
                        call.setAttribute(name, param(q, name));
                    }
                    root.appendChild(call);
                    return ok();
                case "get_updates":
                    updates(root, q.getOrDefault("start", ""), out, response);
                    return ok();
                default:
                    return new String[] {"400", "Unknown action " + action};
            }
        } catch (NoSuchElementException e) {
            return new String[] {"404", e.getMessage()};
        }
    }

    /** Counts the messages of each mailbox and lists every message and missed call newer than start. */
    private void updates(Element root, String start, Document out, Element response) {
        Element updates = out.createElement("updates");
        String newest = start;
        NodeList boxes = root.getElementsByTagName("mailbox");
        for (int i = 0; i < boxes.getLength(); i++) {
            Element box = (Element) boxes.item(i);
            int voicemails = 0;
            int faxes = 0;
            NodeList messages = box.getElementsByTagName("message");
            for (int j = 0; j < messages.getLength(); j++) {
                Element message = (Element) messages.item(j);
                String time = message.getAttribute("date_time");
                if (time.compareTo(start) > 0) {
                    String type = message.getAttribute("type");
                    voicemails += type.equals("voicemail") ? 1 : 0;
                    faxes += type.equals("fax") ? 1 : 0;
                    Element update = out.createElement("update");
                    update.setAttribute("type", type);
                    update.setAttribute("mailbox", box.getAttribute("name"));
                    update.setAttribute("callerid", message.getAttribute("callerid"));
                    update.setAttribute("duration_hms", message.getAttribute("duration_hms"));
                    updates.appendChild(update);
                    newest = time.compareTo(newest) > 0 ? time : newest;
                }
            }
            Element directory = out.createElement("directory");
            directory.setAttribute("mailbox", box.getAttribute("name"));
            directory.setAttribute("voicemails", String.valueOf(voicemails));
            directory.setAttribute("faxes", String.valueOf(faxes));
            updates.appendChild(directory);
        }
        NodeList missed = root.getElementsByTagName("missedcall");
        for (int i = 0; i < missed.getLength(); i++) {
            Element call = (Element) missed.item(i);
            String time = call.getAttribute("date_time");
            if (time.compareTo(start) > 0) {
                Element update = out.createElement("update");
                update.setAttribute("type", "missedcall");
                update.setAttribute("callerid", call.getAttribute("callerid"));
                updates.appendChild(update);
                newest = time.compareTo(newest) > 0 ? time : newest;
            }
        }
        updates.setAttribute("timestamp", newest);
        response.appendChild(updates);
    }

    private static String[] ok() {
        return new String[] {"200", "OK"};
    }

    private static String param(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null) {
            throw new NoSuchElementException("Missing parameter " + name);
        }
        return value;
    }

    private static Element find(Element root, String kind, String key, String value) {
        NodeList items = root.getElementsByTagName(kind);
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            if (item.getAttribute(key).equals(value)) {
                return item;
            }
        }
        throw new NoSuchElementException("Unknown " + kind + " " + value);
    }

    private static void copyAll(Document out, Element response, Element root, String kind) {
        NodeList items = root.getElementsByTagName(kind);
        for (int i = 0; i < items.getLength(); i++) {
            copy(out, response, (Element) items.item(i), true);
        }
    }

    private static Element copy(Document out, Element response, Element item, boolean deep) {
        Element copy = (Element) out.importNode(item, deep);
        response.appendChild(copy);
        return copy;
    }
}
