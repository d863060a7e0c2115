/*
 * Drives the menu by keys. FIRE on the Sound row turns music off and then back on to track 0.
 * Choosing Exit ends the midlet with no redirect.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {
    @Test
    public void soundTogglesAndExitEndsTheMidlet() throws Exception {
        AppHost app = AppHost.start();
        int[] options = (int[]) AppHost.get(app.canvas(), "options");
        app.musicIdle();

        app.press(Canvas.FIRE);
        app.musicIdle();
        assertEquals(0, options[0]);
        assertEquals(-1, app.currentTrack());

        app.press(Canvas.FIRE);
        app.musicIdle();
        assertEquals(1, options[0]);
        assertEquals(0, app.currentTrack());

        // Without products the rows are 0 Sound and 1 Exit. UP at row 0 is ignored, the first DOWN
        // reaches Exit, the second is refused at the last row, and FIRE exits.
        app.press(Canvas.UP);
        app.press(Canvas.DOWN);
        app.press(Canvas.DOWN);
        app.press(Canvas.FIRE);
        AppHost.waitFor(5000, app::destroyed);
        assertNull(AppHost.get(app.cls("CTmidlet"), "redirectUrl"));
    }
}
