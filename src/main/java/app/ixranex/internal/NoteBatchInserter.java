/*
 * Coroutine body that adds a list of front/back notes to one AnkiDroid deck and returns a status
 * string. It first picks a single note type for the whole batch. Then, for each map in notes, it
 * reads that type's fields, fills the first two with front and back, and calls addNote. Each note
 * succeeds or fails on its own, so one failure does not stop the rest of the batch.
 */
package app.ixranex.internal;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.velvoro.ixranex.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.widget.compat.CompatHelper;
import com.ichi2.anki.FlashCardsContract;
import com.ichi2.anki.api.AddContentApi;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class NoteBatchInserter extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final List notes;
    public final long deckId;

    public NoteBatchInserter(MainActivity mainActivity, List list, long deckId, Continuation completion) {
        super(2, completion);
        this.activity = mainActivity;
        this.notes = list;
        this.deckId = deckId;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((NoteBatchInserter) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        return new NoteBatchInserter(this.activity, this.notes, this.deckId, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CompatHelper.throwIfFailure(result);
        AddContentApi api = new AddContentApi(this.activity);

        // Note types by id, keeping those with at least one field
        Cursor modelCursor = api.resolver.query(FlashCardsContract.Model.CONTENT_URI, null, null, null, null);
        HashMap modelMap;
        if (modelCursor == null) {
            modelMap = null;
        } else {
            modelMap = new HashMap();
            try {
                while (modelCursor.moveToNext()) {
                    long modelId = modelCursor.getLong(modelCursor.getColumnIndex("_id"));
                    String modelName = modelCursor.getString(modelCursor.getColumnIndex("name"));
                    String modelFieldNames = modelCursor.getString(modelCursor.getColumnIndex("field_names"));
                    String[] modelFields = modelFieldNames != null ? modelFieldNames.split("\u001f", -1) : null;
                    if (modelFields != null && modelFields.length >= 1) {
                        modelMap.put(modelId, modelName);
                    }
                }
            } finally {
                // The cursor is closed in finally, so it is released even if a column lookup
                // throws.
                modelCursor.close();
            }
        }

        Long firstModelId = null;

        // Prefer a note type whose name contains "Basic", otherwise take the first one
        if (modelMap != null) {
            Set entrySet = modelMap.entrySet();
            if (entrySet != null) {
                Iterator iterator = entrySet.iterator();
                Map.Entry entry = null;
                while (iterator.hasNext()) {
                    Map.Entry element = (Map.Entry) iterator.next();
                    Object value = element.getValue();
                    // The match is a substring match that ignores case, so "basic (and reversed
                    // card)" qualifies; the first hit in HashMap order is used, which is not the
                    // provider's row order.
                    if (StringsKt.indexOf((CharSequence) value, "Basic", 0, true) >= 0) {
                        entry = element;
                        break;
                    }
                }
                if (entry != null) {
                    firstModelId = (Long) entry.getKey();
                }
            }
            // When no name contains "Basic", the first key in HashMap order is used.
            if (firstModelId == null) {
                Set keySet = modelMap.keySet();
                if (keySet != null) {
                    firstModelId = (Long) CollectionsKt.firstOrNull(keySet);
                } else {
                    firstModelId = null;
                }
            }
        }

        if (firstModelId == null) {
            // Returned when the query gives no cursor or no note type has fields; no note is
            // attempted.
            return "No suitable Anki model found.";
        }

        // Keeps this value when notes is empty or holds no maps, since nothing then overwrites it.
        String resultMessage = "Unknown error.";
        int insertedCount = 0;

        for (Object noteObj : this.notes) {
            String front = "";
            String back = "";
            // Default tag for every note that gives no non-empty tags list.
            Set tags = Collections.singleton("IxranexAI");

            if (noteObj instanceof Map) {
                Map noteMap = (Map) noteObj;
                Object rawFront = noteMap.get("front");
                if (rawFront instanceof String) {
                    front = (String) rawFront;
                }

                Object rawBack = noteMap.get("back");
                if (rawBack instanceof String) {
                    back = (String) rawBack;
                }

                Object rawTags = noteMap.get("tags");
                List tagsList = rawTags instanceof List ? (List) rawTags : null;
                // A non-empty tags list replaces the default entirely; null elements are dropped
                // and toSet merges duplicates, e.g. ["a", null, "a"] gives {"a"}.
                if (tagsList != null && !tagsList.isEmpty()) {
                    ArrayList cleanTags = new ArrayList();
                    for (Object tag : tagsList) {
                        String tagStr = tag != null ? tag.toString() : null;
                        if (tagStr != null) {
                            cleanTags.add(tagStr);
                        }
                    }
                    tags = CollectionsKt.toSet(cleanTags);
                }
            } else {
                // Entries that are not maps are skipped without changing the result message.
                continue;
            }

            try {
                Uri noteFieldsUri = Uri.withAppendedPath(FlashCardsContract.Model.CONTENT_URI, Long.toString(firstModelId.longValue()));
                // The field list is read again for every note, always for the same chosen note
                // type.
                Cursor cursor = api.resolver.query(noteFieldsUri, null, null, null, null);

                String[] fieldNames = null;
                if (cursor != null) {
                    try {
                        if (cursor.moveToNext()) {
                            String rawFieldNames = cursor.getString(cursor.getColumnIndex("field_names"));
                            if (rawFieldNames != null) {
                                fieldNames = rawFieldNames.split("\u001f", -1);
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }

                // Two fields are assumed when the query gives no cursor, no row or no field_names.
                int fieldCount = 2;
                if (fieldNames != null) {
                    fieldCount = fieldNames.length;
                }

                String[] fieldValues = new String[fieldCount];
                for (int i = 0; i < fieldCount; i++) {
                    fieldValues[i] = "";
                }
                // Front fills the first field and back the second; any extra fields stay empty,
                // e.g. three fields give [front, back, ""], and a one-field type drops back.
                if (fieldCount != 0) {
                    fieldValues[0] = front;
                }
                if (fieldCount > 1) {
                    fieldValues[1] = back;
                }

                Long noteId = api.addNote(firstModelId.longValue(), this.deckId, fieldValues, tags);
                if (noteId != null) {
                    insertedCount++;
                } else {
                    // A null id counts as a rejection, and the loop moves on to the next note.
                    resultMessage = "AnkiDroid rejected the note (possibly a duplicate).";
                }
            } catch (Exception ex) {
                // An exception fails only this note; its message, or a fallback when the message
                // is null, becomes the result if no note succeeds.
                Log.e("MainActivity", "Failed to add single note: " + ex);
                String msg = ex.getMessage();
                resultMessage = msg != null ? msg : "Exception occurred";
            }
        }

        // A single successful insert makes the batch report "success", even if other notes failed;
        // otherwise the last failure message is returned.
        return insertedCount > 0 ? "success" : resultMessage;
    }
}
