/*
 * Lazily creates and caches one RoomTableObservable and one RoomTransactionRunner per database,
 * each built on this instance.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;

import com.cyletec.data.persistence.room.util.RoomTableObservable;
import com.cyletec.internal.AppComponent;
import com.cyletec.internal.CompletableTask;
import com.cyletec.internal.CountSource;
import com.cyletec.internal.RoomTransactionRunner;

/**
 * SDK base database
 */
public abstract class RepoDatabase extends RoomDatabase implements AppComponent {

	private RoomTableObservable sessionUtil;

	/**
	 * Synchronized, so concurrent first calls still create only one helper.
	 */
	@Override
	public final synchronized CountSource getExecutor() {
		if( null == sessionUtil )
			sessionUtil = new RoomTableObservable(this);
		return sessionUtil;
	}

	private RoomTransactionRunner sessionHelper;

	@Override
	public final synchronized CompletableTask getScheduler() {
		// Created on first call and reused afterwards.
		if( null == sessionHelper )
			sessionHelper = new RoomTransactionRunner(this);
		return sessionHelper;
	}

}
