/*
 * Moves and aims a 3D camera each frame, then projects its view onto the ground plane z = 0 so
 * isBoxVisible can cull ground rectangles. update first picks a position and a look-at point from
 * the state field: 0 follows the mode (free panning in mode 0, easing toward a hero-following
 * target in mode 3), 1 and 3 blend linearly toward a saved pose, and 2 and 4 play a keyframe path,
 * with 4 also following the hero's movement. It then applies shake, calls lookAt and rebuilds the
 * ground footprint. startInterpolation, setKeyframes, beginTransition and reset switch between
 * these states, and presetBlend carries the blended camera preset from one frame to the next.
 */
package unnamed;

import zewq.LQMIDlet;

final public class CameraController {

	/**
	 * Passed to setPerspective together with 1, 4000 and the viewport size each time setMode runs.
	 */
	public int fieldOfView = 33;
	public Orientation camera = Assets.createCamera();
	
	private static void normalize(float[] v) {
		double l = 0;
		for (int i = 0; i < v.length; i++) {
			l += v[i] * v[i];
		}
		double m = 1 / Math.sqrt(l);
		for (int i = 0; i < v.length; i++) {
			v[i] *= m;
		}
	}
	private float[] altUpVector = new float[] {0, 0, 1};
	private float[] upVector = new float[] {0, 1, 0};
	private float[] position = new float[] {0, 0, 1000};
	/**
	 * Despite its name, this holds the point the camera looks at, passed to lookAt after the
	 * position. Mode 0 sets it one unit below the position, and computeTarget sets it to the
	 * hero's mid-height.
	 */
	private float[] direction = new float[] {0, 0, -1};
	/**
	 * Goal pose for the state 1 and 3 blends and for the mode 3 easing, written by setMode,
	 * startInterpolation and updatePreset.
	 */
	private float[] savedPosition = new float[] {0, 0, 0};
	private float[] savedDirection = new float[] {0, 0, 0};
	/**
	 * Only 0 and 3 get behaviour in setMode and update. Any other value leaves the pose untouched
	 * while the state is 0 and uses the z-up vector.
	 */
	private byte mode;
	
	/**
	 * 0 means mode-driven, 1 is a blend from startInterpolation, 2 a keyframe path, 3 a blend back
	 * started by beginTransition that drops to 0 when done, and 4 a finished keyframe path that
	 * tracks the hero.
	 */
	public byte state = 0;
	/**
	 * Set to 1 on every update while the state is 1, 2 or 4, otherwise 0.
	 */
	public int activeCount;
	private int transitionFrames;
	private int transitionElapsed;
	/**
	 * Pose when a blend began; a blend runs from here at elapsed 0 to the saved pose at elapsed ==
	 * transitionFrames.
	 */
	private float[] startPosition = new float[3];
	private float[] startDirection = new float[3];
	
	/**
	 * Each row holds a position, a look-at point and a time in column 6, and times must rise for
	 * the search in sampleKeyframe.
	 */
	private float[][] keyframes;
	private boolean[] keyframeSmooth;
	private int keyframeTime;
	
	/**
	 * Ground footprint of the view as min x, min y, max x, max y, rebuilt by updateFrustum on
	 * every update.
	 */
	public float[] bounds = new float[] {0, 0, 0, 0};

	private float[][] corners = new float[4][3];
	private float[][] edgeVectors = new float[4][2];
	/**
	 * Edge i has normal (ey, -ex) of its unit edge vector, and edgeOffsets makes n·p + offset zero
	 * on the line through corner i.
	 */
	private float[][] edgeNormals = new float[4][2];
	private float[] edgeOffsets = new float[4];
	private float[] forward = new float[3];
	private float[] offset = new float[3];
	private float[] rightAxis = new float[3];
	private float[] upAxis = new float[3];
	
	/**
	 * Slots 0 to 2 hold a point at far distance along the view axis, 3 to 5 the reversed view axis
	 * as a normal, and 6 the plane constant.
	 */
	private float[] planes = new float[6 + 1];

