package com.cyletec.model.domain.campaign;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;

import com.cyletec.data.json.ColorDeserializer;
import com.cyletec.data.json.ColorSerializer;
import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.UriDeserializer;
import com.cyletec.internal.UriSerializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * A campaign community with its title, text, category, subscription status, logos and background.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Immutable
public class Community implements Parcelable {

  public static final Creator<Community> CREATOR = new Creator<>() {
    @Override
    public Community createFromParcel(Parcel parcel) {
      return new Community(parcel);
    }

    @Override
    public Community[] newArray(int size) {
      return new Community[size];
    }
  };

  @JsonProperty("id")
  private final String id;
  @JsonProperty("title")
  private final String title;
  @JsonProperty("text")
  private final String text;
  /**
   * Kept only for the deprecated getters. The constructor copies the same string into title, so
   * name and title always start equal.
   */
  @Deprecated(forRemoval = true)
  @JsonProperty("name")
  private final String name;
  /**
   * The constructor copies the same string into text, so description and text always hold the same
   * value.
   */
  @Deprecated(forRemoval = true)
  @JsonProperty("description")
  private final String description;
  @JsonProperty("category")
  private final String category;
  @JsonProperty("status")
  private final SubscriptionStatus status;
  @JsonProperty("logo")
  @JsonDeserialize(using = UriDeserializer.class)
  @JsonSerialize(using = UriSerializer.class)
  private final Uri logo;
  @JsonProperty("logoAlternative")
  @JsonDeserialize(using = UriDeserializer.class)
  @JsonSerialize(using = UriSerializer.class)
  private final Uri logoAlternative;
  @JsonProperty("terms")
  @JsonDeserialize(using = UriDeserializer.class)
  @JsonSerialize(using = UriSerializer.class)
  private final Uri terms;
  @JsonProperty("backgroundImage")
  @JsonDeserialize(using = UriDeserializer.class)
  @JsonSerialize(using = UriSerializer.class)
  private final Uri backgroundImage;
  @JsonProperty("backgroundImageAlternative")
  @JsonDeserialize(using = UriDeserializer.class)
  @JsonSerialize(using = UriSerializer.class)
  private final Uri backgroundImageAlternative;
  @JsonProperty("backgroundColor")
  @JsonDeserialize(using = ColorDeserializer.class)
  @JsonSerialize(using = ColorSerializer.class)
  private final int backgroundColor;

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // The order must match the Parcel constructor exactly, including terms before status. Uri
    // fields are written inline, so a null Uri is written as Uri.EMPTY. The status is stored by
    // ordinal, so reordering SubscriptionStatus changes how values already in a Parcel are read.
    parcel.writeString(this.id);
    parcel.writeString(this.name);
    parcel.writeString(this.description);
    parcel.writeString(this.title);
    parcel.writeString(this.text);
    parcel.writeString(this.category);
    orEmpty(this.terms).writeToParcel(parcel, flags);
    parcel.writeInt(this.status.ordinal());
    orEmpty(this.logo).writeToParcel(parcel, flags);
    orEmpty(this.logoAlternative).writeToParcel(parcel, flags);
    orEmpty(this.backgroundImage).writeToParcel(parcel, flags);
    orEmpty(this.backgroundImageAlternative).writeToParcel(parcel, flags);
    parcel.writeInt(this.backgroundColor);
  }

  /**
   * Defines the defaults that NON_DEFAULT inclusion compares against: empty strings, a null
   * description, UNKNOWN, Uri.EMPTY and color 0 are omitted from JSON.
   */
  private Community() {
    this("", "", null, "", SubscriptionStatus.UNKNOWN, Uri.EMPTY, Uri.EMPTY, Uri.EMPTY, Uri.EMPTY,
        Uri.EMPTY, 0);
  }

  /**
   * id, name, title and category must be non-null, and a null value throws. description and text
   * may be null.
   */
  private Community(Parcel parcel) {
    this.id = Objects.requireNonNull(parcel.readString());
    this.name = Objects.requireNonNull(parcel.readString());
    this.description = parcel.readString();
    this.title = Objects.requireNonNull(parcel.readString());
    this.text = parcel.readString();
    this.category = Objects.requireNonNull(parcel.readString());
    this.terms = ParcelUtils.readParcelableNonNull(parcel, Uri.CREATOR);
    this.status = ParcelUtils.readEnum(parcel, SubscriptionStatus.values());
    this.logo = ParcelUtils.readParcelableNonNull(parcel, Uri.CREATOR);
    this.logoAlternative = ParcelUtils.readParcelableNonNull(parcel, Uri.CREATOR);
    this.backgroundImage = ParcelUtils.readParcelableNonNull(parcel, Uri.CREATOR);
    this.backgroundImageAlternative = ParcelUtils.readParcelableNonNull(parcel, Uri.CREATOR);
    this.backgroundColor = parcel.readInt();
  }

  /**
   * title and text are not passed separately; they always mirror name and description.
   */
  protected Community(String id, String name, String description, String category,
                      SubscriptionStatus status, Uri terms, Uri logo, Uri logoAlternative,
                      Uri backgroundImage, Uri backgroundImageAlternative, int backgroundColor) {
    this.id = id;
    this.name = name;
    this.description = description;
    this.title = name;
    this.text = description;
    this.terms = terms;
    this.status = status;
    this.category = category;
    this.logo = logo;
    this.logoAlternative = logoAlternative;
    this.backgroundImage = backgroundImage;
    this.backgroundImageAlternative = backgroundImageAlternative;
    this.backgroundColor = backgroundColor;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    Community community = (Community) object;
    // name, description and category are left out of both equals and hashCode, so two communities
    // differing only in category are equal. Only text may be null here and a null Uri compares as
    // Uri.EMPTY; the other fields are dereferenced.
    return id.equals(community.id) && title.equals(community.title)
        && Objects.equals(text, community.text) && orEmpty(terms).equals(orEmpty(community.terms))
        && (status == community.status) && orEmpty(logo).equals(orEmpty(community.logo))
        && orEmpty(logoAlternative).equals(orEmpty(community.logoAlternative))
        && orEmpty(this.backgroundImage).equals(orEmpty(community.backgroundImage))
        && orEmpty(this.backgroundImageAlternative)
            .equals(orEmpty(community.backgroundImageAlternative))
        && this.backgroundColor == community.backgroundColor;
  }

  public int getBackgroundColor() {
    return backgroundColor;
  }

  public Uri getBackgroundImage() {
    return backgroundImage;
  }

  public Uri getBackgroundImageAlternative() {
    return this.backgroundImageAlternative;
  }

  public String getCategory() {
    return category;
  }

  /**
   * @deprecated Use {@link #getText()}, which supports HTML markup.
   */
  @Deprecated(forRemoval = true)
  public String getDescription() {
    return this.description;
  }

  public String getId() {
    return id;
  }

  public Uri getLogo() {
    return logo;
  }

  public Uri getLogoAlternative() {
    return this.logoAlternative;
  }

  /**
   * @deprecated Use {@link #getTitle()}, which supports HTML markup.
   */
  @Deprecated(forRemoval = true)
  public String getName() {
    return this.name;
  }

  /**
   * @return The subscription status of the {@code Community}.
   */
  public SubscriptionStatus getStatus() {
    return this.status;
  }

  public Uri getTerms() {
    return terms;
  }

  /**
   * @return the body text of the {@code Community}, or {@code null} if there is none. May contain
   *     HTML markup.
   * @see Builder#withText(String)
   */
  public SpannableString getText() {
    // A missing body returns null rather than an empty span, so callers must check.
    if (this.text == null) {
      return null;
    }

    // Parses the HTML again and returns a new object on every call. Legacy mode separates
    // block-level elements with two newlines.
    return new SpannableString(Html.fromHtml(this.text, Html.FROM_HTML_MODE_LEGACY));
  }

  /**
   * @return the title of the {@code Community}. May contain HTML markup.
   */
  public SpannableString getTitle() {
    // Unlike getText(), there is no null check; build() rejects a null title.
    return new SpannableString(Html.fromHtml(this.title, Html.FROM_HTML_MODE_LEGACY));
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, title, text, orEmpty(terms), status, orEmpty(logo),
        orEmpty(logoAlternative), orEmpty(backgroundImage), orEmpty(backgroundImageAlternative),
        backgroundColor);
  }

  private static Uri orEmpty(final Uri uri) {
    return uri == null ? Uri.EMPTY : uri;
  }

  /**
   * The Uri fields default to Uri.EMPTY and the status to UNKNOWN, so the Parcel write does not
   * meet null unless a setter passes null.
   */
  public static class Builder {
    private final String id;
    private String title;
    private String text;
    private String category;
    private SubscriptionStatus status = SubscriptionStatus.UNKNOWN;
    private Uri termsAndConditions = Uri.EMPTY;
    private Uri logo = Uri.EMPTY;
    private Uri logoAlternative = Uri.EMPTY;
    private int backgroundColor;
    private Uri backgroundImage = Uri.EMPTY;
    private Uri backgroundImageAlternative = Uri.EMPTY;

    public Builder(String id) {
      this.id = id;
    }

    /**
     * @return a community with the given parameters.
     * @throws IllegalArgumentException if the title or the category is missing.
     */
    public Community build() {
      // Only title and category are checked. id, text and the Uri fields are not validated.
      if (this.title == null) {
        throw new IllegalArgumentException("Community title must be provided");
      }
      if (category == null) {
        throw new IllegalArgumentException("Community category must be provided");
      }
      return new Community(id, this.title, this.text, category, status, termsAndConditions, logo,
          this.logoAlternative, backgroundImage, this.backgroundImageAlternative, backgroundColor);
    }

    /**
     * A community can use a color for custom background. Use this method to provide it.
     * @param color ARGB color value to use.
     */
    public Builder withBackground(int color) {
      // Color and image backgrounds are independent, and both may be set.
      this.backgroundColor = color;
      return this;
    }

    /**
     * A community can use an image for custom background. Use this method to provide it.
     * @param backgroundImage URI of the image to be used.
     */
    public Builder withBackground(Uri backgroundImage) {
      this.backgroundImage = backgroundImage;
      return this;
    }

    /**
     * A community can use an image for custom background. Use this method to provide it.
     * @param backgroundImage URI of the image to be used.
     * @param backgroundImageAlternative URI of the alternative background image.
     */
    public Builder withBackground(Uri backgroundImage, Uri backgroundImageAlternative) {
      // The alternative is set before delegating. The one-argument overload leaves any earlier
      // alternative in place.
      this.backgroundImageAlternative = backgroundImageAlternative;

      return withBackground(backgroundImage);
    }

    /**
     * @param category The category this community lists itself under.
     */
    public Builder withCategory(String category) {
      this.category = category;
      return this;
    }

    /**
     * @param logo URI of the logo image to be used.
     */
    public Builder withLogo(Uri logo) {
      this.logo = logo;
      return this;
    }

    /**
     * @param logo URI of the logo image to be used.
     * @param logoAlternative URI of the alternative logo image.
     */
    public Builder withLogo(Uri logo, Uri logoAlternative) {
      // Same pattern as withBackground: the one-argument withLogo keeps any earlier alternative
      // logo.
      this.logoAlternative = logoAlternative;

      return withLogo(logo);
    }

    /**
     * A community can have a description, not just a name. Use this method to provide
     * both the name and the description.
     * @param title The (optionally HTML-encoded) title of the community.
     * @param text The (optionally HTML-encoded) body text of the community.
     * @deprecated Use {@link #withTitle(String)} and {@link #withText(String)} respectively.
     */
    @Deprecated(forRemoval = true)
    public Builder withName(String title, String text) {
      // Sets the body text, then delegates the title; calling withName(title) alone keeps any
      // earlier text.
      this.text = text;

      return withName(title);
    }

    /**
     * @param title The (optionally HTML-encoded) title of the community.
     * @deprecated Use {@link #withTitle(String)}.
     */
    @Deprecated(forRemoval = true)
    public Builder withName(String title) {
      this.title = title;
      return this;
    }

    /**
     * @param subscriptionStatus The subscription status of the community.
     */
    public Builder withSubscriptionStatus(SubscriptionStatus subscriptionStatus) {
      this.status = subscriptionStatus;
      return this;
    }

    /**
     * @param termsAndConditions The URI of the community's terms and conditions.
     */
    public Builder withTermsAndConditionsLink(Uri termsAndConditions) {
      this.termsAndConditions = termsAndConditions;
      return this;
    }

    /**
     * Sets the body text of the community. May contain HTML markup.
     *
     * @param text The (optionally HTML-encoded) body text of the community.
     */
    public Builder withText(String text) {
      this.text = text;

      return this;
    }

    /**
     * Sets the title of the community. May contain HTML markup.
     * @param title The (optionally HTML-encoded) title of the community.
     * @see #withText(String)
     */
    public Builder withTitle(String title) {
      this.title = title;

      return this;
    }
  }
}
