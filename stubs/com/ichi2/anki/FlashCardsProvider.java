// Stand-in for AnkiDroid's flashcards content provider (outside code): keeps decks, note types, notes and the review queue in memory.
package com.ichi2.anki;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows live only in memory and vanish with the process, whereas AnkiDroid's provider reads and
 * writes its collection database and demands its read-write permission; nothing here checks a
 * permission.
 */
public final class FlashCardsProvider extends ContentProvider {
    private static final String[] DECK_COLUMNS = {"deck_id", "deck_name", "deck_count"};
    private static final String[] MODEL_COLUMNS = {"_id", "name", "field_names"};
    private static final String[] NOTE_COLUMNS = {"_id", "mid", "did", "flds", "tags"};
    private static final String[] REVIEW_COLUMNS = {"_id", "deck_id"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = FlashCardsContract.AUTHORITY_URI.getAuthority();
        MATCHER.addURI(authority, "decks", 1);
        MATCHER.addURI(authority, "decks/#/review_info", 2);
        MATCHER.addURI(authority, "selected_deck", 3);
        MATCHER.addURI(authority, "models", 4);
        MATCHER.addURI(authority, "models/#", 5);
        MATCHER.addURI(authority, "notes", 6);
        MATCHER.addURI(authority, "review_info", 7);
    }

    private final Map<Long, ContentValues> decks = new LinkedHashMap<>();
    private final Map<Long, ContentValues> models = new LinkedHashMap<>();
    private final Map<Long, ContentValues> notes = new LinkedHashMap<>();
    private final List<ContentValues> reviewQueue = new ArrayList<>();
    private long nextId = 1;
    /**
     * Until update picks a deck, selected_deck yields no row, whereas AnkiDroid always reports a
     * current deck.
     */
    private long selectedDeckId = -1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case 1: return rows(DECK_COLUMNS, decks.values(), null, null);
            case 2: return rows(REVIEW_COLUMNS, reviewQueue, "deck_id", uri.getPathSegments().get(1));
            case 3: return rows(DECK_COLUMNS, decks.values(), "deck_id", String.valueOf(selectedDeckId));
            case 4: return rows(MODEL_COLUMNS, models.values(), null, null);
            case 5: return rows(MODEL_COLUMNS, models.values(), "_id", uri.getLastPathSegment());
            case 6: return rows(NOTE_COLUMNS, notes.values(), null, null);
            case 7: return rows(REVIEW_COLUMNS, reviewQueue, null, null);
            default: return null;
        }
    }

    private static Cursor rows(String[] columns, Collection<ContentValues> rows, String key, String value) {
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            if (key == null || value.equals(row.getAsString(key))) {
                Object[] cells = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    cells[i] = row.get(columns[i]);
                }
                cursor.addRow(cells);
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId;
        switch (MATCHER.match(uri)) {
            case 1:
                if (values.getAsString("deck_name") == null) {
                    return null;
                }
                row.put("deck_id", id);
                decks.put(id, row);
                break;
            case 4:
                row.put("_id", id);
                models.put(id, row);
                break;
            case 6:
                // A note needs a known note type and deck; a note whose first field is already in that note type is a duplicate.
                Long modelId = values.getAsLong("mid");
                String fields = values.getAsString("flds");
                if (!models.containsKey(modelId) || !decks.containsKey(values.getAsLong("did")) || fields == null) {
                    return null;
                }
                String first = fields.split("\u001f", -1)[0];
                for (ContentValues note : notes.values()) {
                    if (modelId.equals(note.getAsLong("mid")) && first.equals(note.getAsString("flds").split("\u001f", -1)[0])) {
                        return null;
                    }
                }
                row.put("_id", id);
                notes.put(id, row);
                break;
            case 7:
                row.put("_id", id);
                reviewQueue.add(row);
                break;
            default:
                return null;
        }
        nextId++;
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Long deckId = values.getAsLong("deck_id");
        if (MATCHER.match(uri) != 3 || !decks.containsKey(deckId)) {
            return 0;
        }
        selectedDeckId = deckId;
        return 1;
    }

    /**
     * Nothing is ever deleted here; AnkiDroid's provider can delete a note by its URI.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
