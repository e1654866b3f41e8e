package com.cyletec.model.domain.profile;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * A statistic of the user's profile: its group, its type and its value.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Deprecated(forRemoval = true)
@Immutable
public class ProfileStatistic
{
	/**
	 * The type of a statistic.
	 */
	public enum Type
	{
		@JsonEnumDefaultValue
		UNKNOWN
	}

	@JsonProperty("group")
	@SerializedName("group")
	private final String group;
	@JsonProperty("name")
	@SerializedName("name")
	private final Type type;
	@JsonProperty("value")
	@SerializedName("value")
	private final double value;

	/**
	 * Needed by reflective deserializers.
	 */
	@SuppressWarnings("unused")
	private ProfileStatistic()
	{
		this(null, Type.UNKNOWN, 0);
	}

	/**
	 * @param group the group of the statistic
	 * @param type  the type of the statistic
	 * @param value the value of the statistic
	 */
	public ProfileStatistic(final String group, final Type type, final double value)
	{
		this.group = group;
		this.type = type;
		this.value = value;
	}

	public String getGroup()
	{
		return group;
	}

	public Type getType()
	{
		return type;
	}

	public double getValue()
	{
		return value;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}
		final ProfileStatistic that = (ProfileStatistic) o;
		return Double.compare(value, that.value) == 0 && Objects.equals(group, that.group) && type == that.type;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(group, type, value);
	}
}
