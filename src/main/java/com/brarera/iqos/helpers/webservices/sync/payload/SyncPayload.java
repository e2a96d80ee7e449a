/*
 * Holds one list per record type for a single synchronization, with a getter and setter for each.
 * Setters store the given list reference without copying, and getters return that same reference.
 * As a result, changes made to a list after it is set are visible through the payload. Charger and
 * holder error logs share the ErrorLogRecord type and are kept apart only by the field they are
 * stored in. Each list is null until its setter is called.
 */
package com.brarera.iqos.helpers.webservices.sync.payload;

import java.util.List;

/**
 * Groups the different record lists that make up a synchronization payload.
 */
public class SyncPayload {

    private List<ChargerErrorRecord> chargerErrors;
    private List<ExperienceRecord> experiences;
    private List<HolderLifeRecord> holderLifeData;
    private List<ChargerLifeRecord> chargerLifeData;
    private List<ErrorLogRecord> chargerErrorLogs;
    private List<ErrorLogRecord> holderErrorLogs;

    public List<ChargerErrorRecord> getChargerErrors() {
        return chargerErrors;
    }

    public void setChargerErrors(List<ChargerErrorRecord> chargerErrors) {
        this.chargerErrors = chargerErrors;
    }

    public List<ExperienceRecord> getExperiences() {
        return experiences;
    }

    public void setExperiences(List<ExperienceRecord> experiences) {
        this.experiences = experiences;
    }

    public List<HolderLifeRecord> getHolderLifeData() {
        return holderLifeData;
    }

    public void setHolderLifeData(List<HolderLifeRecord> holderLifeData) {
        this.holderLifeData = holderLifeData;
    }

    public List<ChargerLifeRecord> getChargerLifeData() {
        return chargerLifeData;
    }

    public void setChargerLifeData(List<ChargerLifeRecord> chargerLifeData) {
        this.chargerLifeData = chargerLifeData;
    }

    public List<ErrorLogRecord> getChargerErrorLogs() {
        return chargerErrorLogs;
    }

    public void setChargerErrorLogs(List<ErrorLogRecord> chargerErrorLogs) {
        this.chargerErrorLogs = chargerErrorLogs;
    }

    public List<ErrorLogRecord> getHolderErrorLogs() {
        return holderErrorLogs;
    }

    public void setHolderErrorLogs(List<ErrorLogRecord> holderErrorLogs) {
        this.holderErrorLogs = holderErrorLogs;
    }
}
