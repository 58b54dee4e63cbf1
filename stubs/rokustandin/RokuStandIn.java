// Stand-in for a Roku player on this machine (loopback only); not a device and not any maker's
// code. It answers SSDP M-SEARCH for roku:ecp on UDP 1900 with its serial and its ECP address,
// and serves ECP on TCP 8060: GET /query/apps lists its channels, POST /launch/<channel>?...
// launches a channel it has (else 404) and prints what it was asked to play.
// Run: java stubs/rokustandin/RokuStandIn.java [serial] [channelId=name ...]
package rokustandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RokuStandIn {
	public static final int SSDP_PORT = 1900;
	public static final int ECP_PORT = 8060;

	private final String serial;
	private final Map<String, String> channels = new LinkedHashMap<String, String>();
	private final List<String> launches = Collections.synchronizedList(new ArrayList<String>());
	private DatagramSocket ssdp;
	private HttpServer ecp;

	/** channels are given as "id=name". */
	public RokuStandIn(String serial, String... channels) {
		this.serial = serial;
		for (String channel : channels) {
			String[] parts = channel.split("=", 2);
			this.channels.put(parts[0], parts.length > 1 ? parts[1] : parts[0]);
		}
	}

	public void start() throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		ecp = HttpServer.create(new InetSocketAddress(loopback, ECP_PORT), 0);
		ecp.createContext("/", this::answerEcp);
		ecp.start();
		// A plain socket bound to loopback joins no multicast group, so it hears only searches
		// sent straight to it; a Roku player listens on the SSDP multicast group.
		ssdp = new DatagramSocket(new InetSocketAddress(loopback, SSDP_PORT));
		Thread listener = new Thread(this::answerSearches, "ssdp");
		listener.setDaemon(true);
		listener.start();
	}

	public void stop() {
		ssdp.close();
		ecp.stop(0);
	}

	/** What each launch asked for: "channel?query", in the order received. */
	public List<String> launches() {
		return new ArrayList<String>(launches);
	}

	private void answerSearches() {
		byte[] buffer = new byte[2048];
		while (!ssdp.isClosed()) {
			try {
				DatagramPacket request = new DatagramPacket(buffer, buffer.length);
				ssdp.receive(request);
				String text = new String(request.getData(), 0, request.getLength(), StandardCharsets.US_ASCII).toLowerCase(Locale.US);
				if (text.startsWith("m-search") && (text.contains("st: roku:ecp") || text.contains("st: ssdp:all"))) {
					byte[] reply = ("HTTP/1.1 200 OK\r\n"
							+ "Cache-Control: max-age=3600\r\n"
							+ "ST: roku:ecp\r\n"
							+ "USN: uuid:roku:ecp:" + serial + "\r\n"
							+ "LOCATION: http://127.0.0.1:" + ECP_PORT + "/\r\n"
							+ "\r\n").getBytes(StandardCharsets.US_ASCII);
					ssdp.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
				}
			} catch (IOException e) {
				// closed, or a reply that could not be sent
			}
		}
	}

	private void answerEcp(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		int status = 404;
		String body = "";

		if ("GET".equals(method) && "/query/apps".equals(path)) {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<apps>\n");
			for (Map.Entry<String, String> channel : channels.entrySet()) {
				// Each app element carries only an id; a player's list also gives type and version
				// attributes.
				xml.append("\t<app id=\"").append(channel.getKey()).append("\">").append(channel.getValue()).append("</app>\n");
			}
			body = xml.append("</apps>\n").toString();
			status = 200;
		} else if ("POST".equals(method) && path.startsWith("/launch/") && channels.containsKey(path.substring(8))) {
			String channel = path.substring(8);
			launches.add(channel + (query == null ? "" : "?" + query));
			StringBuilder said = new StringBuilder("launch " + channel + " (" + channels.get(channel) + ")");
			if (query != null) {
				for (String pair : query.split("&")) {
					String[] kv = pair.split("=", 2);
					said.append("\n  ").append(kv[0]).append(" = ").append(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
			}
			System.out.println(said);
			status = 200;
		}

		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		String serial = args.length > 0 ? args[0] : "YN00STANDIN1";
		String[] channels = args.length > 1 ? java.util.Arrays.copyOfRange(args, 1, args.length)
				: new String[] { "41530=Cast receiver", "2285=Photo viewer" };
		RokuStandIn roku = new RokuStandIn(serial, channels);
		roku.start();
		System.out.println("Roku stand-in " + serial + ": SSDP on 127.0.0.1:" + SSDP_PORT + ", ECP on http://127.0.0.1:" + ECP_PORT + "/");
	}
}
