/*
 * Builds one BaseBuffer per texture with a non-zero count and sorts each into lists by whether it
 * has children and whether its kind is 4. dispatchAll and dispatchSecond hand those lists to a
 * Visitor in a fixed order, with visitEnd between batches, and dispatchAll also submits the
 * effects gathered by addEffect. resetItems clears item counts and effects, so each frame runs
 * resetItems, addEffect, then dispatch.
 */
package unnamed;

public final class TrackGroups
{

	public ObjectStack finals;
	public ObjectStack chains;
	public ObjectStack fixedLeaves;
	public ObjectStack leaves;
	public BaseBuffer lastGroup;
	
	private BaseBuffer[] items;
	private Creature[] effects;
	private int effectCount;

	public TrackGroups(Texture2[] textures, int[] counts, int[] types, int effectCapacity) throws Exception
	{
		this.finals = new ObjectStack();
		this.chains = new ObjectStack();
		this.fixedLeaves = new ObjectStack();
		this.leaves = new ObjectStack();
		
		this.effects = new Creature[effectCapacity];
		this.items = new BaseBuffer[textures.length];

		for (int i = 0; i < textures.length; i++)
		{
			// Skipped textures leave a null slot, which resetItems and updateAll step over.
			if (counts[i] <= 0)
			{
				continue;
			}
			this.items[i] = Assets.createBuffer(types[i], textures[i], counts[i]);
			// Childless buffers of kind 4 go to finals; others go to chains, except the one built
			// for the last texture, which becomes lastGroup. Buffers with children go to
			// fixedLeaves for kind 4 and to leaves otherwise.
			if (this.items[i].children.count() == 0)
			{
				if (this.items[i].kind == 4)
				{
					this.finals.addElement(this.items[i]);
				}
				else if (i + 1 < textures.length)
				{
					this.chains.addElement(this.items[i]);
				}
				else
				{
					this.lastGroup = this.items[i];
				}
			}
			else if (this.items[i].kind == 4)
			{
				this.fixedLeaves.addElement(this.items[i]);
			}
			else
			{
				this.leaves.addElement(this.items[i]);
			}
		}
	}

	public final void resetItems()
	{
		for (int i = 0; i < this.items.length; i++)
		{
			if (this.items[i] != null)
			{
				// Zeroing count empties the buffer for the next frame without rebuilding it.
				this.items[i].count = 0;
			}
		}
		
		this.effectCount = 0;
	}

	public final void renderItem(int offset, int length, short[] vertices, short[] coords, byte index)
	{
		this.items[index].draw(vertices, null, null, coords, offset, length);
	}

	public final void renderItemBytes(short[] vertices, short[] coords, byte[] colors, byte index)
	{
		this.items[index].drawBytes(vertices, null, colors, coords);
	}

	public final void addEffect(Creature effect)
	{
		// Holds at most effectCapacity entries; one more throws ArrayIndexOutOfBoundsException
		// until resetItems sets the count back to 0.
		this.effects[this.effectCount] = effect;
		++this.effectCount;
	}

	public final void dispatchAll(Visitor visitor, Transform3D transform)
	{
		
		BaseBuffer item;
		
		if (this.lastGroup != null)
		{
			// The batch after lastGroup is closed only when the visitor reports it accepted the
			// item.
			if ((visitor.visitItem(this.lastGroup, transform)))
			{
				visitor.visitEnd();
			}
		}
		
		for (int i = 0; i < this.finals.size(); ++i)
		{
			item = (BaseBuffer) (this.finals
				.elementAt(i));
			
			visitor.visitItem(item, transform);
		}
		
		// Closes the finals batch before chains and effects are sent.
		visitor.visitEnd();
		
		for (int i = 0; i < this.chains.size(); ++i)
		{
			item = (BaseBuffer)(this.chains.elementAt(i));
			visitor.visitItem(item, transform);
		}
		
		for (int i = 0; i < this.effectCount; ++i)
		{
			this.effects[i].submitRender(visitor);
		}
	}

	public final void dispatchSecond(Visitor visitor, Transform3D transform)
	{
		for (int i = 0; i < this.fixedLeaves.size(); ++i)
		{
			BaseBuffer item = (BaseBuffer)(this.fixedLeaves.elementAt(i));
			visitor.visitItem(item, transform);
		}
		
		visitor.visitEnd();
		
		for (int i = 0; i < this.leaves.size(); ++i)
		{
			BaseBuffer item = (BaseBuffer)(this.leaves.elementAt(i));
			visitor.visitItem(item, transform);
		}
	}

	public final void updateAll() throws Exception
	{
		for (int i = 0; i < this.items.length; ++i)
		{
			if (this.items[i] != null)
			{
				this.items[i].update();
			}
		}
	}
}
