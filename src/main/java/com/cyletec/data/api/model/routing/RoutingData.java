/*
 * Holds the list of POIs decoded from a routing payload and supplies the custom Jackson
 * deserializer that builds it. The deserializer accepts two shapes: an object with pois,
 * businessChains and mobilityServices arrays, or a bare array of POIs. In the object form it reads
 * the two lookup arrays first. For each POI object it then finds the matching business chain or
 * mobility service, inserts it into that POI's JSON node, and only then binds the node to Poi. Any
 * other token gives an empty instance, and getPois exposes a read-only view of the stored list.
 */
package com.cyletec.data.api.model.routing;

import com.cyletec.internal.EnumJson;
import com.cyletec.model.domain.mobility.MobilityService;
import com.cyletec.model.domain.place.BusinessChain;
import com.cyletec.model.domain.place.PlaceType;
import com.cyletec.model.domain.place.Poi;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.jcip.annotations.Immutable;

@Immutable
@JsonDeserialize(using = RoutingData.RoutingDataDeserializer.class)
final class RoutingData {

    /**
     * Filled by copying the constructor argument, so later changes to the caller's list do not
     * reach this instance; getPois wraps it instead of handing it out.
     */
    private final ArrayList<Poi> pois = new ArrayList<>();

    /**
     * Gives an empty instance, as used by the field initializer in RoutingResponse2.
     */
    RoutingData() {
        this(null, null, null);
    }

    /**
     * A null argument is treated as an empty list, and the POIs are copied into the field rather
     * than kept by reference.
     */
    RoutingData(
            final List<Poi> pois,
            final List<BusinessChain> businessChains,
            final List<MobilityService> mobilityServices
    ) {
        final ArrayList<BusinessChain> resolvedBusinessChains = new ArrayList<>();
        final ArrayList<MobilityService> resolvedMobilityServices = new ArrayList<>();

        if (pois != null) {
            this.pois.addAll(pois);
        }

        if (businessChains != null) {
            resolvedBusinessChains.addAll(businessChains);
        }

        if (mobilityServices != null) {
            resolvedMobilityServices.addAll(mobilityServices);
        }
    }

    public final List<Poi> getPois() {
        return Collections.unmodifiableList(pois);
    }

    static final class RoutingDataDeserializer extends StdDeserializer<RoutingData> {

        RoutingDataDeserializer() {
            super(RoutingData.class);
        }

        @Override
        public final RoutingData deserialize(final JsonParser parser, final DeserializationContext context)
                throws IOException {
            return parseRoutingData(parser, context);
        }

        public static RoutingData parseRoutingData(
                final JsonParser parser,
                final DeserializationContext context
        ) throws IOException {
            // The cast requires the parser's codec to be an ObjectMapper, because readerFor is
            // needed below; any other codec type throws ClassCastException here.
            final ObjectMapper codec = (ObjectMapper) parser.getCodec();
            final JsonToken token = parser.currentToken();
            if (JsonToken.START_OBJECT == token) {
                ArrayNode poisArr;
                ArrayNode businessChainsArr;
                ArrayNode mobilityServicesArr;
                // Reads the whole object into a tree, so the three arrays can be looked up by name
                // in whatever order they arrive.
                final TreeNode treeNode = parser.readValueAsTree();
                /* Parsing business chains */
                List<BusinessChain> businessChains = Collections.emptyList();
                // Chains and services are parsed before the POIs because parsePoi matches against
                // them; a missing or non-array field leaves the empty list.
                TreeNode inBusinessChainNode = treeNode.get("businessChains");
                if (inBusinessChainNode != null && inBusinessChainNode.isArray()) {
                    businessChainsArr = (ArrayNode) inBusinessChainNode;
                    businessChains = codec.readerFor(
                                    context.getTypeFactory().constructCollectionType(
                                            List.class, BusinessChain.class
                                    )
                            )
                            .readValue(businessChainsArr);
                }
                /* Parsing mobility services */
                List<MobilityService> mobilityServices = Collections.emptyList();
                // The same variable is reused here to hold the mobilityServices node.
                inBusinessChainNode = treeNode.get("mobilityServices");
                if (inBusinessChainNode != null && inBusinessChainNode.isArray()) {
                    mobilityServicesArr = (ArrayNode) inBusinessChainNode;
                    mobilityServices = codec.readerFor(
                                    context.getTypeFactory().constructCollectionType(
                                            List.class, MobilityService.class
                                    )
                            )
                            .readValue(mobilityServicesArr);
                }
                /* Parsing POIs */
                poisArr = (ArrayNode) treeNode.get("pois");
                // These effectively final copies let the lambda below capture the parsed lists.
                List<BusinessChain> finalBusinessChains = businessChains;
                List<MobilityService> finalMobilityServices = mobilityServices;
                // Walks the pois array in order. Non-object elements, and POIs for which parsePoi
                // returns null or throws IOException, are dropped. For example, an array of three
                // entries where one is a string yields two POIs.
                final List<Poi> pois = StreamSupport.stream(
                                Spliterators.spliteratorUnknownSize(poisArr.iterator(), Spliterator.ORDERED),
                                false
                        )
                        .map(nd -> {
                            Poi poi = null;
                            try {
                                if (nd.isObject()) {
                                    poi = parsePoi(
                                            (ObjectNode) nd,
                                            finalBusinessChains,
                                            finalMobilityServices,
                                            context
                                    );
                                }
                            } catch (IOException ignored) {}
                            return poi;
                        })
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList());
                return new RoutingData(pois, businessChains, mobilityServices);
            }

