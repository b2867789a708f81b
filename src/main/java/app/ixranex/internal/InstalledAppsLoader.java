/*
 * Coroutine body that returns every launchable app except this one, each as a map of packageName,
 * appName and iconBase64, sorted with SortKeyComparator. The result is stored in the activity's
 * packageList. Once that is set, later runs return it without querying the package manager again.
 */
package app.ixranex.internal;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.velvoro.ixranex.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.widget.compat.CompatHelper;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class InstalledAppsLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public InstalledAppsLoader(MainActivity mainActivity, Continuation completion) {
        super(2, completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((InstalledAppsLoader) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        return new InstalledAppsLoader(this.activity, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CompatHelper.throwIfFailure(result);
        MainActivity activity = this.activity;
        // On a cache hit nothing is queried or loaded, so apps installed since the first load do
        // not appear unless packageList is cleared.
        if (activity.packageList != null) {
            return activity.packageList;
        }

        PackageManager pm = activity.getPackageManager();
        // A MAIN action with the LAUNCHER category matches the activities shown in the launcher.
        Intent mainIntent = new Intent("android.intent.action.MAIN", (Uri) null);
        mainIntent.addCategory("android.intent.category.LAUNCHER");

        List<ResolveInfo> resolved = pm.queryIntentActivities(mainIntent, 0);

        ArrayList appList = new ArrayList();
        // An app with several launcher activities is listed once, using the label and icon of its
        // first match in the query results.
        Set seenPackages = new LinkedHashSet();

        for (ResolveInfo info : resolved) {
            String packageName = info.activityInfo.packageName;
            // This app's own package is excluded from the list.
            if (!Intrinsics.areEqual(packageName, activity.getPackageName()) && !seenPackages.contains(packageName)) {
                Intrinsics.checkNotNull(packageName);
                seenPackages.add(packageName);

                String appName = info.loadLabel(pm).toString();
                Drawable iconDrawable = info.loadIcon(pm);
                Intrinsics.checkNotNull(iconDrawable);
                // Icons are converted to Base64 strings, so every value in an entry is a string.
                String iconBase64 = MainActivity.drawableToBase64(iconDrawable);

                kotlin.Pair packagePair = new kotlin.Pair("packageName", packageName);
                kotlin.Pair appNamePair = new kotlin.Pair("appName", appName);
                kotlin.Pair iconPair = new kotlin.Pair("iconBase64", iconBase64);
                appList.add(MapsKt.mapOf(new kotlin.Pair[] {packagePair, appNamePair, iconPair}));
            }
        }

        // The sorted copy, not appList, is cached and returned.
        List sortedList = CollectionsKt.sortedWith(appList, new SortKeyComparator(0));
        activity.packageList = sortedList;
        return sortedList;
    }
}
