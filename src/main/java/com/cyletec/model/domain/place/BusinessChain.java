/*
 * Describes a business chain brand: an id, a name, an optional community id, three image URIs and
 * three integer colors, mapped to and from JSON by custom adapters. The main constructor replaces
 * any null URI with Uri.EMPTY, and Builder is the public way to reach it, with colors defaulting
 * to 0. equals, hashCode and writeToParcel also pass URIs through orEmpty, so a null URI and
 * Uri.EMPTY behave the same. The Parcel layout is id, name, community id, the three URIs, then the
 * three colors.
 */
package com.cyletec.model.domain.place;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.data.json.ColorDeserializer;
import com.cyletec.data.json.ColorSerializer;
import com.cyletec.internal.ColorJsonAdapter;
import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.UriDeserializer;
import com.cyletec.internal.UriJsonAdapter;
import com.cyletec.internal.UriSerializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * A business chain (brand) with its icons, logo and colors.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class BusinessChain implements Parcelable {
  private static final String DEPRECATION = "deprecation";
  /**
   * Android recreates chains through this field; createFromParcel delegates to the private Parcel
   * constructor.
   */
  public static final Creator<BusinessChain> CREATOR = new Creator<>() {
    @Override
    public BusinessChain createFromParcel(final Parcel source) {
      return new BusinessChain(source);
    }

    @Override
    public BusinessChain[] newArray(final int size) {
      return new BusinessChain[size];
    }
  };

  /** Id of the business chain. */
  @SerializedName("id")
  @JsonProperty("id")
  private final String id;

  /** Brand name for the business chain. */
  @SerializedName("name")
  @JsonProperty("name")
  private final String name;

  /** Community id of the business chain. */
  @SerializedName("communityId")
  @JsonProperty("communityId")
  private final String communityId;

  /** The icon used for the business chain. */
  @SerializedName("icon")
  @JsonDeserialize(using = UriDeserializer.class)
  @JsonSerialize(using = UriSerializer.class)
  @com.google.gson.annotations.JsonAdapter(UriJsonAdapter.class)
  @JsonProperty("icon")
  private final Uri icon;

  /** The alternate icon used for the business chain. */
  @SerializedName("alternateIcon")
  @JsonDeserialize(using = UriDeserializer.class)
  @JsonSerialize(using = UriSerializer.class)
  @com.google.gson.annotations.JsonAdapter(UriJsonAdapter.class)
  @JsonProperty("alternateIcon")
  private final Uri alternateIcon;

  /** Logo for the business chain. */
  @SerializedName("logo")
  @JsonDeserialize(using = UriDeserializer.class)
  @JsonSerialize(using = UriSerializer.class)
  @com.google.gson.annotations.JsonAdapter(UriJsonAdapter.class)
  @JsonProperty("logo")
  private final Uri logo;

  /** Brand color for the business chain as an integer. */
  @SerializedName("brandColor")
  @JsonDeserialize(using = ColorDeserializer.class)
  @JsonSerialize(using = ColorSerializer.class)
  @com.google.gson.annotations.JsonAdapter(ColorJsonAdapter.class)
  @JsonProperty("brandColor")
  private final int brandColor;

  /** Text color for the business chain as an integer. */
  @SerializedName("textColor")
  @JsonDeserialize(using = ColorDeserializer.class)
  @JsonSerialize(using = ColorSerializer.class)
  @com.google.gson.annotations.JsonAdapter(ColorJsonAdapter.class)
  @JsonProperty("textColor")
  private final int textColor;

  /** Alternate text color for the business chain as an integer. */
  @SerializedName("alternateTextColor")
  @JsonDeserialize(using = ColorDeserializer.class)
  @JsonSerialize(using = ColorSerializer.class)
  @com.google.gson.annotations.JsonAdapter(ColorJsonAdapter.class)
  @JsonProperty("alternateTextColor")
  private final int alternateTextColor;

  /** Creates a business chain with empty id and name. */
  @SuppressWarnings("unused")
  private BusinessChain() {
    // Empty id and name, null URIs that the main constructor turns into Uri.EMPTY, and all three
    // colors set to 0.
    this("", "", null, null, null, null,
        0, 0, 0);
  }

  private BusinessChain(final Parcel source) {
    // A null id or name read here throws NullPointerException, so both must be non-null when the
    // chain is written for the round trip to succeed.
    this.id = Objects.requireNonNull(source.readString());
    this.name = Objects.requireNonNull(source.readString());
    this.communityId = source.readString();
    // The three URIs are read back in the order writeToParcel writes them: icon, alternate icon,
    // logo.
    this.icon = ParcelUtils.readParcelableNonNull(source, Uri.CREATOR);
    this.alternateIcon = ParcelUtils.readParcelableNonNull(source, Uri.CREATOR);
    this.logo = ParcelUtils.readParcelableNonNull(source, Uri.CREATOR);
    // Colors are plain ints, so 0 is stored and read like any other value.
    this.brandColor = source.readInt();
    this.textColor = source.readInt();
    this.alternateTextColor = source.readInt();
  }

  @Deprecated(forRemoval = true)
  public BusinessChain(final String id, final String businessChainName) {
    // Delegates with no community id, null URIs that become Uri.EMPTY, and 0 for all three colors.
    this(id, businessChainName, null, null, null, null, 0, 0, 0);
  }


  private BusinessChain(final String id, final String name, final String communityId, final Uri iconUri,
                        final Uri alternateIconUri, final Uri logoUri, final int brandColor, final int textColor,
                        final int alternateTextColor) {
    this.id = id;
    this.name = name;
    this.communityId = communityId;
    // Replacing null with Uri.EMPTY here means every chain built through the constructors holds
    // non-null URIs.
    this.icon = iconUri == null ? Uri.EMPTY : iconUri;
    this.alternateIcon = alternateIconUri == null ? Uri.EMPTY : alternateIconUri;
    this.logo = logoUri == null ? Uri.EMPTY : logoUri;
    this.brandColor = brandColor;
    this.textColor = textColor;
    this.alternateTextColor = alternateTextColor;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final BusinessChain that = (BusinessChain) o;
    // id and name are dereferenced directly, and a null URI compares as Uri.EMPTY. communityId is
    // compared null-safely.
    return this.id.equals(that.id) && this.name.equals(that.name) && Objects.equals(this.communityId,
        that.communityId) && orEmpty(this.icon).equals(orEmpty(that.icon))
        && orEmpty(this.alternateIcon).equals(orEmpty(that.alternateIcon))
        && orEmpty(this.logo).equals(orEmpty(that.logo)) && this.brandColor == that.brandColor
        && this.textColor == that.textColor
        && this.alternateTextColor == that.alternateTextColor;
  }

  public Uri getAlternateIcon() {
    return this.alternateIcon;
  }

  public int getAlternateTextColor() {
    return this.alternateTextColor;
  }

  public int getBrandColor() {
    return this.brandColor;
  }

  public String getCommunityId() {
    return this.communityId;
  }

  public Uri getIcon() {
    return this.icon;
  }

  public String getId() {
    return this.id;
  }

  public Uri getLogo() {
    return this.logo;
  }

  public String getName() {
    return this.name;
  }

  public int getTextColor() {
    return this.textColor;
  }

  @Override
  public int hashCode() {
    // Uses the same orEmpty mapping as equals, so chains that compare equal also hash the same.
    return Objects.hash(this.id, this.name, this.communityId, orEmpty(this.icon), orEmpty(this.alternateIcon),
        orEmpty(this.logo), this.brandColor, this.textColor, this.alternateTextColor);
  }

  /**
   * Maps null to Uri.EMPTY so that equals, hashCode and writeToParcel treat a missing URI and an
   * empty one alike.
   */
  private static Uri orEmpty(final Uri uri) {
    return uri == null ? Uri.EMPTY : uri;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    dest.writeString(this.id);
    dest.writeString(this.name);
    dest.writeString(this.communityId);
    // Written without a null marker, so a null URI is written as Uri.EMPTY.
    orEmpty(this.icon).writeToParcel(dest, flags);
    orEmpty(this.alternateIcon).writeToParcel(dest, flags);
    orEmpty(this.logo).writeToParcel(dest, flags);
    dest.writeInt(this.brandColor);
    dest.writeInt(this.textColor);
    dest.writeInt(this.alternateTextColor);
  }

  /**
   * Collects optional values before build. The id and name are fixed when the builder is created,
   * and the other fields start as null or 0.
   */
  public static class Builder {
    private final String id;
    private final String name;

    private String communityId;
    private Uri icon;
    private Uri alternateIcon;
    private Uri logo;
    private int brandColor = 0;
    private int textColor = 0;
    private int alternateTextColor = 0;

    public Builder(final String id, final String name) {
      this.id = id;
      this.name = name;
    }

    public BusinessChain build() {
      // Each call creates a new chain from the current builder state, so one builder can produce
      // several chains; any null URI becomes Uri.EMPTY in the constructor.
      return new BusinessChain(this.id, this.name, this.communityId, this.icon, this.alternateIcon, this.logo,
          this.brandColor, this.textColor, this.alternateTextColor);
    }

    public Builder withBrandColor(final int brandColor) {
      this.brandColor = brandColor;
      return this;
    }

    public Builder withCommunityId(final String communityId) {
      this.communityId = communityId;
      return this;
    }

    public Builder withIcon(final Uri icon) {
      this.icon = icon;
      // Clears any alternate icon set earlier: withIcon(a, b) followed by withIcon(c) leaves icon
      // c and alternate icon Uri.EMPTY.
      this.alternateIcon = Uri.EMPTY;
      return this;
    }

    public Builder withIcon(final Uri color, final Uri monochrome) {
      // Sets both icons at once; either may be null, and build then stores it as Uri.EMPTY.
      this.icon = color;
      this.alternateIcon = monochrome;
      return this;
    }

    public Builder withLogo(final Uri logo) {
      this.logo = logo;
      return this;
    }

    public Builder withTextColor(final int textColor) {
      // Leaves alternateTextColor at its current value, which is 0 unless the two-argument
      // overload set it.
      this.textColor = textColor;
      return this;
    }

    public Builder withTextColor(final int textColor, final int alternateTextColor) {
      this.textColor = textColor;
      this.alternateTextColor = alternateTextColor;
      return this;
    }
  }
}
