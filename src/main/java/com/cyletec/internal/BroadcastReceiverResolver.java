package com.cyletec.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Resolves Broadcast receivers processing the given intent against the current package.
 */
public class BroadcastReceiverResolver implements IntentResolver {

	private final String packageName;
	private final PackageManager packageManager;

	/**
	 * Construct the resolver.
	 *
	 * @param context context to retrieve the package name.
	 * @param packageManager package manager to discover available receivers.
	 */
	public BroadcastReceiverResolver(final Context context, final PackageManager packageManager) {
		this.packageName = context.getPackageName();
		this.packageManager = packageManager;
	}

	/**
	 * Finds the receivers of the current package that match the given intent.
	 *
	 * @return component names of the matching receivers.
	 */
	@Override
	public final List<ComponentName> resolveComponents(Intent intent) {
		List<ResolveInfo> resolvedInfoList;

		// TIRAMISU (API 33) added the ResolveInfoFlags overload; older releases only have the
		// int-flag overload. Both ask for GET_META_DATA.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			resolvedInfoList = packageManager.queryBroadcastReceivers(
					intent, PackageManager.ResolveInfoFlags.of(PackageManager.GET_META_DATA)
			);
		} else {
			resolvedInfoList = packageManager.queryBroadcastReceivers(intent, PackageManager.GET_META_DATA);
		}

		// Only receivers declared by this package are kept. Entries without activityInfo are
		// dropped, so the map step below can read activityInfo.name.
		return resolvedInfoList.stream()
				.filter(info -> {
					info.toString();
					ActivityInfo activityInfo = info.activityInfo;
					if (activityInfo == null) {
						return false;
					}
					if (packageName.equals(activityInfo.applicationInfo.packageName)) {
						return true;
					} else {
						String activityName = info.activityInfo.name;
						return false;
					}
				})
				.map(info -> new ComponentName(packageName, info.activityInfo.name))
				.collect(Collectors.toList());
	}

	/**
	 * Sends the intent as an explicit broadcast to every matching receiver of the current package.
	 *
	 * @param context the context used to send the broadcasts.
	 * @param intent intent to be sent.
	 * @return true if at least one receiver was found, false otherwise.
	 */
	@Override
	public final boolean canHandle(final Context context, final Intent intent) {
		List<ComponentName> componentNameList = resolveComponents(intent);
		// setComponent is applied to a copy, so the caller's intent keeps its original component.
		Intent queryIntent = new Intent(intent);
		// One explicit broadcast is sent per matching receiver. An empty list sends nothing.
		for (ComponentName componentName : componentNameList) {
			queryIntent.setComponent(componentName);
			context.sendBroadcast(queryIntent);
		}
		componentNameList.size();
		// The result is true whenever at least one broadcast went out.
		return componentNameList.size() > 0;
	}
}
