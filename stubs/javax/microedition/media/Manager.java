/*
 * Stand-in for JSR-135's Manager, in place of the emulator's MIDP 2.0 subset: it adds the MIDI
 * device and hands MIDI songs on to the emulator's own MidiAudioPlayer.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager
{
	public static final String	MIDI_DEVICE_LOCATOR = "device://midi";

	public static Player createPlayer(String locator) throws IOException, MediaException
	{
		if (!MIDI_DEVICE_LOCATOR.equals(locator)) throw new MediaException("unsupported locator " + locator);
		return new MidiDevicePlayer();
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException
	{
		if (!"audio/midi".equals(type)) throw new MediaException("unsupported type " + type);
		MidiAudioPlayer player = new MidiAudioPlayer();
		player.open(stream, type);
		return player;
	}
}
