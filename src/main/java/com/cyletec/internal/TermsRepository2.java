/*
 * Answers terms and privacy questions by combining the legal info from the sync source's config
 * with the accepted version kept in the account config. Versions are matched by major version, and
 * findVersion picks the newest minor within it. URIs are built by filling the {version} and
 * {languageCode} placeholders in the configured URLs. Most results complete empty when there is no
 * legal info, no terms or no accepted version.
 */
package com.cyletec.internal;

import android.net.Uri;

import com.cyletec.model.domain.account.TermsVersion;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeEmitter;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;

/**
 * Implementation of a {@link TermsRepository}.
 */
public class TermsRepository2 implements TermsRepository {
    private final SyncSource2 termsSource;
    private final AccountConfig accountStore;

    public TermsRepository2(SyncSource2 syncMonitor, AccountConfig store) {
        this.termsSource = syncMonitor;
        this.accountStore = store;
    }

    @Override
    public final Completable acceptTerms(TermsVersion version) {
        // Stores the given version as accepted without checking it against the versions in the
        // terms document.
        return accountStore
                .edit()
                .setAcceptedTermsVersion(version)
                .commit()
                .doOnSubscribe(disposable -> { /* Noop */ });
    }

    @Override
    public final Single<Boolean> isTermsAccepted() {
        // No terms document gives false, and a document without an accepted version gives true.
        // Otherwise the result is true when the accepted version differs from the newest version
        // of its major, including when that major has no versions at all. For example, accepted
        // 2.1 with 2.1 and 2.3 available gives true.
        return getTermsDocument()
                .flatMapSingle(agreement -> getAcceptedTermsVersion()
                        .map(accepted -> !accepted.equals(findVersion(agreement.getVersions(),
                                accepted.getMajorVersion()
                        )))
                        .defaultIfEmpty(true))
                .defaultIfEmpty(false);
    }

    @Override
    public final Maybe<TermsVersion> getAcceptedTermsVersion2() {
        return getTermsDocument()
                .flatMap(agreement -> getAcceptedTermsVersion().flatMap(version -> Maybe.create(emitter -> {
                    // Maps the stored version to the newest available version of the same major,
                    // so an accepted 3.0 with 3.0 and 3.2 available emits 3.2.
                    var match = findVersion(agreement.getVersions(), version.getMajorVersion());
                    if (match == null) {
                        // The current set of available terms has no version with the accepted major version
                        emitter.onError(new IllegalStateException(
                                "Unexpected, no version found corresponding to accepted version"));
                    } else {
                        emitter.onSuccess(match);
                    }
                })));
    }

    @Override
    public final Maybe<Uri> getPrivacyPolicyUri2(TermsVersion version) {
        // Returns the terms URI for the version's major version, built by buildTermsUri.
        return buildTermsUri(version.getMajorVersion());
    }

    @Override
    public final Single<TermsVersion> getRequiredTermsVersion() {
        return getTermsDocument().switchIfEmpty(Single.error(new IllegalStateException("No terms available"))).flatMap(
                agreement -> Single.create(emitter -> {
                    if (agreement.getVersions().isEmpty()) {
                        emitter.onError(new IllegalStateException("Terms did not contain any versions"));
                    } else {
                        // The set is copied into a list so it can be sorted without touching the
                        // document. Reverse natural order puts the greatest version first.
                        var versions = new ArrayList<>(agreement.getVersions());
                        versions.sort(Collections.reverseOrder());
                        emitter.onSuccess(versions.get(0));
                    }
                }));
    }

    @Override
    public final Maybe<TermsVersion> getAcceptedTermsVersion() {
        // Maybe.fromCallable completes empty when the callable returns null, so an account without
        // a stored version gives an empty result.
        return accountStore.fetchConfig().flatMapMaybe(account -> Maybe.fromCallable(account::getTermsVersion));
    }

    @Override
    public final Maybe<Uri> getPrivacyPolicyUri() {
        return termsSource.getConfig()
                .flatMapMaybe(source -> Maybe.fromCallable(source::getLegalInfo).map(this::localizeUri));
    }

    /** find the newest version matching the given major version, or null */
    private static TermsVersion findVersion(Set<TermsVersion> terms, int majorVersion) {
        // For versions 1.0, 2.1 and 2.4, major 2 gives 2.4 and major 3 gives null.
        if (terms.isEmpty()) {
            return null;
        } else {
            return terms.stream()
                    .filter(version -> version.getMajorVersion() == majorVersion)
                    .max(Comparator.comparing(TermsVersion::getMinorVersion))
                    .orElse(null);
        }
    }

    private Maybe<Uri> buildTermsUri(int majorVersion) {
        // A missing legal info or missing terms becomes an IllegalStateException, so the result
        // either emits a URI or fails.
        return termsSource
                .getConfig()
                .flatMapMaybe(source -> Maybe
                        .fromCallable(source::getLegalInfo)
                        .flatMap(legal -> Maybe.<Uri>create(emitter -> emitTermsUri(legal, majorVersion, emitter))))
                .switchIfEmpty(Maybe.error(IllegalStateException::new));
    }

    /** return the terms document, or complete */
    private Maybe<TermsAgreement> getTermsDocument() {
        return termsSource.getConfig().flatMapMaybe(source -> Maybe.create(emitter -> {
            var legal = source.getLegalInfo();
            if (legal != null) {
                var legalTerms = legal.getTerms();
                if (legalTerms != null) {
                    emitter.onSuccess(legalTerms);
                    return;
                }
            }
            // Reached when the legal info or its terms are null, so callers see an empty Maybe
            // rather than an error.
            emitter.onComplete();
        }));
    }

    /** privacy policy uri in the current language, or the default language if the current one is not supported */
    private Uri localizeUri(LegalInfo info) {
        var supported = info.getLanguages();
        var current = Locale.getDefault().getLanguage();
        // With device language de, supported en and fr, and default en, the result is en.
        var locale = supported.getSupportedLocales().contains(current)
                ? current : supported.getDefaultLocale();
        return Uri.parse(info.getPrivacyUrl().toString()
                .replace("{languageCode}", locale));
    }

    /** emit the version and language specific terms uri, or complete if there are no terms */
    private void emitTermsUri(LegalInfo info, int majorVersion, MaybeEmitter<Uri> emitter) {
        var agreement = info.getTerms();
        if (agreement == null) {
            emitter.onComplete();
            return;
        }
        var supported = info.getLanguages();
        var current = Locale.getDefault().getLanguage();
        var locale = supported.getSupportedLocales().contains(current)
                ? current : supported.getDefaultLocale();
        var match = findVersion(agreement.getVersions(), majorVersion);
        // If that major has no version, the {version} placeholder is removed from the URL instead
        // of causing a failure.
        var version = match != null ? match.toString() : "";
        emitter.onSuccess(Uri.parse(agreement
                .getUrl()
                .toString()
                .replace("{version}", version)
                .replace("{languageCode}", locale)));
    }
}
