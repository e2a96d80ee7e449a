/*
 * Holds a timestamp and four ints given at construction, and exposes the timestamp, count and
 * total through ChargerStatistics; peak and index are stored but have no getter here.
 */
package com.brarera.iqossdk.sdk.scp.report;

import com.brarera.iqossdk.sdk.scp.model.ChargerStatistics;

public class TimedCounter implements ChargerStatistics {
	
	private long timestamp;
	
	private int count;
	
	private int total;
	
	private int peak;
	
	private int index;
	
	public TimedCounter(long timestamp, int count, int total, int peak, int index) {
		super();
		this.timestamp = timestamp;
		this.count = count;
		this.total = total;
		this.peak = peak;
		this.index = index;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public int getTotal() {
		return total;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
