/*
 * Reads an actor record from a level stream and keeps its starting values, so init can restore
 * them on reset. Each frame, updateAi advances a timed tile-to-tile move, or else handles a queued
 * key, a path, player input or guard behaviour. update then counts down the state, bomb and
 * removal timers, fires KEY_ALWAYS scripts and sends the turned, placed mesh to the level's
 * renderer. A step starts in tryStep or followPath and ends in finishStep once moveTimer reaches
 * zero. Rows are tileX and columns are tileY throughout.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import zewq.LQMIDlet;

// An actor of a level: the hero, boxes, switches, guards, the bomb's targets and the boss.
// Record: id, kind, typeId, typeIndex, row, col, facing, health, height, heightVal, flags,
// markers, hitBox (4 floats), scaledBox (4 floats), then its ScriptData.
public final class Creature {
    public static final byte PUSHING_STATE = 1;

    /**
     * Bits of the flags byte: init derives visible and alive from the first two, and the queries
     * below test the rest directly.
     */
    public static final byte FLAG_VISIBLE = 1;
    public static final byte FLAG_ALIVE = 2;
    public static final byte FLAG_SOLID = 4;
    public static final byte FLAG_GRABBABLE = 8;
    public static final byte FLAG_STATIC = 16;
    public static final byte FLAG_FLOATING = 32;
    public static final byte FLAG_AIRBORNE = 64;

    // script keys: the moments a ScriptData entry stands for
    public static final byte KEY_START = 0;
    public static final byte KEY_REACH = 1;
    public static final byte KEY_TOUCH = 2;
    public static final byte KEY_DIE = 3;
    public static final byte KEY_SEEN = 4;
    public static final byte KEY_ARRIVE = 5;
    /**
     * trigger never sends this key to the secondary table, and update retries it whenever the
     * script player is idle.
     */
    public static final byte KEY_ALWAYS = 6;

    /**
     * A state byte is an index here: changeState finds states by name, so names must stay unique
     * and keep the order the constants below and the 11 in timedFrames rely on.
     */
    public static final String[] STATE_NAMES = {
        "IDLE", "ON", "WALK", "PUSH", "CLIMB_UP", "CLIMB_DN", "HIT", "DIE", "MOVE", "ATTACK", "LUNGE", "TALK"
    };
    public static final byte STATE_HIT = 6;
    public static final byte STATE_DIE = 7;
    public static final byte STATE_MOVE = 8;
    public static final byte STATE_ATTACK = 9;

    /**
     * playerInput places a bomb when this mask is pressed and pulls when it is held.
     */
    public static final int FIRE_KEYS = 262144 | 512;
    /**
     * The farthest straight-line tile distance at which sees reports the target.
     */
    public static final int SIGHT = 5;

    public Level world;
    /**
     * Set only for kinds 14 and up; updateAi runs guardAi only when it is non-null.
     */
    public Creature hero;
    public int id;
    public byte kind;
    public byte typeId;
    /**
     * Index into world.actorTypes, which also gives the render kind in update.
     */
    public int typeIndex;
    public Animation model;
    public int vertexCount;
    public boolean alive = true;
    public boolean visible = true;
    /**
     * Holds the row step (deltaX) and column step (deltaY) of the move in progress; stopStep and
     * finishStep zero both.
     */
    public boolean dirty;
    public boolean wasTouching;
    public byte state;
    public byte facing;
    public short angle;
    public byte targetDir;
    public byte climbState;
    public Creature climbTarget;
    public byte pushState;
    public Creature pushedCreature;
    public int tileX;
    public int tileY;
    public int deltaX;
    public int deltaY;
    public float posX;
    public float posY;
    public float posZ;
    public float height;
    public float heightVal;
    public byte health;
    public float[] hitBox = new float[4];
    public float[] scaledBox = new float[4];
    public ObjectStack path;
    public ScriptData script;
    public byte[] scriptKeys;

    public byte flags;
    public byte[] markers;
    public int startRow;
    public int startCol;
    public byte startFacing;
    public byte startHealth;
    public byte savedFacing;
    public boolean inputLocked;
    public int pendingKey;
    /**
     * Frames until update returns state to 0; zero means the state holds until something else
     * changes it.
     */
    public int stateTimer;
    /**
     * Frames left in the current tile move; moveFrames is its total and the divisor of the
     * interpolation.
     */
    public int moveTimer;
    public int moveFrames;
    /**
     * The start of the interpolated move; toZ is its end height, while the end X and Y come from
     * the current tile.
     */
    public float fromX;
    public float fromY;
    public float fromZ;
    public float toZ;
    public boolean alerted;
    public boolean lunging;
    /**
     * Cooldown between guard attacks, set to 20 after each one.
     */
    public int attackTimer;
    public int bombTimer;
    public int removeTimer;
    /**
     * Flat row, col pairs; patrolIndex is always even.
     */
    public int[] patrol;
    public int patrolIndex;
    /**
     * Reused by buildMesh every frame, so it is allocated only when the model grows.
     */
    public short[] meshBuffer;
    /**
     * Rebuilt only when angle differs from turnAngle.
     */
    public Transform3D facingTurn;
    public short turnAngle;
    public Vector3 point = new Vector3();

    /**
     * Fields are read in the record's order, and init runs last because it needs the script,
     * scriptKeys, the model and the world.
     */
    public Creature(Level world, DataInputStream in) throws Exception {
        this.world = world;
        id = in.readInt();
        kind = in.readByte();
        typeId = in.readByte();
        typeIndex = in.readShort();
        startRow = in.readByte();
        startCol = in.readByte();
        startFacing = in.readByte();
        startHealth = in.readByte();
        height = in.readShort();
        heightVal = in.readShort();
        flags = in.readByte();
        markers = new byte[in.readByte()];
        in.readFully(markers);
        for (int i = 0; i < 4; i++) {
            hitBox[i] = in.readFloat();
        }
        for (int i = 0; i < 4; i++) {
            scaledBox[i] = in.readFloat();
        }
        script = new ScriptData(in);
        // trigger overwrites fired keys with -1, so this copy lets init put them back on reset.
        scriptKeys = new byte[script.keys.length];
        System.arraycopy(script.keys, 0, scriptKeys, 0, scriptKeys.length);
        if (kind >= 14) {
            // world.hero must already be set when this record is read; otherwise hero stays null
            // and guardAi is skipped.
            hero = world.hero;
        }
        loadModel(typeIndex);
        // Zero when the actor type resolves no model.
        vertexCount = model != null ? model.frames.length : 0;
        init();
    }

    // Four corners of a flat quad centred on (x, y) at height z, in the order the quad buffers take.
    public static void fillQuad(short[] out, float x, float y, float z, float w, float h) {
        float hw = w * 0.5f;
        float hh = h * 0.5f;
        // Example: x=10, y=0, z=5, w=4 and h=2 give (8,-1,5), (8,1,5), (12,-1,5) and (12,1,5);
        // each value is truncated to short.
        out[0] = (short) (x - hw); out[1] = (short) (y - hh); out[2] = (short) z;
        out[3] = (short) (x - hw); out[4] = (short) (y + hh); out[5] = (short) z;
        out[6] = (short) (x + hw); out[7] = (short) (y - hh); out[8] = (short) z;
        out[9] = (short) (x + hw); out[10] = (short) (y + hh); out[11] = (short) z;
    }

    public static String getStateName(byte state) {
        // Negative or too-large values fall back to IDLE.
        return state >= 0 && state < STATE_NAMES.length ? STATE_NAMES[state] : STATE_NAMES[0];
    }

    /**
     * Resets every runtime field to the record's start values, so reset can replay the actor from
     * scratch.
     */
    private void init() {
        tileX = startRow;
        tileY = startCol;
        facing = startFacing;
        angle = PathFinder.angleOf(facing);
        health = startHealth;
        visible = (flags & FLAG_VISIBLE) != 0;
        alive = (flags & FLAG_ALIVE) != 0;
        state = 0;
        stateTimer = 0;
        deltaX = 0;
        deltaY = 0;
        moveTimer = 0;
        climbState = 0;
        climbTarget = null;
        pushState = 0;
        pushedCreature = null;
        path = null;
        pendingKey = 0;
        inputLocked = false;
        alerted = false;
        lunging = false;
        attackTimer = 0;
        bombTimer = 0;
        removeTimer = 0;
        wasTouching = false;
        System.arraycopy(scriptKeys, 0, script.keys, 0, scriptKeys.length);
        if (script.type == 16) {
            // patrol refers to the payload array itself, with no copy made.
            patrol = (int[]) script.payload;
        }
        patrolIndex = 0;
        snapToTile();
    }

    private void snapToTile() {
        // The column gives world X and the row gives world Y; the height comes from the level at
        // that point.
        posX = world.columnToWorldX(tileY);
        posY = world.rowToWorldY(tileX);
        posZ = world.heightAt(posX, posY);
    }

    // ---- flags and questions the level asks ----

    public final boolean canBePushed() {
        // Only kinds 5 and 7 can be pushed, and not while still sliding from a previous push.
        return alive && visible && (kind == 5 || kind == 7) && moveTimer == 0;
    }

    public final boolean hasMarker(byte marker) {
        for (int i = 0; i < markers.length; i++) {
            if (markers[i] == marker) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasSolidBounds() { return (flags & FLAG_SOLID) != 0; }
    public final boolean isFacing(int arg) { return facing == arg; }
    public final boolean isActive() { return alive && visible; }
    public final boolean isAirborne() { return alive && (flags & FLAG_AIRBORNE) != 0; }
    public final boolean isAnimatable() { return alive && model != null; }
    public final boolean isDead() { return !alive; }
    public final boolean isFloating() { return alive && (flags & FLAG_FLOATING) != 0; }
    public final boolean isGrabbable() { return isActive() && (flags & FLAG_GRABBABLE) != 0; }
    public final boolean isInState(int s) { return state == s; }
    public final boolean isSelectable() { return ValueReader.isSelectable(kind); }
    public final boolean isStatic() { return (flags & FLAG_STATIC) != 0; }

    public final boolean isAtTarget() {
        // An actor whose script is not type 15 counts as at its target; type 15 keeps the goal as
        // a [row, col] payload.
        if (script == null || script.type != 15) {
            return true;
        }
        int[] target = (int[]) script.payload;
        return alive && tileX == target[0] && tileY == target[1];
    }

    public final String getIdleState() {
        return STATE_NAMES[0];
    }

    public final int getMoveSpeed() {
        // This is the number of frames per tile step, so a smaller value is faster: 3 while
        // lunging, 8 for kinds 14 and up, 5 otherwise.
        if (lunging) {
            return 3;
        }
        return kind >= 14 ? 8 : 5;
    }

    // ---- states ----

    public final void changeState(String name, boolean loop) {
        // A linear search by name; an unknown name changes nothing.
        for (byte s = 0; s < STATE_NAMES.length; s++) {
            if (STATE_NAMES[s].equals(name)) {
                state = s;
                // A looping state gets timer 0 and stays. Otherwise timedFrames applies: "HIT"
                // gives 10 frames, after which update sets state 0.
                stateTimer = loop ? 0 : timedFrames(s);
                return;
            }
        }
    }

    private static int timedFrames(byte s) {
        switch (s) {
            case STATE_HIT:
            case STATE_ATTACK:
            case 11:
                // Covers HIT, ATTACK and TALK; the remaining states are untimed.
                return 10;
            case STATE_DIE:
                return 15;
        }
        return 0;
    }

    public final boolean setState(String name) {
        changeState(name, false);
        // True only for a timed state: "HIT" gives true and "WALK" gives false. An unknown name
        // leaves stateTimer as it was.
        return stateTimer > 0;
    }

    public final void setFacing(byte dir) {
        facing = dir;
        angle = PathFinder.angleOf(dir);
    }

    public final void saveFacing() { savedFacing = facing; }
    public final void restoreFacing() { setFacing(savedFacing); }

    public final void faceHero() {
        Creature h = world.hero;
        if (h != null && h != this && (h.tileX != tileX || h.tileY != tileY)) {
            int dr = h.tileX - tileX;
            int dc = h.tileY - tileY;
            // The larger axis wins and ties go to the row. Example: dr=2 and dc=1 face along (2,
            // 0).
            if (Math.abs(dr) >= Math.abs(dc)) {
                dc = 0;
            } else {
                dr = 0;
            }
            setFacing(PathFinder.directionOf(dr, dc));
        }
    }

    public final void setInputLocked(boolean locked) { inputLocked = locked; }

    public final void loadModel(int type) {
        typeIndex = type;
        model = world.actorTypes[type].resolve(this);
    }

    // ---- appearing, vanishing, dying ----

    private void setPresent(boolean present) {
        // Called before and after a change to position or visibility, so the level's occupancy
        // follows the actor.
        world.refreshOccupancy(this, false);
        if (present) {
            world.refreshOccupancy(this, true);
        }
    }

    public final void setVisible(boolean on) {
        visible = on;
        setPresent(isActive());
    }

    public final void toggleVisible() { setVisible(!visible); }

    public final void setAlive(boolean on) {
        alive = on;
        setPresent(isActive());
    }

    public final void toggleAlive() { setAlive(!alive); }

    public final void disappear() {
        // Unlike die, this sets no state, timer, sound or script.
        visible = false;
        alive = false;
        path = null;
        setPresent(false);
    }

    public final void die() {
        // The guard makes repeat calls harmless, so KEY_DIE fires once per life.
        if (!alive) {
            return;
        }
        alive = false;
        path = null;
        changeState("DIE", false);
        // Matches DIE's 15 frames, so update removes the actor as its death state ends.
        removeTimer = 15;
        if (kind >= 14) {
            world.game.audio.playTrack(GameContext.soundKill);
        }
        trigger(KEY_DIE);
    }

    // Returns true when the hit kills the actor.
    public final boolean takeHit() {
        if (!alive || !visible) {
            return false;
        }
        // A selectable actor spends one unit of the game's slot 0 to survive a hit; with none left
        // it dies.
        if (isSelectable()) {
            world.game.moveCounts[1]++;
            if (world.game.hasEnough(0, 1)) {
                world.game.adjustHealth(0, -1);
                changeState("HIT", false);
                LQMIDlet.vibrate(100);
                return false;
            }
            world.game.hintCounts[1]++;
            die();
            return true;
        }
        if (kind == 20) {
            // Example: health 10 goes to 6, then 2, then -2, which is clamped to 0 and kills on
            // the third hit.
            health -= 4;
            changeState("HIT", false);
            if (health > 0) {
                return false;
            }
            health = 0;
            die();
            return true;
        }
        // These die in one hit; every other kind ignores the hit.
        if (kind == 18 || kind == 21 || isFloating()) {
            die();
            return true;
        }
        return false;
    }

    // ---- scripts ----

    public final void trigger(byte key) {
        MotionPlayer scriptPlayer = world.game.scriptPlayer;
        if (scriptPlayer == null || script == null || !script.hasKey(key)) {
            return;
        }
        int idx = 0;
        // This relies on hasKey having matched an entry in script.keys.
        while (script.keys[idx] != key) {
            idx++;
        }
        if (script.conditionsMet(key, scriptPlayer)) {
            // The key is consumed, so the primary entry runs once until reset restores it.
            script.keys[idx] = -1;
            enqueue(scriptPlayer, script.primaryTable, idx);
        } else if (key != KEY_ALWAYS) {
            enqueue(scriptPlayer, script.secondaryTable, idx);
        }
    }

    private void enqueue(MotionPlayer scriptPlayer, FrameTable table, int idx) {
        // Entries with no payloads and no frame are skipped, leaving scriptPlayer untouched.
        if (table.payloads[idx].length > 0 || table.frames[idx] != null) {
            scriptPlayer.enqueue(table, idx, this);
        }
    }

    public final void wake() {
        wasTouching = true;
        // The boss, kind 20, becomes the selected actor only once, with its sound.
        if (kind == 20 && alive && world.selectedActor != this) {
            world.selectedActor = this;
            world.game.audio.playTrack(GameContext.soundBoss);
        }
        if (kind >= 14) {
            alerted = true;
        }
        trigger(KEY_TOUCH);
    }

    public final void reset() {
        init();
        trigger(KEY_START);
    }

    // ---- moving ----

    public final void placeAt(int row, int col) {
        // This is a teleport: any step in progress is cancelled and the actor lands exactly on the
        // tile.
        setPresent(false);
        tileX = row;
        tileY = col;
        moveTimer = 0;
        deltaX = 0;
        deltaY = 0;
        snapToTile();
        setPresent(isActive());
        // A kind 9 actor moved onto its type 15 target plays the switch sound.
        if (kind == 9 && isAtTarget()) {
            world.game.audio.playTrack(GameContext.soundSwitch);
        }
    }

    public final void setDestination(int row, int col) {
        // Cleared first, so after findPath a null or empty path means no route and the state stays
        // as it was.
        path = null;
        world.findPath(this, tileX, tileY, row, col);
        if (path != null && !path.isEmpty()) {
            // MOVE loops until finishStep finds the path used up.
            changeState("MOVE", true);
        }
    }

    public final void setPatrol(int[] args) {
        // The first argument is skipped; the rest are copied as row, col pairs.
        patrol = new int[args.length - 1];
        System.arraycopy(args, 1, patrol, 0, patrol.length);
        patrolIndex = 0;
        path = null;
    }

    public final void startLunge(short row, short col) {
        if (!alive || kind != 21) {
            return;
        }
        // lunging shortens each step to 3 frames until the path runs out or stopMoving clears it.
        lunging = true;
        alerted = true;
        changeState("LUNGE", true);
        setDestination(row, col);
    }

    public final void stopMoving() {
        path = null;
        patrol = null;
        lunging = false;
    }

    public final void pressKey(int keyCode) {
        pendingKey = keyCode;
    }

    private void beginMove(int frames) {
        fromX = posX;
        fromY = posY;
        fromZ = posZ;
        moveFrames = frames;
        moveTimer = frames;
        angle = PathFinder.angleOf(facing);
    }

    // One tile in direction dir for the player: walking, pushing, pulling, climbing.
    public final boolean tryStep(byte dir, boolean pull) {
        // When pulling, the facing stays on the box being dragged.
        faceUnlessPulling(dir, pull);
        targetDir = dir;
        // The tables are swapped on purpose, because deltaX steps the row (tileX) and deltaY steps
        // the column.
        deltaX = PathFinder.DY[dir];
        deltaY = PathFinder.DX[dir];
        if (climbState == PUSHING_STATE) {
            if (!world.inBounds(tileX + deltaX, tileY + deltaY) || !world.canMove(this)) {
                return stopStep();
            }
            world.stepActor(this, deltaX, deltaY);
            return startStep(null);
        }
        if (pull) {
            // The box must be behind the actor, opposite the step, and the tile ahead must be in
            // bounds, open and unoccupied.
            Creature box = pushableAt(tileX - deltaX, tileY - deltaY);
            int row = tileX + deltaX;
            int col = tileY + deltaY;
            if (box == null || !world.inBounds(row, col) || world.tileSolid[row][col]
                    || world.hasWallBetween(row, col, deltaX, deltaY) || world.isTileBlocked(this, row, col)) {
                return stopStep();
            }
            pushedCreature = box;
            // Set before canMove, so the check treats the actor as dragging the box.
            pushState = PUSHING_STATE;
            if (!world.canMove(this)) {
                return stopStep();
            }
            world.stepActor(this, deltaX, deltaY);
            return startStep(box);
        }
        boolean pushing = world.tryMoveActor(this);
        // After tryMoveActor, zero deltas mean no step, and a true result is handled as a push of
        // pushedCreature.
        if (deltaX == 0 && deltaY == 0) {
            return stopStep();
        }
        if (pushing) {
            Creature other = pushedCreature;
            pushState = PUSHING_STATE;
            if (world.canMove(this)) {
                world.stepActor(this, deltaX, deltaY);
                return startStep(other);
            }
            pushState = 0;
            pushedCreature = null;
            // When the push is blocked, a grabbable box no taller than the actor is climbed
            // instead, without leaving the tile.
            if (other.isGrabbable() && other.heightVal <= height) {
                climbTarget = other;
                world.settleActor(this);
                beginMove(getMoveSpeed());
                // Example: ground 20 and heightVal 16 give toZ 36.
                toZ = world.heightAt(world.columnToWorldX(tileY), world.rowToWorldY(tileX)) + other.heightVal;
                changeState("CLIMB_UP", false);
                world.game.moveCounts[0]++;
                return true;
            }
            return stopStep();
        }
        if (!world.canMove(this)) {
            return stopStep();
        }
        world.stepActor(this, deltaX, deltaY);
        return startStep(null);
    }

    private void faceUnlessPulling(byte dir, boolean pull) {
        if (!pull) {
            setFacing(dir);
        }
    }

    private Creature pushableAt(int row, int col) {
        // Returns the first occupant other than this actor that can be pushed.
        ObjectStack occupants = world.occupantsAt(row, col);
        if (occupants == null) {
            return null;
        }
        for (int i = 0; i < occupants.size(); i++) {
            Creature other = (Creature) occupants.elementAt(i);
            if (other != this && other.canBePushed()) {
                return other;
            }
        }
        return null;
    }

    private boolean stopStep() {
        deltaX = 0;
        deltaY = 0;
        pushState = 0;
        pushedCreature = null;
        return false;
    }

    private boolean startStep(Creature moved) {
        beginMove(getMoveSpeed());
        // The end height comes from the current tile, plus climbTarget's height when climbState
        // equals PUSHING_STATE.
        toZ = climbState == PUSHING_STATE && climbTarget != null
                ? world.heightAt(world.columnToWorldX(tileY), world.rowToWorldY(tileX)) + climbTarget.heightVal
                : world.heightAt(world.columnToWorldX(tileY), world.rowToWorldY(tileX));
        if (moved != null) {
            // The box gets the same frame count, so both arrive on the same frame; updateAi also
            // copies the timer to the box each frame.
            moved.beginMove(getMoveSpeed());
            moved.toZ = world.heightAt(world.columnToWorldX(moved.tileY), world.rowToWorldY(moved.tileX));
            world.game.moveCounts[2]++;
            world.game.audio.playTrack(GameContext.soundPushbox);
        }
        if (isSelectable()) {
            world.game.moveCounts[0]++;
        }
        // Only an idle actor switches to WALK or PUSH, so a running timed state such as HIT is
        // kept.
        if (state == 0) {
            changeState(moved != null ? "PUSH" : "WALK", true);
        }
        return true;
    }

    // Follows the path one tile; false when the next tile is taken.
    private boolean followPath() {
        int[] next = (int[]) path.pop();
        int dr = next[0] - tileX;
        int dc = next[1] - tileY;
        // A path point that is not one tile away abandons the whole path.
        if (Math.abs(dr) + Math.abs(dc) != 1) {
            path = null;
            return false;
        }
        setFacing(PathFinder.directionOf(dr, dc));
        Creature h = world.hero;
        // A living hero on the next tile also stops the path rather than stepping into it.
        if (h != this && h.alive && h.tileX == next[0] && h.tileY == next[1]) {
            path = null;
            return false;
        }
        if (world.tileSolid[next[0]][next[1]] || world.hasWallBetween(next[0], next[1], dr, dc)
                || world.isTileBlocked(this, next[0], next[1])) {
            path = null;
            return false;
        }
        deltaX = dr;
        deltaY = dc;
        world.stepActor(this, dr, dc);
        return startStep(null);
    }

    private void finishStep() {
        // The box is captured before the fields are cleared, so it can be snapped to its tile.
        Creature moved = pushState == PUSHING_STATE ? pushedCreature : null;
        deltaX = 0;
        deltaY = 0;
        pushState = 0;
        pushedCreature = null;
        if (moved != null) {
            moved.snapToTile();
            if (moved.kind == 9 && moved.isAtTarget()) {
                world.game.audio.playTrack(GameContext.soundSwitch);
            }
        }
        // Walk, push and climb states end with the step; MOVE ends only when the path is used up.
        if (state == 2 || state == 3 || state == 4 || state == 5 || ((path == null || path.isEmpty()) && state == STATE_MOVE)) {
            state = 0;
        }
        // Only the focus actor fires KEY_REACH on the actors sharing its tile and takes a hit on a
        // dangerous tile.
        if (this == world.game.getFocusSprite()) {
            ObjectStack occupants = world.occupantsAt(tileX, tileY);
            for (int i = 0; occupants != null && i < occupants.size(); i++) {
                Creature other = (Creature) occupants.elementAt(i);
                if (other != this) {
                    other.wasTouching = true;
                    other.trigger(KEY_REACH);
                }
            }
            if (world.isTileDangerous(tileX, tileY)) {
                takeHit();
            }
        }
        // Clearing the path here lets KEY_ARRIVE fire once per route.
        if (path != null && path.isEmpty()) {
            path = null;
            lunging = false;
            trigger(KEY_ARRIVE);
        }
    }

    // ---- per frame ----

    public final void updateAi() {
        GameContext game = world.game;
        if (moveTimer > 0) {
            moveTimer--;
            // Example: with moveFrames 5, the first frame has moveTimer 4 and t 0.2, and the last
            // has t 1.0, so the position lands exactly on the tile.
            float t = (float) (moveFrames - moveTimer) / moveFrames;
            float tx = world.columnToWorldX(tileY);
            float ty = world.rowToWorldY(tileX);
            posX = fromX + (tx - fromX) * t;
            posY = fromY + (ty - fromY) * t;
            posZ = fromZ + (toZ - fromZ) * t;
            Creature moved = pushState == PUSHING_STATE ? pushedCreature : null;
            if (moved != null) {
                moved.moveTimer = moveTimer;
                moved.posX = moved.fromX + (world.columnToWorldX(moved.tileY) - moved.fromX) * t;
                moved.posY = moved.fromY + (world.rowToWorldY(moved.tileX) - moved.fromY) * t;
            }
            if (moveTimer == 0) {
                finishStep();
            }
            // No input, path or AI runs until the move ends.
            return;
        }
        if (!alive) {
            return;
        }
        if (pendingKey != 0) {
            int key = pendingKey;
            pendingKey = 0;
            // -5 places a bomb. Other codes are matched as 16 << (key - 48) against each
            // direction's flag; for example, 50 gives 64.
            if (key == -5) {
                placeBomb();
            } else {
                for (byte dir = 0; dir < 4; dir++) {
                    if (PathFinder.DIR_FLAGS[dir][1] == 16 << (key - 48)) {
                        tryStep(dir, false);
                    }
                }
            }
            return;
        }
        if (path != null && !path.isEmpty()) {
            // A selectable actor that is not run by a script drops its path once the player can
            // control it.
            if (!game.scriptPlayer.contains(this) && isSelectable() && game.canSelect(this)) {
                path = null;
            } else {
                followPath();
                return;
            }
        }
        if (game.canSelect(this)) {
            if (!inputLocked) {
                playerInput();
            }
        } else if (kind >= 14 && hero != null && game.gameView.isPlaying() && game.gameView.isReady()) {
            guardAi();
        }
        // Once idle, the actor is released from the script player so that scripts waiting on it
        // can go on.
        if (game.scriptPlayer.contains(this) && stateTimer == 0 && moveTimer == 0 && (path == null || path.isEmpty())) {
            game.scriptPlayer.remove(this);
        }
    }

    private void playerInput() {
        if (Input.isPressed(FIRE_KEYS) && world.game.hasEnough(1, 1) && !world.bombPlaced) {
            placeBomb();
            return;
        }
        // The first held direction in the order 0 to 3 wins.
        for (byte dir = 0; dir < 4; dir++) {
            if (Input.isDirectionHeld(dir)) {
                // A pull needs fire held, a pushable box directly ahead and a step opposite the
                // facing, which backs away dragging the box.
                boolean pull = Input.isHeld(FIRE_KEYS) && pushableAt(tileX + PathFinder.DY[facing], tileY + PathFinder.DX[facing]) != null
                        && dir == PathFinder.reverse(facing);
                tryStep(dir, pull);
                return;
            }
        }
    }

    private void placeBomb() {
        // Only one bomb may exist at a time, and each one costs a unit of slot 1.
        if (world.bombPlaced || !world.game.hasEnough(1, 1)) {
            return;
        }
        world.placeBomb(tileX, tileY, world.heightAt(posX, posY));
        world.game.adjustHealth(1, -1);
        // update counts this down on the actor that placed the bomb, then explodes at the stored
        // bomb position.
        bombTimer = 60;
    }

    private boolean sees(Creature target) {
        int dr = target.tileX - tileX;
        int dc = target.tileY - tileY;
        // The target must share a row or column, be at most SIGHT tiles away and not be on the
        // same tile; one of dr and dc is zero, so dr + dc is the distance.
        if ((dr != 0 && dc != 0) || Math.abs(dr + dc) > SIGHT || (dr == 0 && dc == 0)) {
            return false;
        }
        int sr = dr == 0 ? 0 : (dr > 0 ? 1 : -1);
        int sc = dc == 0 ? 0 : (dc > 0 ? 1 : -1);
        // Tiles between the two are checked, excluding the target's. Example: dc=3 checks the
        // tiles at c+1 and c+2.
        for (int r = tileX + sr, c = tileY + sc; r != target.tileX || c != target.tileY; r += sr, c += sc) {
            if (world.tileSolid[r][c]) {
                return false;
            }
        }
        return !world.isLineBlocked(tileX, tileY, target.tileX, target.tileY);
    }

    private void guardAi() {
        if (attackTimer > 0) {
            attackTimer--;
        }
        // The boss only wakes on sight, and no guard acts while the hero is dead.
        if (kind == 20 || !hero.alive) {
            if (kind == 20 && alive && world.selectedActor != this && sees(hero)) {
                wake();
            }
            return;
        }
        int dist = Math.abs(hero.tileX - tileX) + Math.abs(hero.tileY - tileY);
        // An adjacent hero in sight is attacked at most once every 20 frames.
        if (dist == 1 && sees(hero)) {
            faceHero();
            if (attackTimer == 0) {
                changeState("ATTACK", false);
                attackTimer = 20;
                hero.takeHit();
            }
            return;
        }
        if (sees(hero)) {
            if (!alerted) {
                alerted = true;
                world.game.audio.playTrack(GameContext.soundDetected);
                trigger(KEY_SEEN);
            }
            setDestination(hero.tileX, hero.tileY);
        } else if (alerted && (path == null || path.isEmpty())) {
            alerted = false;
        } else if (!alerted && patrol != null && patrol.length >= 2 && (path == null || path.isEmpty())) {
            int row = patrol[patrolIndex];
            int col = patrol[patrolIndex + 1];
            if (row == tileX && col == tileY) {
                // An odd trailing value is ignored. Example: length 6 cycles 0, 2, 4, 0, and
                // length 5 cycles over indices 0 and 2.
                patrolIndex = (patrolIndex + 2) % (patrol.length - patrol.length % 2);
                row = patrol[patrolIndex];
                col = patrol[patrolIndex + 1];
            }
            setDestination(row, col);
        }
        if (path != null && !path.isEmpty()) {
            followPath();
        }
    }

    public final void update() {
        if (stateTimer > 0 && --stateTimer == 0) {
            state = 0;
        }
        // The bomb belongs to the placer's timer, so the explosion happens inside that actor's
        // update.
        if (bombTimer > 0 && --bombTimer == 0) {
            world.bombPlaced = false;
            world.explode(world.bombPosition[0], world.bombPosition[1], world.bombPosition[2]);
        }
        if (removeTimer > 0 && --removeTimer == 0) {
            setPresent(false);
            // Removed boxes (kinds 5 and 7) are also hidden.
            if (kind == 5 || kind == 7) {
                visible = false;
            }
            world.game.onSpriteRemoved(this);
        }
        if (script != null && script.hasKey(KEY_ALWAYS) && world.game.scriptPlayer.isIdle()) {
            trigger(KEY_ALWAYS);
        }
        // Dying actors are still drawn while removeTimer counts down.
        if (visible && model != null && (alive || removeTimer > 0)) {
            // The mesh is built at the origin, so turn can rotate it before adding the position.
            meshBuffer = model.buildMesh(0, 0, 0, meshBuffer);
            turn(meshBuffer, model.frames.length);
            world.renderer.renderItemBytes(meshBuffer, model.indices, null, world.actorTypes[typeIndex].kind);
        }
    }

    // the model turned to the actor's angle and moved to where it stands
    private void turn(short[] mesh, int count) {
        // The transform is rebuilt only when the angle changes, since facing changes far less
        // often than frames run.
        if (facingTurn == null || turnAngle != angle) {
            facingTurn = Assets.newTransform();
            facingTurn.rotateZ(angle);
            turnAngle = angle;
        }
        for (int i = 0; i < count * 3; i += 3) {
            point.set(mesh[i], mesh[i + 1], mesh[i + 2]);
            point.transform(facingTurn);
            mesh[i] = (short) (point.x + posX);
            mesh[i + 1] = (short) (point.y + posY);
            mesh[i + 2] = (short) (point.z + posZ);
        }
    }

    public final void submitRender(Visitor visitor) {
        visitor.visitObject(this);
    }

    // Its dot on the radar around (x, y), segment pixels a tile, within radius.
    public final void drawOnRadar(Graphics g, Image[] icons, int x, int y, int segment, int radius) {
        Creature center = world.hero;
        int dx = (tileY - center.tileY) * segment;
        // Example: with segment 4, an actor one row past the hero gets dy=-4 and is drawn 4 pixels
        // above the centre.
        int dy = (center.tileX - tileX) * segment;
        // The cut-off is circular. Example: segment 4 and radius 10 hide an actor 2 rows and 2
        // columns away, because 128 > 100.
        if (dx * dx + dy * dy > radius * radius) {
            return;
        }
        // Icon 0 is the hero, 2 an alerted actor and 1 any other.
        int icon = this == center ? 0 : (alerted ? 2 : 1);
        if (icons != null && icon < icons.length && icons[icon] != null) {
            g.drawImage(icons[icon], x + dx, y + dy, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            // Without the icon, a 3-by-3 square is drawn, green for the hero and red for the rest.
            g.setColor(icon == 0 ? 0x00ff00 : 0xff0000);
            g.fillRect(x + dx - 1, y + dy - 1, 3, 3);
        }
    }
}
