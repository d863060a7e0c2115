/*
 * Shows one full-screen logo image, loaded from /logo<index>.png and centred on white;
 * CTmidlet.run creates one for index 0 and one for index 1. paint draws nothing unless paintGuard
 * equals EncryptedSplashCanvas.guardValues[18]. A failed load is printed and leaves logo null.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoSplashCanvas extends Canvas {
    

    private Image logo = null;
    public static int paintGuard=0xFD40;
    public static int unusedGuard=0xB328;
    public LogoSplashCanvas(int index) {       
        setFullScreenMode(true);
        try {
            logo = Image.createImage("/logo"+index+".png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

   public final void paint(Graphics g) {
		if(paintGuard!= EncryptedSplashCanvas.guardValues[18]) return;
		g.setClip(0,0,getWidth(),getHeight());
		g.setColor(0xffffff);
		g.fillRect(0,0,getWidth(),getHeight());
		g.drawImage(logo,getWidth()>>1,getHeight()>>1,Graphics.VCENTER|Graphics.HCENTER);
   }
   
}
