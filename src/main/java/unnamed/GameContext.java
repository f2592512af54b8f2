/*
 * Runs the game's canvas and holds the campaign state the rest of the game reads. A background
 * thread started by start() wakes every 50 ms, updates audio and asks for a repaint; paint() then
 * polls input and hands the frame to the FrameClock view with a clamped time step. The level table
 * built by initLevels, the current level and sub-map, health, the bomb flag and the per-level
 * unlock and best-score arrays live here, and the last two are saved through RecordStorage. Level
 * flow runs setLevel, then nextStage after each finished map, then completeLevel. restartLevel and
 * releaseLevel reset the state of one attempt.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import zewq.LQMIDlet;

/**
 * Both the full-screen canvas and the Runnable driven by gameThread, so run() and paint() share
 * the paused, running and timing fields.
 */
public final class GameContext extends Canvas implements Runnable {

    static {
        (new int[1])[0] = 332065;
    }

    /**
     * Health ceiling used by adjustHealth and by the reset paths when unlimitedHealth is set;
     * drawHealthBar always draws ten slots.
     */
    public static byte maxHealth = 10;
    /**
     * One row per level; each row lists the maps played in turn, indexed by subLevel.
     */
    public static String[][] mapFiles;
    public static int[] mapIds;
    public static int boardLevel1;
    public static int boardLevel2;
    public static int boardLevel3;
    public static int noneLevel;
    public static int lastLevel;
    public int currentLevel;
    public int subLevel;
    /**
     * -1 in both pendingX and pendingY is the "nothing pending" value that the constructor and
     * both reset methods restore.
     */
    public int pendingX;
    public int pendingY;
    public long frameStamp;
    public static short[] quadVertices = new short[12];
    /**
     * Each row holds four (u, v) corner pairs; successive rows step 32 along u in the band 32 to
     * 63.
     */
    public static short[][] footprintTexCoords = {{
            0, 32, 0, 63, 32, 32, 32, 63
        }, {
            32, 32, 32, 63, 64, 32, 64, 63
        }, {
            64, 32, 64, 63, 96, 32, 96, 63
        }, {
            96, 32, 96, 63, 127, 32, 127, 63
        }
    };
    /**
     * Same layout as footprintTexCoords but in the band 96 to 127, with the corners in a different
     * order.
     */
    public static final short[][] blastTexCoords = {{
            0, 96, 32, 96, 0, 127, 32, 127
        }, {
            32, 96, 64, 96, 32, 127, 64, 127
        }, {
            64, 96, 96, 96, 64, 127, 96, 127
        }, {
            96, 96, 127, 96, 96, 127, 127, 127
        }
    };
    public static short[] dropTexCoords = {
        112, 0, 112, 16, 127, 0, 127, 16
    };
    public int hintCounts[];
    public static short[][] gridCoordsD = {{
            96, 19, 127, 19, 96, 18, 127, 18
        }, {
            96, 18, 96, 19, 127, 18, 127, 19
        }
    };
    public static short[] gridCoordsE = {
        0, 0, 0, 32, 32, 0, 32, 32
    };
    public static short[] gridCoordsF = {
        97, 1, 97, 15, 111, 1, 111, 15
    };
    public static short[] gridCoordsG = {
        113, 1, 113, 15, 127, 1, 127, 15
    };
    /**
     * Four orderings of the corners of the same 32 by 32 cell, one row per orientation.
     */
    public static short[][] gridCoordsH = {{
            32, 32, 64, 32, 32, 0, 64, 0
        }, {
            64, 32, 64, 0, 32, 32, 32, 0
        }, {
            64, 0, 32, 0, 64, 32, 32, 32
        }, {
            32, 0, 32, 32, 64, 0, 64, 32
        }
    };
    /**
     * Per-item counters added to hintCounts in getItemScore; restartLevel clears this array but
     * not hintCounts.
     */
    public int moveCounts[];
    public static boolean showFrameStats = false;
    public boolean levelOpen[];
    /**
     * Best score per level, read by getTotalScore and written by updateBestScore and loadProgress.
     */
    public int levelScores[];
    /**
     * Record name under which saveProgress and loadProgress store the unlock and score table.
     */
    public String progressKey;
    public static boolean showLog = false;
    public static boolean allLevelsOpen = false;
    public static boolean tutorialDone = false;
    public static boolean unlimitedHealth = false;
    public static final int flagMasks[] = {
        32, 128, 2048, 8192
    };
    public boolean running;
    public Thread gameThread;
    public LQMIDlet midlet;
    public static int soundHead = 0;
    public static int soundMovie = 1;
    public static int soundOptions = 2;
    public static int soundBoss = 3;
    public static int soundTail = 4;
    public static int soundBomb = 5;
    public static int soundDetected = 6;
    public static int soundInfo = 7;
    public static int soundKill = 8;
    public static int soundLose = 9;
    public static int soundPushbox = 10;
    public static int soundSwitch = 11;
    public static int soundWin = 12;
    public static int soundUnused = 13;
    /**
     * Equals 13, the number of entries in soundFiles, soundTable and soundLooping.
     */
    public static int soundCount = soundUnused;
    public String soundFiles[] = {
        "/res/head.mid", "/res/movie.mid", "/res/options.mid", "/res/boss.mid", "/res/tail.mid", "/res/bomb.mid", "/res/detected.mid", "/res/info.mid", "/res/kill.mid", "/res/lose.mid", 
        "/res/Pushbox.mid", "/res/swich.mid", "/res/win.mid"
    };
    /**
     * Rows follow the sound index order; the third column is 1 only for the info, Pushbox and
     * switch sounds.
     */
    public int soundTable[][] = {
        {
            soundHead, 0, 0
        }, {
            soundMovie, 0, 0
        }, {
            soundOptions, 0, 0
        }, {
            soundBoss, 0, 0
        }, {
            soundTail, 0, 0
        }, {
            soundBomb, 0, 0
        }, {
            soundDetected, 0, 0
        }, {
            soundInfo, 0, 1
        }, {
            soundKill, 0, 0
        }, {
            soundLose, 0, 0
        }, {
            soundPushbox, 0, 1
        }, {
            soundSwitch, 0, 1
        }, {
            soundWin, 0, 0
        }
    };
    /**
     * True only for the head, movie, boss and tail sounds.
     */
    public boolean soundLooping[] = {
        true, true, false, true, true, false, false, false, false, false, false, false, false
    };
    public long lastTime;
    public long now;
    public int frameDelta;
    public byte initFrames;
    public StringBuffer textBuffer;
    public boolean rendered;
    public Level world;
    public CameraController camera;
    public MotionPlayer scriptPlayer;
    public byte health;
    public boolean healthChanged;
    public boolean hasBomb;
    private Creature selectedSprite;
    public Board board;
    public boolean paused;
    public ObjectStack radarTargets;
    public Visitor renderer;
    public AudioPlayer audio;
    public FrameClock gameView;
    public HudTop hudTop;
    public HudBottom hudBottom;
    public int lastRadarCount;
    public int pulseTimer;
    public int pulseOffset;
    public boolean pulseGrowing;

