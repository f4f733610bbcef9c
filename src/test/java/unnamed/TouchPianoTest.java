/*
 * Launches the piano midlet inside MicroEmulator, waits for its setup and first frame, and
 * replaces the synth's MIDIControl with one that records each event before passing it on. Tests
 * call the canvas's pointer and key handlers directly. Those events are queued and handled later
 * on the midlet's frame-loop thread, so each test calls sync or waitFor before it checks the
 * recording. Private state is read and set by reflection. Before every test, reset silences notes,
 * restores channel, velocity, transpose and range, and clears the recording.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.MIDIControl;
import javax.sound.midi.Sequencer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Main;

/**
 * Starts the piano in the emulator as the README does, drives it through its canvas and
 * records the MIDI events that reach the device.
 */
public class TouchPianoTest
{
	static TouchPiano			piano;
	static PianoCanvas			canvas;
	static final List<String>	midi = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void startEmulator() throws Exception
	{
		Main.main(new String[] { "--appclassloader", "system", "--device", "org/microemu/device/default/touch.xml", "unnamed.TouchPiano" });
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof TouchPiano);
		piano = (TouchPiano) MIDletBridge.getCurrentMIDlet();
		// A tenth voice slot and a white top-left pixel mark the end of setup and a first drawn
		// frame.
		waitFor(() -> ((VoiceSlot[]) get(piano, "voices"))[9] != null && pixel(0, 0) == 0xffffff);
		canvas = piano.d;
		MidiSynth synth = (MidiSynth) get(piano, "synth");
		MIDIControl device = synth.midiControl;
		synchronized (piano)
		{
			// The recorder forwards every call to the device's control, so notes still sound while
			// they are logged.
			synth.midiControl = new MIDIControl()
			{
				public void setProgram(int channel, int bank, int program)
				{
					device.setProgram(channel, bank, program);
				}

				public void shortMidiEvent(int type, int data1, int data2)
				{
					// The status is written in hex and the data in decimal, so "90 52 110" is a
					// note-on on channel 0 for note 52 at velocity 110.
					midi.add(Integer.toHexString(type) + " " + data1 + " " + data2);
					device.shortMidiEvent(type, data1, data2);
				}
			};
		}
	}

	@Before
	public void reset() throws Exception
	{
		key(-6); // stops all notes
		sync();
		synchronized (piano)
		{
			field(piano, "channel").set(piano, 0);
			field(piano, "velocity").set(piano, 110);
			field(piano, "transpose").set(piano, 24);
			field(piano, "doubleRange").set(piano, false);
			field(piano, "lastNote").set(piano, -1);
		}
		// The recording is cleared only after sync, so the note-offs caused by the stop key are
		// not recorded.
		midi.clear();
	}

	@Test
	public void startShowsTheKeysAndStartsAndStopsTheSong() throws Exception
	{
		assertSame(canvas, Display.getDisplay(piano).getCurrent());
		assertEquals(320, canvas.getHeight());
		assertEquals(0xffffff, pixel(239, 319));
		// how much of the song plays in 20 ms depends on the machine, so look for the player's start and stop
		Player player = (Player) get(get(piano, "songPlayer"), "player");
		Sequencer sequencer = (Sequencer) get(player, "sequencer");
		// The player being a meta-event listener shows the song was loaded into the sequencer, and
		// the stopped sequencer shows it is no longer playing.
		assertTrue(((List<?>) get(sequencer, "metaEventListeners")).contains(player));
		assertFalse(sequencer.isRunning());
	}

	@Test
	public void touchPlaysTheKeyUnderThePointerOnce() throws Exception
	{
		canvas.pointerPressed(10, 100);
		// Moving within the key under the pointer plays nothing. Moving onto another key plays it
		// (51). A press where that key already sounds adds nothing until there has been a release.
		canvas.pointerDragged(10, 101);
		canvas.pointerDragged(130, 100);
		canvas.pointerPressed(130, 100);
		canvas.pointerReleased(130, 100);
		canvas.pointerPressed(130, 100);
		sync();
		assertMidi("90 52 110", "90 51 110", "90 51 110");
	}

	@Test
	public void notesFadeToANoteOff() throws Exception
	{
		tap(10, 100);
		VoiceSlot voice = ((VoiceSlot[]) get(piano, "voices"))[0];
		// The note-off comes from the frame loop as the voice fades, not from the release, so the
		// test polls for it.
		waitFor(() -> midi.size() == 2);
		assertMidi("90 52 110", "90 52 0");
		assertEquals(0, voice.level);
	}

	@Test
	public void softKeysMoveTheChannelAfterSilencing() throws Exception
	{
		tap(10, 100);
		// Each soft key first silences the held note, then moves the channel: -7 up and -6 down.
		// The second -6 sends nothing and leaves channel 0, and twenty -7 presses stop at channel
		// 15 (0x9f).
		key(-7);
		tap(10, 100);
		key(-6);
		key(-6);
		tap(10, 100);
		for (int i = 0; i < 20; i++) key(-7);
		tap(10, 100);
		sync();
		assertMidi("90 52 110", "90 52 0", "91 52 110", "91 52 0", "90 52 110", "90 52 0", "9f 52 110");
	}

	@Test
	public void upAndDownStepTheVelocity() throws Exception
	{
		key(Canvas.UP);
		key(Canvas.UP);
		tap(10, 100);
		for (int i = 0; i < 12; i++) key(Canvas.DOWN);
		tap(10, 100);
		sync();
		assertMidi("90 52 120", "90 52 10");
	}

	@Test
	public void leftAndRightTransposeByOctaves() throws Exception
	{
		key(Canvas.LEFT);
		// At (10,100) the note is transpose + 28. LEFT gives 40, two more stop at transpose 0
		// (28), and seven RIGHT stop at 72 (100).
		tap(10, 100);
		key(Canvas.LEFT);
		key(Canvas.LEFT);
		tap(10, 100);
		for (int i = 0; i < 7; i++) key(Canvas.RIGHT);
		tap(10, 100);
		sync();
		assertMidi("90 40 110", "90 28 110", "90 100 110");
	}

	@Test
	public void fireTogglesDoubleRange() throws Exception
	{
		for (int i = 0; i < 4; i++) key(Canvas.RIGHT);
		key(Canvas.FIRE);
		// Both corners turning light gray show a frame drawn in double range.
		waitFor(() -> pixel(0, 0) == 0xd3d3d3 && pixel(239, 319) == 0xd3d3d3);
		key(Canvas.RIGHT);
		tap(70, 100);
		tap(130, 100);
		key(Canvas.LEFT);
		tap(130, 100);
		key(Canvas.FIRE);
		waitFor(() -> pixel(0, 0) == 0xffffff);
		assertMidi("90 87 110", "90 100 110", "90 76 110");
	}

	@Test
	public void canvasRebuildsItsBufferOnAResizeAndPaintsIt() throws Exception
	{
		synchronized (piano)
		{
			field(canvas, "width").set(canvas, 100);
			canvas.showNotify();
		}
		Image screen = Image.createImage(240, 320);
		canvas.paint(screen.getGraphics());
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, 239, 319, 1, 1);
		assertEquals(0xc8c8c8, rgb[0] & 0xffffff);
		Graphics g = (Graphics) get(canvas, "graphics");
		g.translate(5, 5);
		g.setClip(0, 0, 1, 1);
		// resetClip must undo both the translation and the clip, giving back the full 320-pixel
		// height.
		canvas.resetClip();
		assertEquals(0, g.getTranslateX());
		assertEquals(320, g.getClipHeight());
		key(Canvas.FIRE);
		key(Canvas.FIRE);
		waitFor(() -> pixel(239, 319) == 0xffffff);
	}

	@Test
	public void zonesAndKeysGiveTheirNotes() throws Exception
	{
		int[] taps = { 130, 10, 130, 300, 130, 120, 130, 140, 130, 200, 130, -100, 10, 150, 10, 520, 10, 560 };
		// Nine taps are checked against eight events, so one of these positions plays no note.
		for (int i = 0; i < taps.length; i += 2) tap(taps[i], taps[i + 1]);
		sync();
		assertMidi("90 48 110", "90 59 110", "90 52 110", "90 53 110", "90 56 110", "90 48 110", "90 53 110", "90 71 110");
	}

	@Test
	public void voicesAreRecycledRoundRobin() throws Exception
	{
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < 12; i++)
		{
			// a note still held by a slot restarts there, so the 12th note recycles slot 1
			if (i == 11) tap(10, 43 * 2 + 10);
			tap(10, 43 * i + 10);
			if (i == 11) expected.add("90 52 110");
			// With ten slots, from i = 10 each new note first turns off note(i - 10), whose slot
			// it takes. The restart of 52 takes no slot, so i = 11 still frees note(1).
			if (i >= 10) expected.add("90 " + note(i - 10) + " 0");
			expected.add("90 " + note(i) + " 110");
		}
		sync();
		assertEquals(expected, midi);
	}

	// the note of key index i in zone 0 at transpose 24
	static int note(int i)
	{
		// Gives 48, 50 and 52 for i from 0 to 2, then 53, 55, 57 and so on: a semitone between 52
		// and 53, whole tones elsewhere.
		return (i < 3 ? 2 * i + 1 : 2 * i) + 47;
	}

	static void tap(int x, int y)
	{
		canvas.pointerPressed(x, y);
		// The release ends the touch, so a later press at the same place sounds again.
		canvas.pointerReleased(x, y);
	}

	static void key(int code)
	{
		// Runs on the test thread; the key takes effect only when the frame loop reaches it in the
		// queue.
		canvas.keyPressed(code);
	}

	// waits until the frame loop has handled every event queued before it
	static void sync() throws Exception
	{
		// The loop stores KEY_NUM0's own code in c when it has no game action. Events are handled
		// in queue order, so once c matches, every earlier event has been handled.
		piano.c = 0;
		key(Canvas.KEY_NUM0);
		waitFor(() -> piano.c == Canvas.KEY_NUM0);
	}

	static void assertMidi(String... events)
	{
		assertEquals(Arrays.asList(events), midi);
	}

	static int pixel(int x, int y) throws Exception
	{
		int[] rgb = new int[1];
		((Image) get(piano.d, "buffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	static void waitFor(Callable<Boolean> done) throws Exception
	{
		// Polls every 10 ms and fails with "timed out" after 10 seconds; a condition that is
		// already true returns at once.
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(10))
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	static Field field(Object owner, String name) throws Exception
	{
		// getDeclaredField looks only at the object's own class, so each field read this way must
		// be declared there, not inherited.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	static Object get(Object owner, String name) throws Exception
	{
		return field(owner, name).get(owner);
	}
}
