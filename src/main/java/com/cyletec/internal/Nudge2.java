/*
 * Immutable nudge model read and written with Jackson. The existing "type" property selects
 * InfoNudge2 or OfferNudge2 and falls back to this class; because the property already exists, its
 * value is also kept in the type field. Colors, gradients and URIs go through dedicated
 * serializers and deserializers. NON_DEFAULT inclusion leaves out fields equal to their defaults
 * when writing, except type. The constructor copies the gradient array and the action list, and
 * the getters hand out a copy or a read-only view.
 */
package com.cyletec.internal;

import android.net.Uri;

import com.cyletec.data.json.ColorDeserializer;
import com.cyletec.data.json.ColorSerializer;
import com.cyletec.data.json.GradientDeserializer;
import com.cyletec.data.json.GradientSerializer;
import com.cyletec.model.domain.campaign.NudgeStyle;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonSubTypes({@JsonSubTypes.Type(InfoNudge2.class), @JsonSubTypes.Type(OfferNudge2.class)})
@JsonTypeInfo(
    defaultImpl = Nudge2.class,
    include = JsonTypeInfo.As.EXISTING_PROPERTY,
    property = "type",
    use = JsonTypeInfo.Id.NAME)
public class Nudge2 {

  // Shared instance from the no-arg constructor: UNKNOWN type, DEFAULT style, empty title and
  // text, Uri.EMPTY links, color 0, an empty gradient and no actions.
  public static final Nudge2 EMPTY = new Nudge2();

  @JsonProperty("backgroundColor")
  @JsonDeserialize(using = ColorDeserializer.class)
  @JsonSerialize(using = ColorSerializer.class)
  private final int backgroundColor;

  @JsonProperty("backgroundColorGradient")
  @JsonDeserialize(using = GradientDeserializer.class)
  @JsonSerialize(using = GradientSerializer.class)
  private final int[] backgroundColorGradient;

  @JsonProperty("style")
  private final NudgeStyle style;

  @JsonProperty(required = true, value = "title")
  private final String title;

  @JsonProperty(required = true, value = "text")
  private final String text;

  @JsonProperty(required = true, value = "detailUrl")
  @JsonDeserialize(using = UriDeserializer.class)
  @JsonSerialize(using = UriSerializer.class)
  private final Uri detailUrl;

  @JsonProperty("imageUrl")
  @JsonDeserialize(using = UriDeserializer.class)
  @JsonSerialize(using = UriSerializer.class)
  private final Uri imageUrl;

  @JsonProperty("animationOverlayUrl")
  @JsonDeserialize(using = UriDeserializer.class)
  @JsonSerialize(using = UriSerializer.class)
  private final Uri animationOverlayUrl;

  @JsonProperty("backgroundImageUrl")
  @JsonDeserialize(using = UriDeserializer.class)
  @JsonSerialize(using = UriSerializer.class)
  private final Uri backgroundImageUrl;

  @JsonProperty("actions")
  private final List<ActionLink> actions;

  // A bare @JsonInclude means ALWAYS and overrides the class-level NON_DEFAULT, so type is written
  // even when it is UNKNOWN.
  @JsonInclude
  @JsonProperty(required = true, value = "type")
  private final ActionType type;

  // Reads either imageDescription or the alias imageName, and always writes imageDescription.
  @JsonAlias("imageName")
  @JsonProperty("imageDescription")
  private final String imageDescription;

  // Used for EMPTY and by Jackson; imageDescription is null here, and the null action list leaves
  // actions empty.
  private Nudge2() {
    this(ActionType.UNKNOWN, NudgeStyle.DEFAULT,
        "", "", Uri.EMPTY, 0, new int[] {}, Uri.EMPTY,
        Uri.EMPTY, null, Uri.EMPTY, null);
  }

  protected Nudge2(ActionType type, NudgeStyle style, String title, String text, Uri detailUrl,
                   int backgroundColor, int[] backgroundColorGradient, Uri backgroundImageUrl,
                   Uri imageUrl, String imageDescription, Uri animationOverlayUrl,
                   List actions) {
    // Always a fresh list, so later changes to the caller's list do not reach the nudge, and a
    // null argument still leaves an empty list.
    this.actions = new ArrayList<>();
    this.type = type;
    this.style = style;
    this.title = title;
    this.text = text;
    this.imageUrl = imageUrl;
    this.imageDescription = imageDescription;
    this.animationOverlayUrl = animationOverlayUrl;
    this.detailUrl = detailUrl;
    this.backgroundColor = backgroundColor;
    // Cloned so the caller's array cannot change this instance later; a null gradient throws
    // NullPointerException here.
    this.backgroundColorGradient = backgroundColorGradient.clone();
    this.backgroundImageUrl = backgroundImageUrl;
    if (actions != null) {
      this.actions.addAll(actions);
    }
  }

  public final List<ActionLink> getActions() {
    // A read-only view over the private list, which nothing changes after construction.
    return Collections.unmodifiableList(actions);
  }

  public final Uri getAnimationOverlayUrl() {
    return animationOverlayUrl;
  }

  public final int getBackgroundColor() {
    return backgroundColor;
  }

  // Returns a new copy on each call, so writing to the result does not alter the nudge.
  public final int[] getBackgroundColorGradient() {
    return backgroundColorGradient.clone();
  }

  public final Uri getBackgroundImageUrl() {
    return backgroundImageUrl;
  }

  public final Uri getDetailUrl() {
    return detailUrl;
  }

  public final String getImageDescription() {
    return imageDescription;
  }

  public final Uri getImageUrl() {
    return imageUrl;
  }

  public final NudgeStyle getStyle() {
    return style;
  }

  public final String getText() {
    return text;
  }

  public final String getTitle() {
    return title;
  }

  public final ActionType getType() {
    return type;
  }
}
