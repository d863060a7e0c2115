import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator, in this JVM, and reaches its classes, which the host loads itself. */
final class AppHost {
    final MIDlet midlet;
    final ClassLoader loader;
    /** The classes of the screens that were current while the app started, in order. */
    final java.util.List<String> screens = new java.util.ArrayList<>();
    /** Whether the encrypted splash, while current, held its decrypted image. */
    boolean splashImage;
    private Displayable last;

    private AppHost(MIDlet midlet) {
        this.midlet = midlet;
        this.loader = midlet.getClass().getClassLoader();
    }

    /** Starts the app with these JAD lines and returns once its GameCanvas is current. */
    static AppHost start(String... jadLines) throws Exception {
        File jad = File.createTempFile("ctmidlet", ".jad");
        jad.deleteOnExit();
        Files.write(jad.toPath(), String.join("\n", jadLines).concat("\n").getBytes("UTF-8"));
        Headless.main(new String[] {"--rms", "memory", "CTmidlet", "--propertiesjad", jad.getPath()});
        waitFor(20000, () -> MIDletBridge.getCurrentMIDlet() != null
                && "CTmidlet".equals(MIDletBridge.getCurrentMIDlet().getClass().getName()));
        AppHost app = new AppHost(MIDletBridge.getCurrentMIDlet());
        waitFor(20000, () -> {
            Displayable d = app.current();
            String name = d == null ? null : d.getClass().getName();
            if (d != null && d != app.last)
                app.screens.add(name);
            app.last = d;
            if ("EncryptedSplashCanvas".equals(name) && get(d, "image") != null)
                app.splashImage = true;
            return "GameCanvas".equals(name);
        });
        return app;
    }

    interface Condition {
        boolean met() throws Exception;
    }

    static void waitFor(long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met within " + millis + " ms");
            Thread.sleep(10);
        }
    }

    Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    Object canvas() throws Exception {
        return get(cls("GameCanvas"), "instance");
    }

    Object music() throws Exception {
        return get(canvas(), "music");
    }

    Class<?> cls(String name) throws ClassNotFoundException {
        return Class.forName(name, true, loader);
    }

    /** A static field when target is a Class, else the object's field. */
    static Object get(Object target, String name) throws Exception {
        Field f = field(target, name);
        return f.get(target instanceof Class ? null : target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field f = field(target, name);
        f.set(target instanceof Class ? null : target, value);
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null)
                    throw e;
            }
        }
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Presses the key of a game action (Canvas.UP, DOWN, FIRE) through the host, as the keypad does. */
    void press(int gameAction) throws Exception {
        int keyCode = ((Canvas) canvas()).getKeyCode(gameAction);
        org.microemu.DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        // the host queues key events; a call queued behind them runs once they are handled
        java.util.concurrent.CountDownLatch handled = new java.util.concurrent.CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(handled::countDown);
        handled.await();
    }

    int currentTrack() throws Exception {
        return (Integer) get(music(), "currentTrack");
    }

    /** Waits until the music thread has taken the pending command and waits for the next. */
    void musicIdle() throws Exception {
        Thread music = (Thread) music();
        Object canvas = canvas();
        waitFor(5000, () -> {
            if ((Integer) get(canvas, "soundCommand") != -1 || music.getState() != Thread.State.WAITING)
                return false;
            // in the wait at the end of GameData.run, not in a wait inside a player
            for (StackTraceElement e : music.getStackTrace())
                if (!e.getClassName().equals("java.lang.Object"))
                    return e.getClassName().equals("GameData") && e.getMethodName().equals("run");
            return false;
        });
    }

    boolean destroyed() throws Exception {
        return (Boolean) get(midlet, "destroyed");
    }
}
