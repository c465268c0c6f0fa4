/*
 * Each test starts from user 9003 freshly stored and fetched with its four tweets, then requests
 * AnalyseUser.htm for that id and checks the view, the request attributes and the rows of
 * tuser_analyse, tuser_tags and tuser_uppertags. Other tests follow the drawn tag cloud file,
 * search users by concept, and feed a label to the DBpedia command on standard input.
 */
package twitter.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import twitter.TestSupport;
import twitter.dbpedia.DBPediaQueryManager;
import twitter.tuser.Concept;
import twitter.tuser.TUser;
import twitter.tuser.TUserKeyword;
import twitter.tuser.TUserManager;
import twitter.tuser.Tag;

/** Jobs 6, 7, 8 and 10: analyse a fetched user against the DBpedia stand-in, and search by concept. */
public class AnalyseJobsTest extends WebJobsTest {

	@Autowired
	private TUserManager tUserManager;

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		TestSupport.forget(jdbc, "9003");
		// fetched as RetrieveUserSynch and RetrieveUserDone do it
		tUserManager.insertLocalUserData(tUserManager.getTwitterUserData("tw_analyse"), 77);
		// The text null makes the fetch take all four tweets of user 9003.
		tUserManager.retrieveUserTweets("tw_analyse", "null");
		// Runs after the tweets are stored; the analysis view then shows a statuses count of 4.
		tUserManager.updateLocalUserData("tw_analyse");
	}

	@Test
	public void usersToAnalyseAreListed() throws Exception {
		MvcResult result = mvc.perform(get("/AnalyseUser.htm")).andReturn();

		assertEquals("AnalyseUserList", result.getModelAndView().getViewName());
		List<String> userIds = new ArrayList<String>();
		for (TUser tUser : (List<TUser>) result.getRequest().getAttribute("tUserList")) {
			userIds.add(tUser.getUserId());
		}
		assertTrue(userIds.contains("9003"));
	}

	@Test
	public void firstAnalysisStoresTheTagsThatLaterVisitsShow() throws Exception {
		MvcResult first = analyse();

		assertEquals("AnalyseUser", first.getModelAndView().getViewName());
		assertEquals("4", ((TUser) first.getRequest().getAttribute("tUser")).getStatusesCount() + "");
		int analyseId = jdbc.queryForObject("select id from tuser_analyse where user_id = '9003'", Integer.class);
		// guitar (4 of 11 words) and drums (1 of 11) share the category of rock instruments; the
		// categories that only guitar, the first keyword, reaches are no tags
		assertEquals("Rock music instruments 0.455 guitar, drums", tagRow("tuser_tags", analyseId, "Rock music instruments"));
		assertEquals("[Music genres, Musical instruments, Rock music, Rock music instruments]",
				jdbc.queryForList("select tag from tuser_tags where analyse_id = ? order by tag", String.class, analyseId).toString());
		// nor are those that only the first tag reaches
		assertEquals("[Rock music 0.667 Rock music instruments, Rock music]", jdbc.queryForList("select concat(tag, ' ', tag_count, ' ', "
				+ "keyword_list) from tuser_uppertags where analyse_id = ?", String.class, analyseId).toString());
		// The analysis clears the flag that the fetch set.
		assertEquals(0, jdbc.queryForObject("select needs_analyse from tuser where user_id = '9003'", Integer.class).intValue());
		TUserKeyword guitar = ((List<TUserKeyword>) first.getRequest().getAttribute("tUserKeywordList")).get(0);
		assertEquals("guitar 4 [Guitar] [Rock music instruments, String instruments] [Musical instruments]", guitar.getKeyword() + " "
				+ guitar.getKeywordCount() + " " + guitar.getLabelList() + " " + guitar.getSubjectList() + " " + guitar.getBroaderList());

		// A second visit must reuse the stored analysis: still one tuser_analyse row, and the same
		// tag lists and tag cloud.
		MvcResult later = analyse();

		assertEquals(1, jdbc.queryForObject("select count(*) from tuser_analyse where user_id = '9003'", Integer.class).intValue());
		assertEquals(tags(first, "userTagList"), tags(later, "userTagList"));
		assertEquals(tags(first, "newUserTagList"), tags(later, "newUserTagList"));
		assertEquals(first.getRequest().getAttribute("tagCloud"), later.getRequest().getAttribute("tagCloud"));
	}

	@Test
	public void datesAndLimitNarrowTheKeywordAnalysis() throws Exception {
		// The window keeps tweets 9303 and 9304, both holding guitar, so guitar counts 2 and the
		// limit of 1 keeps it ahead of drums, music and jazz at 1 each.
		MvcResult result = analyse("FromSelectedDate", "2026-10-02 12:00:00", "ToSelectedDate", "2026-10-05", "keywordLimit", "1");

		List<TUserKeyword> keywords = (List<TUserKeyword>) result.getRequest().getAttribute("tUserKeywordList");
		assertEquals(1, keywords.size());
		assertEquals("guitar 2", keywords.get(0).getKeyword() + " " + keywords.get(0).getKeywordCount());
	}

	@Test
	public void firstAnalysisDrawsTheTagCloud() throws Exception {
		analyse();

		// The column holds a file name inside wordcloud.dir.
		String tagCloud = jdbc.queryForObject("select tag_cloud from tuser_analyse where user_id = '9003'", String.class);
		File png = new File(System.getProperty("wordcloud.dir"), tagCloud);
		// the image is drawn in the background: wait until the file stops growing
		long length = -1;
		// length starts at -1, so at least one check runs; the loop ends once the length is
		// positive and unchanged across a 500 ms sleep, or after 60 tries, about 30 seconds.
		for (int i = 0; i < 60 && (length <= 0 || length != png.length()); i++) {
			length = png.length();
			Thread.sleep(500);
		}
		BufferedImage image = ImageIO.read(png);
		assertEquals("800x600", image.getWidth() + "x" + image.getHeight());
		// the shell that drew it has ended
		for (int i = 0; i < 20 && running(tagCloud); i++) {
			Thread.sleep(500);
		}
		assertTrue(!running(tagCloud));
		Set<Integer> colours = new HashSet<Integer>();
		// Samples every 4th pixel in both directions, 200 by 150 points; more than one colour
		// shows the image is not one flat fill.
		for (int x = 0; x < 800; x += 4) {
			for (int y = 0; y < 600; y += 4) {
				colours.add(image.getRGB(x, y));
			}
		}
		assertTrue(colours.size() > 1);
	}

	@Test
	public void aTagCloudThatCannotBeWrittenIsNoImage() throws Exception {
		String folder = System.getProperty("wordcloud.dir");
		// A subfolder that does not exist; the old value is restored in finally because the
		// property is shared by the whole JVM.
		System.setProperty("wordcloud.dir", folder + "missing/");
		try {
			assertEquals("", analyse().getRequest().getAttribute("tagCloud"));
		} finally {
			System.setProperty("wordcloud.dir", folder);
		}
	}

	@Test
	public void conceptSearchFindsUsersByTheirLatestTags() throws Exception {
		analyse();

		// Upper-case GENRES is expected to find the tag Music genres, so the search ignores case
		// and matches part of a tag.
		MvcResult result = mvc.perform(get("/SearchConcept.htm").param("concept", "GENRES")).andReturn();

		assertEquals("SearchConcept", result.getModelAndView().getViewName());
		Concept found = null;
		for (Concept concept : (List<Concept>) result.getRequest().getAttribute("conceptList")) {
			// Keeps the last concept of user 9003; if none is found, found stays null and the next
			// assertion fails with a NullPointerException.
			found = concept.getUserId().equals("9003") ? concept : found;
		}
		assertEquals("tw_analyse Music genres", found.getScreenName() + " " + found.getTag());
		// An unmatched concept must give an empty list, not a missing attribute.
		assertTrue(((List<Concept>) mvc.perform(get("/SearchConcept.htm").param("concept", "no such tag")).andReturn()
				.getRequest().getAttribute("conceptList")).isEmpty());
	}

	@Test
	public void dbpediaCommandPrintsTheSubjectsOfALabel() throws Exception {
		InputStream stdin = System.in;
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.in and System.out are swapped so the command reads Guitar and its printing can be
		// checked; both are restored in finally.
		System.setIn(new ByteArrayInputStream("Guitar\n".getBytes("UTF-8")));
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			DBPediaQueryManager.main(new String[0]);
		} finally {
			System.setIn(stdin);
			System.setOut(stdout);
		}
		assertTrue(out.toString("UTF-8").contains("got it\nRock music instruments\nString instruments\ndone"));
	}

	/**
	 * params are name and value pairs added after the fixed id 9003; an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private MvcResult analyse(String... params) throws Exception {
		MockHttpServletRequestBuilder request = get("/AnalyseUser.htm").param("id", "9003");
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return mvc.perform(request).andReturn();
	}

	private String tagRow(String table, int analyseId, String tag) {
		// Only the table name is concatenated; analyse id and tag are bound parameters.
		return jdbc.queryForObject("select concat(tag, ' ', tag_count, ' ', keyword_list) from " + table
				+ " where analyse_id = ? and tag = ?", String.class, analyseId, tag);
	}

	/** Whether a process of this machine has the text in its command line. */
	private static boolean running(String text) {
		// Process entries of /proc have a cmdline file; other entries and processes that end
		// meanwhile throw IOException and are skipped.
		for (File process : new File("/proc").listFiles()) {
			try {
				if (new String(Files.readAllBytes(new File(process, "cmdline").toPath()), "UTF-8").contains(text)) {
					return true;
				}
			} catch (IOException noProcess) {
			}
		}
		return false;
	}

	private String tags(MvcResult result, String attribute) {
		Set<String> tags = new HashSet<String>();
		for (Tag tag : (List<Tag>) result.getRequest().getAttribute(attribute)) {
			tags.add(tag.getTag() + " " + tag.getTagCount() + " " + tag.getKeywordList());
		}
		return tags.toString();
	}
}
