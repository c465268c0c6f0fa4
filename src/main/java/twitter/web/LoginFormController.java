/*
 * Handles /Login.htm by checking the submitted username and password through UserManager. A failed
 * check shows LoginForm again with an error message. A successful check stores the User in the
 * session as loginData, where other controllers read the current user, and shows Main.
 */
package twitter.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

import twitter.user.User;
import twitter.user.UserManager;

@Controller
public class LoginFormController{

	private UserManager userManager;

    /**
     * With this constructor userManager stays null, so onSubmit would fail.
     */
    public LoginFormController() {
		
	}
    
	@Autowired    
	public LoginFormController(UserManager userManager) {
		System.out.println("a");
	    this.userManager = userManager;
	}
	
    @RequestMapping("/Login.htm")
	public ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response) throws Exception {

    	System.out.println("1");
    	
		String uname = request.getParameter("username");
		String pwd = request.getParameter("password");
		
		// Null means no stored user has this username and password.
		User user = userManager.checkUserAuthentication(uname, pwd);
		
		if(user == null){
			request.setAttribute("error", "Check your username/password");
			ModelAndView modelAndView = new ModelAndView("LoginForm");

			return modelAndView;
		} else {
			
			// The session copy lasts across requests; the request attribute only serves the Main
			// view.
			request.getSession().setAttribute("loginData", user);
			request.setAttribute("user", user);
			
			ModelAndView modelAndView = new ModelAndView("Main");

			return modelAndView;
		}
		
    }
}
