/*
 * Robolectric tests of MainActivity's flashcard and app-list calls, each sent over the
 * "com.velvoro.ixranex/native" channel the way the UI sends it. Before each test, setUp registers
 * a FlashCardsProvider under the flashcard authority, builds the activity and installs a
 * com.ichi2.anki package. Tests then seed decks, models, queue rows or launcher apps through the
 * resolver or the shadow package manager and send calls through call. They check both the reply
 * and its side effects: the deck cache in prefs, the provider's note rows, the started intent and
 * the written files.
 */
package app.ixranex.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import com.ichi2.anki.FlashCardsContract;
import com.ichi2.anki.FlashCardsProvider;
import com.velvoro.ixranex.MainActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AnkiJobsTest {
    /**
     * Built afresh in every setUp; call reaches its flutterEngine's messenger.
     */
    private MainActivity activity;
    /**
     * The same resolver both seeds provider rows and reads them back, so tests see exactly what
     * the activity's code wrote.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers the provider under "com.ichi2.anki.flashcards", so the FlashCardsContract URIs
        // the tests and the activity use resolve to it.
        Robolectric.setupContentProvider(FlashCardsProvider.class, "com.ichi2.anki.flashcards");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Adds a package named com.ichi2.anki to the shadow package manager, so lookups of that
        // package name find it.
        PackageInfo anki = new PackageInfo();
        anki.packageName = "com.ichi2.anki";
        shadowOf(activity.getPackageManager()).installPackage(anki);
        resolver = activity.getContentResolver();
    }

    /** Sends a call on the app's channel, as the UI does, and waits for its reply. */
    private Object call(String method, Object arguments) throws InterruptedException {
        // The reply may be set on whichever thread completes the call, so an AtomicReference makes
        // it visible to the polling loop below.
        AtomicReference<Object> reply = new AtomicReference<>();
        activity.flutterEngine.messenger.send("com.velvoro.ixranex/native", new MethodCall(method, arguments), new MethodChannel.Result() {
            // Wraps the value in a one-element list so that a successful null reply differs from
            // "no reply yet". error and notImplemented store strings instead, which then fail the
            // List assertion below.
            public void success(Object value) { reply.set(Arrays.asList(value)); }
            public void error(String code, String message, Object details) { reply.set("error " + code); }
            public void notImplemented() { reply.set("not implemented"); }
        });
        // Polls at most 500 times, idling the main looper and sleeping 10 ms each time (about 5 s
        // plus idle work), so background work that posts its reply back to the main thread can
        // finish.
        for (int i = 0; i < 500 && reply.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails on a timeout (still null) and on an error or notImplemented reply (a String).
        assertTrue(reply.get() instanceof List);
        return ((List) reply.get()).get(0);
    }

    /**
     * pairs alternate key and value. Each value is stored as its toString text, and null stays
     * null, so an odd count throws on pairs[i + 1]. The returned row id is the inserted URI's last
     * path segment parsed as a long; for example, a URI ending in /7 gives 7.
     */
    private long insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], pairs[i + 1] == null ? null : pairs[i + 1].toString());
        }
        return Long.parseLong(resolver.insert(uri, values).getLastPathSegment());
    }

    /**
     * Builds an expected deck map in the shape of the channel reply. id is a Long and the counts
     * are Integers; Map equality compares boxed values with equals, so a Long 3 would not match an
     * Integer 3.
     */
    private static Map deck(long id, String name, int due, int newCount, int learn, int total) {
        Map<String, Object> deck = new HashMap<>();
        deck.put("id", id);
        deck.put("name", name);
        deck.put("dueCount", due);
        deck.put("newCount", newCount);
        deck.put("learnCount", learn);
        deck.put("totalCards", total);
        return deck;
    }

    @Test
    public void getAnkiDecksParsesEachCountFormatAndCachesTheList() throws Exception {
        // Four deck_count formats, traced against the expected maps. The JSON object maps rev 12
        // to due, new 3, lrn 1 to learn and total 40. "5, 2 / 7" gives new 5, learn 2, due 7 and
        // total 0. A lone "9" becomes due 9. "[4, 0, 6]" gives new 4, learn 0 and due 6.
        long json = insert(FlashCardsContract.Deck.CONTENT_ALL_URI, "deck_name", "Spanish", "deck_count", "{\"new\":3,\"lrn\":1,\"rev\":12,\"total\":40}");
        long list = insert(FlashCardsContract.Deck.CONTENT_ALL_URI, "deck_name", "French", "deck_count", "5, 2 / 7");
        long plain = insert(FlashCardsContract.Deck.CONTENT_ALL_URI, "deck_name", "German", "deck_count", "9");
        long bracketed = insert(FlashCardsContract.Deck.CONTENT_ALL_URI, "deck_name", "Italian", "deck_count", "[4, 0, 6]");

        Object decks = call("getAnkiDecks", null);

        assertEquals(Arrays.asList(deck(json, "Spanish", 12, 3, 1, 40), deck(list, "French", 7, 5, 2, 0), deck(plain, "German", 9, 0, 0, 0), deck(bracketed, "Italian", 6, 4, 0, 0)), decks);
        // Defaults to "" so that a missing cache fails the contains check instead of throwing.
        String cache = activity.getSharedPreferences("IxranexPrefs", 0).getString("anki_decks_cache", "");
        assertTrue(cache, cache.contains("\"name\":\"French\""));
    }

    @Test
    public void getAnkiDecksGivesTheQueueCountToTheSelectedDeck() throws Exception {
        // These decks have no deck_count, so every count starts at zero.
        long first = insert(FlashCardsContract.Deck.CONTENT_ALL_URI, "deck_name", "Spanish");
        long second = insert(FlashCardsContract.Deck.CONTENT_ALL_URI, "deck_name", "French");
        Uri queue = Uri.withAppendedPath(FlashCardsContract.AUTHORITY_URI, "review_info");
        // Two queue rows with a null deck_id. The expected reply credits both to the selected deck
        // (due 2 for French) and leaves Spanish at 0.
        insert(queue, "deck_id", null);
        insert(queue, "deck_id", null);
        ContentValues selected = new ContentValues();
        selected.put("deck_id", second);
        resolver.update(FlashCardsContract.Deck.CONTENT_SELECTED_URI, selected, null, null);

        Object decks = call("getAnkiDecks", null);

        assertEquals(Arrays.asList(deck(first, "Spanish", 0, 0, 0, 0), deck(second, "French", 2, 0, 0, 0)), decks);
    }

    @Test
    public void createAnkiDeckTwiceGivesOneDeck() throws Exception {
        Object id = call("createAnkiDeck", "Verbs");
        // The second name differs only in case. The call must return the first id instead of
        // creating a second deck, and the query below confirms the provider holds one deck.
        Object again = call("createAnkiDeck", "verbs");

        assertNotNull(id);
        assertEquals(id, again);
        try (Cursor decks = resolver.query(FlashCardsContract.Deck.CONTENT_ALL_URI, null, null, null, null)) {
            assertEquals(1, decks.getCount());
        }
    }

    @Test
    public void addAnkiNotesAddsEachMapToTheDeck() throws Exception {
        insert(FlashCardsContract.Model.CONTENT_URI, "name", "Cloze", "field_names", "Text\u001fExtra");
        long basic = insert(FlashCardsContract.Model.CONTENT_URI, "name", "Basic", "field_names", "Front\u001fBack");
        long deckId = insert(FlashCardsContract.Deck.CONTENT_ALL_URI, "deck_name", "Spanish");
        Map<String, Object> first = new HashMap<>();
        first.put("front", "hola");
        first.put("back", "hello");
        // The null tag is dropped, leaving just "es". The second note has no tags and is stored
        // with "IxranexAI".
        first.put("tags", Arrays.asList("es", null));
        Map<String, Object> second = new HashMap<>();
        second.put("front", "adiós");
        second.put("back", "bye");
        Map<String, Object> args = new HashMap<>();
        args.put("deckId", deckId);
        // The middle element is a String, not a Map. It is skipped, so only two notes are stored,
        // in input order.
        args.put("notes", Arrays.asList(first, "not a map", second));

        assertEquals("success", call("addAnkiNotes", args));

        List<String> notes = new ArrayList<>();
        try (Cursor cursor = resolver.query(Uri.withAppendedPath(FlashCardsContract.AUTHORITY_URI, "notes"), null, null, null, null)) {
            while (cursor.moveToNext()) {
                notes.add(cursor.getLong(1) + "/" + cursor.getLong(2) + "/" + cursor.getString(3) + "/" + cursor.getString(4));
            }
        }
        assertEquals(Arrays.asList(basic + "/" + deckId + "/hola\u001fhello/es", basic + "/" + deckId + "/adiós\u001fbye/IxranexAI"), notes);
        // Sending the same notes again gets this rejection text back as the reply, not a channel
        // error.
        assertEquals("AnkiDroid rejected the note (possibly a duplicate).", call("addAnkiNotes", args));
    }

    /**
     * Registers a launcher activity with the given label, so the package counts as a launchable
     * app with that name.
     */
    private void installApp(String packageName, String label) {
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void getInstalledAppsSortsByNameWithoutTheOwnApp() throws Exception {
        installApp("org.zebra", "Zebra");
        installApp("org.alpha", "alpha");
        installApp("org.beta", "Beta");

        List<String> names = new ArrayList<>();
        for (Object app : (List) call("getInstalledApps", null)) {
            names.add(((Map) app).get("packageName") + "=" + ((Map) app).get("appName"));
            assertTrue(((String) ((Map) app).get("iconBase64")).length() > 0);
        }

        // Lowercase "alpha" sorts before "Beta", so the order ignores case. The activity's own
        // package does not appear in the list.
        assertEquals(Arrays.asList("org.alpha=alpha", "org.beta=Beta", "org.zebra=Zebra"), names);
    }

    @Test
    public void openAnkiPackageStartsTheViewIntentWithAContentUri() throws Exception {
        byte[] bytes = {1, 2, 3};
        Map<String, Object> args = new HashMap<>();
        args.put("fileName", "words.apkg");
        args.put("bytes", bytes);

        assertEquals(Boolean.TRUE, call("openAnkiPackage", args));

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.ichi2.anki", view.getPackage());
        // The bytes are served through the com.velvoro.ixranex.fileprovider authority under
        // cache/, keeping fileName. Reading the URI back below returns exactly what was sent.
        assertEquals("content://com.velvoro.ixranex.fileprovider/cache/words.apkg", view.getData().toString());
        InputStream served = resolver.openInputStream(view.getData());
        assertArrayEquals(bytes, served.readAllBytes());
        args.remove("bytes");
        // Without bytes the call replies false instead of failing on the channel.
        assertEquals(Boolean.FALSE, call("openAnkiPackage", args));
    }

    @Test
    public void saveAnkiPackageWritesTheFileToDownloads() throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("fileName", "saved.apkg");
        args.put("bytes", new byte[] {4, 5});

        assertEquals(Boolean.TRUE, call("saveAnkiPackage", args));

        // The file lands in public Downloads under the given fileName.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "saved.apkg");
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(saved.toPath()));
    }
}
