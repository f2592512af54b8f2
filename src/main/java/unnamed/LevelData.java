package unnamed;

public final class LevelData {
    public static int[] ids = new int[13];
}
