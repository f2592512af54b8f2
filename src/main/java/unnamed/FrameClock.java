package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameClock {
    public static int topMargin;
    public static int bottomMargin;
    public static int frameCount;
    public static int stateTimer;

    public GameContext game;
    public byte state;
    public Profile profile = new Profile();
    public Image bannerImage;
    public Image healthIcon;
    public Image[] hudIcons;
    public Image[] radarIcons;
    public BitmapFont smallFont;
    public BitmapFont textFont;
    public BitmapFont debugInfo;
    public String messageText;
    public int messageIndex = -1;
    public TextBlock messageLines;
    public Image messageIcon;
    public int[] messageSource;

    public static final class Profile {
        public String name;
    }

    public FrameClock(GameContext game) {
        this.game = game;
    }

    public static void drawPanel(Graphics g, int x, int y, int w, int h, boolean framed) { }

    public final void draw(Graphics g, int elapsed) { }
    public final int getPanelHeight() { return 0; }
    public final boolean isMessageDone() { return true; }
    public final boolean isMoveFinished() { return true; }
    public final boolean isPaused() { return false; }
    public final boolean isPlaying() { return state == 50; }
    public final boolean isReady() { return true; }
    public final boolean isRunning() { return true; }
    public final void moveTo(int[] texts, int[] icons) { }
    public final void pause() { }
    public final void setState(byte s) { state = s; }
    public final void showMessage(int text, int icon) { }
    public final void tick() { }
}
