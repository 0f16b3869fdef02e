package standin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * STAND-IN for the VoDKA, Imagenio and Pirmin ticket servers, which can't be had here. It answers
 * their protocols as the connector's DAOs speak them, on 127.0.0.1, with a new random ticket for
 * each request. Requests are read off a plain socket, because the Pirmin DAO posts its form body
 * unencoded ("inputStream=<?xml ...").
 * 
 * Run: java standin.TicketServers vodkaPort imagenioPort pirminPort [pirminVoDServerHost:port]
 */
public class TicketServers {

	public enum Kind { VODKA, IMAGENIO, PIRMIN }

	public static void main(String[] args) throws Exception {
		String vodServer = (args.length > 3) ? args[3] : "localhost:1935";
		for (Kind kind : Kind.values())
			System.out.println(kind + " stand-in on 127.0.0.1:" + start(kind, Integer.parseInt(args[kind.ordinal()]), vodServer).getLocalPort());
		Thread.currentThread().join();
	}

	/**
	 * Starts a server of that kind on 127.0.0.1.
	 * 
	 * @param kind The protocol it serves
	 * @param port The port, or 0 for a free one
	 * @param vodServer host:port of the VoD server that a Pirmin ticket is for
	 * @return The listening socket; closing it stops the server
	 */
	public static ServerSocket start(final Kind kind, int port, final String vodServer) throws IOException {
		final ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try (Socket socket = serverSocket.accept()) {
					serve(kind, socket, vodServer);
				} catch (Exception e) {
					if (!serverSocket.isClosed())
						e.printStackTrace();
				}
			}
		}, kind + " stand-in");
		thread.setDaemon(true);
		thread.start();
		return serverSocket;
	}

	private static void serve(Kind kind, Socket socket, String vodServer) throws Exception {
		// ISO-8859-1 reads one char per byte, so Content-Length counts chars
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
		String requestLine = in.readLine();
		int contentLength = 0;
		for (String header = in.readLine(); (header != null) && (header.length() > 0); header = in.readLine()) {
			if (header.toLowerCase().startsWith("content-length:"))
				contentLength = Integer.parseInt(header.substring(15).trim());
		}
		char[] body = new char[contentLength];
		for (int read = 0; read < contentLength;)
			read += in.read(body, read, contentLength - read);

		// The target runs from the first space to the last one
		String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(' '));
		Map<String, String> query = new HashMap<String, String>();
		if (target.indexOf('?') >= 0) {
			for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0)
					query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}

		String ticket = UUID.randomUUID().toString();
		String status = "200 OK";
		String contentType = "text/xml";
		String reply;
		if (kind == Kind.VODKA) {
			contentType = "text/plain";
			reply = query.get("mo") + "/" + query.get("user") + "/" + ticket;
			if (!query.containsKey("mo") || !target.startsWith("/new?"))
				status = "400 Bad Request";
		} else if (kind == Kind.IMAGENIO) {
			reply = "<ticketResponse><content>" + escape("rtsp://vod.imagenio.test/" + query.get("contentId")
					+ "?ticket=" + ticket + "&userIp=" + query.get("userIp")) + "</content></ticketResponse>";
			if (!query.containsKey("contentId"))
				status = "400 Bad Request";
		} else {
			reply = pirmin(new String(new String(body).getBytes("ISO-8859-1"), "UTF-8"), vodServer, ticket);
		}
		if (status.startsWith("400"))
			reply = "Bad request: " + target;

		byte[] bytes = reply.getBytes("UTF-8");
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + contentType + "; charset=UTF-8\r\nContent-Length: "
				+ bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(bytes);
		out.flush();
	}

	/**
	 * Answers a getTicket POST ("inputStream=" followed by the XML, not URL-encoded).
	 */
	private static String pirmin(String body, String vodServer, String ticket) throws Exception {
		String xml = body.substring(body.indexOf('=') + 1);
		NodeList ds = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getElementsByTagName("d");
		Map<String, String> d = new HashMap<String, String>();
		for (int i = 0; i < ds.getLength(); i++)
			d.put(((Element) ds.item(i)).getAttribute("n"), ((Element) ds.item(i)).getAttribute("v"));

		String error = null;
		if (d.get("device") == null || d.get("device").length() == 0)
			error = "NO_DEVICE";
		else if (d.get("channels") == null || d.get("channels").length() == 0)
			error = "NO_CHANNEL";
		if (error != null)
			return "<reply result=\"error\"><d n=\"errorcode\" v=\"" + error + "\"/></reply>";

		String key = d.get("channels") + "|" + d.get("source_ip") + "|" + d.get("valid_from") + "+" + d.get("validity") + "|" + ticket;
		return "<reply result=\"success\"><d n=\"key\" v=\"" + escape(key) + "\"/>"
				+ "<d n=\"server\" v=\"" + escape(vodServer.substring(0, vodServer.lastIndexOf(':'))) + "\"/>"
				+ "<d n=\"port\" v=\"" + vodServer.substring(vodServer.lastIndexOf(':') + 1) + "\"/>"
				+ "<d n=\"ssl\" v=\"0\"/></reply>";
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
