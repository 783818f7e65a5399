// Stand-in for the key generator: unique String keys for ServiceContext entries.
package core.content.ids;

import java.util.concurrent.atomic.AtomicLong;

public final class KeyGenerator {
	private static final AtomicLong NEXT = new AtomicLong();

	private KeyGenerator() {
	}

	public static String newKey() {
		return "key-" + NEXT.incrementAndGet();
	}
}
