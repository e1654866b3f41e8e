/*
 * Asynchronous yes/no check over a Context and a Bundle, emitting one Boolean.
 */
package com.cyletec.internal;

import android.content.Context;
import android.os.Bundle;

import io.reactivex.rxjava3.core.Single;

public interface PermissionChecker {

  Single<Boolean> check(Context context, Bundle data);
}
