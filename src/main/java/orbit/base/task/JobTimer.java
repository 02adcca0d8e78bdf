/*
 * Scheduled by JobDispatcher every waitTime milliseconds; each tick calls timeout, which sets the
 * dispatcher's flag and wakes its loop so it dispatches what is queued.
 */
package orbit.base.task;

import java.util.TimerTask;

public class JobTimer extends TimerTask {

	private JobDispatcher jobDispatcher = null;
	
	/**
	 * @param jobDispatcher
	 */
	public JobTimer(JobDispatcher jobDispatcher) {
		this.jobDispatcher = jobDispatcher;
	}

	/* (non-Javadoc)
	 * @see java.util.TimerTask#run()
	 */
	public void run() {
		jobDispatcher.timeout();
	}

}
