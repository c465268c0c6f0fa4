/*
 * Declares user listing and username/password login for the application.
 */
package twitter.user;

import java.util.List;

public interface UserManager {
	
    public List<User> getAllUsers();


	public User checkUserAuthentication(String username, String password);
	
	
	
   
}
