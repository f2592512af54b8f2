package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import zewq.LQMIDlet;

// The game in MicroEmulator with no window, played frame by frame: keys go to the canvas,
// frames are painted on an image. A test runs inside the phone, where MicroEmulator's MIDlet
// class loader serves the game's resources as a phone does.
final class Phone {
    /**
     * Key codes sent to the canvas. The tests use the same values for the arrows and FIRE.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    final LQMIDlet midlet;
    final GameContext game;
    final FrameClock view;
    /**
     * The image is 176 by 220 and screen() reads exactly this area, so the two must change
     * together.
     */
    private final Image image = Image.createImage(176, 220);
    private final Graphics g = image.getGraphics();

    private Phone(LQMIDlet midlet) throws InterruptedException {
        this.midlet = midlet;
        game = midlet.canvas;
        view = game.gameView;
        // Once the game thread is stopped, the test moves the game on by painting frames.
        if (game.gameThread != null) {
            // the game thread ends (its sleep is interrupted) and the phone's own first paint is
            // done: the test paints the frames
            shows(game);
            game.gameThread.interrupt();
            game.gameThread.join(1000);
            Thread.sleep(100);
        }
        frames(3);
    }

    // Inside the phone: the running game. Outside: starts the game as org.microemu.app.Headless
    // does (jad: extra JAD lines or null), runs test.method inside the phone and returns null.
    static Phone in(String jad, Object test, String method) throws Throwable {
        // The test class is loaded a second time by the phone's loader further down, so only that
        // copy takes this branch.
        if (Phone.class.getClassLoader() instanceof MIDletClassLoader) {
            return new Phone((LQMIDlet) MIDletBridge.getCurrentMIDlet());
        }
        // Otherwise a request left over from an earlier run would be returned by awaitUrl.
        System.getProperties().remove("phone.url");
        EmulatorContext context = new EmulatorContext() {
            final DisplayComponent display = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            // Resources are read through the running MIDlet's class, so its class loader serves
            // them.
            public InputStream getResourceAsStream(String name) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name); }
            // The address goes into a system property, which awaitUrl polls from the test thread.
            public boolean platformRequest(String url) { System.setProperty("phone.url", url); return false; }
        };
        List args = new ArrayList();
        args.add("--appclassloader");
        args.add("delegating");
        args.add("--appclasspath");
        // This is the directory or jar holding these classes, and the phone loads both the game
        // and the test from it.
        args.add(new File(Phone.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        // The record store is kept in memory, and restart() reuses it.
        args.add("--rms");
        args.add("memory");
        args.add("zewq.LQMIDlet");
        // The temporary JAD holds MIDlet-1 and MIDlet-Version, followed by the given lines.
        if (jad != null) {
            File file = File.createTempFile("zewq", ".jad");
            file.deleteOnExit();
            FileWriter out = new FileWriter(file);
            out.write("MIDlet-1: zewq, , zewq.LQMIDlet\nMIDlet-Version: 1.0.0\n" + jad + "\n");
            out.close();
            args.add("--propertiesjad");
            args.add(file.getPath());
        }
        Common emulator = new Common(context);
        emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
        MIDletClassLoader phone = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        // inside, the test finds the running MIDlet through the same bridge
        phone.disableClassPreporcessing(MIDletBridge.class);
        phone.disableClassPreporcessing(MIDletClassLoader.class);
        // This is a fresh instance from the phone's loader. Inside it, in() sees MIDletClassLoader
        // and returns the running game. The test class needs a public no-argument constructor.
        Object inside = phone.loadClass(test.getClass().getName()).newInstance();
        try {
            inside.getClass().getMethod(method).invoke(inside);
        } catch (InvocationTargetException e) {
            // The cause is unwrapped so JUnit reports the assertion that failed inside.
            throw e.getCause();
        }
        // Returning null tells the outer test method to return.
        return null;
    }

    // the game started again over the same record store
    Phone restart() throws InterruptedException {
        // A new GameContext is made on the same MIDlet, and the in-memory record store is kept.
        midlet.canvas = new GameContext(midlet);
        return new Phone(midlet);
    }

    int[] screen() {
        int[] pixels = new int[176 * 220];
        image.getRGB(pixels, 0, 176, 0, 0, 176, 220);
        return pixels;
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            game.paint(g);
        }
    }

    /**
     * The key is released before the frame is painted. For a key that must stay down across
     * frames, use hold or keyPressed.
     */
    void press(int code) {
        game.keyPressed(code);
        game.keyReleased(code);
        frames(1);
    }

    void hold(int code, int count) {
        game.keyPressed(code);
        frames(count);
        game.keyReleased(code);
    }

    // from the logo to the main menu
    Phone toMenu() {
        press(FIRE);
        return this;
    }

    // the entry of the main menu (GameConfig.keyIds) or of the pause menu (optionIds) that runs this id
    void choose(int id) {
        // An id not in the list runs past its end and throws ArrayIndexOutOfBoundsException.
        int[] ids = view.state == FrameClock.PAUSE ? GameConfig.optionIds : GameConfig.keyIds;
        int entry = 0;
        while (ids[entry] != id) {
            entry++;
        }
        while (view.cursor != entry) {
            press(DOWN);
        }
        press(FIRE);
    }

    // the phone shows this screen (Display.setCurrent takes effect on the phone's event thread)
    boolean shows(Object screen) throws InterruptedException {
        // It polls up to 100 times at 20 ms, about two seconds, and gives false if the screen
        // never shows.
        for (int i = 0; i < 100 && LQMIDlet.display.getCurrent() != screen; i++) {
            Thread.sleep(20);
        }
        return LQMIDlet.display.getCurrent() == screen;
    }

    // the address the game asked the phone to open since the last call (platformRequest runs on its own thread)
    String awaitUrl() throws InterruptedException {
        // It waits about two seconds at most and gives null if no address came. Removing the
        // property means each address is returned only once.
        for (int i = 0; i < 100 && System.getProperty("phone.url") == null; i++) {
            Thread.sleep(20);
        }
        return (String) System.getProperties().remove("phone.url");
    }
}
