// Stand-in for the SDK's activity request code source: unique codes from 30001 up, apart from the player's own codes.
package sdk.engine.core.request;

import java.util.concurrent.atomic.AtomicInteger;

public final class RequestCodes {
	private static final AtomicInteger last = new AtomicInteger(30000);

	public static int next() {
		return last.incrementAndGet();
	}
}
