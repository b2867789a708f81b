// Stand-in for AnkiDroid's AddContentApi (outside code): reads decks and adds notes through its provider.
package com.ichi2.anki.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ichi2.anki.FlashCardsContract;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class AddContentApi {
    public final ContentResolver resolver;

    public AddContentApi(Context context) {
        this.resolver = context.getApplicationContext().getContentResolver();
    }

    public Map<Long, String> getDeckList() {
        Cursor cursor = resolver.query(FlashCardsContract.Deck.CONTENT_ALL_URI, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        Map<Long, String> decks = new LinkedHashMap<>();
        try {
            while (cursor.moveToNext()) {
                decks.put(cursor.getLong(cursor.getColumnIndexOrThrow("deck_id")), cursor.getString(cursor.getColumnIndexOrThrow("deck_name")));
            }
        } finally {
            cursor.close();
        }
        return decks;
    }

    public Long addNote(long modelId, long deckId, String[] fields, Set<String> tags) {
        ContentValues values = new ContentValues();
        values.put("mid", modelId);
        values.put("did", deckId);
        values.put("flds", String.join("\u001f", fields));
        // A null tag set throws here, while AnkiDroid's API takes null to mean no tags.
        values.put("tags", String.join(" ", tags));
        Uri uri = resolver.insert(FlashCardsContract.Note.CONTENT_URI, values);
        return uri == null ? null : Long.valueOf(uri.getLastPathSegment());
    }
}
