package com.cyletec.model.domain.feed.content;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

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
 * Nudge content of a feed item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Deprecated
@Immutable
public class FeedItemNudgeContent implements Parcelable {

  public static final Parcelable.Creator<FeedItemNudgeContent> CREATOR =
      new Parcelable.Creator<>() {

        @Override
        public FeedItemNudgeContent createFromParcel(final Parcel in) {
          return new FeedItemNudgeContent(in);
        }

        @Override
        public FeedItemNudgeContent[] newArray(final int size) {
          return new FeedItemNudgeContent[size];
        }
      };

  /**
   * The nudge text.
   */
  @JsonProperty("text")
  @SerializedName("text")
  private final String text;

  /**
   * The nudge type.
   */
  @JsonProperty("type")
  @SerializedName("type")
  private final NudgeType type;

  /**
   * The URL to the image.
   */
  @JsonProperty("imageUrl")
  @JsonDeserialize(using = UriDeserializer.class)
  @JsonSerialize(using = UriSerializer.class)
  @JsonAdapter(UriJsonAdapter.class)
  @SerializedName("imageUrl")
  private final Uri imageUri;

  /**
   * The URL to the detail page.
   */
  @JsonProperty("detailUrl")
  @JsonDeserialize(using = UriDeserializer.class)
  @JsonSerialize(using = UriSerializer.class)
  @JsonAdapter(UriJsonAdapter.class)
  @SerializedName("detailUrl")
  private final Uri detailUri;

  /**
   * The detail content.
   */
  @JsonProperty("detailContent")
  @SerializedName("detailContent")
  private final String detailContent;

  /**
   * The id of the nudge item this content was taken from.
   */
  @JsonProperty("originalNudgeItemId")
  @SerializedName("originalNudgeItemId")
  private final String originalNudgeItemId;

  /**
   * Private no-arg constructor for the JSON libraries. Absent keys stay null, the type UNKNOWN.
   */
  private FeedItemNudgeContent() {
    this(null, NudgeType.UNKNOWN);
  }

  private FeedItemNudgeContent(final Parcel in) {
    super();

    text = in.readString();
    type = ParcelUtils.readNullableEnum(in, NudgeType.values());
    imageUri = ParcelUtils.readParcelable(in, Uri.CREATOR);
    detailUri = ParcelUtils.readParcelable(in, Uri.CREATOR);
    detailContent = in.readString();
    originalNudgeItemId = in.readString();
  }

  /**
   * Creates nudge content with only a text and a type.
   *
   * @param text The nudge text
   * @param type The nudge type
   */
  public FeedItemNudgeContent(final String text, final NudgeType type) {
    this(text, type, null, null, null, null);
  }

  /**
   * Creator of the class.
   *
   * @param text The nudge text
   * @param type The nudge type
   * @param imageUri The URL to the image
   * @param detailUri The URL to the detail page
   * @param detailContent The detail content
   * @param originalNudgeItemId The id of the nudge item this content was taken from
   */
  public FeedItemNudgeContent(
      final String text,
      final NudgeType type,
      final Uri imageUri,
      final Uri detailUri,
      final String detailContent,
      final String originalNudgeItemId) {
    super();

    this.text = text;
    this.type = type;
    this.imageUri = imageUri;
    this.detailUri = detailUri;
    this.detailContent = detailContent;
    this.originalNudgeItemId = originalNudgeItemId;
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

    final FeedItemNudgeContent content = (FeedItemNudgeContent) obj;
    return Objects.equals(text, content.text)
        && type == content.type
        && Objects.equals(imageUri, content.imageUri)
        && Objects.equals(detailUri, content.detailUri)
        && Objects.equals(detailContent, content.detailContent)
        && Objects.equals(originalNudgeItemId, content.originalNudgeItemId);
  }

  public String getDetailContent() {
    return detailContent;
  }

  public Uri getDetailUri() {
    return detailUri;
  }

  public Uri getImageUri() {
    return imageUri;
  }

  public String getOriginalNudgeItemId() {
    return originalNudgeItemId;
  }

  public String getText() {
    return text;
  }

  public NudgeType getType() {
    return type;
  }

  @Override
  public int hashCode() {
    return Objects.hash(text, type, imageUri, detailUri, detailContent, originalNudgeItemId);
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // Same order as the Parcel constructor.
    dest.writeString(text);
    ParcelUtils.writeEnum(dest, type);
    ParcelUtils.writeParcelable(dest, flags, imageUri);
    ParcelUtils.writeParcelable(dest, flags, detailUri);
    dest.writeString(detailContent);
    dest.writeString(originalNudgeItemId);
  }
}
