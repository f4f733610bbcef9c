package processing.core;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.PianoCanvas;
import unnamed.Sprite;

/**
 * Base midlet: shows the canvas, queues its events and runs the frame loop that
 * hands them to the hooks before drawing each frame, all on one thread.
 */
public abstract class PMIDlet extends MIDlet implements CommandListener, Runnable
{
	/**
	 * Pointer x and y, and the key (its game action, else its code), of the event being handled.
	 */
	public int			a, b, c;
	public PianoCanvas	d;
	public Command		e;

	private Vector		events = new Vector();
	private Thread		loop;
	private int			frameDelay;
	private boolean		redraw;

	protected final void startApp()
	{
		if (d == null)
		{
			d = new PianoCanvas(this);
			e = new Command("Exit", Command.EXIT, 1);
			d.addCommand(e);
			d.setCommandListener(this);
			Display.getDisplay(this).setCurrent(d);
			a();
		}
		loop = new Thread(this);
		loop.start();
	}

	protected final void pauseApp()
	{
		stop();
	}

	protected final void destroyApp(boolean unconditional)
	{
		stop();
	}

	private synchronized void stop()
	{
		loop = null;
		notify();
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == e)
		{
			destroyApp(true);
			notifyDestroyed();
		}
	}

	public final void run()
	{
		Thread self = Thread.currentThread();
		while (loop == self)
		{
			long start = System.currentTimeMillis();
			while (!events.isEmpty())
			{
				int[] event = (int[]) events.elementAt(0);
				events.removeElementAt(0);
				handle(event[0], event[1]);
			}
			d.resetClip();
			b();
			d.repaint();
			d.serviceRepaints();
			synchronized (this)
			{
				long rest = start + frameDelay - System.currentTimeMillis();
				if (!redraw && rest > 0 && loop == self)
				{
					try { wait(rest); } catch (InterruptedException ie) { }
				}
				redraw = false;
			}
		}
	}

	private void handle(int type, int data)
	{
		if (type == 1)
		{
			c = d.getGameAction(data);
			if (c == 0) c = data;
			c();
		}
		else if (type >= 5)
		{
			// the inverse of the canvas's packing: x in the high 16 bits, y signed in the low 16
			a = data >> 16;
			b = (short) data;
			if (type == 5) d();
			else if (type == 6) e();
			else f();
		}
	}

	/**
	 * Queues an event from the canvas: 1 key pressed, 2 key released, 5, 6, 7 pointer pressed,
	 * dragged, released.
	 */
	public final void a(byte type, int data, Object o)
	{
		events.addElement(new int[] { type, data });
	}

	public void a()
	{
	}

	public void b()
	{
	}

	public void c()
	{
	}

	public void d()
	{
	}

	public void e()
	{
	}

	public void f()
	{
	}

	public final void a(int frameRate)
	{
		frameDelay = 1000 / frameRate;
	}

	public final int a(int value, int low, int high)
	{
		if (value < low) return low;
		if (value > high) return high;
		return value;
	}

	public final Sprite a(String name)
	{
		try
		{
			return new Sprite(Image.createImage("/" + name));
		}
		catch (IOException ioe)
		{
			throw new RuntimeException(ioe.toString());
		}
	}

	public final void a(Sprite sprite, int x, int y)
	{
		d.drawSprite(sprite, x, y);
	}

	public final void g()
	{
		d.repaint();
	}

	public final synchronized void h()
	{
		redraw = true;
		notify();
	}
}
