/*
 * Stand-in for JSR-135's MIDIControl, which the emulator lacks: the members the piano calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MIDIControl extends Control
{
	int		NOTE_ON = 0x90;

	/**
	 * Sets the program of a channel; bank -1 is the default bank.
	 */
	void setProgram(int channel, int bank, int program);

	void shortMidiEvent(int type, int data1, int data2);
}
