/*
 * Plays scripted sequences of numbered commands against the game: enqueue queues (table, index,
 * creature) entries, and update, called repeatedly, decides from the last command's opcode whether
 * executeNext may run the next one. executeNext takes the next queued entry once the current one
 * is used up, hands its keyframes to the camera and runs one command, adding creatures it must
 * wait for to activeList. flush drives update to the end on its own, and checkConditions tests a
 * typed list of conditions against the same game state.
 */
package unnamed;

public final class MotionPlayer {
   /**
    * Indexed by the first payload value of opcode 18; the chosen entry goes to Creature.pressKey.
    */
   public static final int[] KEY_CODES = new int[]{48, 49, 50, 51, 52, -5, 54, 55, 56, 57};
   private GameContext owner;
   /**
    * When true, update runs updateAi on every creature in activeList before deciding whether to
    * advance.
    */
   private boolean looping;
   /**
    * Entries waiting to play, taken from the front, so they run in the order enqueue added them.
    */
   private ObjectStack queue = new ObjectStack();
   /**
    * Entry whose commands are being run; executeNext sets it to null as soon as its last command
    * is fetched, before that command finishes.
    */
   private Entry current;
   /**
    * Creatures the last command is waiting on; executeNext empties it before each command, and
    * remove takes them out one by one.
    */
   private ObjectStack activeList = new ObjectStack();
   private int index = 0;
   /**
    * Opcode of the last command run; -1 makes the next update fetch a command at once. It starts
    * at 0, so until the first command runs, update waits for the camera to finish.
    */
   private byte opcode;
   /**
    * Frames still to wait after opcode 7; flush zeroes it so such waits are skipped.
    */
   private long waitFrames = 0L;
   /**
    * Set by checkConditions: true when some type 0 row with a positive first value passed, even if
    * a later condition then failed.
    */
   public static boolean conditionMatched;

   /**
    * Skips an empty table and an entry equal, by identity of table, index and creature, to the one
    * now playing; entries already in the queue are not compared, so the same one can be queued
    * twice. Returns true only when something was queued.
    */
   public final boolean enqueue(FrameTable tbl, int idx, Creature creature) {
      boolean added = false;
      if(!tbl.isEmpty()) {
         if(this.current == null || tbl != this.current.table || idx != this.current.index || creature != this.current.creature) {
            MotionPlayer.Entry entry = new MotionPlayer.Entry();
            entry.creature = creature;
            entry.index = idx;
            entry.table = tbl;
            this.queue.addElement(entry);
            added = true;
         }
      }
      return added;
   }

   public MotionPlayer(GameContext owner, boolean looping) {
      this.owner = owner;
      this.looping = looping;
   }

   public final boolean isCurrent(Creature creature) {
      boolean result = false;
      if(this.current != null && this.current.creature == creature) {
         result = true;
      }

      return result;
   }

   public final void remove(Creature creature) {
      this.activeList.removeElement(creature);
   }

   /**
    * Adds each creature once, so a creature named twice in one command still needs only one
    * remove.
    */
   private void add(Creature creature) {
      if(this.activeList.indexOf(creature) < 0) {
         this.activeList.addElement(creature);
      }

   }

   public final boolean contains(Creature creature) {
      boolean result = this.activeList.contains(creature);
      return result;
   }

   public final boolean isIdle() {
      boolean result = false;
      // Idle means nothing queued, no commands left in the current entry and no creature being
      // waited on; a pending opcode 7 wait does not count.
      if(this.queue.isEmpty() && (this.current == null || this.index >= this.current.getPayloads().length) && this.activeList.isEmpty()) {
         result = true;
      }

      return result;
   }

