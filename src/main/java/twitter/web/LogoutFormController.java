/*
 * Handles /Logout.htm by clearing the session's login data, ending the session and showing
 * LoginForm again.
 */
package twitter.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

import twitter.user.UserManager;

@Controller
public class LogoutFormController{

	private UserManager userManager;

    public LogoutFormController() {
		
	}
    
	@Autowired    
	public LogoutFormController(UserManager userManager) {
	    this.userManager = userManager;
	}
	
    @RequestMapping("/Logout.htm")
	public ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// getSession() creates a session if there is none, so invalidate always has one to act on.
		HttpSession session = request.getSession(); 
		session.removeAttribute("loginData");
		// Invalidating drops every other session attribute as well, not only loginData.
		session.invalidate();
		
		ModelAndView modelAndView = new ModelAndView("LoginForm");

		return modelAndView;

    }
}
