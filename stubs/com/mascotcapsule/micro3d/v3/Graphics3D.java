// Stand-in for the phone's MascotCapsule Micro3D v3 engine (not served anywhere).
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

// Draws at once, as flat outlines in the texture's colour: each vertex goes through the layout's
// AffineTrans (the camera view) and its perspective; primitives reaching behind the near plane or
// lying wholly outside the bound Graphics' clip are skipped.
public class Graphics3D {
    public static final int PRIMITVE_TRIANGLES = 0x03000000;
    public static final int PRIMITVE_QUADS = 0x04000000;

    private Graphics g;
    private final int[] sx = new int[4];
    private final int[] sy = new int[4];

    public void bind(Graphics graphics) { g = graphics; }
    public void release(Graphics graphics) { g = null; }
    /**
     * Does nothing in this stub, since draw already puts every line on the Graphics; in
     * MascotCapsule, flush is what outputs the rendered primitives to the bound Graphics.
     */
    public void flush() { }

    public void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect, int command,
            int numPrimitives, int[] vertexCoords, int[] normals, int[] textureCoords, int[] colors) {
        // The effect, normals, texture coordinates and colours are ignored here, unlike the real
        // engine, which uses them for shading and texturing.
        draw(texture, x, y, layout, vertexCoords, (command >> 24) & 7, numPrimitives, 4096);
    }

    public void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
        draw(figure.texture, x, y, layout, figure.vertices, 3, figure.vertices.length / 9, figure.scale);
    }

    private void draw(Texture texture, int x, int y, FigureLayout layout, int[] v, int corners, int count, int scale) {
        AffineTrans m = layout.trans;
        int left = g.getClipX(), top = g.getClipY(), right = left + g.getClipWidth(), bottom = top + g.getClipHeight();
        long focal = (long) (g.getClipHeight() / 2 / Math.tan(layout.angle * Math.PI / 4096));
        x += layout.centerX;
        y += layout.centerY;
        g.setColor(texture == null ? 0xFFFFFF : texture.color);
        for (int p = 0; p < count; p++) {
            int minX = right, maxX = left - 1, minY = bottom, maxY = top - 1;
            int c = 0;
            for (; c < corners; c++) {
                int i = (p * corners + c) * 3;
                long vx = (long) v[i] * scale >> 12, vy = (long) v[i + 1] * scale >> 12, vz = (long) v[i + 2] * scale >> 12;
                long z = ((m.m20 * vx + m.m21 * vy + m.m22 * vz) >> 12) + m.m23;
                if (z < layout.near || z > layout.far) break;
                sx[c] = x + (int) (((((m.m00 * vx + m.m01 * vy + m.m02 * vz) >> 12) + m.m03) * focal) / z);
                sy[c] = y + (int) (((((m.m10 * vx + m.m11 * vy + m.m12 * vz) >> 12) + m.m13) * focal) / z);
                minX = Math.min(minX, sx[c]); maxX = Math.max(maxX, sx[c]);
                minY = Math.min(minY, sy[c]); maxY = Math.max(maxY, sy[c]);
            }
            if (c < corners || maxX < left || minX >= right || maxY < top || minY >= bottom) continue;
            for (c = 0; c < corners; c++) {
                int n = (c + 1) % corners;
                g.drawLine(sx[c], sy[c], sx[n], sy[n]);
            }
        }
    }
}
