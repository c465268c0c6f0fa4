/*
 * Stores Twitter users, their tweets, keywords and tag analyses in a relational database through
 * Spring's SimpleJdbcTemplate, and reads profiles and timelines from the Twitter API through
 * twitter4j. retrieveUserTweets pages through a user's timeline, writes each new tweet to
 * tuser_tweets and passes its text to parseTweet, which splits it into words and stores in
 * tuser_keyword every word that survives the punctuation and stop-word filters. getTopKeywords
 * counts those keywords, and analyseUser, tagUser and findUserTagList hand them to
 * DBPediaQueryManager; tag results go to tuser_tags and tuser_uppertags under the user's highest
 * tuser_analyse id. That means insertTUserAnalyse has to run before the tag inserts for tags to
 * attach to a new analysis. The stop-word and punctuation lists live in static fields, loaded by
 * the first retrieveUserTweets call and shared by every instance, and dates travel as "yyyy-MM-dd
 * HH:mm:ss" strings.
 */
package twitter.tuser;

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

import twitter.dbpedia.DBPediaQueryManager;

import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

/**
 * A simple JDBC-based implementation of the {@link twitter.tuser.TUserManager} 
 * interface.
 */
public class JdbcTUserRepository implements TUserManager {

	/**
	 * Each inner mapper just forwards a row to the matching private map method of the outer class,
	 * so that method can be passed to Spring as a ParameterizedRowMapper; this one turns a row of
	 * getConceptList's join into a Concept.
	 */
	private class ConceptRowMapper implements ParameterizedRowMapper<Concept> {
		public Concept mapRow(ResultSet rs, int rowNum) throws SQLException {
			return mapConcept(rs);
		}
	}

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

	private class TUserKeywordRowMapper implements ParameterizedRowMapper<TUserKeyword> {
		public TUserKeyword mapRow(ResultSet rs, int rowNum) throws SQLException {
			return mapTUserKeyword(rs);
		}
	}

	private class TUserRowMapper implements ParameterizedRowMapper<TUser> {
		public TUser mapRow(ResultSet rs, int rowNum) throws SQLException {
			return mapTUser(rs);
		}
	}

	private class TUserTagsRowMapper implements ParameterizedRowMapper<Tag> {
		public Tag mapRow(ResultSet rs, int rowNum) throws SQLException {
			return mapTUserTags(rs);
		}
	}
	
	private class TagListRowMapper implements ParameterizedRowMapper<String> {
		public String mapRow(ResultSet rs, int rowNum) throws SQLException {
			return mapTagList(rs);
		}
	}

	private class TwitterStopWordsRowMapper implements ParameterizedRowMapper<String> {
		public String mapRow(ResultSet rs, int rowNum) throws SQLException {
			return mapTwitterStopWords(rs);
		}
	}

	/**
	 * Mappers kept as fields are created once per repository and reused by every query; some
	 * methods build a fresh mapper instead, which behaves the same.
	 */
	private ParameterizedRowMapper<TUser> rowMapper = new TUserRowMapper();
	
	private ParameterizedRowMapper<TUserKeyword> keywordRowMapper = new TUserKeywordRowMapper();
	
	private ParameterizedRowMapper<String> stopWordsRowMapper = new StopWordsRowMapper();

	private ParameterizedRowMapper<String> twitterStopWordsRowMapper = new TwitterStopWordsRowMapper();

	private ParameterizedRowMapper<String> punctuationRowMapper = new PunctuationRowMapper();
	
	private ParameterizedRowMapper<Tag> tUserTagsRowMapper = new TUserTagsRowMapper();
	
	private ParameterizedRowMapper<String> tagListRowMapper = new TagListRowMapper();

	/**
	 * Account name and password given to every Twitter client built in getTwitterUserData and
	 * retrieveUserTweets.
	 */
	private static final String username = "sample_user";

	private static final String password = "YOUR_TWITTER_PASSWORD";
	
	/**
	 * Static flag that stays 0 until retrieveUserTweets has loaded the three word lists into the
	 * static fields, after which it is 1 for every instance, so a second repository reuses lists
	 * read through the first one's data source.
	 */
	private static int isInitialized = 0;

	/**
	 * JDBC template built on the DataSource configured via Spring
	 */
	private SimpleJdbcTemplate jdbcTemplate;
	
	/**
	 * empty constructor
	 */
	public JdbcTUserRepository() {
		
	}

	/**
	 * constructor also gets the data source
	 * @param dataSource
	 */
	public JdbcTUserRepository(DataSource dataSource) {
		// Every database method goes through this template; with the no-argument constructor it
		// stays null and any method that queries the database fails.
		this.jdbcTemplate = new SimpleJdbcTemplate(dataSource);
	}

	/*
	 * Users working with twitter4j
	 */
	
