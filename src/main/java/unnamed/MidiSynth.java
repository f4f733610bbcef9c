/*
 * Opens the phone's MIDI device once, when constructed, and sends note events on a chosen channel
 * through its MIDIControl; a note-off is sent as a note-on with velocity zero.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.MIDIControl;

/**
 * Plays notes on the phone's MIDI device.
 */
public final class MidiSynth
{
	public MIDIControl	midiControl;

	public MidiSynth()
	{
		try
		{
			Player player = Manager.createPlayer(Manager.MIDI_DEVICE_LOCATOR);
			// The device is prefetched before its MIDIControl is taken and used for events.
			player.prefetch();
			midiControl = (MIDIControl) player.getControl("javax.microedition.media.control.MIDIControl");
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.toString());
		}
	}

	public void noteOn(int channel, int note, int velocity)
	{
		// The channel goes into the low four bits of the status byte, so channel 1 gives 0x91.
		midiControl.shortMidiEvent(MIDIControl.NOTE_ON | channel, note, velocity);
	}

	public void noteOff(int channel, int note)
	{
		noteOn(channel, note, 0);
	}
}
