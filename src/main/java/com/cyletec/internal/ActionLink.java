/*
 * Immutable link read from and written to JSON by Jackson, carrying a link type, a title, a URI
 * and a launch mode. The URI goes through custom serializer and deserializer classes, and unknown
 * JSON properties are ignored.
 */
package com.cyletec.internal;

import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Objects;

import net.jcip.annotations.Immutable;

@Immutable
@SuppressWarnings("checkstyle:VisibilityModifier")
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionLink {

    @JsonProperty("type")
    private final LinkType type;

    @JsonProperty(value = "title", required = true)
    private final String title;

    @JsonProperty(value = "url", required = true)
    @JsonSerialize(using = UriSerializer.class)
    @JsonDeserialize(using = UriDeserializer.class)
    private final Uri url;

    @JsonProperty("target")
    private final LaunchMode target;

    /**
     * Gives Jackson a no-argument way to instantiate, with defaults of UNKNOWN type, an empty URI
     * and BROWSER mode, before it fills in the annotated fields.
     */
    @SuppressWarnings("unused")
    private ActionLink() {
        this(LinkType.UNKNOWN, Uri.EMPTY, LaunchMode.BROWSER);
    }

    /**
     * The title always starts as an empty string here, so links built in code never have a null
     * title.
     */
    public ActionLink(final LinkType type, final Uri uri, final LaunchMode target) {
        this.type = type;
        this.title = "";
        this.url = uri;
        this.target = target;
    }

    public final LaunchMode getTarget() {
        return target;
    }

    public final String getTitle() {
        return title;
    }

    public final LinkType getType() {
        return type;
    }

    public final Uri getUrl() {
        return url;
    }

    /**
     * Compares all four fields with the same membership as hashCode, so equal links always hash
     * alike.
     */
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final ActionLink actionLink = (ActionLink) o;
        return this.type == actionLink.type
                && this.title.equals(actionLink.title)
                && this.url.equals(actionLink.url)
                && this.target == actionLink.target;
    }

    @SuppressWarnings("SpellCheckingInspection")
    @Override
    public final int hashCode() {
        return Objects.hash(type, title, url, target);
    }
}
