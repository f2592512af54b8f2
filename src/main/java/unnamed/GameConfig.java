/*
 * Holds global settings as static fields. loadTexts reads localized lines from /res/txt.lang and
 * builds two pairs of parallel code and id arrays, whose lengths depend on the help and credits
 * flags and the extra-entry argument. It then rewrites two text entries into composed screens. The
 * three copy helpers are thin wrappers over System.arraycopy.
 */
package unnamed;

public final class GameConfig {
    
    public static int lineHeight = 35;
    public static int frameLimit = 2000;
    public static boolean vibrationEnabled = true;
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static boolean showHelp = true;
    public static boolean showCredits = true;
    public static String[] langText;
    public static int[] menuKeys;
    public static int[] keyIds;
    public static int[] optionCodes;
    public static int[] optionIds;
    
    /**
     * Must run after showHelp and showCredits are set, because they size the arrays. The language
     * file needs at least 34 lines, or the fixed indexes 0 and 30..33 throw
     * ArrayIndexOutOfBoundsException.
     */
    public static void loadTexts(boolean extraMenuEntry, String version) {
        langText = TextLoader.loadLines("/res/txt.lang");
        int optionCount = 5;
        // The non-short-circuit | gives the same result as the || used below; either flag adds the
        // slot.
        if(showHelp | showCredits) {
            optionCount++;
        }
        
        optionCodes = new int[optionCount];
        optionIds = new int[optionCount];
        // Codes and ids stay aligned by index. With both flags false the codes are
        // {23,24,20,25,22} and the ids {0,1,3,4,5}; if either flag is true, code 16 with id 2 is
        // inserted third.
        int optionIndex = 0;
        optionCodes[0] = 23;
        optionIds[0] = 0;
        optionIndex++;
        optionCodes[1] = 24;
        optionIds[1] = 1;
        optionIndex++;
        if(showHelp || showCredits) {
            optionCodes[2] = 16;
            optionIds[2] = 2;
            optionIndex++;
        }
        optionCodes[optionIndex] = 20;
        optionIds[optionIndex] = 3;
        optionIndex++;
        optionCodes[optionIndex] = 25;
        optionIds[optionIndex] = 4;
        optionIndex++;
        optionCodes[optionIndex] = 22;
        optionIds[optionIndex] = 5;
        int menuCount = 5;
        if(showHelp || showCredits) {
            menuCount++;
        }
        
        if(extraMenuEntry) {
            menuCount++;
        }
        
        menuKeys = new int[menuCount];
        keyIds = new int[menuCount];
        // optionCount is reused as the write index for the second pair. With no extra entry and no
        // help, menuKeys becomes {15,18,20,21,22} with keyIds {0,2,4,5,6}; with both it becomes
        // {15,19,16,18,20,21,22} with keyIds {0,3,1,2,4,5,6}.
        optionCount = 0;
        menuKeys[0] = 15;
        keyIds[0] = 0;
        optionCount++;
        if(extraMenuEntry) {
            menuKeys[1] = 19;
            keyIds[1] = 3;
            optionCount++;
        }
        
        if(showHelp || showCredits) {
            menuKeys[optionCount] = 16;
            keyIds[optionCount] = 1;
            optionCount++;
        }
        
        menuKeys[optionCount] = 18;
        keyIds[optionCount] = 2;
        optionCount++;
        menuKeys[optionCount] = 20;
        keyIds[optionCount] = 4;
        optionCount++;
        menuKeys[optionCount] = 21;
        keyIds[optionCount] = 5;
        optionCount++;
        menuKeys[optionCount] = 22;
        keyIds[optionCount] = 6;
        // Entry 33 becomes a header made of langText[0], fixed contact lines and the version
        // string, followed by its original text.
        StringBuffer aboutText;
        (aboutText = new StringBuffer(40)).append('\n');
        aboutText.append(langText[0]);
        aboutText.append('\n');
        aboutText.append('\n');
        aboutText.append("DEVELOPING AND DISTRIBUTING HIGH-QUALITY GAMES.");
        aboutText.append('\n');
        aboutText.append("DEVELOPED AND PUBLISHED BY GAMESTUDIO - 100% GAME JUICE");
        aboutText.append('\n');
        aboutText.append('\n');
        aboutText.append("INFO AND SUPPORT:");
        aboutText.append('\n');
        aboutText.append("www.gamestudio.example");
        aboutText.append('\n');
        aboutText.append("support@gamestudio.example");
        aboutText.append('\n');
        aboutText.append('\n');
        aboutText.append("version ");
        aboutText.append(version);
        aboutText.append('\n');
        aboutText.append('\n');
        aboutText.append(langText[33]);
        langText[33] = null;
        langText[33] = aboutText.toString();
        // Entry 32 becomes entries 30, 31 and 32 joined by blank lines; the capacity adds 10 for
        // the four newlines. Entries 30 and 31 stay unchanged.
        StringBuffer joinedText = new StringBuffer(10 + langText[30].length() + langText[31].length() + langText[32].length());
        joinedText.append(langText[30]);
        joinedText.append('\n');
        joinedText.append('\n');
        joinedText.append(langText[31]);
        joinedText.append('\n');
        joinedText.append('\n');
        joinedText.append(langText[32]);
        langText[32] = null;
        langText[32] = joinedText.toString();
    }
    
    /**
     * As with System.arraycopy, overlapping ranges in one array copy correctly and bad bounds
     * throw IndexOutOfBoundsException.
     */
    public static void copyShorts(short[] src, int srcPos, short[] dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }
    
    public static void copyInts(int[] src, int srcPos, int[] dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }
    
    public static void copyBytes(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }
}
