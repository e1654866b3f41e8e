/*
 * UriProvider backed by QrCodeApi. getUri fetches the public URL and unwraps its data as a Uri.
 * delete posts the reason in an ErrorCodeBody and drops the response, keeping only completion or
 * error.
 */
package com.cyletec.internal;

import android.net.Uri;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

public class UriRepository implements UriProvider {

    @NonNull
    private final QrCodeApi apiClient;

    public UriRepository(@NonNull QrCodeApi apiClient) {
        this.apiClient = apiClient;
    }

    @NonNull
    @Override
    public final Single<Uri> getUri() {
        return apiClient.fetchPublicUrl()
                .map(DataUri::getData);
    }

    @NonNull
    @Override
    public final Completable delete(String reason) {
        return apiClient.postQrCode(new ErrorCodeBody(reason)).ignoreElement();
    }
}
