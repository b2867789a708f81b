package widgetdata;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** The six home-screen widget kinds. The ordinals pick the provider, size rules and layout. */
public enum WidgetKind {
    HEATMAP,
    CARDS_DUE,
    STATS,
    HEATMAP_GOAL,
    DASHBOARD,
    COMBO;

    public static final EnumEntries<WidgetKind> entries = EnumEntriesKt.enumEntries(values());
}
