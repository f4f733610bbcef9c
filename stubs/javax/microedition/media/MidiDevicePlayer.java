/*
 * Stand-in for the phone's MIDI device (device://midi): a player that is its own MIDIControl and
 * hands every event on to the JDK's software synthesizer.
 */
package javax.microedition.media;

import javax.microedition.media.control.MIDIControl;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;

import org.microemu.midp.media.BasicPlayer;

final class MidiDevicePlayer extends BasicPlayer implements MIDIControl
{
	private Synthesizer	synthesizer;
	private Receiver	receiver;

	public void prefetch() throws MediaException
	{
		try
		{
			if (synthesizer == null)
			{
				synthesizer = MidiSystem.getSynthesizer();
				synthesizer.open();
				receiver = synthesizer.getReceiver();
			}
		}
		catch (MidiUnavailableException e)
		{
			throw new MediaException(e.toString());
		}
		setState(PREFETCHED);
	}

	public void close()
	{
		if (synthesizer != null) synthesizer.close();
		setState(CLOSED);
	}

	public String getContentType()
	{
		return "audio/midi";
	}

	public Control getControl(String type)
	{
		return type.endsWith("MIDIControl") ? this : null;
	}

	public Control[] getControls()
	{
		return new Control[] { this };
	}

	public void setProgram(int channel, int bank, int program)
	{
		if (bank != -1)
		{
			shortMidiEvent(0xb0 | channel, 0, bank >> 7);
			shortMidiEvent(0xb0 | channel, 32, bank & 0x7f);
		}
		shortMidiEvent(0xc0 | channel, program, 0);
	}

	/**
	 * Before prefetch the receiver is null, so this throws NullPointerException in this stub,
	 * where JSR-135's MIDIControl throws IllegalStateException.
	 */
	public void shortMidiEvent(int type, int data1, int data2)
	{
		try
		{
			receiver.send(new ShortMessage(type, data1, data2), -1);
		}
		catch (InvalidMidiDataException e)
		{
			throw new IllegalArgumentException(e.toString());
		}
	}
}
