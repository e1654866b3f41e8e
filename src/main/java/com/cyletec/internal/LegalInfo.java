/*
 * Legal metadata (privacy Uri, supported languages, terms) mapped with Jackson, leaving null
 * fields out when writing. languages falls back to LocaleSupport.DEFAULT when absent, and equals
 * and hashCode both use that fallback, so a missing value equals an explicit default.
 */
package com.cyletec.internal;

import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LegalInfo {
	@JsonProperty("privacy_url")
	@JsonSerialize(using = UriSerializer.class)
	@JsonDeserialize(using = UriDeserializer.class)
	private final Uri privacyUrl;
	@JsonProperty("languages")
	private final LocaleSupport languages;
	@JsonProperty("terms")
	private final TermsAgreement terms;

	/**
	 * Jackson's no-argument path; privacyUrl starts as Uri.EMPTY, while languages and terms stay
	 * null unless the JSON supplies them.
	 */
	private LegalInfo() {
		this(Uri.EMPTY);
	}

	/**
	 * Sets only the privacy Uri, so getLanguages reads DEFAULT and getTerms reads null.
	 */
	public LegalInfo(Uri privacyUrl) {
		this.privacyUrl = privacyUrl;
		this.languages = null;
		this.terms = null;
	}

	public final TermsAgreement getTerms() {
		return this.terms;
	}

	public final LocaleSupport getLanguages() {
		return Objects.requireNonNullElse(this.languages, LocaleSupport.DEFAULT);
	}

	public final Uri getPrivacyUrl() {
		return this.privacyUrl;
	}

	@Override
	public final int hashCode() {
		return Objects.hash(new Object[]{this.privacyUrl, this.getLanguages(), this.terms});
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj != null && this.getClass() == obj.getClass()) {
			LegalInfo other = (LegalInfo)obj;
			// terms may be null on either side, so it is compared with Objects.equals.
			return this.privacyUrl.equals(other.privacyUrl) && this.getLanguages().equals(other.getLanguages()) && Objects.equals(this.terms, other.terms);
		} else {
			return false;
		}
	}
}
