/*
 * Finds a four-direction path on the Level grid with an A* search, then stores it on the creature
 * as a stack of {row, column} cells. findPath resets the per-cell arrays costs and visited for
 * every call, opens the start's neighbours, then repeatedly closes the open cell with the lowest
 * total estimate by a full-grid scan. If the open set runs dry, it aims instead at the closed cell
 * nearest the target. The static tables and helpers convert between direction indices 0 to 3, grid
 * offsets and angles in degrees.
 */
package unnamed;

public final class PathFinder
{

	public Level map;
	// per cell: parent x, parent y, cost from start, distance to target, total estimate
	private short[][][] costs;
	// per cell: 0 = unvisited, 1 = closed, 2 = open
	private byte[][] visited;
	
	public static int[] DX = new int[] { 1, 0, -1, 0 };
	public static int[] DY = new int[] { 0, -1, 0, 1 };

	public static int[][] DIR_FLAGS = new int[][] {
		{ 8, 1024 }, { 2, 4096 }, { 4, 256 }, { 1, 64 }
	};
	
	public static short[] DIR_ANGLES = new short[] { 0, 270, 180, 90 };

	public static short angleOf(int dir)
	{
		return DIR_ANGLES[dir];
	}

	/**
	 * Adds 2 modulo 4 to give the opposite index, e.g. 3 gives 1 and 1 gives 3.
	 */
	public static byte reverse(byte dir)
	{
		byte reversed = (byte) (dir + 2);
		if (reversed >= 4)
		{
			reversed = (byte) (reversed - 4);
		}
		return reversed;
	}

	public static byte directionOf(int dx, int dy)
	{
		// dx > 0 gives 3, dx < 0 gives 1; with dx 0, dy > 0 gives 0 and anything else gives 2.
		int dir;
		if (dx != 0)
		{
			dir = dx > 0 ? 3 : 1;
		}
		else
		{
			dir = dy > 0 ? 0 : 2;
		}
		return (byte) dir;
	}

	public static byte angleToDirection(int angle)
	{
		// Brings the angle into 0..360, then picks the first direction within 30 degrees of its
		// DIR_ANGLES entry; 300 gives 1, while 45 or 350 match nothing and fall back to 0.
		while (angle < 0)
		{
			angle += 360;
		}
		while (angle > 360)
		{
			angle -= 360;
		}
		for (byte dir = 0; dir < 4; dir++)
		{
			if (angle >= DIR_ANGLES[dir] - 30
				&& angle <= DIR_ANGLES[dir] + 30)
			{
				return dir;
			}
		}
		return 0;
	}

	public PathFinder(Level map)
	{
		this.map = map;
		// Indexed [row][column], matching map.mapRows by map.mapCols; the search uses x as the row
		// and y as the column throughout.
		this.costs = new short[map.mapRows][map.mapCols][5];
		this.visited = new byte[map.mapRows][map.mapCols];
	}

	private void reconstructPath(Creature creature, int startX, int startY,
		int fromX, int fromY)
	{
		ObjectStack steps = new ObjectStack();
		int x = fromX;
		int y = fromY;
		// Follows the parent slots from the end cell back to the start, so steps holds the end
		// cell first and the first move last; the start cell itself is not included.
		while (x != startX || y != startY)
		{
			int[] node = new int[] { x, y };
			steps.addElement(node);
			int px = this.costs[node[0]][node[1]][0];
			int py = this.costs[node[0]][node[1]][1];
			x = px;
			y = py;
		}
		// An existing non-empty path gets the new cells pushed in reverse collection order;
		// otherwise the collected list replaces it.
		if (creature.path != null && !creature.path.isEmpty())
		{
			int count = steps.size();
			for (int i = 0; i < steps.size(); i++)
			{
				creature.path.push(steps.elementAt(count - i - 1));
			}
		}
		else
		{
			
			creature.path = steps;
		}
	}

