/*
 * Holds plain boolean flags for a device's heating switches, vibration, holder presence, charging
 * and cleaning. Each flag defaults to false and changes only through its setter, and
 * isHeatingActive is the one derived value.
 */
package com.brarera.iqos.main.fragments.device.detail;

public class DeviceHeatingState {

    private boolean preheat;
    private boolean heat;
    private boolean beginEnd;
    private boolean end;
    private boolean vibration;

    public void setPreheat(boolean preheat) {
        this.preheat = preheat;
    }

    /**
     * True when any of heat, beginEnd or end is set. Preheat is not counted, so a state where only
     * preheat is on reports false.
     */
    public boolean isHeatingActive() {
        return isHeat() || isBeginEnd() || isEnd();
    }

    public void setBeginEnd(boolean beginEnd) {
        this.beginEnd = beginEnd;
    }

    public boolean isPreheat() {
        return preheat;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public boolean isHeat() {
        return heat;
    }

    public void setHeat(boolean heat) {
        this.heat = heat;
    }

    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }

    public boolean isBeginEnd() {
        return beginEnd;
    }

    public boolean isEnd() {
        return end;
    }

    /**
     * The holder, charging and cleaning flags are stored separately from the switch flags, and no
     * method here ties one group to the other.
     */
    private boolean holderAbsent;
    private boolean charging;
    private boolean cleaning;
    private boolean cleaningEnabled;

    public boolean isHolderAbsent() {
        return holderAbsent;
    }

    public void setHolderAbsent(boolean holderAbsent) {
        this.holderAbsent = holderAbsent;
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public boolean isCleaning() {
        return cleaning;
    }

    public void setCleaning(boolean cleaning) {
        this.cleaning = cleaning;
    }

    public void setCleaningEnabled(boolean cleaningEnabled) {
        this.cleaningEnabled = cleaningEnabled;
    }
}
