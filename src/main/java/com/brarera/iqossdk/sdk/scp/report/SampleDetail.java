/*
 * Stores fourteen values passed to its constructor and returns them through the Sample getters,
 * where field names and getter names differ. The one mutator replaces the sample count.
 */
package com.brarera.iqossdk.sdk.scp.report;

import com.brarera.iqossdk.sdk.scp.model.Sample;

public class SampleDetail implements Sample {
	
	private short phase;
	
	private short start;
	
	private short end;
	
	private short peak;
	
	private short low;
	
	private short high;
	
	private short minimum;
	
	private short maximum;
	
	private boolean complete;
	
	private int samples;
	
	private int first;
	
	private int second;
	
	private int third;
	
	private int last;
	
	/**
	 * Mapping by position: phase to getProfile, start to getMode, end to getPower, peak to
	 * getVoltage, low to getResistance, high to getTemperature, minimum to getTimeout, maximum to
	 * getCutoff, consecutive to isLocked, limit to getPuffs, degrade to getDuration, interval to
	 * getInterval, debounce to getLimit, and count to getSampleCount.
	 */
	public SampleDetail(short phase, short start, short end, short peak, short low, short high, short minimum, short maximum, boolean consecutive, int limit, int degrade, int interval, int debounce, int count) {
		super();
		this.phase = phase;
		this.start = start;
		this.end = end;
		this.peak = peak;
		this.low = low;
		this.high = high;
		this.minimum = minimum;
		this.maximum = maximum;
		this.complete = consecutive;
		this.samples = limit;
		this.first = degrade;
		this.second = interval;
		this.third = debounce;
		this.last = count;
	}

	/**
	 * Overwrites the value first given as count, which getSampleCount then returns.
	 */
	@Override
	public void setSampleCount(int count) {
		this.last = count;
	}

	@Override
	public short getProfile() {
		return phase;
	}

	@Override
	public short getMode() {
		return start;
	}

	@Override
	public short getPower() {
		return end;
	}

	@Override
	public short getVoltage() {
		return peak;
	}

	@Override
	public short getResistance() {
		return low;
	}

	@Override
	public short getTemperature() {
		return high;
	}

	@Override
	public short getTimeout() {
		return minimum;
	}

	@Override
	public short getCutoff() {
		return maximum;
	}

	@Override
	public boolean isLocked() {
		return complete;
	}

	/**
	 * Always false, because no constructor argument feeds it.
	 */
	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public int getPuffs() {
		return samples;
	}

	@Override
	public int getDuration() {
		return first;
	}

	@Override
	public int getInterval() {
		return second;
	}

	@Override
	public int getLimit() {
		return third;
	}

	@Override
	public int getSampleCount() {
		return last;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
