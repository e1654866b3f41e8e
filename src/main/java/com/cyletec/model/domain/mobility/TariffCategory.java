/*
 * Holds one tariff category of shared vehicles: a display name and icon, the available and total
 * counts, optional pricing, rental and return instructions, and the vehicles in the category.
 * Values are set once, either by the public constructor or by reading from a Parcel, and Jackson
 * and Gson map them to JSON under the same keys. The instance owns its vehicle list: the
 * constructor copies entries into it, and getVehicles exposes only a read-only view. Writing to
 * and reading from a Parcel follow one fixed field order.
 */
package com.cyletec.model.domain.mobility;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyletec.internal.ParcelUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * A Tariff Category of shared vehicles.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class TariffCategory implements Parcelable {
    /**
     * Rebuilds instances from a Parcel through the private Parcel constructor.
     */
    public static final Creator<TariffCategory> CREATOR = new Creator<>() {
        @NonNull
        @Override
        public TariffCategory createFromParcel(@NonNull Parcel in) {
            return new TariffCategory(in);
        }

        @NonNull
        @Override
        public TariffCategory[] newArray(int size) {
            return new TariffCategory[size];
        }
    };
    /**
     * Created empty at declaration rather than in a constructor, so the Parcel constructor can
     * fill it with readTypedList and the public one with addAll; it is never null.
     */
    @JsonProperty("vehicles")
    @SerializedName("vehicles")
    private final List<SharedVehicle> vehicles = new ArrayList<>();
    @JsonProperty("name")
    @SerializedName("name")
    private final String name;
    @JsonProperty("icon")
    @SerializedName("icon")
    private final String icon;
    /**
     * Stored as given; nothing ties it to numVehiclesTotal or to the size of the vehicles list.
     */
    @JsonProperty("numVehiclesAvailable")
    @SerializedName("numVehiclesAvailable")
    private final int numVehiclesAvailable;
    @JsonProperty("numVehiclesTotal")
    @SerializedName("numVehiclesTotal")
    private final int numVehiclesTotal;
    @JsonProperty("pricing")
    @SerializedName("pricing")
    private final Pricing pricing;
    @JsonProperty("rentalInstructions")
    @SerializedName("rentalInstructions")
    private final String rentalInstructions;
    @JsonProperty("returnInstructions")
    @SerializedName("returnInstructions")
    private final String returnInstructions;

    /**
     * No-argument constructor that sets every reference field to null and both counts to 0, and
     * leaves vehicles empty.
     */
    private TariffCategory() {
        this(null,null,0,0,null,null, null, null);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: name, icon, the two counts,
     * pricing, both instruction strings, then the vehicle list. Changing one side alone corrupts
     * every field after the change.
     */
    private TariffCategory(@NonNull Parcel in) {
        name = in.readString();
        icon = in.readString();
        numVehiclesAvailable = in.readInt();
        numVehiclesTotal = in.readInt();
        pricing = ParcelUtils.readParcelable(in, Pricing.CREATOR);
        rentalInstructions = in.readString();
        returnInstructions = in.readString();
        // Appends to the list the field initializer already created empty.
        in.readTypedList(vehicles, SharedVehicle.CREATOR);
    }

    /**
     * Create a tariff category.
     * @param name Name of the category.
     * @param icon the represented icon.
     * @param numVehiclesAvailable number of available vehicles.
     * @param numVehiclesTotal total number of vehicles.
     * @param pricing pricing of the category.
     * @param rentalInstructions rental instructions.
     * @param returnInstructions return instructions.
     * @param vehicles list of vehicles of the category type.
     */
    public TariffCategory(@NonNull String name, @NonNull String icon,
                          int numVehiclesAvailable, int numVehiclesTotal,
                          @Nullable Pricing pricing, @Nullable String rentalInstructions,
                          @Nullable String returnInstructions,
                          @Nullable List<SharedVehicle> vehicles) {
        this.name = name;
        this.icon = icon;
        this.numVehiclesAvailable = numVehiclesAvailable;
        this.numVehiclesTotal = numVehiclesTotal;
        this.pricing = pricing;
        this.rentalInstructions = rentalInstructions;
        this.returnInstructions = returnInstructions;
        // A null list leaves vehicles empty; otherwise the elements are copied in, so later
        // changes to the caller's list do not reach this instance.
        if (vehicles != null) {
            this.vehicles.addAll(vehicles);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so subclass instances never compare equal to a
        // TariffCategory.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TariffCategory that = (TariffCategory) o;
        // Compares every field, and compares the vehicle lists element by element in order.
        return Objects.equals(name, that.name) && Objects.equals(icon, that.icon)
                && numVehiclesAvailable == that.numVehiclesAvailable
                && numVehiclesTotal == that.numVehiclesTotal
                && Objects.equals(pricing, that.pricing)
                && Objects.equals(rentalInstructions, that.rentalInstructions)
                && Objects.equals(returnInstructions, that.returnInstructions)
                && Objects.equals(vehicles, that.vehicles);
    }

    @NonNull
    public String getIcon() {
        return icon;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public int getNumVehiclesAvailable() {
        return numVehiclesAvailable;
    }

    public int getNumVehiclesTotal() {
        return numVehiclesTotal;
    }

    @Nullable
    public Pricing getPricing() {
        return pricing;
    }

    @Nullable
    public String getRentalInstructions() {
        return rentalInstructions;
    }

    @Nullable
    public String getReturnInstructions() {
        return returnInstructions;
    }

    @NonNull
    public List<SharedVehicle> getVehicles() {
        // Returns a read-only view of the internal list rather than a copy; any attempt to modify
        // it throws UnsupportedOperationException.
        return Collections.unmodifiableList(vehicles);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, which keeps the two methods
        // consistent.
        return Objects.hash(
                name, icon, numVehiclesAvailable, numVehiclesTotal, pricing, rentalInstructions,
                returnInstructions, vehicles);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeInt(numVehiclesAvailable);
        dest.writeInt(numVehiclesTotal);
        ParcelUtils.writeParcelable(dest, flags, pricing);
        dest.writeString(rentalInstructions);
        dest.writeString(returnInstructions);
        // Written last because the Parcel constructor reads the list last.
        dest.writeTypedList(vehicles);
    }
}