	// Projects the view frustum onto the ground plane and builds its bounding box and edge lines.
	private void updateFrustum() {
		int i, j;
		camera.getRightAxis(this.rightAxis);
		camera.getUpAxis(this.upAxis);
		camera.getForwardAxis(this.forward);
		// Corners 0 to 3 are near·forward with −right+up, +right+up, +right−up and −right−up,
		// scaled by the half sizes, giving rays through the four near-plane corners.
		for (i = 0; i < 3; i ++) {
			this.planes[i + 0] = this.forward[i] * this.camera.far + this.position[i] ;
			this.planes[i + 3] = - this.forward[i];
			this.rightAxis[i] *= this.camera.halfWidth;
			this.upAxis   [i] *= this.camera.halfHeight;
			this.forward  [i] *= this.camera.near;
			this.offset   [i] = this.forward[i] - this.rightAxis[i];
			this.corners[0][i] = this.offset[i] + this.upAxis[i];
			this.corners[3][i] = this.offset[i] - this.upAxis[i];
			this.offset   [i] = this.forward[i] + this.rightAxis[i];
			this.corners[1][i] = this.offset[i] + this.upAxis[i];
			this.corners[2][i] = this.offset[i] - this.upAxis[i];
		}
		// d = −(p·n), so n·q + d is zero on the far plane and positive on the camera side.
		this.planes[6] = - (this.planes[0] * this.planes[1 + 2] + this.planes[1] * this.planes[1 + 3] + this.planes[2] * this.planes[1 + 4]);
		
		// Start with inverted extremes so the first corner sets all four bounds.
		this.bounds[0] = this.bounds[1] = Float.MAX_VALUE;
		this.bounds[2] = this.bounds[3] = -this.bounds[0];
		
		for (i = 0; i < 4; i ++) {
			normalize(this.corners[i]);
			float dist;
			// The ray meets z = 0 at distance −z/rayZ; for example, height 700 and rayZ −0.5 give
			// 1400. A negative result is flipped so the point lies forward along the ray.
			if ((dist = -this.position[2] / this.corners[i][2]) < 0) {
				dist = - dist;
			}
			for (j = 0; j < 2; j ++) {
				this.corners[i][j] = this.corners[i][j] * dist + this.position[j];
			}
			if (this.bounds[0] > this.corners[i][0]) {
				this.bounds[0] = this.corners[i][0];
			}
			if (this.bounds[1] > this.corners[i][1]) {
				this.bounds[1] = this.corners[i][1];
			}
			if (this.bounds[2] < this.corners[i][0]) {
				this.bounds[2] = this.corners[i][0];
			}
			if (this.bounds[3] < this.corners[i][1]) {
				this.bounds[3] = this.corners[i][1];
			}
		}
		float tmp;
		// These swaps put corner 0 right of 1, corner 3 right of 2, and the pair 0/1 below 3/2 in
		// y, so the four corners form a consistent loop for the edge lines.
		if (this.corners[0][0] < this.corners[1][0]) {
			tmp = this.corners[0][0];
			this.corners[0][0] = this.corners[1][0];
			this.corners[1][0] = tmp;
			tmp = this.corners[0][1];
			this.corners[0][1] = this.corners[1][1];
			this.corners[1][1] = tmp;
		}
		if (this.corners[3][0] < this.corners[2][0]) {
			tmp = this.corners[3][0];
			this.corners[3][0] = this.corners[2][0];
			this.corners[2][0] = tmp;
			tmp = this.corners[3][1];
			this.corners[3][1] = this.corners[2][1];
			this.corners[2][1] = tmp;
		}
		if (this.corners[0][1] > this.corners[3][1]) {
			tmp = this.corners[0][0];
			this.corners[0][0] = this.corners[3][0];
			this.corners[3][0] = tmp;
			tmp = this.corners[0][1];
			this.corners[0][1] = this.corners[3][1];
			this.corners[3][1] = tmp;
			tmp = this.corners[1][0];
			this.corners[1][0] = this.corners[2][0];
			this.corners[2][0] = tmp;
			tmp = this.corners[1][1];
			this.corners[1][1] = this.corners[2][1];
			this.corners[2][1] = tmp;
		}
		for (i = 0; i < 3; i ++) {
			this.edgeVectors[i][0] = this.corners[i + 1][0] - this.corners[i][0];
			this.edgeVectors[i][1] = this.corners[i + 1][1] - this.corners[i][1];
		}
		this.edgeVectors[3][0] = this.corners[0][0] - this.corners[3][0];
		this.edgeVectors[3][1] = this.corners[0][1] - this.corners[3][1];
		
		// A positive cross product of the first two edges means the opposite winding, so every
		// edge is reversed to make all normals face the same way relative to the quad.
		if (this.edgeVectors[0][0] * this.edgeVectors[1][1] - this.edgeVectors[0][1] * this.edgeVectors[1][0] > 0) {
			for (i = 0; i < 4; i ++) {
				this.edgeVectors[i][0] = -this.edgeVectors[i][0];
				this.edgeVectors[i][1] = -this.edgeVectors[i][1];
			}
		}
		for (i = 0; i < 4; i++) {
			normalize(this.edgeVectors[i]);
			this.edgeNormals[i][0] = this.edgeVectors[i][1];
			this.edgeNormals[i][1] = -this.edgeVectors[i][0];
			this.edgeOffsets[i] = -(this.corners[i][0] * this.edgeNormals[i][0] + this.corners[i][1] * this.edgeNormals[i][1]);
		}
	}
	/**
	 * Strict test: rectangles that only touch do not overlap, so (0,0,10,10) and (10,0,20,10) give
	 * false.
	 */
	public static boolean rectOverlaps(float l0, float t0, float r0, float b0, float l1, float t1, float r1, float b1) {
		return !(l0 >= r1 || r0 <= l1 || t0 >= b1 || b0 <= t1);
	}
	/**
	 * Here t is the smaller y and b the larger. The box is rejected if it misses the bounds or
	 * lies past the far plane, and otherwise tested against each footprint edge.
	 */
	public final boolean isBoxVisible(float l, float t, float r, float b) {
		if (l >= this.bounds[2]
		 || r <= this.bounds[0]
		 || t >= this.bounds[3]
		 || b <= this.bounds[1]) {
			return false;
		}
		float x = (l + r) * 0.5f;
		float y = (t + b) * 0.5f;
		float w = r - l;
		float h = b - t;
		// The larger side is used as the margin, so a 100×40 box centred at (50,20) is culled only
		// when its centre is over 100 outside an edge, which keeps the test conservative.
		if (w < h) {
			w = h;
		}
		// Tests the box centre with z = 0 against the far plane; a negative value means it lies
		// beyond it.
		if (this.planes[3] * x + this.planes[4] * y + this.planes[6] < 0) {
			return false;
		}
		for (int i = 0; i < 4; i++) {
			if (x * this.edgeNormals[i][0] + y * this.edgeNormals[i][1] + this.edgeOffsets[i] < -w) {
				return false;
			}
		}
		return true;
	}
	
