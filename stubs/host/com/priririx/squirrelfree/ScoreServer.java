package com.priririx.squirrelfree;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's score server, which is not rebuilt here. A plain HTTP server that keeps
 * each mode's top ten in memory: a request with initials inserts its score, and every request is
 * answered with the mode's ten rows INITIALS~score~combo~level^ (empty places ???~0~0~0).
 */
public class ScoreServer
{
	private static final int MAX_SCORE_HISTORY = 10;

	private final HttpServer server;
	private final Map<String, List<String[]>> modes = new HashMap<>();

	/** Listens on the address of url (host, port and path); throws when the address is taken. */
	public ScoreServer(String url) throws IOException
	{
		URI uri = URI.create(url);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext(uri.getPath(), exchange -> {
			byte[] body = Answer(Query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
	}

	public void Stop()
	{
		server.stop(0);
	}

	private static Map<String, String> Query(String raw)
	{
		Map<String, String> query = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&"))
			{
				String[] field = pair.split("=", 2);
				query.put(field[0], field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
			}
		return query;
	}

	private synchronized String Answer(Map<String, String> query)
	{
		List<String[]> scores = modes.computeIfAbsent(query.getOrDefault("mode", ""), mode -> new ArrayList<>());
		String initials = query.getOrDefault("initials", "");
		if (!initials.isEmpty())
		{
			// Placed below equal scores, as GameOver places them
			long score = Long.parseLong(query.get("score"));
			int place = 0;
			while (place < scores.size() && Long.parseLong(scores.get(place)[1]) >= score)
				place++;
			scores.add(place, new String[] {initials, query.get("score"), query.get("combo"), query.get("level")});
			if (scores.size() > MAX_SCORE_HISTORY)
				scores.remove(MAX_SCORE_HISTORY);
		}
		StringBuilder answer = new StringBuilder();
		for (int place = 0; place < MAX_SCORE_HISTORY; place++)
			if (place < scores.size())
				answer.append(String.join("~", scores.get(place))).append('^');
			else
				answer.append("???~0~0~0^");
		return answer.toString();
	}
}
