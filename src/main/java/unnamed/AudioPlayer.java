/*
 * Plays the game's music and sound effects from resources through MIDP Players, in one of two
 * modes fixed at construction: one prefetched Player per track, or a single streaming Player that
 * is torn down and rebuilt whenever a different track is asked for. Each trackTable row gives the
 * resource name index, the mime type index and a disable flag, and loopFlags decides whether a
 * track loops. currentTrack is the shared state: playTrack sets it, and toggleSound, resume and
 * restartIfLooping replay it. Game code calls select to queue a change, and update plays it later
 * from the game thread.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer
{

	private String[] resourceNames = null;
	/**
	 * Row layout per track: [0] index into resourceNames, [1] index into mimeTypes, [2] equal to 1
	 * marks a track that is never loaded, played or stopped.
	 */
	private int[][] trackTable = null;
	private boolean[] loopFlags = null;
	private static final String[] mimeTypes = new String[] { "audio/midi", "audio/amr", "audio/mmf", "audio/x-wav"};
	
	private Player[] players = null;
	private Player streamingPlayer = null;
	/**
	 * Track currently held by streamingPlayer, set to -1 once that player is released.
	 */
	private int streamingIndex;
	private boolean streaming = false;
	
	/**
	 * -1 means no track; otherwise an index into trackTable and loopFlags.
	 */
	public int currentTrack = -1;
	public boolean resumeOnStart;
	public boolean soundOn = true;
	public boolean active;
	/**
	 * Only the most recent select survives until update runs; -1 means nothing queued.
	 */
	private int pendingTrack = -1;

	public AudioPlayer(String[] resourceNames, int[][] trackTable, boolean[] loopFlags, boolean streaming)
	{
		this.resourceNames = resourceNames;
		this.trackTable = trackTable;
		this.loopFlags = loopFlags;
		this.streaming = streaming;
		
		// In streaming mode nothing is loaded up front; the first playTrack loads its track.
		if (!this.streaming)
		{
			this.initPlayers();
		}
	}

	private void initPlayers()
	{
		try
		{
			// The loop sits inside the try, so an exception while loading one track leaves the
			// later slots null; playTrack loads them on demand.
			this.players = new Player[this.trackTable.length];
			
			for (int track = 0; track < this.trackTable.length; ++track)
			{
				this.loadTrack(track);
			}
			
			return;
		}
		catch (Exception exception)
		{
			DebugOverlay.logError(exception);
		}
	}

	private void loadTrack(int track)
	{
		// While GameConfig.showHelp is false nothing is loaded, so every slot stays null and
		// playTrack returns without sound.
		if (!GameConfig.showHelp)
		{
			return;
		}

		InputStream resourceStream = null;
		
		try
		{
			
			try
			{
				
				if (this.trackTable[track][2] == 1)
				{
					return;
				}
				
				// A missing resource leaves the slot null, which playTrack treats as "skip".
				resourceStream = System.class.getResourceAsStream(this.resourceNames[this.trackTable[track][0]]);
				
				if (resourceStream == null)
				{
					return;
				}
				
				if (!this.streaming)
				{
					// Realizing and prefetching here means start later does not wait for decoding.
					this.players[track] = Manager.createPlayer(resourceStream, AudioPlayer.mimeTypes[this.trackTable[track][1]]);
					this.players[track].realize();
					this.players[track].prefetch();
				}
				else
				{
					this.streamingIndex = track;
					this.streamingPlayer = Manager.createPlayer(resourceStream, AudioPlayer.mimeTypes[this.trackTable[track][1]]);
					this.streamingPlayer.realize();
					this.streamingPlayer.prefetch();
				}
				
				return;
				
			}
			catch (Exception exception)
			{
				DebugOverlay.logError(exception);
				return;
			}
			
		}
		finally
		{
			// Runs on every exit path, including the early returns, so the resource stream is
			// always closed.
			try
			{
				if (resourceStream != null)
				{
					resourceStream.close();
				}
			}
			catch (IOException ioException)
			{}
		}
	}

	public final void playTrack(int track)
	{
		if (track < 0 || track >= this.loopFlags.length)
		{
			return;
		}
		try
		{
			// In MIDP setLoopCount, -1 repeats without end and 1 plays once.
			int loopCount = this.loopFlags[track] ? -1 : 1;
			
			// a one-shot track never interrupts a looping one
			if (loopCount > 0 && this.currentTrack >= 0 && this.loopFlags[this.currentTrack])
			{
				return;
			}
			
			// Muted: only the track is recorded, so toggleSound or resume can start it later.
			if (!this.soundOn)
			{
				this.currentTrack = track;
				return;
			}
			
			if (track != -1)
			{
				if (this.trackTable[track][2] == 1)
				{
					return;
				}
				
				if (!this.streaming)
				{
					if (this.players[track] == null)
					{
						this.loadTrack(track);
					}
					
					if (this.players[track] == null)
					{
						return;
					}
					
					if (track != this.currentTrack && this.currentTrack != -1)
					{
						this.stopTrack(this.currentTrack);
					}
					
					// A Player that is already running is left alone, so asking for the current
					// track again does not restart it.
					if (this.players[track].getState() != Player.STARTED)
					{
						this.players[track].prefetch();
						this.players[track].setLoopCount(loopCount);
						
						AudioPlayer.setMaxVolume(this.players[track]);
						
						this.players[track].start();
						
					}
				}
				else
				{
					if (this.streamingPlayer != null && this.streamingIndex != track)
					{
						// In streaming mode stopTrack stops the single player whatever index it
						// gets, so this stops the old track.
						this.stopTrack(track);
						this.streamingIndex = -1;
						
						this.streamingPlayer.deallocate();
						this.streamingPlayer.close();
						this.streamingPlayer = null;
					}
					
					if (this.streamingPlayer == null)
					{
						this.loadTrack(track);
					}
					else if (track != this.currentTrack && this.currentTrack != -1)
					{
						// Same Player kept but a different track was current: releasing and
						// reloading rewinds it.
						this.restartTrack(track);
					}
					
					if (this.streamingPlayer.getState() != Player.STARTED)
					{
						this.streamingPlayer.prefetch();
						this.streamingPlayer.setLoopCount(loopCount);
						
						AudioPlayer.setMaxVolume(this.streamingPlayer);
						
						this.streamingPlayer.start();
						
					}
				}
				
				// Reached only when playback was attempted, so an early return keeps the previous
				// currentTrack.
				this.currentTrack = track;
			}
		}
		catch (Exception exception)
		{
			DebugOverlay.logError(exception);
		}
	}

	private static void setMaxVolume(Player player)
	{
		VolumeControl volumeControl = (VolumeControl)
			player.getControl("VolumeControl");
		
		if (volumeControl != null)
		{
			// VolumeControl levels run 0 to 100, so this is full volume.
			volumeControl.setLevel(100);
		}
	}

	public final void reset()
	{
		this.stopCurrent();
		// Clearing currentTrack stops toggleSound and resume from bringing the old track back.
		this.currentTrack = -1;
	}

	public final void stopCurrent()
	{
		this.stopTrack(this.currentTrack);
	}

	private void stopTrack(int track)
	{
		try
		{
			if (track == -1)
			{
				return;
			}
			if (this.trackTable[track][2] == 1)
			{
				return;
			}
			if (this.streaming)
			{
				if (this.streamingPlayer == null)
				{
					return;
				}
				// stop only pauses a MIDP Player; a later start continues from the same position.
				if (this.streamingPlayer.getState() == Player.STARTED)
				{
					this.streamingPlayer.stop();
				}
			}
			else if (this.players[track] != null)
			{
				if (this.players[track].getState() == Player.STARTED)
				{
					this.players[track].stop();
				}
			}
		}
		catch (Exception exception)
		{
			DebugOverlay.logError(exception);
		}
	}

	private void restartTrack(int track)
	{
		try
		{
			this.releaseTrack(track);
			this.loadTrack(track);
		}
		catch (Exception exception)
		{
			DebugOverlay.logError(exception);
		}
	}

	public final void toggleSound()
	{
		// Turning sound back on replays currentTrack, which may have been recorded while muted.
		this.soundOn = !this.soundOn;
		
		if (!this.soundOn)
		{
			this.stopCurrent();
		}
		else
		{
			this.playTrack(this.currentTrack);
		}
	}

	// Track changes asked for by the game are played from the game thread.
	public final void select(int track)
	{
		this.pendingTrack = track;
		// Raised until the next update so callers can see a change is queued.
		this.active = true;
	}

	public final void update()
	{
		this.active = false;
		if (this.pendingTrack >= 0)
		{
			// Played before pendingTrack is cleared, so a select made during this call is
			// overwritten by the reset.
			this.playTrack(this.pendingTrack);
			this.pendingTrack = -1;
		}
	}

	public final void pause()
	{
		// Set so the caller knows to call resume, which clears it and replays currentTrack.
		this.resumeOnStart = true;
		this.stopCurrent();
	}

	public final void prepareWebRequest()
	{
		this.stopCurrent();
	}

	public final void halt()
	{
		this.stopCurrent();
	}

	public final void resume()
	{
		this.resumeOnStart = false;
		this.playTrack(this.currentTrack);
	}

	private void releaseTrack(int track)
	{
		try
		{
			this.stopTrack(track);
			
			if (!this.streaming)
			{
				if (this.players[track] != null)
				{
					// Deallocate then close frees the Player; nulling the slot lets loadTrack
					// build a new one.
					this.players[track].deallocate();
					this.players[track].close();
					this.players[track] = null;
				}
			}
			else
			{
				if (this.streamingPlayer == null)
				{
					return;
				}
				
				this.streamingIndex = -1;
				this.streamingPlayer.deallocate();
				this.streamingPlayer.close();
				this.streamingPlayer = null;
			}
		}
		catch (Exception exception)
		{
			DebugOverlay.logError(exception);
		}
	}

	public final boolean isLooping()
	{
		if (this.currentTrack == -1 || !this.loopFlags[this.currentTrack])
		{
			return false;
		}
		return true;
	}

	public final void restartIfLooping()
	{
		if (this.currentTrack != -1 && this.loopFlags[this.currentTrack])
		{
			// Only loops are replayed; playTrack does nothing if the Player is still running.
			this.playTrack(this.currentTrack);
		}
	}

}