    /**
     * Applies a capped penalty or a bonus to the sum of both counters for one item. Items 0 to 2
     * subtract, capped at 500, 200 and 300; item 3 adds 10 per unit; any other index scores 0.
     * Example: counts 120 and 30 for item 0 give -150, and 25 for item 1 hits the cap and gives
     * -200.
     */
    public final int getItemScore(byte itemType) {
        int value = moveCounts[itemType] + hintCounts[itemType];
        switch (itemType) {
            case 0:
                if (value >= 500) {
                    return -500;
                }
                return -value;

            case 1:
                if (value >= 20) {
                    return -200;
                }
                return value * -10;

            case 2:
                if (value >= 30) {
                    return -300;
                }
                return value * -10;

            case 3:
                return value * 10;
        }
        return 0;
    }

    /**
     * Starts from 1000 and adds the four item scores. Example: item values 150, 3, 0 and 2 give
     * 1000 - 150 - 30 - 0 + 20 = 840. With the caps, items 0 to 2 can take away at most 1000 in
     * total.
     */
    public final int computeScore() {
        if (currentLevel == noneLevel) { return 0;
        }
        int score = 1000;
        for (byte item = 0; item < 4; item++) {			
			score += getItemScore(item);
        }

        return score;
    }

    public final int getTotalScore() {
        int total = 0;
        for (int element = 0; element < levelScores.length; element++) {
            if (element != noneLevel) {
                total += levelScores[element];
            }
        }

        // A negative sum is reported as 0.
        if (total < 0) {
            total = 0;
        }
        return total;
    }

