/*
 * Exposes account operations to the web layer as the Capacitor plugin "CyleTecAccount", handing
 * each call to an AccountWrapper that load() takes from WrapperFactory. Each method reads its
 * arguments from the PluginCall and rejects early when a required string is missing. Otherwise it
 * gives the wrapper two callbacks: a success callback that resolves the call and an error callback
 * that rejects it with the throwable's message. Single values are returned wrapped in a JSObject
 * under the key "value", while other results go to resolve as the wrapper supplies them. load()
 * must run before any method, because every method uses the account field.
 */
package com.cyletec.capacitor;

import com.cyletec.capacitor.internal.AccountWrapper;
import com.cyletec.capacitor.internal.WrapperFactory;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = AccountPlugin.NAME)
public class AccountPlugin extends Plugin {

    public static final String NAME = "CyleTecAccount";
    /**
     * The same key is used to read the single argument of calls such as login, checkUser and
     * acceptTerms, and to write single results back, so JavaScript passes and receives objects
     * shaped like {value: ...}.
     */
    private static final String KEY_VALUE = "value";

    /**
     * Set once in load() and null before it; each plugin method relies on it.
     */
    private AccountWrapper account;

    @Override
    public void load() {
        account = WrapperFactory.getAccountWrapper();
    }

    @PluginMethod
    public void anonymousLogin(PluginCall call) {
        // On success the wrapper's string is returned as {value: string}. On failure the call is
        // rejected with the throwable's message, which Throwable.getMessage returns as null when
        // none was given.
        account.anonymousLogin(
                string -> {
                    JSObject ret = new JSObject();
                    ret.put(KEY_VALUE, string);
                    call.resolve(ret);
                }, throwable -> call.reject(throwable.getMessage()));
    }


    @PluginMethod
    public void login(PluginCall call) {
        String jwt = call.getString(KEY_VALUE);
        // getString returns null when "value" is absent, so a call without a token is rejected
        // here and never reaches the wrapper.
        if (jwt == null) {
            call.reject("no jwt to resolve");
            return;
        }

        account.login(jwt, string -> {
                    JSObject ret = new JSObject();
                    ret.put(KEY_VALUE, string);
                    call.resolve(ret);
                }, throwable -> call.reject(throwable.getMessage()
        ));

    }

    @PluginMethod
    public void logout(PluginCall call) {
        // resolve is bound directly as the success callback, so unlike login nothing is wrapped
        // under "value".
        account.logout(call::resolve, throwable -> call.reject(throwable.getMessage()));
    }

    @PluginMethod
    public void deleteAccount(PluginCall call) {
        account.deleteAccount(call::resolve, throwable -> call.reject(throwable.getMessage()));
    }

    @PluginMethod
    public void authenticateUserDashboardSession(final PluginCall call) {
        final String sessionToken = call.getString(KEY_VALUE);

        if (sessionToken == null) {
            call.reject("no session token provided");
            return;
        }

        account.authenticateUserDashboardSession(
                sessionToken,
                () -> call.resolve(),
                throwable -> call.reject(throwable.getMessage())
        );
    }

    @PluginMethod
    public void updateUserProfile(final PluginCall call) {
        // This method reads the named keys "userProfile" and "imageFilePath" instead of "value".
        // Both must be present, or the call is rejected before any update is attempted.
        final String userProfile = call.getString("userProfile");

        if (userProfile == null) {
            call.reject("no user profile to update");
            return;
        }
        final String imagePath = call.getString("imageFilePath");

        if (imagePath == null) {
            call.reject("no image path to update");
            return;
        }

        account.updateUserProfile(
                userProfile,
                imagePath,
                s -> call.resolve(s),
                throwable -> call.reject(throwable.getMessage())
        );
    }
    @PluginMethod
    public void updateUserProfileImage(final PluginCall call) {
        final String imagePath = call.getString(KEY_VALUE);

        if (imagePath == null) {
            call.reject("no image path to update");
            return;
        }

        account.updateUserProfileImage(
                imagePath,
                s -> call.resolve(s),
                throwable -> call.reject(throwable.getMessage()));
    }

    @PluginMethod
    public void getVid(PluginCall call) {
        account.fetchVid(
                string -> {
                    JSObject ret = new JSObject();
                    ret.put(KEY_VALUE, string);
                    call.resolve(ret);
                }, throwable -> call.reject(throwable.getMessage()));
    }

