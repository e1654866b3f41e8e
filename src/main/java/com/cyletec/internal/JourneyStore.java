/*
 * Reactive store contract for BookmarkDraft records, which can be read by id or by date, counted,
 * and deleted singly, in bulk or by cutoff. The interface and all of its members except hasRecord
 * and insertRecords are deprecated.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.time.LocalDate;
import java.util.List;

@Deprecated
public interface JourneyStore {
	@Deprecated
	Completable deleteBefore(boolean endDate, LocalDate upcoming, String passedIds);

	@Deprecated
	Completable deleteRecord(String id);

	@Deprecated
	Completable deleteRecords(BookmarkDraft... bd);

	@Deprecated
	Completable deleteByIds(List<String> ids);

	@Deprecated
	Single<List<BookmarkDraft>> getAllRecords();

	@Deprecated
	Single<List<BookmarkDraft>> getRecordsForDate(LocalDate date);

	Single<Boolean> hasRecord(String id);

	/**
	 * Empty when no record has the given id.
	 */
	@Deprecated
	Maybe<BookmarkDraft> getRecord(String id);

	@Deprecated
	Maybe<BookmarkDraft> getRecordForDate(String id, String date);

	@Deprecated
	Single<Integer> countForDate(String date);

	@Deprecated
	Single<Integer> count();

	/**
	 * Inserts JourneyRecordRef values, not BookmarkDraft objects.
	 */
	Completable insertRecords(JourneyRecordRef... rr);

	/**
	 * Yields whole BookmarkDraft objects, not bare id strings.
	 */
	@Deprecated
	Single<List<BookmarkDraft>> getAllIds();
}
