/*
 * Implementers turn themselves into a payload of type T, an Identifiable, built from the given
 * profile id, app version, terms acceptance, phone model and accepted terms entries, and they can
 * be flagged as synchronized.
 */
package com.brarera.iqos.reader.storage.objects;

import com.brarera.iqos.helpers.webservices.sync.payload.ClientMetadata;
import com.brarera.iqos.helpers.webservices.sync.payload.Identifiable;

import java.util.List;

public interface JsonSyncConvertible<T extends Identifiable> {
    T convertToJson(String userProfileId, String appVersion, boolean acceptedTOC, String phoneModel, List<ClientMetadata.TermsEntry> termsAndConditionsAccepted);

    void setSynchronized(boolean isSynchronized);
}