   private boolean executeNext() {
      // Cleared first, so creatures from the previous command stop gating once the next command
      // starts.
      this.activeList.removeAllElements();
      // A used-up entry is dropped here; with an empty queue the method returns and update calls
      // again on a later pass.
      if(this.current == null || this.index >= this.current.getPayloads().length) {
         this.current = null;
         if(this.queue.isEmpty()) {
            return false;
         }

         this.current = (Entry)this.queue.firstElement();
         this.queue.removeElementAt(0);
         // A fresh entry starts at its first command with no wait; opcode -1 only survives if the
         // entry has no commands, and then the next update comes back here, drops it and fetches
         // another.
         this.index = 0;
         this.waitFrames = 0L;
         this.opcode = -1;
         // The entry's own keyframes and flags go to the camera before any of its commands runs.
         if(this.current.getFrames() != null) {
            CameraController camera = this.owner.camera;
            float[][] frames = this.current.getFrames();
            boolean[] flags = this.current.getFlags();
            camera.setKeyframes(frames, flags);
         }
      }

      Object[] payloads = this.current.getPayloads();
      if(this.index >= payloads.length) {
         return false;
      } else {
         Object payload = payloads[this.index];
         this.opcode = this.current.getOpcodes()[this.index];
         // The index moves before the command runs, and current is cleared after the last one, so
         // isCurrent is already false while that last command plays out.
         ++this.index;
         if(this.index >= payloads.length) {
            this.current = null;
         }

         int i;
         switch(this.opcode) {
         case 0:
            float[][] keyframes;
            // Several keyframes start a path, a single one starts an interpolation towards it;
            // either way update then waits for camera.isFinished.
            if((keyframes = (float[][])payload).length > 1) {
               this.owner.camera.setKeyframes(keyframes, null);
               break;
            }
            this.owner.camera.startInterpolation(keyframes[0]);
            break;
         case 1:
            int[] toggleIds = (int[])payload;
            for(i = 0; i < toggleIds.length; ++i) {
               Creature sprite;
               if((sprite = this.owner.getSprite(toggleIds[i])) != null) {
                  sprite.toggleVisible();
               }
            }
            break;
         case 2:
            int[][] moveArgs = (int[][])payload;
            // The payload's second row is passed first and its first row second; after this and
            // opcode 3, update waits for isMessageDone.
            this.owner.gameView.showMessages(moveArgs[1], moveArgs[0]);
            break;
         case 3:
            int[] moveTarget = (int[])payload;
            this.owner.gameView.showMessages(moveTarget, null);
            break;
         case 4:
            // Each row is [creature id, x, y]; every creature found is added to activeList, so the
            // next command waits until remove has taken them all out.
            int[][] destinations = (int[][])payload;
            for(i = 0; i < destinations.length; ++i) {
               Creature sprite;
               if((sprite = this.owner.getSprite(destinations[i][0])) != null) {
                  this.add(sprite);
                  sprite.setDestination(destinations[i][1], destinations[i][2]);
               }
            }
            break;
         case 5:
            Object[] facingArgs;
            // The payload holds parallel arrays of creature ids and facing bytes; the bytes array
            // must be at least as long as the ids.
            int[] facingIds = (int[])(facingArgs = (Object[])payload)[0];
            byte[] facings = (byte[])facingArgs[1];
            for(i = 0; i < facingIds.length; ++i) {
               Creature sprite;
               if((sprite = this.owner.getSprite(facingIds[i])) != null) {
                  sprite.setFacing(facings[i]);
               }
            }
            break;
         case 6:
            Object[] stateArgs;
            int[] stateIds = (int[])(stateArgs = (Object[])payload)[0];
            byte[] states = (byte[])stateArgs[1];
            for(i = 0; i < stateIds.length; ++i) {
               Creature sprite;
               // Only creatures whose setState returns true are waited on.
               if((sprite = this.owner.getSprite(stateIds[i])) != null && sprite.setState(Creature.getStateName(states[i]))) {
                  this.add(sprite);
               }
            }
            break;
         case 7:
            // Example: a value of 3 makes update count down to 2, 1 and 0 on three calls and run
            // the next command on the fourth.
            this.waitFrames = ((int[])payload)[0];
            break;
         case 8:
            int[][] placements = (int[][])payload;
            for(i = 0; i < placements.length; ++i) {
               Creature sprite;
               if((sprite = this.owner.getSprite(placements[i][0])) != null) {
                  sprite.placeAt(placements[i][1], placements[i][2]);
               }
            }
            break;
         case 9:
            int[] removeIds = (int[])payload;
            for(i = 0; i < removeIds.length; ++i) {
               Creature sprite;
               if((sprite = this.owner.getSprite(removeIds[i])) != null) {
                  sprite.disappear();
               }
            }
            break;
         case 10:
            int[] lockIds = (int[])payload;
            for(i = 0; i < lockIds.length; ++i) {
               Creature sprite;
               if((sprite = this.owner.getSprite(lockIds[i])) != null) {
                  sprite.setInputLocked(true);
               }
            }
            break;
         case 11:
            int[] unlockIds = (int[])payload;
            for(i = 0; i < unlockIds.length; ++i) {
               Creature sprite;
               if((sprite = this.owner.getSprite(unlockIds[i])) != null) {
                  sprite.setInputLocked(false);
               }
            }
            break;
         case 12:
            int[] showIds = (int[])payload;
            for(i = 0; i < showIds.length; ++i) {
               Creature sprite;
               if((sprite = this.owner.getSprite(showIds[i])) != null) {
                  sprite.setVisible(true);
               }
            }
            break;
         case 13:
            int[] hideIds = (int[])payload;
            for(i = 0; i < hideIds.length; ++i) {
               Creature sprite;
               if((sprite = this.owner.getSprite(hideIds[i])) != null) {
                  sprite.setVisible(false);
               }
            }
            break;
         case 14:
            int[] dieIds = (int[])payload;
            for(i = 0; i < dieIds.length; ++i) {
               Creature sprite;
               if((sprite = this.owner.getSprite(dieIds[i])) != null) {
                  sprite.die();
               }
            }
            break;
         case 15:
            int[][] healthGains = (int[][])payload;

            for(i = 0; i < healthGains.length; ++i) {
               // Rows are [id, amount]; opcode 16 below uses the same rows with the amount
               // negated.
               this.owner.adjustHealth(healthGains[i][0], healthGains[i][1]);
            }
            break;
         case 16:
            int[][] healthLosses = (int[][])payload;

            for(i = 0; i < healthLosses.length; ++i) {
               this.owner.adjustHealth(healthLosses[i][0], -healthLosses[i][1]);
            }
            break;
         case 17:
            int[] selection = (int[])payload;
            this.owner.selectSprite(selection[0]);
            break;
         case 18:
            int[] keyArgs = (int[])payload;
            Creature focus = this.owner.getFocusSprite();
            this.add(focus);
            // The focus creature is waited on, and the key pressed is the KEY_CODES entry at the
            // payload's first value.
            focus.pressKey(MotionPlayer.KEY_CODES[keyArgs[0]]);
            break;
         case 19:
            this.owner.nextStage();
            break;
         case 20:
            this.owner.goToResults();
            break;
         case 21:
            int[][] models = (int[][])payload;

            for(i = 0; i < models.length; ++i) {
               Creature sprite;
               if((sprite = this.owner.getSprite(models[i][0])) != null) {
                  sprite.loadModel(models[i][1]);
               }
            }
            break;
         case 22:
            int[] target;
            // For row [a, b] the sound is chosen only if a lies in 0..soundCount-1, but pendingX
            // and pendingY take a and b in every case.
            if((target = ((int[][])payload)[0])[0] >= 0 && target[0] < GameContext.soundCount) {
               this.owner.audio.select(target[0]);
            }
            this.owner.pendingX = target[0];
            this.owner.pendingY = target[1];
            break;
         case 23:
            int[] saveArgs = (int[])payload;
            Creature savingSprite;
            if((savingSprite = this.owner.getSprite(saveArgs[0])) != null) {
               savingSprite.saveFacing();
            }
            break;
         case 24:
            int[] faceArgs = (int[])payload;
            Creature facingSprite;
            if((facingSprite = this.owner.getSprite(faceArgs[0])) != null) {
               facingSprite.faceHero();
            }
            break;
         case 25:
            int[] restoreArgs = (int[])payload;
            Creature restoringSprite;
            if((restoringSprite = this.owner.getSprite(restoreArgs[0])) != null) {
               restoringSprite.restoreFacing();
            }
            break;
         case 26:
            int[][] tiles = (int[][])payload;

            for(i = 0; i < tiles.length; ++i) {
               // Rows are [x, y, tile type], with the type cut to a short.
               this.owner.world.setTileType(tiles[i][0], tiles[i][1], (short)tiles[i][2]);
            }
            break;
         case 27:
            int[] aliveToggleIds = (int[])payload;

            for(i = 0; i < aliveToggleIds.length; ++i) {
               Creature sprite;
               if((sprite = this.owner.getSprite(aliveToggleIds[i])) != null) {
                  sprite.toggleAlive();
               }
            }
            break;
         case 28:
            int[] reviveIds = (int[])payload;

            for(i = 0; i < reviveIds.length; ++i) {
               Creature sprite;
               if((sprite = this.owner.getSprite(reviveIds[i])) != null) {
                  sprite.setAlive(true);
               }
            }
            break;
         case 29:
            int[] killIds = (int[])payload;

            for(i = 0; i < killIds.length; ++i) {
               Creature sprite;
               if((sprite = this.owner.getSprite(killIds[i])) != null) {
                  sprite.setAlive(false);
               }
            }
            break;
         case 30:
            int[][] wanderArgs = ((int[][])(int[][])payload);

            for(i = 0; i < wanderArgs.length; ++i) {
               Creature sprite;
               if((sprite = this.owner.getSprite(wanderArgs[i][0])) != null) {
                  // The whole row, creature id included, goes to setPatrol.
                  sprite.setPatrol(wanderArgs[i]);
               }
            }
            break;
         case 31:
            int[] stopIds = ((int[])(int[])payload);

            for(i = 0; i < stopIds.length; ++i) {
               Creature sprite;
               if((sprite = this.owner.getSprite(stopIds[i])) != null) {
                  sprite.stopMoving();
               }
            }
            break;
         case 32:
            int[] shakeArgs = (int[])payload;

            this.owner.camera.setShake(shakeArgs[0]);
            break;
         case 33:
            int[][] items = (int[][])payload;
            for(i = 0; i < items.length; ++i) {
               // Rows are [x, y]; the timer at each is set to 0.
               this.owner.world.setSpikeTimer(items[i][0], items[i][1], (short)0);
            }

            break;
         default:
            break;
         }

         return false;
      }
   }

