/*
 * Contract for reading and accepting terms versions, with reactive lookups of the required and
 * accepted versions and of privacy policy links.
 */
package com.cyletec.internal;

import android.net.Uri;

import com.cyletec.model.domain.account.TermsVersion;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

public interface TermsRepository {
    Single<Boolean> isTermsAccepted();

    Maybe<TermsVersion> getAcceptedTermsVersion2();

    Maybe<Uri> getPrivacyPolicyUri2(TermsVersion version);

    Single<TermsVersion> getRequiredTermsVersion();

    Completable acceptTerms(TermsVersion version);

    Maybe<TermsVersion> getAcceptedTermsVersion();

    Maybe<Uri> getPrivacyPolicyUri();
}
