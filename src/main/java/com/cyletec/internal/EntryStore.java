/*
 * Reactive contract for adding and deleting entries by string id and for loading every stored
 * entry as a list of CampaignCard.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface EntryStore {

    Completable add(String id);

    Completable delete(String id);

    Single<List<CampaignCard>> getAll();

}
