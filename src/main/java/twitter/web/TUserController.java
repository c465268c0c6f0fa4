/*
 * Serves the pages that pull Twitter users into the local store and analyse them.
 * RetrieveUserSynch looks up a Twitter account by name and stores it locally if needed.
 * RetrieveUserDone then fetches its tweets and updates the local record. AnalyseUser reads the
 * stored user's needs-analysis flag. When it is set, the tag cloud and tags are rebuilt; otherwise
 * stored results are reused. Keywords are ranked for the chosen date range, and updateNeedsAnalyse
 * is called last.
 */
package twitter.web;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

import twitter.cloud.TagCloudGenerator;
import twitter.tuser.Concept;
import twitter.tuser.TUser;
import twitter.tuser.TUserKeyword;
import twitter.tuser.TUserManager;
import twitter.tuser.Tag;
import twitter.user.User;
import twitter.utils.StringUtil;

@Controller
public class TUserController{

	private TUserManager tUserManager;


	@Autowired    
	public TUserController(TUserManager tUserManager) {
	    this.tUserManager = tUserManager;
	}
	

    @RequestMapping("/RetrieveUser.htm")
	public ModelAndView retrieveUser(HttpServletRequest request, HttpServletResponse response) throws Exception {

		List<TUser> tUserList = tUserManager.getLocalUserList();
		
    	request.setAttribute("tUserList", tUserList);
    	
		ModelAndView modelAndView = new ModelAndView("RetrieveUser");
		
		return modelAndView;
		
    }
    
    
    @RequestMapping("/RetrieveUserSynch.htm")
	public ModelAndView retrieveUserSynch(HttpServletRequest request, HttpServletResponse response) throws Exception {

    	// Set by LoginFormController; a logged-in user is needed whenever the Twitter user is not
    	// yet stored, since its id becomes the owner in insertLocalUserData.
    	User user = (User)request.getSession().getAttribute("loginData");
    	
    	String twitterUsername = request.getParameter("username");
    	
    	TUser tUser = tUserManager.getTwitterUserData(twitterUsername);

    	// Null means no Twitter account was found, so the page shows the stored list again with an
    	// error.
    	if(tUser == null){
    		request.setAttribute("error", "No user exists with this username : " + twitterUsername);
    		
    		List<TUser> tUserList = tUserManager.getLocalUserList();
    		request.setAttribute("tUserList", tUserList);
    		
    		
    		ModelAndView modelAndView = new ModelAndView("RetrieveUser");
    		
    		return modelAndView;
    	}
    	
    	// The local lookup uses the Twitter user id, not the typed username.
    	TUser localTUser = tUserManager.getLocalUserData(tUser.getUserId());
    	
    	
    	if(localTUser == null){
    		localTUser = tUserManager.insertLocalUserData(tUser, user.getId());
    	}
    	
    	request.setAttribute("twitterTUser", tUser);
    	request.setAttribute("localTUser", localTUser);
    	
		ModelAndView modelAndView = new ModelAndView("RetrieveUserSynch");
		
		return modelAndView;
		
    }  
    
    
    @RequestMapping("/RetrieveUserDone.htm")
	public ModelAndView retrieveUserStatuses(HttpServletRequest request, HttpServletResponse response) throws Exception {

    	
    	String twitterUsername = request.getParameter("twitterUsername");
    	String localLastStatusDate = request.getParameter("localLastStatusDate");
    	
    	System.out.println("twitterUsername : " + twitterUsername);
    	System.out.println("localLastStatusDate : " + localLastStatusDate);
   
    	// Tweets are fetched first, with the last stored status date, and the local user data is
    	// updated afterwards.
    	TUser tUser = tUserManager.retrieveUserTweets(twitterUsername, localLastStatusDate);
    	tUserManager.updateLocalUserData(twitterUsername);
    	
    	
    	
    	System.out.println("Retrieved!");
    	
    	request.setAttribute("twitterTUser", tUser);
    	
		ModelAndView modelAndView = new ModelAndView("RetrieveUserDone");
		
		return modelAndView;
		
    }  

    
    