    public final boolean isLevelOpen(int levelIdx) {
        // allLevelsOpen makes every index open without touching the stored array.
        return allLevelsOpen || levelOpen[levelIdx];
    }

    /**
     * Unlocks levelIdx but records the score against currentLevel; nextStage passes currentLevel +
     * 1. The bounds test lets the final level pass an index equal to the array length. The save
     * only happens on a new unlock.
     */
    public final void completeLevel(int levelIdx, int score) {
        if (levelIdx < levelOpen.length && !levelOpen[levelIdx]) {
            levelOpen[levelIdx] = true;
            saveProgress();
        }
        updateBestScore(score);
    }

    /**
     * Keeps the higher of the stored and new score for currentLevel, which must be a valid index.
     * Board levels are always forced back to 0, and the record is rewritten only when the stored
     * value actually changed.
     */
    private void updateBestScore(int score) {
        int orig = levelScores[currentLevel];
        if (levelScores[currentLevel] < score) {
            levelScores[currentLevel] = score;
        }
        if (currentLevel == boardLevel1 || currentLevel == boardLevel2 || currentLevel == boardLevel3) {
            levelScores[currentLevel] = 0;
        }
        if (orig != levelScores[currentLevel]) {
            saveProgress();
        }
    }

    /**
     * Record layout: savedValue int, savedIndex int, the name as UTF, the level count, then one
     * boolean and int pair per level. loadProgress reads it back in exactly this order.
     */
    public final void saveProgress() {
        ByteArrayOutputStream buffer = null;
        DataOutputStream out = null;
        try {
            buffer = new ByteArrayOutputStream();
            out = new DataOutputStream(buffer);
            out.writeInt(Progress.savedValue);
            out.writeInt(Progress.savedIndex);
            // Falls back to the profile name so that writeUTF always receives a string.
            if (Progress.savedName == null) {
                Progress.savedName = gameView.profile.name;
            }
            out.writeUTF(Progress.savedName);
            out.writeInt(levelOpen.length);
            for (int level = 0; level < levelOpen.length; level++) {
                out.writeBoolean(levelOpen[level]);
                out.writeInt(levelScores[level]);
            }

            RecordStorage.getInstance().writeRecord(progressKey, buffer.toByteArray());
        } catch (Exception e) {
			DebugOverlay.logError(e);
            return;
        } finally {
			try {
				if (buffer != null) {
					buffer.close();
				}
			} catch (IOException ex)
			{
			}

			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ex1)
			{
			}
		}
    }

    /**
     * Restores what saveProgress wrote. With no record it resets to a fresh game with only level 0
     * open. A stored count can differ from the current level table.
     */
    public final void loadProgress() {
        byte rec[] = RecordStorage.getInstance().readRecord(progressKey);
        if (rec == null) {
			Progress.savedValue = 0;
			Progress.savedIndex = -1;
			// mapFiles.length matches the array sizes because the constructor sizes both arrays
			// from mapFiles.
			for (int level = 0; level < mapFiles.length; level++) {
				levelScores[level] = 0;
				levelOpen[level] = false;
			}
	
			levelOpen[0] = true;
            return;
        }

        ByteArrayInputStream buffer = null;
        DataInputStream in = null;
        try {
            buffer = new ByteArrayInputStream(rec);
            in = new DataInputStream(buffer);
            Progress.savedValue = in.readInt();
            Progress.savedIndex = in.readInt();
            Progress.savedName = in.readUTF();
            if (Progress.savedName != null) {
                gameView.profile.name = Progress.savedName;
            }
            int count = in.readInt();
            // Every stored pair is read even when it is out of range, which keeps the stream
            // aligned. Entries past the current table are dropped, and levels missing from a
            // shorter record keep their current values.
            for (int o = 0; o < count; o++) {
                boolean cleared = in.readBoolean();
                int score = in.readInt();
                if (o < levelOpen.length) {
                    levelOpen[o] = cleared;
                    levelScores[o] = score;
                }
            }

        } catch (Exception e) {
			DebugOverlay.logError(e);
        } 
		finally {
			try {
				if (buffer != null) {
					buffer.close();
				}
			} catch (IOException ex)
			{
			}

			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex1)
			{
			}
		}
    }

    public final void start() {
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Only drops the reference; the loop in run() ends when running turns false.
     */
    private void stopThread() {
        gameThread = null;
    }

    /**
     * initLevels must run before the two arrays are allocated, because their length comes from
     * mapFiles.
     */
    public GameContext(LQMIDlet midlet) {
        running = true;
        gameThread = null;
        this.midlet = null;
        pendingX = -1;
        pendingY = -1;
        textBuffer = new StringBuffer(100);
        paused = false;
        radarTargets = new ObjectStack(10);
        audio = null;
        progressKey = "gkTops0";
        lastTime = 0L;
        now = 0L;
        initLevels();
        levelOpen = new boolean[mapFiles.length];
        levelScores = new int[mapFiles.length];
        this.midlet = midlet;
        setFullScreenMode(true);
        midlet.GetAppInfo();
        renderer = Assets.createRenderer();
        // The screen size is fixed here at 176 by 220, so the margins are 44 and 55.
        GameConfig.screenWidth = 176;
        GameConfig.screenHeight = 220;
        FrameClock.topMargin = (int)(GameConfig.screenHeight * 0.2);
        FrameClock.bottomMargin = GameConfig.screenHeight >> 2;
        if (GameConfig.screenWidth > 240) {
            Viewport.setViewport(0, FrameClock.topMargin, GameConfig.screenWidth, (GameConfig.screenHeight - FrameClock.topMargin) - FrameClock.bottomMargin);
        } else {
            // At width 176 this gives a 176 by 234 area with a y offset of (220 - 234) >> 1 = -7,
            // centered and taller than the screen.
            int viewWidth = GameConfig.screenWidth <= 240 ? GameConfig.screenWidth : 240;
            int viewHeight = (viewWidth * 4) / 3;
            Viewport.setViewport((GameConfig.screenWidth - viewWidth) >> 1, (GameConfig.screenHeight - viewHeight) >> 1, viewWidth, viewHeight);
        }
		// Limits the debug overlay to the top half of the screen, 110 pixels at the fixed height.
		DebugOverlay.setClip(GameConfig.offsetX, GameConfig.offsetY, GameConfig.screenWidth, GameConfig.screenHeight >> 1);
        camera = new CameraController();
        gameView = new FrameClock(this);
    }

    /**
     * Exceptions are logged here, so a failing frame is skipped instead of escaping into the UI
     * thread.
     */
    public final void paint(Graphics g) {
        try
        {
            Input.poll();
            drawFrame(g);
        }
        catch (Exception e)
        {
            DebugOverlay.logError(e);
        }
    }

    /**
     * Caps repaints at about 20 per second. While paused the loop still sleeps but skips audio and
     * drawing. Leaving the loop destroys the application.
     */
    public final void run() {
        try
        {
            while (running)  {
                if (!paused) {
                    if (audio != null && audio.active) {
                        audio.update();
                    }
					
					repaint();
                }
                Thread.sleep(50L);
            }
            quit();
        } catch (Exception e) {
			DebugOverlay.logError(e);
        }

    }

    private void quit() {
        try
        {
            stopThread();
            midlet.destroyApp(true);
        } catch (Exception e) {
			DebugOverlay.logError(e);
        }
    }

    public final void keyPressed(int keyCode) {
        Input.keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        Input.keyReleased(keyCode);
    }

    public final void hideNotify() {
		pauseGame();
    }

    public final void showNotify() {
		resumeGame();
    }

    /**
     * Resetting input stops keys held while hidden from staying down. The view is paused here, but
     * resumeGame does not call a matching resume on it.
     */
    private void pauseGame() {
		Input.reset();
		paused = true;
		if (audio != null) {
			audio.pause();
		}
	
		gameView.pause();
    }

    private void resumeGame() {
		paused = false;
		if (audio != null) {
			audio.resume();
		}
    }

    // Drops the current level objects and frees memory.
    public final void releaseLevel() {
        pendingX = -1;
        pendingY = -1;
        healthChanged = false;
        health = unlimitedHealth ? maxHealth : (byte) 0;
        gameView.messageText = null;
        gameView.messageIndex = -1;
        gameView.messageLines = null;
        gameView.messageIcon = null;
        gameView.messageSource = null;
        hasBomb = false;
        scriptPlayer = null;
        world = null;
        selectedSprite = null;
        hudTop = null;
        hudBottom = null;
        System.gc();
    }

    // Resets the current level state while keeping the loaded level objects.
    public final void restartLevel() {
        pendingX = -1;
        pendingY = -1;
        healthChanged = false;
        health = unlimitedHealth ? maxHealth : (byte) 0;
        gameView.messageText = null;
        gameView.messageIndex = -1;
        gameView.messageLines = null;
        gameView.messageIcon = null;
        gameView.messageSource = null;
        hasBomb = false;
        if (scriptPlayer != null) {
            scriptPlayer.clear();
        }
        if (world != null) {
            world.reset();
        }
        selectedSprite = null;
        moveCounts = null;
        moveCounts = new int[4];
        camera.beginTransition(this);
        FrameClock.stateTimer = 0;
    }

    /**
     * Twelve levels; the single .gch entries sit at indices 2, 5 and 9, the same indices as the
     * three board levels. noneLevel is -100, outside any array index.
     */
    private static void initLevels() {
        mapFiles = (new String[][] {
            {
                "/res/map_0.dxobj", "/res/map_01.dxobj"
            }, {
                "/res/map_1.dxobj", "/res/map_11.dxobj"
            }, {
                "/res/1.gch"
            }, {
                "/res/map_2.dxobj"
            }, {
                "/res/map_3.dxobj", "/res/map_31.dxobj"
            }, {
                "/res/2.gch"
            }, {
                "/res/map_4.dxobj", "/res/map_41.dxobj", "/res/map_42.dxobj"
            }, {
                "/res/map_5.dxobj"
            }, {
                "/res/map_6.dxobj", "/res/map_61.dxobj"
            }, {
                "/res/3.gch"
            }, {
                "/res/map_7.dxobj"
            }, {
                "/res/boss.dxobj"
            }
        });
        boardLevel1 = 2;
        boardLevel2 = 5;
        boardLevel3 = 9;
        lastLevel = mapFiles.length - 1;
        noneLevel = -100;
        mapIds = new int[mapFiles.length];
        for (int idx = 0; idx < mapFiles.length; idx++) {
            // Shifted by one, so LevelData.ids must hold at least mapFiles.length + 1 entries.
            mapIds[idx] = LevelData.ids[idx + 1];
        }

    }

    private static boolean isBoardLevel(int levelIdx) {
        return levelIdx == boardLevel1 || levelIdx == boardLevel2 || levelIdx == boardLevel3;
    }

    public static boolean isNoneLevel(int levelIdx) {
        return levelIdx == noneLevel;
    }

    /**
     * True only for values of -99 or below, that is below noneLevel + 2.
     */
    public static boolean isNearStart(int levelIdx) {
        return levelIdx < noneLevel + 2;
    }

    public static boolean isLastLevel(int levelIdx) {
        return levelIdx == lastLevel;
    }

    /**
     * Adds nearby creatures of kinds 14 to 18 and 21 to radarTargets, and only while the hero is
     * the focus. drawFrame empties the list each frame before this runs.
     */
    private void collectRadarTargets() {
        if (world.hero == null) {
            return;
        }
        if (getFocusSprite() != world.hero) { 
			return;
        }
        // Squared so the loop compares against squared distances. Example: with tileWidth 16 the
        // limit is 128 * 128 = 16384.
        float maxDist = 8 * world.tileWidth;
        maxDist *= maxDist;
        // Scans a 17 by 17 block around the hero. tileX is used as the row and tileY as the
        // column; only the row bound is checked here.
        for (int gridRow = world.hero.tileX - 8; gridRow <= world.hero.tileX + 8; gridRow++) {
            if (gridRow < 0 || gridRow >= world.mapRows) { 
				continue;
            }
            for (int gridCol = world.hero.tileY - 8; gridCol <= world.hero.tileY + 8; gridCol++) {
                ObjectStack occupants = world.occupantsAt(gridRow, gridCol);
                if (occupants == null || occupants.isEmpty()) { 
					continue;
				}
				
                float dx = (gridCol - world.hero.tileY) * world.tileWidth;
                float dy = (gridRow - world.hero.tileX) * world.tileHeight;
				
                // Cuts the square down to a circle. Example: with 16-pixel tiles the corner cell
                // (8, 8) gives 2 * 16384, which is skipped.
                if (maxDist < dx * dx + dy * dy) { 
					continue; 
				}
				
                for (int idx = 0; idx < occupants.size(); idx++) {
                    Creature o = (Creature)occupants.elementAt(idx);
                    if (o == world.hero) {
                        continue;
                    }
                    switch (o.kind) {
                        default:
                            break;

                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 21:
                            radarTargets.addElement(o);
                            break;
                    }
                }

            }
        }
    }

    public final void drawWorld(Graphics g) {
        try
        {
            // end() sits in finally so that the renderer is closed even when drawing throws.
            renderer.begin(g);
            if (world.hero != null)
            {
                world.render(renderer);
            }
            renderer.flush();
        }
        catch (Exception exc)
        {
            DebugOverlay.logError(exc);
        }
		finally
		{
            renderer.end();
        }
        if (hudTop != null)
        {
            Creature focus = getFocusSprite();
            int elapsed = 0;
            short angle = 0;
            // The heading and the 10 step go to the top HUD only while the focus creature is
            // moving; otherwise both are 0.
            if (focus != null && (focus.deltaY != 0 || focus.deltaX != 0)) {
                elapsed = 10;
                angle = focus.angle;
            }
            hudTop.update(angle, elapsed);
            hudTop.draw(g);
            hudBottom.update();
            hudBottom.draw(g, gameView.hudIcons);
        }
    }

    /**
     * Draws the health bar, then the radar circle at the top right. At width 176: diameter 60,
     * radius 30, center (141, 32), segmentH 3.
     */
    public final void drawStatus(Graphics g) {
        drawHealthBar(g);
        collectRadarTargets();

        int spriteSize;
        if (GameConfig.screenWidth < 176) {
            spriteSize = 38;
        } else if (GameConfig.screenWidth < 240) {
            spriteSize = 60;
        } else if (GameConfig.screenWidth == 240) {
            spriteSize = 64;
        } else {
            spriteSize = 84;
        }
        int hpNum = 10;
        int radius = spriteSize >> 1;
        int rightEdge = GameConfig.screenWidth - radius - 5;
        int topEdge = radius + 2;
        int segmentH = spriteSize >> 4;
        if (radarTargets.size() > 0) {
            // A change in the number of targets restarts a 40-frame alert.
            if (lastRadarCount != radarTargets.size()) {
                pulseTimer = 40;
            }
            g.setColor(0xff0000);
            // Once the alert runs out, the offset eases back to 0 by one per frame.
            if (pulseTimer < 1) {
				if (pulseOffset > 0) {
					pulseOffset--;
				} else if (pulseOffset < 0) {
					pulseOffset++;
				}
				
				spriteSize += pulseOffset;
				g.drawArc(rightEdge - (spriteSize >> 1), topEdge - (spriteSize >> 1), spriteSize, spriteSize, 0, 360);
            } else if (pulseTimer % 3 != 0) {
				if (pulseGrowing) {
					pulseOffset++;
					if (pulseOffset > 10) {
						pulseGrowing = false;
					}
				} else {
					pulseOffset--;
					if (pulseOffset < 0) {
						pulseGrowing = true;
					}
				}
				spriteSize += pulseOffset;
				g.drawArc(rightEdge - (spriteSize >> 1), topEdge - (spriteSize >> 1), spriteSize, spriteSize, 0, 360);
            }
			
			// Keeps counting down below zero, so only a new change in the target count restarts
			// the alert.
			pulseTimer--;
            int animR = spriteSize >> 1;
            for (int i = 0; i < radarTargets.size(); i++)
            {
                Creature target = (Creature)radarTargets.elementAt(i);
                target.drawOnRadar(g, gameView.radarIcons, rightEdge, topEdge, segmentH, animR);
            }

        } else {
            g.setColor(0x00ff00);
            // With no targets the green circle eases toward spriteSize - 10, a diameter of 50 at
            // width 176.
            if (pulseOffset > -hpNum) {
                pulseOffset--;
            } else if (pulseOffset < -hpNum) {
                pulseOffset++;
            }
			
			int animRadius = spriteSize + pulseOffset;
			g.drawArc(rightEdge - (animRadius >> 1), topEdge - (animRadius >> 1), animRadius, animRadius, 0, 360);
        }
        world.hero.drawOnRadar(g, gameView.radarIcons, rightEdge, topEdge, segmentH, 1000);
        lastRadarCount = radarTargets.size();
    }

    /**
     * The player's bar has ten 2-pixel segments spaced 4 pixels apart, leftward from the centre of
     * the health icon. Gray marks slots health to 9 and white marks 0 to health - 1, and nothing
     * is drawn at 0 health.
     */
    private void drawHealthBar(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int barHeight = GameConfig.screenWidth < 176 ? 3 : 6;
        int color = 0x3f3f3f;
        if (health > 0) {
            int imgY = GameConfig.screenHeight - gameView.healthIcon.getHeight();
            int imgX = GameConfig.screenWidth - gameView.healthIcon.getWidth();
            g.drawImage(gameView.healthIcon, imgX, imgY, 0);
            imgX += gameView.healthIcon.getWidth() >> 1;
            imgY = GameConfig.screenHeight - barHeight - 2;
            g.setColor(color);
            for (int slot = health; slot < 10; slot++) {
                g.fillRect(imgX + slot * -4, imgY, 2, barHeight);
            }
            g.setColor(0xffffff);
            for (int slot = 0; slot < health; slot++) {
                g.fillRect(imgX + slot * -4, imgY, 2, barHeight);
            }
        }
        int startX = 0;
        if (hasBomb) {
            g.drawImage(gameView.bannerImage, 0, 0, 0);
            // The bomb banner pushes the selected actor's bar right by its width plus 20.
            startX += gameView.bannerImage.getWidth() + 20;
        }
		
        int segStart = startX + 2;
        if (world != null && world.selectedActor != null) {
            g.setColor(color);
            // Twenty red-or-gray slots drawn rightward; health 7 gives 7 red and 13 gray.
            int maxHP = world.selectedActor.health;
            for (int i = maxHP; i < 20; i++) {
                g.fillRect(segStart + i * 4, 2, 2, barHeight);
            }
            g.setColor(0xff0000);
            for (int i = 0; i < maxHP; i++) {
                g.fillRect(segStart + i * 4, 2, 2, barHeight);
            }
        }
    }

    private void drawFrame(Graphics graphics) throws Exception {
        int timeDelta;
        radarTargets.removeAllElements();
        now = System.currentTimeMillis();
        frameDelta = (int)(now - lastTime);
        // The step is capped at 200 ms so a long stall does not reach the view as one huge step.
        timeDelta = frameDelta <= 200 ? frameDelta : 200;
        lastTime = now;
        // Pending input is discarded during the first three frames.
        if (initFrames < 3) {
			Input.clearPending();
			initFrames++;
        }
        // Set here so that canSelect refuses until a frame has been drawn.
        rendered = true;
        gameView.draw(graphics, timeDelta);
        if (showLog) {
            DebugOverlay.render(graphics, gameView.debugFont);
        }
        if (showFrameStats) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            graphics.setColor(0xffffff);
            // The second figure is roughly frames per second; a 49 ms delta shows 20.
            graphics.drawString("t:" + frameDelta + "/" + (1000 / (1 + frameDelta)), GameConfig.screenWidth, GameConfig.screenHeight - 30, Graphics.BOTTOM | Graphics.RIGHT);
            long freeM = Runtime.getRuntime().freeMemory();
            long totalM = Runtime.getRuntime().totalMemory();
            graphics.drawString("m:" + freeM / 1000L + "/" + (totalM / 1000L), GameConfig.screenWidth, GameConfig.screenHeight - 45, Graphics.BOTTOM | Graphics.RIGHT);
            graphics.drawString("v:" + Visitor.counter, GameConfig.screenWidth, GameConfig.screenHeight - 60, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public final Creature getSprite(int numb) {
        return world.findActorById(numb);
    }

    /**
     * Type 0 changes health and any other type toggles the bomb by the sign of delta, with 0
     * leaving it unchanged. Outside the last level a gain is cut to 1 per call, so +3 becomes +1.
     * The result is clamped to 0..maxHealth, and healthChanged is set only when health rises.
     */
    public final void adjustHealth(int resourceType, int delta) {
        if (resourceType == 0) {
            if (!isLastLevel(currentLevel) && delta > 1) {
                delta = 1;
            }
            if (unlimitedHealth) { 
				health = maxHealth;
            } else {
                int newValue = health + delta;
                if (newValue > maxHealth) {
                    newValue = maxHealth;
                } else if (newValue < 0) {
                    newValue = 0;
                }
                if (newValue > health) {
                    healthChanged = true;
                }
                health = (byte)newValue;
            }
        } else if (delta > 0) {
            hasBomb = true;
        } else if (delta < 0) {
            hasBomb = false;
        }
    }

    /**
     * For a non-zero type, amount is ignored and only the bomb flag counts.
     */
    public final boolean hasEnough(int resourceType, int amount) {
        if (resourceType == 0) {
            return unlimitedHealth || health >= amount;
        } else {
            return hasBomb;
        }
    }

    /**
     * Selection needs a drawn frame, view state 50, no active camera transition and a ready view.
     * While a sprite is held, only that same sprite passes; otherwise the kind decides.
     */
    public final boolean canSelect(Creature sprite) { 
        if (rendered && gameView.state == 50 && camera.activeCount < 1 && gameView.isReady()) {
            if (selectedSprite != null) {
                return selectedSprite == sprite;
            } else {
                return ValueReader.isSelectable(sprite.kind);
            }
        }
        return false;
    }

    /**
     * Ignored while already in state 54. Each call moves to the next map of the level, for example
     * 0, 1, 2 for the three maps of level 6. After the last map it unlocks the next level, records
     * the score and shows state 54, or from noneLevel moves on to noneLevel + 1.
     */
    public final void nextStage() { 
        if (gameView.state != 54) {
            camera.beginTransition(this);
            if (subLevel + 1 < mapFiles[currentLevel].length) {
                subLevel++;
                gameView.setState((byte) 21);
            } else {
                completeLevel(currentLevel + 1, computeScore());
                if (isNoneLevel(currentLevel))
                {
                    setLevel(currentLevel + 1);
                    gameView.setState((byte) 21);
                } else {
                    gameView.setState((byte) 54);
                }
            }
        }
    }

    /**
     * Resets the sub-map and both counters, so the score of the new level starts from zero
     * penalties.
     */
    public final void setLevel(int levelIdx) { 
		currentLevel = levelIdx;
		subLevel = 0;
		moveCounts = null;
		hintCounts = null;
		moveCounts = new int[4];
		hintCounts = new int[4];
    }

    public final void goToResults()
    {
        // The guard keeps repeated calls from restarting the transition.
        if (gameView.state != 53)
        {
            camera.beginTransition(this);
            gameView.setState((byte) 53);
        }
    }

    public final Creature getFocusSprite() {
        if (null == selectedSprite) {
            return world.hero;
        } else {
            return selectedSprite;
        }
    }

    /**
     * Losing the hero ends the level through goToResults; losing the selected sprite hands focus
     * back to the hero.
     */
    public final void onSpriteRemoved(Creature sprite) { 
        if (sprite == selectedSprite) {
            selectedSprite = null;
        }
        if (sprite == world.hero) {
            goToResults();
        }
     }

    public final void selectSprite(int numb) { 
        selectedSprite = getSprite(numb);
    }

    /**
     * Needs scriptPlayer to be set, since releaseLevel sets it to null. The state change back from
     * 51 to 50 happens only once the camera has finished.
     */
    public final void onMenuClosed() { 
        scriptPlayer.clear();
        if (camera.isFinished()) {
            healthChanged = false;
            camera.beginTransition(this);
            if (gameView.state == 51) {
                FrameClock.stateTimer = 0;
                gameView.setState((byte) 50);
            }
        }
    }

    public final void onScriptDone(MotionPlayer player) { 
        // Finished players other than the current one, or a finish outside state 50, are ignored.
        if (player == this.scriptPlayer && gameView.state == 50) {
            healthChanged = false;
            Input.reset();
            gameView.setState((byte) 51);
        }
    }

}
