/*
 * Describes a fill that is exactly one of an image, a solid color, a gradient or nothing, marked
 * by its ContentType. The Builder tracks whichever setter last chose a type, and build keeps only
 * that type's value, zeroing the rest, or returns the shared NONE fill when no type was chosen.
 * Instances move as JSON through custom Uri, color and gradient (de)serializers, and through a
 * Parcel whose write and read order must match. The gradient array is copied on the way in and on
 * the way out, so changing the caller's array or the returned one leaves the fill unchanged.
 */
package com.cyletec.model.domain.campaign;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.data.json.ColorDeserializer;
import com.cyletec.data.json.ColorSerializer;
import com.cyletec.data.json.GradientDeserializer;
import com.cyletec.data.json.GradientSerializer;
import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.UriDeserializer;
import com.cyletec.internal.UriSerializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Arrays;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * A FillContent object that holds the information of an image, a color or a gradient.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Immutable
public class FillContent implements Parcelable {
  /**
   * Made by the private no-arg constructor, so its gradient is an empty array from the empty
   * varargs, not null.
   */
  public static final FillContent NONE = new FillContent();
  public static final Creator<FillContent> CREATOR = new Creator<FillContent>() {
    @Override
    public FillContent createFromParcel(Parcel parcel) {
      return new FillContent(parcel);
    }

    @Override
    public FillContent[] newArray(int size) {
      return new FillContent[size];
    }
  };

  @JsonProperty("type")
  private final ContentType type;
  @JsonProperty("image")
  @JsonDeserialize(using = UriDeserializer.class)
  @JsonSerialize(using = UriSerializer.class)
  private final Uri image;
  @JsonProperty("color")
  @JsonDeserialize(using = ColorDeserializer.class)
  @JsonSerialize(using = ColorSerializer.class)
  private final int color;
  @JsonProperty("gradient")
  @JsonDeserialize(using = GradientDeserializer.class)
  @JsonSerialize(using = GradientSerializer.class)
  private final int[] gradient;

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // The order type, image, color, gradient must match the Parcel constructor. Type is stored by
    // ordinal, so reordering ContentType changes how existing parcels are read; a null image is
    // written as Uri.EMPTY and reads back as EMPTY.
    parcel.writeInt(this.type.ordinal());
    (this.image == null ? Uri.EMPTY : this.image).writeToParcel(parcel, flags);
    parcel.writeInt(this.color);
    parcel.writeIntArray(this.gradient);
  }

  private FillContent() {
    this(ContentType.NONE, Uri.EMPTY, 0);
  }

  private FillContent(Parcel parcel) {
    this.type = ParcelUtils.readEnum(parcel, ContentType.values());
    this.image = ParcelUtils.readParcelableNonNull(parcel, Uri.CREATOR);
    this.color = parcel.readInt();
    // Fails at once if the parcel held a null array in this slot.
    this.gradient = Objects.requireNonNull(parcel.createIntArray());
  }

  private FillContent(ContentType type, Uri image, int color, int... gradient) {
    this.type = type;
    this.image = image;
    this.color = color;
    // Copies the varargs array so later writes to the caller's array do not reach this fill; with
    // no gradient argument this is an empty array.
    this.gradient = gradient.clone();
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
    FillContent that = (FillContent) object;
    // The gradient is compared by contents, and hashCode uses Arrays.hashCode to stay consistent
    // with this.
    return type.equals(that.type) && Objects.equals(image, that.image)
        && Objects.equals(color, that.color) && Arrays.equals(gradient, that.gradient);
  }

  public int getColor() {
    return color;
  }

  public int[] getGradient() {
    return this.gradient.clone();
  }

  public Uri getImage() {
    return image;
  }

  public ContentType getType() {
    return type;
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, image, color, Arrays.hashCode(gradient));
  }

  public static class Builder {
    private ContentType type = ContentType.NONE;
    private Uri image;
    private int color;
    private int[] gradient;

    /**
     * @return a fill content with the given parameters.
     */
    public FillContent build() {
      // Only the selected type's value survives. For example, withColor(0xFF0000FF) followed by
      // withImage(uri) gives an IMAGE fill with color 0, because each qualifying setter overwrites
      // type.
      switch (type) {
        case IMAGE:
          return new FillContent(this.type, this.image, 0);
        case COLOR:
          return new FillContent(this.type, Uri.EMPTY, this.color);
        case GRADIENT:
          return new FillContent(this.type, Uri.EMPTY, 0, this.gradient);
        default:
          // Reached when no setter selected a type, for example when only withColor(0) was called.
          return NONE;
      }
    }

    /**
     * Sets a color fill; a color of 0 does not select the color type.
     * @param color ARGB color value to use.
     */
    public Builder withColor(int color) {
      this.color = color;
      if (color != 0) {
        this.type = ContentType.COLOR;
      }
      return this;
    }

    /**
     * Sets a gradient fill; it only selects the gradient type with more than one color.
     * @param gradient ARGB color values to use.
     */
    public Builder withGradient(int... gradient) {
      this.gradient = gradient.clone();
      // A one-color array is stored but leaves the type unchanged, so build ignores it unless
      // GRADIENT is selected.
      if (gradient.length > 1) {
        this.type = ContentType.GRADIENT;
      }
      return this;
    }

    /**
     * Sets an image fill.
     * @param image URI of the image to be used.
     */
    public Builder withImage(Uri image) {
      this.image = image;
      // Compares by reference with Uri.EMPTY, so only that constant leaves the type unchanged; a
      // null image still selects IMAGE.
      if (image != Uri.EMPTY) {
        this.type = ContentType.IMAGE;
      }
      return this;
    }
  }
}
