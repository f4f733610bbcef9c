/*
 * Holds one playing note and its decaying level; the constructor stores nothing.
 */
package unnamed;

final class VoiceSlot
{
	int		note;
	int		level;

	VoiceSlot(TouchPiano piano)
	{
	}
}
