/*
 * Pairs a midlet with the canvas read from it once, at construction.
 */
package unnamed;

import processing.core.PMIDlet;

public final class CanvasHost
{
	public PMIDlet		midlet;
	public PianoCanvas	canvas;

	public CanvasHost(PMIDlet midlet)
	{
		this.midlet = midlet;
		canvas = midlet.d;
	}
}
