/*
 * Stores one heating session read from a charger and its holder as a Realm record, and turns it
 * into an ExperienceRecord payload for the sync web service. Each public getter and setter goes
 * through its realmGet$/realmSet$ pair. On an object managed by Realm, those calls read and write
 * the database row; on an unmanaged copy they reach the plain fields. convertToJson wraps the
 * stored values with client metadata built from the firmware and charger clock fields plus the
 * phone's OS build details, and setSynchronized flags the record through the JsonSyncConvertible
 * interface. equals and hashCode compare stored values, not identity.
 */
package com.brarera.iqos.reader.storage.objects;

import android.os.Build;

import com.brarera.iqos.helpers.webservices.sync.payload.ClientMetadata;
import com.brarera.iqos.helpers.webservices.sync.payload.ExperienceRecord;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.List;

public class ExperienceObject extends RealmObject implements JsonSyncConvertible<ExperienceRecord>,
		com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface {

	/**
	 * Primary key, so id must be unique among stored experiences; a second object with the same id
	 * maps to the same row rather than a new one.
	 */
	@PrimaryKey
	private int id;
	/**
	 * equals and hashCode call equals/hashCode on both linked objects directly, so both must be
	 * set before an instance is compared or put into a hash-based collection.
	 */
	private ChargerObject chargerObject;
	private HolderObject holderObject;

	/**
	 * Two start times are stored: startHeating is printed by toString and used in hashCode, while
	 * initialStartHeating is kept beside it and only equals compares it.
	 */
	private long startHeating;
	private long initialStartHeating;

	private int experienceDuration;
	private int energyConsumed;
	private String softwareRevision;
	private String holderSoftwareRevision;

	/**
	 * The per-puff timestamps live in a Realm list, while puffCount is a separate int; no setter
	 * here keeps the count and the list size in step.
	 */
	private RealmList<PuffTimeStampObject> puffTimeStamps;
	private int puffCount; //Puff count

	private int endOfHeatingReason;

	private long creationTimeStamp;

	private int experienceIndex;

	/**
	 * Charger clock readings stored with the session; they are read back only through the private
	 * getters that convertToJson uses.
	 */
	private long chargerEpochTime;
	private long chargerInitialTime;

	/**
	 * isSynchronized is false by Java default until setSynchronized changes it;
	 * isStartTimeRecalculated has a setter but no public getter here.
	 */
	private boolean isSynchronized;
	private boolean isStartTimeRecalculated;

	public ExperienceObject() {
		// Realm proxies need their object context injected on creation
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}

	/**
	 * These strings equal the persisted field names, so any code that addresses fields by them
	 * must change together with a rename of startHeating, chargerInitialTime or chargerEpochTime.
	 */
	public static final String START_HEATING_FIELD = "startHeating";
	public static final String CHARGER_INITIAL_TIME__FIELD = "chargerInitialTime";
	public static final String CHARGER_EPOCH_TIME__FIELD = "chargerEpochTime";

	public int getId() {
		return realmGet$id();
	}

	public void setId(int id) {
		realmSet$id(id);
	}

	public ChargerObject getChargerObject() {
		return realmGet$chargerObject();
	}

	public void setChargerObject(ChargerObject chargerObject) {
		realmSet$chargerObject(chargerObject);
	}

	public HolderObject getHolderObject() {
		return realmGet$holderObject();
	}

	public void setHolderObject(HolderObject holderObject) {
		realmSet$holderObject(holderObject);
	}

	public long getStartHeating() {
		return realmGet$startHeating();
	}

	public void setStartHeating(long startHeating) {
		realmSet$startHeating(startHeating);
	}

	public long getInitialStartHeating() {
		return realmGet$initialStartHeating();
	}

	public void setInitialStartHeating(long initialStartHeating) {
		realmSet$initialStartHeating(initialStartHeating);
	}

	public int getExperienceDuration() {
		return realmGet$experienceDuration();
	}

	public void setExperienceDuration(int experienceDuration) {
		realmSet$experienceDuration(experienceDuration);
	}

	public int getEnergyConsumed() {
		return realmGet$energyConsumed();
	}

	public void setEnergyConsumed(int energyConsumed) {
		realmSet$energyConsumed(energyConsumed);
	}

	public String getSoftwareRevision() {
		return realmGet$softwareRevision();
	}

	public void setSoftwareRevision(String softwareRevision) {
		realmSet$softwareRevision(softwareRevision);
	}

	public void setHolderSoftwareRevision(String holderSoftwareRevision) {
		realmSet$holderSoftwareRevision(holderSoftwareRevision);
	}

	public int getPuffCount() {
		return realmGet$puffCount();
	}

	public void setPuffCount(int puffCount) {
		realmSet$puffCount(puffCount);
	}

	public RealmList<PuffTimeStampObject> getPuffTimeStamps() {
		return realmGet$puffTimeStamps();
	}

	public void setPuffTimeStamps(RealmList<PuffTimeStampObject> puffTimeStamps) {
		realmSet$puffTimeStamps(puffTimeStamps);
	}

	public int getEndOfHeatingReason() {
		return realmGet$endOfHeatingReason();
	}

	public void setEndOfHeatingReason(int endOfHeatingReason) {
		realmSet$endOfHeatingReason(endOfHeatingReason);
	}

	public long getCreationTimeStamp() {
		return realmGet$creationTimeStamp();
	}

	public void setCreationTimeStamp(long creationTimeStamp) {
		realmSet$creationTimeStamp(creationTimeStamp);
	}

	public boolean isSynchronized() {
		return realmGet$isSynchronized();
	}

	@Override
	public void setSynchronized(boolean isSynchronized) {
		realmSet$isSynchronized(isSynchronized);
	}


	/**
	 * Builds the payload in two steps: the ExperienceRecord constructor is handed this object,
	 * then a ClientMetadata block is attached. Any exception in either step is printed and null is
	 * returned, so callers must check for null before sending.
	 */
	@Override
	public ExperienceRecord convertToJson(String consumerId, String appVersion, boolean isTandCAccepted, String productCode, List<ClientMetadata.TermsEntry> terms) {
		ClientMetadata clientMetadata = new ClientMetadata();
		try {
			ExperienceRecord experienceRecordJson = new ExperienceRecord(this, consumerId, isTandCAccepted, productCode);

			//client metadata
			clientMetadata.setApplicationCode(productCode);
			clientMetadata.setDeviceFirmware(realmGet$softwareRevision());
			// A missing holder firmware revision is sent as an empty string, while the charger
			// revision on the line above passes through as stored, null included.
			clientMetadata.setHolderFirmware((realmGet$holderSoftwareRevision() != null) ? realmGet$holderSoftwareRevision() : "");
			clientMetadata.setApplicationVersion(appVersion);
			// Host details come from the running phone's Build values at conversion time, not from
			// stored data, so the same record converted on two phones carries different metadata.
			clientMetadata.setApplicationHostOs("Android " + Build.VERSION.RELEASE);
			clientMetadata.setApplicationHostOsModel(Build.MODEL);
			clientMetadata.setApplicationHostOsManufacturer(Build.MANUFACTURER);
			clientMetadata.setDeviceConnection("BLE");
			// The holder clock and epoch fields receive the charger's values too, as no separate
			// holder clock is stored in this record.
			clientMetadata.setChargerClockTime(getChargerInitialTime());
			clientMetadata.setHolderClockTime(getChargerInitialTime());
			clientMetadata.setChargerEpochTime(getChargerEpochTime());
			clientMetadata.setHolderEpochTime(getChargerEpochTime());
			clientMetadata.setTermsAndConditions(terms);

			experienceRecordJson.setMetadata(clientMetadata);

			return experienceRecordJson;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Prints most stored values but leaves out initialStartHeating, both software revisions,
	 * experienceIndex and the charger clock fields.
	 */
	@Override
	public String toString() {
		return "ExperienceObject{" +
			"id=" + realmGet$id() +
			", chargerObject=" + realmGet$chargerObject() +
			", holderObject=" + realmGet$holderObject() +
			", startHeating=" + realmGet$startHeating() +
			", experienceDuration=" + realmGet$experienceDuration() +
			", energyConsumed=" + realmGet$energyConsumed() +
			", puffTimeStamps=" + realmGet$puffTimeStamps() +
			", puffCount=" + realmGet$puffCount() +
			", endOfHeatingReason=" + realmGet$endOfHeatingReason() +
			", creationTimeStamp=" + realmGet$creationTimeStamp() +
			", isSynchronized=" + realmGet$isSynchronized() +
			'}';
	}

	public int getExperienceIndex() {
		return realmGet$experienceIndex();
	}

	public void setExperienceIndex(int experienceIndex) {
		realmSet$experienceIndex(experienceIndex);
	}

	private long getChargerEpochTime() {
		return realmGet$chargerEpochTime();
	}

	public void setChargerEpochTime(long chargerEpochTime) {
		realmSet$chargerEpochTime(chargerEpochTime);
	}

	private long getChargerInitialTime() {
		return realmGet$chargerInitialTime();
	}

	public void setChargerInitialTime(long chargerInitialTime) {
		realmSet$chargerInitialTime(chargerInitialTime);
	}

	public void setStartTimeRecalculated(boolean startTimeRecalculated) {
		realmSet$isStartTimeRecalculated(startTimeRecalculated);
	}

	/**
	 * Equal only when the runtime classes match and every listed scalar, both linked objects and
	 * the puff list match. Because getClass() must match exactly, a Realm-managed proxy never
	 * equals an unmanaged copy with the same values. experienceIndex, the software revisions, the
	 * charger clock fields and isStartTimeRecalculated are not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ExperienceObject that = (ExperienceObject) o;

		if (realmGet$id() != that.realmGet$id()) return false;
		if (realmGet$startHeating() != that.realmGet$startHeating()) return false;
		if (realmGet$initialStartHeating() != that.realmGet$initialStartHeating()) return false;
		if (realmGet$experienceDuration() != that.realmGet$experienceDuration()) return false;
		if (realmGet$energyConsumed() != that.realmGet$energyConsumed()) return false;
		if (realmGet$puffCount() != that.realmGet$puffCount()) return false;
		if (realmGet$endOfHeatingReason() != that.realmGet$endOfHeatingReason()) return false;
		if (realmGet$creationTimeStamp() != that.realmGet$creationTimeStamp()) return false;
		if (realmGet$isSynchronized() != that.realmGet$isSynchronized()) return false;
		if (!realmGet$chargerObject().equals(that.realmGet$chargerObject())) return false;
		if (!realmGet$holderObject().equals(that.realmGet$holderObject())) return false;
		return realmGet$puffTimeStamps().equals(that.realmGet$puffTimeStamps());

	}

	/**
	 * Combines values with the usual multiply-by-31 scheme over a subset of the fields equals
	 * compares, so equal objects always hash alike. Each long is folded to an int by XOR-ing its
	 * high and low halves; for example, a startHeating of 0x1_00000002 folds to 1 ^ 2 = 3.
	 * isSynchronized is hashed, so flipping it changes the hash of an object already held in a
	 * HashSet or used as a HashMap key.
	 */
	@Override
	public int hashCode() {
		int result = realmGet$id();
		result = 31 * result + realmGet$chargerObject().hashCode();
		result = 31 * result + realmGet$holderObject().hashCode();
		result = 31 * result + (int) (realmGet$startHeating() ^ (realmGet$startHeating() >>> 32));
		result = 31 * result + realmGet$experienceDuration();
		result = 31 * result + realmGet$energyConsumed();
		result = 31 * result + realmGet$puffTimeStamps().hashCode();
		result = 31 * result + realmGet$puffCount();
		result = 31 * result + realmGet$endOfHeatingReason();
		result = 31 * result + (int) (realmGet$creationTimeStamp() ^ (realmGet$creationTimeStamp() >>> 32));
		result = 31 * result + (realmGet$isSynchronized() ? 1 : 0);
		return result;
	}

	/**
	 * These realmGet$/realmSet$ methods implement Realm's proxy interface. On an unmanaged
	 * instance they touch the fields directly, and Realm's proxy subclass overrides them to use
	 * the stored row, which is why the public accessors call them instead of the fields.
	 */
	@Override
	public long realmGet$chargerEpochTime() {
		return chargerEpochTime;
	}

	@Override
	public void realmSet$chargerEpochTime(long chargerEpochTime) {
		this.chargerEpochTime = chargerEpochTime;
	}

	@Override
	public long realmGet$chargerInitialTime() {
		return chargerInitialTime;
	}

	@Override
	public void realmSet$chargerInitialTime(long chargerInitialTime) {
		this.chargerInitialTime = chargerInitialTime;
	}


	@Override
	public boolean realmGet$isStartTimeRecalculated() {
		return isStartTimeRecalculated;
	}

	@Override
	public void realmSet$isStartTimeRecalculated(boolean startTimeRecalculated) {
		this.isStartTimeRecalculated = startTimeRecalculated;
	}


	@Override
	public int realmGet$id() {
		return id;
	}

	@Override
	public void realmSet$id(int id) {
		this.id = id;
	}

	@Override
	public ChargerObject realmGet$chargerObject() {
		return chargerObject;
	}

	@Override
	public void realmSet$chargerObject(ChargerObject chargerObject) {
		this.chargerObject = chargerObject;
	}

	@Override
	public HolderObject realmGet$holderObject() {
		return holderObject;
	}

	@Override
	public void realmSet$holderObject(HolderObject holderObject) {
		this.holderObject = holderObject;
	}

	@Override
	public long realmGet$startHeating() {
		return startHeating;
	}

	@Override
	public void realmSet$startHeating(long startHeating) {
		this.startHeating = startHeating;
	}

	@Override
	public long realmGet$initialStartHeating() {
		return initialStartHeating;
	}

	@Override
	public void realmSet$initialStartHeating(long initialStartHeating) {
		this.initialStartHeating = initialStartHeating;
	}

	@Override
	public int realmGet$experienceDuration() {
		return experienceDuration;
	}

	@Override
	public void realmSet$experienceDuration(int experienceDuration) {
		this.experienceDuration = experienceDuration;
	}

	@Override
	public int realmGet$energyConsumed() {
		return energyConsumed;
	}

	@Override
	public void realmSet$energyConsumed(int energyConsumed) {
		this.energyConsumed = energyConsumed;
	}

	@Override
	public String realmGet$softwareRevision() {
		return softwareRevision;
	}

	@Override
	public void realmSet$softwareRevision(String softwareRevision) {
		this.softwareRevision = softwareRevision;
	}

	@Override
	public String realmGet$holderSoftwareRevision() {
		return holderSoftwareRevision;
	}

	@Override
	public void realmSet$holderSoftwareRevision(String holderSoftwareRevision) {
		this.holderSoftwareRevision = holderSoftwareRevision;
	}

	@Override
	public RealmList realmGet$puffTimeStamps() {
		return puffTimeStamps;
	}

	@Override
	public void realmSet$puffTimeStamps(RealmList puffTimeStamps) {
		this.puffTimeStamps = puffTimeStamps;
	}

	@Override
	public int realmGet$puffCount() {
		return puffCount;
	}

	@Override
	public void realmSet$puffCount(int puffCount) {
		this.puffCount = puffCount;
	}

	@Override
	public int realmGet$endOfHeatingReason() {
		return endOfHeatingReason;
	}

	@Override
	public void realmSet$endOfHeatingReason(int endOfHeatingReason) {
		this.endOfHeatingReason = endOfHeatingReason;
	}

	@Override
	public long realmGet$creationTimeStamp() {
		return creationTimeStamp;
	}

	@Override
	public void realmSet$creationTimeStamp(long creationTimeStamp) {
		this.creationTimeStamp = creationTimeStamp;
	}

	@Override
	public boolean realmGet$isSynchronized() {
		return isSynchronized;
	}

	@Override
	public void realmSet$isSynchronized(boolean isSynchronized) {
		this.isSynchronized = isSynchronized;
	}

	/**
	 * experienceIndex is separate from the id primary key, and neither equals nor hashCode uses
	 * it, so two sessions that differ only in index compare equal.
	 */
	@Override
	public int realmGet$experienceIndex() {
		return experienceIndex;
	}

	@Override
	public void realmSet$experienceIndex(int experienceIndex) {
		this.experienceIndex = experienceIndex;
	}
}
