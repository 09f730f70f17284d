/*
 * Exercises the CMMUS music bridge against a folder served by the Folder content provider, with
 * ShadowMediaPlayer told that three of its documents are 1000 ms media. The first test picks the
 * folder through the document-tree picker. It then steps through play, next, prev, toggle, track
 * completion and pause, reading the JSON from state each time. The second test checks that volume
 * is clamped to 0..1 and kept with the folder in the cmmus preferences, so a second activity
 * starts with both.
 */
package com.norvoza.debriyajustasi;

import static com.norvoza.debriyajustasi.Shell.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Personal music through CMMUS, from a folder served by a documents provider. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Shell.JsLog.class)
public class MusicTest {
    private static final String AUTHORITY = "com.example.music";
    /**
     * Tree URI of the picked folder. Single files get document URIs built under it from their
     * document ids.
     */
    private static final Uri TREE = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");

    /** The picked folder, as the device's documents provider would list it. */
    public static class Folder extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, selection and sort order and returns the same four rows. The rows only
         * fit a three-column projection asked in this order, since MatrixCursor rejects rows of
         * another length.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            // Rows are b.mp3 with a generic type, A.ogg with none, notes.txt as text and c as
            // audio/mpeg. The scan keeps three and lists them as A, b, c, without extensions and
            // ordered ignoring case.
            c.addRow(new Object[]{"1", "b.mp3", "application/octet-stream"});
            c.addRow(new Object[]{"2", "A.ogg", null});
            c.addRow(new Object[]{"3", "notes.txt", "text/plain"});
            c.addRow(new Object[]{"4", "c", "audio/mpeg"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static String state(MainActivity a) { return (String) call(a, "CMMUS", "state"); }

    private static ActivityController<MainActivity> startWithFolder() throws Exception {
        Robolectric.setupContentProvider(Folder.class, AUTHORITY);
        // Ids 1, 2 and 4 are the three kept tracks. Each is registered as 1000 ms of media, so
        // ShadowMediaPlayer accepts its URI as a data source.
        for (String id : new String[]{"1", "2", "4"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), DocumentsContract.buildDocumentUriUsingTree(TREE, id)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        return start();
    }

    private static void awaitPlaying(MainActivity a, int index) throws Exception {
        // In state, i is the track index and p is 1 while playing. On timeout the assert message
        // shows the last state.
        assertTrue(state(a), await(() -> state(a).contains("\"i\":" + index + ",\"p\":1")));
    }

    @Test
    public void pickedFolderIsScannedAndPlayedAround() throws Exception {
        ActivityController<MainActivity> c = startWithFolder();
        MainActivity a = c.get();
        call(a, "CMMUS", "pick");
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // Returning the tree URI as the picker's result starts the scan of that folder.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(TREE));
        assertTrue(await(() -> "[\"A\",\"b\",\"c\"]".equals(call(a, "CMMUS", "names"))));
        assertTrue(state(a).startsWith("{\"n\":3,"));

        // With three tracks, asking for index 5 ends on index 2.
        call(a, "CMMUS", "play", 5);
        awaitPlaying(a, 2);
        // next from the last track wraps to 0, and prev from 0 wraps back to 2.
        call(a, "CMMUS", "next");
        awaitPlaying(a, 0);
        call(a, "CMMUS", "prev");
        awaitPlaying(a, 2);
        call(a, "CMMUS", "toggle");
        assertTrue(state(a).contains("\"p\":0"));
        call(a, "CMMUS", "toggle");
        assertTrue(state(a).contains("\"p\":1"));
        // Firing the completion listener of the current player, read from musMp, moves past the
        // last track to index 0 and keeps playing.
        shadowOf((MediaPlayer) field(a, "musMp")).invokeCompletionListener();
        awaitPlaying(a, 0);
        // Pausing the activity also pauses the music.
        c.pause();
        assertTrue(state(a).contains("\"p\":0"));
    }

    @Test
    public void volumeIsClampedAndFolderAndVolumeRestored() throws Exception {
        MainActivity a = startWithFolder().get();
        // The folder is saved straight into the preferences so the next activity finds it. apply
        // updates the in-memory values at once, so the reads below see it.
        a.getSharedPreferences("cmmus", Activity.MODE_PRIVATE).edit().putString("dir", TREE.toString()).apply();
        // 2 is stored as 1 and, below, -1 as 0.
        call(a, "CMMUS", "setVol", 2f);
        assertEquals(1f, a.getSharedPreferences("cmmus", Activity.MODE_PRIVATE).getFloat("vol", -1f), 0f);
        call(a, "CMMUS", "setVol", -1f);
        assertEquals(0f, a.getSharedPreferences("cmmus", Activity.MODE_PRIVATE).getFloat("vol", -1f), 0f);
        call(a, "CMMUS", "setVol", 0.5f);
        // A new activity reads dir and vol back. state shows v with three decimals, so 0.5 appears
        // as 0.500.
        MainActivity b = start().get();
        assertTrue(await(() -> state(b).startsWith("{\"n\":3,")));
        assertTrue(state(b).contains("\"v\":0.500"));
    }
}
