/*
 * Splits a rectangle of tile rows and columns into four quadrants, again and again, until both
 * sides span at most four cells. Each frame, updateCells must run before processCells, because
 * processCells reads the visible flags that updateCells sets. processCells renders and updates the
 * tiles of visible leaves, then updates every actor index stored on each node it reaches. Each
 * actor is updated at most once through level.actorUpdated, which is only ever set here and never
 * cleared.
 */
package unnamed;

// The level's cells as a tree of rectangles: the camera culls them, the cells in view hand their
// tiles and actors to the renderer; the actors added by index move even out of view.
public final class SpatialGrid {
    public SpatialGrid parent;
    public SpatialGrid[] children;
    public int minRow;
    public int minCol;
    public int maxRow;
    public int maxCol;
    public boolean visible;
    public ObjectStack actorIndices = new ObjectStack();

    public SpatialGrid(Level level, SpatialGrid parent, int minRow, int minCol, int maxRow, int maxCol) {
        this.parent = parent;
        this.minRow = minRow;
        this.minCol = minCol;
        this.maxRow = maxRow;
        this.maxCol = maxCol;
        // Bounds are inclusive, and a node splits while either side spans five or more cells. For
        // example, rows 0..9 give midRow 4 and halves 0..4 and 5..9. Rows 0..4 still split, into
        // 0..2 and 3..4. A side that is one cell wide yields an empty half: rows 0..0 give 0..0
        // and 1..0.
        if (maxRow - minRow >= 4 || maxCol - minCol >= 4) {
            int midRow = (minRow + maxRow) >> 1;
            int midCol = (minCol + maxCol) >> 1;
            children = new SpatialGrid[] {
                new SpatialGrid(level, this, minRow, minCol, midRow, midCol),
                new SpatialGrid(level, this, minRow, midCol + 1, midRow, maxCol),
                new SpatialGrid(level, this, midRow + 1, minCol, maxRow, midCol),
                new SpatialGrid(level, this, midRow + 1, midCol + 1, maxRow, maxCol)
            };
        }
    }

    public final void addActorIndex(int index) {
        actorIndices.addElement(new Integer(index));
    }

    public final void updateCells(CameraController camera, Level level) {
        // Empty quadrants such as rows 1..0 fail the first test and stay hidden without a camera
        // call. The box runs from the edge of minCol/minRow to the edge after maxCol/maxRow, so
        // the last cell is covered.
        visible = minRow <= maxRow && minCol <= maxCol
                && camera.isBoxVisible(level.columnToEdgeX(minCol), level.rowToEdgeY(minRow),
                        level.columnToEdgeX(maxCol + 1), level.rowToEdgeY(maxRow + 1));
        // The children of a hidden node keep last frame's flags, but processCells never reads them
        // because it stops at the hidden parent.
        if (visible && children != null) {
            for (int i = 0; i < children.length; i++) {
                children[i].updateCells(camera, level);
            }
        }
    }

    public final void processCells(Level level, CameraController camera) {
        if (visible) {
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    children[i].processCells(level, camera);
                }
            } else {
                for (int row = minRow; row <= maxRow; row++) {
                    for (int col = minCol; col <= maxCol; col++) {
                        processTile(level, row, col);
                    }
                }
            }
        }
        // A hidden node still updates the actor indices on its own list, but not those on its
        // descendants, since the recursion above stopped at it.
        for (int i = 0; i < actorIndices.size(); i++) {
            updateActor(level, ((Integer) actorIndices.elementAt(i)).intValue());
        }
    }

    private static void processTile(Level level, int row, int col) {
        short type = level.tileTypes[row][col];
        // A negative type is a cell with no tile to draw; its spikes and occupants are still
        // handled below.
        if (type >= 0) {
            level.renderer.renderItemBytes(level.tileVertices[row][col], level.tileDefs[type].sampled, null, level.textureSlotE);
        }
        // updateSpikes runs before the threshold check, so the check sees whatever timer value it
        // leaves.
        if (level.spikeTimer[row][col] > 0) {
            level.updateSpikes(row, col);
            if (level.spikeTimer[row][col] > 30) {
                // the spikes are up: they strike whoever stands there, then sink back
                Creature hero = level.hero;
                // tileX is matched against the row and tileY against the column; a hero with a
                // climbTarget set is not hit.
                if (hero.tileX == row && hero.tileY == col && hero.climbTarget == null) {
                    hero.takeHit();
                }
                level.triggerOccupants(row, col);
            }
        }
        ObjectStack occupants = level.tileOccupants[row][col];
        for (int i = 0; i < occupants.size(); i++) {
            Creature actor = (Creature) occupants.elementAt(i);
            // The hero is skipped here, and a negative index from indexOfActor is ignored by
            // updateActor.
            if (actor != level.hero) {
                updateActor(level, level.indexOfActor(actor));
            }
        }
    }

    private static void updateActor(Level level, int index) {
        // An actor standing on a visible tile and also listed by index is updated only the first
        // time it is reached.
        if (index < 0 || level.actorUpdated[index]) {
            return;
        }
        level.actorUpdated[index] = true;
        Creature actor = level.actors[index];
        // Actors the script player is driving skip their AI step but still get update().
        if (!level.game.scriptPlayer.contains(actor)) {
            actor.updateAi();
        }
        actor.update();
    }
}
