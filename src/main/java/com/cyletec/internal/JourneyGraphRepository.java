/*
 * Builds, caches and edits the navigation graph for a journey. The graph is a flat list of node
 * references, and each node holds the index of its anchor node or -1. loadDetails reuses the
 * stored graph only when its id matches the journey, and otherwise builds one with buildLegNodes
 * and saves it. loadDetailsById and addNode replace the stored graph with a copy whose third
 * constructor argument is the chosen node, but only if the graph reports that node as reachable.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.ModeOfTransport;
import com.cyletec.model.domain.journey.VibeJourney;
import com.cyletec.model.domain.journey.VibeLeg;
import com.cyletec.model.domain.place.Poi;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * Navigation graph repository.
 * <p>
 * The graph is kept as a list of {@link NodeReference}s. Each node carries the index of the node it is anchored to
 * in that list, or -1 if it has no anchor.
 */
public class JourneyGraphRepository implements JourneyDetailsProvider {
    private final ReactiveStore<NavigationPath> graphCache;

    public JourneyGraphRepository(ReactiveStore<NavigationPath> store) {
        this.graphCache = store;
    }

    public final Single<NavigationPath> addNode(NodeReference node) {
        // The first lambda supplies an error when the store holds no graph. The second yields the
        // extended graph, or nothing when the node is unreachable. The graph is then read back
        // from the store, and an empty read becomes an error.
        return graphCache.refresh(
                () -> Single.error(new IllegalStateException("No graph available")),
                cachedGraph -> extendGraph(node, cachedGraph)
                ).andThen(graphCache
                        .find()
                        .switchIfEmpty(Single.error(
                                new IllegalStateException("Unexpected error, graph missing - but was just edited")
                                ))
        );
    }

    // ── JourneyDetailsProvider implementation ────────────────────────────────

    @Override
    public final Single<NavigationPath> loadDetails(VibeJourney journey, Map<String, DetailParam> availableParams) {
        // A cached graph of another journey is mapped to empty, so the graph is rebuilt from the
        // given params, saved and then emitted. When the ids match, the params passed in are not
        // used.
        return graphCache.find()
                .flatMap(cachedGraph -> journey.getId().equals(cachedGraph.getId())
                        ? Maybe.just(cachedGraph)
                        : Maybe.empty()
                )
                .switchIfEmpty(buildGraph(journey, availableParams)
                        .flatMap(graph -> graphCache
                                .save(Single.just(graph))
                                .andThen(Single.just(graph))
                        )
                );
    }

    @Override
    public final Single<NavigationPath> loadDetailsById(String id) {
        // Finds the first node whose id equals the given one and passes it to addNode, so the
        // result is the stored graph with that node set. An unknown id gives an
        // IllegalArgumentException.
        return graphCache
                .fetch(() -> Single.error(new IllegalStateException("No graph available")))
                .flatMap(graph -> graph
                        .getNodes()
                        .stream()
                        .filter(node -> id.equals(node.getNodeId()))
                        .findFirst()
                        .map(this::addNode)
                        .orElseGet(() -> Single.error(new IllegalArgumentException("NodeId is not present in graph")))
                );
    }

