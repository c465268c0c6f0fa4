/*
 * Pulls a Twitter user's profile and timeline through twitter4j and stores them in the database
 * through a Spring SimpleJdbcTemplate, along with a keyword table built from each tweet's words.
 * retrieveUserTweets pages through the timeline, saves each tweet newer than a given local date,
 * and passes its text to parseTweet. parseTweet splits the text into words, strips punctuation,
 * drops words found in three filter lists, and inserts the rest as keyword rows. The three filter
 * lists are loaded from the database on the first call and kept in static fields shared by every
 * instance. updateLocalUserData compares the stored status count with the number of locally stored
 * tweets to decide whether a user row is marked with needs_analyse.
 */
package tr.edu.elnotra.sweettweet.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

import tr.edu.elnotra.sweettweet.updater.SweetTweetUpdaterManager;
import tr.edu.elnotra.sweettweet.updater.TUser;

import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

public class JdbcSweetTweetUpdater implements SweetTweetUpdaterManager{

	/**
	 * Each of the five row mappers hands the row to a private method of the outer class, so column
	 * reading lives in the mapTUser, mapUserList and mapStopWords-style methods below.
	 */
	private class PunctuationRowMapper implements ParameterizedRowMapper<String> {
		public String mapRow(ResultSet rs, int rowNum) throws SQLException {
			return mapPunctuation(rs);
		}	
	}
	
	private class StopWordsRowMapper implements ParameterizedRowMapper<String> {
		public String mapRow(ResultSet rs, int rowNum) throws SQLException {
			return mapStopWords(rs);
		}	
	}
	
	private class TUserRowMapper implements ParameterizedRowMapper<TUser> {
		public TUser mapRow(ResultSet rs, int rowNum) throws SQLException {
			return mapTUser(rs);
		}	
	}

	private class TwitterStopWordsRowMapper implements ParameterizedRowMapper<String> {
		public String mapRow(ResultSet rs, int rowNum) throws SQLException {
			return mapTwitterStopWords(rs);
		}	
	}
	
	private class UserListRowMapper implements ParameterizedRowMapper<String> {
		public String mapRow(ResultSet rs, int rowNum) throws SQLException {
			return mapUserList(rs);
		}	
	}

	private static final String username = "TWITTER_USERNAME";
	private static final String password = "TWITTER_PASSWORD";
	
	/**
	 * Static, so the word lists are loaded once per class, not once per instance; 0 means not yet
	 * loaded.
	 */
	private static int isInitialized = 0;
	/**
	 * Filled by retrieveUserTweets on first use and read by parseTweet; each is replaced as a
	 * whole, not appended to.
	 */
	public static List<String> stopWordsList = new ArrayList<String>();
	public static List<String> twitterStopWordsList = new ArrayList<String>();
	public static List<String> punctuationList = new ArrayList<String>();

	private SimpleJdbcTemplate jdbcTemplate;	
	private ParameterizedRowMapper<TUser> rowMapper = new TUserRowMapper();
	private ParameterizedRowMapper<String> userListRowMapper = new UserListRowMapper();
	private ParameterizedRowMapper<String> stopWordsRowMapper = new StopWordsRowMapper();
	private ParameterizedRowMapper<String> twitterStopWordsRowMapper = new TwitterStopWordsRowMapper();
	private ParameterizedRowMapper<String> punctuationRowMapper = new PunctuationRowMapper();
	
	public JdbcSweetTweetUpdater() {
	}
		
	/**
	 * Only this constructor sets jdbcTemplate, which every query and insert in the class uses.
	 */
	public JdbcSweetTweetUpdater(DataSource dataSource) {
		jdbcTemplate = new SimpleJdbcTemplate(dataSource);
	}
	
	public List<String> getUserList() {
		
		String sql = "select user_id from tuser where status = ?";
		
		// Returns the user_id of every tuser row whose status column is 0.
		return jdbcTemplate.query(sql, userListRowMapper, 0);
				
	}

	private String mapUserList(ResultSet rs) throws SQLException {	
		return rs.getString("USER_ID");
	}
	
