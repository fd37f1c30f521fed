/*
 * Covers the high-score table and the Scores and Settings record stores. Record contents are read
 * back as big-endian ints, and a store's version shows whether a write took place. Scores are
 * added through GameStorage and checked both in memory and in storage, including after a restart
 * that must reload them. Settings are saved as three records, then a store rebuilt by hand is
 * loaded to see which values survive.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The high scores, and the record-store rules under the scores and the settings. */
public class StorageTest {

    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = new Phone();
    }

    /**
     * Opens the store without creating it, reads the first four bytes of record id as an int, and
     * closes the store even when the read throws.
     */
    static int record(String store, int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return new DataInputStream(new ByteArrayInputStream(rs.getRecord(id))).readInt();
        } finally {
            rs.closeRecordStore();
        }
    }

    /**
     * A record store's version changes with each change to its records, so an equal version before
     * and after means nothing was written.
     */
    private static int version(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getVersion();
        } finally {
            rs.closeRecordStore();
        }
    }

    /**
     * Encodes value as four big-endian bytes, the same form record reads back.
     */
    private static byte[] data(int value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(value);
        return bytes.toByteArray();
    }

    @Test
    public void fiveBestScoresShowHighestFirstAndSurviveARestart() throws Exception {
        GameMenuScreen menu = phone.toMenu();
        // Deleting and then loading starts the table empty.
        RecordStore.deleteRecordStore("Scores");
        GameStorage.loadHighScores();
        // Six scores go into five places, so the lowest, 10, drops out.
        int[] scores = {30, 50, 10, 70, 20, 60};
        for (int i = 0; i < scores.length; i++) {
            GameStorage.addHighScore(scores[i]);
        }
        int[] best = {70, 60, 50, 30, 20};
        assertArrayEquals(best, GameStorage.getHighScores());
        phone.choose(2);
        assertEquals(3, Phone.getInt(menu, "screenState"));
        assertEquals("[Go back]", phone.labels());
        phone.pixel(0, 0);

        // A new start has nothing in memory; the scores come from the record store.
        Phone.set(GameStorage.class, "highScores", new int[5]);
        phone.restart();
        assertArrayEquals(best, GameStorage.getHighScores());
        // Record 1 holds the highest score.
        assertEquals(70, record("Scores", 1));
    }

    @Test
    public void aTieGoesBelowTheScoreItTiesAndNoneBelowTheFifthIsSaved() throws Exception {
        RecordStore.deleteRecordStore("Scores");
        GameStorage.loadHighScores();
        // The first five fill 40,30,20,10,5. The second 30 goes below the first 30 and pushes 5
        // out. The later 5 and 1 fall below the fifth place and are dropped.
        int[] scores = {40, 30, 20, 10, 5, 30, 5, 1};
        for (int i = 0; i < scores.length; i++) {
            GameStorage.addHighScore(scores[i]);
        }
        assertArrayEquals(new int[] {40, 30, 30, 20, 10}, GameStorage.getHighScores());
        assertEquals(10, record("Scores", 5));
        int version = version("Scores");
        // 10 ties the fifth score, goes below it and is dropped, so the store is untouched.
        GameStorage.addHighScore(10);
        assertEquals(version, version("Scores"));
    }

    @Test
    public void settingsAreThreeRecordsAndAMissingOrUnknownOneKeepsTheValue() throws Exception {
        GameStorage.setFps(10);
        GameStorage.setDifficulty(2);
        GameStorage.setSoundSetting(1);
        GameStorage.saveSettings();
        // Settings records 1 to 3 hold fps, difficulty and sound, in that order.
        assertEquals(10, record("Settings", 1));
        assertEquals(2, record("Settings", 2));
        assertEquals(1, record("Settings", 3));

        RecordStore.deleteRecordStore("Settings");
        // Only two records are written, and fps is given 7. Loading keeps fps at 10, takes
        // difficulty 0 and keeps sound at 1, since record 3 is missing.
        RecordStore rs = RecordStore.openRecordStore("Settings", true);
        byte[] fps = data(7);
        rs.addRecord(fps, 0, fps.length);
        byte[] difficulty = data(0);
        rs.addRecord(difficulty, 0, difficulty.length);
        rs.closeRecordStore();
        GameStorage.loadSettings();
        assertEquals(10, GameStorage.getFps());
        assertEquals(0, GameStorage.getDifficulty());
        assertEquals(1, GameStorage.getSoundSetting());
        // Sound setting 1 leaves SoundManager.soundEnabled on.
        assertTrue(SoundManager.soundEnabled);
    }
}