    @Override
    public final String encodeRequest(VibeState2 state) {
        // Null and IDLE both map to a null id. Any other state encodes its required leg and its
        // poi with legPoiId.
        if (state == null || VibeState2.IDLE == state) {
            return null;
        } else {
            return legPoiId(state.requireLeg(), state.getPoi());
        }
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private static SingleSource<NavigationPath> wrapGraph(VibeJourney journey, List<NodeReference> nodes) {
        return Single.just(new NavigationPath(journey.getId(), nodes, null));
    }

    public static String legPoiId(VibeLeg leg, Poi poi) {
        // Without a poi the id is the bare leg id. With a poi it is the leg id, an underscore and
        // the poi source id, so leg L1 and source S9 give L1_S9.
        if (poi == null) {
            return leg.getId();
        } else {
            return leg.getId() + '_' + poi.getSourceId();
        }
    }

    private static Single<NavigationPath> buildGraph(VibeJourney journey, Map<String, DetailParam> availableParams) {
        // fromCallable delays building the nodes until subscription, and any exception thrown
        // while building becomes an error of the Single.
        return Single
                .fromCallable(() -> buildLegNodes(journey, availableParams))
                .flatMap(nodeList -> wrapGraph(journey, nodeList));
    }

    /*
     * Builds three nodes per leg (departure, leg, arrival). Nodes of a later leg are anchored to earlier nodes where
     * the details of an earlier leg and of this leg share a location.
     */
    public static List<NodeReference> buildLegNodes(VibeJourney journey, Map<String, DetailParam> availableParams) {
        final var legs = journey.getLegs();
        if (legs.isEmpty()) {
            return Collections.emptyList();
        } else {
            final var nodes = new ArrayList<NodeReference>();
            // Prepare first nodes
            final var firstLeg = legs.get(0);
            nodes.add(new NodeReference(legPoiId(firstLeg, firstLeg.getDeparturePoi()), -1));
            nodes.add(new NodeReference(legPoiId(firstLeg, null), -1));
            nodes.add(new NodeReference(legPoiId(firstLeg, firstLeg.getArrivalPoi()), -1));

            // One-element arrays let the lambdas below update these values, because captured
            // locals must be effectively final. lastNodeIndex points at the latest mid node, and
            // lastTransitIndex points at the latest mid node of a non-walking leg, or is null if
            // there is none yet.
            var lastNodeIndex = new int[]{ 1 };
            var lastTransitIndex = new Integer[] {
                    firstLeg.getTransitMode() != ModeOfTransport.WALKING ? lastNodeIndex[0] : null
            };
            IntStream.range(1, legs.size()).forEach(currentLegIndex -> {
                final var leg = legs.get(currentLegIndex);
                final var departureNode = new NodeReference[]{
                        new NodeReference(legPoiId(leg, leg.getDeparturePoi()), -1)
                };
                final var midNode = new NodeReference[]{ new NodeReference(legPoiId(leg, null), -1) };
                final var arrivalNode = new NodeReference[]{
                        new NodeReference(legPoiId(leg, leg.getArrivalPoi()), -1)
                };
                try {
                    final DetailParam paramList = availableParams.get(leg.getId());
                    // A leg without params keeps all three of its nodes unanchored, and earlier
                    // legs without params are skipped in the inner loop.
                    if (paramList != null) {
                        var arrivalNodeAdded = new boolean[]{ false };
                        var departureNodeAdded = new boolean[]{ false };
                        var midNodeAdded = new boolean[]{ false };
                        IntStream.range(0, currentLegIndex).forEach(previousLegIndex -> {
                            final VibeLeg nextLeg = legs.get(previousLegIndex);
                            final DetailParam nextParamList = availableParams.get(nextLeg.getId());
                            if (nextParamList == null) {
                                return;
                            }
                            // Each of the three nodes is anchored at most once, by the first
                            // earlier leg that matches.
                            if (!departureNodeAdded[0]) {
                                if (null != nextParamList.findAt(leg.getDeparturePoi().getLocation(), 0f)) {
                                    // Prefers the latest non-walking mid node, so a leg that
                                    // follows a walk anchors back past it. For legs bus, walk and
                                    // train, the mid nodes sit at 1, 4 and 7, and the train's
                                    // departure anchors to 1, not 4.
                                    var correctAnchor = lastTransitIndex[0] != null ? lastTransitIndex[0] : lastNodeIndex[0];
                                    departureNode[0] = new NodeReference(legPoiId(leg, leg.getDeparturePoi()),
                                            correctAnchor);
                                    departureNodeAdded[0] = true;
                                }
                            }
                            if (!arrivalNodeAdded[0]) {
                                if (null != nextParamList.findAt(leg.getArrivalPoi().getLocation(), 0f)) {
                                    // nodes.size() is read before this leg's nodes are appended,
                                    // so it is the index the departure node will get, and the
                                    // arrival anchors to its own leg's departure: 6 for the train
                                    // above.
                                    arrivalNode[0] = new NodeReference(legPoiId(leg, leg.getArrivalPoi()),
                                            nodes.size());
                                    arrivalNodeAdded[0] = true;
                                }
                            }
                            if (!midNodeAdded[0]) {
                                // Unlike the two checks above, this one asks the current leg's
                                // params about the earlier leg's departure or arrival location.
                                if (null != paramList.findAt(nextLeg.getDeparturePoi().getLocation(), 0f)
                                        || null != paramList.findAt(nextLeg.getArrivalPoi().getLocation(), 0f)) {
                                    var correctAnchor = lastTransitIndex[0] != null ? lastTransitIndex[0] : lastNodeIndex[0];
                                    midNode[0] = new NodeReference(legPoiId(leg, null), correctAnchor);
                                    midNodeAdded[0] = true;
                                }
                            }
                        });
                    }
                } finally {
                    nodes.add(departureNode[0]);
                    nodes.add(midNode[0]);
                    nodes.add(arrivalNode[0]);
                    // A walking leg moves only lastNodeIndex and leaves lastTransitIndex where it
                    // was.
                    lastNodeIndex[0] = nodes.indexOf(midNode[0]);
                    if (leg.getTransitMode() != ModeOfTransport.WALKING) {
                        lastTransitIndex[0] = lastNodeIndex[0];
                    }
                }
            });
            return nodes;
        }
    }

    private static MaybeSource<NavigationPath> extendGraph(NodeReference node, NavigationPath initialGraph) {
        if (initialGraph.isNodeReachable(node.getNodeId())) {
            return Maybe.just(new NavigationPath(initialGraph.getId(), initialGraph.getNodes(), node));
        } else {
            return Maybe.empty();
        }
    }
}
