package app.ixranex.internal;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the app maps of InstalledAppsLoader by appName, ignoring case.
 */
public final class SortKeyComparator implements Comparator<Object> {
    public final int kind;

    public SortKeyComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        return String.valueOf(((Map) first).get("appName")).compareToIgnoreCase(String.valueOf(((Map) second).get("appName")));
    }
}