	/**
	 * This method validates the username from Twitter API.
	 * If returns TUser object if exists or returns null otherwise.
	 */
	public TUser getTwitterUserData(String twitterUsername) {
		// The TUser is filled from a single showUser call; any exception throws away the object
		// and returns null, so callers only have to test for null.
		TUser tUser = new TUser();
		Twitter twitter = new Twitter(username, password);
									
		try {
			User user = twitter.showUser(twitterUsername);
				
			// The numeric Twitter id is stored as a String because every local table is queried
			// with user_id bound as a string.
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

			// The status creation time is stored as a "yyyy-MM-dd HH:mm:ss" string so it can later
			// be parsed back with Timestamp.valueOf; a user with no latest status has none.
			if (user.getStatus() != null) {
				tUser.setLastStatusDate(this.formatDate(user.getStatusCreatedAt()));	
			}
			
		} catch (TwitterException te) {
			// Both catch blocks drop the half-filled object, so a failed lookup never hands back a
			// partial profile.
			System.out.println("TwitterException in isTwitterUser : " + te.toString());
			tUser = null;
		} catch(Exception e) {
			System.out.println("Exception in isTwitterUser : " + e.toString());
			tUser = null;
		}
		
		return tUser;
	}

	/**
	 * This method gets Twitter user data from our database
	 */
	public TUser getLocalUserData(String userId) {
		// Reads the stored row for the user and then adds three per-tweet ratios that are computed
		// in the database rather than stored.
		TUser tUser = new TUser();
		String sql = "select * from tuser t where t.user_id = ?";
		
		try {
			// queryForObject throws EmptyResultDataAccessException when no row matches; the catch
			// below turns that into a null result.
			tUser = jdbcTemplate.queryForObject(sql, rowMapper, userId);

			// UniqueKeywordsPerTweet
			sql = "select (select count(distinct keyword) from tuser_keyword where user_id = ?) / (select count(tt.tweet_id) from tuser_tweets tt where tt.user_id = ?)";
			String uniqueWordPerTweet = jdbcTemplate.queryForObject(sql, String.class, userId, userId);
			
			// KeywordsPerTweet
			sql = "select (select count(tk.keyword) from tuser_keyword tk where tk.user_id = ?) / (select count(tt.tweet_id) from tuser_tweets tt where tt.user_id = ?)";
			String wordPerTweet = jdbcTemplate.queryForObject(sql, String.class, userId, userId);
			
			// HashtagPerTweet
			sql = "select (select count(*) from sweettweet.tuser_keyword t where keyword like '#%' and user_id = ?) / (select count(tt.tweet_id) from tuser_tweets tt where tt.user_id = ?)";
			String hashtagPerTweet = jdbcTemplate.queryForObject(sql, String.class, userId, userId);

			tUser.setUniqueWordPerTweet(uniqueWordPerTweet);
			tUser.setWordPerTweet(wordPerTweet);
			tUser.setHashtagPerTweet(hashtagPerTweet);
			
		} catch (EmptyResultDataAccessException erdae) {
			System.out.println("EmptyResultDataAccessException in getLocalUserData : " + erdae.toString());
			tUser = null;
		} catch (Exception e) {
			System.out.println("Exception in getLocalUserData : " + e.toString());
		}
		
		return tUser;		
	}
	
	/**
	 * This method gets tag cloud for given userId
	 */
	public String getTagCloud(String userId) {
		// The newest analysis wins through ordering by create_date descending with limit 1. With
		// no analysis row, queryForObject throws, and nothing here catches it.
		String sql = "select tag_cloud from tuser_analyse where user_id = ? order by create_date desc limit 1";
		
		return jdbcTemplate.queryForObject(sql, String.class, userId);
	}
	
	/**
	 * This method gets all Twitter users from our database
	 */
	public List<TUser> getLocalUserList() {
		// Lists only users whose status column is 0; a new mapper is created for this call.
		String sql = "select * from tuser t where t.status = 0";
		
		return jdbcTemplate.query(sql, new TUserRowMapper());
	}
	
	/**
	 * This method inserts Twitter user's data to local database
	 * @param tUser
	 * @param appUserId
	 */
	public TUser insertLocalUserData(TUser tUser, int appUserId) {
		
		try {

			Date now = new Date();
			SimpleDateFormat myDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
			String sqlDate = myDateFormat.format( now );
			
			// statuses_count is always inserted as 0 and needs_analyse as 1, so a newly added user
			// starts marked for analysis; updateLocalUserData later sets statuses_count to the
			// number of stored tweets. last_synch_by records the calling application user.
			String sql = 
			"insert into tuser " + 
				    "(user_id, name, screen_name, statuses_count, favourites_count, " + 
				    "followers_count, friends_count, location, time_zone, " + 
				    "profile_image_url, last_synch_date, last_synch_by, needs_analyse) " +
				    "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			
			jdbcTemplate.update(	sql, 
									tUser.getUserId(), 
									tUser.getName(), tUser.getScreenName(), 0, tUser.getFavouritesCount(),
									tUser.getFollowersCount(), tUser.getFriendsCount(), tUser.getLocation(), tUser.getTimeZone(), 
									tUser.getProfileImageURL(), sqlDate, appUserId, 1);
			
		} catch (Exception e) {
			System.out.println("Exception in insertLocalUserData : " + e.toString());
		}
		
		// Re-reading the row makes the result come from the database, including columns this
		// insert does not set, such as ID and CREATE_DATE, plus the ratios. A failed insert is
		// only logged, so this returns any existing row, or null when there is none.
		return getLocalUserData(tUser.getUserId());
	}

