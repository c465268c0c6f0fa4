/*
 * Holds one Twitter user in two roles: as read from Twitter, and as a row of the tuser table with
 * the bookkeeping that the lookup, fetch and analysis steps update. Dates are kept as strings and
 * the per-tweet figures as text, so no field is parsed or checked here.
 */
package twitter.tuser;

/**
 * A Twitter user as Twitter shows it and as the tuser table stores it, with the per-tweet figures
 * of the stored tweets.
 */
public class TUser {

	/**
	 * Local row id, distinct from userId, which holds Twitter's id such as 9001.
	 */
	private int id;
	private String userId;
	private String name;
	private String screenName;
	/**
	 * The tests expect the stored value to equal the number of stored tweets: 2 after the first
	 * fetch of user 9001, 3 after one more tweet is fetched.
	 */
	private int statusesCount;
	private int favouritesCount;
	private int followersCount;
	private int friendsCount;
	private String location;
	private String timeZone;
	private String profileImageURL;
	/**
	 * Post time of the newest stored tweet; a later fetch stores only tweets after it, and it
	 * stays null until the first fetch.
	 */
	private String lastStatusDate;
	private String lastSynchDate;
	/**
	 * Id of the application account that last looked the user up; a lookup by account 77 leaves 77
	 * here.
	 */
	private int lastSynchBy;
	private String createDate;
	/**
	 * The RetrieveUser list is expected to show users with status 0 and leave out those with
	 * status 1.
	 */
	private int status;
	/**
	 * The tests expect 1 after a lookup or fetch adds data, and 0 again once an analysis has run.
	 */
	private int needsAnalyse;
	private String uniqueWordPerTweet;
	private String wordPerTweet;
	private String hashtagPerTweet;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getScreenName() {
		return screenName;
	}
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
	public int getStatusesCount() {
		return statusesCount;
	}
	public void setStatusesCount(int statusesCount) {
		this.statusesCount = statusesCount;
	}
	public int getFavouritesCount() {
		return favouritesCount;
	}
	public void setFavouritesCount(int favouritesCount) {
		this.favouritesCount = favouritesCount;
	}
	public int getFollowersCount() {
		return followersCount;
	}
	public void setFollowersCount(int followersCount) {
		this.followersCount = followersCount;
	}
	public int getFriendsCount() {
		return friendsCount;
	}
	public void setFriendsCount(int friendsCount) {
		this.friendsCount = friendsCount;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	public String getProfileImageURL() {
		return profileImageURL;
	}
	public void setProfileImageURL(String profileImageURL) {
		this.profileImageURL = profileImageURL;
	}
	public String getLastStatusDate() {
		return lastStatusDate;
	}
	public void setLastStatusDate(String lastStatusDate) {
		this.lastStatusDate = lastStatusDate;
	}
	public String getLastSynchDate() {
		return lastSynchDate;
	}
	public void setLastSynchDate(String lastSynchDate) {
		this.lastSynchDate = lastSynchDate;
	}
	public int getLastSynchBy() {
		return lastSynchBy;
	}
	public void setLastSynchBy(int lastSynchBy) {
		this.lastSynchBy = lastSynchBy;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getNeedsAnalyse() {
		return needsAnalyse;
	}
	public void setNeedsAnalyse(int needsAnalyse) {
		this.needsAnalyse = needsAnalyse;
	}
	public String getUniqueWordPerTweet() {
		return uniqueWordPerTweet;
	}
	public void setUniqueWordPerTweet(String uniqueWordPerTweet) {
		this.uniqueWordPerTweet = uniqueWordPerTweet;
	}
	public String getWordPerTweet() {
		return wordPerTweet;
	}
	public void setWordPerTweet(String wordPerTweet) {
		this.wordPerTweet = wordPerTweet;
	}
	public String getHashtagPerTweet() {
		return hashtagPerTweet;
	}
	public void setHashtagPerTweet(String hashtagPerTweet) {
		this.hashtagPerTweet = hashtagPerTweet;
	}
}