    @RequestMapping("/AnalyseUser.htm")
	public ModelAndView analyseUser(HttpServletRequest request, HttpServletResponse response) throws Exception {

    	
    	// A missing or empty id shows the list of stored users instead.
    	if(request.getParameter("id") != null && request.getParameter("id").length() > 0){

    		boolean analyseAgain = false;
        	
			String tagCloud = "";
			
			List<Tag> userTagList = new ArrayList<Tag>();
			List<Tag> tempUserTagList = new ArrayList<Tag>();
			List<Tag> newUserTagList = new ArrayList<Tag>();

			
    		
			String userId = request.getParameter("id");
			TUser tUser = tUserManager.getLocalUserData(userId);
			// an id that no stored user has shows the list of users
			if(tUser == null){
				request.setAttribute("tUserList", tUserManager.getLocalUserList());
				return new ModelAndView("AnalyseUserList");
			}
			
			
			// Absent dates stay empty strings and go to analyseUser unchanged.
			String fromSelectedDate = "";
			if(request.getParameter("FromSelectedDate") != null){
				fromSelectedDate = request.getParameter("FromSelectedDate");
			}
			
			
			String toSelectedDate = "";
			if(request.getParameter("ToSelectedDate") != null){
				toSelectedDate = request.getParameter("ToSelectedDate");
			}
			
			
			// Defaults to five keywords; a value that is not an integer, such as "ten", makes
			// parseInt throw.
			int keywordLimit = 5;
			if(request.getParameter("keywordLimit") != null){
				keywordLimit = Integer.parseInt(request.getParameter("keywordLimit"));
			}
    		
			//run the analyzer again only when the user is flagged for analysis
			if(tUser.getNeedsAnalyse() == 1){
				analyseAgain = true;
			}


            //Generate TagCloud
			tagCloud = generateTagCloud(userId, analyseAgain);

			//Tag User
			tempUserTagList = tUserManager.tagUser(userId, analyseAgain);
			
	    	
			System.out.println("********************************************************");
			
			
			
			// Gets the raw tags from tagUser, before their names are reformatted below.
			newUserTagList = tUserManager.findUserTagList(userId, tempUserTagList, analyseAgain);
			System.out.println("********************************************************");
			
			// Each tag is copied with a reformatted name, so the list passed to findUserTagList
			// keeps the original names; the keyword list is shared by reference, not copied.
			for(Tag tag : tempUserTagList){
				Tag tempTag = new Tag();
				
				tempTag.setTag(parseSubject(tag.getTag()));
				tempTag.setKeywordList(tag.getKeywordList());
				tempTag.setTagCount(tag.getTagCount());
				
				userTagList.add(tempTag);
			}

			
            
			// Unlike the tag cloud, the keyword ranking is always recomputed, using the request's
			// limit and date range.
			List<TUserKeyword> tUserKeywordList = tUserManager.analyseUser(userId, keywordLimit, fromSelectedDate, toSelectedDate);
			
			
			
			// Called after the tag cloud, tagging and keyword steps, so all of them used the flag
			// value read at the start.
			tUserManager.updateNeedsAnalyse(userId);
			
    		
        	request.setAttribute("tUser", tUser);
        	request.setAttribute("tagCloud", tagCloud);
        	request.setAttribute("userTagList", userTagList);
        	request.setAttribute("newUserTagList", newUserTagList);
        	request.setAttribute("tUserKeywordList", tUserKeywordList);
        	request.setAttribute("fromSelectedDate", fromSelectedDate);
        	request.setAttribute("toSelectedDate", toSelectedDate);
        	
			ModelAndView modelAndView = new ModelAndView("AnalyseUser");
			
			return modelAndView;
    		
    	} else {
    		
    		List<TUser> tUserList = tUserManager.getLocalUserList();
    		
        	request.setAttribute("tUserList", tUserList);
        	
    		ModelAndView modelAndView = new ModelAndView("AnalyseUserList");
    		
    		return modelAndView;
    		
    	}	
		
    }  
    
    
    @RequestMapping("/SearchConcept.htm")
	public ModelAndView searchConcept(HttpServletRequest request, HttpServletResponse response) throws Exception {

    	String concept = request.getParameter("concept");
    	
    	// Without a concept parameter, the page shows no results.
    	if(concept != null){
	    	List<Concept> conceptList = tUserManager.getConceptList(concept);
	    	
	    	request.setAttribute("conceptList", conceptList);
	    	request.setAttribute("concept", concept);
    	}    	
		
		ModelAndView modelAndView = new ModelAndView("SearchConcept");
		
		return modelAndView;
		
    }  

    


	/**
	 * When analyseAgain is true, builds a cloud from the top 50 keywords over all dates (empty
	 * date strings) and stores it; otherwise returns the stored cloud.
	 */
	private String generateTagCloud(String userId, boolean analyseAgain) {
		String tagCloud = "";
		
		if(analyseAgain){
			
			List<TUserKeyword> tUserKeywordList = tUserManager.getTopKeywords(userId, 50, "", "");
			
            TagCloudGenerator tagCloudGen = new TagCloudGenerator();
            tagCloud = tagCloudGen.generateTagCloud(userId, tUserKeywordList);
            
            //insert new tagcloud in database
            tUserManager.insertTUserAnalyse(userId, tagCloud);
            
		} else {
			System.out.println("needs no analysis");
			tagCloud = tUserManager.getTagCloud(userId);
		}
  
		return tagCloud;
		
	}
    


	/**
	 * Capitalizes and then encodes the tag text; if either step throws, the original text is
	 * returned.
	 */
	private String parseSubject(String s){
   	 
		try{
		    return StringUtil.encodeSubject(StringUtil.capitalize(s));
   	 } catch (Exception e){
   		 System.out.println("Exception in parseSubject : " + e.toString());
   		 
   		 return s;
   	 }
    } 	

	
}
