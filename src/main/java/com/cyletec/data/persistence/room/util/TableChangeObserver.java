/*
 * Feeds Room invalidation callbacks into an RxJava emitter. On each invalidation of the
 * constructor's tables it pushes RxRoom.NOTHING and ignores which tables changed.
 */
package com.cyletec.data.persistence.room.util;

import androidx.room.InvalidationTracker;
import androidx.room.rxjava3.RxRoom;

import io.reactivex.rxjava3.core.ObservableEmitter;

import java.util.Set;

class TableChangeObserver extends InvalidationTracker.Observer {

    final ObservableEmitter emitter;

    TableChangeObserver(String[] tables, ObservableEmitter emitter) {
        super(tables);
        this.emitter = emitter;
    }

    @Override
    public final void onInvalidated(Set<String> tables) {
        emitter.onNext(RxRoom.NOTHING);
    }
}
