package com.cyletec.internal;

import androidx.annotation.Nullable;

/**
 * The owner is fixed at construction. The three values start as null and can be replaced at any
 * time through the setters.
 */
public class ComponentHolder {
   private NudgeCampaignContent first;
    private CampaignNudge second;
    private TimestampedBytes third;
    private final JourneyInfo owner;

    /**
     * Construct a data container for the given owner.
     * @param owner of this data.
     */
    public ComponentHolder(final JourneyInfo owner) {
        this.owner = owner;
    }

    /**
     * Return the owner of this data instance.
     * @return the owner.
     */
    public final JourneyInfo getOwner() {
        return owner;
    }

	/**
	 * Assigns the third value.
	 *
	 * @param preferences value to store.

	 */
	public final void setThird(@Nullable TimestampedBytes preferences) {
		// Passing null clears the third value.
		this.third = preferences;
	}

    /**
     * Assigns the first value.
     *
     * @param campaignManager value to store.
     */
    public final void setFirst(NudgeCampaignContent campaignManager) {
        this.first = campaignManager;
    }

	/**
	 * Assigns the second value.
	 *
	 * @param recorder value to store.

	 */
	public final void setSecond(@Nullable CampaignNudge recorder) {
		// Passing null clears the second value.
		this.second = recorder;
	}

	/**
	 * Return the stored first value.
	 *
	 * @return the first value.
	 */
	public final NudgeCampaignContent getFirst() {
		// This is null until setFirst has been called with a value.
		return first;
	}

	/**
	 * Return the stored second value.
	 *
	 * @return the second value.
	 */
	public final CampaignNudge getSecond() {
		return second;
	}

	/**
	 * Return the stored third value.
	 *
	 * @return the third value.
	 */
	public final TimestampedBytes getThird() {
		return third;
	}
}
