package com.cyletec.model.domain.profile;

import android.net.Uri;

import com.cyletec.internal.UriDeserializer;
import com.cyletec.internal.UriJsonAdapter;
import com.cyletec.internal.UriSerializer;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import net.jcip.annotations.Immutable;

/**
 * A user profile
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Deprecated(forRemoval = true)
@Immutable
public class UserProfile
{
	@JsonProperty("vid")
	@SerializedName("vid")
	private final String vid;
	@JsonProperty("name")
	@SerializedName("name")
	private final String name;
	/**
	 * Read from either "imageUrl" or "imageURL" by both Jackson (alias) and Gson (alternate), but
	 * always written back as "imageUrl".
	 */
	@JsonAlias("imageURL")
	@JsonProperty("imageUrl")
	@JsonDeserialize(using = UriDeserializer.class)
	@JsonSerialize(using = UriSerializer.class)
	@JsonAdapter(UriJsonAdapter.class)
	@SerializedName(value = "imageUrl", alternate = "imageURL")
	private final Uri imageUri;
	/**
	 * JSON key "createdDate" maps to createdTimestamp. A missing key leaves it at 0.
	 */
	@JsonProperty("createdDate")
	@SerializedName("createdDate")
	private final long createdTimestamp;

	/**
	 * Needed by reflective deserializers. It leaves every field null or 0, and with NON_DEFAULT
	 * inclusion Jackson omits those null and 0 values when writing.
	 */
	@SuppressWarnings("unused")
	private UserProfile()
	{
		this(null, null, null, 0);
	}

	/**
	 * Create a user profile with the passed name and vid
	 *
	 * @param name - user name, can be {@code null}
	 * @param vid - unique Vibe User Id
	 */
	public UserProfile(final String vid, final String name, final Uri imageUri, final long createdTimestamp)
	{
		this.vid = vid;
		this.name = name;
		this.imageUri = imageUri;
		this.createdTimestamp = createdTimestamp;
	}

	/**
	 * @return the creation timestamp of the profile
	 */
	public long getCreatedDate()
	{
		return createdTimestamp;
	}

	/**
	 * @return instance of {@link Uri} referencing the user profile image or {@code null} if none is set
	 */
	public Uri getImageUri()
	{
		return imageUri;
	}

	/**
	 * @return Human readable user name, may be {@code null}
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return Unique Vibe User ID
	 */
	public String getVid()
	{
		return vid;
	}
}