	/*
	 * This method checks whether an historical analysis needs to be performed for given user or not
	 */
	public boolean needsAnalysis(String userId, String lastStatusDate) {
		boolean analyseAgain = false;
		int tUserAnalysisCount = 0;
		// The count covers all of the user's analysis rows but is non-zero only when the newest
		// create_date is earlier than lastStatusDate. If the last status is newer than the last
		// analysis, the count equals the number of analyses; otherwise it is 0.
		String sql = "select count(id) from tuser_analyse where user_id = ? and (select max(create_date) from tuser_analyse where user_id = ?)  < ?";
		
		try {
			
			// The first-analysis check has to come first: with no rows, max(create_date) is null,
			// the comparison is never true in SQL, and the count query would return 0 for a user
			// who has never been analysed.
			if (this.isFirstAnalysis(userId)) {
				analyseAgain = true;
			} else {
				tUserAnalysisCount = jdbcTemplate.queryForInt(sql, userId, userId, lastStatusDate);
				
				if (tUserAnalysisCount > 0) {
					analyseAgain = true;
				}
			}
			
		} catch (Exception e) {
			// A failure in the count query leaves analyseAgain false, so it is treated as needing
			// no new analysis.
			System.out.println("Exception in needsAnalysis : " + e.toString());
		}
		
		return analyseAgain;
	}

	/*
	 * This method checks whether it is the first historical analysis for given user or not
	 */
	public boolean isFirstAnalysis(String userId) {
		// Defaults to true, so a failed count query is treated as a first analysis.
		boolean isFirstAnalysis = true;
		int tUserAnalysisCount = 0;
		String sql = "select count(id) from tuser_analyse where user_id = ?";
		
		try {
			
			tUserAnalysisCount = jdbcTemplate.queryForInt(sql, userId);
			
			if (tUserAnalysisCount > 0) {
				isFirstAnalysis = false;
			}
			
		} catch (Exception e) {
			System.out.println("Exception in isFirstAnalysis : " + e.toString());
		}
		
		return isFirstAnalysis;
	}
	
	/*
	 * This method inserts analysis to each user analysis
	 */
	public void insertTUserAnalyse(String userId, String tagCloud) {

		try {

			// The timestamp is formatted as a string in the JVM's default time zone. needsAnalysis
			// compares against this create_date, and getTagCloud orders by it.
			Date now = new Date();
			SimpleDateFormat myDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
			String sqlDate = myDateFormat.format(now);
			
			// This new row normally becomes the user's highest id, which the tag insert and read
			// methods take as the current analysis through max(id).
			String sql = "insert into tuser_analyse (user_id, tag_cloud, create_date) values (?, ?, ?)";
			
			jdbcTemplate.update(sql, userId, tagCloud, sqlDate);
			
		} catch (Exception e) {
			System.out.println("Exception in insertTUserAnalyse : " + e.toString());
		}	
		
		System.out.println("DONE!...");
	}

	/*
	 * This method inserts tags to each analysis
	 */
	public void insertTUserTags(String userId, List<Tag> userTagList) {
		int tUserAnalysisId = 0;
		String sql;
		String keywordStr = "";
		
		try {

			Date now = new Date();
			SimpleDateFormat myDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
			String sqlDate = myDateFormat.format(now);
			
			// find the analysis id
			sql = "select max(id) from tuser_analyse where user_id = ?";
			// All tags from this call are tied to the user's highest analysis id, which must
			// already exist for the tags to belong to the analysis just created.
			tUserAnalysisId = jdbcTemplate.queryForInt(sql, userId);
			
			sql = "insert into tuser_tags (user_id, analyse_id, tag, tag_count, analysis_date, keyword_list) " +
					"values (?, ?, ?, ?, ?, ?)";
			
			for (Tag userTag : userTagList) {
				
				// Keywords are joined with ", " and the leading separator is cut off: ["a","b"]
				// gives ", a, b" and then "a, b". mapTUserTags splits on the same ", " to rebuild
				// the list.
				keywordStr = "";
				for (String keyword : userTag.getKeywordList()) {
					keywordStr += ", " + keyword;
				}
				// The length check leaves an empty keyword list as "" instead of cutting
				// characters that are not there.
				if (keywordStr != null && keywordStr.length() >=2) {
					keywordStr = keywordStr.substring(2);
				}
				// Every row of one call shares the same analysis_date; getConceptList relies on
				// that to gather one analysis's tags through the maximum analysis_date.
				jdbcTemplate.update(sql, userId, tUserAnalysisId, userTag.getTag(), userTag.getTagCount(), sqlDate, keywordStr);
			}
			
		} catch (Exception e) {
			// An exception ends the loop, and tags inserted before it stay in the table because no
			// transaction wraps these updates.
			System.out.println("Exception in insertTUserTags : " + e.toString());
		}
	}
	
