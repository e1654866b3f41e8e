package com.cyletec.model.domain.feed.content;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.data.json.ColorDeserializer;
import com.cyletec.data.json.ColorSerializer;
import com.cyletec.internal.ColorGsonAdapter;
import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.UriDeserializer;
import com.cyletec.internal.UriJsonAdapter;
import com.cyletec.internal.UriSerializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Styling content of a feed item. Each color is a color int, or null for none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Deprecated
@Immutable
public class FeedItemStylingContent implements Parcelable {

  public static final Parcelable.Creator<FeedItemStylingContent> CREATOR =
      new Parcelable.Creator<>() {

        @Override
        public FeedItemStylingContent createFromParcel(final Parcel in) {
          return new FeedItemStylingContent(in);
        }

        @Override
        public FeedItemStylingContent[] newArray(final int size) {
          return new FeedItemStylingContent[size];
        }
      };

  /**
   * The text color.
   */
  @JsonProperty("textColor")
  @JsonDeserialize(using = ColorDeserializer.class)
  @JsonSerialize(using = ColorSerializer.class)
  @JsonAdapter(ColorGsonAdapter.class)
  @SerializedName("textColor")
  private final Integer textColor;

  /**
   * The URL to the background image.
   */
  @JsonProperty("backgroundImageUrl")
  @JsonDeserialize(using = UriDeserializer.class)
  @JsonSerialize(using = UriSerializer.class)
  @JsonAdapter(UriJsonAdapter.class)
  @SerializedName("backgroundImageUrl")
  private final Uri backgroundImageUri;

  /**
   * The background color.
   */
  @JsonProperty("backgroundColor")
  @JsonDeserialize(using = ColorDeserializer.class)
  @JsonSerialize(using = ColorSerializer.class)
  @JsonAdapter(ColorGsonAdapter.class)
  @SerializedName("backgroundColor")
  private final Integer backgroundColor;

  /**
   * The start color of the linear background gradient.
   */
  @JsonProperty("backgroundLinearGradientStartColor")
  @JsonDeserialize(using = ColorDeserializer.class)
  @JsonSerialize(using = ColorSerializer.class)
  @JsonAdapter(ColorGsonAdapter.class)
  @SerializedName("backgroundLinearGradientStartColor")
  private final Integer backgroundLinearGradientStartColor;

  /**
   * The end color of the linear background gradient.
   */
  @JsonProperty("backgroundLinearGradientEndColor")
  @JsonDeserialize(using = ColorDeserializer.class)
  @JsonSerialize(using = ColorSerializer.class)
  @JsonAdapter(ColorGsonAdapter.class)
  @SerializedName("backgroundLinearGradientEndColor")
  private final Integer backgroundLinearGradientEndColor;

  /**
   * Private no-arg constructor for the JSON libraries. Absent keys stay null.
   */
  private FeedItemStylingContent() {
    this(null, null, null, null, null);
  }

  private FeedItemStylingContent(final Parcel in) {
    super();

    textColor = ParcelUtils.readInteger(in);
    backgroundImageUri = ParcelUtils.readParcelable(in, Uri.CREATOR);
    backgroundColor = ParcelUtils.readInteger(in);
    backgroundLinearGradientStartColor = ParcelUtils.readInteger(in);
    backgroundLinearGradientEndColor = ParcelUtils.readInteger(in);
  }

  /**
   * Creator of the class.
   *
   * @param textColor The text color
   * @param backgroundImageUri The URL to the background image
   * @param backgroundColor The background color
   * @param backgroundLinearGradientStartColor The start color of the background gradient
   * @param backgroundLinearGradientEndColor The end color of the background gradient
   */
  public FeedItemStylingContent(
      final Integer textColor,
      final Uri backgroundImageUri,
      final Integer backgroundColor,
      final Integer backgroundLinearGradientStartColor,
      final Integer backgroundLinearGradientEndColor) {
    super();

    this.textColor = textColor;
    this.backgroundImageUri = backgroundImageUri;
    this.backgroundColor = backgroundColor;
    this.backgroundLinearGradientStartColor = backgroundLinearGradientStartColor;
    this.backgroundLinearGradientEndColor = backgroundLinearGradientEndColor;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    final FeedItemStylingContent content = (FeedItemStylingContent) obj;
    return Objects.equals(textColor, content.textColor)
        && Objects.equals(backgroundImageUri, content.backgroundImageUri)
        && Objects.equals(backgroundColor, content.backgroundColor)
        && Objects.equals(backgroundLinearGradientStartColor, content.backgroundLinearGradientStartColor)
        && Objects.equals(backgroundLinearGradientEndColor, content.backgroundLinearGradientEndColor);
  }

  public Integer getBackgroundColor() {
    return backgroundColor;
  }

  public Uri getBackgroundImageUri() {
    return backgroundImageUri;
  }

  public Integer getBackgroundLinearGradientEndColor() {
    return backgroundLinearGradientEndColor;
  }

  public Integer getBackgroundLinearGradientStartColor() {
    return backgroundLinearGradientStartColor;
  }

  public Integer getTextColor() {
    return textColor;
  }

  @Override
  public int hashCode() {
    return Objects.hash(textColor, backgroundImageUri, backgroundColor, backgroundLinearGradientStartColor,
        backgroundLinearGradientEndColor);
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // Same order as the Parcel constructor.
    ParcelUtils.writeInteger(dest, textColor);
    ParcelUtils.writeParcelable(dest, flags, backgroundImageUri);
    ParcelUtils.writeInteger(dest, backgroundColor);
    ParcelUtils.writeInteger(dest, backgroundLinearGradientStartColor);
    ParcelUtils.writeInteger(dest, backgroundLinearGradientEndColor);
  }
}
