/*
 * A row of a concept search: one stored Twitter user, with the name, screen name and picture to
 * show, and one tag of that user's analysis that matched the searched text. Each field is a plain
 * value set by whoever fills the row.
 */
package twitter.tuser;

public class Concept {

	private int id;
	private String userId;
	private String name;
	private String screenName;
	private String profileImageURL;
	private String analysisDate;
	/**
	 * The matched tag; a search for GENRES is expected to give Music genres here.
	 */
	private String tag;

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
	public String getProfileImageURL() {
		return profileImageURL;
	}
	public void setProfileImageURL(String profileImageURL) {
		this.profileImageURL = profileImageURL;
	}
	public String getAnalysisDate() {
		return analysisDate;
	}
	public void setAnalysisDate(String analysisDate) {
		this.analysisDate = analysisDate;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
}