	public CameraController() {
		this.camera = Assets.createCamera();
	}

	/**
	 * A null hero returns before the mode is changed. Mode 0 sets a fixed overhead pose at height
	 * 700, mode 3 the hero-following pose, and other modes keep the current pose.
	 */
	public final void setMode(byte m, Creature hero) {
		if (hero == null) {
			return;
		}
		if (this.mode != m) {
			this.mode = m;
		}
		switch (this.mode) {
		case 0:
			this.position[0] = 0;
			this.position[1] = 0;
			this.position[2] = 700;
			this.direction[0] =  0;
			this.direction[1] =  0;
			this.direction[2] = -1;
			break;
		case 3:
			computeTarget(this.position, this.direction, hero);
			break;
		}
		this.camera.setPerspective(1, 4000, this.fieldOfView, Viewport.viewWidth, Viewport.viewHeight);
		// Makes the saved pose match the one just set.
		for (int i = 0; i < 3; i ++) {
			this.savedPosition[i] = this.position[i];
			this.savedDirection[i] = this.direction[i];
		}
	}
	/**
	 * The per-frame entry point. The order is: choose the pose, then shake, then lookAt, then the
	 * footprint rebuild that isBoxVisible relies on.
	 */
	public final void update(GameContext screen) {
		Creature hero = screen.getFocusSprite();
		this.activeCount = this.state == 1 || this.state == 2 || this.state == 4 ? 1 : 0;
		if (this.state > 0) {
			if (this.state == 2) {
				// True means the time has passed the last keyframe; only if the hero is then in
				// state 8 does the camera start tracking it, with the hero's current spot stored
				// as the anchor.
				if (sampleKeyframe(this.position, this.direction, this.keyframeTime)) {
					if (hero.state == 8) {
						this.state = 4;
						// Allocated once, on the first entry to state 4.
						if (this.anchorPosition == null) {
							this.anchorPosition = new float[3];
						}
						this.anchorPosition[0] = hero.posX;
						this.anchorPosition[1] = hero.posY;
						this.anchorPosition[2] = hero.posZ;
					}
				}
			} else if (this.state == 4) {
				// Holds the last keyframe's pose shifted by how far the hero has moved since the
				// anchor, moving position and look-at point alike. Once the hero leaves state 8,
				// the state returns to 2.
				sampleKeyframe(this.position, this.direction, this.keyframeTime);
				if (hero.state == 8) {
					this.position[0] += hero.posX - this.anchorPosition[0];
					this.position[1] += hero.posY - this.anchorPosition[1];
					this.position[2] += hero.posZ - this.anchorPosition[2];
					
					this.direction[0] += hero.posX - this.anchorPosition[0];
					this.direction[1] += hero.posY - this.anchorPosition[1];
					this.direction[2] += hero.posZ - this.anchorPosition[2];
				} else {
					this.state = 2;
				}
			} else {
				// Linear blend: with 15 frames and elapsed 5, the pose is start + 1/3·(saved −
				// start). After the last frame, state 1 keeps its pose while state 3 returns to 0.
				if (this.transitionElapsed <= this.transitionFrames) {
					for (int i = 0; i < 3; i++) {
						this.position[i] = this.savedPosition[i] - (this.transitionFrames - this.transitionElapsed)
							* (this.savedPosition[i] - this.startPosition[i]) / this.transitionFrames;
						this.direction[i] = this.savedDirection[i] - (this.transitionFrames - this.transitionElapsed)
							* (this.savedDirection[i] - this.startDirection[i]) / this.transitionFrames;
					}
				} else if (this.state == 3) {
					this.state = 0;
				}
				this.transitionElapsed ++;
			}
			// Advances only while the game view runs, so keyframe paths pause with it.
			if (screen.gameView.isRunning()) {
				this.keyframeTime ++;
			}
		} else {
			switch (this.mode) {
			case 0:
				float dt = 0;
				
				// Each pressed input bit moves the camera 100 units along one axis, and this
				// happens only once the screen has rendered.
				if (screen.rendered) {
					if (Input.isPressed(1)) {
						this.position[1] += 100;
					}
					if (Input.isPressed(2)) {
						this.position[1] -= 100;
					}
					if (Input.isPressed(4)) {
						this.position[0] -= 100;
					}
					if (Input.isPressed(8)) {
						this.position[0] += 100;
					}
					if (Input.isPressed(32)) {
						this.position[2] -= 100;
					}
					if (Input.isPressed(2048)) {
						this.position[2] += 100;
					}
				}
				// Looks straight down, which is why mode 0 uses the y-up vector below.
				this.direction[0] = this.position[0];
				this.direction[1] = this.position[1];
				this.direction[2] = this.position[2] - 1;
				break;
			case 3:
				updatePreset(hero);
				// Closes 20% of the remaining gap each frame, so a gap of 100 shrinks by 20, then
				// 16, and so on.
				dt = 0.2f;
				for (int i = 0; i < 3; i ++) {
					this.position[i] += (this.savedPosition[i] - this.position[i]) * dt;
					this.direction[i] += (this.savedDirection[i] - this.direction[i]) * dt;
				}
				break;
	        }
		}
		applyShake();

		// In mode 0 the view runs along −z, so a z-up vector would be parallel to it; mode 0
		// therefore uses y-up.
		switch (this.mode) {
		case 0:
			this.camera.lookAt(this.position, this.direction, this.upVector);
			break;
		default:
			this.camera.lookAt(this.position, this.direction, this.altUpVector);
			break;
		}

		updateFrustum();
	}
	
