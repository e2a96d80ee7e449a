/*
 * Hands out ints cycling through 1 to 0xFFFFFF across threads, using a compare-and-set retry loop.
 */
package com.brarera.iqos.helpers;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {

	private final static AtomicInteger counter = new AtomicInteger(1);

	public static int nextId() {
		for (; ; ) {
			int val = counter.get();
			int result = val + 1;
			// Past 0xFFFFFF the next value wraps to 1, so the caller given 0xFFFFFF is followed by
			// one given 1. A lost compare-and-set race retries with the fresh value.
			if(result>0xFFFFFF)
				result =1;

			if (counter.compareAndSet(val, result))
				return val;
		}
	}
}
