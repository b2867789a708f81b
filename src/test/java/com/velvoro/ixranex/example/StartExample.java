/*
 * Runs MainActivity against a fake AnkiDroid content provider and calls a sequence of channel
 * methods. It prints each result or error instead of asserting. The provider is seeded with two
 * decks and a note type before the activity starts. The sequence then covers settings, a backup
 * taken and restored over a changed gated list, the analytics hand-off, and reading, creating and
 * filling Anki decks.
 */
package com.velvoro.ixranex.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import com.ichi2.anki.FlashCardsContract;
import com.ichi2.anki.FlashCardsProvider;
import com.velvoro.ixranex.MainActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The UI's part: starts MainActivity and sends a handful of calls over its method channel. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private MainActivity activity;

    @Test
    public void start() throws InterruptedException {
        // The host's part: AnkiDroid installed, with its provider holding two decks and a note type
        Robolectric.setupContentProvider(FlashCardsProvider.class, "com.ichi2.anki.flashcards");
        PackageInfo anki = new PackageInfo();
        anki.packageName = "com.ichi2.anki";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(anki);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues deck = new ContentValues();
        deck.put("deck_name", "Spanish");
        // The two decks give their counts in different shapes, one as a JSON object and one as a
        // comma-separated list.
        deck.put("deck_count", "{\"new\":5,\"lrn\":2,\"rev\":14,\"total\":120}");
        resolver.insert(FlashCardsContract.Deck.CONTENT_ALL_URI, deck);
        deck.put("deck_name", "Capitals");
        deck.put("deck_count", "3, 0, 6");
        resolver.insert(FlashCardsContract.Deck.CONTENT_ALL_URI, deck);
        ContentValues model = new ContentValues();
        model.put("name", "Basic");
        model.put("field_names", "Front\u001fBack");
        resolver.insert(FlashCardsContract.Model.CONTENT_URI, model);

        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("analytics_package", "com.example.video")).setup().get();
        send("setFrictionMode", "phrase");
        send("getFrictionMode", null);
        send("setAnkiCardRange", Map.of("min", 3, "max", 8));
        send("getAnkiCardRange", null);
        send("syncProfileSettings", Map.of("daily_card_quota", 25, "supercharge_multiplier", 2.0, "free_day_weekday", 7));
        send("setGatedPackages", Arrays.asList("com.example.video", "com.example.social"));
        // The snapshot holds the video and social gated list. Gating only news and then restoring
        // should bring that list back, which the following getGatedPackages prints.
        Object snapshot = send("getBackupSnapshot", null);
        send("setGatedPackages", Arrays.asList("com.example.news"));
        send("restoreBackupSnapshot", snapshot);
        send("getGatedPackages", null);
        send("getWhitelistPackages", null);
        send("getAccessibilityServiceStatus", null);
        send("takePendingAnalyticsPackage", null);
        // Called twice because the package is handed out once; the second call is expected to
        // print null.
        send("takePendingAnalyticsPackage", null);
        send("getAnkiDecks", null);
        // The new deck's id comes back as the reply value and is passed on as the target of the
        // added note.
        Object deckId = send("createAnkiDeck", "Verbs");
        send("addAnkiNotes", Map.of("deckId", deckId, "notes", List.of(Map.of("front", "hola", "back", "hello"))));
        send("noSuchMethod", null);
    }

    /**
     * Returns the success value, or null after an error, a not-implemented reply or no answer. The
     * one-element arrays let the anonymous callback hand results back to this method.
     */
    private Object send(String method, Object args) throws InterruptedException {
        Object[] reply = new Object[1];
        boolean[] answered = new boolean[1];
        activity.flutterEngine.messenger.send("com.velvoro.ixranex/native", new MethodCall(method, args), new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                reply[0] = value;
                answered[0] = true;
                System.out.println(method + "(" + args + ") -> " + value);
            }

            @Override
            public void error(String code, String message, Object details) {
                answered[0] = true;
                System.out.println(method + "(" + args + ") -> error " + code + ": " + message);
            }

            @Override
            public void notImplemented() {
                answered[0] = true;
                System.out.println(method + "(" + args + ") -> not implemented");
            }
        });
        // The Anki jobs answer later, from the IO dispatcher through the main looper
        for (int i = 0; i < 500 && !answered[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return reply[0];
    }
}
