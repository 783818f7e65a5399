// Stand-in for the render lock: a reentrant mutual exclusion around render and send.
package core.content.lock;

import java.util.concurrent.locks.ReentrantLock;

public class RenderLock {
	private final ReentrantLock lock = new ReentrantLock();

	public void lock() {
		lock.lock();
	}

	public void unlock() {
		if (lock.isHeldByCurrentThread())
			lock.unlock();
	}
}