	// Picks a camera preset from the blocked neighbour cells and moves the target toward the facing cell.
	private void updatePreset(Creature hero) {
		int x = hero.tileX;
		int y = hero.tileY;
		
		int dir = -1;
		int index = 1;
		int xx = x + PathFinder.DY[index];
		int yy = y + PathFinder.DX[index];
		
		// Neighbour 1 is checked first and, when blocked, selects preset 3. Otherwise a single
		// blocked side among neighbours 0 and 2 selects preset 1 or 2, and both or neither fall
		// through to preset 0.
		if (hero.world.isBlockedForActor(hero, xx, yy, PathFinder.DY[index], PathFinder.DX[index])) {
			dir = 3;
		}
		if (dir < 0) {
			int r = 0;
			int l = 0;
			index = 0;

			xx = x + PathFinder.DY[index];
			yy = y + PathFinder.DX[index];
			if (hero.world.isBlockedForActor(hero, xx, yy, PathFinder.DY[index], PathFinder.DX[index])) {
				r = 1;
			}
			index = 2;
			xx = x + PathFinder.DY[index];
			yy = y + PathFinder.DX[index];
			if (hero.world.isBlockedForActor(hero, xx, yy, PathFinder.DY[index], PathFinder.DX[index])) {
				l = 1;
			}
			if (!(r != 0 && l != 0)) {
				if (r != 0) {
					dir = 1;
				} else if (l != 0) {
					dir = 2;
				}
			}
		}
		if (dir < 0) {
			dir = 0;
		}

		for (int j = 0; j < cameraPresets[dir].length; j++) {
			this.presetBlend[1][j] = cameraPresets[dir][j];
		}
		// Moves the current blend 25% toward the chosen preset on each call, so preset changes
		// ease in over several frames.
		for (int j = 0; j < this.presetBlend[0].length; j++) {
			this.presetBlend[0][j] += (this.presetBlend[1][j] - this.presetBlend[0][j]) * 0.25f;
		}

		computeTarget(this.savedPosition, this.savedDirection, hero);

		byte r = 0;
		// Picks the direction to look ahead in: the hero's facing for preset 0, otherwise a fixed
		// neighbour index.
		switch (dir) {
		default:
			r = hero.facing;
			break;
		case 1:
			r = 2;
			break;
		case 2:
			r = 0;
			break;
		case 3:
			r = 3;
			break;
		}
		if (hero.world.isPassable(hero.tileX + PathFinder.DY[r], hero.tileY + PathFinder.DX[r])) {
			float dx = PathFinder.DX[r] * 64;
			float dy = PathFinder.DY[r] * 64;
			// Adds a lead from the hero's in-tile offset, computed in integers. For example, a
			// delta of 2 and a speed of 8 give (128 << 2) / 8 = 64.
			dx += ((hero.deltaY * 64) << 2) / hero.getMoveSpeed();
			dy += ((hero.deltaX * 64) << 2) / hero.getMoveSpeed();
			this.savedPosition[0] += dx;
			this.savedPosition[1] += dy;
			this.savedDirection[0] += dx;
			this.savedDirection[1] += dy;
		}
	}
	
