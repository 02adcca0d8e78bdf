/*
 * Declares a task with two calls: one yields an Object array, the other takes one.
 */
package orbit.base.threadPool;

public interface ThreadPoolRunnable {
    Object[] getInitData();

    void runIt(Object[] objects);
}
