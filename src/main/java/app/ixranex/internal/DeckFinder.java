package app.ixranex.internal;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.velvoro.ixranex.MainActivity;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Returns the id of the deck named deckName, creating the deck if no name matches ignoring case.
 * Returns null if the insert yields no URI.
 */
public final class DeckFinder extends z1.g_2 implements G1.p_2 {
    public final MainActivity activity;
    public final String deckName;

    public DeckFinder(MainActivity mainActivity, String str, x1.c_2 completion) {
        super(2, completion);
        this.activity = mainActivity;
        this.deckName = str;
    }

    @Override
    public final Object f(Object scope, Object continuation) {
        return ((DeckFinder) i((P1.v_2) scope, (x1.c_2) continuation)).k(v1.g_2.a);
    }

    @Override
    public final x1.c_2 i(Object scope, x1.c_2 completion) {
        return new DeckFinder(this.activity, this.deckName, completion);
    }

    @Override
    public final Object k(Object result) {
        L0.a_2.T(result);
        B.k_2 api = new B.k_2(this.activity);
        // nameMap holds deck ids as keys and deck names as values. A null map means a new deck is
        // created.
        Map nameMap = api.m();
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
                    // The first case-insensitive match wins. Names differing only in case resolve
                    // to whichever entry iterates first.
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
        Uri insertedUri = ((ContentResolver) api.h).insert(X0.a_2.a, values);

        if (insertedUri != null) {
            // The new id is parsed from the last path segment. A missing or non-numeric segment
            // throws NumberFormatException.
            return Long.parseLong(insertedUri.getLastPathSegment());
        }
        return null;
    }
}