	/*
	 * This method inserts upper tags to each analysis
	 */
	public void insertTUserUpperTags(String userId, List<Tag> upperUserTagList) {
		int tUserAnalysisId = 0;
		String sql;
		String keywordStr = "";
		
		try {

			Date now = new Date();
			SimpleDateFormat myDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
			String sqlDate = myDateFormat.format(now);
			
			// find the analysis id
			sql = "select max(id) from tuser_analyse where user_id = ?";
			tUserAnalysisId = jdbcTemplate.queryForInt(sql, userId);
			
			// Same steps as insertTUserTags, including the ", " keyword join, but the rows go to
			// tuser_uppertags.
			sql = "insert into tuser_uppertags (user_id, analyse_id, tag, tag_count, analysis_date, keyword_list) " +
					"values (?, ?, ?, ?, ?, ?)";
			
			for (Tag upperUserTag : upperUserTagList) {
				
				keywordStr = "";
				for (String keyword : upperUserTag.getKeywordList()) {
					keywordStr += ", " + keyword;
				}
				if (keywordStr != null && keywordStr.length() >=2) {
					keywordStr = keywordStr.substring(2);
				}

				jdbcTemplate.update(sql, userId, tUserAnalysisId, upperUserTag.getTag(), upperUserTag.getTagCount(), sqlDate, keywordStr);
			}
			
		} catch (Exception e) {
			System.out.println("Exception in insertTUserTags : " + e.toString());
		}
		
	}

	/*
	 * This method analyses given user
	 */
	public List<TUserKeyword> analyseUser(String userId, int keywordLimit,
			String fromSelectedDate, String toSelectedDate) {
		List<TUserKeyword> resultKeywordList = new ArrayList<TUserKeyword>();
		DBPediaQueryManager dbPedia = new DBPediaQueryManager();

		// Keywords arrive ordered by descending count, and that order carries over to the result.
		List<TUserKeyword> tUserKeywordList = this.getTopKeywords(userId, keywordLimit, fromSelectedDate, toSelectedDate);

		for (TUserKeyword tUserKeyword : tUserKeywordList) {
			
			// Whatever the query returns is overwritten with the local keyword and count, so each
			// result keeps this user's figures.
			TUserKeyword tempTUserKeyword = dbPedia.query(tUserKeyword.getKeyword());
			tempTUserKeyword.setKeyword(tUserKeyword.getKeyword());
			tempTUserKeyword.setKeywordCount(tUserKeyword.getKeywordCount());
			
			resultKeywordList.add(tempTUserKeyword);
		}

		return resultKeywordList;
	}
	
	/**
	 * When analyseAgain is set, tags are rebuilt from the top 10 keywords over all dates (empty
	 * strings turn off both date filters) and stored. Otherwise the stored tags of the highest
	 * analysis id are returned. No analysis row is created here.
	 */
	public List<Tag> tagUser(String userId, boolean analyseAgain) {
		List<Tag> userTagList = new ArrayList<Tag>();
		DBPediaQueryManager dbPedia = new DBPediaQueryManager();

		if (analyseAgain) {
			List<TUserKeyword> tUserKeywordList = this.getTopKeywords(userId, 10, "", "");
			userTagList = dbPedia.tagUser(tUserKeywordList);
			this.insertTUserTags(userId, userTagList);
		} else {
			userTagList = this.getUserTags(userId);
		}

		return userTagList;
	}

	/**
	 * Upper tags are derived from the given tag list and stored when analyseAgain is set.
	 * Otherwise they are read back from tuser_uppertags and userTagList is not used.
	 */
	public List<Tag> findUserTagList(String userId, List<Tag> userTagList, boolean analyseAgain) {
		List<Tag> upperUserTagList = new ArrayList<Tag>();
		DBPediaQueryManager dbPedia = new DBPediaQueryManager();

		if (analyseAgain) {
			upperUserTagList = dbPedia.findUserTagList(userTagList);
			this.insertTUserUpperTags(userId, upperUserTagList);
		} else {
			upperUserTagList = this.getUpperUserTags(userId);
		}

		return upperUserTagList;
	}
	
	/*
	 * This method gets tags for local user
	 */
	public List<Tag> getUserTags(String userId) {
		// Only tags whose analyse_id equals the user's highest tuser_analyse id are returned; the
		// subquery picks that id.
		String sql = "select tag, tag_count, keyword_list from tuser_tags where analyse_id = (select max(id) from tuser_analyse where user_id = ?)";
		return jdbcTemplate.query(sql, tUserTagsRowMapper, userId);
	}
	
