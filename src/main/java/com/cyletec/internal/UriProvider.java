/*
 * Supplies a Uri asynchronously and deletes by user id, completing when done.
 */
package com.cyletec.internal;

import android.net.Uri;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

public interface UriProvider
{
    Single<Uri> getUri();

    Completable delete(String userId);
}
