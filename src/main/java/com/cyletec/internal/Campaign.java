package com.cyletec.internal;

import android.net.Uri;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyletec.data.json.ColorDeserializer;
import com.cyletec.data.json.InstantDeserializer;
import com.cyletec.model.domain.campaign.SubscriptionStatus;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.time.Instant;

import net.jcip.annotations.Immutable;

/**
 * Campaign details.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class Campaign {

	/**
	 * Unknown json fields are ignored. A field missing from the json keeps the value set by the
	 * no-arg constructor.
	 */
	@JsonProperty("id")
	private final String id;

	@JsonProperty(value = "activeFrom")
	@JsonDeserialize(using = InstantDeserializer.class)
	private final Instant activeFrom;

	@JsonProperty("activeTo")
	@JsonDeserialize(using = InstantDeserializer.class)
	private final Instant activeTo;

	@JsonProperty("name")
	private final String name;

	@JsonProperty("description")
	private final String description;

	@JsonProperty("terms")
	@JsonDeserialize(using = UriDeserializer.class)
	private final Uri terms;

	@JsonProperty("status")
	private final SubscriptionStatus status;

	@JsonProperty("category")
	private final String category;

	@JsonProperty("logo")
	@JsonDeserialize(using = UriDeserializer.class)
	private final Uri logo;

	/**
	 * When reading, the json key "logo2" is accepted as well as "logoAlternative".
	 */
	@JsonProperty("logoAlternative")
	@JsonAlias("logo2")
	@JsonDeserialize(using = UriDeserializer.class)
	private final Uri logoAlternative;

	@JsonProperty("backgroundImage")
	@JsonDeserialize(using = UriDeserializer.class)
	private final Uri backgroundImage;

	/**
	 * When reading, the json key "backgroundImage2" is accepted as well as
	 * "backgroundImageAlternative".
	 */
	@JsonProperty("backgroundImageAlternative")
	@JsonAlias("backgroundImage2")
	@JsonDeserialize(using = UriDeserializer.class)
	private final Uri backgroundImageAlternative;

	/**
	 * The value is parsed by ColorDeserializer into an ARGB int. It stays 0 when absent, which is
	 * fully transparent.
	 */
	@JsonProperty("backgroundColor")
	@JsonDeserialize(using = ColorDeserializer.class)
	private final @ColorInt int backgroundColor;

	@SuppressWarnings("UnusedMethod")
	private Campaign() {
		this(Uri.EMPTY, SubscriptionStatus.UNKNOWN, Uri.EMPTY, Uri.EMPTY, Uri.EMPTY, Uri.EMPTY);
	}

	/**
	 * Instantiate a campaign with the given uris and status.
	 *
	 * @param terms       uri of special terms.
	 * @param status      subscription status.
	 * @param logo        uri of the logo.
	 * @param logoAlt     uri of the alternative logo.
	 * @param backgrd     uri of the background image.
	 * @param backgrdAlt  uri of the alternative background image.
	 */
	public Campaign(final Uri terms, final SubscriptionStatus status,
	                final Uri logo, final Uri logoAlt,
	                final Uri backgrd, final Uri backgrdAlt) {
		// id, name and category are set to empty strings, not null, to match their @NonNull
		// getters. activeFrom, activeTo and description stay null, and the background color is 0.
		this.id = "";
		this.activeFrom = null;
		this.activeTo = null;
		this.name = "";
		this.description = null;
		this.terms = terms;
		this.status = status;
		this.category = "";
		this.logo = logo;
		this.logoAlternative = logoAlt;
		this.backgroundImage = backgrd;
		this.backgroundImageAlternative = backgrdAlt;
		this.backgroundColor = 0;
	}

	/**
	 * Get the instant from which the campaign is active.
	 *
	 * @return instant date or null.
	 */
	@Nullable
	public final Instant getActiveFrom() {
		// This is null when the json gives no activeFrom or when the public constructor was used.
		return activeFrom;
	}

	/**
	 * Get the instant until which the campaign is active.
	 *
	 * @return instant date or null.
	 */
	@Nullable
	public final Instant getActiveTo() {
		return activeTo;
	}

	/**
	 * Get optional color for background drawing.
	 *
	 * @return color int.
	 */
	@ColorInt
	public final int getBackgroundColor() {
		// This is 0 (transparent) unless the json supplied backgroundColor.
		return backgroundColor;
	}

	/**
	 * Get uri for the background image of the campaign.
	 *
	 * @return uri object.
	 */
	@NonNull
	public final Uri getBackgroundImage() {
		return backgroundImage;
	}

	/**
	 * Get uri for alternative style of background image.
	 *
	 * @return uri object.
	 */
	@Nullable
	public final Uri getBackgroundImageAlternative() {
		return backgroundImageAlternative;
	}

	/**
	 * Get campaigns category string.
	 *
	 * @return category.
	 */
	@NonNull
	public final String getCategory() {
		return category;
	}

	/**
	 * Get optional description of the campaign.
	 *
	 * @return description string.
	 */
	@Nullable
	public final String getDescription() {
		return description;
	}

	/**
	 * Get the campaign's id.
	 *
	 * @return str id.
	 */
	@NonNull
	public final String getId() {
		return id;
	}

	/**
	 * Get uri for the logo of this campaign.
	 *
	 * @return uri object.
	 */
	@NonNull
	public final Uri getLogo() {
		return logo;
	}

	/**
	 * Get uri for the alternative logo of this campaign.
	 *
	 * @return uri object.
	 */
	@Nullable
	public final Uri getLogoAlternative() {
		return logoAlternative;
	}

	/**
	 * Get the campaign's display name.
	 *
	 * @return str name.
	 */
	@NonNull
	public final String getName() {
		return name;
	}

	/**
	 * Get subscription status of this campaign item.
	 *
	 * @return a status value.
	 */
	@NonNull
	public final SubscriptionStatus getStatus() {
		return status;
	}

	/**
	 * Returns the uri for campaign specific terms of this campaign.
	 *
	 * @return Uri to open.
	 */
	@Nullable
	public final Uri getTerms() {
		return terms;
	}
}