	/*
	 * This method gets upper tags for local user
	 */
	public List<Tag> getUpperUserTags(String userId) {
		String sql = "select tag, tag_count, keyword_list from tuser_uppertags where analyse_id = (select max(id) from tuser_analyse where user_id = ?)";
		return jdbcTemplate.query(sql, tUserTagsRowMapper, userId);
	}
	
	/**
	 * Reverses the ", " join done by the insert methods. A stored "" splits into a one-element
	 * array, so an empty keyword list comes back as [""] and not as an empty list.
	 */
	private Tag mapTUserTags(ResultSet rs) throws SQLException {
		List<String> keywordList = new ArrayList<String>();
		String keywordListStr = rs.getString("KEYWORD_LIST");
		String keywordListArr[] = keywordListStr.split(", ");
		for (int i=0; i<keywordListArr.length; i++) {
			keywordList.add(keywordListArr[i]);
		}
		
		Tag tag = new Tag();
		tag.setTag(rs.getString("TAG"));
		// tag_count is read as a BigDecimal whatever integer type the column holds.
		tag.setTagCount(rs.getBigDecimal("TAG_COUNT"));
		tag.setKeywordList(keywordList);
		
		return tag;
	}
	
	/**
	 * This method gets top keywords with given limit and time period for certain user
	 */
	public List<TUserKeyword> getTopKeywords(String userId, int keywordLimit, String fromSelectedDate, String toSelectedDate) {
		// The SQL is built piece by piece, and params must gain values in the same order as the
		// placeholders: userId, then the from date, then the to date. With only a from date, the
		// where clause becomes "user_id = ? and post_date > ?" and params holds [userId, from].
		// Both date bounds are exclusive.
		String fromDateSql = "";
		String toDateSql = "";
		String keywordLimitSql = "";
		List<Object> params = new ArrayList<Object>();
		params.add(userId);
		
		if (fromSelectedDate != null && !fromSelectedDate.equals("")) {
			fromDateSql = " and post_date > ?";
			params.add(fromSelectedDate);
		}
		
		if (toSelectedDate != null && !toSelectedDate.equals("")) {
			toDateSql = " and post_date < ?";
			params.add(toSelectedDate);
		}
		
		// The limit is concatenated directly because it is an int. A value of 0 or below means no
		// limit, and 10 gives " limit 10".
		if (keywordLimit > 0) {
			keywordLimitSql = " limit " + keywordLimit;
		}
		
		// Rows are grouped per keyword and sorted by occurrence count, highest first; the alias
		// keyword_count is the column mapTUserKeyword reads.
		String sql = "select count(keyword) as keyword_count, keyword from sweettweet.tuser_keyword " +
					 "where user_id = ?" +
					 fromDateSql + toDateSql + 
					 " group by keyword " +
					 "order by keyword_count desc" + keywordLimitSql;
		
		System.out.println("SQL : " + sql);	
		
		// toArray spreads the collected values into the varargs parameters, matching the
		// placeholders added above.
		return jdbcTemplate.query(sql, new TUserKeywordRowMapper(), params.toArray());
	}
	
	/**
	 * This method updates local Twitter users data
	 * @param twitterUsername
	 */
	public void updateLocalUserData(String twitterUsername) {
		
		String sql = "";
		System.out.println("updateLocalUserData 1");
		
		try {
			
			// If getTwitterUserData returns null, the next line throws, and the catch at the end
			// skips the update entirely.
			TUser tUser = this.getTwitterUserData(twitterUsername);
			System.out.println("date 1 : " + tUser.getLastStatusDate());
			// formatDate wrote this string as "yyyy-MM-dd HH:mm:ss", which is the pattern
			// Timestamp.valueOf parses.
			Timestamp lastStatusDate = Timestamp.valueOf(tUser.getLastStatusDate());
			System.out.println("date 2 : " + lastStatusDate);
			
			Date now = new Date();
			SimpleDateFormat myDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
			String lastSynchDate = myDateFormat.format(now);

			// get local user's tweet count
			int localStatusCount = this.getLocalStatusCount(tUser.getUserId());
			TUser localTUser = this.getLocalUserData(tUser.getUserId());
			
			// update user's data
			sql = "update tuser set statuses_count = ?, favourites_count = ?, followers_count = ?, " +
				"friends_count = ?, location = ?, time_zone = ?, profile_image_url = ?, last_status_date = ?, last_synch_date = ?";
			
			// if statuses count differs from local tweet count we need to analyse again
			if (localTUser.getStatusesCount() != localStatusCount) {
				sql += ", needs_analyse = 1";
			}
			
			// The where clause goes last, so userId is the final parameter after the nine values
			// in the set list.
			sql += " where user_id = ?";
			
			jdbcTemplate.update( sql,
					localStatusCount, tUser.getFavouritesCount(), tUser.getFollowersCount(), 
					tUser.getFriendsCount(), tUser.getLocation(), tUser.getTimeZone(), tUser.getProfileImageURL(), 
					lastStatusDate, lastSynchDate,
					tUser.getUserId());
			
			System.out.println("date 3");
			
		} catch (Exception e) {
			System.out.println("Exception in updateLocalUserData : " + e.toString());
		}
	}
	
