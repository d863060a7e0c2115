/*
 * Starts the app once and checks several things. The screens must run splash, two logos, then the
 * menu, with the menu track reaching a MIDI sequencer. A logo splash must still draw its logo when
 * painted twice. readDecrypted must reject bad payloads.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    private static AppHost app;

    @BeforeClass
    public static void startApp() throws Exception {
        app = AppHost.start();
    }

    @Test
    public void splashThenLogosThenMenuWithMusic() throws Exception {
        // AppHost recorded each screen that became current, in order.
        assertArrayEquals(new String[] {"EncryptedSplashCanvas", "LogoSplashCanvas", "LogoSplashCanvas", "GameCanvas"}, app.screens.toArray());
        assertTrue("the decrypted logo is shown", app.splashImage);
        app.musicIdle();
        assertEquals(0, app.currentTrack());
        // Slot 0 holds the menu track, the track 0 that the canvas requests first.
        Object menuPlayer = ((Object[]) AppHost.get(app.music(), "players"))[0];
        assertNotNull("the menu track reached the speaker's MIDI sequencer", AppHost.get(menuPlayer, "sequencer"));
    }

    @Test
    public void logoSplashDrawsItsLogoOnEveryPaint() throws Exception {
        // Built directly with argument 0 and painted off screen into an image.
        Canvas logo = (Canvas) app.cls("LogoSplashCanvas").getConstructor(int.class).newInstance(0);
        Image screen = Image.createImage(logo.getWidth(), logo.getHeight());
        AppHost.call(logo, "paint", screen.getGraphics());
        // painted again, as after being hidden and shown
        AppHost.call(logo, "paint", screen.getGraphics());
        int[] centre = new int[1];
        // Reads the single pixel at the image centre.
        screen.getRGB(centre, 0, 1, logo.getWidth() / 2, logo.getHeight() / 2, 1, 1);
        // The mask drops alpha so that only the colour is compared.
        assertNotEquals("the logo, not only the white ground", 0xFFFFFF, centre[0] & 0xFFFFFF);
    }

    @Test
    public void readDecryptedRefusesWrongVersionAndChecksum() throws Exception {
        Object splash = app.cls("EncryptedSplashCanvas").newInstance();
        // A 64-byte zero payload whose first byte is set to 1 and then 2; both must return null.
        byte[] payload = new byte[64];
        payload[0] = 1;
        assertNull(AppHost.call(splash, "readDecrypted", new ByteArrayInputStream(payload)));
        payload[0] = 2;
        assertNull(AppHost.call(splash, "readDecrypted", new ByteArrayInputStream(payload)));
    }
}
