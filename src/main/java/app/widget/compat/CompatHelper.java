/*
 * Static helpers that back several app features, plus the abstract base for Typeface creation.
 * Home-screen widgets are refreshed by updateAllWidgets, which maps each WidgetKind to its
 * provider class, sizes each placed widget with computeWidgetSize (built on computeCellSize and
 * computeRowCount) and pushes views from AppHelpers.buildWidgetViews. Parcel objects are read in a
 * fixed order: readObjectHeader gives the object's end, readFieldSize decodes each field header
 * for the typed readers, and checkNoOverread confirms the reader stopped at that end.
 * parseFontFamily turns font-family XML into resource entries using skipElement and
 * readBase64Arrays, and findClosestFont picks among fetched fonts. Billing results and purchases
 * are converted into the app's own types, and the rest are API-level shims for permissions,
 * receivers, edge effects, rounded corners and package discovery; device flags are cached lazily
 * in static fields, and sneakyThrow lets checked errors pass through unchanged.
 */
package app.widget.compat;

import app.session.util.AnkiSessionHelper;
import app.session.util.BillingResult;
import app.session.util.PairBuilder;
import app.session.util.PlayPurchase;
import app.session.util.ProductRequest;

import app.util.AppHelpers;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.CompletedExceptionally;
import coroutines.ResultKt;

import corecompat.RoundedCornerInfo;

import kotlin.enums.EnumEntries;

import fontres.FontStyleable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

import android.app.NotificationManager;

import purchases.BillingFailure;
import purchases.BillingStatus;
import purchases.ObfuscatedIds;
import purchases.PendingPurchaseUpdate;
import purchases.PlatformProduct;
import purchases.PlatformPurchase;
import purchases.PurchaseState;

import kotlin.Result;

import java.util.Iterator;
import logging.LogHelper;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;

import scopes.ScopeCoroutine;

import widgetdata.UsageStats;
import widgetdata.WidgetKind;
import widgetdata.WidgetSize;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Display;
import android.view.RoundedCorner;
import android.widget.EdgeEffect;
import android.widget.RemoteViews;

import androidx.core.content.res.FontResourcesParserCompat.FamilyResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.ProviderResourceEntry;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat.FontInfo;
import androidx.datastore.preferences.protobuf.ByteString;

import com.android.billingclient.api.ProxyBillingActivity;
import com.velvoro.ixranex.widget.CardsDueWidgetProvider;
import com.velvoro.ixranex.widget.ComboWidgetProvider;
import com.velvoro.ixranex.widget.DashboardWidgetProvider;
import com.velvoro.ixranex.widget.HeatmapGoalWidgetProvider;
import com.velvoro.ixranex.widget.HeatmapWidgetProvider;
import com.velvoro.ixranex.widget.StatsWidgetProvider;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ParseException;
import com.google.android.gms.internal.play_billing.G0_2;
import com.google.android.gms.internal.play_billing.h1;
import com.google.android.gms.internal.play_billing.n0_2;
import com.google.android.gms.internal.play_billing.s_2;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Static helpers for home-screen widgets, parcel reading, font parsing and billing conversion,
 * and the base class for typeface creation.
 */
public abstract class CompatHelper {

    public static Context appContext;

    public static Boolean cachedFlagB;

    /**
     * Filled by isWatchOrCnDevice on its first call and reused afterwards; null means the feature
     * has not been looked up yet in this process.
     */
    public static Boolean cachedWatchFlag;

    /**
     * Cached answer for the cn.google system feature, filled lazily by isWatchOrCnDevice in the
     * same way.
     */
    public static Boolean cachedCnFlag;

    public static Boolean cachedFlagE;

    public static Boolean cachedFlagF;

    public CompatHelper() {
        new ConcurrentHashMap<>();
    }

    /**
     * Returns true as soon as one provider class has at least one placed widget id, so later kinds
     * are not queried; a missing AppWidgetManager or an empty kind list gives false.
     */
    public static boolean hasWidgetInstances(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "context");
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        if (mgr == null) return false;
        List entries = WidgetKind.entries;
        if (entries == null || !entries.isEmpty()) {
            Iterator iterator = entries.iterator();
            while (iterator.hasNext()) {
                WidgetKind kind = (WidgetKind) iterator.next();
                Class providerClass;
                // Ordinal order fixes the provider: 0 heatmap, 1 cards due, 2 stats, 3 heatmap
                // goal, 4 dashboard, 5 combo, the same table that updateAllWidgets uses.
                switch (kind.ordinal()) {
                    case 0:
                        providerClass = HeatmapWidgetProvider.class;
                        break;
                    case 1:
                        providerClass = CardsDueWidgetProvider.class;
                        break;
                    case 2:
                        providerClass = StatsWidgetProvider.class;
                        break;
                    case 3:
                        providerClass = HeatmapGoalWidgetProvider.class;
                        break;
                    case 4:
                        providerClass = DashboardWidgetProvider.class;
                        break;
                    case 5:
                        providerClass = ComboWidgetProvider.class;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                ComponentName cn = new ComponentName(ctx, providerClass);
                if (mgr.getAppWidgetIds(cn).length > 0) return true;
            }
        }
        return false;
    }

    /**
     * Turns a single-bit flag into its bit position, e.g. 16 gives 4 and 512 gives 9; zero, values
     * with several bits set and bits above 512 all throw IllegalArgumentException.
     */
    public static int flagToIndex(int value) {
        switch (value) {
            case 1: return 0;
            case 2: return 1;
            case 4: return 2;
            case 8: return 3;
            case 16: return 4;
            case 32: return 5;
            case 64: return 6;
            case 128: return 7;
            case 256: return 8;
            case 512: return 9;
            default: throw new IllegalArgumentException("type needs to be >= FIRST and <= LAST, type=" + value);
        }
    }

    /**
     * Both feature lookups hit PackageManager only once per process, after which the cached
     * Booleans answer. The returned value depends on the cn.google feature and the SDK level: it
     * is true when that feature exists and either AppHelpers.isAtLeastOreo() is false or the SDK
     * is R or newer.
     */
    public static boolean isWatchOrCnDevice(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        if (cachedWatchFlag == null) cachedWatchFlag = pm.hasSystemFeature("android.hardware.type.watch");
        cachedWatchFlag.booleanValue();
        if (cachedCnFlag == null) cachedCnFlag = ctx.getPackageManager().hasSystemFeature("cn.google");
        boolean isCn = cachedCnFlag;
        return isCn && (!AppHelpers.isAtLeastOreo() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R);
    }

