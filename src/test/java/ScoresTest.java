/*
 * Checks SaveRecord, the game's score record, both through the high score screen and by reading
 * the record store back. save takes a score, a flag, a nickname and a phone number. The record
 * keeps the top score and the last one, and the store whose name starts with the JAD's gid holds a
 * single record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ScoresTest {

    @Test
    public void theHighScoreScreenShowsTheSavedTopAndLastScore() {
        FightCanvas canvas = Phone.menu();
        canvas.scores.save(120, 0, "", "");
        // Two ups from the first item wrap to item 3, the high score screen.
        Phone.press('2', '2', '5');
        assertEquals(50, canvas.screen);
        assertEquals(120, canvas.scores.points[0]);
        assertEquals(120, canvas.scores.points[1]);
        // A new SaveRecord on the same gid reads the saved scores back from the store.
        SaveRecord reopened = new SaveRecord(Phone.midlet.getAppProperty("gid"), "");
        assertEquals(120, reopened.points[0]);
        assertEquals(120, reopened.points[1]);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(12, canvas.screen);
    }

    @Test
    public void theRecordKeepsTheTopScoreTheLastScoreAndItsLayout() throws Exception {
        FightCanvas canvas = Phone.start();
        SaveRecord scores = canvas.scores;
        scores.save(300, 0, "nick", "0123");
        // A lower score replaces only the last score, and the top stays 300.
        scores.save(80, 1, "nick", "0123");
        try {
            // 40000 is past Short.MAX_VALUE, 32767, so save throws NumberFormatException and both
            // scores keep their values.
            scores.save(40000, 0, "other", "");
            fail("a score past the short range is saved");
        } catch (NumberFormatException expected) {
        }
        assertEquals(300, scores.points[0]);
        assertEquals(80, scores.points[1]);

        String gid = Phone.midlet.getAppProperty("gid");
        String name = null;
        for (String store : RecordStore.listRecordStores()) {
            if (store.startsWith(gid)) {
                name = store;
            }
        }
        RecordStore store = RecordStore.openRecordStore(name, false);
        assertEquals(1, store.getNumRecords());
        // The record holds three shorts (top, last and the flag of the latest save), then four UTF
        // strings: the save time, nickname, phone number and an empty string.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals(300, in.readShort());
        assertEquals(80, in.readShort());
        assertEquals(1, in.readShort());
        assertEquals(scores.savedTime, in.readUTF());
        assertEquals("nick", in.readUTF());
        assertEquals("0123", in.readUTF());
        assertEquals("", in.readUTF());
        assertTrue(in.available() == 0);
    }
}
