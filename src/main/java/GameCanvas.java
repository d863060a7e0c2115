/*
 * Runs the game menu on the midlet's thread. runGameLoop loads the product list, starts the music
 * thread and makes this canvas current. It then asks for track 0 and repaints every 50 ms until
 * ready is set. Sound requests go through soundCommand and requestedTrack, which the music thread
 * reads after wake. keyPressed moves selected over the rows that paint draws. hideNotify and
 * showNotify pause and resume both drawing and music.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

// The controller: runs the game loop on CTmidlet's thread and shows the menu.
public class GameCanvas extends Canvas {
    /**
     * Set by the constructor, so the last canvas built is reachable statically.
     */
    static GameCanvas instance;

    /**
     * Written by key and visibility events and read by the loop thread, so volatile makes each
     * change seen without a lock.
     */
    volatile boolean ready;
    volatile boolean paused;
    // GameData's protocol: 3 plays requestedTrack, 5 stops, -1 nothing pending.
    volatile int soundCommand = -1;
    volatile int requestedTrack = -1;
    // options[0] is the sound setting: 1 on, 0 off.
    int[] options = { 1 };

    private CTmidlet midlet;
    private GameData music;
    /**
     * 0 hides every product row.
     */
    private int implMode;
    /**
     * Row index from 0 (Sound) to productCount() + 1 (Exit).
     */
    private int selected;

    public GameCanvas(CTmidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        music = new GameData();
        music.players = new Player[4];
        // -1 means no track is playing.
        music.currentTrack = -1;
        music.lastPlayed = -1;
        instance = this;
    }

    final void runGameLoop() {
        midlet.loadProductList();
        implMode = midlet.getImplMode();
        music.started = true;
        music.start();
        music.preloadAll();
        Display.getDisplay(midlet).setCurrent(this);
        playTrack(0);
        while (!ready) {
            if (!paused) {
                repaint();
                serviceRepaints();
            }
            // 50 ms between frames gives about 20 repaints a second.
            try { Thread.sleep(50); } catch (InterruptedException ie) { }
        }
        // Reached after both Exit and a product row, so music stops either way.
        soundRequest(5);
    }

    private void playTrack(int track) {
        // The track is stored before command 3 is posted, so the music thread never acts on 3 with
        // a stale track.
        requestedTrack = track;
        soundRequest(3);
    }

    private void soundRequest(int command) {
        // The command is written under the music object's monitor, and wake is called only
        // afterwards.
        synchronized (music) {
            soundCommand = command;
        }
        music.wake();
    }

    protected void hideNotify() {
        paused = true;
        soundRequest(5);
    }

    protected void showNotify() {
        paused = false;
        // Resuming restarts music only when sound is on.
        if (options[0] == 1)
            playTrack(0);
    }

    // Sound, one "More games" entry per product, Exit.
    private int productCount() {
        return implMode != 0 ? CTmidlet.productIds.length : 0;
    }

    protected void keyPressed(int keyCode) {
        // Index of Exit: with 2 products, rows are 0 Sound, 1 and 2 products, 3 Exit.
        int last = productCount() + 1;
        int action = getGameAction(keyCode);
        if (action == UP && selected > 0) {
            selected--;
        } else if (action == DOWN && selected < last) {
            selected++;
        } else if (action == FIRE) {
            if (selected == 0) {
                // Flips 1 to 0 and 0 to 1.
                options[0] = 1 - options[0];
                if (options[0] == 0)
                    soundRequest(5);
                else
                    playTrack(0);
            } else {
                // a product entry opens its URI once the loop has ended; Exit only ends it
                if (selected < last) {
                    // Row 1 maps to product 0.
                    int i = selected - 1;
                    // The buy URI wins and the catalogue URI is the fallback.
                    CTmidlet.redirectUrl = CTmidlet.buyUris[i] != null ? CTmidlet.buyUris[i] : CTmidlet.catUris[i];
                }
                ready = true;
            }
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        int lineHeight = g.getFont().getHeight() + 4;
        int last = productCount() + 1;
        for (int i = 0; i <= last; i++) {
            String label = i == 0 ? (options[0] == 1 ? "Sound on" : "Sound off") : i < last ? "More games" : "Exit";
            g.setColor(i == selected ? 0xFFFF00 : 0xFFFFFF);
            // Row i sits at y = lineHeight * (i + 1), so row 0 is one line below the top.
            g.drawString(label, getWidth() / 2, lineHeight * (i + 1), Graphics.TOP | Graphics.HCENTER);
        }
    }
}