	public TUser retrieveUserTweets(String twitterUsername, String localLastStatusDate) {
		
		boolean breakLoop = false;		
		TUser tUser = new TUser();
		String sql = "insert into tuser_tweets (user_id, tweet_id, tweet_text, post_date) values (?, ?, ?, ?)";
		
		try {
			
			// The filter lists must be in place before parseTweet runs, so they are loaded here
			// ahead of the first tweet.
			if (isInitialized == 0) {
				
				stopWordsList = getStopWordsList();
				twitterStopWordsList = getTwitterStopWordsList();
				punctuationList = getPunctuationList();
				
				isInitialized = 1;
				
			}
			
			Twitter twitter = new Twitter(username, password);
			
			// This is the value returned; it is null if the profile lookup failed, even when
			// tweets are still stored.
			tUser = getTwitterUserData(twitterUsername);
	
			long trxStime = System.currentTimeMillis();
			
			/* For each page */
			for(int pageCount = 1; pageCount <=32; pageCount++) {
				
				// Pages 1 to 32 with 100 statuses each, so one call reads at most 3200 tweets.
				Paging page = new Paging(pageCount, 100);
				List<Status> userStatuses = twitter.getUserTimeline(twitterUsername, page);
				
				/* If no more tweets stop */
				if ((userStatuses == null) || (userStatuses.size() == 0)) {
					System.out.println("BREAK NOW!");
					break;
				}				
				
				/* For each tweet */
				for (Status userStatus : userStatuses) {
					
					try {

						Timestamp tweetTimestamp = new Timestamp(userStatus.getCreatedAt().getTime());
						
						// The literal string "null" is treated like a missing date, so every
						// fetched tweet is stored.
						if ((localLastStatusDate != null) && (!localLastStatusDate.equals("null"))) {
							
							// Timestamp.valueOf needs the "yyyy-MM-dd HH:mm:ss" form that
							// formatDate produces; a malformed value throws into the per-tweet
							// catch, so that tweet is logged and not stored.
							Timestamp localLastStatusDateTime = Timestamp.valueOf(localLastStatusDate);
							
							// The timeline comes newest first, so the first tweet at or before the
							// local date means the rest are already stored; breakLoop also ends
							// the page loop.
							if (tweetTimestamp.compareTo(localLastStatusDateTime) <= 0) {
								breakLoop = true;
								break;
							}
						}
						
						String tweetText = userStatus.getText();						
						// Decodes the HTML entities the timeline returns. "&amp;" is replaced
						// after "&quot;", "&gt;" and "&lt;", so "&amp;lt;" becomes "&lt;" and not
						// "<".
						tweetText = tweetText.replace ("&quot;", "\"").replace ("&gt;", ">").replace ("&lt;", "<").replace ("&amp;", "&");			
						
						/* Store tweets */
						jdbcTemplate.update(sql, new Object[] {
								String.valueOf(userStatus.getUser().getId()), 
								String.valueOf(userStatus.getId()), 
								tweetText, 
								tweetTimestamp});						
						
						/* Parse tweets */
						parseTweet(String.valueOf(userStatus.getUser().getId()), tweetText, tweetTimestamp.toString());
						
					}
					catch(Exception ex)	{
						
						// A failure here skips only this tweet; the loop goes on with the next
						// one.
						System.out.println("Exception: " + ex.getMessage());
						
					}
				}
					
				if (breakLoop) {
					break;
				}
			}
			
			long trxEtime = System.currentTimeMillis();
				
			System.out.println("Execution time : " + (trxEtime - trxStime));
						
		}
		catch (Exception e) {

			System.out.println("Exception occured in handleUserTweets : " + e.toString());

		}
		
		return tUser;
		
	}

	public TUser getLocalUserData(String userId) {
		
		TUser tUser = new TUser();
		
		String sql = "select * from tuser t where t.user_id = ?";
		
		try {
			// queryForObject throws EmptyResultDataAccessException when no row matches, handled
			// below.
			tUser = jdbcTemplate.queryForObject(sql, rowMapper, userId);			
		}
		catch (EmptyResultDataAccessException erdae) {
			
			System.out.println("EmptyResultDataAccessException in getLocalUserData : " + erdae.toString());
			// A missing user gives null, while any other failure returns the empty TUser created
			// above.
			tUser = null;
			
		}
		catch (Exception e) {
			
			System.out.println("Exception in getLocalUserData : " + e.toString());			
			
		}
		
		return tUser;
		
	}

	public TUser getTwitterUserData(String twitterUsername) {
		
		TUser tUser = new TUser();
		Twitter twitter = new Twitter(username, password);
		
		try {
			
			User user = twitter.showUser(twitterUsername);
			
			tUser.setUserId(String.valueOf(user.getId()));
			tUser.setName(user.getName());
			tUser.setScreenName(user.getScreenName());
			tUser.setStatusesCount(user.getStatusesCount());
			tUser.setFavouritesCount(user.getFavouritesCount());
			tUser.setFollowersCount(user.getFollowersCount());
			tUser.setFriendsCount(user.getFriendsCount());
			tUser.setLocation(user.getLocation());
			tUser.setTimeZone(user.getTimeZone());
			tUser.setProfileImageURL(String.valueOf(user.getProfileImageURL()));		
			
			// getStatusCreatedAt throws if the user has no latest status, so such a user is
			// given no last status date.
			if (user.getStatus() != null) {
				// formatDate gives the "yyyy-MM-dd HH:mm:ss" string that updateLocalUserData later
				// parses back with Timestamp.valueOf.
				tUser.setLastStatusDate(formatDate(user.getStatusCreatedAt()));
			}

		}
		catch (TwitterException te) {
			
			System.out.println("TwitterException in isTwitterUser : " + te.toString());
			// Any failure, from Twitter or elsewhere, returns null rather than a half-filled
			// TUser.
			tUser = null;
			
		}
		catch (Exception e) {

			System.out.println("Exception in isTwitterUser : " + e.toString());
			tUser = null;
			
		}
		
		return tUser;
		
	}	
	