    /**
     * Derives the cell grid for one placed widget from the launcher's size options, in dp. A
     * failing getAppWidgetOptions call gives WidgetSize.DEFAULT unchanged; otherwise the result
     * carries the cell size, column count, compact flag, width, height, header height and row
     * count.
     */
    public static WidgetSize computeWidgetSize(AppWidgetManager manager, int widgetId, WidgetKind kind) {
        WidgetSize defaultSize = WidgetSize.DEFAULT;
        BaseBundle options;
        try {
            options = manager.getAppWidgetOptions(widgetId);
        } catch (Exception e) {
            return defaultSize;
        }
        int height;
        // Fallback heights per kind, used when the launcher reports no minimum height: 230 for
        // kinds 0–3, 270 for kind 4, 200 for kind 5. Adding a WidgetKind needs a case here, in the
        // header switch below, and in both provider switches, or a NoWhenBranchMatchedException is thrown.
        switch (kind.ordinal()) {
            case 0:
            case 1:
            case 2:
            case 3:
                height = 230;
                break;
            case 4:
                height = 270;
                break;
            case 5:
                height = 200;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // Without a reported minimum width the width falls back to 250, lowered to the maximum
        // width when that is positive and smaller; e.g. a maximum of 180 gives 180.
        int width = options.getInt("appWidgetMinWidth", 0);
        int maxWidth = options.getInt("appWidgetMaxWidth", 0);
        if (width <= 0) {
            width = 250;
            if (maxWidth > 0) {
                width = Math.min(250, maxWidth);
            }
        }
        // A positive minimum height wins outright; otherwise a positive maximum height can only
        // lower the per-kind fallback, e.g. kind 4 with a maximum of 220 gives 220, while a
        // maximum of 300 leaves 270.
        int minHeight = options.getInt("appWidgetMinHeight", 0);
        int maxHeight = options.getInt("appWidgetMaxHeight", 0);
        if (minHeight > 0) {
            height = minHeight;
        } else if (maxHeight > 0) {
            height = Math.min(height, maxHeight);
        }
        // Space reserved above the grid for each kind; kinds 1 and 2 reserve none, so their whole
        // height minus the extra 28 subtracted below goes to the grid.
        int headerHeight;
        switch (kind.ordinal()) {
            case 0:
                headerHeight = 123;
                break;
            case 1:
            case 2:
                headerHeight = 0;
                break;
            case 3:
                headerHeight = 141;
                break;
            case 4:
                headerHeight = 165;
                break;
            case 5:
                headerHeight = 100;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // Compact means a positive height below 150, e.g. a reported minimum height of 120 sets it
        // while 150 does not.
        boolean compact = 1 <= height && height < 150;
        if (width <= 0) {
            return WidgetSize.copy(defaultSize, 0.0F, 0, compact, height, headerHeight, 0, 151);
        }
        // The grid width is the width less 38, never negative. Worked example: kind 0 with no size
        // options gives width 250 and height 230, so contentWidth is 212 and gridHeight is 230 -
        // (123 + 28) = 79.
        int contentWidth = width - 38;
        if (contentWidth < 0) {
            contentWidth = 0;
        }
        boolean hasHeight = height > 0;
        int gridHeight = 0;
        if (height > 0) {
            int remaining = height - (headerHeight + 28);
            if (remaining >= 0) {
                gridHeight = remaining;
            }
        }
        // When the header and the extra 28 leave no room, e.g. kind 4 with height 190 (190 - 193
        // is negative), the widget gets a single cell of 1.0 with one column and zero rows instead
        // of a computed grid.
        if (hasHeight && gridHeight <= 0) {
            return new WidgetSize(1.0F, 1, compact, width, height, headerHeight, 0);
        }
        // One column per 7 of grid width after adding 3, clamped to 1..16; in the example (212 +
        // 3) / 7 = 30 is clamped to 16.
        int columns = AppHelpers.coerceInInt((contentWidth + 3) / 7, 1, 16);
        // Continuing the example: computeCellSize(212, 16) gives 10.4375, and
        // computeRowCount(79, 10.4375) gives 6.
        float cellSize = computeCellSize(contentWidth, columns);
        return new WidgetSize(cellSize, columns, compact, width, height, headerHeight, computeRowCount(gridHeight, cellSize));
    }

    /**
     * From Android 12 (S) the edge effect reports how much of the pull it consumed; earlier
     * versions only have onPull, so the whole delta is reported as consumed.
     */
    public static float pullEdgeEffect(EdgeEffect ef, float deltaDistance, float displacement) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) return ef.onPullDistance(deltaDistance, displacement);
        ef.onPull(deltaDistance, displacement);
        return deltaDistance;
    }

