/*
 * Builds the program's main window on the Swing event thread and starts a daemon watcher that
 * answers every dialog it sees, so tests never block on a modal. Actions run on the event thread
 * through invokeAndWait and return once done. Components are located by a depth-first search of
 * the frame, and waitFor polls a condition for up to about ten seconds.
 */
package unnamed;

import com.mooncoder.optimize.ui.Ramka;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives the program's window as a user would: clicks, typing, and the answers to its dialogs.
 */
final class Ui
{
	final Ramka frame;
	final List<String> messages = new CopyOnWriteArrayList<String>();
	/**
	 * Read by the watcher when a file chooser shows; set before the click that opens it.
	 */
	volatile File file;
	/**
	 * Cleared by close to end the watcher loop.
	 */
	private volatile boolean open = true;
	
	Ui () throws Exception
	{
		// Array carries the frame out of the lambda.
		final Ramka[] f = new Ramka[1];
		SwingUtilities.invokeAndWait(() -> {
			f[0] = new Ramka();
			f[0].setVisible(true);
		});
		frame = f[0];
		final Thread watcher = new Thread(this::watch);
		watcher.setDaemon(true);
		watcher.start();
		// Waits for layout so sizes used by paint and clicks are non-zero.
		waitFor(() -> frame.mapSurface.getWidth() > 0 && frame.controlPanel.getWidth() > 0);
	}
	
	/** Answers each dialog: a file chooser with file, a message by noting it. */
	private void watch ()
	{
		while (open)
		{
			for (final Window w : Window.getWindows())
			{
				if (w instanceof JDialog && w.isShowing())
				{
					// A dialog can be seen again on the next poll before it closes; the isShowing
					// check on the event thread drops such repeats.
					SwingUtilities.invokeLater(() -> {
						final JFileChooser chooser = find((JDialog) w, JFileChooser.class, c -> true);
						final JOptionPane pane = find((JDialog) w, JOptionPane.class, c -> true);
						if (!w.isShowing())
						{
							return;
						}
						if (chooser != null)
						{
							chooser.setSelectedFile(file);
							chooser.approveSelection();
						}
						else if (pane != null)
						{
							messages.add(String.valueOf(pane.getMessage()));
							// Records the message text and answers OK.
							pane.setValue(JOptionPane.OK_OPTION);
						}
					});
				}
			}
			pause(100);
		}
	}
	
	void close () throws Exception
	{
		open = false;
		SwingUtilities.invokeAndWait(frame::dispose);
	}
	
	void edt (final Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}
	
	void click (final String text) throws Exception
	{
		final AbstractButton b = find(frame, AbstractButton.class, c -> text.equals(c.getText()));
		edt(b::doClick);
	}
	
	void clickFile (final String text, final File f) throws Exception
	{
		file = f;
		click(text);
	}
	
	/** A left click with "Facilities" (0) or "Agents" (1) chosen, or a right click (-1). */
	void mapClick (final int mode, final int x, final int y) throws Exception
	{
		edt(() -> {
			if (mode >= 0)
			{
				frame.controlPanel.itemList.setSelectedIndex(mode);
			}
			// A MOUSE_CLICKED event with one click at (x, y) in surface coordinates.
			frame.mapSurface.dispatchEvent(new MouseEvent(frame.mapSurface, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false,
				mode >= 0 ? MouseEvent.BUTTON1 : MouseEvent.BUTTON3));
		});
	}
	
	/** Types text into the field beside the label, then moves the focus on. */
	void type (final String label, final String text) throws Exception
	{
		final JTextField field = field(label);
		final DataEditorPanel editor = find(frame, DataEditorPanel.class, c -> true);
		edt(() -> {
			// focusGained and focusLost are called directly around setText so the editor handles
			// the change as after real focus moves.
			editor.focusGained(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
			field.setText(text);
			editor.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
		});
	}
	
	JTextField field (final String label)
	{
		final java.awt.Label l = find(frame, java.awt.Label.class, c -> label.equals(c.getText()));
		final Container row = l.getParent();
		for (int i = 0; i < row.getComponentCount(); i++)
		{
			if (row.getComponent(i) == l)
			{
				// The field is taken to be the component right after its label in the same row.
				return (JTextField) row.getComponent(i + 1);
			}
		}
		return null;
	}
	
	String output ()
	{
		return find(frame, JTextArea.class, c -> true).getText();
	}
	
	String label (final String prefix)
	{
		// Returns the whole text of the first label with the prefix, or null.
		final java.awt.Label l = find(frame, java.awt.Label.class, c -> c.getText().startsWith(prefix));
		return l == null ? null : l.getText();
	}
	
	Point screen (final int location) throws Exception
	{
		final Location l = frame.dataSet.problemData.locations.get(location);
		final Point[] p = new Point[1];
		// Maps a location index to its pixel position on the map surface.
		edt(() -> p[0] = frame.mapSurface.getMapPosition(l.lat, l.lon, false));
		return p[0];
	}
	
	BufferedImage paint () throws Exception
	{
		final BufferedImage image = new BufferedImage(frame.mapSurface.getWidth(), frame.mapSurface.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Paints off screen on the event thread into an image sized to the surface.
		edt(() -> frame.mapSurface.paint(image.createGraphics()));
		return image;
	}
	
	/**
	 * Depth-first, pre-order: the first match wins, null if none.
	 */
	static <T> T find (final Container root, final Class<T> type, final Predicate<T> test)
	{
		for (final Component c : root.getComponents())
		{
			if (type.isInstance(c) && test.test(type.cast(c)))
			{
				return type.cast(c);
			}
			if (c instanceof Container)
			{
				final T t = find((Container) c, type, test);
				if (t != null)
				{
					return t;
				}
			}
		}
		return null;
	}
	
	static void waitFor (final BooleanSupplier condition) throws Exception
	{
		// Up to 100 tries 100 ms apart; the empty invokeAndWait lets pending event-thread work
		// finish before each check.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
		{
			SwingUtilities.invokeAndWait(() -> {});
			pause(100);
		}
		// Checked once more so a condition met during the last pause still passes.
		if (!condition.getAsBoolean())
		{
			throw new AssertionError("timed out");
		}
	}
	
	static void pause (final long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (final InterruptedException ex)
		{
			// Restores the interrupt flag so callers can see it.
			Thread.currentThread().interrupt();
		}
	}
}
