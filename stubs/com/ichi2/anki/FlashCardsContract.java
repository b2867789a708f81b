// Stand-in for AnkiDroid's FlashCardsContract (outside code): the content URIs of its provider.
package com.ichi2.anki;

import android.net.Uri;

/**
 * This contract has only its URIs; AnkiDroid's also names the AUTHORITY string and column
 * constants.
 */
public final class FlashCardsContract {
    public static final Uri AUTHORITY_URI = Uri.parse("content://com.ichi2.anki.flashcards");

    public static final class Deck {
        public static final Uri CONTENT_ALL_URI = Uri.withAppendedPath(AUTHORITY_URI, "decks");
        public static final Uri CONTENT_SELECTED_URI = Uri.withAppendedPath(AUTHORITY_URI, "selected_deck");
    }

    public static final class Model {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "models");
    }

    public static final class Note {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "notes");
    }
}
