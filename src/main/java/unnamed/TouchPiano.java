package unnamed;

import javax.microedition.lcdui.Canvas;

import processing.core.PMIDlet;

/**
 * Touch keyboard that plays notes on one MIDI channel through 10 recycled voice slots.
 */
public class TouchPiano extends PMIDlet
{
	private float		keyWidthLow = 42.857143f;
	private float		keyWidthHigh = 42.857143f;
	private int			zone = 120/ 4;
	private int			keyIndex = (int) keyWidthLow / 2;
	private int			channel = 0;
	private int			velocity = 110;
	private int			transpose = 12 * 2;
	private int			lastNote = -1;
	private boolean		doubleRange = false;
	private boolean		needsRedraw = true;

	private MidiSynth	synth = new MidiSynth();
	private SongPlayer	songPlayer;

	private VoiceSlot[]	voices = new VoiceSlot[10];
	private int			nextVoice;

	// piano assets
	private Sprite		keysUpImage;
	private Sprite		keysDownImage;

	private CanvasHost	host;

	public final void a()
	{
		host = new CanvasHost(this);

		// full screen, no system regions
		host.canvas.removeCommand(host.midlet.e);
		host.canvas.removeCommand(null);
		host.canvas.setCommandListener(null);
		host.canvas.setFullScreenMode(true);

		host.canvas.getWidth();
		host.canvas.getHeight();

		keysUpImage = a("piano_F.png");
		keysDownImage = a("piano_H.png");

		// start the song player
		songPlayer = new SongPlayer("songset.mid");
		songPlayer.start();

		// let the player run briefly before stopping it
		try { Thread.sleep(20); } catch (InterruptedException e) { e.printStackTrace(); }

		songPlayer.stop();

		// set every channel to program 0 of the default bank
		for (int i = 0; i < 16; i++) synth.midiControl.setProgram(i, -1, 0);

		for (int i = 0; i < 10; i++) voices[i] = new VoiceSlot(this);

		a (25);
	}

	public final void b()
	{
		// gradually decrease the voice levels,
		// release note when level is 0
		for (int i = 0; i < 10; i++)
		{
			if (voices[i].level > 0)
			{
				// Level shrinks as an int: 110, 91, 75, 62..., and 1 becomes 0, which sends
				// noteOff.
				voices[i].level /= 1.2f;
				if (voices[i].level <= 0)
				{
					synth.noteOff(channel, voices[i].note);
				}
			}
		}

		// repaint the keys only as needed
		if (needsRedraw)
		{
			if (doubleRange)
			{
				a(keysDownImage, 0, 0);
				a(keysDownImage, 120, 0);
			}
			else
			{
				a(keysUpImage, 0, 0);
			}

			needsRedraw = false;
		}
	}

	public final void c()
	{
		// Notes stop before the channel moves, because noteOff uses the current channel; channel
		// stays within 0 to 15.
		if (c == -6)
		{
			stopAllNotes();
			channel--;
			if (channel < 0) channel = 0;
		}
		if (c == -7)
		{
			stopAllNotes();
			channel++;
			if (channel > 15) channel = 15;
		}
		if (c == Canvas.UP)    velocity += 10;
		if (c == Canvas.DOWN)  velocity -= 10;
		// Transpose steps one octave, or two in double range; it stays within 0 to 72, or 0 to 60
		// in double range.
		if (c == Canvas.LEFT)
		{
			transpose -= 12;
			if (doubleRange) transpose -= 12;
			if (transpose < 0) transpose = 0;
		}
		if (c == Canvas.RIGHT)
		{
			transpose += 12;
			if (transpose > 72) transpose = 72;
			if (doubleRange)
			{
				transpose += 12;
				if (transpose > 60) transpose = 60;
			}
		}
		if (c == Canvas.FIRE)
		{
			doubleRange = !doubleRange;
			needsRedraw = true;

			if (doubleRange && transpose > 60) transpose = 60;
			h();
		}

		// limit velocity between 10 and 120 (MIDI allows up to 127)
		velocity = a(velocity, 10, 120);
	}

	public final void d()
	{
		updateKeyFromTouch();
	}

	public final void e()
	{
		updateKeyFromTouch();
	}

	public final void f()
	{
		lastNote = -1;
	}

	private void updateKeyFromTouch()
	{
		// Zones are 60 wide in double range and 120 otherwise; only zones 0 to 3 play.
		zone = a / 60;
		if (!doubleRange) zone = a / 120;

		switch (zone)
		{
			case 3:
			case 1:
				keyIndex = b;
				if (keyIndex < keyWidthHigh / 2)
				{
					playNote(1);
				}
				else if (keyIndex > 6 * keyWidthHigh + keyWidthHigh / 2)
				{
					playNote(12);
				}
				else
				{
					// b=100 gives (100-21.4)/42.9, so index 1 and key 4.
					keyIndex = (int) (keyIndex - keyWidthHigh / 2);
					keyIndex = (int) (keyIndex / keyWidthHigh);

					if (keyIndex == 2)
					{
						if (b < 3 * keyWidthHigh) playNote(5);
						else playNote(6);
					}
					else
					{
						if (keyIndex < 2) playNote((keyIndex << 1) + 2);
						else playNote((keyIndex << 1) + 1);
					}
				}
				break;
			case 2:
			case 0:
				// b=100 gives index 2 and key 5; indices above 12 play nothing.
				keyIndex = (int) (b / keyWidthLow);
				if (keyIndex > 12) return;

				semitone = keyIndex << 1;
				if (keyIndex < 3) semitone++;

				playNote(semitone);
				break;
		}
	}

	private int semitone;

	/**
	 * Note is key, plus 12 from zone 2 up, plus transpose, plus 23: key 5 in zone 0 at transpose
	 * 24 gives 52.
	 */
	private void playNote(int key)
	{
		// upper octave keys
		if (zone >= 2) key += 12;

		// transpose the keys depending on where we are
		key += transpose;

		// MIDI notes allow values from 0 through 127
		// middle C is 60, A is 57, etc
		key += 23;

		// Dragging within one key does not retrigger it until f clears lastNote.
		if (key == lastNote) return;

		// search list of voices to see if this note is already playing
		// if so, replay the note otherwise, add the note to the stack
		for (int i = 0; i < 10; i++)
		{
			// A note held by any slot, even a faded one, restarts there without advancing
			// nextVoice.
			if (voices[i].note == key)
			{
				voices[i].level = velocity;

				synth.noteOn(channel, key, velocity);

				lastNote = key;
				return;
			}
		}

		// stop this voice if it's already playing
		if (voices[nextVoice].level != 0)
		{
			// Slots are reused round-robin, and a still-sounding slot is silenced first.
			synth.noteOff(channel, voices[nextVoice].note);
		}

		voices[nextVoice].note = key;
		voices[nextVoice].level = velocity;

		synth.noteOn(channel, key, velocity);

		// save this note as new last note
		lastNote = key;

		// increment array position for recycling
		nextVoice++;

		// start back from the beginning
		if (nextVoice == 10) nextVoice = 0;
	}

	private void stopAllNotes()
	{
		for (int i = 0; i < 10; i++)
		{
			if (voices[i].level > 0)
			{
				synth.noteOff(channel, voices[i].note);

				voices[i].level = 0;
				voices[i].note = 0;
			}
		}

		nextVoice = 0;
	}

}
