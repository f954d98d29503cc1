// Stand-in for the telematics server, which can't be had here: serves, on 127.0.0.1, the users,
// licences, routes and DCM services of its data file (stubs/data.xml):
//   POST /xx-LI-001   sign-in (SMGBML LOGIN: USR_ID, USR_PW) -> the user and its licences, session cookie
//   POST /03-LT-004   My Route (SMGBML GET_MYRT) -> the signed-in user's routes
//   POST /I205022901  DCM service cancellation (JSON: vin, dpKind) -> JSON resultCode
// Run: java stubs/StubServer.java [port] [data file]   (defaults: 18081, stubs/data.xml)
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class StubServer {
    private static final String SMGBML = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><SMGBML>";
    private static Document data;
    /** Session id (cookie SID) -> the signed-in user's element. */
    private static final Map<String, Element> sessions = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        data = parse(Files.readAllBytes(Path.of(args.length > 1 ? args[1] : "stubs/data.xml")));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/xx-LI-001", StubServer::signIn);
        server.createContext("/03-LT-004", StubServer::myRoute);
        server.createContext("/I205022901", StubServer::cancelService);
        server.start();
        System.out.println("StubServer on http://127.0.0.1:" + port + "/");
    }

    /** Checks USR_ID and USR_PW against the users of the data file; answers the user and its licences. */
    private static synchronized void signIn(HttpExchange exchange) throws IOException {
        Document request = parse(exchange.getRequestBody().readAllBytes());
        String id = text(request, "USR_ID");
        Element user = find("user", "id", id);
        if (id.isEmpty() || user == null || !user.getAttribute("password").equals(text(request, "USR_PW"))) {
            answer(exchange, 200, "text/xml", SMGBML + "<RESULT><RES_CD>2001LI010001</RES_CD></RESULT></SMGBML>");
            return;
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, user);
        exchange.getResponseHeaders().add("Set-Cookie", "SID=" + session + "; Path=/");
        StringBuilder xml = new StringBuilder(SMGBML + "<RESULT><RES_CD>0001LI010000</RES_CD></RESULT><USR_INF><USR_ID>")
                .append(escape(id)).append("</USR_ID>");
        NodeList licenses = user.getElementsByTagName("LCNS_INF");
        for (int i = 0; i < licenses.getLength(); i++) {
            xml.append("<LCNS_INF");
            NamedNodeMap attrs = licenses.item(i).getAttributes();
            for (int a = 0; a < attrs.getLength(); a++) {
                xml.append(' ').append(attrs.item(a).getNodeName()).append("=\"").append(escape(attrs.item(a).getNodeValue())).append('"');
            }
            xml.append("/>");
        }
        answer(exchange, 200, "text/xml", xml.append("</USR_INF></SMGBML>").toString());
    }

    /** The signed-in user's routes (MYRT_INF_LST of the data file), or the no-data code when it has none. */
    private static synchronized void myRoute(HttpExchange exchange) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Matcher sid = Pattern.compile("SID=([^;]+)").matcher(cookie == null ? "" : cookie);
        Element user = sid.find() ? sessions.get(sid.group(1)) : null;
        if (user == null) {
            answer(exchange, 401, "text/xml", SMGBML + "<RESULT><RES_CD>2003LT040401</RES_CD></RESULT></SMGBML>");
            return;
        }
        NodeList routes = user.getElementsByTagName("MYRT_INF_LST");
        if (routes.getLength() == 0) {
            answer(exchange, 200, "text/xml", SMGBML + "<RESULT><RES_CD>2003LT041001</RES_CD></RESULT></SMGBML>");
            return;
        }
        StringBuilder xml = new StringBuilder(SMGBML + "<RESULT><RES_CD>0003LT040000</RES_CD></RESULT><MYRT_RES_INF>"
                + "<USR_POS_DTM>wgs</USR_POS_DTM><USR_POS_UNT>deg</USR_POS_UNT><MYRT_INF_NUM>" + routes.getLength() + "</MYRT_INF_NUM>");
        for (int r = 0; r < routes.getLength(); r++) {
            Element route = (Element) routes.item(r);
            xml.append("<MYRT_INF_LST>").append(attributesAsElements(route));
            NodeList points = route.getElementsByTagName("MYRT_DETL_LST");
            for (int p = 0; p < points.getLength(); p++) {
                xml.append("<MYRT_DETL_LST>").append(attributesAsElements((Element) points.item(p))).append("</MYRT_DETL_LST>");
            }
            xml.append("</MYRT_INF_LST>");
        }
        answer(exchange, 200, "text/xml", xml.append("</MYRT_RES_INF></SMGBML>").toString());
    }

    /**
     * Cancels the DCM service of the VIN: 000 cancelled now, 007 already cancelled, 001 no service,
     * 002 unknown VIN, 008 no VIN (a user without a vehicle has no service) (each + 205022901); a
     * service in any other state (e.g. locked) can't be cancelled: HTTP 500 with 009205022901.
     */
    private static synchronized void cancelService(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher vin = Pattern.compile("\"vin\"\\s*:\\s*\"([^\"]+)\"").matcher(body);
        if (!vin.find()) {
            answer(exchange, 200, "application/json", "{\"resultCode\":\"008205022901\"}");
            return;
        }
        Element service = find("service", "vin", vin.group(1));
        String state = service == null ? "" : service.getAttribute("state");
        String code;
        if (service == null) {
            code = "002";
        } else if (state.equals("active")) {
            service.setAttribute("state", "cancelled");
            code = "000";
        } else if (state.equals("cancelled")) {
            code = "007";
        } else if (state.equals("none")) {
            code = "001";
        } else {
            answer(exchange, 500, "application/json", "{\"resultCode\":\"009205022901\"}");
            return;
        }
        answer(exchange, 200, "application/json", "{\"resultCode\":\"" + code + "205022901\"}");
    }

    private static Document parse(byte[] xml) throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String text(Document document, String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    private static Element find(String tag, String attr, String value) {
        NodeList nodes = data.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            if (((Element) nodes.item(i)).getAttribute(attr).equals(value)) {
                return (Element) nodes.item(i);
            }
        }
        return null;
    }

    /** The element's attributes as child elements: a="1" -> <a>1</a>. */
    private static String attributesAsElements(Element element) {
        StringBuilder xml = new StringBuilder();
        NamedNodeMap attrs = element.getAttributes();
        for (int a = 0; a < attrs.getLength(); a++) {
            String name = attrs.item(a).getNodeName();
            xml.append('<').append(name).append('>').append(escape(attrs.item(a).getNodeValue())).append("</").append(name).append('>');
        }
        return xml.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
