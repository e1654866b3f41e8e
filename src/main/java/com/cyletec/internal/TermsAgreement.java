package com.cyletec.internal;

import android.net.Uri;

import com.cyletec.model.domain.account.TermsVersion;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * The terms document: its URL template (with "{version}" and "{languageCode}" placeholders) and
 * the versions available.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TermsAgreement {
	@JsonProperty("url")
	@JsonSerialize(using = UriSerializer.class)
	@JsonDeserialize(using = UriDeserializer.class)
	private final Uri url;
	@JsonProperty("versions")
	private final Set<TermsVersion> versions = new HashSet<>();

	/**
	 * Used by Jackson.
	 */
	private TermsAgreement() {
		this.url = Uri.EMPTY;
	}

	public final Uri getUrl() {
		return this.url;
	}

	public final Set<TermsVersion> getVersions() {
		return this.versions;
	}

	@Override
	public final int hashCode() {
		return Objects.hash(this.url, this.versions);
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj != null && this.getClass() == obj.getClass()) {
			TermsAgreement other = (TermsAgreement) obj;
			return this.url.equals(other.url) && this.versions.equals(other.versions);
		} else {
			return false;
		}
	}
}
