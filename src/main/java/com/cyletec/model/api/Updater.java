package com.cyletec.model.api;

/**
 * Mutable update type functional interface for lambda operations on changes.
 *
 * @param <T> type of updated value.
 */
@FunctionalInterface
public interface Updater<T> {

    /**
     * Update the mutable object internally
     * @param changed the object to update the state of
     */
    void update(T changed);

}
