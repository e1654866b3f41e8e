/*
 * Keeps a local campaign cache in step with the campaign API and changes a campaign's subscription
 * status. getAll first refreshes the cache once its latest stored timestamp has passed, then reads
 * every card from the cache. add and delete set the status to subscribed or not subscribed. They
 * call the API only when the cached status differs, and update the cache only after that call
 * succeeds.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.campaign.SubscriptionStatus;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.time.Duration;
import java.time.Instant;
import java.util.List;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class SubscriptionRepository implements EntryStore {

  private final CampaignApi api;

  private final SubscriptionDao cache;

  private final CompletableTask synchronizer;

  @Override
  public final Completable delete(final String id) {
    return setSubscriptionStatus(id, SubscriptionStatus.NOT_SUBSCRIBED);
  }

  @Override
  public final Single<List<CampaignCard>> getAll() {
    return refreshIfStale().andThen(cache.getAll());
  }

  private Completable refreshIfStale() {
    return cache
        .getLatestTimestamp()
        .switchIfEmpty(Single.just(Instant.EPOCH))
        .flatMapCompletable(
            latestExpiry -> {
              final var currentTime = Instant.now();
              if (currentTime.isAfter(latestExpiry)) {
                return refreshCampaigns(currentTime);
              } else {
                return Completable.complete();
              }
            });
  }

  private Completable refreshCampaigns(final Instant currentTime) {
    return api.getCampaigns()
        .flatMapCompletable(
            result -> {
              final var cacheControlHeader = result.headers().get("cache-control");
              // The cache lifetime comes from the max-age in the cache-control header, or is 60
              // minutes when the header is absent. For example, if getMaxAgeMillis returns 300000,
              // the expiry is now plus five minutes.
              final var cacheExpiry =
                  (cacheControlHeader == null)
                      ? currentTime.plus(Duration.ofMinutes(60))
                      : currentTime.plusMillis(
                          CacheControl.parseHeader(cacheControlHeader).getMaxAgeMillis());
              // A null body becomes an IllegalStateException, so the refresh, and with it getAll,
              // fails before the cache is cleared.
              return Maybe.fromCallable(result::body)
                  .switchIfEmpty(
                      Single.error(
                          new IllegalStateException(
                              "Unexpected, missing response body")))
                  .map(RecordBatch::getCampaigns)
                  .flatMap(
                      batch ->
                          Observable.fromIterable(batch)
                              .zipWith(
                                  Observable.range(0, batch.size()), this::toCampaign)
                              .toList())
                  .flatMapCompletable(
                      batch ->
                          synchronizer
                              .fromSupplier(() -> cache.clear().andThen(cache.insertAll(batch)))
                              .andThen(cache.deleteBefore(cacheExpiry)));
            });
  }

  private CampaignCard toCampaign(final Campaign campaign, int order) {
    return new CampaignCard(
        campaign.getId(),
        order,
        campaign.getActiveFrom(),
        campaign.getActiveTo(),
        campaign.getName(),
        campaign.getDescription(),
        campaign.getCategory(),
        campaign.getStatus(),
        campaign.getTerms(),
        campaign.getLogo(),
        campaign.getLogoAlternative(),
        campaign.getBackgroundImage(),
        campaign.getBackgroundImageAlternative(),
        campaign.getBackgroundColor());
  }

  @Override
  public final Completable add(final String id) {
    return setSubscriptionStatus(id, SubscriptionStatus.SUBSCRIBED);
  }

  private Completable setSubscriptionStatus(final String id, final SubscriptionStatus status) {
    return cache.findById(id)
        .flatMapCompletable(
            entry -> {
              // When the cached status already matches, no request is sent and the cache is left
              // unchanged.
              if (entry.getSubscriptionStatus() == status) {
                return Completable.complete();
              }
              return api.updateSubscription(id, new SubscriptionStatusRequest(status))
                  .flatMapCompletable(
                      complete -> cache.updateStatus(id, status));
            });
  }
}