	private void computeTarget(float[] posOut, float[] dirOut, Creature hero) {
		// Reads only columns 0, 1, 2, 6 and 7 of the current blend. With preset 0 the position is
		// hero + (5, −393, 540 + height/2), and the look-at point is the hero's mid-height.
		float _x = 95 - 2 * this.presetBlend[0][6];
		float halfH = hero.height * 0.5f;
		posOut[0] = this.presetBlend[0][0] + _x + hero.posX;
		posOut[1] = this.presetBlend[0][1] + this.presetBlend[0][7] + hero.posY - 125;
		posOut[2] = this.presetBlend[0][2] + hero.posZ + 65 + halfH;
		dirOut[0] = hero.posX;
		dirOut[1] = hero.posY;
		dirOut[2] = hero.posZ + halfH;

	}

	/**
	 * Rows are indexed by the choice made in updatePreset: 0 when open, 1 when neighbour 0 is
	 * blocked, 2 when neighbour 2 is blocked, and 3 when neighbour 1 is blocked.
	 */
	public static float[][] cameraPresets = new float[][] {
		{0, -288, 475, 0, 45, -45, 45, 20},
		{-128, -288, 475, 7.5f, 45, -45, 25, 20},
		{ 128, -288, 475, -7.5f, 45, -45, 65, 20},
		{0, -128, 550, 0, 45, -90, 45, 20},
	};
	/**
	 * Row 0 is the live blend read by computeTarget, and row 1 is the preset it is easing toward.
	 */
	public float[][] presetBlend = new float[][] {
			{0, -288, 475, 0, 45, -45, 45, 20},
			{0, -288, 475, 0, 45, -45, 45, 20},
	};
	
	
	/**
	 * Always clears the pending tile. Only from a non-zero state does it start a 15-frame blend
	 * from the current pose to the hero-following target, ending in state 0.
	 */
	public final void beginTransition(GameContext screen) {
		screen.pendingX = -1;
		screen.pendingY = -1;
		
		if (this.state > 0) {
			this.state = 3;
			for (int i = 0; i < 3; i++) {
				this.startPosition[i] = this.position[i];
				this.startDirection[i] = this.direction[i];
			}
			this.transitionFrames = 15;
			this.transitionElapsed = 0;
			updatePreset(screen.getFocusSprite());
		}
	}
	/**
	 * State 2 finishes once the time passes the last keyframe, and state 1 once the blend frames
	 * are used up; every other state reports finished.
	 */
	public final boolean isFinished() {
		if (this.state == 2) {
			if (this.keyframeTime > this.keyframes[this.keyframes.length - 1][6]) {
				return true;
			}
		} else if (this.state == 1) {
			if (this.transitionElapsed > this.transitionFrames) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	// Interpolates position and direction along the keyframes; column 6 holds each keyframe's time.
	// Returns true once the time is past the last keyframe.
	private boolean sampleKeyframe(float[] posOut, float[] dirOut, int time) {
		// Finds the first keyframe whose time is still ahead, so with times 0, 30 and 60 and time
		// 45 the index is 2.
		int index = 0;
		while (index < this.keyframes.length) {
			if (time < this.keyframes[index][6]) {
				break;
			}
			index ++;
		}
		// Before the first time, or when the previous keyframe's flag is set, the segment shows
		// its ending keyframe directly with no blend.
		if (index < 1 || index < this.keyframes.length && this.keyframeSmooth != null && this.keyframeSmooth[index - 1]) {
			for (int i = 0; i < 3; i++) {
				posOut[i] = this.keyframes[index][i];
				dirOut[i] = this.keyframes[index][i + 3];
			}
			return false;
		} else if (index >= this.keyframes.length) {
			index = this.keyframes.length - 1;
			for (int i = 0; i < 3; i++) {
				posOut[i] = this.keyframes[index][i];
				dirOut[i] = this.keyframes[index][i + 3];
			}
			return true;
		}
		int i0 = index - 1;
		int i1 = index;
		int i1b = i0;
		int i2b = i1;
		// Outer control points are the keyframes before and after the segment, clamped to the
		// array ends.
		int i2 = index <= 2 ? 0 : i0 - 1;
		int i3 = index + 1 >= this.keyframes.length ? this.keyframes.length - 1 : index + 1;

		// A set flag on a neighbour excludes that neighbour, and the segment end repeats in its
		// place.
		if (this.keyframeSmooth != null) {
			if (this.keyframeSmooth[i2]) {
				i2 = i1b;
			}
			if (this.keyframeSmooth[i1]) {
				i3 = i2b;
			}
		}
		// s runs from 0 to 0.5, so u = 2s is the Catmull-Rom parameter. For times 0 and 30 at time
		// 15, the weights are −0.0625, 0.5625, 0.5625 and −0.0625, and at s = 0.5 the result is
		// exactly the segment end.
		float s = 0.5f * (time - this.keyframes[i1b][6]) / (this.keyframes[i2b][6] - this.keyframes[i1b][6]);
		float ss = s * s;
		float sss = ss * s;
		float h0 = -s + 4 * ss - 4 * sss;
		float h1 = 1 - 10 * ss + 12 * sss;
		float h2 = s + 8 * ss - 12 * sss;
		float h3 = -2 * ss + 4 * sss;
		for (int i = 0; i < 3; i++) {
			posOut[i] = h0 * this.keyframes[i2][i] + h1 * this.keyframes[i1b][i] + h2 * this.keyframes[i2b][i]
					+ h3 * this.keyframes[i3][i];
			dirOut[i] = h0 * this.keyframes[i2][i+3] + h1 * this.keyframes[i1b][i+3] + h2 * this.keyframes[i2b][i+3]
					+ h3 * this.keyframes[i3][i+3];
		}
		return false;
	}
	/**
	 * Hero position when state 4 began, used as the origin for following the hero's movement.
	 */
	public float[] anchorPosition;

	/**
	 * data holds a position, a look-at point and a frame count. A count below 1 becomes 15 with
	 * elapsed already at 15, so the next update jumps straight to the target; otherwise the count
	 * is truncated, so 20.5 gives 20.
	 */
	public final void startInterpolation(float[] data) {
		this.state = 1;
		for (int i = 0; i < 3; i++) {
			this.startPosition[i] = this.position[i];
			this.startDirection[i] = this.direction[i];
		}
		for (int i = 0; i < 3; i++) {
			this.savedPosition[i] = data[i];
			this.savedDirection[i] = data[3 + i];
		}
		this.transitionFrames = (int) (data[6] < 1 ? 15 : data[6]);
		this.transitionElapsed = data[6] < 1 ? this.transitionFrames : 0;
	}
	public int shakeCount;
	public int shakeStrength;
	
	/**
	 * The strength is fixed at 10 units per shaken frame.
	 */
	public final void setShake(int count) {
		this.shakeCount = count;
		this.shakeStrength = 10;
	}
	
	private void applyShake() {
		if (this.shakeCount <= 0) {
			return;
		}
		LQMIDlet.vibrate(100);
		// Cycles by count mod 5 through −x, +x, +y, −y and no move, so five consecutive frames add
		// up to no net offset. The position and look-at point move together, so the view direction
		// stays the same.
		int m = this.shakeCount % 5;
		this.shakeCount --;
		switch (m) {
		case 0:
			this.position[0] -= this.shakeStrength;
			this.direction[0] -= this.shakeStrength;
			break;
		case 1:
			this.position[0] += this.shakeStrength;
			this.direction[0] += this.shakeStrength;
			break;
		case 2:
			this.position[1] += this.shakeStrength;
			this.direction[1] += this.shakeStrength;
			break;
		case 3:
			this.position[1] -= this.shakeStrength;
			this.direction[1] -= this.shakeStrength;
			break;
		}
	}

	/**
	 * Returns to mode-driven following of the focus sprite in mode 3.
	 */
	public final void reset(GameContext screen) {
		this.state = 0;
		setMode((byte) 3, screen.getFocusSprite());
	}

	/**
	 * An empty array is ignored. The array is kept by reference and its first row is overwritten
	 * with the current pose, so the path starts from where the camera is.
	 */
	public final void setKeyframes(float[][] keyframes, boolean[] keyframeSmooth) {
		if (keyframes.length > 0) {
			this.state = 2;
			this.keyframes = keyframes;
			this.keyframeSmooth = keyframeSmooth;
			this.keyframeTime = 0;
			for (int i = 0; i < 3; i++) {
				this.keyframes[0][i] = this.position[i];
				this.keyframes[0][i + 3] = this.direction[i];
			}
		}
	}

}
