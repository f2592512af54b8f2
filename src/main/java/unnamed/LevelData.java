package unnamed;

public final class LevelData {
    // the number each level shows in the level select (ids[1..12] become GameContext.mapIds)
    public static int[] ids = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
}