    /**
     * Reads a font-family resource. Without both provider authority and provider package, it
     * returns a FontFamilyFilesResourceEntry built from the <font> children. With both, it returns a
     * ProviderResourceEntry of FontRequests. Every Throwable is rethrown unchanged through
     * sneakyThrow, so checked parser errors reach the caller as they are.
     */
    public static FamilyResourceEntry parseFontFamily(XmlResourceParser parser, Resources resources) throws IOException, XmlPullParserException {
        try {
            int type;
            // Skips leading events such as the XML declaration and whitespace until the first
            // start tag; reaching END_DOCUMENT first means an empty resource and throws.
            do {
                type = parser.next();
            } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
            if (type != XmlPullParser.START_TAG) throw new XmlPullParserException("No start tag found");
            // require throws XmlPullParserException unless the root element is font-family, so a
            // resource with any other root fails here.
            parser.require(XmlPullParser.START_TAG, null, "font-family");
            if (parser.getName().equals("font-family")) {
                // Family-level attributes are read by index from FontStyleable.FAMILY; the fetch
                // strategy defaults to 1 and the timeout to 500 when unset, and the array is
                // recycled before any child is read.
                TypedArray array2 = resources.obtainAttributes(Xml.asAttributeSet(parser), FontStyleable.FAMILY);
                String providerAuthority = array2.getString(0);
                String providerPackage = array2.getString(5);
                String query = array2.getString(6);
                String fallbackQuery = array2.getString(2);
                int certificatesArrayResId = array2.getResourceId(1, 0);
                int fetchStrategy = array2.getInteger(3, 1);
                int fetchTimeout = array2.getInteger(4, 500);
                String systemFontFamily = array2.getString(7);
                array2.recycle();
                // The provider form needs both the authority and the package; if either is
                // missing, the children are read as local font files instead.
                if (providerAuthority == null || providerPackage == null) {
                    ArrayList fonts = new ArrayList();
                    // Walks the direct children of font-family until its END_TAG; non-font
                    // children are skipped whole with skipElement so their nested tags cannot end
                    // this loop early.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("font")) {
                                TypedArray array3 = resources.obtainAttributes(Xml.asAttributeSet(parser), FontStyleable.FONT);
                                // Each attribute is read from its higher index when that has a
                                // value, otherwise from its lower one: weight 8 or 1 (default
                                // 400), italic 6 or 2 (true only for the value 1), variation
                                // settings 7 or 4, ttc index 9 or 3 (default 0) and the font
                                // itself 5 or 0.
                                int weightIndex = array3.hasValue(8) ? 8 : 1;
                                int fontWeight = array3.getInt(weightIndex, 400);
                                boolean italic = 1 == array3.getInt(array3.hasValue(6) ? 6 : 2, 0);
                                int ttcIndexIndex = 9;
                                if (!array3.hasValue(9)) {
                                    ttcIndexIndex = 3;
                                }
                                String fontVariationSettings = array3.getString(array3.hasValue(7) ? 7 : 4);
                                int ttcIndex = array3.getInt(ttcIndexIndex, 0);
                                int fontIndex = array3.hasValue(5) ? 5 : 0;
                                int fontResourceId = array3.getResourceId(fontIndex, 0);
                                // The same index supplies both the font resource id and its string
                                // form, so each entry records the resource both ways.
                                String fontPath = array3.getString(fontIndex);
                                array3.recycle();
                                // Consumes anything nested inside this font element up to its
                                // END_TAG, so the outer loop resumes at the next sibling.
                                while (parser.next() != XmlPullParser.END_TAG) {
                                    skipElement(parser);
                                }
                                fonts.add(new FontFileResourceEntry(fontWeight, ttcIndex, fontResourceId, fontPath, fontVariationSettings, italic));
                            } else {
                                skipElement(parser);
                            }
                        }
                    }
                    // A family with no font children gives null rather than an empty entry.
                    if (fonts.isEmpty()) return null;
                    return new FontFamilyFilesResourceEntry((FontFileResourceEntry[]) fonts.toArray(new FontFileResourceEntry[0]));
                }
                // The certificate lists are decoded once and shared by every FontRequest built
                // below.
                List<List<byte[]>> certs = readBase64Arrays(resources, certificatesArrayResId);
                ArrayList fonts2 = new ArrayList();
                // Each fallback child becomes one FontRequest with the family's provider authority
                // and package plus its own query; any other child is skipped whole.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        if (parser.getName().equals("fallback")) {
                            TypedArray array4 = resources.obtainAttributes(Xml.asAttributeSet(parser), FontStyleable.FALLBACK);
                            FontRequest request;
                            try {
                                String query2 = array4.getString(0);
                                String fallbackValue = array4.getString(1);
                                String fallbackQuery3 = array4.getString(2);
                                // A fallback without a query throws; the catch below releases the
                                // attribute array first and then rethrows this same error.
                                if (query2 == null) {
                                    throw new XmlPullParserException("query attribute must be set in fallback element");
                                }
                                while (parser.next() != XmlPullParser.END_TAG) {
                                    skipElement(parser);
                                }
                                request = new FontRequest(providerAuthority, providerPackage, query2, certs, fallbackValue, fallbackQuery3);
                            } catch (Throwable error) {
                                // If releasing the array fails too, that failure is attached as
                                // suppressed, so the original error is the one that propagates.
                                if (array4 != null) {
                                    try {
                                        // Closes the attributes the way Kotlin's use() does.
                                        if (!(array4 instanceof AutoCloseable)) {
                                            if (array4 instanceof ExecutorService) {
                                                ExecutorService executorService = (ExecutorService) array4;
                                                if (executorService != ForkJoinPool.commonPool()) {
                                                    boolean terminated = executorService.isTerminated();
                                                    if (!terminated) {
                                                        executorService.shutdown();
                                                        boolean interrupted = false;
                                                        while (!terminated) {
                                                            try {
                                                                terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                                                            } catch (InterruptedException e) {
                                                                if (!interrupted) {
                                                                    executorService.shutdownNow();
                                                                    interrupted = true;
                                                                }
                                                            }
                                                        }
                                                        if (interrupted) {
                                                            Thread.currentThread().interrupt();
                                                        }
                                                    }
                                                }
                                            } else {
                                                array4.recycle();
                                            }
                                        } else {
                                            ((AutoCloseable) array4).close();
                                        }
                                    } catch (Throwable closeError) {
                                        error.addSuppressed(closeError);
                                    }
                                }
                                throw error;
                            }
                            // Closes the attributes the way Kotlin's use() does.
                            if (!(array4 instanceof AutoCloseable)) {
                                if (array4 instanceof ExecutorService) {
                                    ExecutorService executorService2 = (ExecutorService) array4;
                                    if (executorService2 != ForkJoinPool.commonPool()) {
                                        boolean terminated2 = executorService2.isTerminated();
                                        if (!terminated2) {
                                            executorService2.shutdown();
                                            boolean interrupted2 = false;
                                            while (!terminated2) {
                                                try {
                                                    terminated2 = executorService2.awaitTermination(1L, TimeUnit.DAYS);
                                                } catch (InterruptedException e2) {
                                                    if (!interrupted2) {
                                                        executorService2.shutdownNow();
                                                        interrupted2 = true;
                                                    }
                                                }
                                            }
                                            if (interrupted2) {
                                                Thread.currentThread().interrupt();
                                            }
                                        }
                                    }
                                } else {
                                    array4.recycle();
                                }
                            } else {
                                ((AutoCloseable) array4).close();
                            }
                            // Requests keep the document order of the fallback children.
                            fonts2.add(request);
                            continue;
                        }
                        skipElement(parser);
                    }
                }
                // Fallback children take precedence: when there are any, the family-level query
                // and fallback query are ignored. With none, the query is required; e.g. query and
                // fallbackQuery both set give two requests, the query first.
                if (!fonts2.isEmpty()) {
                    return new ProviderResourceEntry(fonts2, fetchStrategy, fetchTimeout, systemFontFamily);
                } else if (query == null) {
                    throw new IllegalArgumentException("The provider font XML requires query attribute or fallback children.");
                } else {
                    fonts2.add(new FontRequest(providerAuthority, providerPackage, query, certs, null, null));
                    if (fallbackQuery != null) {
                        fonts2.add(new FontRequest(providerAuthority, providerPackage, fallbackQuery, certs, null, null));
                    }
                    return new ProviderResourceEntry(fonts2, fetchStrategy, fetchTimeout, systemFontFamily);
                }
            } else {
                skipElement(parser);
                return null;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static boolean readBooleanField(Parcel parcel, int size) {
        // The field must declare exactly 4 bytes or a ParseException is thrown; any non-zero int
        // reads as true.
        checkFieldSize(parcel, size, 4);
        return parcel.readInt() != 0;
    }

    /**
     * A certificatesId of 0 means no certificates and gives an empty list without touching
     * resources. An invalid Base64 entry makes Base64.decode throw IllegalArgumentException, which
     * propagates after the array is recycled.
     */
    public static List<List<byte[]>> readBase64Arrays(Resources resources, int certificatesId) {
        if (certificatesId == 0) return Collections.emptyList();
        TypedArray ta = resources.obtainTypedArray(certificatesId);
        try {
            if (ta.length() == 0) return Collections.emptyList();
            ArrayList result = new ArrayList();
            // If the first entry is a reference, the array lists string-array resources and each
            // non-zero one becomes its own inner list of decoded byte arrays; otherwise the
            // resource itself is one string array and gives a single inner list.
            if (ta.getType(0) == TypedValue.TYPE_REFERENCE) {
                for (int i = 0; i < ta.length(); i++) {
                    int resId = ta.getResourceId(i, 0);
                    if (resId != 0) {
                        String[] base64Array = resources.getStringArray(resId);
                        ArrayList current = new ArrayList();
                        for (String b64 : base64Array) current.add(Base64.decode(b64, 0));
                        result.add(current);
                    }
                }
            } else {
                String[] base64Array2 = resources.getStringArray(certificatesId);
                ArrayList current2 = new ArrayList();
                for (String b64 : base64Array2) current2.add(Base64.decode(b64, 0));
                result.add(current2);
            }
            return result;
        } finally {
            // Runs on every exit, including the early empty return and decode failures.
            ta.recycle();
        }
    }

    public static int readIntField(Parcel parcel, int size) {
        // Same 4-byte size rule as readBooleanField; the int is returned as read.
        checkFieldSize(parcel, size, 4);
        return parcel.readInt();
    }

    // The size sits in the header's upper 16 bits, or in the next int when those bits are all set.
    public static int readFieldSize(Parcel parcel, int header) {
        // E.g. header 0x00080002 gives size 8 with no further read, while header 0xFFFF0002 takes
        // the size from the following int and moves the parcel 4 bytes further.
        return (header & -65536) != -65536 ? (header >> 16) & 65535 : parcel.readInt();
    }

    /**
     * Rebuilds the placed widgets of the six provider classes: the usage stats are built once and
     * shared, then each widget id gets its own size from computeWidgetSize before its RemoteViews
     * are built and pushed. A missing AppWidgetManager returns without building stats.
     */
    public static void updateAllWidgets(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        if (mgr == null) return;
        UsageStats stats = AnkiSessionHelper.buildUsageStats(context);
        EnumEntries entries = WidgetKind.entries;
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            WidgetKind kind = (WidgetKind) iterator.next();
            Class providerClass;
            switch (kind.ordinal()) {
                case 0:
                    providerClass = HeatmapWidgetProvider.class;
                    break;
                case 1:
                    providerClass = CardsDueWidgetProvider.class;
                    break;
                case 2:
                    providerClass = StatsWidgetProvider.class;
                    break;
                case 3:
                    providerClass = HeatmapGoalWidgetProvider.class;
                    break;
                case 4:
                    providerClass = DashboardWidgetProvider.class;
                    break;
                case 5:
                    providerClass = ComboWidgetProvider.class;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            ComponentName cn = new ComponentName(context, providerClass);
            int[] ids = mgr.getAppWidgetIds(cn);
            Intrinsics.checkNotNull(ids);
            if (ids.length != 0) {
                for (int widgetId : ids) {
                    WidgetSize size = computeWidgetSize(mgr, widgetId, kind);
                    RemoteViews views = AppHelpers.buildWidgetViews(context, kind, stats, size);
                    mgr.updateAppWidget(widgetId, views);
                }
            }
        }
    }

    /**
     * From Android 13 (TIRAMISU) the receiver is registered as exported so broadcasts from other
     * apps reach it; from O up to that it passes no flags. Before O the permission overload admits
     * only senders holding that permission, and the null handler runs onReceive on the main
     * thread.
     */
    public static void registerBillingReceiver(ProxyBillingActivity proxy, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            proxy.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            proxy.registerReceiver(receiver, filter, 0);
        } else {
            proxy.registerReceiver(receiver, filter, "com.google.android.finsky.permission.PLAY_BILLING_LIBRARY_BROADCAST", null);
        }
    }

    /**
     * Null or empty entries throw before anything is requested. Below Android 13
     * POST_NOTIFICATIONS entries are dropped; e.g. [CAMERA, POST_NOTIFICATIONS] on API 32 requests
     * only [CAMERA]. If every entry is dropped, no request is made, so no
     * onRequestPermissionsResult callback follows from this call.
     */
    public static void requestPermissionsCompat(final Activity activity, final String[] permissions, final int requestCode) {
        final HashSet ignoredPermissions = new HashSet();
        for (int i = 0; i < permissions.length; i++) {
            if (TextUtils.isEmpty(permissions[i])) {
                throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions) + " must not contain null or empty values");
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && TextUtils.equals(permissions[i], "android.permission.POST_NOTIFICATIONS")) {
                ignoredPermissions.add(Integer.valueOf(i));
            }
        }
        int size = ignoredPermissions.size();
        // A new array is only allocated when something was dropped; otherwise the caller's array
        // is passed through as is.
        String[] filteredPermissions = size > 0 ? new String[(permissions.length - size)] : permissions;
        if (size <= 0) {
            activity.requestPermissions(permissions, requestCode);
        } else if (size != permissions.length) {
            int newIndex = 0;
            for (int i3 = 0; i3 < permissions.length; i3++) {
                if (!ignoredPermissions.contains(Integer.valueOf(i3))) {
                    filteredPermissions[newIndex] = permissions[i3];
                    newIndex++;
                }
            }
            activity.requestPermissions(filteredPermissions, requestCode);
        }
    }

    /**
     * Fits as many cells of cellSizeDp with 3 dp gaps as possible into lengthDp, clamped to 0..7;
     * a non-positive length returns the full 7. The division gives a first estimate and the loop
     * drops rows while cells plus gaps overflow; e.g. 79 dp with 10.4375 cells gives 82 / 13.4375
     * = 6, and 6 cells plus 5 gaps is 77.625, which fits.
     */
    public static int computeRowCount(int lengthDp, float cellSizeDp) {
        if (lengthDp <= 0) return 7;
        int gapDp = 3;
        int rows = (int) ((lengthDp + gapDp) / (gapDp + cellSizeDp));
        while (rows > 0 && (rows * cellSizeDp) + ((rows - 1) * gapDp) > lengthDp) {
            rows--;
        }
        return AppHelpers.coerceInInt(rows, 0, 7);
    }

    /**
     * Expects the parser to have just read a START_TAG; it counts nesting depth and returns
     * positioned on the matching END_TAG, so children of any depth are consumed.
     */
    public static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int type = parser.next();
            if (type == XmlPullParser.START_TAG) {
                depth++;
            } else if (type == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }

    /**
     * Moves past a field's payload without reading it, using the same size rule as the typed
     * readers.
     */
    public static void skipField(Parcel parcel, int size) {
        int fieldSize = readFieldSize(parcel, size);
        parcel.setDataPosition(parcel.dataPosition() + fieldSize);
    }

    // Runs the block directly and completes the coroutine with its result unless it suspended.
    public static final Object startUndispatchedOrReturn(ScopeCoroutine coroutine, ScopeCoroutine receiver, Function2 block) {
        try {
            Object result;
            try {
                TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2);
                // The block gets receiver as its receiver and coroutine as its continuation; a
                // thrown error becomes a CompletedExceptionally result instead of escaping.
                result = block.invoke(receiver, coroutine);
            } catch (Throwable error) {
                result = new CompletedExceptionally(error, false);
            }
            Object coroutineSuspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
            if (result != coroutineSuspended) {
                // If tryResume returns UNDECIDED, the suspended marker is returned; an exceptional
                // final state rethrows its cause, and any other state is passed through
                // ResultKt.wrapSuccess as the return value.
                Object state = coroutine.tryResume(result);
                if (state != ResultKt.UNDECIDED) {
                    if (state instanceof CompletedExceptionally) {
                        throw ((CompletedExceptionally) state).cause;
                    }
                    coroutineSuspended = ResultKt.wrapSuccess(state);
                }
            }
            return coroutineSuspended;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * An empty prefix matches any array; a null prefix or one longer than bytes never matches.
     */
    public static boolean startsWithBytes(byte[] bytes, byte[] prefix) {
        if (prefix == null || bytes.length < prefix.length) return false;
        for (int i = 0; i < prefix.length; i++) {
            if (bytes[i] != prefix[i]) return false;
        }
        return true;
    }

    /**
     * Rethrows the exception held by a Result.Failure as it is, checked or not; any other value
     * returns normally.
     */
    public static final void throwIfFailure(Object result) {
        if (result instanceof Result.Failure) throw sneakyThrow(((Result.Failure) result).exception);
    }

    /**
     * Converts each PlatformProduct into a ProductRequest, keeping order and count. Product type
     * ordinal 0 becomes inapp, 1 becomes subs and any other throws NoWhenBranchMatchedException; a
     * null product id throws IllegalArgumentException and stops the whole conversion.
     */
    public static final ArrayList unionDoublePatchCleanup(List platformProducts) {
        ArrayList result = new ArrayList(CollectionsKt.collectionSizeOrDefault(platformProducts, 10));
        for (PlatformProduct product : (List<PlatformProduct>) platformProducts) {
            PairBuilder builder = new PairBuilder();
            builder.first = product.productId;
            String productType;
            int i = product.productType.ordinal();
            if (i != 0) {
                if (i == 1) {
                    productType = "subs";
                } else {
                    throw new NoWhenBranchMatchedException();
                }
            } else {
                productType = "inapp";
            }
            builder.second = productType;
            if ("first_party".equals(productType)) throw new IllegalArgumentException("Serialized doc id must be provided for first party products.");
            if (builder.first == null) throw new IllegalArgumentException("Product id must be provided.");
            result.add(new ProductRequest(builder));
        }
        return result;
    }

    /**
     * Reads the object header int and then the object's size, and returns the parcel offset where
     * the object ends, to be handed to checkNoOverread once its fields are read.
     */
    public static int readObjectHeader(Parcel parcel) {
        int header = parcel.readInt();
        int size = readFieldSize(parcel, header);
        int dataPosition = parcel.dataPosition();
        // The low 16 bits must equal this fixed marker, or the data is not an object header and
        // reading stops with a ParseException.
        if ((header & 65535) != 20293) {
            String message = "Expected object header. Got 0x".concat(String.valueOf(Integer.toHexString(header)));
            throw new ParseException(message, parcel);
        }
        // end < dataPosition catches a size big enough to overflow the int sum, and end > dataSize
        // one that reaches past the parcel data. E.g. at position 8 with size 40 in a 32-byte
        // parcel, end is 48 and the read fails.
        int end = size + dataPosition;
        if (end < dataPosition || end > parcel.dataSize()) {
            StringBuilder sb = new StringBuilder();
            sb.append("Size read is invalid start=");
            sb.append(dataPosition);
            sb.append(" end=");
            sb.append(end);
            throw new ParseException(sb.toString(), parcel);
        }
        return end;
    }

    /**
     * Runs a reflection check and returns its result. A false result with a message logs that
     * message; ClassNotFoundException and NoSuchMethodException are logged with a prefix and give
     * false, and any other exception is rethrown unchanged.
     */
    public static final boolean guardReflection(String message, Function0<Boolean> block) {
        try {
            boolean result = (Boolean) block.invoke();
            if (!result && message != null) {
                Log.e("ReflectionGuard", message);
            }
            return result;
        } catch (Exception e) {
            // The check may throw these reflection exceptions without declaring them.
            if (e instanceof ClassNotFoundException) {
                Log.e("ReflectionGuard", "ClassNotFound: ".concat(message == null ? "" : message));
            } else if (e instanceof NoSuchMethodException) {
                Log.e("ReflectionGuard", "NoSuchMethod: ".concat(message == null ? "" : message));
            } else {
                throw sneakyThrow(e);
            }
        }
        return false;
    }

    /**
     * Both values go into the bundle as byte arrays under the REQUEST_METADATA and REQUEST_PARAMS
     * keys.
     */
    public static Bundle buildRequestBundle(n0_2 metadata, h1 params) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("REQUEST_METADATA", metadata.b());
        bundle.putByteArray("REQUEST_PARAMS", params.b());
        return bundle;
    }

    /**
     * Checks only the first size slots, so size 1 with [a, null] passes while size 2 throws at
     * index 1.
     */
    public static void checkNotNullElements(int size, Object[] array) {
        for (int i = 0; i < size; i++) {
            if (array[i] == null) {
                throw new NullPointerException("at index " + i);
            }
        }
    }

    /**
     * Throws ParseException when the declared size differs from expectedSize; the size is consumed
     * either way, so on success the parcel sits at the payload.
     */
    public static void checkFieldSize(Parcel parcel, int size, int expectedSize) {
        int actualSize = readFieldSize(parcel, size);
        if (actualSize != expectedSize) {
            throw new ParseException("Expected size " + expectedSize + " got " + actualSize + " (0x" + Integer.toHexString(actualSize) + ")", parcel);
        }
    }

    /**
     * A transform, when given, decides the text for every value including null. Without one, null
     * is appended as the text null through the CharSequence overload, a Character as a single char
     * and anything else through toString().
     */
    public static void appendValue(StringBuilder sb, Object value, Function1 transform) {
        if (transform != null) {
            sb.append((CharSequence) transform.invoke(value));
        } else if (value == null || (value instanceof CharSequence)) {
            sb.append((CharSequence) value);
        } else if (value instanceof Character) {
            sb.append(((Character) value).charValue());
        } else {
            sb.append(value.toString());
        }
    }

    /**
     * Fills the builder with this app's package name and, when the package manager finds the
     * package, its version code as a string; the int versionCode field is deprecated, hence the
     * suppression. A missing package logs a message and leaves the version code unset.
     */
    @SuppressWarnings("deprecation")
    public static n0_2 buildDelegationParams(Context context) {
        G0_2 newBuilder = n0_2.r();
        newBuilder.c();
        n0_2.v((n0_2) newBuilder.h);
        newBuilder.c();
        n0_2.w((n0_2) newBuilder.h);
        String packageName = context.getPackageName();
        newBuilder.c();
        n0_2.t((n0_2) newBuilder.h, packageName);
        newBuilder.c();
        n0_2.u((n0_2) newBuilder.h);
        String versionCode;
        try {
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            s_2.h("DelegationApiParamsBuilder", "No version code is found!");
            versionCode = null;
        }
        if (versionCode != null) {
            newBuilder.c();
            n0_2.s((n0_2) newBuilder.h, versionCode);
        }
        return (n0_2) newBuilder.a();
    }

    /**
     * Returns null for a null source. Orientations 2, 4, 5 and 7 are redrawn through a mirror
     * about the bitmap's centre: 2 and 7 flip horizontally, 4 and 5 vertically. When a new bitmap
     * results the source is recycled, so callers must use only the returned bitmap. Values 1, 3, 6
     * and 8 return the source as is; other values log an error and also return it.
     */
    public static Bitmap rotateBitmapByExif(Bitmap src, int orientation) {
        if (src == null) {
            return null;
        }
        switch (orientation) {
            case 1:
            case 3:
            case 6:
            case 8:
                break;
            case 2:
            case 4:
            case 5:
            case 7:
                int w = src.getWidth();
                int h = src.getHeight();
                Matrix matrix = new Matrix();
                switch (orientation) {
                    case 2:
                        matrix.setScale(-1.0f, 1.0f, w / 2.0f, h / 2.0f);
                        break;
                    case 4:
                        matrix.setScale(1.0f, -1.0f, w / 2.0f, h / 2.0f);
                        break;
                    case 5:
                        matrix.setScale(1.0f, -1.0f, w / 2.0f, h / 2.0f);
                        break;
                    case 7:
                        matrix.setScale(-1.0f, 1.0f, w / 2.0f, h / 2.0f);
                        break;
                }
                Bitmap rotated = Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
                if (rotated != src) {
                    src.recycle();
                }
                return rotated;
            default:
                Log.e("ImageUtils", "Unknown EXIF orientation: " + orientation);
                break;
        }
        return src;
    }

    /**
     * Splits the width among the columns with 3 dp between neighbours, rounds down to a multiple
     * of 1/16 and never goes below 0.5. Fewer than one column counts as one column with no gaps.
     * E.g. 100 dp over 4 columns gives (100 - 9) / 4 = 22.75, already a multiple of 1/16.
     */
    public static float computeCellSize(int widthDp, int columns) {
        int gaps = columns - 1;
        if (gaps < 0) gaps = 0;
        int cols = columns;
        if (cols < 1) cols = 1;
        double widthPerCard = (double) (widthDp - gaps * 3) / cols;
        double cellSize = Math.floor(widthPerCard * 16.0d) / 16.0d;
        if (cellSize < 0.5d) cellSize = 0.5d;
        return (float) cellSize;
    }

    /**
     * Bounds are checked before order, so fromIndex -1 with toIndex -2 reports
     * IndexOutOfBoundsException, not IllegalArgumentException.
     */
    public static void checkRangeIndices(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        } else if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }

    /**
     * POST_NOTIFICATIONS only exists as a runtime permission from Android 13, so below that it is
     * answered from NotificationManager.areNotificationsEnabled(); any other permission is checked
     * for this process's pid and uid.
     */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
                return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled() ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
        }
        throw new NullPointerException("permission must be non-null");
    }

    /**
     * A null closeable does nothing. With no primary error a close failure propagates unchanged;
     * with one, the close failure goes to AnkiSessionHelper.addSuppressedException and the method
     * returns normally.
     */
    public static final void closeWithSuppressed(Closeable closeable, Throwable primary) {
        try {
            if (closeable != null) {
                if (primary == null) {
                    closeable.close();
                    return;
                }
                try {
                    closeable.close();
                } catch (Throwable closeError) {
                    AnkiSessionHelper.addSuppressedException(primary, closeError);
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * An int[] payload is widened element by element into a new array; a long[] is returned as the
     * same instance, and any other type, including null, gives null.
     */
    public static long[] toLongArray(Serializable payload) {
        if (payload instanceof int[]) {
            int[] asIntArray = (int[]) payload;
            long[] asLongArray = new long[asIntArray.length];
            for (int i = 0; i < asIntArray.length; i++) {
                asLongArray[i] = (long) asIntArray[i];
            }
            return asLongArray;
        } else if (payload instanceof long[]) {
            return (long[]) payload;
        } else {
            return null;
        }
    }

    /**
     * Wraps the exception as a failed kotlin.Result value, which throwIfFailure later rethrows.
     */
    public static final Result.Failure createFailure(Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        return new Result.Failure(exception);
    }

    /**
     * E.g. value 5 with reason Out of range gives Out of range value: 5; a null value throws
     * before the message is built.
     */
    public static String valueMessage(Object value, String reason) {
        Intrinsics.checkNotNullParameter(value, "value");
        return reason + " value: " + value;
    }

    /**
     * A zero size means the field is absent and gives null, with the parcel left just past the
     * size. Otherwise the position is set to the field's end after the creator reads, so however
     * much the creator consumes, later fields start at the right offset.
     */
    public static Parcelable readParcelable(Parcel parcel, int size, Parcelable.Creator<?> creator) {
        int fieldSize = readFieldSize(parcel, size);
        int dataPosition = parcel.dataPosition();
        if (fieldSize == 0) return null;
        Parcelable ret = (Parcelable) creator.createFromParcel(parcel);
        parcel.setDataPosition(dataPosition + fieldSize);
        return ret;
    }

    public static String readStringField(Parcel parcel, int size) {
        // Same size and repositioning rule as readParcelable, with parcel.readString() as the
        // reader.
        int fieldSize = readFieldSize(parcel, size);
        int dataPosition = parcel.dataPosition();
        if (fieldSize == 0) return null;
        String readString = parcel.readString();
        parcel.setDataPosition(dataPosition + fieldSize);
        return readString;
    }

    public static Object[] readTypedArray(Parcel parcel, int size, Parcelable.Creator<?> creator) {
        // Same size and repositioning rule as readParcelable, with createTypedArray as the reader.
        int fieldSize = readFieldSize(parcel, size);
        int dataPosition = parcel.dataPosition();
        if (fieldSize == 0) return null;
        Object[] typedArray = parcel.createTypedArray(creator);
        parcel.setDataPosition(dataPosition + fieldSize);
        return typedArray;
    }

    /**
     * Takes the end offset from readObjectHeader once every field is read; stopping short of it or
     * going past it both throw ParseException.
     */
    public static void checkNoOverread(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new ParseException("Overread allowed size end=" + end, parcel);
        }
    }

    /**
     * Produces a C-style escaped text: double quote, apostrophe and backslash get a backslash,
     * values 7 to 13 use their letter escapes, 32 to 126 pass through, and anything else becomes a
     * backslash and three octal digits. E.g. 27 gives \033, from the bit groups (27 >>> 6) & 3 =
     * 0, (27 >>> 3) & 7 = 3 and 27 & 7 = 3.
     */
    public static String escapeByteString(ByteString bytes) {
        StringBuilder builder = new StringBuilder(bytes.size());
        for (int i = 0; i < bytes.size(); i++) {
            int value = bytes.b(i);
            if (value != 34) {
                if (value != 39) {
                    if (value != 92) {
                        switch (value) {
                            case 7:
                                builder.append("\\a");
                                break;
                            case 8:
                                builder.append("\\b");
                                break;
                            case 9:
                                builder.append("\\t");
                                break;
                            case 10:
                                builder.append("\\n");
                                break;
                            case 11:
                                builder.append("\\v");
                                break;
                            case 12:
                                builder.append("\\f");
                                break;
                            case 13:
                                builder.append("\\r");
                                break;
                            default:
                                if (value < 32 || value > 126) {
                                    builder.append('\\');
                                    builder.append((char) (((value >>> 6) & 3) + 48));
                                    builder.append((char) (((value >>> 3) & 7) + 48));
                                    builder.append((char) ((value & 7) + 48));
                                } else {
                                    builder.append((char) value);
                                }
                                break;
                        }
                    } else {
                        builder.append("\\\\");
                    }
                } else {
                    builder.append("\\'");
                }
            } else {
                builder.append("\\\"");
            }
        }
        return builder.toString();
    }

    /**
     * Scores each font by twice its weight distance from 400 (700 when style bit 1 is set) plus 1
     * when its italic flag differs from style bit 2, and keeps the lowest; ties keep the earlier
     * font. E.g. style 1 with a 400 upright font (score 600) and a 700 italic one (score 1) picks
     * the italic one. An empty array gives null.
     */
    public static FontInfo findClosestFont(FontInfo[] fontInfo, int style) {
        FontInfo result = null;
        int targetWeight = (style & 1) == 0 ? 400 : 700;
        boolean isTargetItalic = (style & 2) != 0;
        int bestMatch = Integer.MAX_VALUE;
        for (FontInfo font : fontInfo) {
            int score = Math.abs(font.weight - targetWeight) * 2 + (font.italic == isTargetItalic ? 0 : 1);
            if (result == null || bestMatch > score) {
                result = font;
                bestMatch = score;
            }
        }
        return result;
    }

    /**
     * Codes map as -2 feature not supported, -1 service disconnected, 0 OK, 1 user canceled, 2
     * service unavailable, 3 billing unavailable, 4 item unavailable, 5 developer error, 7 already
     * owned, 8 not owned and 12 network error; any other code, e.g. 6, becomes ERROR. The debug
     * message and retryAfter value are copied across.
     */
    public static final BillingFailure toBillingResponse(BillingResult billingResult) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        int responseCode = billingResult.responseCode;
        BillingStatus status = responseCode != 12 ? responseCode != 8 ? responseCode != 7 ? responseCode != 5 ? responseCode != 4 ? responseCode != 3 ? responseCode != 2 ? responseCode != 1 ? responseCode != 0 ? responseCode != -1 ? responseCode != -2 ? BillingStatus.ERROR : BillingStatus.FEATURE_NOT_SUPPORTED : BillingStatus.SERVICE_DISCONNECTED : BillingStatus.OK : BillingStatus.USER_CANCELED : BillingStatus.SERVICE_UNAVAILABLE : BillingStatus.BILLING_UNAVAILABLE : BillingStatus.ITEM_UNAVAILABLE : BillingStatus.DEVELOPER_ERROR : BillingStatus.ITEM_ALREADY_OWNED : BillingStatus.ITEM_NOT_OWNED : BillingStatus.NETWORK_ERROR;
        String debugMessage = billingResult.debugMessage;
        Intrinsics.checkNotNullExpressionValue(debugMessage, "getDebugMessage(...)");
        long retryAfter = billingResult.retryAfter;
        return new BillingFailure(status, debugMessage, retryAfter);
    }

    /**
     * A null list gives an empty list; otherwise each purchase's JSON becomes one
     * PlatformPurchase, in input order.
     */
    public static final List toPurchases(List list) {
        if (list == null) {
            return CollectionsKt.emptyList();
        }
        ArrayList destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (PlayPurchase playPurchase : (List<PlayPurchase>) list) {
            Intrinsics.checkNotNullParameter(playPurchase, "purchase");
            JSONObject json = playPurchase.json;
            String accountId = json.optString("obfuscatedAccountId");
            String profileId = json.optString("obfuscatedProfileId");
            PairBuilder idPair;
            if (accountId == null && profileId == null) {
                idPair = null;
            } else {
                idPair = new PairBuilder();
                idPair.first = accountId;
                idPair.second = profileId;
            }
            String orderId = null;
            // The account and profile id pair is attached only when the pair was built from at
            // least one non-null id.
            ObfuscatedIds obfuscatedIds = idPair != null ? new ObfuscatedIds(idPair.first, idPair.second) : null;
            // A pendingPurchaseUpdate object, when present, yields its purchase token and product
            // ids; a missing or non-array productIds gives an empty id list.
            JSONObject pendingJson = json.optJSONObject("pendingPurchaseUpdate");
            io.flutter.plugin.platform.c_2 pendingHolder = pendingJson == null ? null : new io.flutter.plugin.platform.c_2(7, pendingJson);
            PendingPurchaseUpdate pendingPurchaseUpdate;
            if (pendingHolder != null) {
                JSONObject pendingData = (JSONObject) pendingHolder.h;
                ArrayList pendingProductIds = new ArrayList();
                if (pendingData.has("productIds")) {
                    JSONArray pendingIdArray = pendingData.optJSONArray("productIds");
                    if (pendingIdArray != null) {
                        for (int i = 0; i < pendingIdArray.length(); i++) {
                            pendingProductIds.add(pendingIdArray.optString(i));
                        }
                    }
                }
                String pendingToken = pendingData.optString("purchaseToken");
                pendingPurchaseUpdate = new PendingPurchaseUpdate(pendingToken, pendingProductIds);
            } else {
                pendingPurchaseUpdate = null;
            }
            String rawOrderId = json.optString("orderId");
            // An empty orderId is stored as null.
            if (!TextUtils.isEmpty(rawOrderId)) {
                orderId = rawOrderId;
            }
            String packageName = json.optString("packageName");
            Intrinsics.checkNotNullExpressionValue(packageName, "getPackageName(...)");
            long purchaseTime = json.optLong("purchaseTime");
            // The token comes from the token key, falling back to purchaseToken.
            String purchaseToken = json.optString("token", json.optString("purchaseToken"));
            Intrinsics.checkNotNullExpressionValue(purchaseToken, "getPurchaseToken(...)");
            String signature = playPurchase.signature;
            Intrinsics.checkNotNullExpressionValue(signature, "getSignature(...)");
            ArrayList productIds = new ArrayList();
            // Product ids come from the productIds array when that key exists, otherwise from a
            // single productId; with neither the list is empty.
            if (json.has("productIds")) {
                JSONArray productIdArray = json.optJSONArray("productIds");
                if (productIdArray != null) {
                    for (int i = 0; i < productIdArray.length(); i++) {
                        productIds.add(productIdArray.optString(i));
                    }
                }
            } else if (json.has("productId")) {
                productIds.add(json.optString("productId"));
            }
            boolean autoRenewing = json.optBoolean("autoRenewing");
            String originalJson = playPurchase.originalJson;
            Intrinsics.checkNotNullExpressionValue(originalJson, "getOriginalJson(...)");
            String developerPayload = json.optString("developerPayload");
            Intrinsics.checkNotNullExpressionValue(developerPayload, "getDeveloperPayload(...)");
            // Missing keys default to acknowledged true and quantity 1.
            boolean acknowledged = json.optBoolean("acknowledged", true);
            long quantity = (long) json.optInt("quantity", 1);
            // Only a purchaseState of 4 maps to PENDING; any other value, including a missing one
            // read as 1, maps to PURCHASED, so UNSPECIFIED is not produced here.
            int stateCode = json.optInt("purchaseState", 1) != 4 ? 1 : 2;
            PurchaseState purchaseState = PurchaseState.UNSPECIFIED;
            if (stateCode != 0) {
                if (stateCode != 1) {
                    if (stateCode == 2) {
                        purchaseState = PurchaseState.PENDING;
                    }
                } else {
                    purchaseState = PurchaseState.PURCHASED;
                }
            }
            destination.add(new PlatformPurchase(orderId, packageName, purchaseTime, purchaseToken, signature, productIds, autoRenewing, originalJson, developerPayload, acknowledged, quantity, purchaseState, obfuscatedIds, pendingPurchaseUpdate));
        }
        return destination;
    }

    /**
     * Collects clock app packages: handlers of the show-alarms, set-alarm and set-timer intents,
     * desk-dock main activities, then fixed package names that getPackageInfo can find. The
     * LinkedHashSet drops duplicates and keeps discovery order. A failure outside the per-package
     * lookups is logged and whatever was found so far is returned.
     */
    public static LinkedHashSet getAlarmAppPackages(ContextWrapper contextWrapper) {
        Intrinsics.checkNotNullParameter(contextWrapper, "context");
        LinkedHashSet alarmApps = new LinkedHashSet();
        try {
            PackageManager pm = contextWrapper.getPackageManager();
            for (ResolveInfo info : pm.queryIntentActivities(new Intent("android.intent.action.SHOW_ALARMS"), 0)) {
                String pkg = null;
                if (info.activityInfo != null) {
                    pkg = info.activityInfo.packageName;
                }
                if (!(pkg == null || pkg.length() == 0)) alarmApps.add(pkg);
            }
            for (ResolveInfo info : pm.queryIntentActivities(new Intent("android.intent.action.SET_ALARM"), 0)) {
                String pkg = null;
                if (info.activityInfo != null) {
                    pkg = info.activityInfo.packageName;
                }
                if (!(pkg == null || pkg.length() == 0)) alarmApps.add(pkg);
            }
            for (ResolveInfo info : pm.queryIntentActivities(new Intent("android.intent.action.SET_TIMER"), 0)) {
                String pkg = null;
                if (info.activityInfo != null) {
                    pkg = info.activityInfo.packageName;
                }
                if (!(pkg == null || pkg.length() == 0)) alarmApps.add(pkg);
            }
            Intent dockIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.DESK_DOCK");
            Intrinsics.checkNotNullExpressionValue(dockIntent, "addCategory(...)");
            for (ResolveInfo info : pm.queryIntentActivities(dockIntent, 0)) {
                String pkg = null;
                if (info.activityInfo != null) {
                    pkg = info.activityInfo.packageName;
                }
                if (!(pkg == null || pkg.length() == 0)) alarmApps.add(pkg);
            }
            // getPackageInfo throws when the package is not installed, so only installed names are
            // added; each failed lookup is ignored on its own.
            for (String knownAlarm : CollectionsKt.listOf(new String[]{"com.google.android.deskclock", "com.android.deskclock", "com.sec.android.app.clockpackage", "com.samsung.android.app.clockpackage", "com.oneplus.deskclock", "com.coloros.alarmclock", "com.oppo.alarmclock", "com.coloros.clock", "com.heytap.clock", "com.miui.clock", "com.huawei.deskclock", "com.vivo.clock", "com.bbk.deskclock", "com.asus.deskclock", "com.motorola.blur.alarmclock", "com.sonyericsson.organizer", "com.alarmclock.xtreme.free", "droom.sleepIfUCan", "com.urbandroid.sleep", "com.amdroidalarmclock.amdroid", "ch.bitspin.timely", "com.splunchy.android.alarmclock"})) {
                try {
                    pm.getPackageInfo(knownAlarm, 0);
                    alarmApps.add(knownAlarm);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            LogHelper.logError(e, "Error detecting alarm packages: ", "MainActivity");
        }
        return alarmApps;
    }

    /**
     * Before Android 12 there is no distance to query, so 0 is reported.
     */
    public static float getPullDistance(EdgeEffect edgeEffect) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return edgeEffect.getDistance();
        }
        return 0.0f;
    }

    /**
     * Same collection scheme as getAlarmAppPackages, for phone apps: the default dialer from
     * TelecomManager first, then handlers of DIAL and of CALL and VIEW on a tel: URI, then
     * installed known package names.
     */
    public static LinkedHashSet getDialerPackages(ContextWrapper contextWrapper) {
        Intrinsics.checkNotNullParameter(contextWrapper, "context");
        LinkedHashSet dialers = new LinkedHashSet();
        try {
            PackageManager pm = contextWrapper.getPackageManager();
            Object systemService = contextWrapper.getSystemService("telecom");
            TelecomManager tm = systemService instanceof TelecomManager ? (TelecomManager) systemService : null;
            String defaultDialer = tm != null ? tm.getDefaultDialerPackage() : null;
            if (!(defaultDialer == null || defaultDialer.length() == 0)) dialers.add(defaultDialer);
            for (ResolveInfo info : pm.queryIntentActivities(new Intent("android.intent.action.DIAL"), 0)) {
                String pkg = null;
                if (info.activityInfo != null) {
                    pkg = info.activityInfo.packageName;
                }
                if (!(pkg == null || pkg.length() == 0)) dialers.add(pkg);
            }
            // The tel: URI only gives the intent a phone scheme so call-capable handlers match;
            // querying does not start any activity.
            for (ResolveInfo info : pm.queryIntentActivities(new Intent("android.intent.action.CALL", Uri.parse("tel:123")), 0)) {
                String pkg = null;
                if (info.activityInfo != null) {
                    pkg = info.activityInfo.packageName;
                }
                if (!(pkg == null || pkg.length() == 0)) dialers.add(pkg);
            }
            for (ResolveInfo info : pm.queryIntentActivities(new Intent("android.intent.action.VIEW", Uri.parse("tel:123")), 0)) {
                String pkg = null;
                if (info.activityInfo != null) {
                    pkg = info.activityInfo.packageName;
                }
                if (!(pkg == null || pkg.length() == 0)) dialers.add(pkg);
            }
            for (String knownPhone : CollectionsKt.listOf(new String[]{"com.google.android.dialer", "com.android.dialer", "com.android.phone", "com.android.server.telecom", "com.samsung.android.dialer", "com.samsung.android.incallui", "com.android.incallui", "com.google.android.incallui", "com.oneplus.dialer", "com.oppo.dialer", "com.vivo.dialer", "com.miui.voiceassist", "com.asus.dialer", "com.motorola.dialer"})) {
                try {
                    pm.getPackageInfo(knownPhone, 0);
                    dialers.add(knownPhone);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            LogHelper.logError(e, "Error detecting phone packages: ", "MainActivity");
        }
        return dialers;
    }

    /**
     * Below Android 12, or when the display has no corner at pos, null is returned. Platform
     * positions 0 to 3 are carried over unchanged and any other value throws.
     */
    public static RoundedCornerInfo getRoundedCornerInfo(Display display, int pos) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            RoundedCorner corner = display.getRoundedCorner(pos);
            if (corner != null) {
                int position = corner.getPosition();
                int mappedPosition;
                switch (position) {
                    case 0:
                        mappedPosition = 0;
                        break;
                    case 1:
                        mappedPosition = 1;
                        break;
                    case 2:
                        mappedPosition = 2;
                        break;
                    case 3:
                        mappedPosition = 3;
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid position: " + position);
                }
                return new RoundedCornerInfo(mappedPosition, corner.getRadius(), corner.getCenter());
            }
        }
        return null;
    }

    /**
     * The base version always throws, so it is only usable through an override.
     */
    public Typeface createFromFontInfoWithFallback(Context context, List entries, int style) {
        throw new IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+");
    }

    /**
     * Copies the raw resource id into a temp file and loads the Typeface from that file. A null
     * temp file returns null at once; a failed copy or a RuntimeException gives null, other
     * throwables are rethrown, and the temp file is deleted on each of these exits.
     */
    public Typeface createFromPathRelativeTo(Context context, Resources resources, int id, String path, int style) {
        File tmpFile = AppHelpers.createTempFontFile(context);
        if (tmpFile == null) return null;
        Typeface result = null;
        try {
            if (AppHelpers.copyRawResourceToFile(tmpFile, resources, id)) {
                result = Typeface.createFromFile(tmpFile.getPath());
            }
        } catch (RuntimeException ignored) {
            tmpFile.delete();
            return null;
        } catch (Throwable e) {
            tmpFile.delete();
            throw e;
        }
        tmpFile.delete();
        return result;
    }

    public abstract CompatHelper copyWith(String str, Function1 transform);

    public abstract Object getImplementation();

    /**
     * Receives the local-file form that parseFontFamily returns for families without a provider.
     */
    public abstract Typeface createFromFontFamily(Context context, FontFamilyFilesResourceEntry fontFamilyFiles, Resources resources, int style);

    public abstract Typeface createFromFontInfo(Context context, FontInfo[] fontInfo, int style);

    public CompatHelper(int ignored) {}

    /**
     * Generic erasure removes the cast, so any Throwable, checked or not, leaves unchanged without
     * a throws clause. It never returns; the RuntimeException return type lets callers write throw
     * sneakyThrow(e) so the compiler sees that path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
