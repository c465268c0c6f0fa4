/*
 * Declares one operation that returns the user list as strings.
 */
package tr.edu.elnotra.sweettweet.updater;

import java.util.List;

public interface SweetTweetUpdaterManager {

	public List<String> getUserList();
}
