/*
 * Provides a permission check that rotates the device identifier when rotation is due, created
 * through a nested factory. The rotator is passed into the factory, and the factory hands it to
 * each checker it builds.
 */
package com.cyletec.internal;

import android.content.Context;
import android.os.Bundle;

import com.cyletec.service.IdentifierRotator;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

/**
 * Rotates the device identifier if a rotation is due.
 */
@Deprecated(forRemoval = true)
public class BootstrapTask implements PermissionChecker {

  /**
   * Always emits TRUE, so callers never get a denial from this check. When rotation is due,
   * rotateIfNeeded runs on subscription before TRUE is emitted, and an exception from it turns the
   * Single into an error.
   */
  @Override
  public final Single<Boolean> check(Context context, Bundle bundle) {
    if (this.rotator.isRotationDue())
      return Completable.fromAction(() -> this.rotator.rotateIfNeeded(context))
          .andThen(Single.just(Boolean.TRUE));
    return Single.just(Boolean.TRUE);
  }

  private final IdentifierRotator rotator;

  /**
   * Private, so instances come only from Factory.create.
   */
  private BootstrapTask(IdentifierRotator rotator) {
    this.rotator = rotator;
  }

  /**
   * Each create() call returns a new checker that shares this factory's rotator.
   */
  public static class Factory implements ItemHolder {

    private final IdentifierRotator rotator;

    @Override
    public final PermissionChecker create() {
      return new BootstrapTask(this.rotator);
    }

    public Factory(IdentifierRotator rotator) {
      this.rotator = rotator;
    }
  }
}
