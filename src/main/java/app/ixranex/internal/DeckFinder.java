/*
 * Coroutine body that returns the id of the AnkiDroid deck named deckName and creates that deck
 * when no name matches. It reads the deck list through AddContentApi and compares names without
 * regard to case. Only when nothing matches does it insert a new deck through the API's content
 * resolver.
 */
package app.ixranex.internal;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.velvoro.ixranex.MainActivity;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.widget.compat.CompatHelper;
import com.ichi2.anki.FlashCardsContract;
import com.ichi2.anki.api.AddContentApi;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class DeckFinder extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String deckName;

    public DeckFinder(MainActivity mainActivity, String str, Continuation completion) {
        super(2, completion);
        this.activity = mainActivity;
        this.deckName = str;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((DeckFinder) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        return new DeckFinder(this.activity, this.deckName, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CompatHelper.throwIfFailure(result);
        AddContentApi api = new AddContentApi(this.activity);
        Map nameMap = api.getDeckList();
        // Stays null when the deck list is null or no name matches, which leads to creating the
        // deck below.
        Long existingId = null;

        // Look for an existing deck with the same name, ignoring case
        if (nameMap != null) {
            Set entrySet = nameMap.entrySet();
            if (entrySet != null) {
                Iterator iterator = entrySet.iterator();
                Map.Entry entry = null;
                while (iterator.hasNext()) {
                    Map.Entry element = (Map.Entry) iterator.next();
                    String currentName = (String) element.getValue();
                    // The first match in the map's iteration order wins, so a deck named "spanish"
                    // is returned for a request of "Spanish"; null names are skipped.
                    if (currentName != null && currentName.equalsIgnoreCase(this.deckName)) {
                        entry = element;
                        break;
                    }
                }
                if (entry != null) {
                    existingId = (Long) entry.getKey();
                }
            }
        }

        if (existingId != null) {
            return existingId;
        }

        ContentValues values = new ContentValues();
        values.put("deck_name", this.deckName);
        // Only deck_name is supplied; the new deck's id is taken from the returned URI.
        Uri insertedUri = ((ContentResolver) api.resolver).insert(FlashCardsContract.Deck.CONTENT_ALL_URI, values);

        if (insertedUri != null) {
            // The last path segment is parsed as the id, so a URI ending in /1700 yields 1700; a
            // non-numeric segment throws NumberFormatException.
            return Long.parseLong(insertedUri.getLastPathSegment());
        }
        // A null insert result becomes a null id rather than an exception, so callers must handle
        // null.
        return null;
    }
}
