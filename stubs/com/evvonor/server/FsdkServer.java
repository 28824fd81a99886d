// Stand-in for the FSDK server, the game's own server (not rebuilt): /init and /pay answer with the
// posted fields. It holds no private key, so "sign" and "secret" stay empty.
package com.evvonor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class FsdkServer implements HttpHandler {
	public static void main(String[] args) throws IOException {
		System.out.println(start(Integer.parseInt(args[0])));
	}

	/** Starts on 127.0.0.1 (port 0: a free one); returns the base URL, the game's FSDK_URL. */
	public static String start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/init", new FsdkServer());
		server.createContext("/pay", new FsdkServer());
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] field = pair.split("=", 2);
			if (field.length == 2)
				fields.put(URLDecoder.decode(field[0], "UTF-8"), URLDecoder.decode(field[1], "UTF-8"));
		}
		boolean pay = exchange.getHttpContext().getPath().equals("/pay");
		String answer;
		if (!fields.containsKey("random")) {
			answer = "{\"code\":1,\"msg\":\"缺少random\"}";
		} else if (pay && (fields.get("money") == null || fields.get("money").isEmpty())) {
			answer = "{\"code\":1,\"msg\":\"金额为空\"}";
		} else {
			if (pay)
				fields.put("order_info", "out_trade_no=" + fields.get("order_id") + "&total_amount=" + fields.get("money"));
			StringBuilder data = new StringBuilder();
			for (Map.Entry<String, String> field : fields.entrySet())
				data.append(quote(field.getKey())).append(':').append(quote(field.getValue())).append(',');
			answer = "{\"code\":0,\"msg\":\"ok\",\"time\":\"" + System.currentTimeMillis() / 1000 + "\",\"sign\":\"\",\"data\":{" + data + "\"secret\":\"\"}}";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}
}