    @PluginMethod
    public void getUserProfile(PluginCall call) {
        // The fetched profile is resolved exactly as the wrapper supplies it.
        account.fetchUserProfile(call::resolve,throwable -> call.reject(throwable.getMessage()));
    }

    @PluginMethod
    public void getPrivacyPolicyUrl(PluginCall call) {
        account.fetchPrivacyPolicyUrl(
                url -> {
                    JSObject ret = new JSObject();
                    ret.put(KEY_VALUE, url);
                    call.resolve(ret);
                }, throwable -> call.reject(throwable.getMessage())
        );
    }

    @PluginMethod
    public void getLatestTermsVersion(PluginCall call) {
        account.fetchLatestTermsVersion(
                latestTermsVersion -> {
                    JSObject ret = new JSObject();
                    ret.put(KEY_VALUE, latestTermsVersion);
                    call.resolve(ret);
                }, throwable -> call.reject(throwable.getMessage()));
    }

    @PluginMethod
    public void getAcceptedTermsVersion(PluginCall call) {
        account.fetchAcceptedTermsVersion(
                latestTermsVersion -> {
                    // The lambda parameter holds the accepted version returned by
                    // fetchAcceptedTermsVersion, and it is returned under "value".
                    JSObject ret = new JSObject();
                    ret.put(KEY_VALUE, latestTermsVersion);
                    call.resolve(ret);
                }, throwable -> call.reject(throwable.getMessage()));
    }

    @PluginMethod
    public void checkIsNewerTermsAvailable(PluginCall call) {
        account.checkIsNewerTermsAvailable(
                isNewerTermsAvailable -> {
                    JSObject ret = new JSObject();
                    ret.put(KEY_VALUE, isNewerTermsAvailable);
                    call.resolve(ret);
                }, throwable -> call.reject(throwable.getMessage()));
    }

    @PluginMethod
    public void getTermsUrl(PluginCall call) {
        // The terms version to look up comes from "value". A missing version is rejected, so
        // fetchTermsUrl always receives a non-null string.
        final String version = call.getString(KEY_VALUE);
        if (version == null) {
            call.reject("no terms version provided");
            return;
        }

        account.fetchTermsUrl(
                version,
                url -> {
                    JSObject ret = new JSObject();
                    ret.put(KEY_VALUE, url);
                    call.resolve(ret);
                }, throwable -> call.reject(throwable.getMessage()));
    }

    @PluginMethod
    public void getUserDashboardUrl(PluginCall call) {
        account.fetchUserDashboardUrl(
                url -> {
                    JSObject ret = new JSObject();
                    ret.put(KEY_VALUE, url);
                    call.resolve(ret);
                }, throwable -> call.reject(throwable.getMessage()));
    }

    @PluginMethod
    public void acceptTerms(PluginCall call) {
        final String version = call.getString(KEY_VALUE);
        if (version == null) {
            call.reject("no terms version provided");
            return;
        }

        account.acceptTerms(
                version,
                call::resolve,
                throwable -> call.reject(throwable.getMessage()));
    }

    @PluginMethod
    public void updateUserProfileInfo(final PluginCall call) {
        // Here the profile info arrives as one string under "value", unlike updateUserProfile,
        // which reads named keys.
        final String string = call.getString(KEY_VALUE);

        if (string == null) {
            call.reject("no user profile to update");
            return;
        }

        account.updateUserProfileInfo(string, s -> call.resolve(s),
                throwable -> call.reject(throwable.getMessage()));
    }

    @PluginMethod
    public void checkUser(PluginCall call) {
        String jwt = call.getString(KEY_VALUE);
        if (jwt == null) {
            call.reject("no jwt to resolve");
            return;
        }

        // Unlike login, which also checks for a jwt, the result here is resolved as is and not
        // wrapped under "value".
        account.checkUser(jwt, s -> call.resolve(s), throwable -> call.reject(throwable.getMessage()));

    }

    @PluginMethod
    public void isRegistered(PluginCall call) {
        // Only a success callback is passed here, and it resolves with the result under "value".
        account.checkIsRegistered(
                result -> {
                    JSObject ret = new JSObject();
                    ret.put(KEY_VALUE, result);
                    call.resolve(ret);
                });
    }
}