            // A top-level array is bound directly as a list of Poi, with no chain or service
            // lookup.
            if (JsonToken.START_ARRAY == token) {
                return new RoutingData(
                        context.readValue(
                                parser,
                                context.getTypeFactory()
                                        .constructCollectionType(
                                                List.class, Poi.class
                                        )
                        ),
                        null,
                        null
                );
            }
            // Any other token, such as a scalar, yields an empty instance rather than an error.
            return new RoutingData(null, null, null);
        }

        /**
         * Expects a type field on the node, since its text decides which lookup, if any, is
         * applied before binding.
         */
        private static Poi parsePoi(
                final ObjectNode poiNode,
                final List<BusinessChain> businessChains,
                final List<MobilityService> mobilityServices,
                final DeserializationContext context
        ) throws IOException {
            final PlaceType type = EnumJson.enumFromString(
                    PlaceType.class, poiNode.get("type").asText()
            );
            Optional<?> entity;
            if (PlaceType.BUSINESS_LOCATION == type) {
                // For business locations, the first chain whose id equals businessChainId is
                // stored under businessChain as a POJO so that Poi binding picks it up. With no
                // id, or no match, the node is bound unchanged.
                final JsonNode businessChainIdNode = poiNode.get("businessChainId");
                if (businessChainIdNode != null) {
                    String businessChainId = businessChainIdNode.asText();
                    entity = businessChains.stream()
                            .filter(bc -> Objects.equals(businessChainId, bc.getId()))
                            .findFirst();
                    entity.ifPresent(o -> poiNode.putPOJO("businessChain", o));
                }
            } else if (Set.of(
                            PlaceType.MOBILITY_SERVICE_POINT,
                            PlaceType.MOBILITY_STATION,
                            PlaceType.SHARED_VEHICLE_LOCATION
                            )
                            .contains(type)) {
                // Mobility POIs need both a source id and a source name. The first service
                // matching both is attached as mobilityService. If either field is absent the POI
                // is dropped by returning null, but a missing match alone keeps it.
                final JsonNode msIdNode = poiNode.get("mobilityServiceSourceId");
                final JsonNode msNameNode = poiNode.get("mobilityServiceSourceName");
                if (msIdNode != null && msNameNode != null) {
                    final String msId = msIdNode.asText();
                    final String msName = msNameNode.asText();
                    entity = mobilityServices.stream()
                            .filter(ms -> Objects.equals(msId, ms.getSourceId())
                                    && Objects.equals(msName, ms.getSourceName()))
                            .findFirst();
                    entity.ifPresent(o -> poiNode.putPOJO("mobilityService", o));
                } else {
                    return null;
                }
            }

            // Binds the possibly enriched node, so an attached entity goes through Poi's own
            // deserialization; types outside the two branches are bound without any lookup.
            return context.readTreeAsValue(poiNode, Poi.class);
        }
    }
}
