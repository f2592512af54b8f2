/*
 * Holds one loaded tile map and everything that lives on it: terrain data read by load, per-cell
 * occupant lists and blocked-side flags kept in step with creature footprints, the creature array,
 * and short-lived effects such as footprints, blast impacts, falling drops, spike bursts and hit
 * animations. load must run first: it reads map, textures, actor types and creatures from one
 * stream, sizes the TrackGroups renderer and ends in rebuildGrid, which reset also calls to clear
 * and re-mark every grid. Movement goes through canMove or tryMoveActor, then claimTargetTile to
 * reserve the destination, then stepActor, moveActor or settleActor to change tile coordinates and
 * re-mark occupancy. Each frame, update advances tiles, actors and effects and queues render
 * items, and render draws them. Tile coordinates are (row, column): a creature's tileX indexes
 * rows and maps to world Y, and tileY indexes columns and maps to world X.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import zewq.LQMIDlet;

public final class Level {
    /**
     * Model paths read by load; the frame count of each model loaded from these paths is added to
     * the renderer's vertex budget for texture slot A.
     */
    public static String modelPathT1 = "/res/com_T1.lq3d";

    public static String modelPathT2 = "/res/com_T2.lq3d";

    public static String bombModelPath = "/res/zdzd.lq3d";
    public static String spikeModelPath = "/res/DC.lq3d";

    public Animation terrainModelT1;
    public Animation terrainModelT2;
    public Animation bombModel;

    public Animation spikeModel;
    public Animation waterModel;

    public short[] tileIndicesA;
    public short[] tileIndicesB;

    /**
     * Mesh buffers returned by buildMesh and passed back into the next buildMesh call;
     * spikeVertices is shared by updateSpikes and the type-1 branch of updateSpells.
     */
    public short[] bombVertices;
    public short[] spikeVertices;
    public short[] dropVertices;

    /**
     * load reads the rest of the stream only when this is 0; for any other value the map stays
     * empty, so hasMap is false.
     */
    public int formatVersion;
    public byte mapRows;
    public byte mapCols;
    public byte tileWidth;
    public byte tileHeight;
    /**
     * Plane normal per cell, read from the stream only for tiles that are not flat, and used by
     * heightAt to solve for height.
     */
    public float[][][] tileNormals;
    /**
     * Index into tileDefs per cell; a negative value means the cell has no tile, and most lookups
     * test for that before indexing tileDefs.
     */
    public short[][] tileTypes;
    /**
     * Derived in rebuildGrid from each tile definition's isSolid; setTileType does not refresh it,
     * so it only reflects a changed type after the next rebuildGrid.
     */
    public boolean[][] tileSolid;
    public KeyframeAnimation[] tileDefs;
    /**
     * Scanned by explode for creatures near a blast; cleared by rebuildGrid.
     */
    public ObjectStack movingObjects = new ObjectStack();

    /**
     * Twelve encoded values per cell from load; heightAt treats the first three as a point on the
     * tile's plane, and the third alone as the height of a flat tile.
     */
    public short[][][] tileVertices;
    // Per tile: sides 0..5 for the footprint layer, 6..11 for the same sides of the grid layer.
    public boolean[][][] tileBlockedSides;
    /**
     * Every creature whose footprint covers the cell, kept by markFootprint through setOccupant,
     * which never adds the same creature twice to one cell.
     */
    public ObjectStack[][] tileOccupants;
    public boolean[][] tileFlat;

    /**
     * World coordinates of the map's minimum corner; load centres the map on the world origin, so
     * 10 columns of width 40 give originX = -200.
     */
    public float originX;
    public float originY;
    /**
     * Map extent as {minX, minY, maxX, maxY}, filled by load.
     */
    public float[] mapBounds = {0.0f, 0.0f, 0.0f, 0.0f};
    public Texture2[] textures;
    public FieldInfo[] actorTypes;
    public Creature[] actors;
    /**
     * Cleared to false at the start of every update.
     */
    public boolean[] actorUpdated;
    public SpatialGrid spatialGrid;
    public Creature hero;
    public Creature selectedActor;

    public TrackGroups renderer;
    public GameContext game;

    /**
     * One reservation per cell, set by claimTargetTile while a creature moves in and cleared by
     * releaseTargetTile; isTileBlocked treats an active, solid reserving creature other than the
     * mover as a blocker.
     */
    public Creature[][] tileOccupant;
    /**
     * Spike state per cell: 0 means idle, armSpikes sets 1, and updateSpikes counts each frame up
     * to 31, where it stays; any value above 30 makes isTileDangerous report the cell.
     */
    public byte[][] spikeTimer;
    /**
     * Height recorded when the cell's spikes were armed; updateSpikes draws relative to it.
     */
    public short[][] spikeBaseZ;

    /**
     * Bomb as {row, column, height}, meaningful only while bombPlaced is true.
     */
    public short[] bombPosition = {0, 0, 0};
    public boolean bombPlaced = false;
    /**
     * Scratch vertex buffer for one blast quad in drawImpacts.
     */
    public short[] impactTmp = new short[12];

    /**
     * Accumulates update ticks; every time it passes 100, the tile definitions advance one step
     * and 100 is subtracted.
     */
    public int tickCounter;

    public Transform3D renderState = Assets.newTransform();

    /**
     * firstActorIndex and actorCount select the slice of actors that hasFreeSlots counts.
     */
    private int firstActorIndex;
    private int actorCount;

    /**
     * Entries are {worldX, worldY, worldZ, age}; updateFootprints draws each for ages 0 to 11 and
     * drops it at age 12.
     */
    public ObjectStack footprints = new ObjectStack(20);

    /**
     * Entries are {row, column, height, frame}; drawImpacts removes an entry once frame reaches
     * the length of GameContext.blastTexCoords.
     */
    public ObjectStack impacts = new ObjectStack(10);

    /**
     * int[] entries {x, y, z, animator value}; render translates the hit mesh by the first three
     * values and keeps the animation position in the fourth.
     */
    public ObjectStack hitEffects = new ObjectStack(10);

    /**
     * Entries are {row, column, height, counter, type}; updateSpells reads the counter as fall
     * speed for type 0 and as a frame count for type 1.
     */
    public ObjectStack spells = new ObjectStack(10);

    private Mesh3D hitEffectMesh;
    private Transform3D hitEffectTransform;
    private Interpolator hitEffectAnimator;

    public byte textureSlotA;
    public byte textureSlotB;
    public byte textureSlotC;
    public byte textureSlotD;
    public byte textureSlotE;
    public byte textureSlotF;
    public byte textureSlotG;
    public byte textureSlotH;
    public byte textureSlotI;

    /**
     * Read from the stream and passed to every KeyframeAnimation read and advance call.
     */
    public short tileSizeParamA;
    public short tileSizeParamB;

    /**
     * Created on the first findPath call that finds a loaded map.
     */
    public PathFinder pathFinder;
    /**
     * Decides whether the creature's step of (deltaX, deltaY) may start. While pushing, the pushed
     * creature's cell plus the delta is tested instead. Box kinds, and any creature with a
     * pushedCreature, need isSolidForHero at the target; a static non-pushing creature passes at
     * once, and others fail on a solid tile. A free cell passes, and a creature with climbState
     * equal to PUSHING_STATE switches to CLIMB_DN. A blocked cell still passes for such a creature
     * if its first grabbable occupant is at most 20 higher: climb target height 30 against 45
     * gives 50 >= 45, so true.
     */
    public final boolean canMove(Creature creature) {
        Creature targetActor;
        // A pushed creature that refuses to be pushed stops the whole move, before any cell is
        // looked at.
        if (creature.pushedCreature != null && !creature.pushedCreature.canBePushed()) {
            return false;
        }
        targetActor = creature;
        if (creature.pushState == Creature.PUSHING_STATE && creature.pushedCreature != null) {
            targetActor = creature.pushedCreature;
        }
        int targetX = targetActor.tileX + creature.deltaX;
        int targetY = targetActor.tileY + creature.deltaY;
        if (!inBounds(targetX, targetY)) {
            return false;
        }
        // Pushers and boxes may only enter cells where isSolidForHero holds, which excludes the
        // placed bomb's cell.
        if (creature.pushedCreature != null || ValueReader.isBoxKind(creature.kind)) {
            if (!isSolidForHero(targetX, targetY)) {
                return false;
            }
        } else if (targetActor.isStatic()) {
            return true;
        } else if (tileSolid[targetX][targetY]) {
            return false;
        }
        if (!isCellBlocked(targetActor, targetX, targetY, creature.deltaX, creature.deltaY)) {
            if (creature.climbState == Creature.PUSHING_STATE && creature.isAnimatable()) {
                creature.changeState("CLIMB_DN", false);
            }
            return true;
        }
        // The target is in bounds here, so occupantsAt returns a list rather than null.
        if (creature.climbState == Creature.PUSHING_STATE) {
            ObjectStack occupants = occupantsAt(targetX, targetY);
            int sz = occupants.size();
            for (int i = 0; i < sz; i++) {
                Creature other = (Creature) occupants.elementAt(i);
                if (other.isGrabbable()) {
                    if (creature.climbTarget.heightVal + 20.0f >= other.heightVal) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Reserves the destination cell for the creature and, while pushing, the pushed creature's
     * destination too. A zero delta does nothing, and an out-of-bounds creature destination also
     * skips the pushed creature. It must be paired with releaseTargetTile using the same delta
     * before tileX and tileY change, since both compute the cell from the current tile plus the
     * delta.
     */
    public final void claimTargetTile(Creature creature, int deltaX, int deltaY) {
        if (deltaX == 0 && deltaY == 0) {
            return;
        }
        if (inBounds(creature.tileX + deltaX, creature.tileY + deltaY)) {
            tileOccupant[creature.tileX + deltaX][creature.tileY + deltaY] = creature;
            if (creature.pushState == Creature.PUSHING_STATE && creature.pushedCreature != null
                    && inBounds(creature.pushedCreature.tileX + deltaX, creature.pushedCreature.tileY + deltaY)) {
                tileOccupant[creature.pushedCreature.tileX + deltaX][creature.pushedCreature.tileY + deltaY] = creature.pushedCreature;
            }
        }
    }

    /**
     * Undoes claimTargetTile for the same delta; moveActor and stepActor call it before adding the
     * delta to the tile coordinates, so it clears the same cells that were reserved.
     */
    public final void releaseTargetTile(Creature creature, int deltaX, int deltaY) {
        if (deltaX == 0 && deltaY == 0) {
            return;
        }
        if (inBounds(creature.tileX + deltaX, creature.tileY + deltaY)) {
            tileOccupant[creature.tileX + deltaX][creature.tileY + deltaY] = null;
            if (creature.pushState == Creature.PUSHING_STATE && creature.pushedCreature != null
                    && inBounds(creature.pushedCreature.tileX + deltaX, creature.pushedCreature.tileY + deltaY)) {
                tileOccupant[creature.pushedCreature.tileX + deltaX][creature.pushedCreature.tileY + deltaY] = null;
            }
        }
    }

    /**
     * Re-marks the creature's occupant lists and grid-layer sides (offset 6) as on or off; it does
     * nothing while climbState equals PUSHING_STATE, so a climbing creature leaves no marks.
     */
    public final void refreshOccupancy(Creature creature, boolean active) {
        if (creature.climbState == Creature.PUSHING_STATE) {
            return;
        }
        markFootprint(creature, active);
        markEdges(creature, 6, active);
    }

    /**
     * Clears the creature's existing marks, adds it to the occupant list of the cell under its
     * world position, sets grid side 6 there, then snaps it to that cell's centre and floor
     * height. With originX -200 and tileWidth 40, posX -130 gives column 1.75, cell 1, and snapped
     * posX -140. The position must lie inside mapBounds: the indices are not range-checked, and
     * the int cast truncates toward zero.
     */
    public final void placeOnGrid(Creature creature) {
        refreshOccupancy(creature, false);
        float row = toRow(creature.posY);
        float col = toColumn(creature.posX);
        int cellRow = (int) row;
        int cellCol = (int) col;
        setOccupant(creature, true, cellRow, cellCol);
        // Side 6 is the grid-layer counterpart of side 0, which isTileBlocked checks alongside
        // side 0.
        tileBlockedSides[cellRow][cellCol][6] = true;
        creature.posX = columnToWorldX(cellCol);
        creature.posY = rowToWorldY(cellRow);
        creature.posZ = heightAt(creature.posX, creature.posY);
        creature.dirty = true;
    }

    /**
     * Reverse of placeOnGrid: removes the creature from the cell under its world position and
     * clears side 6 there, then re-marks its footprint and edges, on only if the creature is
     * active.
     */
    public final void removeFromGrid(Creature creature) {
        float row = toRow(creature.posY);
        float col = toColumn(creature.posX);
        int cellRow = (int) row;
        int cellCol = (int) col;
        setOccupant(creature, false, cellRow, cellCol);
        tileBlockedSides[cellRow][cellCol][6] = false;
        refreshOccupancy(creature, creature.isActive());
    }

    /**
     * Ends a climb-style step: clears the creature's marks at its old cell, sets climbState to
     * PUSHING_STATE, applies and zeros the delta, and returns animatable creatures to idle. No
     * marks are set at the new cell, matching refreshOccupancy, which skips creatures in that
     * state.
     */
    public final void settleActor(Creature creature) {
        markFootprint(creature, false);
        markEdges(creature, 6, false);
        creature.climbState = Creature.PUSHING_STATE;
        creature.tileX += creature.deltaX;
        creature.tileY += creature.deltaY;
        creature.deltaY = 0;
        creature.deltaX = 0;
        if (creature.isAnimatable()) {
            creature.changeState(creature.getIdleState(), false);
        }
    }

    /**
     * Finishes a step that ends on the ground: drops the reservation, applies the delta, clears
     * any climb target and climb state, marks footprint and grid edges at the new cell, returns
     * animatable creatures to idle, and queues a footprint and spike arming there. It sets new
     * marks without clearing old ones, so callers that need the old cell cleared must do that
     * first.
     */
    public final void moveActor(Creature creature, int deltaX, int deltaY) {
        releaseTargetTile(creature, deltaX, deltaY);

        creature.tileX += deltaX;
        creature.tileY += deltaY;
        creature.climbTarget = null;
        creature.climbState = 0;

        markFootprint(creature, true);
        markEdges(creature, 6, true);
        if (creature.isAnimatable()) {
            creature.changeState(creature.getIdleState(), false);
        }
        // Marker and spike arming use the new tile and posZ, so they must follow the tile update.
        queueActorMarker(creature);
        armSpikesUnder(creature);
    }

    /**
     * Applies one tile step to a creature and, while pushing, to the creature it pushes.
     */
    public final void stepActor(Creature creature, int deltaX, int deltaY) {

        // climbState equal to PUSHING_STATE marks a creature standing on another. It looks for a
        // grabbable occupant at the new cell to stand on and lifts posZ by that occupant's
        // heightVal. If none is found it lands on the floor, resets the climb state and marks
        // itself on the grid again.
        if (creature.climbState == Creature.PUSHING_STATE) {
            creature.tileX += deltaX;
            creature.tileY += deltaY;
            creature.climbTarget = null;
            ObjectStack occupants = occupantsAt(creature.tileX, creature.tileY);
            int sz = occupants.size();
            for (int i = 0; i < sz; i++) {
                Creature other = (Creature) occupants.elementAt(i);
                if (other.isGrabbable()) {
                    creature.climbTarget = other;
                    creature.posZ = heightAt(creature.posX, creature.posY) + creature.climbTarget.heightVal;
                    break;
                }
            }
            if (creature.climbTarget == null) {
                creature.climbState = 0;
                creature.posZ = heightAt(creature.posX, creature.posY);
                markFootprint(creature, true);
                markEdges(creature, 6, true);
                if (creature.isAnimatable()) {
                    creature.changeState(creature.getIdleState(), false);
                }
            }
            queueActorMarker(creature);
            armSpikesUnder(creature);
            return;
        }

        // The release must come before the tile coordinates change; the old marks are cleared for
        // mover and pushed creature, both move, and both are marked again.
        releaseTargetTile(creature, deltaX, deltaY);
        markFootprint(creature, false);
        if (creature.pushState == Creature.PUSHING_STATE && creature.pushedCreature != null) {
            markFootprint(creature.pushedCreature, false);
        }
        markEdges(creature, 6, false);
        if (creature.pushState == Creature.PUSHING_STATE && creature.pushedCreature != null) {
            markEdges(creature.pushedCreature, 6, false);
        }

        creature.tileX += deltaX;
        creature.tileY += deltaY;
        if (creature.pushState == Creature.PUSHING_STATE && creature.pushedCreature != null) {
            creature.pushedCreature.tileX += deltaX;
            creature.pushedCreature.tileY += deltaY;
        }

        markFootprint(creature, true);
        if (creature.pushState == Creature.PUSHING_STATE && creature.pushedCreature != null) {
            markFootprint(creature.pushedCreature, true);
        }
        markEdges(creature, 6, true);

        queueActorMarker(creature);
        armSpikesUnder(creature);

        if (creature.pushState == Creature.PUSHING_STATE && creature.pushedCreature != null) {
            markEdges(creature.pushedCreature, 6, true);
            // A pushed creature that lands on a solid tile dies at once; its marks are still set
            // and a marker queued afterwards.
            if (tileSolid[creature.pushedCreature.tileX][creature.pushedCreature.tileY]) {
                creature.pushedCreature.die();
            }
            queueActorMarker(creature.pushedCreature);
            armSpikesUnder(creature.pushedCreature);
        }
    }

    /**
     * Only stores the game; nothing is usable until load has run.
     */
    public Level(GameContext game) {
        this.game = game;
    }

    /**
     * Does nothing until a map is loaded; otherwise it delegates to a lazily created PathFinder
     * bound to this level.
     */
    public final void findPath(Creature creature, int fromRow, int fromCol, int toRow, int toCol) {
        if (!hasMap()) {
            return;
        }
        if (pathFinder == null) {
            pathFinder = new PathFinder(this);
        }
        pathFinder.findPath(creature, fromRow, fromCol, toRow, toCol);
    }
    /**
     * Adds an age-0 footprint at the centre of the cell (tileX is the row, tileY the column), but
     * only where tileLeavesMarks allows it, with a height of 0.
     */
    private void queueFootprintAt(int tileX, int tileY) {
        if (!tileLeavesMarks(tileX, tileY)) {
            return;
        }
        short[] footprint = {(short) columnToWorldX(tileY), (short) rowToWorldY(tileX), 0, 0};
        footprints.addElement(footprint);
    }

    /**
     * Resets the cell's spike timer and hits every floating occupant. Victims are collected into a
     * separate Vector first, so the occupant scan is finished before any takeHit call runs.
     */
    public final void triggerOccupants(int tileX, int tileY) {
        Creature other;
        if (!inBounds(tileX, tileY)) {
            return;
        }
        spikeTimer[tileX][tileY] = 0;
        ObjectStack occupants = tileOccupants[tileX][tileY];
        Vector toRemove = new Vector(5);
        int sz = occupants.size();
        for (int i = 0; i < sz; i++) {
            other = (Creature) occupants.elementAt(i);
            if (other.isFloating()) {
                toRemove.addElement(other);
            }
        }
        sz = toRemove.size();
        for (int i = 0; i < sz; i++) {
            other = (Creature) toRemove.elementAt(i);
            other.takeHit();
        }
        toRemove.removeAllElements();
    }

    /**
     * Kind 5 creatures and creatures standing on another never arm spikes.
     */
    private void armSpikesUnder(Creature creature) {
        if (5 == creature.kind || null != creature.climbTarget) {
            return;
        }
        armSpikes(creature.tileX, creature.tileY, creature.posZ);
    }
    /**
     * Arms idle spikes at a cell whose tile definition reports isFrozen, recording the arming
     * height. A timer of 1 or more means already armed, so re-arming never restarts the animation;
     * cells with no tile are ignored.
     */
    private void armSpikes(int tileX, int tileY, float height) {
        if (!inBounds(tileX, tileY)) {
            return;
        }
        if (spikeTimer[tileX][tileY] >= 1
                || tileTypes[tileX][tileY] < 0
                || !tileDefs[tileTypes[tileX][tileY]].isFrozen()) {
            return;
        }
        spikeTimer[tileX][tileY] = 1;
        spikeBaseZ[tileX][tileY] = (short) height;
    }
    /**
     * A cell is dangerous once its spikes are fully up (timer above 30) or while any occupant
     * reports isAirborne; out-of-bounds cells never are.
     */
    public final boolean isTileDangerous(int tileX, int tileY) {
        Creature other;
        if (!inBounds(tileX, tileY)) {
            return false;
        }
        if (spikeTimer[tileX][tileY] > 30) {
            return true;
        }
        ObjectStack occupants = tileOccupants[tileX][tileY];
        int sz = occupants.size();
        for (int i = 0; i < sz; i++) {
            other = (Creature) occupants.elementAt(i);
            if (other.isAirborne()) {
                return true;
            }
        }
        return false;
    }
    /**
     * Draws one cell's spikes and advances their rise. The cell must be in bounds, as nothing here
     * checks it. While the timer is 1 to 30 the mesh sits 45 below the armed height, jumping up 15
     * on frames where the timer is a multiple of 3, and the timer advances; from 31 on it stays at
     * full height. With base 100, timer 3 draws at 70, timer 4 at 55, and timer 31 at 100.
     */
    public final void updateSpikes(int tileX, int tileY) {
        if (spikeTimer[tileX][tileY] < 1) {
            return;
        }
        float worldX = columnToWorldX(tileY);
        float worldY = rowToWorldY(tileX);
        float scale;
        if (spikeTimer[tileX][tileY] > 30) {
            scale = spikeBaseZ[tileX][tileY];
        } else {
            scale = spikeBaseZ[tileX][tileY] - 45.0f;
            if (spikeTimer[tileX][tileY] % 3 == 0) {
                scale += 15.0f;
            }
            spikeTimer[tileX][tileY]++;
        }
        spikeVertices = spikeModel.buildMesh((int) worldX, (int) worldY, (int) scale, spikeVertices);
        renderer.renderItemBytes(spikeVertices, spikeModel.indices, null, textureSlotA);
    }
    /**
     * Queues a footprint at the creature's exact world position. A creature standing on another
     * uses the leavesMarks flag of that creature's actor type; others use the flag of the tile
     * beneath them. Static creatures never leave one.
     */
    public final void queueActorMarker(Creature creature) {
        if (creature.isStatic()) {
            return;
        }
        boolean leavesMark;
        if (creature.climbState == Creature.PUSHING_STATE) {
            leavesMark = actorTypes[creature.climbTarget.typeIndex].leavesMarks();
        } else {
            leavesMark = tileLeavesMarks(creature.tileX, creature.tileY);
        }
        if (leavesMark) {
            short[] marker = {(short) creature.posX, (short) creature.posY, (short) creature.posZ, 0};
            footprints.addElement(marker);
        }
    }
    /**
     * Draws each footprint as a 50-unit quad 32 above its height, picking texture coordinates by
     * age / 3 (ages 0 to 11 give sets 0 to 3), then ages it. The index only advances when nothing
     * was removed, because removal shifts the next entry into slot i.
     */
    private void updateFootprints() {
        if (footprints.isEmpty()) {
            return;
        }
        float size = 50.0f;
        for (int i = 0; i < footprints.size();) {
            short[] footprint = (short[]) footprints.elementAt(i);
            if (footprint[3] >= 12) {
                footprints.removeElementAt(i);
            } else {
                Creature.fillQuad(GameContext.quadVertices, footprint[0], footprint[1], footprint[2] + 32, size, size);
                renderer.renderItemBytes(GameContext.quadVertices, GameContext.footprintTexCoords[footprint[3] / 3], null, textureSlotG);
                footprint[3]++;
                i++;
            }
        }
    }
    private boolean hasMap() {
        if (mapCols > 0 && mapRows > 0) {
            return true;
        }
        return false;
    }
    /**
     * Returns the cell's flat flag, and true when there is no map, the cell is out of bounds or it
     * holds no tile.
     */
    public final boolean isTileFlat(int tileX, int tileY) {
        if (hasMap() && inBounds(tileX, tileY) && tileTypes[tileX][tileY] >= 0) {
            return tileFlat[tileX][tileY];
        }
        return true;
    }
    /**
     * Height of the floor at a world point. It finds the cell (row from Y, column from X), returns
     * 0 for no map, no tile or an out-of-range cell, returns the stored height of flat tiles, and
     * otherwise solves the tile plane for z. The int cast truncates toward zero, so points just
     * below the minimum edge still map to row or column 0.
     */
    public final float heightAt(float worldX, float worldY) {
        float[] normal;
        float c;
        if (!hasMap()) {
            return 0.0f;
        }
        int row = (int) ((worldY - originY) / tileHeight);
        int col = (int) ((worldX - originX) / tileWidth);
        if (!inBounds(row, col) || tileTypes[row][col] < 0) {
            return 0.0f;
        }
        short[] heights = tileVertices[row][col];
        if (tileFlat[row][col]) {
            return heights[2];
        }
        // A plane whose normal has no z component cannot be solved for height, so 0 is returned.
        if ((c = (normal = tileNormals[row][col])[2]) == 0.0f) {
            return 0.0f;
        }
        // Solve the tile's plane equation for z at (worldX, worldY).
        float d = -((normal[0] * (float) heights[0]) + (normal[1] * (float) heights[1]) + (normal[2] * (float) heights[2]));
        // Worked case: normal (0, -1, 1) through point (0, 0, 10) gives d = -10, and at (0, 5) the
        // height is -(0 - 5 - 10) / 1 = 15.
        float h = (-((worldX * normal[0]) + (worldY * normal[1]) + 0.0f + d)) / c;
        return h;
    }
    /**
     * Reads the whole level from one stream in a fixed order: version, tile-definition parameters
     * and definitions, map size and per-cell data, texture slots and paths, actor types, optional
     * hero, creatures, then local models. After that it builds the renderer and hit-effect
     * resources and rebuilds the grids. Every field must be read in this order; a version other
     * than 0 stops reading at once.
     */
    public final void load(DataInputStream stream) throws Exception {
        this.formatVersion = stream.readInt();
        if (this.formatVersion != 0) {
            return;
        }

        tileSizeParamA = stream.readShort();
        tileSizeParamB = stream.readShort();

        int numAnimDefs = stream.readInt();
        tileDefs = new KeyframeAnimation[numAnimDefs];
        Tick.mark();
        for (int i = 0; i < numAnimDefs; i++) {
            tileDefs[i] = new KeyframeAnimation();
            tileDefs[i].read(stream, tileSizeParamA, tileSizeParamB);
        }
        Tick.mark();

        mapRows = stream.readByte();
        mapCols = stream.readByte();
        tileWidth = stream.readByte();
        tileHeight = stream.readByte();
        // Centres the map: 10 columns of width 40 give originX = -200, and mapBounds then runs
        // from -200 to 200 on X.
        originX = (-mapCols) * tileWidth * 0.5f;
        originY = (-mapRows) * tileHeight * 0.5f;
        mapBounds[0] = originX;
        mapBounds[1] = originY;
        mapBounds[2] = mapBounds[0] + (mapCols * tileWidth);
        mapBounds[3] = mapBounds[1] + (mapRows * tileHeight);

        tileNormals = new float[mapRows][mapCols][3];
        tileBlockedSides = new boolean[mapRows][mapCols][12];
        tileOccupants = new ObjectStack[mapRows][mapCols];
        tileOccupant = new Creature[mapRows][mapCols];
        tileFlat = new boolean[mapRows][mapCols];
        tileTypes = new short[mapRows][mapCols];
        tileSolid = new boolean[mapRows][mapCols];
        tileVertices = new short[mapRows][mapCols][12];
        spikeTimer = new byte[mapRows][mapCols];
        spikeBaseZ = new short[mapRows][mapCols];

        Tick.mark();
        for (int row = 0; row < mapRows; row++) {
            for (int col = 0; col < mapCols; col++) {
                tileOccupants[row][col] = new ObjectStack();
                // Cells with a negative type stop after this short; the flat flag, normal and
                // vertex values follow only for real tiles.
                tileTypes[row][col] = stream.readShort();
                if (tileTypes[row][col] >= 0) {
                    tileFlat[row][col] = stream.readBoolean();
                    // Normals are present only for sloped tiles; flat tiles keep a zero normal,
                    // and heightAt never reads it for them.
                    if (!tileFlat[row][col]) {
                        for (int j = 0; j < 3; j++) {
                            tileNormals[row][col][j] = stream.readFloat();
                        }
                    }
                    for (int h = 0; h < 12; h++) {
                        tileVertices[row][col][h] = Assets.encodeHeight(stream.readFloat());
                    }
                }
            }
        }
        Tick.mark();

        textureSlotA = stream.readByte();
        textureSlotB = stream.readByte();
        textureSlotC = stream.readByte();
        textureSlotD = stream.readByte();

        byte texCountT0 = stream.readByte();
        byte texCountT1 = stream.readByte();
        byte texCountT2 = stream.readByte();
        int totalTextures = texCountT0 + texCountT1 + texCountT2 + 5;

        textureSlotE = (byte) (texCountT0 + texCountT1 + texCountT2);
        textureSlotF = (byte) (textureSlotE + 1);
        textureSlotG = (byte) (textureSlotF + 1);
        textureSlotH = (byte) (textureSlotG + 1);
        textureSlotI = (byte) (textureSlotH + 1);

        textures = new Texture2[totalTextures];
        int[] texProperties = new int[totalTextures];
        int[] vertexCounts = new int[totalTextures];

        Tick.mark();
        for (int i = 0; i < texCountT0; i++) {
            String texPath = stream.readUTF();
            textures[i] = Assets.loadTexture(0, texPath, 0, 0, 0);
        }
        Tick.mark();
        for (int i = 0; i < texCountT1; i++) {
            String texPath = stream.readUTF();
            textures[i + texCountT0] = Assets.loadTexture(0, texPath, 0, 1, 0);
        }
        Tick.mark();
        for (int i = 0; i < texCountT2; i++) {
            String texPath = stream.readUTF();
            textures[i + texCountT0 + texCountT1] = Assets.loadTexture(0, texPath, 0, 2, 0);
        }
        Tick.mark();
        Texture2 t3Tex = Assets.loadTexture(0, "/res/com_effect.tex", 0, 3, 0);

        textures[textureSlotE] = textures[0];
        textures[textureSlotF] = t3Tex;
        textures[textureSlotG] = textures[textureSlotD];
        textures[textureSlotH] = textures[textureSlotC];
        textures[textureSlotI] = textures[textureSlotA];

        for (int i = 0; i < textureSlotE; i++) {
            texProperties[i] = 0;
        }
        for (int i = textureSlotE; i < textureSlotI; i++) {
            texProperties[i] = 1;
        }
        texProperties[textureSlotI] = 0;

        Tick.mark();
        int numAnimations = stream.readInt();
        actorTypes = new FieldInfo[numAnimations];
        for (int i = 0; i < numAnimations; i++) {
            actorTypes[i] = new FieldInfo();
            actorTypes[i].read(stream);
        }
        Tick.mark();

        // Starts at one for the hero entry whether or not a hero is present, plus one for each
        // creature with a model; the total is passed to the renderer.
        int numTextureIndices = 0;
        if (stream.readBoolean()) {
            hero = new Creature(this, stream);
        }
        numTextureIndices++;
        Tick.mark();

        // Bounds of the creature slice that hasFreeSlots counts; they index into actors, which is
        // sized by the next value.
        firstActorIndex = stream.readInt();
        actorCount = stream.readInt();
        int totalActors = stream.readInt();
        actors = new Creature[totalActors];
        actorUpdated = new boolean[totalActors];
        Tick.mark();
        for (int i = 0; i < totalActors; i++) {
            actors[i] = new Creature(this, stream);
            int animIdx = actors[i].typeIndex;
            // The actor type's kind is used as a texture index, and the creature's vertex count is
            // added to that texture's budget.
            vertexCounts[actorTypes[animIdx].kind] += actors[i].vertexCount;
            if (actors[i].model != null) {
                numTextureIndices++;
            }
        }
        Tick.mark();

        terrainModelT1 = Animation.load(modelPathT1);
        vertexCounts[textureSlotA] += terrainModelT1.frames.length;
        Tick.mark();

        terrainModelT2 = Animation.load(modelPathT2);
        vertexCounts[textureSlotA] += terrainModelT2.frames.length;
        Tick.mark();

        bombModel = Animation.load(bombModelPath);
        vertexCounts[textureSlotA] += bombModel.frames.length;
        Tick.mark();

        spikeModel = Animation.load(spikeModelPath);
        // The spike and water budgets reserve ten meshes' worth of frames each.
        vertexCounts[textureSlotA] += spikeModel.frames.length * 10;
        Tick.mark();

        waterModel = Animation.load("/res/shuij.lq3d");
        vertexCounts[textureSlotB] += waterModel.frames.length * 10;
        Tick.mark();

        // Slot E's budget is chosen by the level: 320 normally, 2692 when isNoneLevel or
        // isLastLevel holds for the current level, plus 400 either way.
        if (!GameContext.isNoneLevel(this.game.currentLevel) && !GameContext.isLastLevel(this.game.currentLevel)) {
            vertexCounts[textureSlotE] = 320;
        } else {
            vertexCounts[textureSlotE] = 2692;
        }
        vertexCounts[textureSlotE] += 200 * 2;
        vertexCounts[textureSlotI] = 747;
        vertexCounts[textureSlotF] = 40 * 5;
        vertexCounts[textureSlotG] = 20 * 5;
        vertexCounts[textureSlotH] = 20 * 5;

        // Every budget must be final before this call, since the renderer is built from the counts
        // as they stand now.
        renderer = new TrackGroups(textures, vertexCounts, texProperties, numTextureIndices);
        Tick.mark();

        hitEffectMesh = Assets.loadMesh("/res/sp.mesh", "Hero");
        AnimationResource pack = Assets.openPack("/res/sp_act.lang");
        hitEffectAnimator = pack.loadInterpolator("sp");
        hitEffectAnimator.speed = 2.0f;
        // The hit-effect mesh draws with texture slot B, so this must follow texture loading.
        hitEffectMesh.setTexture(textures[textureSlotB]);
        hitEffectTransform = Assets.newTransform();
        Tick.mark();
        Tick.mark();
        // The grids need the map, tile definitions, creatures and hero loaded, so the rebuild runs
        // last.
        rebuildGrid();
        Tick.mark();
    }

    /**
     * Returns the level to its loaded state: clears selection, bomb and tick count, resets the
     * hero and every creature, then rebuilds every grid and clears the effect lists. It needs load
     * to have read a hero.
     */
    public final void reset() {
        selectedActor = null;
        bombPlaced = false;
        tickCounter = 0;
        hero.reset();
        for (int i = 0; i < actors.length; i++) {
            actors[i].reset();
        }
        rebuildGrid();
    }

    /**
     * Records the bomb cell and height and builds its mesh once at the cell centre; drawImpacts
     * draws it every frame while bombPlaced holds, and isSolidForHero excludes its cell.
     */
    public final void placeBomb(int tileX, int tileY, float height) {
        bombPlaced = true;
        bombPosition[0] = (short)tileX;
        bombPosition[1] = (short)tileY;
        bombPosition[2] = (short)height;
        bombVertices = bombModel.buildMesh((int) columnToWorldX(bombPosition[1]), (int) rowToWorldY(bombPosition[0]), bombPosition[2], bombVertices);
    }

    /**
     * Queues a spell on an in-bounds cell. Type 0 starts 300 high with zero speed and falls in
     * updateSpells; type 1 gets a starting height of 60 and is drawn for a few frames at floor
     * level.
     */
    public final void spawnEffect(int tileX, int tileY, short effectType) {
        if (!inBounds(tileX, tileY)) {
            return;
        }
        short[] effect = {(short) tileX, (short) tileY, 0, 0, effectType};
        switch (effectType) {
            case 0:
                effect[2] = 300;
                break;
            case 1:
                effect[2] = 60;
                break;
        }
        spells.addElement(effect);
    }
    /**
     * Drops a type-0 spell on the hero every 100th frame on the last level while playing with a
     * living selected actor, then advances every spell. Drop and spike heights use a base of floor
     * + 3 on flat tiles and floor + 21 otherwise. Removal leaves i unchanged so the shifted next
     * entry is processed.
     */
    private void updateSpells() {
        if (GameContext.isLastLevel(this.game.currentLevel)
                && this.game.gameView.isPlaying()
                && this.selectedActor != null
                && !this.selectedActor.isDead()
                && Tick.frameCount % 100 == 99) {
            spawnEffect(this.hero.tileX, this.hero.tileY, (short) 0);
        }

        if (spells.isEmpty()) {
            return;
        }
        Creature heroRef = hero;
        short[] effectOffsets = {(short) (-tileWidth), 0, (short)tileWidth};
        for (int i = 0; i < spells.size();) {
            short[] effect = (short[]) spells.elementAt(i);
            short worldX = (short) columnToWorldX(effect[1]);
            short worldY = (short) rowToWorldY(effect[0]);
            float floorZ = heightAt((float) worldX, (float) worldY);
            float baseZ = (isTileFlat(effect[0], effect[1]) ? 2 : 20) + 1 + floorZ;
            switch (effect[4]) {
                case 0:
                    float effectSize;
                    // The shadow grows with fall speed: 64 + 2 * speed while high, and a fixed 100
                    // once within 10 of the base height.
                    if (effect[2] < 10.0f + baseZ) {
                        effectSize = 100.0f;
                    } else {
                        effectSize = 64 + effect[3] * 2;
                    }
                    byte textureSlot = textureSlotF;
                    Creature.fillQuad(GameContext.quadVertices, worldX, worldY, baseZ + 18.0f, effectSize, effectSize);
                    renderer.renderItemBytes(GameContext.quadVertices, GameContext.dropTexCoords, null, textureSlot);
                    // At or below the base the speed is reset to 1 each frame, so the drop sinks
                    // slowly; falling from 300 it moves 0, 2, 4, 6, and so on per frame until it
                    // reaches the base.
                    if (effect[2] <= baseZ) {
                        effect[3] = 1;
                        // Below -10 the drop ends with a hit effect at its world position, and
                        // hitHero only runs while the selected actor lives and the view is playing
                        // or paused. The break leaves only the switch, so the position update
                        // below is skipped for the removed entry.
                        if (effect[2] < -10) {
                            queueHit(worldX, worldY, (short) baseZ);
                            spells.removeElementAt(i);
                            if (this.selectedActor == null || this.selectedActor.isDead() || !(this.game.gameView.isPlaying() || this.game.gameView.isPaused())) {
                                break;
                            }
                            hitHero(effect[0], effect[1], baseZ);
                            break;
                        }
                        i++;
                    } else {
                        dropVertices = waterModel.buildMesh(worldX, worldY, effect[2], dropVertices);
                        renderer.renderItemBytes(dropVertices, waterModel.indices, null, textureSlotB);
                        i++;
                    }
                    effect[2] -= effect[3];
                    effect[3] += 2;
                    break;
                case 1:
                    // Type 1 draws spike meshes over the 3x3 cells around its cell for three
                    // frames (counter 0 to 2) and is removed on the fourth.
                    if (effect[3] < 3) {
                        for (int ox = -1; ox <= 1; ox++) {
                            for (int oy = -1; oy <= 1; oy++) {
                                if (inBounds(ox + effect[0], oy + effect[1])) {
                                    spikeVertices = spikeModel.buildMesh(worldX + effectOffsets[ox + 1], worldY + effectOffsets[oy + 1], (int) baseZ, spikeVertices);
                                    renderer.renderItemBytes(spikeVertices, spikeModel.indices, null, textureSlotA);
                                }
                            }
                        }
                        // Only the first frame can hurt: the hero is hit if its row and column are
                        // each within one of the spell's cell.
                        if (effect[3] < 1 && heroRef.tileX <= effect[0] + 1
                                && heroRef.tileX >= effect[0] - 1
                                && heroRef.tileY <= effect[1] + 1
                                && heroRef.tileY >= effect[1] - 1) {
                            heroRef.takeHit();
                        }
                        i++;
                    } else {
                        spells.removeElementAt(i);
                    }
                    effect[3]++;
                    break;
            }
        }
    }

    /**
     * Queues a hit animation starting at position 0; nothing is queued before load creates the hit
     * mesh. render uses the three values as a translation.
     */
    public final void queueHit(short tileX, short tileY, short hitType) {
        if (hitEffectMesh == null) {
            return;
        }
        int[] hitEffect = {tileX, tileY, hitType, 0};
        hitEffects.addElement(hitEffect);
    }

    /**
     * Blasts around a cell: vibrates, records an impact, plays the bomb sound, hits nearby
     * creatures, then makes kind 21 occupants within four cells lunge toward the blast. blast[0]
     * is the row and blast[1] the column, read back as cellX and cellY.
     */
    public final void explode(int tileX, int tileY, float height) {
        LQMIDlet.vibrate(100);
        short[] blast = {(short) tileX, (short) tileY, (short) height, 0};
        impacts.addElement(blast);
        short cellY = blast[1];
        short cellX = blast[0];
        Vector candidates = new Vector(20);
        this.game.audio.playTrack(GameContext.soundBomb);

        // Victims are moving objects whose tile is within one row and one column of the blast,
        // plus occupants of the 3x3 cells other than kind 4, in both cases only where
        // isLineBlocked finds no wall from the blast cell.
        for (int i = 0; i < movingObjects.size(); i++) {
            Creature obj = (Creature) movingObjects.elementAt(i);
            if (obj.tileX <= cellX + 1
                    && obj.tileX >= cellX - 1
                    && obj.tileY <= cellY + 1
                    && obj.tileY >= cellY - 1) {
                if (!isLineBlocked(cellX, cellY, obj.tileX, obj.tileY)) {
                    candidates.addElement(obj);
                }
            }
        }
        for (int dx = cellX - 1; dx <= cellX + 1; dx++) {
            if (dx < 0 || dx >= mapRows) {
                continue;
            }
            for (int dy = cellY - 1; dy <= cellY + 1; dy++) {
                if (dy < 0 || dy >= mapCols) {
                    continue;
                }
                if (isLineBlocked(cellX, cellY, dx, dy)) {
                    continue;
                }
                ObjectStack occupants = tileOccupants[dx][dy];
                int count = occupants.size();
                for (int i = 0; i < count; i++) {
                    Creature occupant = (Creature) occupants.elementAt(i);
                    if (occupant.kind != 4) {
                        candidates.addElement(occupant);
                    }
                }
            }
        }
        for (int i = 0; i < candidates.size(); i++) {
            Creature victim = (Creature) candidates.elementAt(i);
            // A takeHit that returns true on kind 18 or 21 counts toward game.moveCounts[3].
            if (victim.takeHit()) {
                switch (victim.kind) {
                    case 18:
                    case 21:
                        game.moveCounts[3]++;
                        break;
                }
            }
        }
        candidates.removeAllElements();
        // Lunge range is the 9x9 block around the blast, clipped to the map and to cells with a
        // clear line from the blast cell.
        for (int dx = cellX - 4; dx <= cellX + 4; dx++) {
            if (dx < 0 || dx >= mapRows) continue;
            for (int dy = cellY - 4; dy <= cellY + 4; dy++) {
                if (dy < 0 || dy >= mapCols || isLineBlocked(cellX, cellY, dx, dy))
                    continue;
                ObjectStack occupants = tileOccupants[dx][dy];
                for (int i = 0; i < occupants.size(); i++) {
                    Creature occupant = (Creature) occupants.elementAt(i);
                    if (occupant.kind != 21) continue;
                    occupant.startLunge(cellX, cellY);
                }
            }
        }
    }

    /**
     * Records an impact at the cell and plays the bomb sound, but hits only the hero, and only
     * when its row and column are each within one of the cell.
     */
    private void hitHero(int tileX, int tileY, float height) {
        short[] blast = {(short) tileX, (short) tileY, (short) height, 0};
        impacts.addElement(blast);
        short cellY = blast[1];
        short cellX = blast[0];
        Creature targetHero = hero;
        game.audio.playTrack(GameContext.soundBomb);
        if (targetHero.tileX <= cellX + 1
                && targetHero.tileX >= cellX - 1
                && targetHero.tileY <= cellY + 1
                && targetHero.tileY >= cellY - 1) {
            targetHero.takeHit();
        }
    }
    /**
     * Draws the placed bomb and every impact. Each frame an impact lives it queues footprints on
     * its 3x3 cells, then draws a blast quad 15 above its height. For tileWidth 40 the quad is 20
     * + 40 = 60 wide. Its frame advances until it reaches the length of
     * GameContext.blastTexCoords, at which point the entry is removed.
     */
    private void drawImpacts() {
        float tileHalf = 0.5f * this.tileWidth;
        if (this.bombPlaced) {
            this.renderer.renderItemBytes(
                    this.bombVertices,
                    this.bombModel.indices,
                    null,
                    this.textureSlotA);
        }
        float effectSize = tileHalf + this.tileWidth;
        for (int i = 0; i < this.impacts.size(); ) {
            short[] impact = (short[]) this.impacts.elementAt(i);
            short cellY = impact[1];
            short cellX = impact[0];
            for (int dx = cellX - 1; dx <= cellX + 1; dx++) {
                for (int dy = cellY - 1; dy <= cellY + 1; dy++) {
                    queueFootprintAt(dx, dy);
                }
            }
            if (impact[3] >= GameContext.blastTexCoords.length) {
                this.impacts.removeElementAt(i);
            } else {
                Creature.fillQuad(
                        this.impactTmp,
                        this.columnToWorldX(impact[1]),
                        this.rowToWorldY(impact[0]),
                        impact[2] + 15,
                        effectSize,
                        effectSize);
                this.renderer.renderItemBytes(
                        this.impactTmp,
                        GameContext.blastTexCoords[impact[3]],
                        null,
                        this.textureSlotG);
                impact[3]++;
                i++;
            }
        }
    }
    /**
     * Tests walls inside the bounding box of two cells. Rows and columns are sorted separately, so
     * only the box matters, not which corner is which. A wall on the inner side of either end cell
     * blocks, as does any row line or column line inside the box that is walled across its whole
     * width. Horizontal case (1,5) to (3,5): cells (2,5) and (3,5) are checked for a +row wall,
     * and either one blocks. A cell paired with itself is never blocked.
     */
    public final boolean isLineBlocked(int startX, int startY, int endX, int endY) {
        if (startX == endX && startY == endY) {
            return false;
        }
        if (startX > endX) {
            int tmp = startX;
            startX = endX;
            endX = tmp;
        }
        if (startY > endY) {
            int tmp = startY;
            startY = endY;
            endY = tmp;
        }
        if (startX < endX) {
            if (inBounds(startX + 1, startY) && hasWallBetween(startX + 1, startY, 1, 0)) {
                return true;
            }
            if (inBounds(endX - 1, endY) && hasWallBetween(endX - 1, endY, -1, 0)) {
                return true;
            }
        }
        if (startY < endY) {
            if ((inBounds(startX, startY + 1)
                    && hasWallBetween(startX, startY + 1, 0, 1))
                    || (inBounds(endX, endY - 1)
                    && hasWallBetween(endX, endY - 1, 0, -1))) {
                return true;
            }
        }
        // For each row line from startX + 1 on, y runs across the box while cells keep a +row
        // wall; reaching past endY means the whole line is walled.
        for (int x = startX + 1; x <= endX; x++) {
            int y = startY;
            while (y <= endY && inBounds(x, y) && hasWallBetween(x, y, 1, 0)) {
                y++;
            }
            if (y > endY) {
                return true;
            }
        }
        for (int y = startY + 1; y <= endY; y++) {
            int x = startX;
            while (x <= endX && inBounds(x, y) && hasWallBetween(x, y, 0, 1)) {
                x++;
            }
            if (x > endX) {
                return true;
            }
        }
        return false;
    }
    /**
     * Clears all effect lists and moving objects. With a map loaded, it also resets every cell's
     * spike timer, occupants, reservation and sides, and recomputes tileSolid from tile
     * definitions. It then makes a SpatialGrid over the whole map, marks every creature's
     * footprint and grid edges, registers selected creatures with the spatial grid, and marks the
     * hero last.
     */
    private void rebuildGrid() {
        this.footprints.removeAllElements();
        this.impacts.removeAllElements();
        this.hitEffects.removeAllElements();
        this.spells.removeAllElements();
        this.movingObjects.removeAllElements();
        if (!hasMap()) {
            return;
        }
        for (int row = 0; row < mapRows; row++) {
            for (int col = 0; col < mapCols; col++) {
                this.spikeTimer[row][col] = 0;
                this.tileSolid[row][col] = this.tileTypes[row][col] >= 0
                        && this.tileDefs[this.tileTypes[row][col]].isSolid();
                this.tileOccupants[row][col].removeAllElements();
                this.tileOccupant[row][col] = null;
                for (int side = 0; side < 12; side++) {
                    this.tileBlockedSides[row][col][side] = false;
                }
            }
        }
        this.spatialGrid = new SpatialGrid(this, null, 0, 0, mapRows - 1, mapCols - 1);
        for (int i = 0; i < this.actors.length; i++) {
            Creature actor = this.actors[i];
            markFootprint(actor, true);
            markEdges(actor, 6, true);
            // Kinds 15, 14, 5 and 18, creatures with a hero reference, and creatures carrying
            // marker 5 or 6 are registered with the spatial grid by their index in actors.
            if (actor.kind == 15 || actor.kind == 14 || actor.kind == 5
                    || actor.kind == 18 || actor.kind == 5
                    || actor.hero != null || actor.hasMarker((byte) 5)
                    || actor.hasMarker((byte) 6)) {
                this.spatialGrid.addActorIndex(i);
            }
        }
        if (this.hero != null) {
            markFootprint(this.hero, true);
            markEdges(this.hero, 6, true);
        }
    }
    /**
     * Adds the creature to one cell's occupant list, or removes it; contains keeps a creature from
     * being listed twice in the same cell.
     */
    private void setOccupant(Creature actor, boolean add, int row, int col) {
        ObjectStack cell = tileOccupants[row][col];
        if (add) {
            if (!cell.contains(actor)) {
                cell.addElement(actor);
            }
        } else {
            cell.removeElement(actor);
        }
    }
    /**
     * Adds or removes the creature from the occupant lists of the cells its box covers. The
     * scaledBox offsets are added to tileX and tileY as tile offsets, truncated toward zero.
     * Thin-wide boxes (hitBox width under 20) cover the creature's column plus one neighbour when
     * scaledBox leans past 0.25 of a tile, across rows tileX + scaledBox[1] to tileX +
     * scaledBox[3]. Thin-deep boxes do the same with rows and columns swapped; others cover the
     * full rectangle. tileX 4 with scaledBox rows -1.2 to 0.8 covers rows 3 and 4.
     */
    private void markFootprint(Creature actor, boolean enabled) {
        float width = actor.hitBox[2] - actor.hitBox[0];
        float depth = actor.hitBox[3] - actor.hitBox[1];
        int col;
        int minCol;
        int maxCol;
        int row;
        int minRow;
        int maxRow;
        if (width < 20.0f) {
            col = actor.tileY;
            minCol = col;
            maxCol = col;
            // Only one neighbour is ever added: a box leaning right takes precedence, and the
            // neighbour is kept only while it stays inside the map.
            if (actor.scaledBox[2] > 0.25f) {
                if (maxCol + 1 < this.mapCols) {
                    maxCol++;
                }
            } else if (actor.scaledBox[0] < -0.25f) {
                if (minCol - 1 >= 0) {
                    minCol--;
                }
            }
            minRow = (int) actor.scaledBox[1];
            maxRow = (int) actor.scaledBox[3];
            for (row = minRow; row <= maxRow; row++) {
                int offsetRow = actor.tileX + row;
                if (offsetRow < 0 || offsetRow >= this.mapRows) {
                    continue;
                }
                if (minCol >= 0 && minCol < this.mapCols) {
                    setOccupant(actor, enabled, offsetRow, minCol);
                }
                if (maxCol >= 0 && maxCol < this.mapCols) {
                    setOccupant(actor, enabled, offsetRow, maxCol);
                }
            }

        } else if (depth < 20.0f) {
            row = actor.tileX;
            minRow = row;
            maxRow = row;
            if (actor.scaledBox[3] > 0.25f) {
                if (maxRow + 1 < this.mapRows) {
                    maxRow++;
                }
            } else if (actor.scaledBox[1] < -0.25f) {
                if (minRow - 1 >= 0) {
                    minRow--;
                }
            }
            minCol = (int) actor.scaledBox[0];
            maxCol = (int) actor.scaledBox[2];
            for (col = minCol; col <= maxCol; col++) {
                int offsetCol = actor.tileY + col;
                if (offsetCol < 0 || offsetCol >= this.mapCols) {
                    continue;
                }
                if (maxRow >= 0 && maxRow < this.mapRows) {
                    setOccupant(actor, enabled, maxRow, offsetCol);
                }
                if (minRow >= 0 && minRow < this.mapRows) {
                    setOccupant(actor, enabled, minRow, offsetCol);
                }
            }
        } else {
            minRow = (int) actor.scaledBox[1];
            maxRow = (int) actor.scaledBox[3];
            for (row = minRow; row <= maxRow; row++) {
                int offsetRow = actor.tileX + row;
                if (offsetRow < 0 || offsetRow >= this.mapRows) {
                    continue;
                }

                minCol = (int) actor.scaledBox[0];
                maxCol = (int) actor.scaledBox[2];
                for (col = minCol; col <= maxCol; col++) {
                    int offsetCol = actor.tileY + col;
                    if (offsetCol < 0 || offsetCol >= this.mapCols) {
                        continue;
                    }
                    setOccupant(actor, enabled, offsetRow, offsetCol);
                }
            }
        }
    }
    /**
     * Sets or clears the blocked sides on the cells the creature's box covers, shifted by
     * sideOffset into a layer. A thin-wide box marks side 1 on its left column and 3 on its right,
     * a thin-deep box marks side 4 on its low row and 2 on its high row, and a full box marks side
     * 0. Tall actor types also mark side 5. Kind 4 always counts as a full tile wide.
     */
    private void markEdges(Creature actor, int sideOffset, boolean enabled) {
        FieldInfo actorDef;
        // Inactive creatures are never marked on, but they can still be cleared, so deactivating a
        // creature does not strand its marks.
        if (enabled && !actor.isActive()) {
            return;
        }
        // Creatures without solid bounds never touch the side flags, in either direction.
        if (!actor.hasSolidBounds()) {
            return;
        }
        actorDef = this.actorTypes[actor.typeIndex];
        float width = actor.hitBox[2] - actor.hitBox[0];
        float depth = actor.hitBox[3] - actor.hitBox[1];
        boolean tall = actorDef.isTall();
        if (4 == actor.kind) {
            width = this.tileWidth;
            depth = this.tileWidth;
        }
        if (width < 20.0f) {
            int col = actor.tileY;
            int minCol = col;
            int maxCol = col;
            if (actor.scaledBox[2] > 0.25f) {
                if (maxCol + 1 < this.mapCols) {
                    maxCol++;
                }
            } else if (actor.scaledBox[0] < -0.25f) {
                if (minCol - 1 >= 0) {
                    minCol--;
                }
            }
            // With one column (no lean) minCol equals maxCol, so both sides 1 and 3 land on the
            // same cell.
            int startRow = (int) actor.scaledBox[1];
            int endRow = (int) actor.scaledBox[3];

            for (int row = startRow; row <= endRow; row++) {
                int offsetRow = actor.tileX + row;
                if (offsetRow < 0 || offsetRow >= this.mapRows) {
                    continue;
                }
                if (minCol >= 0 && minCol < this.mapCols) {
                    this.tileBlockedSides[offsetRow][minCol][1 + sideOffset] = enabled;
                    if (tall) {
                        this.tileBlockedSides[offsetRow][minCol][5 + sideOffset] = enabled;
                    }
                }
                if (maxCol >= 0 && maxCol < this.mapCols) {
                    this.tileBlockedSides[offsetRow][maxCol][3 + sideOffset] = enabled;
                    if (tall) {
                        this.tileBlockedSides[offsetRow][maxCol][5 + sideOffset] = enabled;
                    }
                }
            }
            return;
        }
        if (depth < 20.0f) {
            int row = actor.tileX;
            int minRow = row;
            int maxRow = row;
            if (actor.scaledBox[3] > 0.25f) {
                if (maxRow + 1 < this.mapRows) {
                    maxRow++;
                }
            } else if (actor.scaledBox[1] < -0.25f) {
                if (minRow - 1 >= 0) {
                    minRow--;
                }
            }
            int startCol = (int) actor.scaledBox[0];
            int endCol = (int) actor.scaledBox[2];

            for (int col = startCol; col <= endCol; col++) {
                int offsetCol = actor.tileY + col;
                if (offsetCol < 0 || offsetCol >= this.mapCols) {
                    continue;
                }
                if (maxRow >= 0 && maxRow < this.mapRows) {
                    this.tileBlockedSides[maxRow][offsetCol][2 + sideOffset] = enabled;
                    if (tall) {
                        this.tileBlockedSides[maxRow][offsetCol][5 + sideOffset] = enabled;
                    }
                }
                if (minRow >= 0 && minRow < this.mapRows) {
                    this.tileBlockedSides[minRow][offsetCol][4 + sideOffset] = enabled;
                    if (tall) {
                        this.tileBlockedSides[minRow][offsetCol][5 + sideOffset] = enabled;
                    }
                }
            }
            return;
        }
        int startRow = (int) actor.scaledBox[1];
        int endRow = (int) actor.scaledBox[3];
        for (int row = startRow; row <= endRow; row++) {
            int offsetRow = actor.tileX + row;
            if (offsetRow < 0 || offsetRow >= this.mapRows) {
                continue;
            }
            int startCol = (int) actor.scaledBox[0];
            int endCol = (int) actor.scaledBox[2];
            for (int col = startCol; col <= endCol; col++) {
                int offsetCol = actor.tileY + col;
                if (offsetCol < 0 || offsetCol >= this.mapCols) {
                    continue;
                }
                this.tileBlockedSides[offsetRow][offsetCol][0 + sideOffset] = enabled;
                if (tall) {
                    this.tileBlockedSides[offsetRow][offsetCol][5 + sideOffset] = enabled;
                }
            }
        }
    }
    /**
     * Looks up a creature by id, checking the hero first and then actors in order; it returns null
     * when none matches and needs a hero to be loaded.
     */
    public final Creature findActorById(int id) {
        if (id == this.hero.id) {
            return this.hero;
        }
        for (int i = 0; i < this.actors.length; i++) {
            if (this.actors[i].id == id) {
                return this.actors[i];
            }
        }
        return null;
    }
    /**
     * Returns the live occupant list, or null for an out-of-bounds cell, so callers must stay in
     * bounds or check.
     */
    public final ObjectStack occupantsAt(int tileX, int tileY) {
        return inBounds(tileX, tileY) ? tileOccupants[tileX][tileY] : null;
    }
    /**
     * Finds a creature's position in actors by identity, or -1 when it is not there (the hero
     * usually is not).
     */
    public final int indexOfActor(Creature creature) {
        for (int i = 0; i < this.actors.length; i++) {
            if (this.actors[i] == creature) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Runs one frame: tile animations, renderer reset, spatial-grid update and cell processing,
     * hero AI unless a script drives the hero, hero update, then impacts, footprints and spells
     * queue their render items before renderer.updateAll. Each stage has its own catch, so one
     * failure is logged and the rest of the frame still runs.
     */
    public final void update(int deltaTicks) throws Exception {
        try {
            this.tickCounter += deltaTicks;
            // Only one advance per call: 95 plus 10 leaves 5, while a jump to 250 leaves 150 and
            // advances again on the next call.
            if (this.tickCounter > 100) {
                this.tickCounter -= 100;
                for (int i = 0; i < this.tileDefs.length; i++) {
                    this.tileDefs[i].advance(1.0f, this.tileSizeParamA, this.tileSizeParamB);
                }
            }
            this.renderer.resetItems();
        } catch (Exception e) {
            DebugOverlay.logError(e);
        }
        for (int idx = 0; idx < this.actorUpdated.length; idx++) {
            this.actorUpdated[idx] = false;
        }
        try {
            spatialGrid.updateCells(game.camera, this);
        } catch (Exception e) {
            DebugOverlay.logError(e);
        }
        try {
            spatialGrid.processCells(this, this.game.camera);
        } catch (Exception e) {
            DebugOverlay.logError(e);
        }
        try {
            if (!this.game.scriptPlayer.contains(this.hero)) {
                this.hero.updateAi();
            }
        } catch (Exception e) {
            DebugOverlay.logError(e);
        }
        try {
            if (this.hero.isSelectable()) {
                this.hero.update();
            }
        } catch (Exception e) {
            DebugOverlay.logError(e);
        }

        try {
            drawImpacts();
        } catch (Exception e) {
            DebugOverlay.logError(e);
        }
        try {
            updateFootprints();
        } catch (Exception e) {
            DebugOverlay.logError(e);
        }
        try {
            updateSpells();
        } catch (Exception e) {
            DebugOverlay.logError(e);
        }

        try {
            this.renderer.updateAll();
        } catch (Exception e) {
            DebugOverlay.logError(e);
        }
        Tick.frameCount++;
    }
    /**
     * Draws in three passes: the renderer's first dispatch, then each hit effect, then the
     * renderer's second dispatch. One animator serves every hit effect: its value is loaded from
     * the entry, advanced, and stored back, and the entry is dropped once advance returns true.
     */
    public final void render(Visitor visitor) {
        Level self = this;
        try {
            self.renderer.dispatchAll(visitor, self.renderState);
        } catch (Exception e) {
            DebugOverlay.logError(e);
        }
        try {
            if (self.hitEffectMesh != null) {
                for (int i = 0; i < self.hitEffects.size();) {
                    int[] effect = (int[]) self.hitEffects.elementAt(i);
                    self.hitEffectAnimator.value = effect[3];
                    if (self.hitEffectAnimator.advance(false, false)) {
                        self.hitEffects.removeElementAt(i);
                    } else {
                        effect[3] = self.hitEffectAnimator.value;
                        self.hitEffectTransform.setFixedIdentity();
                        self.hitEffectTransform.translate(effect[0], effect[1], effect[2]);
                        self.hitEffectMesh.setPosture(self.hitEffectAnimator);
                        visitor.visitNode(self.hitEffectMesh, self.hitEffectTransform);
                        i++;
                    }
                }
            }
        } catch (Exception e) {
            DebugOverlay.logError(e);
        }
        try {
            this.renderer.dispatchSecond(visitor, self.renderState);
        } catch (Exception e) {
            DebugOverlay.logError(e);
        }
    }
    /**
     * Fractional row for a world Y; casting to int gives the cell. With originY -200 and
     * tileHeight 40, Y -130 gives 1.75.
     */
    public final float toRow(float worldY) {
        return (worldY - this.originY) / this.tileHeight;
    }

    public final float toColumn(float worldX) {
        return (worldX - this.originX) / this.tileWidth;
    }

    /**
     * Centre of a column: with originX -200 and tileWidth 40, column 2 is at -100, while
     * columnToEdgeX gives its minimum edge, -120.
     */
    public final float columnToWorldX(int col) {
        return ((col + 0.5f) * this.tileWidth) + this.originX;
    }

    public final float rowToWorldY(int row) {
        return ((row + 0.5f) * this.tileHeight) + this.originY;
    }

    public final float columnToEdgeX(int col) {
        return (col * this.tileWidth) + this.originX;
    }

    public final float rowToEdgeY(int row) {
        return (row * this.tileHeight) + this.originY;
    }
    /**
     * True when a kind 9 occupant of the cell reports isAtTarget; the cell then counts as
     * standable in isTileBlocked and isSolidForHero.
     */
    private boolean hasSwitchAt(int tileX, int tileY) {
        if (!inBounds(tileX, tileY)) {
            return false;
        }
        ObjectStack occupants = tileOccupants[tileX][tileY];
        int sz = occupants.size();
        for (int i = 0; i < sz; i++) {
            Creature actor = (Creature) occupants.elementAt(i);
            if (actor.kind == 9 && actor.isAtTarget()) {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns false when the mover may enter the cell. A missing or impassable tile blocks unless
     * a kind 9 creature at its target stands there, and the mover's own cell never blocks. Side 0
     * or 6, or a reservation by another active, solid creature, blocks. Box kinds also need
     * isSolidForHero. On a dangerous cell, kind 5 is blocked only while the hero pushes it, and
     * other movers only when game.canSelect rejects them. The row and column must be in bounds.
     */
    public final boolean isTileBlocked(Creature mover, int row, int col) {
        if (this.tileTypes[row][col] >= 0 && !this.tileDefs[this.tileTypes[row][col]].isImpassable() || hasSwitchAt(row, col)) {
            if (mover.tileY == col && mover.tileX == row) {
                return false;
            }
            if (!this.tileBlockedSides[row][col][0] && !this.tileBlockedSides[row][col][6]
                    && (this.tileOccupant[row][col] == null || this.tileOccupant[row][col] == mover
                    || !this.tileOccupant[row][col].isActive() || !this.tileOccupant[row][col].hasSolidBounds())) {
                if (ValueReader.isBoxKind(mover.kind) && !isSolidForHero(row, col)) {
                    return true;
                }
                if (isTileDangerous(row, col)) {
                    if (mover.kind == 5) {
                        if (this.hero.pushedCreature == mover) {
                            return true;
                        }
                    } else if (!this.game.canSelect(mover)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
        return true;
    }
    /**
     * True when the cell has a wall on the side facing the given direction, in either layer: a
     * positive row delta reads side 2, a negative one side 4, a positive column delta side 3, a
     * negative one side 1. The row delta wins when both are set, zero deltas give false, and the
     * cell must be in bounds.
     */
    public final boolean hasWallBetween(int row, int col, int rowDelta, int colDelta) {
        boolean blocked;
        if (rowDelta != 0) {
            blocked = this.tileBlockedSides[row][col][(rowDelta > 0) ? 2 : 4]
                    || this.tileBlockedSides[row][col][((rowDelta > 0) ? 2 : 4) + 6];
            return blocked;
        } else if (colDelta != 0) {
            blocked = this.tileBlockedSides[row][col][(colDelta > 0) ? 3 : 1]
                    || this.tileBlockedSides[row][col][((colDelta > 0) ? 3 : 1) + 6];
            return blocked;
        }
        return false;
    }
    /**
     * The row is checked against mapRows and the column against mapCols, matching the [row][col]
     * layout of every grid.
     */
    public final boolean inBounds(int row, int col) {
        return row >= 0 && col >= 0 && row < this.mapRows && col < this.mapCols;
    }

    /**
     * Ignores out-of-range types and cells; tileSolid is not updated here, only by the next
     * rebuildGrid.
     */
    public final void setTileType(int row, int col, short newType) {
        if (newType >= 0 && newType < this.tileDefs.length && inBounds(row, col)) {
            this.tileTypes[row][col] = newType;
        }
    }

    public final boolean isPassable(int row, int col) {
        return inBounds(row, col) && this.tileTypes[row][col] >= 0 && !this.tileSolid[row][col];
    }

    /**
     * The value is narrowed to a byte, so 200 is stored as -56, which armSpikes treats as idle and
     * isTileDangerous as not raised.
     */
    public final void setSpikeTimer(int row, int col, short value) {
        if (inBounds(row, col)) {
            this.spikeTimer[row][col] = (byte) value;
        }
    }

    /**
     * Maps a flag index through GameContext.flagMasks and reports whether Input has that mask
     * pressed.
     */
    public final boolean hasFlag(int flag) {
        return Input.isPressed(GameContext.flagMasks[flag]);
    }

    public final boolean isTileType(int row, int col, short type) {
        if (!inBounds(row, col) || this.tileTypes[row][col] != type) {
            return false;
        }
        return true;
    }

    /**
     * A cell leaves marks when it holds a tile whose definition reports isHidden.
     */
    public final boolean tileLeavesMarks(int row, int col) {
        return inBounds(row, col) && this.tileTypes[row][col] >= 0 && this.tileDefs[this.tileTypes[row][col]].isHidden();
    }

    /**
     * Counts active creatures in the slice starting at firstActorIndex with actorCount entries,
     * and is true while fewer than neededSlots are active: two active with neededSlots 3 gives
     * true.
     */
    public final boolean hasFreeSlots(int neededSlots) {
        int usedSlots = 0;
        for (int i = 0; i < this.actorCount; i++) {
            if (this.actors[this.firstActorIndex + i].isActive()) {
                usedSlots++;
            }
        }
        return usedSlots < neededSlots;
    }

    /**
     * The bomb's cell is never solid for the hero; otherwise a cell is solid when its tile
     * definition reports isFlipped or a kind 9 creature at its target stands there. The cell must
     * be in bounds.
     */
    private boolean isSolidForHero(int row, int col) {
        if (this.bombPlaced && this.bombPosition[0] == row && this.bombPosition[1] == col) {
            return false;
        }
        if (this.tileTypes[row][col] >= 0 && this.tileDefs[this.tileTypes[row][col]].isFlipped() || hasSwitchAt(row, col)) {
            return true;
        }
        return false;
    }
    /**
     * Out-of-bounds cells always block the mover; otherwise the cell blocks if isTileBlocked does
     * or a wall faces the move direction.
     */
    public final boolean isCellBlocked(Creature mover, int row, int col, int rowDelta, int colDelta) {
        if (!inBounds(row, col)) {
            return true;
        }
        return isTileBlocked(mover, row, col) || hasWallBetween(row, col, rowDelta, colDelta);
    }

    /**
     * Opposite default to isCellBlocked: out-of-bounds cells do not block, and a cell that would
     * block still lets the actor through unless a tall creature has marked it (side 5 or 11).
     */
    public final boolean isBlockedForActor(Creature actor, int row, int col, int rowDelta, int colDelta) {
        if (!inBounds(row, col)) {
            return false;
        }
        if (!isTileBlocked(actor, row, col) && !hasWallBetween(row, col, rowDelta, colDelta)) {
            return false;
        }
        if (!this.tileBlockedSides[row][col][5] && !this.tileBlockedSides[row][col][11]) {
            return false;
        }
        return true;
    }

    /**
     * Resolves a step the mover cannot simply take. A negative tile, zero delta or static mover
     * gives false at once. A target that is off-map, solid or walled in the move direction clears
     * the delta, while a free target returns false with the delta kept. Otherwise, if the line is
     * clear and the mover's direction is held, the first other pushable occupant becomes
     * pushedCreature and true is returned. Occupants passed before that are woken when
     * game.canSelect allows the mover; in every other case the delta is cleared.
     */
    public final boolean tryMoveActor(Creature mover) {
        if (mover.tileX < 0 || mover.tileY < 0) {
            return false;
        }
        if (mover.deltaX == 0 && mover.deltaY == 0) {
            return false;
        }
        if (mover.isStatic()) {
            return false;
        }
        int toLevelX = mover.tileX + mover.deltaX;
        int toLevelY = mover.tileY + mover.deltaY;
        if (!inBounds(toLevelX, toLevelY) || this.tileSolid[toLevelX][toLevelY]
                || hasWallBetween(toLevelX, toLevelY, mover.deltaX, mover.deltaY)) {
            mover.deltaY = 0;
            mover.deltaX = 0;
            return false;
        }
        if (!isTileBlocked(mover, toLevelX, toLevelY)) {
            return false;
        }
        if (!isLineBlocked(mover.tileX, mover.tileY, toLevelX, toLevelY)) {
            ObjectStack occupants = occupantsAt(toLevelX, toLevelY);
            boolean heroPushing = Input.isDirectionHeld(mover.targetDir);
            boolean selectable = this.game.canSelect(mover);
            int sz = occupants.size();
            for (int i = 0; i < sz; i++) {
                Creature other = (Creature) occupants.elementAt(i);
                if (other != mover && heroPushing && other.canBePushed()) {
                    mover.pushedCreature = other;
                    return true;
                }
                if (selectable) {
                    other.wake();
                }
            }
        }
        mover.deltaY = 0;
        mover.deltaX = 0;
        return false;
    }
}
