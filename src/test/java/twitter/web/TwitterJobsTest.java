/*
 * Drives the lookup and fetch pages for screen name tw_fetch as a logged-in account, with Twitter
 * answered by the server TestSupport starts. setUp rewrites the Twitter data and deletes stored
 * rows of user 9001, so each test begins with that user unknown locally. Every request carries the
 * same session account, whose id the stored row records as last synch by.
 */
package twitter.web;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.MvcResult;

import twitter.TestSupport;
import twitter.tuser.TUser;
import twitter.user.User;

/** Jobs 4 and 5: look up and store a Twitter user, and fetch their tweets, from the Twitter stand-in. */
public class TwitterJobsTest extends WebJobsTest {

	/**
	 * Account id 77, the value the lookup writes to last_synch_by.
	 */
	private User account = new User(77, "tester", "secret", "Tess", "Ter", 2, "USER", null, null, 0);

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		TestSupport.forget(jdbc, "9001");
	}

	@Test
	public void knownNameIsStoredOnceAndShown() throws Exception {
		// Two lookups: the first stores the user, the second finds the stored row; queryForMap
		// below fails unless exactly one row exists.
		for (int visit = 0; visit < 2; visit++) {
			MvcResult result = lookUp("tw_fetch");

			assertEquals("RetrieveUserSynch", result.getModelAndView().getViewName());
			assertEquals("Fetch Tester", ((TUser) result.getRequest().getAttribute("twitterTUser")).getName());
			assertEquals(2, ((TUser) result.getRequest().getAttribute("twitterTUser")).getStatusesCount());
			assertEquals("9001", ((TUser) result.getRequest().getAttribute("localTUser")).getUserId());
		}
		Map<String, Object> row = jdbc.queryForMap("select * from tuser where user_id = '9001'");
		assertEquals(1, row.get("needs_analyse"));
		assertEquals(77, row.get("last_synch_by"));
		assertEquals("Izmir", row.get("location"));
	}

	@Test
	public void unknownNameShowsTheUserListWithAnError() throws Exception {
		MvcResult result = lookUp("tw_nobody");

		assertEquals("RetrieveUser", result.getModelAndView().getViewName());
		assertEquals("No user exists with this username : tw_nobody", result.getRequest().getAttribute("error"));
	}

	@Test
	public void fetchStoresNewTweetsAndTheirWords() throws Exception {
		lookUp("tw_fetch");
		TUser localTUser = (TUser) lookUp("tw_fetch").getRequest().getAttribute("localTUser");
		assertEquals(null, localTUser.getLastStatusDate());

		// the form sends the text null for a user with no stored date
		MvcResult result = fetch("null");

		assertEquals("RetrieveUserDone", result.getModelAndView().getViewName());
		// Only these words remain of the two tweets: the retweet marker, the mention, words such
		// as The, and and via, punctuation and the encoded ampersand are dropped, and case is
		// kept.
		assertEquals("[drums, guitar, Jazz, live, more, radio]", keywords());
		Map<String, Object> row = jdbc.queryForMap("select * from tuser where user_id = '9001'");
		assertEquals(2, row.get("statuses_count"));
		assertEquals(1, row.get("needs_analyse"));
		// The stored last status date must equal the newest stored post date.
		assertEquals(jdbc.queryForObject("select max(post_date) from tuser_tweets where user_id = '9001'", Object.class),
				row.get("last_status_date"));

		// a second fetch from the stored date stores only the new tweet
		TestSupport.addTweet("tweet\ttw_fetch\t9103\t2026-10-03 12:00:00\tPiano lessons");
		// Clearing the flag first shows that the second fetch sets it again.
		jdbc.update("update tuser set needs_analyse = 0 where user_id = '9001'");
		// The stored date is passed as the form would send it, so only tweet 9103 is new.
		fetch(((TUser) lookUp("tw_fetch").getRequest().getAttribute("localTUser")).getLastStatusDate());

		// 9101 and 9102 are not stored a second time.
		assertEquals("[9101, 9102, 9103]",
				jdbc.queryForList("select tweet_id from tuser_tweets where user_id = '9001' order by tweet_id", String.class).toString());
		assertEquals("[drums, guitar, Jazz, lessons, live, more, Piano, radio]", keywords());
		assertEquals(3, jdbc.queryForObject("select statuses_count from tuser where user_id = '9001'", Integer.class).intValue());
		assertEquals(1, jdbc.queryForObject("select needs_analyse from tuser where user_id = '9001'", Integer.class).intValue());
	}

	private MvcResult lookUp(String username) throws Exception {
		return mvc.perform(get("/RetrieveUserSynch.htm").param("username", username).sessionAttr("loginData", account)).andReturn();
	}

	private MvcResult fetch(String localLastStatusDate) throws Exception {
		return mvc.perform(post("/RetrieveUserDone.htm").param("twitterUsername", "tw_fetch")
				.param("localLastStatusDate", localLastStatusDate).sessionAttr("loginData", account)).andReturn();
	}

	private String keywords() {
		String[] keywords = jdbc.queryForList("select keyword from tuser_keyword where user_id = '9001'", String.class)
				.toArray(new String[0]);
		// Sorted ignoring case so Jazz and Piano take their alphabetical places among lower-case
		// words.
		Arrays.sort(keywords, String.CASE_INSENSITIVE_ORDER);
		return Arrays.toString(keywords);
	}
}
