/*
 * Runs the game's screens as a state machine: draw is called once a frame, dispatches on state,
 * and each handler draws its screen and may call setState. setState zeroes stateTimer and cursor
 * and picks the music, so each screen starts on its first frame with its first entry highlighted.
 * The normal path is logo, menu, level select, loading (21), then play (50), with pause, results
 * (53), level done (54) and ending branching off play. The menu helper is shared by every list
 * screen and reads the cursor and the keys polled for the frame. A dialogue panel is kept in the
 * message fields, advanced by fire during play and closed by showText once it runs past its last
 * text. skipTicks is raised by tick while a scene is skipped and cleared by draw, and isRunning
 * checks it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import zewq.LQMIDlet;

// The screens and the game's flow (GameContext.gameView), drawn each frame from GameContext.paint.
public final class FrameClock implements CommandListener {
    // states; GameContext sets 21 loading, 50 playing, 51 a scene ended, 53 results, 54 level done
    public static final byte LOGO = 0;
    public static final byte MENU = 10;
    public static final byte OPTIONS = 11;
    public static final byte TEXT = 12;
    public static final byte SCORES = 14;
    public static final byte LEVELS = 16;
    public static final byte PAUSE = 52;
    public static final byte ENDING = 55;

    /**
     * Each mask joins an arrow or soft-key bit with a keypad digit from Input: UP adds digit 2 (16
     * << 2 = 64), DOWN adds digit 8 (16 << 8 = 4096) and FIRE adds digit 5 (16 << 5 = 512).
     */
    private static final int UP = 1 | 64;
    private static final int DOWN = 2 | 4096;
    private static final int FIRE = 262144 | 512;
    private static final int LEFT_SOFT = 65536;
    private static final int RIGHT_SOFT = 131072;
    /**
     * SELECT accepts fire, digit 5 or the left soft key, and RIGHT_SOFT acts as back on most
     * screens.
     */
    private static final int SELECT = FIRE | LEFT_SOFT;
    /**
     * SKIP is the '*' key, which flushes a running scene during play.
     */
    private static final int SKIP = 16384;

    public static int topMargin;
    public static int bottomMargin;
    /**
     * frameCount grows on every draw and every tick and drives the blinking arrow. stateTimer
     * counts frames since the last setState, which resets it to 0, so the first draw of a state
     * sees 1.
     */
    public static int frameCount;
    public static int stateTimer;

    public GameContext game;
    public byte state;
    /**
     * The screen that TEXT and OPTIONS go back to on the right soft key. It is set to PAUSE when
     * they are opened from the pause menu, and that makes isPaused report true while they are
     * shown.
     */
    public byte backState = MENU;
    /**
     * The highlighted entry of whichever list is on screen. setState resets it to 0.
     */
    public int cursor;
    public Profile profile = new Profile();
    public Image bannerImage;
    public Image healthIcon;
    public Image tileImage;
    public Image[] hudIcons;
    public Image[] radarIcons;
    public Image[] faces;
    public FadingImage logo;
    public BitmapFont smallFont;
    public BitmapFont textFont;
    public BitmapFont debugFont;
    public ScrollableText textView = new ScrollableText();
    public int textTitle;
    public String messageText;
    /**
     * The position in messageSource of the text shown, or -1 when no dialogue is open. A null
     * messageText means the panel is closed.
     */
    public int messageIndex = -1;
    public TextBlock messageLines;
    public Image messageIcon;
    public int[] messageSource;
    private int[] messageIcons;
    /**
     * The frames run by tick since the last draw. draw zeroes it, and isRunning turns false once
     * it reaches GameConfig.frameLimit.
     */
    private int skipTicks;
    public TextBox nameBox;
    public Command okCommand;

    public static final class Profile {
        public String name = "";
    }

    /**
     * The object registers itself as the context's view first, then loads the texts and fonts
     * before the images. If one image fails, the error is only logged and the images after it in
     * the try block stay null.
     */
    public FrameClock(GameContext game) {
        this.game = game;
        game.gameView = this;
        GameConfig.loadTexts(LQMIDlet.SUPPORT_GMG, LQMIDlet.Version);
        textFont = new BitmapFont("/res/font_text.fnt");
        smallFont = new BitmapFont("/res/font_small.fnt");
        debugFont = new BitmapFont("/res/font_debug.fnt");
        try {
            logo = new FadingImage(Image.createImage("/res/logo.png"));
            healthIcon = Image.createImage("/res/health.png");
            bannerImage = Image.createImage("/res/banner.png");
            tileImage = Image.createImage("/res/board.png");
            hudIcons = loadIcons("/res/hud.png");
            radarIcons = loadIcons("/res/radar.png");
            faces = loadIcons("/res/faces.png");
        } catch (Exception e) {
            DebugOverlay.logError(e);
        }
        game.audio = new AudioPlayer(game.soundFiles, game.soundTable, game.soundLooping, false);
        game.loadProgress();
        setState(LOGO);
    }

    // a strip of square icons side by side
    private static Image[] loadIcons(String path) throws java.io.IOException {
        Image strip = Image.createImage(path);
        int size = strip.getHeight();
        // The icon count is width divided by height, so a 96 by 16 strip yields 6 icons, and
        // leftover columns narrower than one icon are dropped.
        Image[] icons = new Image[strip.getWidth() / size];
        for (int i = 0; i < icons.length; i++) {
            // Transform 0 copies each square untransformed.
            icons[i] = Image.createImage(strip, i * size, 0, size, size, 0);
        }
        return icons;
    }

    /**
     * The clip is reset to the full screen first so an earlier clip cannot cut the panel. The
     * borders use w - 1 and w - 3 because drawRect covers one pixel more than its width, which
     * puts the blue frame one pixel inside the white one.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, boolean framed) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0x0c1a3a);
        g.fillRect(x, y, w, h);
        if (framed) {
            g.setColor(0xffffff);
            g.drawRect(x, y, w - 1, h - 1);
            g.setColor(0x4070c0);
            g.drawRect(x + 1, y + 1, w - 3, h - 3);
        }
    }

    /**
     * The frame counters are advanced and skipTicks cleared, which gives scene skipping a fresh
     * frame budget. Handlers may call setState mid-frame, and the new screen is first drawn on the
     * next frame.
     */
    public final void draw(Graphics g, int elapsed) throws Exception {
        frameCount++;
        stateTimer++;
        skipTicks = 0;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        switch (state) {
            case LOGO:
                drawLogo(g);
                break;
            case MENU:
                drawMainMenu(g);
                break;
            case OPTIONS:
                drawOptions(g);
                break;
            case TEXT:
                drawScreen(g, GameConfig.langText[textTitle]);
                textView.paintScroll(g);
                drawSoftKeys(g, null, GameConfig.langText[2]);
                if (Input.isPressed(RIGHT_SOFT)) {
                    setState(backState);
                }
                break;
            case SCORES:
                drawScores(g);
                break;
            case LEVELS:
                drawLevels(g);
                break;
            // Loading: stateTimer is 1 on the first frame, so the message is drawn once before
            // loadPart blocks on the second frame.
            case 21:
                drawScreen(g, GameConfig.langText[0]);
                textFont.drawString(g, GameConfig.langText[11], GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                if (stateTimer > 1) {
                    loadPart();
                }
                break;
            case 50:
            case 51:
                play(g, elapsed);
                break;
            case PAUSE:
                drawPause(g);
                break;
            case 53:
                drawScreen(g, GameConfig.langText[26]);
                // The results screen after a lost level: entry 0 retries the level and entry 1
                // goes back to the menu.
                int chosen = menu(g, new String[] {GameConfig.langText[24], GameConfig.langText[25]}, 80, 20);
                if (chosen == 0) {
                    restart();
                } else if (chosen == 1) {
                    leaveLevel();
                }
                break;
            case 54:
                drawLevelDone(g);
                break;
            case ENDING:
                drawScreen(g, GameConfig.langText[36]);
                textFont.drawWrapped(g, GameConfig.langText[29], 10, 40, GameConfig.screenWidth - 20, 100, Graphics.HCENTER);
                // The ending shows the total over all levels, and SELECT leaves to the menu.
                textFont.drawString(g, GameConfig.langText[9] + ": " + game.getTotalScore(), GameConfig.screenWidth >> 1, 150, Graphics.TOP | Graphics.HCENTER);
                drawSoftKeys(g, GameConfig.langText[28], null);
                if (Input.isPressed(SELECT)) {
                    leaveLevel();
                }
                break;
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Finishing the last level goes to ENDING instead of the level-done screen. States without a
     * case below, such as 21, 50 and PAUSE, keep whatever music is playing.
     */
    public final void setState(byte s) {
        if (s == 54 && GameContext.isLastLevel(game.currentLevel)) {
            s = ENDING;
        }
        state = s;
        stateTimer = 0;
        cursor = 0;
        switch (s) {
            case MENU:
            case LEVELS:
            case SCORES:
                music(GameContext.soundHead);
                break;
            case OPTIONS:
                // Options opened from the pause menu keep the level's music.
                if (backState != PAUSE) {
                    music(GameContext.soundOptions);
                }
                break;
            case 53:
                music(GameContext.soundLose);
                break;
            case 54:
                music(GameContext.soundWin);
                break;
            case ENDING:
                music(GameContext.soundTail);
                break;
        }
    }

    // track -1 stops the music; the player starts it on the game thread
    private void music(int track) {
        // The track is switched only when it differs, so moving between menu screens with the same
        // tune does not restart it.
        if (game.audio.currentTrack != track) {
            game.audio.reset();
            game.audio.select(track);
        }
    }

    private static void clear(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0x0a1830);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    private void drawScreen(Graphics g, String title) {
        clear(g);
        g.setColor(0x1c3c68);
        g.fillRect(0, 0, GameConfig.screenWidth, 22);
        textFont.drawString(g, title, GameConfig.screenWidth >> 1, 7, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * A null label leaves that corner empty. Labels sit 3 pixels in from the bottom corners.
     */
    private void drawSoftKeys(Graphics g, String left, String right) {
        if (left != null) {
            smallFont.drawString(g, left, 3, GameConfig.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (right != null) {
            smallFont.drawString(g, right, GameConfig.screenWidth - 3, GameConfig.screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    // A list moved with up and down; returns the entry chosen this frame, or -1.
    private int menu(Graphics g, String[] labels, int top, int step) {
        int count = labels.length;
        if (Input.isPressed(UP)) {
            // Adding count - 1 before the modulo wraps upwards without going negative: with 3
            // entries, cursor 0 becomes (0 + 2) % 3 = 2. labels must not be empty once up or down
            // is pressed, since count is the divisor.
            cursor = (cursor + count - 1) % count;
        }
        if (Input.isPressed(DOWN)) {
            cursor = (cursor + 1) % count;
        }
        for (int i = 0; i < count; i++) {
            int y = top + i * step;
            if (i == cursor) {
                g.setColor(0x3060a0);
                // The highlight bar starts 3 pixels above the text and leaves 24 pixels free on
                // each side.
                g.fillRect(24, y - 3, GameConfig.screenWidth - 48, 15);
            }
            textFont.drawString(g, labels[i], GameConfig.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
        // The choice is read after the move and the drawing, so it is the entry highlighted in
        // this same frame.
        return Input.isPressed(SELECT) ? cursor : -1;
    }

    private void drawLogo(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Timeline: the fade starts on frame 1 and fades in until frame 44. It is restarted on
        // frame 45 and fades out until stepFadeOut returns true, and then the menu opens. SELECT
        // skips the logo at any frame.
        if (stateTimer == 1 || stateTimer == 45) {
            logo.startFade(1500);
        } else if (stateTimer < 45) {
            logo.stepFadeIn();
        } else if (logo.stepFadeOut()) {
            setState(MENU);
        }
        logo.draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        if (Input.isPressed(SELECT)) {
            setState(MENU);
        }
    }

    private void drawMainMenu(Graphics g) {
        drawScreen(g, GameConfig.langText[0]);
        // The list holds only the entries named in GameConfig.menuKeys. keyIds, read at the chosen
        // position, picks the action, so the switch does not depend on which entries are present
        // or their order.
        String[] labels = new String[GameConfig.menuKeys.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = GameConfig.langText[GameConfig.menuKeys[i]];
        }
        int chosen = menu(g, labels, 40, 20);
        drawSoftKeys(g, GameConfig.langText[1], null);
        if (chosen < 0) {
            return;
        }
        // Any screen opened from here goes back to the menu.
        backState = MENU;
        switch (GameConfig.keyIds[chosen]) {
            case 0:
                setState(LEVELS);
                break;
            case 1:
                openText(32, 16);
                break;
            case 2:
                setState(SCORES);
                break;
            case 3:
                // Hands the configured address in LQMIDlet.UrlGmg to the midlet's WebRequest and
                // stays on the menu.
                game.midlet.WebRequest(LQMIDlet.UrlGmg);
                break;
            case 4:
                setState(OPTIONS);
                break;
            case 5:
                openText(33, 21);
                break;
            case 6:
                game.running = false;
                break;
        }
    }

    /**
     * The text box sits 8 pixels in from each side, starts below the 22-pixel title bar at y 28
     * and ends 20 pixels above the bottom, which leaves room for the soft keys. setup runs before
     * setState so the first TEXT frame already has its text.
     */
    private void openText(int text, int title) {
        textTitle = title;
        textView.setup(GameConfig.langText[text], 8, 28, GameConfig.screenWidth - 16, GameConfig.screenHeight - 48, 0, textFont, (byte) 0);
        setState(TEXT);
    }

    private String onOff(String label, boolean on) {
        return label + ": " + GameConfig.langText[on ? 5 : 6];
    }

    private void drawOptions(Graphics g) {
        drawScreen(g, GameConfig.langText[20]);
        int chosen = menu(g, new String[] {onOff(GameConfig.langText[3], game.audio.soundOn),
            onOff(GameConfig.langText[4], LQMIDlet.isVibrateEnabled())}, 70, 24);
        drawSoftKeys(g, GameConfig.langText[1], GameConfig.langText[2]);
        // A choice flips the setting at once. The labels are rebuilt every frame, so the new value
        // shows on the next frame.
        if (chosen == 0) {
            game.audio.toggleSound();
        } else if (chosen == 1) {
            LQMIDlet.vibrationSwitch();
        } else if (Input.isPressed(RIGHT_SOFT)) {
            setState(backState);
        }
    }

    private void drawScores(Graphics g) {
        drawScreen(g, GameConfig.langText[18]);
        for (int i = 0; i < game.levelScores.length; i++) {
            // Each level gets a row 12 pixels below the last, starting at y 28.
            int y = 28 + i * 12;
            textFont.drawString(g, GameConfig.langText[7] + " " + GameContext.mapIds[i], 16, y, Graphics.TOP | Graphics.LEFT);
            textFont.drawString(g, String.valueOf(game.levelScores[i]), GameConfig.screenWidth - 16, y, Graphics.TOP | Graphics.RIGHT);
        }
        smallFont.drawString(g, GameConfig.langText[9] + ": " + game.getTotalScore(), GameConfig.screenWidth >> 1, 176, Graphics.TOP | Graphics.HCENTER);
        drawSoftKeys(g, GameConfig.langText[10], GameConfig.langText[2]);
        // SELECT submits the total score online and asks for a name first if none is set.
        if (Input.isPressed(SELECT)) {
            submitScore();
        } else if (Input.isPressed(RIGHT_SOFT)) {
            setState(MENU);
        }
    }

    // The name is asked once, then kept with the progress.
    private void submitScore() {
        // With no name yet, a text box of up to 10 characters replaces the canvas and
        // commandAction finishes the submit. Otherwise the name and total are appended to
        // LQMIDlet.UrlTop with '?' when it has no query yet, else '&'. For example, an address
        // with no '?' gets "?name=AB1&score=120".
        if (profile.name == null || profile.name.length() == 0) {
            okCommand = new Command(GameConfig.langText[28], Command.OK, 1);
            nameBox = new TextBox(GameConfig.langText[27], "", 10, TextField.ANY);
            nameBox.addCommand(okCommand);
            nameBox.addCommand(new Command(GameConfig.langText[2], Command.BACK, 1));
            nameBox.setCommandListener(this);
            LQMIDlet.display.setCurrent(nameBox);
            return;
        }
        String url = LQMIDlet.UrlTop;
        game.midlet.WebRequest(url + (url.indexOf('?') < 0 ? '?' : '&') + "name=" + profile.name + "&score=" + game.getTotalScore());
    }

    /**
     * This runs for both the OK and back commands. Only ASCII letters and digits of the typed text
     * are kept, so "Jo Ann!" becomes "JoAnn", and those are all that reach the query string. The
     * box is dropped and the canvas shown again. Only OK with a non-empty result stores and saves
     * the name, then calls submitScore again, which now sends the request.
     */
    public final void commandAction(Command c, Displayable d) {
        StringBuffer name = new StringBuffer();
        String typed = nameBox.getString();
        for (int i = 0; i < typed.length(); i++) {
            char ch = typed.charAt(i);
            if (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch >= '0' && ch <= '9') {
                name.append(ch);
            }
        }
        nameBox = null;
        LQMIDlet.display.setCurrent(game);
        if (c == okCommand && name.length() > 0) {
            profile.name = name.toString();
            Progress.savedName = profile.name;
            game.saveProgress();
            submitScore();
        }
    }

    private void drawLevels(Graphics g) {
        drawScreen(g, GameConfig.langText[15]);
        String[] labels = new String[GameContext.mapFiles.length];
        for (int i = 0; i < labels.length; i++) {
            // Every map in mapFiles gets an entry, and a locked level gets the langText[8] suffix.
            labels[i] = GameConfig.langText[7] + " " + GameContext.mapIds[i] + (game.isLevelOpen(i) ? "" : " - " + GameConfig.langText[8]);
        }
        int chosen = menu(g, labels, 28, 14);
        drawSoftKeys(g, GameConfig.langText[1], GameConfig.langText[2]);
        // Choosing a locked level opens nothing. An open level is set on the context and loaded
        // through state 21.
        if (chosen >= 0 && game.isLevelOpen(chosen)) {
            game.setLevel(chosen);
            setState((byte) 21);
        } else if (Input.isPressed(RIGHT_SOFT)) {
            setState(MENU);
        }
    }

    /**
     * Loads sub-level subLevel of currentLevel. A path ending in ".gch" is a puzzle board; any
     * other path is read as a 3D level from a resource stream, which is closed even when load
     * throws. game.board is cleared first, so a 3D load or a failed board load leaves no earlier
     * board behind. It ends by picking the boss track on the last level, or stopping the music,
     * and entering play (50).
     */
    private void loadPart() throws Exception {
        String path = GameContext.mapFiles[game.currentLevel][game.subLevel];
        game.board = null;
        if (path.endsWith(".gch")) {
            Board board = new Board();
            board.loadLevel(path, tileImage);
            game.board = board;
            board.startIntro(this);
        } else {
            Level world = new Level(game);
            InputStream in = getClass().getResourceAsStream(path);
            try {
                world.load(new DataInputStream(in));
            } finally {
                in.close();
            }
            game.world = world;
            game.scriptPlayer = new MotionPlayer(game, true);
            game.hudTop = new HudTop();
            game.hudBottom = new HudBottom();
            // restartLevel runs only after the world, scene player and both HUDs are in place. The
            // camera is then set to follow the world's hero.
            game.restartLevel();
            game.camera.setMode((byte) 3, world.hero);
        }
        music(GameContext.isLastLevel(game.currentLevel) ? GameContext.soundBoss : -1);
        setState((byte) 50);
    }

    /**
     * Shared by states 50 and 51. playState keeps the state as it was on entry because the calls
     * below may change it. The pause check at the end reads the current state, so a frame that has
     * already left play does not open the pause menu.
     */
    private void play(Graphics g, int elapsed) throws Exception {
        byte playState = state;
        Board board = game.board;
        if (messageText != null && Input.isPressed(FIRE)) {
            // fire reads on: the next page of the text, then the next text
            if (!messageLines.handleInput(512)) {
                showText(messageIndex + 1);
            }
            // Keys are cleared so the fire press that turned the page is not also taken by the
            // board, the scene or the pause check in this frame.
            Input.resetKeys();
        }
        if (board != null) {
            clear(g);
            board.render(g, game, false);
            if (board.state == 16 || board.state == 2 && Input.isPressed(FIRE)) {
                // the demonstration is over, or a retry: the board starts again
                board.loadLevel(GameContext.mapFiles[game.currentLevel][game.subLevel], tileImage);
            } else if (board.state == 1 && Input.isPressed(FIRE)) {
                // When the board reports state 1 and fire is pressed, the context moves to the
                // next stage.
                game.nextStage();
            }
        } else {
            // In state 51 every key is dropped, and below onMenuClosed is called each frame
            // instead of advancing the scene player.
            if (playState == 51) {
                Input.resetKeys();
            } else if (Input.isPressed(SKIP) && !game.scriptPlayer.isIdle()) {
                game.scriptPlayer.flush();
            }
            game.world.update(elapsed);
            game.camera.update(game);
            if (playState == 50) {
                // A scene running before this update and idle after it has just finished, so
                // onScriptDone is called once, on that change.
                boolean running = !game.scriptPlayer.isIdle();
                game.scriptPlayer.update();
                if (running && game.scriptPlayer.isIdle()) {
                    game.onScriptDone(game.scriptPlayer);
                }
            } else {
                game.onMenuClosed();
            }
            game.drawWorld(g);
            game.drawStatus(g);
        }
        drawMessage(g);
        // On a board only the right soft key pauses; in the 3D view either soft key does.
        if (state == 50 && Input.isPressed(board != null ? RIGHT_SOFT : LEFT_SOFT | RIGHT_SOFT)) {
            setState(PAUSE);
        }
    }

    /**
     * The frozen level is redrawn behind the panel, a board in its pause rendering or else the
     * world, without updating it.
     */
    private void drawPause(Graphics g) {
        if (game.board != null) {
            clear(g);
            game.board.render(g, game, true);
        } else if (game.world != null) {
            game.drawWorld(g);
        }
        String[] labels = new String[GameConfig.optionCodes.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = GameConfig.langText[GameConfig.optionCodes[i]];
        }
        int h = labels.length * 18 + 14;
        // Shift binds looser than minus, so top is (screenHeight - h) / 2. For example, 4 entries
        // give h = 4 * 18 + 14 = 86, centred vertically.
        int top = GameConfig.screenHeight - h >> 1;
        drawPanel(g, 16, top, GameConfig.screenWidth - 32, h, true);
        int chosen = menu(g, labels, top + 10, 18);
        // The right soft key acts as picking the first listed entry.
        if (chosen < 0 && Input.isPressed(RIGHT_SOFT)) {
            chosen = 0;
        }
        if (chosen < 0) {
            return;
        }
        switch (GameConfig.optionIds[chosen]) {
            case 0:
                // Resuming restores backState to MENU, so TEXT or OPTIONS opened later no longer
                // count as paused.
                backState = MENU;
                setState((byte) 50);
                break;
            case 1:
                restart();
                break;
            case 2:
                // Help opened from pause returns to PAUSE, and isPaused stays true while it is
                // shown, as it does for the options below.
                backState = PAUSE;
                openText(32, 16);
                break;
            case 3:
                backState = PAUSE;
                setState(OPTIONS);
                break;
            case 4:
                leaveLevel();
                break;
            case 5:
                game.running = false;
                break;
        }
    }

    /**
     * The board is reloaded from its file, or the 3D level is reset and the camera aimed at the
     * hero again, before play resumes. backState is reset so isPaused stops holding.
     */
    private void restart() {
        backState = MENU;
        if (game.board != null) {
            game.board.loadLevel(GameContext.mapFiles[game.currentLevel][game.subLevel], tileImage);
        } else {
            game.restartLevel();
            game.camera.setMode((byte) 3, game.world.hero);
        }
        setState((byte) 50);
    }

    private void leaveLevel() {
        game.releaseLevel();
        game.board = null;
        backState = MENU;
        setState(MENU);
    }

    private void drawLevelDone(Graphics g) {
        drawScreen(g, GameConfig.langText[12]);
        int mid = GameConfig.screenWidth >> 1;
        // a board's score stays 0 (GameContext.updateBestScore)
        int score = game.board == null ? game.computeScore() : 0;
        textFont.drawString(g, GameConfig.langText[7] + " " + GameContext.mapIds[game.currentLevel], mid, 60, Graphics.TOP | Graphics.HCENTER);
        textFont.drawString(g, GameConfig.langText[13] + ": " + score, mid, 90, Graphics.TOP | Graphics.HCENTER);
        // The best score is read from levelScores at the current level.
        textFont.drawString(g, GameConfig.langText[14] + ": " + game.levelScores[game.currentLevel], mid, 110, Graphics.TOP | Graphics.HCENTER);
        drawSoftKeys(g, GameConfig.langText[23], GameConfig.langText[25]);
        // SELECT frees the current level and loads the next one through the loading state. The
        // last level never shows this screen, because setState replaces 54 with ENDING.
        if (Input.isPressed(SELECT)) {
            game.releaseLevel();
            game.setLevel(game.currentLevel + 1);
            setState((byte) 21);
        } else if (Input.isPressed(RIGHT_SOFT)) {
            leaveLevel();
        }
    }

    // Dialogue: texts shown one after another in the bottom panel, each with its icon.
    public final void showMessages(int[] texts, int[] icons) {
        messageSource = texts;
        messageIcons = icons;
        // icons, when not null, is read at the same index as texts, so it must be at least as
        // long.
        showText(0);
    }

    public final void showMessage(int text, int icon) {
        // A negative icon shows the text without a face.
        showMessages(new int[] {text}, icon < 0 ? null : new int[] {icon});
    }

    /**
     * No source, or an index past the end, closes the panel and clears every message field; tick
     * passes Integer.MAX_VALUE to close it at once. messageIcon is set before the TextBlock is
     * built because textLeft, which sets the wrap width, depends on it.
     */
    private void showText(int index) {
        if (messageSource == null || index >= messageSource.length) {
            messageText = null;
            messageIndex = -1;
            messageLines = null;
            messageIcon = null;
            messageSource = null;
            return;
        }
        messageIndex = index;
        messageText = GameConfig.langText[messageSource[index]];
        int icon = messageIcons == null ? -1 : messageIcons[index];
        messageIcon = icon < 0 ? null : faces[icon];
        messageLines = new TextBlock(messageText, GameConfig.screenWidth - textLeft() - 6, getPanelHeight() - 8, null, true, textFont);
    }

    private int textLeft() {
        // The text starts 6 pixels in without an icon, otherwise at icon width plus 10, so a
        // 32-pixel face puts it at x 42.
        return messageIcon == null ? 6 : messageIcon.getWidth() + 10;
    }

    private void drawMessage(Graphics g) {
        if (messageText == null) {
            return;
        }
        // The panel spans the full width at the bottom of the screen. The arrow below is visible
        // on 6 frames out of every 10.
        int h = getPanelHeight();
        int top = GameConfig.screenHeight - h;
        drawPanel(g, 0, top, GameConfig.screenWidth, h, true);
        if (messageIcon != null) {
            g.drawImage(messageIcon, 5, top + 5, Graphics.TOP | Graphics.LEFT);
        }
        messageLines.draw(g, textLeft(), top + 5);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (frameCount % 10 < 6) {
            // fire reads on
            int x = GameConfig.screenWidth - 10;
            g.setColor(0xffcc00);
            g.fillTriangle(x, GameConfig.screenHeight - 9, x + 6, GameConfig.screenHeight - 9, x + 3, GameConfig.screenHeight - 5);
        }
    }

    public final int getPanelHeight() {
        // The panel holds three lines of text plus 10 pixels. For example, ascent 10 and descent 2
        // give 3 * 12 + 10 = 46.
        return 3 * (textFont.getAscent() + textFont.getDescent()) + 10;
    }

    public final boolean isMessageDone() {
        return messageText == null;
    }

    public final boolean isPaused() {
        return state == PAUSE || backState == PAUSE && (state == OPTIONS || state == TEXT);
    }

    public final boolean isPlaying() {
        return state == 50;
    }

    /**
     * True when no dialogue is open and no scene is running. A missing scene player counts as
     * idle.
     */
    public final boolean isReady() {
        return messageText == null && (game.scriptPlayer == null || game.scriptPlayer.isIdle());
    }

    // false while hidden or paused, and once a skipped scene has run GameConfig.frameLimit frames
    public final boolean isRunning() {
        return !game.paused && !isPaused() && skipTicks < GameConfig.frameLimit;
    }

    // the canvas was hidden: a level in play opens its pause menu
    public final void pause() {
        if (state == 50 || state == 51) {
            setState(PAUSE);
        }
    }

    // One frame of a scene being skipped (MotionPlayer.flush): its talk counts as read.
    public final void tick() {
        skipTicks++;
        frameCount++;
        showText(Integer.MAX_VALUE);
        try {
            // The world advances a fixed 50 ms per skipped frame. A failing update is only logged,
            // and the camera still follows.
            game.world.update(50);
        } catch (Exception e) {
            DebugOverlay.logError(e);
        }
        game.camera.update(game);
    }
}