	public void updateLocalUserData(String twitterUsername) {
		
		String sql = "";
	
		System.out.println("updateLocalUserData 1");
		
		try {
			
			TUser tUser = getTwitterUserData(twitterUsername);
			System.out.println("date 1 : " + tUser.getLastStatusDate());
			// Throws when the profile lookup returned null or set no last status date; the outer
			// catch then logs it and no update is made.
			Timestamp lastStatusDate = Timestamp.valueOf(tUser.getLastStatusDate());
			System.out.println("date 2 : " + lastStatusDate);
			
			Date now = new Date();
			SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String lastSynchDate = myDateFormat.format(now);
			
			// Count of tweets stored for this user in tuser_tweets.
			int localStatusCount = getLocalStatusCount(tUser.getUserId());
			TUser localTUser = getLocalUserData(tUser.getUserId());
			
			sql = "update tuser set statuses_count = ?, favourites_count = ?, followers_count = ?, friends_count = ?, location = ?, time_zone = ?, profile_image_url = ?, last_status_date = ?, last_synch_date = ?";
			
			// The stored statuses_count is compared with the local tweet count; for example, a
			// stored value of 40 against 42 local rows adds needs_analyse = 1, and the update
			// below then writes 42 as the new statuses_count.
			if (localTUser.getStatusesCount() != localStatusCount) {
				sql = sql + ", needs_analyse = 1";
			}
			
			// The needs_analyse clause takes no parameter, so the argument array keeps the same
			// order whether or not it is added.
			sql = sql + " where user_id = ?";
			
			jdbcTemplate.update(sql, new Object[] {
					localStatusCount, 
					tUser.getFavouritesCount(),
					tUser.getFollowersCount(), 
					tUser.getFriendsCount(), 
					tUser.getLocation(), 
					tUser.getTimeZone(), 
					tUser.getProfileImageURL(), 
					lastStatusDate, 
					lastSynchDate, 
					tUser.getUserId()});
			
			System.out.println("date 3");
			
		}
		catch (Exception e) {

			System.out.println("Exception in updateLocalUserData : " + e.toString());
			
		}		
		
	}

	/**
	 * Returns 0 when the query fails, the same value as a user with no stored tweets.
	 */
	public int getLocalStatusCount(String userId) {
		
		int statusCount = 0;
		String sql = "select count(*) from tuser_tweets where user_id = ?";
		
		try {
			statusCount = jdbcTemplate.queryForInt(sql, new Object[] {userId});
		}
		catch (Exception e) {
			
			System.out.println("Exception in getLocalUserData : " + e.toString());
			
		}
		
		return statusCount;
		
	}

	/* Method for formating date for storing */
	public String formatDate(Date myDate) {
		// Returned unchanged when formatting fails, for example on a null date.
		String formattedDate = "";
		
		try {			
			SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			formattedDate = myDateFormat.format(myDate);
			System.out.println(formattedDate);
		}
		catch (Exception e) {
			System.out.println("Exception in formatDate : " + e.toString());
		}
		
		return formattedDate;
	}	

	private void parseTweet(String tUserId, String tweetText, String tweetTimestamp) {
		
		String keyword = "";
		String sql = "insert into tuser_keyword (user_id, keyword, post_date) values (?, ?, ?)";
		
		try {
			
			// Splitting on a single space gives empty tokens for runs of spaces; those become ""
			// and are skipped below.
			String[] keywordArray = tweetText.split(" ");
			
			for (String word : keywordArray) {
				
				keyword = word;
				keyword = removePunctuation(keyword);	
				
				// Comparisons use the lowercased word, so list entries must be lowercase to match,
				// while the keyword is stored in its original case. Example: "Hello, @bob world!"
				// gives "Hello,", "@bob" and "world!", which become "Hello" (kept), "@bob"
				// (skipped) and "world" (kept) unless they are in a list.
				if (keyword.equals("")  || 
						stopWordsList.contains(keyword.toLowerCase()) || 
						twitterStopWordsList.contains(keyword.toLowerCase()) || 
						punctuationList.contains(keyword.toLowerCase()) || 
						keyword.startsWith("@")) {
					continue;
				} 
				
				// Each kept word is inserted separately, so a word used twice in one tweet gives
				// two rows.
				jdbcTemplate.update(sql, new Object[] { tUserId, keyword, tweetTimestamp });
				
			}
		}
		catch (Exception e) {
			
			System.out.println("Exception : " + e.toString());
			
		}
		
	}	

