/*
 * Forwards analytics events to registered MetricsSink handlers. trackEvent reads the payload's
 * "vibe" entry as a JSON string, parses it into a map, picks every handler whose isAccepted
 * returns true for that map and submits the map to all of them at once. Push tokens are written
 * through the AccountConfig editor instead.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class NotificationDispatcher implements AnalyticsClient {

  private final HashSet<MetricsSink> handlers;
  private final AccountConfig api;
  private final ObjectMapper mapper;

  public NotificationDispatcher(AccountConfig api,
                                ObjectMapper mapper, List<MetricsSink> handlers) {
    // A HashSet copy, so a handler given twice is kept once (by its equals) and a null list leaves
    // none.
    this.handlers = new HashSet<>();
    this.api = api;
    this.mapper = mapper;

    if (handlers != null) {
      this.handlers.addAll(handlers);
    }
  }

  private Maybe<Map<String, String>> parseVibe(Map<String, String> map) {
    // A missing "vibe" key makes the callable return null, which completes the Maybe empty and so
    // completes trackEvent without calling any handler; malformed JSON fails it with
    // JsonProcessingException.
    return Maybe.fromCallable(() -> map.get("vibe")) //get the string or null
        .flatMapSingle(string ->
            Single.<Map<String, String>>create(emitter -> {
              try {
                emitter.onSuccess(mapper.readValue(string, Map.class));
              } catch (JsonProcessingException ex) {
                emitter.onError(ex);
              }
            })
        );
  }

  private Single<List<MetricsSink>> findHandlers(String name, Map<String, String> vibe) {
    return Observable.fromStream(handlers.stream().filter(handler -> handler.isAccepted(vibe)))
        .toList();
  }

  @Override
  public final Completable trackEvent(String name, Map<String, String> payload) {
    return parseVibe(payload)
        .flatMapCompletable(vibe ->
            findHandlers(name, vibe).flatMapCompletable(sinks ->
                Completable.mergeArray(
                    sinks.stream()
                        .map(sink ->
                            sink.submit(vibe).onErrorComplete())
                        .toArray(Completable[]::new))));
  }

  @Override
  public final boolean acceptsProperties(Map payload) {
    payload.entrySet().stream()
        .map(entry ->
            (String) ((Map.Entry) entry).getKey() + "=" + (String) ((Map.Entry) entry).getValue())
        .collect(Collectors.joining(", ", "{", "}"));
    return payload.containsKey("vibe");
  }

  @Override
  public final Completable updatePushToken(String token) {
    return api.edit().setPushToken(token).commit();
  }
}
