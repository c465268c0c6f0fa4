/*
 * One keyword of an analysed user's tweets, with how often it occurs and what DBpedia gives for
 * it: labels, subjects (categories), broader categories and sameAs entries.
 */
package twitter.tuser;

import java.util.List;

public class TUserKeyword {

	private String keyword;
	/**
	 * Occurrences over the analysed tweets, for example 4 for guitar, which appears in all four
	 * tweets of user 9003.
	 */
	private int keywordCount;
	/**
	 * For guitar the lists are expected to be [Guitar], [Rock music instruments, String
	 * instruments] and [Musical instruments].
	 */
	private List<String> labelList;
	private List<String> subjectList;
	private List<String> broaderList;
	private List<String> sameAsList;

	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public int getKeywordCount() {
		return keywordCount;
	}
	public void setKeywordCount(int keywordCount) {
		this.keywordCount = keywordCount;
	}
	public List<String> getLabelList() {
		return labelList;
	}
	public void setLabelList(List<String> labelList) {
		this.labelList = labelList;
	}
	public List<String> getSubjectList() {
		return subjectList;
	}
	public void setSubjectList(List<String> subjectList) {
		this.subjectList = subjectList;
	}
	public List<String> getBroaderList() {
		return broaderList;
	}
	public void setBroaderList(List<String> broaderList) {
		this.broaderList = broaderList;
	}
	public List<String> getSameAsList() {
		return sameAsList;
	}
	public void setSameAsList(List<String> sameAsList) {
		this.sameAsList = sameAsList;
	}
}
