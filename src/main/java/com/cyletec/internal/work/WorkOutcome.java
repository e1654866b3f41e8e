package com.cyletec.internal.work;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

/**
 * Value object for the results of delegated work.
 */
public class WorkOutcome implements Parcelable {
    /**
     * Simplified success instance.
     */
    public static final WorkOutcome success = new WorkOutcome(true, null);

    /**
     * Simplified failure instance.
     */
    public static final WorkOutcome failure = new WorkOutcome(false, null);

    private final boolean successful;

    private final Throwable cause;

    /**
     * Ctor.
     *
     * @param parcel parcel.
     */
    protected WorkOutcome(Parcel parcel) {
        // Must read in the same order writeToParcel writes: one byte for success, then the
        // serialized cause. Any byte other than 1 reads back as unsuccessful.
        successful = parcel.readByte() == 1;
        // From API 33 the typed readSerializable overload is used. Older versions use the untyped
        // one with a cast.
        cause = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? parcel.readSerializable(null, Throwable.class)
                : (Throwable) parcel.readSerializable();
    }

    private WorkOutcome(boolean isSuccessful, @Nullable Throwable exceptionInner) {
        successful = isSuccessful;
        cause = exceptionInner;
    }

    /**
     * Throwable -> error Outcome.
     *
     * @param exception exception to create.
     * @return instance for the exception.
     */
    public static WorkOutcome fromThrowable(Throwable exception) {
        // Always unsuccessful. With a non-null cause, WorkCallback reports a permanent failure.
        // With a null cause, it reports a retry, the same as failure.
        return new WorkOutcome(false, exception);
    }

    /**
     * Outer cause.
     *
     * @return cause.
     */
    @Nullable
    public final Throwable getCause() {
        return cause;
    }

    /**
     * Success or failure.
     *
     * @return yes or no.
     */
    public final boolean isSuccessful() {
        return successful;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The field order here is the parcel format and must match the Parcel constructor.
        dest.writeByte((byte) (successful ? 1 : 0));
        dest.writeSerializable(cause);
    }

    /**
     * Parcel creator.
     */
    public static final Creator<WorkOutcome> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new WorkOutcome(in);
        }

        @Override
        public final Object[] newArray(int size) {
            return new WorkOutcome[size];
        }
    };
}
