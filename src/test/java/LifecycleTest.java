/*
 * Runs two tests in name order on one shared app. The first pauses and resumes through the host
 * and checks that music stops and track 0 returns. The second destroys through the host and checks
 * that the loop ended without setting a redirect.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

/**
 * test2 uses the app that test1 started, so name order is required.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleTest {
    private static AppHost app;

    @Test
    public void test1PauseStopsTheMusicAndResumeRestartsIt() throws Exception {
        app = AppHost.start();
        Object canvas = app.canvas();
        app.musicIdle();

        // A host pause must leave the canvas paused and nothing playing.
        MIDletBridge.getMIDletAccess(app.midlet).pauseApp();
        app.musicIdle();
        assertTrue((Boolean) AppHost.get(canvas, "paused"));
        assertEquals(-1, app.currentTrack());

        MIDletBridge.getMIDletAccess(app.midlet).startApp();
        app.musicIdle();
        assertFalse((Boolean) AppHost.get(canvas, "paused"));
        assertEquals(0, app.currentTrack());
    }

    @Test
    public void test2HostDestroyEndsTheLoopWithoutRedirect() throws Exception {
        try {
            MIDletBridge.getMIDletAccess(app.midlet).destroyApp(true);
        } catch (IndexOutOfBoundsException hostRace) {
            // after the MIDlet's destroyApp, the host walks its list of players unlocked while the
            // app's threads close theirs; that race is MicroEmulator's own
        }
        AppHost.waitFor(5000, app::destroyed);
        // No product row was chosen, so redirectUrl stays null.
        assertNull(AppHost.get(app.cls("CTmidlet"), "redirectUrl"));
    }
}
