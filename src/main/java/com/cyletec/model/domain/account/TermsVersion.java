/*
 * Represents a terms version as two ints. It is parsed from a "major.minor" string by parse, which
 * is the JSON creator, and written back as that string by toString, which is the JSON value.
 * Versions are ordered numerically, by major and then by minor, and can also be passed through a
 * Parcel.
 */
package com.cyletec.model.domain.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Represents the version of the Terms and Conditions.
 * <p>
 * Uses a dot-separated format of [major version].[minor version].
 */
@Immutable
public class TermsVersion implements Comparable<TermsVersion>, Parcelable {
    public static final Parcelable.Creator<TermsVersion> CREATOR = new Parcelable.Creator<TermsVersion>() {
        @Override
        public TermsVersion createFromParcel(final Parcel in) {
            return new TermsVersion(in);
        }

        @Override
        public TermsVersion[] newArray(final int size) {
            return new TermsVersion[size];
        }
    };
    private final int majorVersion;
    private final int minorVersion;

    /**
     * Constructs the instance of {@link TermsVersion}.
     *
     * @param majorVersion the major version of the Terms.
     * @param minorVersion the minor version of the Terms.
     */
    public TermsVersion(final int majorVersion, final int minorVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    private TermsVersion(final Parcel in) {
        // The reads follow the order used in writeToParcel: major first, then minor.
        majorVersion = in.readInt();
        minorVersion = in.readInt();
    }

    @JsonCreator
    public static TermsVersion parse(final String version) {
        // The dot is escaped because split takes a regex, and a bare "." would match every
        // character. Split also drops trailing empty parts, so "2." yields one part and is
        // rejected below, while "2.1.3" yields three parts and is rejected as well.
        final String[] versionComponents = version.split("\\.");
        if (versionComponents.length != 2)
            throw new IllegalArgumentException("Incorrectly formatted terms version string: " + version);

        // Each part must be a plain integer; "2.x" or ".5" throws NumberFormatException here. For
        // example, "2.10" gives major 2 and minor 10.
        final int majorVersion = Integer.parseInt(versionComponents[0]);
        final int minorVersion = Integer.parseInt(versionComponents[1]);
        return new TermsVersion(majorVersion, minorVersion);
    }

    @Override
    public int compareTo(final TermsVersion other) {
        // The comparison is numeric rather than textual. For "1.9" against "1.10", the majors are
        // equal and 9 is less than 10, so 1.9 sorts first.
        if (majorVersion == other.majorVersion) {
            if (minorVersion == other.minorVersion)
                return 0;

            return Integer.compare(minorVersion, other.minorVersion);
        }

        // When the majors differ, the minor is ignored, so 2.0 sorts after 1.99.
        return Integer.compare(majorVersion, other.majorVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other)
            return true;

        if ((other == null) || (getClass() != other.getClass()))
            return false;

        final TermsVersion theOther = (TermsVersion) other;
        return (majorVersion == theOther.majorVersion) && (minorVersion == theOther.minorVersion);
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    @Override
    public int hashCode() {
        return Objects.hash(majorVersion, minorVersion);
    }

    @Override
    @JsonValue
    public String toString() {
        // The output has the same shape that parse accepts: a version built as (3, 0) prints "3.0"
        // and parses back to an equal instance.
        return majorVersion + "." + minorVersion;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(majorVersion);
        dest.writeInt(minorVersion);
    }
}