	public void updateNeedsAnalyse(String userId) {
		
		// Clears the flag that insertLocalUserData and updateLocalUserData set to 1.
		String sql = "update tuser set needs_analyse = ? where user_id = ?";
		
		try {
			
			jdbcTemplate.update( sql,
						0,
						userId);
			
		} catch (Exception e) {
			System.out.println("Exception in updateNeedsAnalyse : " + e.toString());
		}
	}

	/**
	 * This method gets local status count of an user
	 * @param userId
	 */
	public int getLocalStatusCount(String userId) {
		// A failed query returns 0, which looks the same as a user with no stored tweets.
		int statusCount = 0;
		String sql = "select count(*) from tuser_tweets where user_id = ?";
		
		try {
			statusCount = jdbcTemplate.queryForInt(sql, userId);
		} catch (Exception e) {
			System.out.println("Exception in getLocalUserData : " + e.toString());
		}
		
		return statusCount;
	}

	/**
	 * This method retrieves Twitter user's status
	 * @param twitterUsername
	 */
	public TUser retrieveUserTweets(String twitterUsername, String localLastStatusDate) {
		// Fetches up to 32 timeline pages, stores each tweet that is newer than
		// localLastStatusDate, and extracts its keywords. It stops at the first empty page or at
		// the first tweet that is not newer, because earlier tweets are already stored. The
		// profile is returned.
		boolean breakLoop = false;
		TUser tUser = new TUser();
		String sql = "insert into tuser_tweets (user_id, tweet_id, tweet_text, post_date) values (?, ?, ?, ?)";
		
		try {
			
			// The lists are loaded before any tweet is parsed, because parseTweet reads these
			// static fields; until then they are empty and nothing would be filtered.
			if (isInitialized == 0) {
				stopWordsList = getStopWordsList();
				twitterStopWordsList = getTwitterStopWordsList();
				punctuationList = getPunctuationList();
				isInitialized = 1;
			}
			
			Twitter twitter = new Twitter(username, password);
						
			// The returned profile comes from a separate showUser call, not from the timeline
			// statuses.
			tUser = this.getTwitterUserData(twitterUsername);
			
			long trxStime = System.currentTimeMillis();
			// 32 pages of 100 statuses cap a run at 3200 tweets.
			for (int pageCount = 1; pageCount <= 32; pageCount++ ) {	
				Paging page = new Paging(pageCount, 100);
				
				List<Status> userStatuses = twitter.getUserTimeline(twitterUsername, page);

				if (userStatuses == null || userStatuses.size() == 0) {
					System.out.println("BREAK NOW!");
					break;
				} else {
	
					for (Status userStatus : userStatuses) {
						
						// Each tweet has its own try, so a failure on one tweet is logged and the
						// rest of the page is still processed.
						try {
							Timestamp tweetTimestamp = new Timestamp(userStatus.getCreatedAt().getTime());
							
							// Both null and the literal text "null" mean there is no stored last
							// date, so every fetched tweet is stored.
							if ((localLastStatusDate != null && !localLastStatusDate.equals("null"))) {
								Timestamp localLastStatusDateTime =  Timestamp.valueOf(localLastStatusDate);
								
								// A result of 0 or below means this tweet is at or before the
								// stored last date. The inner break leaves the status loop, and
								// breakLoop then leaves the page loop.
								if ( tweetTimestamp.compareTo(localLastStatusDateTime) <= 0 ) {
									breakLoop = true;
									break;
								} 
							}
							
							String tweetText = userStatus.getText();
							// HTML entities are turned back into their characters before
							// storing, "&amp;" last, so that "&amp;lt;" becomes "&lt;" and not
							// "<".
							tweetText = tweetText
										.replace("&quot;", "\"")
										.replace("&gt;", ">")
										.replace("&lt;", "<")
										.replace("&amp;", "&");
	
							// save retrieved data to local database
							jdbcTemplate.update(sql, String.valueOf(userStatus.getUser().getId()), String.valueOf(userStatus.getId()), tweetText, tweetTimestamp);
							
							// The user id comes from the status itself, and keywords get the
							// tweet's own time as post_date, so getTopKeywords' date filters work
							// on tweet time.
							this.parseTweet(String.valueOf(userStatus.getUser().getId()), tweetText, tweetTimestamp.toString());
						} catch (Exception ex) {
							System.out.println("Exception: " + ex.getMessage());
						}
						
					} // end of for userStatuses
				}
				
		        if (breakLoop) {
		       		break;	
		       	} 
			}
			System.out.println("Execution time : " + (System.currentTimeMillis() - trxStime));
			
		} catch (Exception e) {
			// A failure outside the per-tweet try ends paging; the profile fetched so far is still
			// returned, and tweets already stored stay stored.
			System.out.println("Exception occured in handleUserTweets : " + e.toString());
		}
		
		return tUser;
	}
	
