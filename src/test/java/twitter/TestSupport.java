/*
 * Prepares the outside services the tests need: each start call rewrites the Twitter data file,
 * but only the first call in a JVM copies the word cloud files and launches the two server
 * processes. Each server is waited for until its port accepts connections and is killed by a
 * shutdown hook when the JVM exits. forget and addTweet let tests reset one user's rows and extend
 * the Twitter data between calls.
 */
package twitter;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Starts the stand-ins of stubs/ once for the test run, on the ports of the settings that the pom
 * gives the tests, and writes the Twitter stand-in's data anew for each test.
 */
public class TestSupport {

	public static final String TWITTER_DATA = "target/test-twitter-data.txt";

	/**
	 * Tab-separated records: a user line carries the user id and screen name, a tweet line the
	 * screen name of its user, then the tweet id, post time and text.
	 */
	private static final String DATA =
		"user\t9001\ttw_fetch\tFetch Tester\tIzmir\tIstanbul\thttp://localhost/f.png\t1\t2\t3\n"
		+ "tweet\ttw_fetch\t9101\t2026-10-01 10:00:00\tRT @alice: The guitar, and the drums!\n"
		+ "tweet\ttw_fetch\t9102\t2026-10-02 11:00:00\tJazz via radio - live. &amp; more\n"
		+ "user\t9002\ttw_update\tUpdate Tester\tAnkara\tIstanbul\thttp://localhost/u.png\t4\t5\t6\n"
		+ "tweet\ttw_update\t9201\t2026-10-01 09:00:00\tMorning coffee\n"
		+ "tweet\ttw_update\t9202\t2026-10-04 09:00:00\tEvening tea\n"
		+ "user\t9003\ttw_analyse\tAnalyse Tester\tBursa\tIstanbul\thttp://localhost/a.png\t7\t8\t9\n"
		+ "tweet\ttw_analyse\t9301\t2026-10-01 08:00:00\tguitar and rock music\n"
		+ "tweet\ttw_analyse\t9302\t2026-10-02 08:00:00\tnew guitar for music\n"
		+ "tweet\ttw_analyse\t9303\t2026-10-03 08:00:00\tguitar drums music\n"
		+ "tweet\ttw_analyse\t9304\t2026-10-04 08:00:00\tguitar jazz\n";

	private static boolean started;

	public static synchronized void start() throws Exception {
		// Written before the started check, so each test begins without the lines that addTweet
		// appended for an earlier one.
		Files.write(Paths.get(TWITTER_DATA), DATA.getBytes(StandardCharsets.UTF_8));
		if (started) {
			return;
		}
		String stubs = System.getProperty("stubs.dir");
		String jar = stubs + "/target/stand-ins.jar";
		File wordcloud = new File(System.getProperty("wordcloud.dir"));
		wordcloud.mkdirs();
		// REPLACE_EXISTING lets a new run overwrite the copies left by an earlier one.
		Files.copy(Paths.get(jar), new File(wordcloud, "ibm-word-cloud.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(Paths.get(stubs, "configuration.txt"), new File(wordcloud, "configuration.txt").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		launch(jar, "standin.TwitterStandIn", TWITTER_DATA, System.getProperty("twitter4j.restBaseURL"));
		launch(jar, "standin.DBpediaStandIn", stubs + "/dbpedia-data.ttl", System.getProperty("dbpedia.endpoint"));
		// Set only after both launches return, so a start that threw is tried again by the next
		// call.
		started = true;
	}

	public static void addTweet(String line) throws IOException {
		Files.write(Paths.get(TWITTER_DATA), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
	}

	/** Deletes what the application stored of one Twitter user. */
	public static void forget(JdbcTemplate jdbc, String userId) {
		// Only the fixed table names are concatenated; the user id is a bound parameter.
		for (String table : new String[] {"tuser", "tuser_tweets", "tuser_keyword", "tuser_analyse", "tuser_tags", "tuser_uppertags"}) {
			jdbc.update("delete from " + table + " where user_id = ?", userId);
		}
	}

	private static void launch(String jar, String main, String data, String url) throws Exception {
		int port = URI.create(url).getPort();
		final Process process = new ProcessBuilder("java", "-cp", jar, main, data, String.valueOf(port))
				.redirectErrorStream(true).redirectOutput(new File("target/" + main + ".log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				process.destroy();
			}
		});
		// Polls up to 150 times with 200 ms pauses, about 30 seconds, until a connection succeeds.
		for (int i = 0; i < 150; i++) {
			try {
				new Socket("localhost", port).close();
				return;
			} catch (IOException notYet) {
				Thread.sleep(200);
			}
		}
		throw new IllegalStateException(main + " did not start: see target/" + main + ".log");
	}
}
