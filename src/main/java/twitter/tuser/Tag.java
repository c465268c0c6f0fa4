/*
 * Holds one tag for a user: its text, a count kept as BigDecimal, and the keywords behind it.
 */
package twitter.tuser;

import common.repository.Entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class Tag extends Entity implements Serializable {

    private String tag;
    /**
     * BigDecimal keeps the count exact if it arrives as a non-integer database number.
     */
    private BigDecimal tagCount;   
    private List<String> keywordList;
    
    
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public BigDecimal getTagCount() {
		return tagCount;
	}
	public void setTagCount(BigDecimal tagCount) {
		this.tagCount = tagCount;
	}
	public List<String> getKeywordList() {
		return keywordList;
	}
	public void setKeywordList(List<String> keywordList) {
		this.keywordList = keywordList;
	}
  
  
}
