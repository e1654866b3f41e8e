/*
 * Writes values to an Android Parcel and reads them back. Each reader must consume exactly what
 * its matching writer produced, in the same order, because the parcel is a flat stream. Nullable
 * values are written as a presence byte (0 or 1) followed by the value only when the byte is 1.
 * The NonNull variants write no marker byte, so they must be paired only with each other.
 */
package com.cyletec.internal;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.time.Instant;

/**
 * Helpers for writing nullable values, instants and enums to parcels and reading them back.
 */
public final class ParcelUtils {

  /**
   * On API 33 and above, the class-checked overload is used; older versions fall back to the
   * untyped overload with the same class loader.
   */
  public static <T extends Parcelable> T readParcelableByClass(Parcel parcel, Class<T> cls) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      return parcel.readParcelable(cls.getClassLoader(), cls);
    } else {
      return parcel.readParcelable(cls.getClassLoader());
    }
  }

  /**
   * For example, null writes only byte 0, and 3.5 writes byte 1 and then the double 3.5.
   */
  public static void writeDouble(Parcel parcel, Double latitude) {
    if (latitude == null) {
      parcel.writeByte((byte) (0 & 0xFF));
    } else {
      parcel.writeByte((byte) (1 & 0xFF));
      parcel.writeDouble(latitude);

    }
  }

  public static Double readDouble(Parcel parcel) {
    Double value;
    // Any non-zero marker is read as present, matching the 1 that the writer emits.
    if (parcel.readByte() == 0) {
      value = null;
    } else {
      value = parcel.readDouble();
    }

    return value;
  }

  public static Float readFloat(Parcel parcel) {
    Float value;
    if (parcel.readByte() == 0) {
      value = null;
    } else {
      value = parcel.readFloat();
    }

    return value;
  }

  public static void writeFloat(Parcel parcel, Float value) {
    if (value == null) {
      parcel.writeByte((byte) (0 & 0xFF));
    } else {
      parcel.writeByte((byte) (1 & 0xFF));
      parcel.writeFloat(value);
    }
  }

  public static void writeLong(Parcel parcel, Long latitude) {
    if (latitude == null) {
      parcel.writeByte((byte) (0 & 0xFF));
    } else {
      parcel.writeByte((byte) (1 & 0xFF));
      parcel.writeLong(latitude);

    }
  }

  public static Long readLong(Parcel parcel) {
    Long value;
    if (parcel.readByte() == 0) {
      value = null;
    } else {
      value = parcel.readLong();
    }

    return value;
  }

  public static void writeInteger(Parcel parcel, Integer integer) {
    if (integer == null) {
      parcel.writeByte((byte) (0 & 0xFF));
    } else {
      parcel.writeByte((byte) (1 & 0xFF));
      parcel.writeInt(integer);
    }
  }

  public static Integer readInteger(Parcel parcel) {
    Integer value;
    if (parcel.readByte() == 0) {
      value = null;
    } else {
      value = parcel.readInt();
    }

    return value;
  }

  public static Instant readInstant(Parcel parcel) {
    Instant instant;
    if (parcel.readByte() == (byte) 0) {
      instant = null;
    } else {
      // Reads the epoch seconds first and the nanosecond part second. For example, 1.5 seconds
      // after the epoch is stored as 1 and 500000000.
      instant = Instant.ofEpochSecond(parcel.readLong(), parcel.readInt());
    }

    return instant;
  }

  public static Instant readInstantNonNull(Parcel parcel) {
    return Instant.ofEpochSecond(parcel.readLong(), parcel.readInt());
  }

  /**
   * Writes the seconds and nanoseconds separately so no precision is lost. The field order must
   * match readInstant.
   */
  public static void writeInstant(Parcel parcel, Instant instant) {
    if (instant == null) {
      parcel.writeByte((byte) (0 & 0xFF));
    } else {
      parcel.writeByte((byte) (1 & 0xFF));
      parcel.writeLong(instant.getEpochSecond());
      parcel.writeInt(instant.getNano());
    }
  }

  public static void writeInstantNonNull(Parcel parcel, Instant instant) {
    parcel.writeLong(instant.getEpochSecond());
    parcel.writeInt(instant.getNano());
  }

  /**
   * Uses the platform boolean pair from API 29 on and a single byte before that. Both sides take
   * the same branch on a given device, so the reader and writer stay in step.
   */
  public static boolean readBoolean(Parcel parcel) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      return parcel.readBoolean();
    } else {
      return parcel.readByte() != 0;
    }
  }

  public static void writeBoolean(Parcel parcel, boolean isEnabled) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      parcel.writeBoolean(isEnabled);
    } else {
      parcel.writeByte((byte) (isEnabled ? 1 : 0));
    }
  }

  /**
   * The parcelable's own writeToParcel writes its fields directly after the marker, so
   * readParcelable must be given that type's Creator.
   */
  public static <T extends Parcelable> void writeParcelable(Parcel parcel, int flags, T parcelable) {
    if (parcelable == null) {
      parcel.writeByte((byte) (0 & 0xFF));
    } else {
      parcel.writeByte((byte) (1 & 0xFF));
      parcelable.writeToParcel(parcel, flags);
    }
  }

  public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
    if (parcel.readByte() == 0) {
      return null;
    } else {
      return creator.createFromParcel(parcel);
    }
  }

  public static <T extends Parcelable> T readParcelableNonNull(Parcel parcel, Parcelable.Creator<T> creator) {
    return creator.createFromParcel(parcel);
  }

  public static <T extends Enum<T>> void writeEnum(Parcel parcel, T value) {
    // Null is written as -1 and any other value as its ordinal. For example, the third constant is
    // written as 2.
    parcel.writeInt(value == null ? -1 : value.ordinal());
  }

  @SafeVarargs
  public static <T extends Enum<T>> T readNullableEnum(Parcel parcel, T... values) {
    int ordinal = parcel.readInt();
    if (ordinal < 0) {
      return null;
    }

    return values[ordinal];
  }

  @SafeVarargs
  public static <T extends Enum<T>> T readEnum(Parcel parcel, T... values) {
    // Has no null marker, so a -1 written by writeEnum for null throws
    // ArrayIndexOutOfBoundsException here.
    return values[parcel.readInt()];
  }

  /**
   * Instances of this utility class should not be created.
   */
  private ParcelUtils() {
  }
}
