package unnamed;

public final class SpatialGrid {
    public SpatialGrid(Level level, SpatialGrid parent, int minRow, int minCol, int maxRow, int maxCol) { }
    public final void addActorIndex(int index) { }
    public final void updateCells(CameraController camera, Level level) { }
    public final void processCells(Level level, CameraController camera) { }
}