	private String removePunctuation(String inputStr)	{
		
		String outputStr = "";
		
		try {
			
			outputStr = inputStr.replace ("\"", "");
			outputStr = outputStr.replace (",", "");
			outputStr = outputStr.replace ("!", "");
			outputStr = outputStr.replace ("?", "");
			outputStr = outputStr.replace ("=", "");
			outputStr = outputStr.replace ("(", "");
			outputStr = outputStr.replace (")", "");
			outputStr = outputStr.replace ("[", "");
			outputStr = outputStr.replace ("]", "");
			outputStr = outputStr.replace ("{", "");
			outputStr = outputStr.replace ("}", "");
			outputStr = outputStr.replace ("\n", "");
			outputStr = outputStr.replace ("\t", "");

			/* Strip either a leading or a trailing '.' or ':' */
			if (outputStr.startsWith(".") || outputStr.startsWith(":")){
				// Only one character is removed and only at one end: "\"hello!\"." loses the
				// quotes and "!" above, then the trailing "." here, giving "hello", while ".:x:"
				// becomes ":x:" because the else branch is not reached.
				outputStr = outputStr.substring(1);
			}
			else if (outputStr.endsWith(".") || outputStr.endsWith(":")) {
				outputStr = outputStr.substring(0, outputStr.length() - 1);
			}
		}
		catch(Exception e) {
			System.out.println("Exception in removePunctuation : " + e.toString());
			// On failure the original word is returned unchanged.
			outputStr = inputStr;
		}
		
		return outputStr;
		
	}

	public List<String> getStopWordsList() {
		
		String sql = "select stopword from stopwords where status = ?";
		
		// Like the two list queries below, returns only rows whose status column is 0.
		return jdbcTemplate.query(sql, stopWordsRowMapper, 0);
		
	}

	private String mapStopWords(ResultSet rs) throws SQLException {
		return rs.getString("STOPWORD");
	}

	public List<String> getTwitterStopWordsList() {
		
		String sql = "select twitter_stopword from twitter_stopwords where status = ?";
		
		return jdbcTemplate.query(sql, twitterStopWordsRowMapper, 0);		
		
	}

	private String mapTwitterStopWords(ResultSet rs) throws SQLException {
		return rs.getString("TWITTER_STOPWORD");
	}

	public List<String> getPunctuationList() {
		
		String sql = "select punctuation_mark from punctuation where status = ?";
		return jdbcTemplate.query(sql, punctuationRowMapper, 0);		
		
	}

	private String mapPunctuation(ResultSet rs) throws SQLException {
		return rs.getString("PUNCTUATION_MARK");
	}
	
	/**
	 * Reads every column of the tuser row returned by the select * in getLocalUserData, with dates
	 * kept as strings.
	 */
	private TUser mapTUser(ResultSet rs) throws SQLException {
		
		TUser tUser = new TUser();
		tUser.setId(rs.getInt("ID"));
		tUser.setUserId(rs.getString("USER_ID"));
		tUser.setName(rs.getString("NAME"));
		tUser.setScreenName(rs.getString("SCREEN_NAME"));
		tUser.setStatusesCount(rs.getInt("STATUSES_COUNT"));
		tUser.setFavouritesCount(rs.getInt("FAVOURITES_COUNT"));
		tUser.setFollowersCount(rs.getInt("FOLLOWERS_COUNT"));
		tUser.setFriendsCount(rs.getInt("FRIENDS_COUNT"));
		tUser.setLocation(rs.getString("LOCATION"));
		tUser.setTimeZone(rs.getString("TIME_ZONE"));
		tUser.setProfileImageURL(rs.getString("PROFILE_IMAGE_URL"));
		tUser.setLastStatusDate(rs.getString("LAST_STATUS_DATE"));
		tUser.setLastSynchDate(rs.getString("LAST_SYNCH_DATE"));
		tUser.setLastSynchBy(rs.getInt("LAST_SYNCH_BY"));
		tUser.setCreateDate(rs.getString("CREATE_DATE"));
		tUser.setStatus(rs.getInt("STATUS"));
		tUser.setNeedsAnalyse(rs.getInt("NEEDS_ANALYSE"));

		return tUser;
	}

}
