package com.cyletec.model.domain.feed.content;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.UriDeserializer;
import com.cyletec.internal.UriJsonAdapter;
import com.cyletec.internal.UriSerializer;
import com.fasterxml.jackson.annotation.JsonAlias;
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
 * Basic content of a feed item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Deprecated
@Immutable
public class FeedItemBasicContent implements Parcelable {

  public static final Parcelable.Creator<FeedItemBasicContent> CREATOR =
      new Parcelable.Creator<>() {

        @Override
        public FeedItemBasicContent createFromParcel(final Parcel in) {
          return new FeedItemBasicContent(in);
        }

        @Override
        public FeedItemBasicContent[] newArray(final int size) {
          return new FeedItemBasicContent[size];
        }
      };

  /**
   * The title text.
   */
  @JsonProperty("titleText")
  @SerializedName("titleText")
  private final String titleText;

  /**
   * The subtitle text.
   */
  @JsonProperty("subtitleText")
  @SerializedName("subtitleText")
  private final String subtitleText;

  /**
   * The detail text.
   */
  @JsonProperty("detailText")
  @SerializedName("detailText")
  private final String detailText;

  /**
   * The name of the image asset.
   */
  @JsonProperty("imageName")
  @SerializedName("imageName")
  private final String imageName;

  /**
   * The URL to the image.
   */
  @JsonAlias("imageURL")
  @JsonProperty("imageUrl")
  @JsonDeserialize(using = UriDeserializer.class)
  @JsonSerialize(using = UriSerializer.class)
  @JsonAdapter(UriJsonAdapter.class)
  @SerializedName(
      alternate = {"imageURL"},
      value = "imageUrl")
  private final Uri imageUri;

  /**
   * Private no-arg constructor for the JSON libraries. titleText gets an empty string. The rest
   * stay null when absent.
   */
  private FeedItemBasicContent() {
    this("", null, null, null, null);
  }

  private FeedItemBasicContent(final Parcel in) {
    super();

    // All four strings and imageUri may be null in the parcel.
    titleText = in.readString();
    subtitleText = in.readString();
    detailText = in.readString();
    imageName = in.readString();
    imageUri = ParcelUtils.readParcelable(in, Uri.CREATOR);
  }

  /**
   * Creator of the class.
   *
   * @param titleText The title text
   * @param subtitleText The subtitle text
   * @param detailText The detail text
   * @param imageName The name of the image asset
   * @param imageUri The URL to the image
   */
  public FeedItemBasicContent(
      final String titleText,
      final String subtitleText,
      final String detailText,
      final String imageName,
      final Uri imageUri) {
    super();

    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.detailText = detailText;
    this.imageName = imageName;
    // JSON reads the image link from either imageUrl or imageURL. Jackson and Gson both write it
    // back only as imageUrl.
    this.imageUri = imageUri;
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

    final FeedItemBasicContent content = (FeedItemBasicContent) obj;
    // Compares all fields, allowing a null titleText.
    return Objects.equals(titleText, content.titleText)
        && Objects.equals(subtitleText, content.subtitleText)
        && Objects.equals(detailText, content.detailText)
        && Objects.equals(imageName, content.imageName)
        && Objects.equals(imageUri, content.imageUri);
  }

  /**
   * Gets the detail text of the content.
   *
   * @return The detail text of the content
   */
  public String getDetailText() {
    return detailText;
  }

  /**
   * Gets the name of the image asset used by the content.
   *
   * @return The name of the image asset used by the content
   */
  public String getImageName() {
    return imageName;
  }

  /**
   * Gets the image URI of the content.
   *
   * @return The image uri of the content
   */
  public Uri getImageUri() {
    return imageUri;
  }

  /**
   * Gets the subtitle text of the content.
   *
   * @return The subtitle text of the content
   */
  public String getSubtitleText() {
    return subtitleText;
  }

  /**
   * Gets the title text of the content.
   *
   * @return The title text of the content
   */
  public String getTitleText() {
    return titleText;
  }

  @Override
  public int hashCode() {
    return Objects.hash(titleText, subtitleText, detailText, imageName, imageUri);
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // Keep this order in step with the Parcel constructor: titleText, subtitleText, detailText,
    // imageName, imageUri.
    dest.writeString(titleText);
    dest.writeString(subtitleText);
    dest.writeString(detailText);
    dest.writeString(imageName);
    // Paired with ParcelUtils.readParcelable on the read side. Change both together.
    ParcelUtils.writeParcelable(dest, flags, imageUri);
  }
}
