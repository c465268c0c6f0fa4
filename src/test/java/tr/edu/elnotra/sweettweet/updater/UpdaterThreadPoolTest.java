/*
 * Checks the updater program two ways: called with no argument it prints its usage, and run as a
 * separate JVM with two threads it fetches the new tweets of a stored active user. The second test
 * reads the child's output until a line starting with lastRunAt marks the end of a first pass,
 * stops the child, and only then checks the database.
 */
package tr.edu.elnotra.sweettweet.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import twitter.TestSupport;

/** Job 9: the updater program. */
public class UpdaterThreadPoolTest {

	@Test
	public void withoutItsArgumentItPrintsItsUsage() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Output is captured and restored in finally, so a throwing main still leaves System.out
		// intact for later tests.
		System.setOut(new PrintStream(out));
		try {
			UpdaterThreadPool.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString().startsWith("Usage: java UpdaterThreadPool numThreads"));
	}

	@Test
	public void firstPassFetchesTheNewTweetsOfEveryActiveUser() throws Exception {
		TestSupport.start();
		ClassPathXmlApplicationContext config = new ClassPathXmlApplicationContext("tr/edu/elnotra/sweettweet/stu-application-config.xml");
		JdbcTemplate jdbc = new JdbcTemplate(config.getBean(DataSource.class));
		TestSupport.forget(jdbc, "9002");
		// An active row whose stored last status date falls after tweet 9201 and before tweet 9202
		// of TestSupport's data, so only 9202 counts as new.
		jdbc.update("insert into tuser (user_id, screen_name, last_status_date, status) values ('9002', 'tw_update', '2026-10-02 00:00:00', 0)");

		// The child gets this JVM's class path and Twitter REST URL, so it talks to the same
		// server; stderr is merged into the one stream read below.
		Process updater = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				"-Dtwitter4j.restBaseURL=" + System.getProperty("twitter4j.restBaseURL"), UpdaterThreadPool.class.getName(), "2")
				.redirectErrorStream(true).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(updater.getInputStream()));
			String line;
			while ((line = out.readLine()) != null && !line.startsWith("lastRunAt")) {
				System.out.println("updater: " + line);
			}
			// A null line means the output ended before any lastRunAt line appeared.
			assertTrue("the first pass did not end", line != null);
		} finally {
			updater.destroy();
			config.close();
		}

		// only the tweet after the stored last status date
		assertEquals("[9202]", jdbc.queryForList("select tweet_id from tuser_tweets where user_id = '9002'", String.class).toString());
		assertEquals("[Evening, tea]", jdbc.queryForList("select keyword from tuser_keyword where user_id = '9002' order by id", String.class).toString());
		assertEquals(1, jdbc.queryForObject("select statuses_count from tuser where user_id = '9002'", Integer.class).intValue());
		assertEquals(1, jdbc.queryForObject("select needs_analyse from tuser where user_id = '9002'", Integer.class).intValue());
	}
}
