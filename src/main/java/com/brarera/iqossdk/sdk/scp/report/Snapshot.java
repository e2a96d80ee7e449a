/*
 * Holds one Record: timing, counts, min and max values, an int array and a linked SampleDetail,
 * all set in a constructor and read through getters. getSample and getSettings return the same
 * SampleDetail object, typed as Sample and as SampleDetail.
 */
package com.brarera.iqossdk.sdk.scp.report;

import com.brarera.iqossdk.sdk.scp.model.Record;
import com.brarera.iqossdk.sdk.scp.model.Sample;

public class Snapshot implements Record {
	
	private short version;
	
	private short state;
	
	private boolean enabled;
	
	private long startTime;
	
	private long endTime;
	
	private int sampleCount;
	
	private short minValue;
	
	private short maxValue;
	
	private int errorCount;
	
	private int[] values;
	
	private SampleDetail detail;
	
	/**
	 * Sets only state and the detail; every other field keeps its Java default, so getValues
	 * returns null and the times, counts and enabled flag read 0 or false.
	 */
	public Snapshot(short state, SampleDetail settings) {
		super();
		this.state = state;
		this.detail = settings;
	}
	
	/**
	 * State is forced to 0 here whatever the caller holds. The values array is stored by
	 * reference, so later writes to it by the caller show through getValues.
	 */
	public Snapshot(short version, boolean enabled, long startTime, long endTime, int sampleCount, short minValue, short maxValue, int errorCount, int[] values, SampleDetail settings) {
		super();
		this.version = version;
		this.enabled = enabled;
		this.startTime = startTime;
		this.endTime = endTime;
		this.sampleCount = sampleCount;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.errorCount = errorCount;
		this.values = values;
		this.detail = settings;
		this.state = 0;
	}
	
	@Override
	public boolean isEnabled() {
		return enabled;
	}
	
	@Override
	public long getStartTime() {
		return startTime;
	}
	
	@Override
	public long getEndTime() {
		return endTime;
	}
	
	@Override
	public int getSampleCount() {
		return sampleCount;
	}
	
	@Override
	public short getMinValue() {
		return minValue;
	}
	
	@Override
	public short getMaxValue() {
		return maxValue;
	}
	
	@Override
	public int getErrorCount() {
		return errorCount;
	}
	
	@Override
	public int[] getValues() {
		return values;
	}
	
	@Override
	public Sample getSample() {
		return getSettings();
	}
	
	@Override
	public short getState() {
		return state;
	}
	
	public SampleDetail getSettings() {
		return detail;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
