/*
 * Checks the music thread's rules and the JAD parsing on one app started once. Sound commands are
 * sent by setting requestedTrack and calling soundRequest, then waiting for the thread to go idle.
 * nextStartTime is written directly to put a track change inside or outside the 500 ms window. The
 * JAD test edits the emulator's attributes and reruns loadProductList and getImplMode.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.junit.BeforeClass;
import org.junit.Test;

import org.microemu.MIDletBridge;

public class RulesTest {
    private static AppHost app;

    @BeforeClass
    public static void startApp() throws Exception {
        app = AppHost.start();
        app.musicIdle();
    }

    /** Sends a command through GameCanvas.soundRequest and waits until the music thread has taken it. */
    private static void sound(int command, int track) throws Exception {
        Object canvas = app.canvas();
        // Same order as playTrack: the track first, then the command.
        AppHost.set(canvas, "requestedTrack", track);
        AppHost.call(canvas, "soundRequest", command);
        // Waiting here lets the next assertion see what the music thread did.
        app.musicIdle();
    }

    private static void window(boolean open) throws Exception {
        // Long.MAX_VALUE makes a change count as within 500 ms of the last start; 0 makes it count
        // as later.
        AppHost.set(app.music(), "nextStartTime", open ? Long.MAX_VALUE : 0L);
    }

    @Test
    public void musicPrioritiesStopSoundOffAndPause() throws Exception {
        Object canvas = app.canvas();
        window(false);
        // Track 0 plays from start-up, and with the window closed track 3 takes over.
        sound(3, 3);
        assertEquals("after 500 ms any track replaces the one playing", 3, app.currentTrack());

        window(true);
        sound(3, 2);
        assertEquals("within 500 ms a lower priority number replaces it", 2, app.currentTrack());
        window(true);
        // 3 is not lower than 2, so 2 keeps playing.
        sound(3, 3);
        assertEquals("within 500 ms a higher one does not", 2, app.currentTrack());

        sound(5, -1);
        assertEquals(-1, app.currentTrack());
        // Stopping clears currentTrack but lastPlayed keeps 2.
        assertEquals(2, AppHost.get(app.music(), "lastPlayed"));

        ((int[]) AppHost.get(canvas, "options"))[0] = 0;
        window(false);
        sound(3, 0);
        assertEquals("nothing plays with sound off", -1, app.currentTrack());

        ((int[]) AppHost.get(canvas, "options"))[0] = 1;
        AppHost.set(canvas, "paused", true);
        sound(3, 0);
        assertEquals("nothing plays while paused", -1, app.currentTrack());
    }

    @Test
    public void jadSettings() throws Exception {
        Attributes jad = ((Manifest) AppHost.get(MIDletBridge.getMicroEmulator(), "jad")).getMainAttributes();
        Class<?> midlet = app.cls("CTmidlet");

        // From "abc," the id "abc" is dropped and the empty id stays, with one buy and one
        // catalogue URI alongside.
        jad.putValue("MG_PRODUCTS", "abc,");
        jad.putValue("MG_BUYURI_", "buy.example");
        jad.putValue("MG_CATURI_", "cat.example");
        AppHost.call(app.midlet, "loadProductList");
        assertArrayEquals("an id not accepted is dropped", new String[] {""}, (String[]) AppHost.get(midlet, "productIds"));
        assertArrayEquals(new String[] {"buy.example"}, (String[]) AppHost.get(midlet, "buyUris"));
        assertArrayEquals(new String[] {"cat.example"}, (String[]) AppHost.get(midlet, "catUris"));

        // Each pair holds an MG_Impl value and the mode number expected from it.
        String[][] modes = {{"static", "1"}, {"WapStatic", "3"}, {"other", "0"}};
        for (String[] mode : modes) {
            jad.putValue("MG_Impl", mode[0]);
            assertEquals(mode[0], Integer.parseInt(mode[1]), AppHost.call(app.midlet, "getImplMode"));
        }

        jad.putValue("MG_Impl", "static");
        jad.putValue("MG_PRODUCTS", "abc");
        AppHost.call(app.midlet, "loadProductList");
        // With only "abc", no product is left, so even static gives mode 0.
        assertEquals("no products", 0, AppHost.call(app.midlet, "getImplMode"));
    }
}
