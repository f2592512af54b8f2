/*
 * Serialises a level in the byte layout Level.load reads. The layout is a header, seven tile
 * types, the grid with four corner vertices per tile, texture and model paths, then the hero and
 * the actors, each followed by its script bytes. load then installs the level in the game as if it
 * had just started. script, value and ints build script bytes by hand.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Small levels written as Level.load reads them, loaded into the running game.
// Tiles: '.' floor, '#' wall, '~' water, '^' spikes, '*' snow, '_' gap, 'o' bare floor (no box), ' ' hole.
// An actor: {id, kind, row, col, flags, heightVal, health}; kind 3 is a thin wall on its east edge.
final class Maps {
    /**
     * A tile character's index here is its type number, and TILE_FLAGS holds that type's flags at
     * the same index.
     */
    static final String TILES = ".#~^*_o";
    static final int[] TILE_FLAGS = {2, 1, 3, 0x4000 | 2, 4096 | 2, 4, 0};
    static final int SEEN = 1 | 2, SOLID = 1 | 2 | 4, CLIMB = 1 | 2 | 4 | 8;

    static Level load(GameContext game, String[] rows, int[] hero, int[][] actors, byte[][] scripts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeShort(32);
        out.writeShort(32);
        out.writeInt(TILE_FLAGS.length);
        for (int t = 0; t < TILE_FLAGS.length; t++) {
            out.writeByte(1);
            out.writeShort(10);
            // i & 1 writes 0, 1, 0, 1 and so on, eight floats per type.
            for (int i = 0; i < 8; i++) {
                out.writeFloat(i & 1);
            }
            out.writeByte(0);
            out.writeInt(TILE_FLAGS[t]);
        }
        // Only row 0's length is written, so every row should be as long as it; counts go out as
        // single bytes.
        out.writeByte(rows.length);
        out.writeByte(rows[0].length());
        out.writeByte(64);
        out.writeByte(64);
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length(); c++) {
                int type = TILES.indexOf(rows[r].charAt(c));
                // ' ' and any other unknown character give -1, which is written with no vertices.
                out.writeShort(type);
                if (type >= 0) {
                    out.writeBoolean(true);
                    // v / 2 steps the column and v % 2 the row: v = 0..3 give (c,r), (c,r+1),
                    // (c+1,r), (c+1,r+1). These are scaled to 64 units per tile and centred, so in
                    // a 4-wide map column 0 starts at x = (0 - 2) * 64 = -128. Walls (type 1)
                    // stand 64 high.
                    for (int v = 0; v < 4; v++) {
                        out.writeFloat((c + v / 2 - rows[r].length() / 2f) * 64);
                        out.writeFloat((r + v % 2 - rows.length / 2f) * 64);
                        out.writeFloat(type == 1 ? 64 : 0);
                    }
                }
            }
        }
        out.write(new byte[] {0, 1, 2, 0, 1, 1, 1});
        out.writeUTF("/res/t0.tex");
        out.writeUTF("/res/t1.tex");
        out.writeUTF("/res/t2.tex");
        out.writeInt(2);
        out.writeUTF("/res/com_T1.lq3d");
        out.write(new byte[] {0, 0});
        out.writeInt(0);
        out.writeUTF("/res/com_T2.lq3d");
        out.write(new byte[] {0, 0});
        out.writeInt(32);
        out.writeBoolean(true);
        // The hero goes first, with the minimal no-script form.
        actor(out, hero, null);
        out.writeInt(0);
        // The actor count is written twice.
        out.writeInt(actors.length);
        out.writeInt(actors.length);
        for (int i = 0; i < actors.length; i++) {
            actor(out, actors[i], scripts == null ? null : scripts[i]);
        }
        // Fresh script player and HUD bars are made for each loaded map.
        Level level = new Level(game);
        level.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        game.world = level;
        game.scriptPlayer = new MotionPlayer(game, true);
        game.hudTop = new HudTop();
        game.hudBottom = new HudBottom();
        // Level 0 is set here; tests that score another level call setLevel again afterwards.
        game.setLevel(0);
        game.restartLevel();
        game.camera.setMode((byte) 3, level.hero);
        game.gameView.setState((byte) 50);
        return level;
    }

    /**
     * Writes one actor from {id, kind, row, col, flags, heightVal, health}; height and health
     * default to 0 when the array is shorter.
     */
    private static void actor(DataOutputStream out, int[] a, byte[] script) throws IOException {
        out.writeInt(a[0]);
        out.writeByte(a[1]);
        // Kind 3 gets 19 in this byte and others 0; the short after it is 0 only for kind 1, the
        // hero's kind.
        out.writeByte(a[1] == 3 ? 19 : 0);
        out.writeShort(a[1] == 1 ? 0 : 1);
        // Row, column and health each go out as one byte, so values keep only their low 8 bits.
        out.write(new byte[] {(byte) a[2], (byte) a[3], 0, (byte) (a.length > 6 ? a[6] : 0)});
        out.writeShort(60);
        out.writeShort(a.length > 5 ? a[5] : 0);
        out.writeByte(a[4]);
        out.writeByte(0);
        // The thin wall's box is 8 wide (-4..4) by 64 (-32..32); other actors fill a 64 by 64
        // tile.
        float[] box = a[1] == 3 ? new float[] {-4, -32, 4, 32, 0, 0, 0.5f, 0} : new float[] {-32, -32, 32, 32, 0, 0, 0, 0};
        for (int i = 0; i < 8; i++) {
            out.writeFloat(box[i]);
        }
        if (script != null) {
            out.write(script);
        } else {
            // Without a script, a minimal one is written: the actor's id, then 0 and 1.
            out.writeInt(a[0]);
            out.writeByte(0);
            out.writeByte(1);
        }
    }

    // One script key whose primary list is the given entries (opcode byte, then its payload) and
    // whose conditions are the given entries; the script's own value is the given type and data.
    static byte[] script(int id, int key, byte[] primary, int primaryCount, byte[] secondary, int secondaryCount,
            byte[] conditions, int conditionCount, byte[] value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Each list is preceded by an int 0 and its count; the value bytes are appended raw.
        out.writeInt(id);
        out.writeByte(1);
        out.writeByte(key);
        out.writeInt(0);
        out.writeInt(primaryCount);
        out.write(primary);
        out.writeInt(0);
        out.writeInt(secondaryCount);
        out.write(secondary);
        out.writeInt(conditionCount);
        out.write(conditions);
        out.write(value);
        return bytes.toByteArray();
    }

    // a script with no keys, holding a value of the given type
    static byte[] value(int id, int type, int[] values) {
        // Keeps the type byte from ints, drops its count byte, and puts the id in front as a
        // 4-byte big-endian int with only the low byte set. For example, value(1, 16, {0, 2, 2,
        // 2}) gives 22 bytes: 0, 0, 0, 1, 0, 16, then the four ints.
        byte[] b = ints(type, 0, values);
        byte[] s = new byte[b.length + 4];
        s[3] = (byte) id;
        s[4] = 0;
        System.arraycopy(b, 0, s, 5, 1);
        System.arraycopy(b, 2, s, 6, b.length - 2);
        return s;
    }

    // big-endian bytes of a run of values: each int as 4 bytes, after a leading count byte
    static byte[] ints(int opcode, int n, int[] values) {
        // The first byte is the opcode and n is the second, then four bytes per value; for
        // example, ints(19, 1, {5}) gives 19, 1, 0, 0, 0, 5.
        byte[] b = new byte[2 + values.length * 4];
        b[0] = (byte) opcode;
        b[1] = (byte) n;
        for (int i = 0; i < values.length; i++) {
            for (int k = 0; k < 4; k++) {
                // Shifts of 24, 16, 8 and 0 put the high byte first.
                b[2 + i * 4 + k] = (byte) (values[i] >> (24 - 8 * k));
            }
        }
        return b;
    }
}
