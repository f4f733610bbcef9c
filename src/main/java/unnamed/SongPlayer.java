/*
 * Wraps a player built from a MIDI resource path under the jar root; start and stop print media
 * errors instead of throwing them.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Plays a MIDI song from the midlet's resources.
 */
public final class SongPlayer
{
	private Player		player;

	public SongPlayer(String name)
	{
		try
		{
			player = Manager.createPlayer(getClass().getResourceAsStream("/" + name), "audio/midi");
		}
		catch (Exception e)
		{
			// Any failure to build the player is rethrown as a RuntimeException holding only the
			// message text.
			throw new RuntimeException(e.toString());
		}
	}

	public void start()
	{
		try { player.start(); } catch (MediaException e) { e.printStackTrace(); }
	}

	public void stop()
	{
		try { player.stop(); } catch (MediaException e) { e.printStackTrace(); }
	}
}
