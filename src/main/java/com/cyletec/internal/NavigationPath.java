/*
 * Jackson-bound path of nodes together with the prefix already visited, used to decide whether a
 * node id may be visited. The three-argument constructor copies the node list and marks every node
 * up to and including the given current node as visited. isNodeReachable finds the first node with
 * the given id and applies canVisit to it.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class NavigationPath {

    @JsonProperty("id")
    private final String id;

    @JsonProperty("nodes")
    private final List<NodeReference> nodes = new ArrayList<>();

    @JsonProperty("visitedNodes")
    private final List<NodeReference> visitedNodes = new ArrayList<>();

    // A node can be visited if it is the last visited one, or if it lies at or after the
    // last visited position and its afterIndex does not exceed the last visited node's index.
    private Boolean canVisit(NodeReference node) {
        NodeReference lastVisited;
        if (visitedNodes.isEmpty()) {
            lastVisited = null;
        } else {
            lastVisited = visitedNodes.get(visitedNodes.size() - 1);
        }
        if (node.equals(lastVisited)) {
            return Boolean.TRUE;
        }
        if (!visitedNodes.contains(node)) {
            int lastIndex = visitedNodes.size() - 1;
            // Because visited nodes are a prefix of nodes, lastIndex is the position of the last
            // visited node. With nodes [a,b,c] and visited [a,b], lastIndex is 1 and c sits at 2,
            // so it passes this check. If c's afterIndex is 2, then indexOf(b)=1 < 2 gives false;
            // an afterIndex of 1 gives true. An earlier node such as a returns false.
            if (lastIndex == -1 || nodes.indexOf(node) >= lastIndex) {
                int afterIndex = node.getAfterIndex();
                if (afterIndex < 0) {
                    return Boolean.TRUE;
                }
                // When nothing is visited, lastVisited is null and indexOf returns -1, so any node
                // with afterIndex 0 or more is refused.
                return nodes.indexOf(lastVisited) < afterIndex ? Boolean.FALSE : Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    private NavigationPath() {
        this(0);
    }

    /**
     * marker is not read; the result has an empty id and no nodes.
     */
    public NavigationPath(int marker) {
        this("", null, null);
    }

    public NavigationPath(String id, List<NodeReference> list, NodeReference nodeReference) {
        this.id = id;
        if (list != null) {
            this.nodes.addAll(list);
            if (list.size() > 0) {
                // If nodeReference is null or not in the list, indexOf is -1 and no node counts as
                // visited.
                int indexOf = list.indexOf(nodeReference);
                if (indexOf >= 0) {
                    this.visitedNodes.addAll(list.subList(0, indexOf + 1));
                }
            }
        }
    }

    public final String getId() {
        return this.id;
    }

    public final boolean isNodeReachable(String nodeId) {
        if (nodeId == null) {
            return false;
        }
        // Only the first node with a matching id is checked; an unknown id gives false.
        return nodes.stream().filter(node -> nodeId.equals(node.getNodeId())).findFirst().map(this::canVisit)
                .orElse(Boolean.FALSE);
    }

    public final List<NodeReference> getNodes() {
        return Collections.unmodifiableList(this.nodes);
    }
}
