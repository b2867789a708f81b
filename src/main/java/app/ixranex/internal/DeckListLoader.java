/*
 * Builds a list of deck maps for the activity, each holding id, name, dueCount, newCount,
 * learnCount and totalCards, by reading the flashcards content provider in stages. It first counts
 * the rows of the review queue. It then reads the decks table, finding columns by alias and
 * parsing a counts column, and keeps the counts per deck id in countsById. A non-empty deck list
 * from AddContentApi then replaces the provider list, taking counts from countsById or zeros. If
 * every dueCount sums to zero while the queue has cards, the queue count is spread by per-deck
 * queries, to a lone deck, or to the selected or first deck. A stage that throws an Exception is
 * logged and skipped, so the result can be an empty list.
 */
package app.ixranex.internal;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import app.widget.compat.CompatHelper;

import com.velvoro.ixranex.MainActivity;
import com.ichi2.anki.FlashCardsContract;
import com.ichi2.anki.api.AddContentApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import logging.LogHelper;

import org.json.JSONObject;

/**
 * Loads the AnkiDroid decks with their due, new, learning and total card counts.
 */
public final class DeckListLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The activity supplies the content resolver, the application context and the context for
     * AddContentApi.
     */
    public final MainActivity activity;

    /**
     * The arity 2 passed to the superclass matches the two-argument invoke below.
     */
    public DeckListLoader(MainActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each call builds a fresh instance bound to the same activity and runs its body once with
        // Unit; the body has no suspension point, so the list comes back directly.
        return ((DeckListLoader) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new DeckListLoader(this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Sized for the four keys due, new, learn and total, and reused for every per-deck counts
        // map built below.
        int capacity = MapsKt.mapCapacity(4);
        CompatHelper.throwIfFailure(result);
        MainActivity mainActivity = this.activity;
        // decks collects the result maps; countsById maps a deck id to its mutable counts map,
        // filled while reading the provider rows and read again in the AddContentApi pass.
        ArrayList decks = new ArrayList();
        LinkedHashMap countsById = new LinkedHashMap();
        // Stays 0 when the query fails or returns a null cursor, and a 0 here turns off the
        // fallback at the end.
        int queueDueCount = 0;
        try {
            Uri uri = Uri.parse("content://com.ichi2.anki.flashcards/review_info");
            Cursor cursorQuery = mainActivity.getContentResolver().query(uri, null, null, null, null);
            if (cursorQuery != null) {
                try {
                    // Only the row count is used, taken as the number of due cards in the queue;
                    // the rows themselves are never read.
                    queueDueCount = cursorQuery.getCount();
                    Log.d("MainActivity", "ReviewInfo query returned " + queueDueCount + " due cards in queue");
                } catch (Throwable t) {
                    CompatHelper.closeWithSuppressed(cursorQuery, t);
                    throw t;
                }
                // The close sits after the try so the cursor is closed on the normal path, while
                // the catch handles the failing path before rethrowing.
                cursorQuery.close();
            }
        } catch (Exception e) {
            // An Exception here leaves queueDueCount at 0 and the loader goes on to the decks
            // query.
            Log.d("MainActivity", "ReviewInfo query error: " + e);
        }
        try {
            Uri decksUri = Uri.parse("content://com.ichi2.anki.flashcards/decks");
            Cursor decksCursor = mainActivity.getContentResolver().query(decksUri, null, null, null, null);
            if (decksCursor != null) {
                try {
                    // Joins the column names with ", " for the debug log, e.g. columns deck_id and
                    // deck_name give "deck_id, deck_name"; the separator goes in only from the
                    // second name on.
                    String[] columnNames = decksCursor.getColumnNames();
                    StringBuilder sb = new StringBuilder();
                    sb.append((CharSequence) "");
                    int length = columnNames.length;
                    int columnPosition = 0;
                    int appended = 0;
                    while (columnPosition < length) {
                        Object columnName = columnNames[columnPosition];
                        appended++;
                        if (appended > 1) {
                            sb.append((CharSequence) ", ");
                        }
                        CompatHelper.appendValue(sb, columnName, null);
                        columnPosition++;
                    }
                    sb.append((CharSequence) "");
                    String string = sb.toString();
                    Log.d("MainActivity", "AnkiDroid decks columns: ".concat(string));
                    // Each index is found by trying aliases in order, and the first one present
                    // wins; getColumnIndex gives -1 for a missing column, so -1 means none
                    // matched, e.g. a cursor with did and _id uses did.
                    int idColumn = decksCursor.getColumnIndex("deck_id") >= 0 ? decksCursor.getColumnIndex("deck_id") : decksCursor.getColumnIndex("did") >= 0 ? decksCursor.getColumnIndex("did") : decksCursor.getColumnIndex("_id") >= 0 ? decksCursor.getColumnIndex("_id") : decksCursor.getColumnIndex("id") >= 0 ? decksCursor.getColumnIndex("id") : -1;
                    int nameColumn = decksCursor.getColumnIndex("deck_name") >= 0 ? decksCursor.getColumnIndex("deck_name") : decksCursor.getColumnIndex("dname") >= 0 ? decksCursor.getColumnIndex("dname") : decksCursor.getColumnIndex("name") >= 0 ? decksCursor.getColumnIndex("name") : -1;
                    // The counts column is optional; when found it can overwrite the due, new,
                    // learn and total values read from the direct columns.
                    int countsColumn = decksCursor.getColumnIndex("deck_count") >= 0 ? decksCursor.getColumnIndex("deck_count") : decksCursor.getColumnIndex("deck_counts") >= 0 ? decksCursor.getColumnIndex("deck_counts") : decksCursor.getColumnIndex("counts") >= 0 ? decksCursor.getColumnIndex("counts") : decksCursor.getColumnIndex("count") >= 0 ? decksCursor.getColumnIndex("count") : -1;
                    int dueColumn = decksCursor.getColumnIndex("due_count") >= 0 ? decksCursor.getColumnIndex("due_count") : decksCursor.getColumnIndex("review_count") >= 0 ? decksCursor.getColumnIndex("review_count") : decksCursor.getColumnIndex("rev_count") >= 0 ? decksCursor.getColumnIndex("rev_count") : decksCursor.getColumnIndex("due") >= 0 ? decksCursor.getColumnIndex("due") : -1;
                    int newColumn = decksCursor.getColumnIndex("new_count") >= 0 ? decksCursor.getColumnIndex("new_count") : decksCursor.getColumnIndex("new") >= 0 ? decksCursor.getColumnIndex("new") : -1;
                    int learnColumn = decksCursor.getColumnIndex("learn_count") >= 0 ? decksCursor.getColumnIndex("learn_count") : decksCursor.getColumnIndex("lrn_count") >= 0 ? decksCursor.getColumnIndex("lrn_count") : decksCursor.getColumnIndex("learning_count") >= 0 ? decksCursor.getColumnIndex("learning_count") : decksCursor.getColumnIndex("learn") >= 0 ? decksCursor.getColumnIndex("learn") : -1;
                    int totalColumn = decksCursor.getColumnIndex("card_count") >= 0 ? decksCursor.getColumnIndex("card_count") : decksCursor.getColumnIndex("total_cards") >= 0 ? decksCursor.getColumnIndex("total_cards") : decksCursor.getColumnIndex("total_count") >= 0 ? decksCursor.getColumnIndex("total_count") : decksCursor.getColumnIndex("cards") >= 0 ? decksCursor.getColumnIndex("cards") : -1;
                    while (decksCursor.moveToNext()) {
                        // A row without an id column gets -1 and is parsed but then dropped at the
                        // id check below.
                        long deckId = idColumn >= 0 ? decksCursor.getLong(idColumn) : -1L;
                        String deckName = nameColumn >= 0 ? decksCursor.getString(nameColumn) : null;
                        if (deckName == null) {
                            deckName = "";
                        }
                        // Each count defaults to 0 when its column is missing.
                        int due = dueColumn >= 0 ? decksCursor.getInt(dueColumn) : 0;
                        int newCount = newColumn >= 0 ? decksCursor.getInt(newColumn) : 0;
                        int learn = learnColumn >= 0 ? decksCursor.getInt(learnColumn) : 0;
                        int total = totalColumn >= 0 ? decksCursor.getInt(totalColumn) : 0;
                        if (countsColumn >= 0) {
                            // The counts column may hold JSON, a separated list of numbers or a plain number
                            boolean usePlainCount;
                            try {
                                String countsText = decksCursor.getString(countsColumn);
                                if (countsText == null) {
                                    countsText = "";
                                }
                                // Null or empty text skips parsing and falls back to reading the
                                // column as a plain integer.
                                if (countsText.length() <= 0) {
                                    usePlainCount = true;
                                } else if (countsText.startsWith("{") && countsText.endsWith("}")) {
                                    try {
                                        JSONObject json = new JSONObject(countsText);
                                        newCount = json.optInt("new", json.optInt("newCount", newCount));
                                        learn = json.optInt("lrn", json.optInt("learn", json.optInt("learnCount", learn)));
                                        due = json.optInt("rev", json.optInt("due", json.optInt("review", due)));
                                        total = json.optInt("total", total);
                                        usePlainCount = false;
                                    } catch (Exception ignored) {
                                        usePlainCount = true;
                                    }
                                } else {
                                    // Saved so a failed split can restore due before the
                                    // plain-integer fallback.
                                    int previousDue = due;
                                    try {
                                        // Splits on runs of commas, whitespace, slashes and
                                        // brackets and keeps the empty pieces at either end, e.g.
                                        // "[3, 1, 7]" gives "", "3", "1", "7", "".
                                        Pattern separator = Pattern.compile("[,\\s/\\[\\]]+");
                                        Matcher matcher = separator.matcher(countsText);
                                        Iterable list;
                                        // With no separator the whole text is one piece, e.g.
                                        // "12".
                                        if (!matcher.find()) {
                                            list = CollectionsKt.listOf(countsText.toString());
                                        } else {
                                            ArrayList pieces = new ArrayList(10);
                                            int start = 0;
                                            do {
                                                pieces.add(countsText.subSequence(start, matcher.start()).toString());
                                                start = matcher.end();
                                            } while (matcher.find());
                                            pieces.add(countsText.subSequence(start, countsText.length()).toString());
                                            list = pieces;
                                        }
                                        ArrayList numbers = new ArrayList();
                                        for (Object piece : list) {
                                            // Pieces that are not integers, such as the empty end
                                            // pieces, are dropped.
                                            Integer parsed = StringsKt.toIntOrNull(StringsKt.trim((CharSequence) piece).toString());
                                            if (parsed != null) {
                                                numbers.add(parsed);
                                            }
                                        }
                                        // Three or more numbers set new, learn and due from the
                                        // first three and ignore the rest, e.g. "3/1/7" gives new
                                        // 3, learn 1, due 7; one number sets due only; two numbers
                                        // change nothing.
                                        if (numbers.size() >= 3) {
                                            newCount = ((Number) numbers.get(0)).intValue();
                                            learn = ((Number) numbers.get(1)).intValue();
                                            due = ((Number) numbers.get(2)).intValue();
                                        } else if (numbers.size() == 1) {
                                            due = ((Number) numbers.get(0)).intValue();
                                        }
                                        // After a split that did not throw, the plain-integer path
                                        // is skipped even when no number was found.
                                        usePlainCount = false;
                                    } catch (Exception ignored) {
                                        due = previousDue;
                                        usePlainCount = true;
                                    }
                                }
                            } catch (Exception ignored) {
                                usePlainCount = true;
                            }
                            if (usePlainCount) {
                                try {
                                    // The plain integer fills due only while due is still 0, e.g.
                                    // a due_count of 4 keeps 4 even if this column holds 9.
                                    int plainCount = decksCursor.getInt(countsColumn);
                                    if (plainCount > 0 && due == 0) {
                                        due = plainCount;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        // Rows without an id are left out of both collections; a row with an empty
                        // name still stores counts, so the AddContentApi pass can use them.
                        if (deckId != -1) {
                            LinkedHashMap counts = new LinkedHashMap(capacity);
                            MapsKt.putAll(counts, new kotlin.Pair[]{new kotlin.Pair("due", Integer.valueOf(due)), new kotlin.Pair("new", Integer.valueOf(newCount)), new kotlin.Pair("learn", Integer.valueOf(learn)), new kotlin.Pair("total", Integer.valueOf(total))});
                            // A repeated deck id replaces the counts of the earlier row.
                            countsById.put(Long.valueOf(deckId), counts);
                            if (deckName.length() > 0) {
                                decks.add(MapsKt.mapOf(new kotlin.Pair("id", Long.valueOf(deckId)), new kotlin.Pair("name", deckName), new kotlin.Pair("dueCount", Integer.valueOf(due)), new kotlin.Pair("newCount", Integer.valueOf(newCount)), new kotlin.Pair("learnCount", Integer.valueOf(learn)), new kotlin.Pair("totalCards", Integer.valueOf(total))));
                            }
                        }
                    }
                } catch (Throwable t) {
                    CompatHelper.closeWithSuppressed(decksCursor, t);
                    throw t;
                }
                decksCursor.close();
            }
            Log.d("MainActivity", "queryAnkiDecks found " + decks.size() + " decks via ContentProvider");
        } catch (Exception e) {
            LogHelper.logError(e, "Direct ContentProvider queryAnkiDecks error: ", "MainActivity");
        }
        try {
            // The API list maps deck id to deck name and drives the second pass.
            Map deckList = new AddContentApi(mainActivity).getDeckList();
            if (deckList != null && !deckList.isEmpty()) {
                ArrayList apiDecks = new ArrayList();
                Iterator entryIterator = deckList.entrySet().iterator();
                while (entryIterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) entryIterator.next();
                    Long deckId = (Long) entry.getKey();
                    String deckName = (String) entry.getValue();
                    Map deckCounts = (Map) countsById.get(deckId);
                    // A deck the provider did not report gets zero counts, and storing them back
                    // makes countsById cover every API deck.
                    if (deckCounts == null) {
                        LinkedHashMap emptyCounts = new LinkedHashMap(capacity);
                        deckCounts = emptyCounts;
                        MapsKt.putAll(emptyCounts, new kotlin.Pair[]{new kotlin.Pair("due", 0), new kotlin.Pair("new", 0), new kotlin.Pair("learn", 0), new kotlin.Pair("total", 0)});
                    }
                    countsById.put(deckId, deckCounts);
                    Integer dueValue = (Integer) deckCounts.get("due");
                    Integer newValue = (Integer) deckCounts.get("new");
                    Integer learnValue = (Integer) deckCounts.get("learn");
                    Integer totalValue = (Integer) deckCounts.get("total");
                    apiDecks.add(MapsKt.mapOf(new kotlin.Pair("id", deckId), new kotlin.Pair("name", deckName), new kotlin.Pair("dueCount", Integer.valueOf(dueValue != null ? dueValue.intValue() : 0)), new kotlin.Pair("newCount", Integer.valueOf(newValue != null ? newValue.intValue() : 0)), new kotlin.Pair("learnCount", Integer.valueOf(learnValue != null ? learnValue.intValue() : 0)), new kotlin.Pair("totalCards", Integer.valueOf(totalValue != null ? totalValue.intValue() : 0))));
                }
                // The provider list is replaced only when the API gave at least one deck;
                // otherwise the provider decks stay, in cursor order.
                if (!apiDecks.isEmpty()) {
                    decks.clear();
                    decks.addAll(apiDecks);
                }
            }
        } catch (Exception e) {
            LogHelper.logError(e, "AddContentApi.deckList query error: ", "MainActivity");
        }
        // Sums dueCount over all decks, counting a missing or non-numeric value as 0.
        Iterator deckIterator = decks.iterator();
        int totalDue = 0;
        while (deckIterator.hasNext()) {
            Object dueValue = ((Map) deckIterator.next()).get("dueCount");
            Number number = dueValue instanceof Number ? (Number) dueValue : null;
            totalDue += number != null ? number.intValue() : 0;
        }
        // The fallback runs only when no deck shows due cards, the queue count is positive and
        // there is at least one deck.
        if (totalDue == 0 && queueDueCount > 0 && !decks.isEmpty()) {
            // No deck reported due cards although the review queue has some: ask per deck first
            ArrayList perDeck = new ArrayList();
            boolean anyDeckDue = false;
            for (Object item : decks) {
                Map deck = (Map) item;
                Object idValue = deck.get("id");
                Number idNumber = idValue instanceof Number ? (Number) idValue : null;
                long deckId = idNumber != null ? idNumber.longValue() : -1L;
                int count = 0;
                // Only positive ids are queried; a failed query counts as 0 due for that deck.
                if (deckId > 0L) {
                    try {
                        Uri deckUri = Uri.parse("content://com.ichi2.anki.flashcards/decks/" + deckId + "/review_info");
                        Cursor deckCursor = mainActivity.getContentResolver().query(deckUri, null, null, null, null);
                        if (deckCursor != null) {
                            try {
                                count = deckCursor.getCount();
                            } catch (Throwable t) {
                                CompatHelper.closeWithSuppressed(deckCursor, t);
                                throw t;
                            }
                            try {
                                deckCursor.close();
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (Exception ignored) {
                        count = 0;
                    }
                }
                if (count > 0) {
                    anyDeckDue = true;
                }
                // Each deck is copied into a mutable map and its dueCount replaced only when its
                // own queue count is positive.
                Map updated = MapsKt.toMutableMap(deck);
                if (count > 0) {
                    updated.put("dueCount", Integer.valueOf(count));
                }
                perDeck.add(updated);
            }
            // The per-deck results are used only if at least one deck got a positive count;
            // otherwise they are dropped and the next cases apply.
            if (anyDeckDue) {
                decks.clear();
                decks.addAll(perDeck);
            } else if (decks.size() == 1) {
                Map single = MapsKt.toMutableMap((Map) decks.get(0));
                single.put("dueCount", Integer.valueOf(queueDueCount));
                decks.clear();
                decks.add(single);
            } else {
                // Give the queue count to the selected deck, or to the first deck if it is not found
                String currentDeckName = null;
                try {
                    // Reads the selected deck's name from the deck_name column of the first row;
                    // any Exception leaves the name null, which sends the count to the first deck.
                    Cursor selectedCursor = mainActivity.getApplicationContext().getContentResolver().query(FlashCardsContract.Deck.CONTENT_SELECTED_URI, null, null, null, null);
                    if (selectedCursor != null) {
                        try {
                            currentDeckName = selectedCursor.moveToNext() ? selectedCursor.getString(selectedCursor.getColumnIndex("deck_name")) : null;
                        } catch (Throwable t) {
                            selectedCursor.close();
                            throw t;
                        }
                        selectedCursor.close();
                    }
                } catch (Exception ignored) {
                    currentDeckName = null;
                }
                int selectedIndex = -1;
                // Names are compared exactly and the first matching deck wins.
                if (currentDeckName != null) {
                    int position = 0;
                    for (Object item : decks) {
                        Object name = ((Map) item).get("name");
                        if (Intrinsics.areEqual(name instanceof String ? (String) name : null, currentDeckName)) {
                            selectedIndex = position;
                            break;
                        }
                        position++;
                    }
                }
                // Only the target deck gets queueDueCount; the others keep their values, e.g.
                // decks A, B, C with B selected and a queue of 7 give B dueCount 7.
                ArrayList updatedDecks = new ArrayList(CollectionsKt.collectionSizeOrDefault(decks, 10));
                int position = 0;
                for (Object item : decks) {
                    int next = position + 1;
                    // Position can turn negative only after an int overflow, so this guard stops
                    // the loop then.
                    if (position < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    Map updated = MapsKt.toMutableMap((Map) item);
                    if (position == (selectedIndex >= 0 ? selectedIndex : 0)) {
                        updated.put("dueCount", Integer.valueOf(queueDueCount));
                    }
                    updatedDecks.add(updated);
                    position = next;
                }
                decks.clear();
                decks.addAll(updatedDecks);
            }
        }
        // The list is returned whatever stages failed; with no decks found it is empty.
        return decks;
    }
}