	public final void findPath(Creature creature, int startX, int startY,
		int targetX, int targetY)
	{
		if (startX == targetX && startY == targetY)
		{
			return;
		}
		// Walls, solid tiles and blocked tiles only constrain creatures that are active and have
		// solid bounds; others path straight through.
		boolean blockedByTile = creature.isActive()
			&& creature.hasSolidBounds();
		
		for (byte x = 0; x < this.map.mapRows; x++)
		{
			for (byte y = 0; y < this.map.mapCols; y++)
			{
				this.visited[x][y] = 0;
				this.costs[x][y][0] = x;
				this.costs[x][y][1] = y;
				// Slot 2 starts as the plain distance from the start, not infinity; relax
				// overwrites it for each cell the search reaches.
				this.costs[x][y][2] = (short) (Math.abs(x - startX)
					+ Math.abs(y - startY));
				this.costs[x][y][3] = (short) (Math.abs(x - targetX)
					+ Math.abs(y - targetY));
				this.costs[x][y][4] = heuristic(x, y);
			}
		}
		
		boolean unreachable = false;
		boolean searching = true;
		this.costs[startX][startY][2] = 0;
		// The start is marked closed at once so no neighbour can ever choose it as a cell to open.
		this.visited[startX][startY] = 1;
		for (int dir = 0; dir < 4; dir++)
		{
			// Row moves by DY and column by DX, so direction 1 steps one column left.
			int nx = startX + DY[dir];
			int ny = startY + DX[dir];
			if (!this.map.inBounds(nx, ny))
			{
				continue;
			}
			if (blockedByTile && (this.map.isTileBlocked(creature, nx, ny)
				|| this.map.tileSolid[nx][ny]
				|| this.map.hasWallBetween(nx, ny, DY[dir], DX[dir])))
			{
				continue;
			}
			this.visited[nx][ny] = 2;
			relax(nx, ny, startX, startY);
			// The search ends as soon as the target is opened, not when it is closed.
			if (nx == targetX && ny == targetY)
			{
				searching = false;
				break;
			}
		}
		while (searching)
		{
			int bestX = -1;
			int bestY = -1;
			int bestCost = Integer.MAX_VALUE;
			// Linear scan of the whole grid is the open list; ties keep the first cell found in
			// row-major order.
			for (int x = 0; x < this.map.mapRows; x++)
			{
				for (int y = 0; y < this.map.mapCols; y++)
				{
					if (this.visited[x][y] == 2
						&& bestCost > this.costs[x][y][4])
					{
						bestCost = this.costs[x][y][4];
						bestX = x;
						bestY = y;
					}
				}
			}
			if (bestX < 0)
			{
				searching = false;
				unreachable = true;
				continue;
			}
			this.visited[bestX][bestY] = 1;
			for (int dir = 0; dir < 4; dir++)
			{
				int nx = bestX + DY[dir];
				int ny = bestY + DX[dir];
				if (!this.map.inBounds(nx, ny) || this.visited[nx][ny] == 1)
				{
					continue;
				}
				if (blockedByTile && (this.map.isTileBlocked(creature, nx, ny)
					|| this.map.tileSolid[nx][ny]
					|| this.map.hasWallBetween(nx, ny, DY[dir], DX[dir])))
				{
					continue;
				}
				if (this.visited[nx][ny] == 2)
				{
					// An already open cell is re-parented only when the route through bestX, bestY
					// is cheaper.
					if (this.costs[nx][ny][2] > costOf(bestX, bestY)
						+ stepCost())
					{
						relax(nx, ny, bestX, bestY);
					}
					continue;
				}
				this.visited[nx][ny] = 2;
				relax(nx, ny, bestX, bestY);
				if (nx == targetX && ny == targetY)
				{
					searching = false;
					break;
				}
			}
		}
		int fromX;
		int fromY;
		if (unreachable)
		{
			// target not reachable: head for the closed cell nearest to it
			fromX = -1;
			fromY = -1;
			int bestCost = 2147483647;
			// Slot 3 is the Manhattan distance to the target; the nearest closed cell becomes the
			// end of the path.
			for (int x = 0; x < this.map.mapRows; x++)
			{
				for (int y = 0; y < this.map.mapCols; y++)
				{
					if (this.visited[x][y] == 1
						&& bestCost > this.costs[x][y][3])
					{
						bestCost = this.costs[x][y][3];
						fromX = x;
						fromY = y;
					}
				}
			}
			if (fromX < 0)
			{
				// No closed cell means no path is stored and creature.path stays unchanged.
				return;
			}
		}
		else
		{
			fromX = targetX;
			fromY = targetY;
		}
		reconstructPath(creature, startX, startY, fromX, fromY);
	}

	private void relax(int x, int y, int parentX, int parentY)
	{
		// The parent must be written first, because costOf reads the parent's cost through these
		// two slots.
		this.costs[x][y][0] = (short) parentX;
		this.costs[x][y][1] = (short) parentY;
		this.costs[x][y][2] = costOf(x, y);
		this.costs[x][y][4] = heuristic(x, y);
	}

	private short costOf(int x, int y)
	{
		// Parent's cost from start plus one step, e.g. a parent at cost 4 gives 5.
		return (short) (this.costs[this.costs[x][y][0]][this.costs[x][y][1]][2]
			+ stepCost());
	}

	private short heuristic(int x, int y)
	{
		// Total estimate used to choose cells: cost from start plus Manhattan distance to target.
		return (short) (this.costs[x][y][2] + this.costs[x][y][3]);
	}

	private static int stepCost()
	{
		return 1;
	}

}
