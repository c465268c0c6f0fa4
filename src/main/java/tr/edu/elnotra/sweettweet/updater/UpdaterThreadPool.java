/*
 * Loads the updater bean from a Spring XML context and fetches the user list once. It then loops,
 * submitting one task per user to a fresh ThreadPool on the first pass and again once an hour has
 * passed since the previous pass ended. Each task reads the user's stored data, retrieves tweets
 * since its last status date and updates the stored record.
 */
package tr.edu.elnotra.sweettweet.updater;

import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import tr.edu.elnotra.sweettweet.db.JdbcSweetTweetUpdater;

public class UpdaterThreadPool {

	/**
	 * Set once in main before any task is created, so every task thread uses this one updater.
	 */
	private static JdbcSweetTweetUpdater stUpdater;
	
	public static void main(String[] args) {

		boolean stopExecution = false;
		boolean isFirstExecution = true;
		int  numThreads;
		long lastRunAt;
		lastRunAt = System.currentTimeMillis();

		if (args.length != 1) {
			System.out.println("Usage: java UpdaterThreadPool numThreads");
			System.out.println("  numThreads - integer: number of threads in the thread pool.");
			return;
		}
		// A non-integer argument throws NumberFormatException before the Spring context is loaded.
		numThreads = Integer.parseInt(args[0]);
		
		ApplicationContext context = 		
			new ClassPathXmlApplicationContext(new String[] {"classpath:/tr/edu/elnotra/sweettweet/stu-application-config.xml"});
		stUpdater = (JdbcSweetTweetUpdater) context.getBean("jdbcSweetTweetUpdater");

		List<String> userList = stUpdater.getUserList();
		System.out.println("User count : " + userList.size());

		while (!stopExecution) {
			
			// update all users at start and then again once an hour has passed since the last run
			if (((System.currentTimeMillis() - lastRunAt) > 60 * 60 * 1000L) || isFirstExecution) {

				ThreadPool threadPool = new ThreadPool(numThreads);
	
				for (String userId : userList) {
					threadPool.runTask(createTask(userId));
				}
	
				threadPool.join();
	
				// Taken after join, so the hour (60 * 60 * 1000 = 3,600,000 ms) is counted from
				// the end of a pass, not its start.
				lastRunAt = System.currentTimeMillis();
				isFirstExecution = false;
				System.out.println("lastRunAt : " + lastRunAt);
			}
		}
		
	}

	private static Runnable createTask(final String userId) {
		return new Runnable() {
			public void run() {
				System.out.println("Task " + userId + ": start");
				TUser localTUser = stUpdater.getLocalUserData(userId);
				stUpdater.retrieveUserTweets(localTUser.getScreenName(),  localTUser.getLastStatusDate());
				stUpdater.updateLocalUserData(localTUser.getScreenName());
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException ex) { }
				
				System.out.println("Task " + userId + ": end");
			}
		};
	}
}
