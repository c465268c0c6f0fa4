package tr.edu.elnotra.sweettweet.updater;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A fixed number of threads that run the tasks handed in; join waits until all of them ended.
 */
public class ThreadPool {

	private ExecutorService executor;

	/**
	 * numThreads below 1 makes newFixedThreadPool throw IllegalArgumentException.
	 */
	public ThreadPool(int numThreads) {
		executor = Executors.newFixedThreadPool(numThreads);
	}

	public void runTask(Runnable task) {
		executor.execute(task);
	}

	/**
	 * No task can be added afterwards; an interrupt ends the wait early and is only printed, not
	 * rethrown.
	 */
	public void join() {
		executor.shutdown();
		try {
			executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			System.out.println("Exception in join : " + e.toString());
		}
	}
}
