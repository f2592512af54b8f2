/*
 * Runs one puzzle board: a piece slides cell by cell from a start tile, and the player drops two
 * kinds of markers that bend its path. Reaching a goal tile wins, while a trap tile or the board
 * edge loses. loadLevel reads the grid and marker stock from a resource, then calls initGrid to
 * reset position, stock and state. render runs once per frame: it draws through drawScene and,
 * depending on state, advances the piece with moveStep, which calls chooseDirection after each
 * step. The byte state links them: 0 is play, 1 and 2 show a win or loss panel, and 10 to 16 run a
 * scripted demo paced by on-screen messages.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Board {
    /**
     * Frame indices into the horizontal strip in tileImage; drawTile multiplies the index by the
     * image height to find the frame's x offset.
     */
    public static int PIECE_RIGHT = 1;
    public static int PIECE_DOWN = 0;
    public static int TILE_MARKER_B = 2;
    public static int TILE_MARKER_A = 3;
    public static int TILE_START = 4;
    public static int TILE_GOAL = 5;
    public static int TILE_TRAP = 6;
    /**
     * Equals tileSize * rows, set in loadLevel.
     */
    public int boardPixelHeight;
    /**
     * Screen position of the board's top-left corner; piece and cell coordinates are
     * board-relative and get these offsets added when drawn.
     */
    public int offsetY;
    public int offsetX;
    public int tileSize;
    /**
     * Level cells as read from the resource: 1 is a trap, 100 the goal, 9 the start, 2 and 3
     * preset markers; other values get no overlay in drawScene.
     */
    public byte[][] tiles;
    /**
     * Markers available at level start; countA and countB hold what remains during play.
     */
    public byte stockA;
    public byte stockB;
    /**
     * Initial heading, using the same coding as dir: 0 right, 1 down, 2 left, 3 up.
     */
    public byte startDir;
    public byte rows;
    public byte cols;
    // bit 1 and bit 2: placed markers, bit 4: marker already used
    public byte[][] flagGrid;
    /**
     * Per-cell frame counter for used markers (bit 4): reset to 0 when a marker is used and raised
     * each drawn frame, it drives the blink and, after 30 frames, the switch to a grey disc.
     */
    public int[][] ages;
    public byte countA;
    public byte countB;
    public byte dir;
    /**
     * -1 until the piece turns while both stocks are empty; after that, the heading it turned away
     * from, which moveStep checks for reversals.
     */
    public byte prevDir;
    /**
     * Round phase: 0 play, 1 won, 2 lost, 10 intro message, 11 to 13 demo moving, 14 and 15 demo
     * messages, 16 demo over.
     */
    public byte state;
    /**
     * Progress toward the next cell, out of stepsPerTile; raised by speed while advancing and
     * lowered by one while held back.
     */
    public byte stepCount;
    /**
     * Board-pixel point the current leg starts from; a held-back piece slides back to it.
     */
    public int fromX;
    public int fromY;
    /**
     * Interpolated board-pixel position where the piece is drawn.
     */
    public int drawX;
    public int drawY;
    /**
     * Cell the piece occupies; it changes only when a step completes.
     */
    public int row;
    public int col;
    public int cursorRow;
    public int cursorCol;
    /**
     * True only when markers around the piece all cancel in opposite pairs; the piece is then
     * pulled back toward fromX instead of advancing.
     */
    public boolean moving = false;
    /**
     * With speed between 1 and 5, a cell takes about 40 down to 8 frames.
     */
    public byte stepsPerTile = (byte)40;
    public byte speed = (byte)1;
    /**
     * Consecutive frames spent held back during play; more than 10 loses the round.
     */
    private int idleTicks;
    public Image tileImage;

    /**
     * Places piece and cursor on cell r,c with no move in progress: the drawn and start positions
     * both become that cell's board-pixel corner.
     */
    private void setPosition(int r, int c) {
        this.row = r;
        this.col = c;
        this.drawX = this.col * this.tileSize;
        this.drawY = this.row * this.tileSize;
        this.cursorRow = r;
        this.cursorCol = c;
        this.fromX = this.drawX;
        this.fromY = this.drawY;
    }

    /**
     * Scores the four headings from markers in the four neighbouring cells and turns toward a
     * clear winner. A bit-1 marker pulls: to the right it adds 10 to right (0), below it adds 10
     * to down (1). A bit-2 marker pushes: to the left it adds 10 to right, above it adds 10 to
     * down. Cells with bit 4 are skipped, so a marker acts only until used.
     */
    private void chooseDirection(boolean newCell, GameContext game) {
        // Indexed by heading: 0 right, 1 down, 2 left, 3 up, matching moveStep.
        int[] scores = new int[]{0, 0, 0, 0};
        // i takes -1 and 1 for the left and right neighbours; 0 is skipped and off-board columns
        // are ignored.
        int i = -1;
        while (i <= 1) {
            if (i != 0 && this.col + i >= 0 && this.col + i < this.cols && (this.flagGrid[this.row][this.col + i] & 4) == 0) {
                if ((this.flagGrid[this.row][this.col + i] & 1) != 0) {
                    if (i > 0) {
                        scores[0] = scores[0] + 10;
                    } else if (i <= 0) {
                        scores[2] = scores[2] + 10;
                    }
                } else if ((this.flagGrid[this.row][this.col + i] & 2) != 0) {
                    if (i <= 0) {
                        scores[0] = scores[0] + 10;
                    } else if (i > 0) {
                        scores[2] = scores[2] + 10;
                    }
                }
            }
            ++i;
        }
        i = -1;
        // Same scan for the cells above (i = -1) and below (i = 1).
        while (i <= 1) {
            if (i != 0 && this.row + i >= 0 && this.row + i < this.rows && (this.flagGrid[this.row + i][this.col] & 4) == 0) {
                if ((this.flagGrid[this.row + i][this.col] & 1) != 0) {
                    if (i >= 0) {
                        scores[1] = scores[1] + 10;
                    } else if (i < 0) {
                        scores[3] = scores[3] + 10;
                    }
                } else if ((this.flagGrid[this.row + i][this.col] & 2) != 0) {
                    if (i < 0) {
                        scores[1] = scores[1] + 10;
                    } else if (i >= 0) {
                        scores[3] = scores[3] + 10;
                    }
                }
            }
            ++i;
        }
        byte maxD = 0;
        // On arriving at a new cell, positive scores across the current heading get +1 so a turn
        // beats an equal along-axis score; heading right with right 10 and down 10 would tie and
        // keep the heading, but down becomes 11 and wins.
        if (newCell) {
            if (this.dir == 0 || this.dir == 2) {
                if (scores[1] > 0) {
                    scores[1] = scores[1] + 1;
                }
                if (scores[3] > 0) {
                    scores[3] = scores[3] + 1;
                }
            } else {
                if (scores[0] > 0) {
                    scores[0] = scores[0] + 1;
                }
                if (scores[2] > 0) {
                    scores[2] = scores[2] + 1;
                }
            }
        }
        boolean canMove = false;
        // Records whether any marker acted before cancelling, which separates nothing nearby (keep
        // going) from forces that cancel (held back).
        if (scores[0] > 0 || scores[1] > 0 || scores[2] > 0 || scores[3] > 0) {
            canMove = true;
        }
        // Equal opposite scores cancel: a pulling marker on both left and right gives right 10 and
        // left 10, and both become 0.
        if (scores[0] == scores[2]) {
            scores[2] = 0;
            scores[0] = 0;
        }
        if (scores[1] == scores[3]) {
            scores[3] = 0;
            scores[1] = 0;
        }
        // maxD ends at the lowest index holding the highest score.
        byte d = 1;
        while (d < 4) {
            if (scores[d] > scores[maxD]) {
                maxD = d;
            }
            if (scores[d] > 0) {
                canMove = true;
            }
            ++d;
        }
        // Cleared on every call, so holding lasts only while the cancellation persists.
        this.moving = false;
        if (!canMove) {
            return;
        }
        // A turn needs a unique positive maximum; any other score equal to it sets maxD to -1 and
        // the heading is kept.
        if (scores[maxD] > 0) {
            d = 0;
            while (d < 4) {
                if (scores[d] >= scores[maxD] && d != maxD) {
                    maxD = -1;
                    break;
                }
                ++d;
            }
            if (maxD >= 0 && this.dir != maxD) {
                // prevDir is recorded only once both stocks are empty, so moveStep's reversal
                // check applies only after the last marker is placed.
                if (this.countA < 1 && this.countB < 1) {
                    this.prevDir = this.dir;
                }
                this.dir = maxD;
                // The new leg starts from wherever the piece is drawn, even mid-cell, and heads
                // for the neighbour cell in the new direction.
                this.stepCount = (byte)1;
                this.fromX = this.drawX;
                this.fromY = this.drawY;
                // Marks the pulling markers (bit 1) on both sides across the new heading as used,
                // left and right for a horizontal heading and above and below for a vertical one;
                // age 0 restarts their blink. Pushing markers are not marked here.
                switch (this.dir) {
                    case 0: 
                    case 2: {
                        if (this.col - 1 >= 0 && (this.flagGrid[this.row][this.col - 1] & 1) != 0) {
                            this.flagGrid[this.row][this.col - 1] = (byte)(this.flagGrid[this.row][this.col - 1] | 4);
                            this.ages[this.row][this.col - 1] = 0;
                        }
                        if (this.col + 1 >= this.cols || (this.flagGrid[this.row][this.col + 1] & 1) == 0) break;
                        this.flagGrid[this.row][this.col + 1] = (byte)(this.flagGrid[this.row][this.col + 1] | 4);
                        this.ages[this.row][this.col + 1] = 0;
                        break;
                    }
                    default: {
                        if (this.row - 1 >= 0 && (this.flagGrid[this.row - 1][this.col] & 1) != 0) {
                            this.flagGrid[this.row - 1][this.col] = (byte)(this.flagGrid[this.row - 1][this.col] | 4);
                            this.ages[this.row - 1][this.col] = 0;
                        }
                        if (this.row + 1 >= this.rows || (this.flagGrid[this.row + 1][this.col] & 1) == 0) break;
                        this.flagGrid[this.row + 1][this.col] = (byte)(this.flagGrid[this.row + 1][this.col] | 4);
                        this.ages[this.row + 1][this.col] = 0;
                    }
                }
                // In the demo, a turn during phase 11 moves to 14 with message 48, and during
                // phase 12 moves to 15 with message 55; render resumes once each message is done.
                if (this.state == 11) {
                    this.state = (byte)14;
                    game.gameView.showMessage(48, -1);
                } else if (this.state == 12) {
                    this.state = (byte)15;
                    game.gameView.showMessage(55, -1);
                }
            }
            return;
        }
        // the scores cancelled each other out
        this.moving = true;
    }

    /**
     * Moves the piece one frame toward the neighbour cell in dir, or back toward fromX while held,
     * checks the tile reached, then lets chooseDirection react. A target off the board ends the
     * round: state 2 in play, 16 in the demo.
     */
    private void moveStep(GameContext game) {
        int newR = this.row;
        int newC = this.col;
        switch (this.dir) {
            case 0: {
                ++newC;
                break;
            }
            case 1: {
                ++newR;
                break;
            }
            case 2: {
                --newC;
                break;
            }
            default: {
                --newR;
            }
        }
        if (newR < 0 || newC < 0 || newR >= this.rows || newC >= this.cols) {
            this.state = this.isDemo() ? (byte)16 : (byte)2;
            return;
        }
        // Board-pixel corner of the target cell.
        int targetX = newC * this.tileSize;
        int targetY = newR * this.tileSize;
        boolean newCell = false;
        if (this.moving) {
            // Held back: this equals fromX + stepCount*(targetX-fromX)/stepsPerTile with stepCount
            // shrinking, so the piece slides back; with tileSize 20 and stepCount 10 of 40 it sits
            // 5 px past fromX.
            this.drawX = targetX + MathUtil.round((float)((this.stepsPerTile - this.stepCount) * (this.fromX - targetX)) / (float)this.stepsPerTile);
            this.drawY = targetY + MathUtil.round((float)((this.stepsPerTile - this.stepCount) * (this.fromY - targetY)) / (float)this.stepsPerTile);
            if (this.stepCount > 0) {
                this.stepCount = (byte)(this.stepCount - 1);
            }
            if (this.stepCount <= 0) {
                // Once fully back, the tile of the current cell is checked again: a trap loses
                // (2), the goal wins (1), and the demo ends with 16.
                this.drawX = this.fromX;
                this.drawY = this.fromY;
                switch (this.tiles[this.row][this.col]) {
                    case 1: {
                        this.state = this.isDemo() ? (byte)16 : (byte)2;
                        break;
                    }
                    case 100: {
                        this.state = this.isDemo() ? (byte)16 : (byte)1;
                        break;
                    }
                }
            }
        } else {
            // Advancing: linear interpolation by stepCount/stepsPerTile, e.g. fromX 0, targetX 20
            // and stepCount 10 give drawX 5.
            this.drawX = this.fromX + MathUtil.round((float)(this.stepCount * (targetX - this.fromX)) / (float)this.stepsPerTile);
            this.drawY = this.fromY + MathUtil.round((float)(this.stepCount * (targetY - this.fromY)) / (float)this.stepsPerTile);
            // Adding speed means reaching 40 takes 40 frames at speed 1 and 8 at speed 5.
            this.stepCount = (byte)(this.stepCount + this.speed);
            if (this.stepCount >= this.stepsPerTile) {
                // The piece speeds up only after every marker is placed, by one per cell, up to 5.
                if (this.speed < 5 && this.countA < 1 && this.countB < 1) {
                    this.speed = (byte)(this.speed + 1);
                }
                this.row = newR;
                this.col = newC;
                this.drawX = targetX;
                this.drawY = targetY;
                this.fromX = this.drawX;
                this.fromY = this.drawY;
                // The next leg begins already one speed-step along.
                this.stepCount = this.speed;
                newCell = true;
                switch (this.tiles[this.row][this.col]) {
                    case 1: {
                        this.state = this.isDemo() ? (byte)16 : (byte)2;
                        break;
                    }
                    case 100: {
                        this.state = this.isDemo() ? (byte)16 : (byte)1;
                        break;
                    }
                }
            }
        }
        this.chooseDirection(newCell, game);
        // Loss rules after the last marker, in play only: more than 10 consecutive held frames or,
        // once prevDir is set, being held at all or heading opposite prevDir (opposite headings
        // differ by 2).
        if (this.countA < 1 && this.countB < 1 && 0 == this.state) {
            if (this.moving) {
                this.idleTicks = this.idleTicks + 1;
            } else {
                this.idleTicks = 0;
            }
            if (this.idleTicks > 10 || this.prevDir >= 0 && (this.moving || this.dir == this.prevDir + 2 || this.prevDir == this.dir + 2)) {
                this.state = (byte)2;
            }
        }
    }

    /**
     * Reads a level resource: bytes rows, cols, stockA, stockB and startDir, then rows lines of
     * cols tile bytes. A read failure is printed and initGrid still runs.
     */
    public final void loadLevel(String lvl, Image tile) {
        this.tileImage = tile;
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(this.getClass().getResourceAsStream(lvl));
            this.rows = dis.readByte();
            this.cols = dis.readByte();
            this.stockA = dis.readByte();
            this.stockB = dis.readByte();
            this.startDir = dis.readByte();
            this.tiles = new byte[this.rows][this.cols];
            int i = 0;
            while (i < this.rows) {
                dis.readFully(this.tiles[i]);
                ++i;
            }
            // Tiles are square frames in one strip, so the strip's height is the cell size.
            this.tileSize = this.tileImage.getHeight();
            this.boardPixelHeight = this.tileSize * this.rows;
            // Places the board one tile above vertical centre: for a 320 px screen and 8 rows of
            // 20 px, the board is 160 px, offsetY = 80 - 20 = 60, and 100 px stay below. If that
            // is under FrameClock.bottomMargin, the board is raised to leave exactly that margin.
            this.offsetY = (GameConfig.screenHeight - this.boardPixelHeight >> 1) - this.tileSize;
            // Centres the board horizontally.
            this.offsetX = GameConfig.screenWidth - this.tileSize * this.cols >> 1;
            if (GameConfig.screenHeight - this.offsetY - this.boardPixelHeight < FrameClock.bottomMargin) {
                this.offsetY = GameConfig.screenHeight - this.boardPixelHeight - FrameClock.bottomMargin;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (dis != null) {
                try {
                    dis.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        this.initGrid();
    }

    /**
     * Starts the demo: state 10 shows message 74, and render moves to 11 once it is done; initGrid
     * resets state to 0, so this has to follow loadLevel.
     */
    public final void startIntro(FrameClock frameCounter) {
        this.state = (byte)10;
        frameCounter.showMessage(74, -1);
    }

    /**
     * Resets a round from tiles: clears flags and ages and turns preset tiles 2 and 3 into pulling
     * (1) and pushing (2) markers. The piece goes on the start tile 9, the last one in row order
     * if there are several, or at 0,0 if there is none.
     */
    private void initGrid() {
        this.speed = (byte)1;
        byte startR = 0;
        byte startC = 0;
        this.flagGrid = new byte[this.rows][this.cols];
        this.ages = new int[this.rows][this.cols];
        byte i = 0;
        while (i < this.rows) {
            byte j = 0;
            while (j < this.cols) {
                switch (this.tiles[i][j]) {
                    case 9: {
                        startR = i;
                        startC = j;
                        break;
                    }
                    case 2: {
                        this.flagGrid[i][j] = 1;
                        break;
                    }
                    case 3: {
                        this.flagGrid[i][j] = 2;
                    }
                }
                ++j;
            }
            ++i;
        }
        this.setPosition(startR, startC);
        this.countA = this.stockA;
        this.countB = this.stockB;
        this.idleTicks = 0;
        this.prevDir = -1;
        this.dir = this.startDir;
        this.state = (byte)0;
    }

    /**
     * Draws frame type of the strip, centred in a tileSize cell by half the size difference; with
     * the sizes set in loadLevel the pad is 0.
     */
    private void drawTile(Graphics g, int x, int y, int type, int tileSize) {
        int imageSize = this.tileImage.getHeight();
        int pad = tileSize - imageSize >> 1;
        FadingImage.drawImageRegion(g, this.tileImage, x + pad, y + pad, type * imageSize, 0, imageSize, imageSize, 0);
    }

    /**
     * Same as drawTile, but hands frameIndex on to ImageUtil.drawRegion; drawScene uses 2 with the
     * right-facing frame for left and 1 with the down-facing frame for up.
     */
    private void drawFrame(Graphics g, int x, int y, int type, int frameIndex, int tileSize) {
        int imageSize = this.tileImage.getHeight();
        int pad = tileSize - imageSize >> 1;
        ImageUtil.drawRegion(g, this.tileImage, type * imageSize, 0, imageSize, imageSize, frameIndex, x + pad, y + pad);
    }

    /**
     * Draws background, marker counters, grid lines, cell contents and the piece, in that order;
     * it also advances ages for used markers, so each call changes blink state.
     */
    private void drawScene(Graphics g, GameContext game) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(6710886);
        g.fillRect(0, this.offsetY, GameConfig.screenWidth, this.boardPixelHeight);
        int offset = 5;
        // The counter row sits below the board but no lower than 10 px above the game view's
        // panel; A's icon and count come first, then B's, 20 px after A's text.
        if (this.stockA > 0) {
            int ypos = GameConfig.screenHeight - this.offsetY - this.tileSize;
            int ypos2 = GameConfig.screenHeight - game.gameView.getPanelHeight() - this.tileSize - 10;
            if (ypos > ypos2) {
                ypos = ypos2;
            }
            this.drawTile(g, 5, ypos, TILE_MARKER_A, this.tileSize);
            offset = 5 + (this.tileImage.getHeight() + 1);
            ypos += 5;
            game.textBuffer.setLength(0);
            game.textBuffer.append(this.countA);
            String strned = game.textBuffer.toString();
            game.gameView.smallFont.drawString(g, strned, offset, ypos, 6);
            offset += game.gameView.smallFont.stringWidth(strned);
            offset += 20;
        }
        if (this.stockB > 0) {
            int ypos = GameConfig.screenHeight - this.offsetY - this.tileSize;
            int ypos2 = GameConfig.screenHeight - game.gameView.getPanelHeight() - this.tileSize - 10;
            if (ypos > ypos2) {
                ypos = ypos2;
            }
            this.drawTile(g, offset, ypos, TILE_MARKER_B, this.tileSize);
            offset += this.tileImage.getHeight() + 1;
            ypos += 5;
            game.textBuffer.setLength(0);
            game.textBuffer.append(this.countB);
            String strned = game.textBuffer.toString();
            game.gameView.smallFont.drawString(g, strned, offset, ypos, 6);
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(8618883);
        int posy = this.offsetY;
        int i = 0;
        // rows+1 horizontal and cols+1 vertical lines outline every cell.
        while (i <= this.rows) {
            g.drawLine(this.offsetX, posy, GameConfig.screenWidth - this.offsetX, posy);
            posy += this.tileSize;
            ++i;
        }
        int posx = this.offsetX;
        int j = 0;
        while (j <= this.cols) {
            g.drawLine(posx, this.offsetY, posx, this.offsetY + this.boardPixelHeight);
            posx += this.tileSize;
            ++j;
        }
        i = 0;
        while (i < this.rows) {
            int ypos = this.offsetY + i * this.tileSize;
            j = 0;
            while (j < this.cols) {
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                boolean ispath = (this.flagGrid[i][j] & 4) != 0;
                int xpos = j * this.tileSize + this.offsetX;
                // A used marker shows for 30 frames, hidden every third frame so it blinks, then
                // becomes a grey disc, except in state 14. Bit-1 markers also flash every fifth
                // frame in state 14 and bit-2 markers in state 15.
                if (14 == this.state || !ispath || this.ages[i][j] <= 30) {
                    if (!ispath || this.ages[i][j] % 3 != 0) {
                        if ((this.flagGrid[i][j] & 1) != 0) {
                            if (this.state != 14 || FrameClock.frameCount % 5 != 0) {
                                this.drawTile(g, xpos, ypos, TILE_MARKER_A, this.tileSize);
                            }
                        } else if ((this.flagGrid[i][j] & 2) != 0 && (this.state != 15 || FrameClock.frameCount % 5 != 0)) {
                            this.drawTile(g, xpos, ypos, TILE_MARKER_B, this.tileSize);
                        }
                    }
                    // Ages grow only in this branch, so outside state 14 a disc's age stays at 31.
                    if (ispath) {
                        this.ages[i][j] = this.ages[i][j] + 1;
                    }
                } else {
                    g.setColor(8947848);
                    g.fillArc(xpos, ypos, this.tileSize, this.tileSize, 0, 360);
                }
                switch (this.tiles[i][j]) {
                    case 1: {
                        this.drawTile(g, xpos, ypos, TILE_TRAP, this.tileSize);
                        break;
                    }
                    case 100: {
                        // The goal blinks during the intro message.
                        if (this.state == 10 && FrameClock.frameCount % 5 == 2) break;
                        this.drawTile(g, xpos, ypos, TILE_GOAL, this.tileSize);
                        break;
                    }
                    case 9: {
                        this.drawTile(g, xpos, ypos, TILE_START, this.tileSize);
                    }
                }
                ++j;
            }
            ++i;
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The piece is hidden every fifth frame during the intro.
        if (this.state == 10 && FrameClock.frameCount % 5 == 0) {
            return;
        }
        // Right and down use their frames directly; left reuses the right frame and up the down
        // frame through drawFrame.
        switch (this.dir) {
            case 0: {
                this.drawTile(g, this.drawX + this.offsetX, this.drawY + this.offsetY, PIECE_RIGHT, this.tileSize);
                break;
            }
            case 1: {
                this.drawTile(g, this.drawX + this.offsetX, this.drawY + this.offsetY, PIECE_DOWN, this.tileSize);
                break;
            }
            case 2: {
                this.drawFrame(g, this.drawX + this.offsetX, this.drawY + this.offsetY, PIECE_RIGHT, 2, this.tileSize);
                break;
            }
            default: {
                this.drawFrame(g, this.drawX + this.offsetX, this.drawY + this.offsetY, PIECE_DOWN, 1, this.tileSize);
            }
        }
    }

    /**
     * Draws the scene, then advances by state: message states 10, 14 and 15 wait for gameView's
     * message and step to 11, 12 and 13. Those three and state 0 move the piece, while 1 and 2
     * draw the result panel. paused skips movement, cursor and input in state 0 only.
     */
    public final void render(Graphics g, GameContext game, boolean paused) {
        this.drawScene(g, game);
        switch (this.state) {
            case 10: {
                if (!game.gameView.isMessageDone()) break;
                this.state = (byte)11;
                break;
            }
            case 14: {
                if (!game.gameView.isMessageDone()) break;
                this.state = (byte)12;
                break;
            }
            case 15: {
                if (!game.gameView.isMessageDone()) break;
                this.state = (byte)13;
                break;
            }
            case 0: {
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                if (paused) break;
                this.moveStep(game);
                g.setColor(65535);
                // The cursor is drawn where it was before this frame's key moves it.
                g.drawRect(this.cursorCol * this.tileSize + this.offsetX, this.cursorRow * this.tileSize + this.offsetY, this.tileSize, this.tileSize);
                // One action per frame: a direction key (4 left, 8 right, 1 up, 2 down) moves the
                // cursor and ends input handling, so placing works only with no direction key
                // held.
                if (Input.isPressed(4)) {
                    if (this.cursorCol <= 0) break;
                    --this.cursorCol;
                    break;
                }
                if (Input.isPressed(8)) {
                    if (this.cursorCol + 1 >= this.cols) break;
                    ++this.cursorCol;
                    break;
                }
                if (Input.isPressed(1)) {
                    if (this.cursorRow <= 0) break;
                    --this.cursorRow;
                    break;
                }
                if (Input.isPressed(2)) {
                    if (this.cursorRow + 1 >= this.rows) break;
                    ++this.cursorRow;
                    break;
                }
                // Markers can't go on the piece's cell, a goal, trap or start tile, or a cell
                // already holding a marker, used or not.
                if (this.cursorRow == this.row && this.cursorCol == this.col) break;
                switch (this.tiles[this.cursorRow][this.cursorCol]) {
                    case 100: 
                    case 1: 
                    case 9: {
                        return;
                    }
                }
                if (this.flagGrid[this.cursorRow][this.cursorCol] != 0) break;
                if (this.row == this.cursorRow && this.col == this.cursorCol) {
                    return;
                }
                // With one stock empty, key 262144 places whichever kind remains, A first; with
                // both empty, nothing is placed.
                if (this.countA < 1 || this.countB < 1) {
                    if (Input.isPressed(262144)) {
                        // Resetting keys after each placement makes one press place exactly one
                        // marker.
                        Input.resetKeys();
                        if (this.countA > 0) {
                            this.flagGrid[this.cursorRow][this.cursorCol] = 1;
                            this.countA = (byte)(this.countA - 1);
                        } else if (this.countB > 0) {
                            this.flagGrid[this.cursorRow][this.cursorCol] = 2;
                            this.countB = (byte)(this.countB - 1);
                        }
                    }
                    break;
                }
                // With both stocks left, 262144 places a bit-1 marker from stock A and 65536 a
                // bit-2 marker from stock B.
                if (Input.isPressed(262144)) {
                    Input.resetKeys();
                    this.flagGrid[this.cursorRow][this.cursorCol] = 1;
                    this.countA = (byte)(this.countA - 1);
                    break;
                }
                if (!Input.isPressed(65536)) break;
                Input.resetKeys();
                this.flagGrid[this.cursorRow][this.cursorCol] = 2;
                this.countB = (byte)(this.countB - 1);
                break;
            }
            case 1: 
            case 2: {
                int w = GameConfig.screenWidth - 10;
                int h = (GameConfig.screenHeight >> 1) + 20;
                int x = GameConfig.screenWidth - w >> 1;
                int y = GameConfig.screenHeight - h >> 1;
                FrameClock.drawPanel(g, x, y, w, h, true);
                // Text 35 is shown for a loss, 34 for a win.
                game.gameView.textFont.drawWrapped(g, GameConfig.langText[this.state == 2 ? 35 : 34], x + 5, y + 5, w - 10, h - 10, 3);
                break;
            }
            case 11: 
            case 12: 
            // Demo phases keep moving whatever paused says.
            case 13: {
                this.moveStep(game);
            }
        }
    }

    /**
     * True once a round has ended: win 1, loss 2 or demo end 16.
     */
    public final boolean isOver() {
        return this.state == 1 | this.state == 2 | this.state == 16;
    }

    /**
     * States 10 to 16 all belong to the demo; moveStep uses this to end demo runs with 16 instead
     * of a result.
     */
    public final boolean isDemo() {
        return this.state >= 10;
    }
}
