package com.cyletec.model.domain.feed.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Holds the transit guidance content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Deprecated
@Immutable
public class CoreNavigationTransitGuidanceContent implements Parcelable {

  public static final Parcelable.Creator<CoreNavigationTransitGuidanceContent> CREATOR =
      new Parcelable.Creator<>() {

        @Override
        public CoreNavigationTransitGuidanceContent createFromParcel(final Parcel in) {
          return new CoreNavigationTransitGuidanceContent(in);
        }

        @Override
        public CoreNavigationTransitGuidanceContent[] newArray(final int size) {
          return new CoreNavigationTransitGuidanceContent[size];
        }
      };

  /**
   * The title text for the guidance core nudge.
   */
  @JsonProperty("titleText")
  @SerializedName("titleText")
  private final String titleText;

  /**
   * The value text for the guidance core nudge.
   */
  @JsonProperty("valueText")
  @SerializedName("valueText")
  private final String valueText;

  /**
   * Either string may be null in the parcel.
   */
  private CoreNavigationTransitGuidanceContent(final Parcel in) {
    super();

    titleText = in.readString();
    valueText = in.readString();
  }

  /**
   * Creator of the class.
   *
   * @param titleText The title text
   * @param valueText The value text
   */
  public CoreNavigationTransitGuidanceContent(
      final String titleText, final String valueText) {
    super();

    // No null check here. A null titleText or valueText is kept as is.
    this.titleText = titleText;
    this.valueText = valueText;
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

    final CoreNavigationTransitGuidanceContent content = (CoreNavigationTransitGuidanceContent) obj;
    // Compares both fields, allowing null titleText and valueText.
    return Objects.equals(titleText, content.titleText)
        && Objects.equals(valueText, content.valueText);
  }

  /**
   * Gets the title text of the content.
   *
   * @return The title text of the content
   */
  public String getTitleText() {
    return titleText;
  }

  /**
   * Gets the value text of the content.
   *
   * @return The value text of the content
   */
  public String getValueText() {
    return valueText;
  }

  @Override
  public int hashCode() {
    return Objects.hash(titleText, valueText);
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // The order must match the Parcel constructor: titleText first, then valueText.
    dest.writeString(titleText);
    dest.writeString(valueText);
  }
}
