/*
 * Carries one Record of readings together with its Settings, and getSample and getSettings return
 * the same Settings object. Values come only through the constructors, and no method here changes
 * them afterwards.
 */
package com.brarera.iqossdk.sdk.scp.status;

import com.brarera.iqossdk.sdk.scp.model.Record;
import com.brarera.iqossdk.sdk.scp.model.Sample;

public class Measurement implements Record {
	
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
	
	private boolean active;
	
	private Settings settings;
	
	/**
	 * Only state and settings are set; the other fields keep their defaults, so getValues returns
	 * null and isEnabled returns false.
	 */
	public Measurement(short state, Settings settings) {
		super();
		this.state = state;
		this.settings = settings;
	}
	
	/**
	 * State is always stored as 0 in this form. The array is kept as passed, not copied, so the
	 * caller and getValues share it; the active flag is stored, but no getter here returns it.
	 */
	public Measurement(short version, boolean enabled, long startTime, long endTime, int sampleCount, short minValue, short maxValue, int errorCount, int[] values, boolean active, Settings settings) {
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
		this.active = active;
		this.settings = settings;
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
	
	public Settings getSettings() {
		return settings;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
