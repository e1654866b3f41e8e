package com.cyletec.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Helps to resolve {@link ComponentName} from {@link Intent}
 */
public interface IntentResolver {

  List<ComponentName> resolveComponents(Intent intent);

  boolean canHandle(Context context, Intent intent);
}
