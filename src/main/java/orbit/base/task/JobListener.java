/*
 * Callbacks given each batch list, jobStart before execution and jobEnd after.
 */
package orbit.base.task;

public interface JobListener {
	public void jobEnd(Object listData);
	
	public void jobStart(Object listData);
}
