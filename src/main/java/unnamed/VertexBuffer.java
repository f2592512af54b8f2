/*
 * Builds a vertex buffer of one of two types on top of BaseBuffer and gathers render flags in a
 * Flags mask. The constructor sets the type's component count and flag and takes the source's
 * attribute flags. Once the data is filled in, prepare derives the counts, notes colour and
 * texture presence and reorders type-1 groups. computeFlags then adds a texture bit and returns
 * the combined mask.
 */
package unnamed;

public final class VertexBuffer
extends BaseBuffer {
    private boolean noTexture = false;
    public Flags flags;

    public VertexBuffer(int n, Texture2 source, int n2) {
        this.init(n, source, n2);
    }

    private void init(int n, Texture2 t2, int n2) {
        this.flags = new Flags();
        this.type = n;
        this.setSource(t2);
        if (n == 0) {
            Flags.orBits(this.flags, 50331648);
            this.components = 3;
        } else if (n == 1) {
            Flags.orBits(this.flags, 67108864);
            this.components = 4;
        }
        this.count = n2;
        // Three shorts per vertex for positions and two for texture coordinates, e.g. count 4
        // gives arrays of 12 and 8.
        this.vertices = new short[this.count * 3];
        this.texCoords = new short[this.count * 2];
    }

    public final void prepare() {
        // E.g. length 8 with 4 components gives vertexCount 2.
        this.vertexCount = this.length / this.components;
        this.limit = this.length;
        // The colour bit is added only when colors exists and has exactly as many entries as
        // vertices.
        if (!(this.colors == null || this.colors.length != this.vertices.length)) {
            Flags.orBits(this.flags, 768);
        }
        if (this.texCoords == null) {
            this.noTexture = true;
        } else {
            this.noTexture = false;
        }
        // For type 1, each group of four vertices has its third and fourth swapped in place in
        // both arrays, so order 0,1,2,3 becomes 0,1,3,2; length >> 2 is the group count, and a
        // second call swaps them back.
        if (this.type == 1) {
            VertexBuffer.swapVertexTriples(this.vertices, 0, this.length >> 2);
            VertexBuffer.swapVertexPairs(this.texCoords, 0, this.length >> 2);
        }
    }

    private static void swapVertexTriples(short[] s, int n, int n2) {
        int n3 = n;
        while (n3 < n + n2) {
            short s2 = s[n3 * 12 + 6];
            short s3 = s[n3 * 12 + 7];
            short s4 = s[n3 * 12 + 8];
            s[n3 * 12 + 6] = s[n3 * 12 + 9];
            s[n3 * 12 + 7] = s[n3 * 12 + 10];
            s[n3 * 12 + 8] = s[n3 * 12 + 11];
            s[n3 * 12 + 9] = s2;
            s[n3 * 12 + 10] = s3;
            s[n3 * 12 + 11] = s4;
            ++n3;
        }
    }

    private static void swapVertexPairs(short[] s, int n, int n2) {
        int n3 = n;
        while (n3 < n + n2) {
            short s2 = s[n3 * 8 + 4];
            short s3 = s[n3 * 8 + 5];
            s[n3 * 8 + 4] = s[n3 * 8 + 6];
            s[n3 * 8 + 5] = s[n3 * 8 + 7];
            s[n3 * 8 + 6] = s2;
            s[n3 * 8 + 7] = s3;
            ++n3;
        }
    }

    private void setSource(Texture2 t2) {
        this.source = null;
        this.source = t2;
        Flags.orBits(this.flags, ((Effect)this.source).getAttributeFlags());
    }

    public final int computeFlags() {
        if (!this.noTexture) {
            Flags.orBits(this.flags, 12288);
        } else {
            Flags.orBits(this.flags, 2048);
        }
        // Bits only accumulate, since nothing here clears them, and the source's attribute flags
        // are read again on each call.
        return Flags.getBits(this.flags) | ((Effect)this.source).getAttributeFlags();
    }
}