   /**
    * opcode and index are left as they were, so the next update still dispatches on the last
    * opcode.
    */
   public final void clear() {
      this.activeList.removeAllElements();
      this.queue.removeAllElements();
      this.current = null;
   }

   public final void flush() {
      // Zeroing waitFrames on each pass skips opcode 7 waits, while commands waiting on creatures,
      // messages or the camera still need ticks of the game view; the loop also ends if the view
      // stops running.
      while(!this.isIdle() && this.owner.gameView.isRunning()) {
         this.waitFrames = 0L;
         this.owner.gameView.tick();
         this.update();
      }

      this.clear();
      this.owner.camera.reset(this.owner);
   }

   public final void update() {
      if(this.looping) {
         for(int i = 0; i < this.activeList.size(); ++i) {
            Creature sprite;
            (sprite = (Creature)this.activeList.elementAt(i)).updateAi();
         }
      }

      // Decides from the last command's opcode when to run the next one: at once, after the camera
      // or message finishes, when waitFrames runs out, or when activeList is empty. Commands in
      // the last group that add no creature find the list already empty, so they advance on the
      // next call.
      switch(this.opcode) {
      case -1:
         this.executeNext();
         break;
      case 0:
         if(this.owner.camera.isFinished()) {
            this.executeNext();
         }
         break;
      case 1:
      case 22:
      case 27:
      case 28:
      case 29:
         this.executeNext();
         break;
      case 2:
      case 3:
         if(this.owner.gameView.isMessageDone()) {
            this.executeNext();
         }
         break;
      case 4:
      case 5:
      case 6:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 23:
      case 24:
      case 25:
      case 26:
      case 30:
      case 31:
      case 32:
      case 33:
    	  if(this.activeList.isEmpty()) {
            this.executeNext();
         }
         break;
      case 7:
         if(this.waitFrames > 0L) {
            --this.waitFrames;
         } else {
            this.executeNext();
         }
      }

   }

