package com.cyletec.model.domain.profile;

import com.cyletec.internal.ProfileStatisticDeserializer;
import com.cyletec.internal.ProfileStatisticsDeserializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

/**
 * The highlights of the user's profile, a list of statistics. The statistics are read from a list,
 * or from the older form of an object whose fields each hold the list of one group.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Deprecated(forRemoval = true)
@Immutable
public class ProfileHighlights
{
	@JsonProperty("statistics")
	@JsonDeserialize(using = ProfileStatisticDeserializer.class)
	@JsonAdapter(ProfileStatisticsDeserializer.class)
	@SerializedName("statistics")
	private final List<ProfileStatistic> statistics;

	/**
	 * Needed by reflective deserializers.
	 */
	@SuppressWarnings("unused")
	private ProfileHighlights()
	{
		this(null);
	}

	/**
	 * @param statistics the statistics; null gives none
	 */
	public ProfileHighlights(final List<ProfileStatistic> statistics)
	{
		this.statistics = statistics == null ? new ArrayList<>() : new ArrayList<>(statistics);
	}

	public List<ProfileStatistic> getStatistics()
	{
		return statistics == null ? Collections.emptyList() : Collections.unmodifiableList(statistics);
	}
}
