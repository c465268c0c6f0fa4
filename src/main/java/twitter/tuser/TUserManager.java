/*
 * Declares the operations the web layer calls for Twitter users stored locally: reading and
 * storing their data and tweets, a per-user needs-analysis flag, keyword ranking, tagging, tag
 * cloud storage, stop words and concept search. TUserController chains several of these in one
 * request, for example retrieveUserTweets then updateLocalUserData.
 */
package twitter.tuser;

import java.util.List;

public interface TUserManager {

	
	/**
	 * TUserController passes empty strings for fromDate and toDate when the request gives no date
	 * range.
	 */
	public List<TUserKeyword> analyseUser(String userId, int keywordLimit, String fromDate, String toDate);

	public List<Tag> tagUser(String userId, boolean analyseAgain);

	public List<Tag> findUserTagList(String userId, List<Tag> userTagList, boolean analyseAgain);
	
	public List<TUserKeyword> getTopKeywords(String userId, int limit, String fromDate, String toDate);

	public boolean needsAnalysis(String userId, String localLastStatusDate);

	public void insertTUserAnalyse(String userId, String tagCloud);
	
	public String getTagCloud(String userId);

	
	
	public TUser getTwitterUserData(String twitterUsername);

	public TUser getLocalUserData(String userId);

	public List<TUser> getLocalUserList();

	public void updateLocalUserData(String twitterUsername);
	
	public void updateNeedsAnalyse(String userId);

	public TUser insertLocalUserData(TUser twitterTUser, int appUserId);

	public TUser retrieveUserTweets(String twitterUsername, String localLastStatusDate);
	

	public List<String> getStopWordsList();


	public List<Concept> getConceptList(String concept);
	
}
