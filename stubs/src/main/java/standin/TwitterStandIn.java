/*
 * Each request keeps the data-file lines whose screen name matches the screen_name parameter,
 * ignoring case, and builds its JSON from them. The first matching user line is the one served.
 * Tweets are paged from the newest one.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for Twitter's REST API v1, which is gone: a small HTTP server that answers the two calls
 * of the application, users/show.json and statuses/user_timeline.json, in the JSON shapes that
 * twitter4j 2.1.12 parses, from a data file that it reads again on every request.
 *
 * Usage: java -cp stand-ins.jar standin.TwitterStandIn DATA_FILE PORT
 *
 * The data file holds tab-separated lines ('#' starts a comment):
 *   user  ID  SCREEN_NAME  NAME  LOCATION  TIME_ZONE  PROFILE_IMAGE_URL  FAVOURITES  FOLLOWERS  FRIENDS
 *   tweet  SCREEN_NAME  TWEET_ID  yyyy-MM-dd HH:mm:ss (UTC)  TEXT
 * Basic credentials are not checked; an unknown screen name answers 404.
 */
public class TwitterStandIn {

	private static final String JSON = "application/json; charset=utf-8";

	private final String dataFile;

	public TwitterStandIn(String dataFile) {
		this.dataFile = dataFile;
	}

	public static void main(String[] args) throws IOException {
		TwitterStandIn standIn = new TwitterStandIn(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[1])), 0);
		server.createContext("/1/", standIn::handle);
		server.start();
		System.out.println("Twitter stand-in on http://localhost:" + args[1] + "/1/ serving " + args[0]);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = queryParams(exchange.getRequestURI().getRawQuery());
		String path = exchange.getRequestURI().getPath();
		String screenName = params.get("screen_name");
		List<String[]> users = new ArrayList<>();
		List<String[]> tweets = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t");
			if (fields[0].equals("user") && fields[2].equalsIgnoreCase(screenName)) {
				users.add(fields);
			} else if (fields[0].equals("tweet") && fields[1].equalsIgnoreCase(screenName)) {
				tweets.add(fields);
			}
		}
		// newest first, as Twitter sends them
		tweets.sort((a, b) -> (b[3] + b[2]).compareTo(a[3] + a[2]));
		if (!users.isEmpty() && path.equals("/1/users/show.json")) {
			send(exchange, 200, JSON, userJson(users.get(0), tweets, true));
		} else if (!users.isEmpty() && path.equals("/1/statuses/user_timeline.json")) {
			// Unlike Twitter, which capped count at 200 per page, this stub serves any count
			// given.
			int count = Integer.parseInt(params.getOrDefault("count", "20"));
			int page = Integer.parseInt(params.getOrDefault("page", "1"));
			int from = Math.min((page - 1) * count, tweets.size());
			String user = userJson(users.get(0), tweets, false);
			StringBuilder json = new StringBuilder("[");
			for (String[] tweet : tweets.subList(from, Math.min(from + count, tweets.size()))) {
				json.append(json.length() > 1 ? "," : "").append(statusJson(tweet, user));
			}
			send(exchange, 200, JSON, json.append("]").toString());
		} else {
			send(exchange, 404, JSON, "{\"error\":\"Not found\",\"request\":\"" + escape(path) + "\"}");
		}
	}

	private static String userJson(String[] user, List<String[]> tweets, boolean withStatus) {
		// statuses_count is the number of tweet lines for this user in the data file, not a stored
		// total as Twitter sends.
		String json = "{\"id\":" + user[1]
				+ ",\"screen_name\":\"" + escape(user[2]) + "\",\"name\":\"" + escape(user[3])
				+ "\",\"location\":\"" + escape(user[4]) + "\",\"time_zone\":\"" + escape(user[5])
				+ "\",\"profile_image_url\":\"" + escape(user[6])
				+ "\",\"statuses_count\":" + tweets.size() + ",\"favourites_count\":" + user[7]
				+ ",\"followers_count\":" + user[8] + ",\"friends_count\":" + user[9];
		if (withStatus && !tweets.isEmpty()) {
			json += ",\"status\":" + statusJson(tweets.get(0), null);
		}
		return json + "}";
	}

	private static String statusJson(String[] tweet, String userJson) {
		return "{\"id\":" + tweet[2] + ",\"text\":\"" + escape(tweet[4]) + "\",\"created_at\":\"" + twitterDate(tweet[3])
				+ "\"" + (userJson == null ? "" : ",\"user\":" + userJson) + "}";
	}

	private static String twitterDate(String utc) {
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			in.setTimeZone(TimeZone.getTimeZone("UTC"));
			SimpleDateFormat out = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
			out.setTimeZone(TimeZone.getTimeZone("UTC"));
			return out.format(in.parse(utc));
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException("bad date in the data file: " + utc, e);
		}
	}

	private static String escape(String s) {
		StringBuilder out = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	static Map<String, String> queryParams(String rawQuery) throws IOException {
		Map<String, String> params = new HashMap<>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
