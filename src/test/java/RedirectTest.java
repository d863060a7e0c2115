/*
 * Starts with JAD lines giving a static product with a buy URI. It picks the first product row and
 * checks that the midlet ends with redirectUrl set to that URI and that the emulator printed it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RedirectTest {
    @Test
    public void productEntryOpensItsBuyUriAndEndsTheMidlet() throws Exception {
        AppHost app = AppHost.start("MG_PRODUCTS: ,", "MG_Impl: static", "MG_BUYURI_: shop.example/buy");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The emulator's report of the URL goes to stdout, so it is captured until the midlet is
        // destroyed.
        System.setOut(new PrintStream(out, true));
        try {
            app.press(Canvas.DOWN);
            app.press(Canvas.FIRE);
            AppHost.waitFor(5000, app::destroyed);
        } finally {
            System.setOut(stdout);
        }
        assertEquals("http://shop.example/buy", AppHost.get(app.cls("CTmidlet"), "redirectUrl"));
        assertTrue(out.toString(), out.toString().contains("handle the following URL: http://shop.example/buy"));
    }
}
