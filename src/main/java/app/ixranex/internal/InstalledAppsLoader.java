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

/**
 * Lists launchable apps once and caches the sorted result in activity.packageList.
 */
public final class InstalledAppsLoader extends z1.g_2 implements G1.p_2 {
    public final MainActivity activity;

    public InstalledAppsLoader(MainActivity mainActivity, x1.c_2 completion) {
        super(2, completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object f(Object scope, Object continuation) {
        return ((InstalledAppsLoader) i((P1.v_2) scope, (x1.c_2) continuation)).k(v1.g_2.a);
    }

    @Override
    public final x1.c_2 i(Object scope, x1.c_2 completion) {
        return new InstalledAppsLoader(this.activity, completion);
    }

    @Override
    public final Object k(Object result) {
        L0.a_2.T(result);
        MainActivity activity = this.activity;
        // A cached list is returned as is. Apps installed later show up only after packageList is
        // cleared.
        if (activity.packageList != null) {
            return activity.packageList;
        }

        PackageManager pm = activity.getPackageManager();
        Intent mainIntent = new Intent("android.intent.action.MAIN", (Uri) null);
        mainIntent.addCategory("android.intent.category.LAUNCHER");

        // An app with several launcher activities resolves more than once, which is why
        // seenPackages is used to de-duplicate.
        List<ResolveInfo> resolved = pm.queryIntentActivities(mainIntent, 0);

        ArrayList appList = new ArrayList();
        Set seenPackages = new LinkedHashSet();

        for (ResolveInfo info : resolved) {
            String packageName = info.activityInfo.packageName;
            // This app's own package is left out of the list.
            if (!H1.i_2.a(packageName, activity.getPackageName()) && !seenPackages.contains(packageName)) {
                H1.i_2.b(packageName);
                seenPackages.add(packageName);

                String appName = info.loadLabel(pm).toString();
                Drawable iconDrawable = info.loadIcon(pm);
                H1.i_2.b(iconDrawable);
                String iconBase64 = MainActivity.drawableToBase64(iconDrawable);

                v1.b_2 packagePair = new v1.b_2("packageName", packageName);
                v1.b_2 appNamePair = new v1.b_2("appName", appName);
                v1.b_2 iconPair = new v1.b_2("iconBase64", iconBase64);
                // Each entry is built from three pairs: packageName, appName and iconBase64.
                appList.add(w1.r_2.c0(new v1.b_2[] {packagePair, appNamePair, iconPair}));
            }
        }

        List sortedList = w1.g_2.R(appList, new SortKeyComparator(0));
        activity.packageList = sortedList;
        return sortedList;
    }
}
