import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the game's MIDlet in MicroEmulator without a window, on the test's own
 * class loader with the JAD's properties, and presses the phone's keys on its event thread.
 */
public class Phone {

    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public static MainMidlet midlet;
    public static FightCanvas canvas;

    /** Starts the MIDlet anew, as the emulator's Start does. */
    public static FightCanvas launch() {
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "src/main/jad/MainMidlet.jad", "MainMidlet"});
        midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.gameCanvas;
        return canvas;
    }

    /** Starts the MIDlet anew and waits for the title screen. */
    public static FightCanvas start() {
        launch();
        waitFor(() -> canvas.screen == 11);
        return canvas;
    }

    /** Starts the MIDlet and opens the main menu. */
    public static FightCanvas menu() {
        start();
        press('5');
        waitFor(() -> canvas.screen == 12);
        return canvas;
    }

    /** Starts the MIDlet and goes through Arcade, Next and character select to a fight. */
    public static FightCanvas fight(int fighter) {
        menu();
        press('5', LEFT_SOFT);
        for (int i = 0; i < fighter; i++) {
            press('6');
        }
        press('5');
        waitFor(() -> canvas.screen == 90);
        return canvas;
    }

    /** Runs code on the phone's event thread, as the phone runs its key and command events. */
    public static void onEventThread(Runnable code) {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                code.run();
            } finally {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Presses and releases each key, as its key code, then lets the events that the keys queued
     * (a new screen shown, for one) run.
     */
    public static void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            onEventThread(() -> {
                canvas.keyPressed(keyCode);
                canvas.keyReleased(keyCode);
            });
        }
        onEventThread(() -> { });
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
