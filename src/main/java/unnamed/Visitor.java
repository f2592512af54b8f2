/*
 * Callbacks that render code drives: begin receives Graphics, the visit methods receive buffers,
 * meshes and leaves, visitEnd closes a batch, and flush and end finish drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Visitor
{

	public static int counter;

	public abstract void visitObject(Object obj);

	public abstract void visitEnd();

	public abstract void visitBegin();

	/**
	 * TrackGroups reads the result to decide whether to close the batch after lastGroup.
	 */
	public abstract boolean visitItem(BaseBuffer buffer, Transform3D transform);

	public abstract void visitNode(Mesh3D mesh, Transform3D transform);
	
	public abstract void visitLeaf(Orientation transformData);

	public abstract void begin(Graphics g);

	public abstract void flush();

	public abstract void end();
	
}