	/*
	 * This method reads each word in the given text 
	 */
	private void parseTweet(String tUserId, String tweetText, String tweetTimestamp) {
		String sql = "insert into tuser_keyword (user_id, keyword, post_date) values (?, ?, ?)";
		
		try {
			// Splitting on single spaces turns "a  b" into ["a","","b"]; the empty pieces are
			// dropped by the equals("") test below.
			String []keywordArray = tweetText.split(" "); 
				
			for (String keyword : keywordArray) {
					
				// punctuation removing
				keyword = removePunctuation(keyword);
			
				// remove unnecessary words
				if (!keyword.equals("") && 
						!stopWordsList.contains(keyword.toLowerCase()) &&
						!twitterStopWordsList.contains(keyword.toLowerCase()) &&
						!punctuationList.contains(keyword.toLowerCase()) &&
						!keyword.startsWith("@"))
				{
					jdbcTemplate.update(sql, tUserId, keyword, tweetTimestamp);
				}
			} // end of the keyword loop

		} catch (Exception e) {
			// An exception stops the remaining words of this tweet only; retrieveUserTweets
			// carries on with the next tweet.
			System.out.println("Exception : " + e.toString());
		}
		
	}	
	
	/**
	 *  @return tUser	 
	 */
	private TUser mapTUser(ResultSet rs) throws SQLException {
		TUser tUser = new TUser();
		
		// getLocalUserData selects "*", so the tuser table must have every column read here; JDBC
		// matches these labels without regard to case.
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

	/**
	 *  @return tUserKeyword
	 */
	private TUserKeyword mapTUserKeyword(ResultSet rs) throws SQLException {
		TUserKeyword tUserKeyword = new TUserKeyword();
		
		// KEYWORD_COUNT is the alias set in getTopKeywords, so this mapper only fits that query's
		// rows.
		tUserKeyword.setKeywordCount(rs.getInt("KEYWORD_COUNT"));
		tUserKeyword.setKeyword(rs.getString("KEYWORD"));
		
		return tUserKeyword;
	}
	
	/**
	 * This method gets stop word list from local database
	 * @return stopWordList
	 */
	public static List<String> stopWordsList = new ArrayList<String>();
	/**
	 * Only stop words with status 0 are returned; retrieveUserTweets stores the result in the
	 * static stopWordsList declared above.
	 */
	public List<String> getStopWordsList() {
		String sql = "select stopword from stopwords where status = ?";
		return jdbcTemplate.query(sql, stopWordsRowMapper, new Object[] {0});
	}

	/**
	 *  @return stopWord
	 */
	private String mapStopWords(ResultSet rs) throws SQLException {
		return rs.getString("STOPWORD");
	}

	/**
	 * This method gets twitter stop word list from local database
	 * @return twitterStopWordList
	 */
	public static List<String> twitterStopWordsList = new ArrayList<String>();
	/**
	 * Same pattern as getStopWordsList for the twitter_stopwords table, feeding
	 * twitterStopWordsList.
	 */
	public List<String> getTwitterStopWordsList() {
		String sql = "select twitter_stopword from twitter_stopwords where status = ?";
		return jdbcTemplate.query(sql, twitterStopWordsRowMapper, new Object[] {0});
	}

	/**
	 *  @return twitterStopWord
	 */
	private String mapTwitterStopWords(ResultSet rs) throws SQLException {
		return rs.getString("TWITTER_STOPWORD");
	}

	/**
	 * This method gets punctuation list from local database
	 * @return punctuationList
	 */
	public static List<String> punctuationList = new ArrayList<String>();
	/**
	 * Same pattern again; parseTweet compares whole lowercased words against these marks, after
	 * removePunctuation has already stripped characters.
	 */
	public List<String> getPunctuationList() {
		String sql = "select punctuation_mark from punctuation where status = ?";
		return jdbcTemplate.query(sql, punctuationRowMapper, new Object[] {0});
	}

	/**
	 *  @return punctuationMark
	 */
	private String mapPunctuation(ResultSet rs) throws SQLException {
		return rs.getString("PUNCTUATION_MARK");
	}
	
	/**
	 * This method gets concept list with given search string
	 * @param conceptSearchStr
	 * @return conceptList 
	 */
	public List<Concept> getConceptList(String conceptSearchStr) {
		// The derived table tt2 gives each user's latest analysis_date, so only tags from that
		// latest analysis are matched. Grouping by user returns one row per user. The search is a
		// case-insensitive substring match: "Music" binds "%music%".
		String sql =
			"select t.user_id, t.name, t.screen_name, t.profile_image_url, tt1.id, tt1.analysis_date " +
			"from tuser t, tuser_tags tt1, " +
			"(select max(analysis_date) as analysis_date, user_id from tuser_tags group by user_id) tt2 " +
			"where lower(tt1.tag) like ? " +
			"and tt1.user_id = tt2.user_id and tt1.user_id = t.user_id " +
			"and tt1.analysis_date = tt2.analysis_date " +
			"group by tt1.user_id";
		List<Concept> conceptList = jdbcTemplate.query(sql, new ConceptRowMapper(), "%" + conceptSearchStr.toLowerCase() + "%");
		List<Concept> resultConceptList = new ArrayList<Concept>();
		
		for (Concept concept : conceptList) {
			String tagStr = "";
			// A second query fetches every matching tag of that user and date. The tags are joined
			// with "<br>" and the leading "<br>" is cut: ["Rock","Pop"] gives "<br>Rock<br>Pop"
			// and then "Rock<br>Pop".
			List<String> tagList = this.getTagList(conceptSearchStr, concept.getUserId(), concept.getAnalysisDate());
			for (String tag : tagList) {
				tagStr += "<br>" + tag;
			}
			// The length check leaves an empty tag list as "".
			if (tagStr != null && tagStr.length() >= 4) {
				tagStr = tagStr.substring(4);
			}
			concept.setTag(tagStr);
			resultConceptList.add(concept);
		}
		
		return resultConceptList;
	}

	/**
	 *  @return concept
	 */
	private Concept mapConcept(ResultSet rs) throws SQLException {
		// analysis_date is kept as the database's text and handed back unchanged to getTagList,
		// which matches it by equality.
		Concept concept = new Concept();

		concept.setId(rs.getInt("ID"));
		concept.setUserId(rs.getString("USER_ID"));
		concept.setName(rs.getString("NAME"));
		concept.setScreenName(rs.getString("SCREEN_NAME"));
		concept.setProfileImageURL(rs.getString("PROFILE_IMAGE_URL"));
		concept.setAnalysisDate(rs.getString("ANALYSIS_DATE"));

		return concept;
	}
	
	/**
	 * This method gets tag list with given search string, user and analysis date
	 * @param conceptSearchStr
	 * @param userId
	 * @param analysisDate
	 * @return tagList 
	 */
	public List<String> getTagList(String conceptSearchStr, String userId, String analysisDate) {
		String sql =
			"select tag " +
			"from tuser_tags " +
			"where user_id = ? and analysis_date = ? and lower(tag) like ? and status = ?";

		// Unlike the query in getConceptList, this one also requires status = 0, so a user can be
		// listed with an empty tag string.
		return jdbcTemplate.query(sql, tagListRowMapper, new Object[] {userId, analysisDate, "%" + conceptSearchStr.toLowerCase() + "%", 0});
	}

	/**
	 *  @return tag
	 */
	private String mapTagList(ResultSet rs) throws SQLException {
		return rs.getString("TAG");
	}
	
	/**
	 * This method formats date as wanted form.
	 */
	public String formatDate(Date myDate) {
		// Returns "" when formatting throws; the pattern is the same one every insert uses and the
		// one Timestamp.valueOf parses.
		String formattedDate = "";
		
		try {
			SimpleDateFormat myDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
			formattedDate = myDateFormat.format( myDate );
		
			System.out.println(formattedDate);
		} catch (Exception e) {
			System.out.println("Exception in formatDate : " + e.toString());
		}
		
		return formattedDate;
	}

	/**
	 * This method removes punctuation from a word
	 * @param inputStr
	 */
	private String removePunctuation(String inputStr) {
		// Deletes the listed characters anywhere in the word, then trims one '.' or ':' from the
		// start, or if there is none there, from the end. For example "(hello)." becomes "hello."
		// and then "hello". Apostrophes, '#' and '@' are kept, so "@user," becomes "@user" and is
		// later dropped by parseTweet.
		String outputStr = "";
		
		try {
			outputStr = inputStr.replace("\"", "");
			outputStr = outputStr.replace(",", "");
			outputStr = outputStr.replace("!", "");
			outputStr = outputStr.replace("?", "");
			outputStr = outputStr.replace("=", "");
			outputStr = outputStr.replace("(", "");
			outputStr = outputStr.replace(")", "");
			outputStr = outputStr.replace("[", "");
			outputStr = outputStr.replace("]", "");
			outputStr = outputStr.replace("{", "");
			outputStr = outputStr.replace("}", "");
			outputStr = outputStr.replace("\n", "");
			outputStr = outputStr.replace("\t", "");
			
			// Only one character on one side is removed: ".end." becomes "end.", and "end..."
			// becomes "end..".
			if (outputStr.startsWith(".") || outputStr.startsWith(":")) {
				outputStr = outputStr.substring(1);
			} else if (outputStr.endsWith(".") || outputStr.endsWith(":")) {
				outputStr = outputStr.substring(0, outputStr.length()-1);
			} 
		} catch (Exception e) {
			System.out.println("Exception in removePunctuation : " + e.toString());
			// not to cause total failure, set outputStr to inputStr
			outputStr = inputStr;
		}
		
		return outputStr;
	}
	
	
}
