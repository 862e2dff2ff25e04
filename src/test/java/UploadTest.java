/*
 * Drives the score upload against ScoreServer on port 18080, which keeps its registrations in
 * memory. Before each test, 150 is saved and the high score screen is open. login opens the
 * MIDlet's form with the left soft key, checks which step the form asks for and fires the Login
 * command. The tests then poll the canvas's status text until the reply shows. Step 1 sends the
 * phone number alone, and step 2 sends the phone and the password the server gave it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UploadTest {

    private HttpServer server;
    private FightCanvas canvas;

    @Before
    public void startServerAndOpenTheScores() throws Exception {
        server = ScoreServer.start(18080);
        canvas = Phone.menu();
        canvas.scores.save(150, 0, canvas.scores.nickname, canvas.scores.phoneNumber);
        Phone.press('2', '2', '5');
        assertEquals(50, canvas.screen);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Presses Upload Score, fills the form it opens and presses its Login command. */
    private void login(int step, String phone, String password) {
        Phone.press(Phone.LEFT_SOFT);
        assertSame(Phone.midlet.form, Phone.midlet.display.getCurrent());
        assertEquals(step, canvas.uploadStep);
        Phone.onEventThread(() -> {
            Phone.midlet.phoneField.setString(phone);
            if (password != null) {
                Phone.midlet.passwordField.setString(password);
            }
            Phone.midlet.commandAction(Phone.midlet.loginCommand, Phone.midlet.form);
        });
    }

    @Test
    public void phoneThenPasswordLoginUploadsTheScoreAndShowsItsRank() {
        String phone = "+60123456789";
        // A valid phone number registers and answers 1, which is shown as Successfully send, and
        // the form then returns to the scores.
        login(1, phone, null);
        Phone.waitFor(() -> "Successfully send".equals(canvas.statusText));
        Phone.waitFor(() -> canvas.screen == 50);

        Phone.press(Phone.LEFT_SOFT);
        // The form keeps the phone number for step 2, and Cancel returns to the canvas.
        assertEquals(phone, Phone.midlet.phoneField.getString());
        Phone.onEventThread(() -> Phone.midlet.commandAction(Phone.midlet.cancelCommand, Phone.midlet.form));
        Phone.onEventThread(() -> { });
        assertSame(canvas, Phone.midlet.display.getCurrent());
        // The server keeps each phone's password in passwords, so the test reads it from there.
        login(2, phone, ScoreServer.passwords.get(phone));
        Phone.waitFor(() -> "Your Ranking:".equals(canvas.statusText));
        // The reply gives the rank, and the server's user id becomes the record's nickname.
        assertEquals("1", canvas.rankText);
        assertEquals(ScoreServer.userIds.get(phone), canvas.scores.nickname);
        assertEquals(Integer.valueOf(150), ScoreServer.bestScores.get(canvas.scores.nickname));
        Phone.waitFor(() -> canvas.screen == 50);

        // Once the score is uploaded, the left soft key no longer opens the form, and the stored
        // uploaded flag reads 1.
        Phone.press(Phone.LEFT_SOFT);
        assertSame(canvas, Phone.midlet.display.getCurrent());
        assertEquals(1, new SaveRecord(Phone.midlet.getAppProperty("gid"), "").uploaded);
    }

    @Test
    public void aWrongPasswordFailsAndTheNextTryStartsWithThePhone() {
        login(1, "0199", null);
        Phone.waitFor(() -> canvas.screen == 50);
        // A failed password check shows the JAD's email as the message, and the next try begins
        // again at step 1 with an empty phone field.
        login(2, "0199", "wrong");
        Phone.waitFor(() -> "Authentication Failed".equals(canvas.statusText));
        assertEquals(Phone.midlet.getAppProperty("email"), canvas.messageText);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(50, canvas.screen);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, canvas.uploadStep);
        assertEquals("", Phone.midlet.phoneField.getString());
    }

    @Test
    public void aStoppedServerIsAConnectionError() {
        // With the server stopped the request cannot connect, so the phone is never registered.
        server.stop(0);
        login(1, "0155", null);
        Phone.waitFor(() -> "Connection error.".equals(canvas.statusText));
        assertEquals(Phone.midlet.getAppProperty("email"), canvas.messageText);
        assertTrue(ScoreServer.passwords.get("0155") == null);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(50, canvas.screen);
    }
}
