/*
 * Jackson-mapped reference to a node by id, together with the index after which it applies; on
 * read, both afterIndex and onlyTriggerAfterNodeIndex fill that index. equals and hashCode use
 * only the id, so references that differ only in afterIndex count as equal and collapse into one
 * entry in hash sets.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
/**
 * A reference to a node; two references are equal when their node ids are equal.
 */
public class NodeReference {
    /**
     * The node id.
     */
    @JsonProperty("id")
    private final String nodeId;
    /**
     * The node index after which this reference applies.
     */
    @JsonProperty("afterIndex")
    @JsonAlias({"onlyTriggerAfterNodeIndex"})
    private final int afterIndex;

    /**
     * Jackson creates instances through this constructor, starting with an empty id and afterIndex
     * -1 until properties are read. NON_DEFAULT leaves default values out when writing.
     */
    private NodeReference() {
        this(-1);
    }

    /**
     * A reference built from an int alone has an empty id, so it equals every other reference with
     * an empty id.
     */
    public NodeReference(int i) {
        this("", i);
    }

    public NodeReference(final String nodeId, final int afterIndex) {
        this.nodeId = nodeId;
        this.afterIndex = afterIndex;
    }

    public final String getNodeId() {
        return nodeId;
    }

    public final int getAfterIndex() {
        return afterIndex;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }

        final NodeReference that = (NodeReference) o;
        return this.nodeId.equals(that.nodeId);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(nodeId);
    }
}