   public final boolean checkConditions(Object[] conditions, byte[] types) {
      // All conditions must hold: the first failure returns false, a creature id with no creature
      // passes, an unlisted type passes, and an empty array returns true. types must be at least
      // as long as conditions.
      conditionMatched = false;

      for(int c = 0; c < conditions.length; ++c) {
         Object condition = conditions[c];
         int[] flagArgs;
         int j;
         switch(types[c]) {
         case 0:
            int[][] amounts = (int[][])condition;

            for(j = 0; j < amounts.length; ++j) {
               // Rows are [id, amount], each tested with hasEnough.
               if(!this.owner.hasEnough(amounts[j][0], amounts[j][1])) {
                  return false;
               }

               if(amounts[j][0] > 0) {
                  conditionMatched = true;
               }
            }
            break;
         case 1:
            int[][] visibility = (int[][])condition;

            for(j = 0; j < visibility.length; ++j) {
               Creature sprite;
               // Rows are [creature id, flag]; a positive flag requires visible, zero or less
               // requires not visible. Types 6 and 7 test wasTouching and alive the same way.
               if((sprite = this.owner.getSprite(visibility[j][0])) != null && (visibility[j][1] > 0) != sprite.visible) {
                  return false;
               }
            }
            break;
         case 2:
            int[] stateIds = (int[])condition;

            for(j = 0; j < stateIds.length; ++j) {
               Creature sprite;
               // Each listed creature must be in state 1.
               if((sprite = this.owner.getSprite(stateIds[j])) != null && !sprite.isInState(1)) {
                  return false;
               }
            }
            break;
         case 3:
            int[][] positions = (int[][])condition;

            for(j = 0; j < positions.length; ++j) {
               Creature sprite;
               if((sprite = this.owner.getSprite(positions[j][0])) != null && (sprite.tileX != positions[j][1] || sprite.tileY != positions[j][2])) {
                  return false;
               }
            }
            break;
         case 4:
            int[][] stateArgs = (int[][])condition;

            for(j = 0; j < stateArgs.length; ++j) {
               Creature sprite;
               // Rows are [id, tile x, tile y, facing]; type 3 above checks the same without
               // facing.
               if((sprite = this.owner.getSprite(stateArgs[j][0])) != null && (sprite.tileX != stateArgs[j][1] || sprite.tileY != stateArgs[j][2] || !sprite.isFacing(stateArgs[j][3]))) {
                  return false;
               }
            }
            break;
         case 5:
            int[][] tileArgs = (int[][])condition;

            for(j = 0; j < tileArgs.length; ++j) {
               // Rows are [x, y, tile type].
               if(!this.owner.world.isTileType(tileArgs[j][0], tileArgs[j][1], (short)tileArgs[j][2])) {
                  return false;
               }
            }
            break;
         case 6:
            int[][] touching = (int[][])condition;

            for(j = 0; j < touching.length; ++j) {
               Creature sprite;
               if((sprite = this.owner.getSprite(touching[j][0])) != null && (touching[j][1] > 0) != sprite.wasTouching) {
                  return false;
               }
            }
            break;
         case 7:
            int[][] aliveArgs = (int[][])condition;

            for(j = 0; j < aliveArgs.length; ++j) {
               Creature sprite;
               if((sprite = this.owner.getSprite(aliveArgs[j][0])) != null && (aliveArgs[j][1] > 0) != sprite.alive) {
                  return false;
               }
            }
            break;
         case 8:
            flagArgs = (int[])condition;
            // flagArgs[0] names a world flag that must be set.
            if(!this.owner.world.hasFlag(flagArgs[0])) {
               return false;
            }
         }
      }

      return true;
   }

    /**
     * Points at one slot of a FrameTable; each getter reads that slot of one of the table's
     * parallel arrays.
     */
    private static final class Entry {
		public FrameTable table;
		public int index;
		public Creature creature;
		
		public final byte[] getOpcodes(){
	        return this.table.opcodes[this.index];
		}
		
	   public final float[][] getFrames() {
		      return this.table.frames[this.index];
	   }

	   public final boolean[] getFlags() {
		      return this.table.flags[this.index];
	   }

	   public final Object[] getPayloads() {
		      return this.table.payloads[this.index];
	   }
				
	}
}
