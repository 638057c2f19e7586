package unnamed;

import com.mooncoder.optimize.ui.Ramka;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JLayeredPane;

/**
 Window resize event listener.
 This listener is invoked when the frame is resized by the user.
 */
public final class ResizeListener
       implements ComponentListener
{
	private Ramka frame; // Parent frame object
	private final JLayeredPane pane; // Main view component

	/**
	 Create resize listener.
	 
	 @param frame Parent frame object
	 @param pane Main view component
	 */
	public ResizeListener(Ramka frame, JLayeredPane pane) {
		this.frame = frame;
		this.pane = pane;
	}

	public final void componentMoved(ComponentEvent e) {}
	public final void componentHidden(ComponentEvent e) {}
	public final void componentShown(ComponentEvent e) {}

	/**
	 Move elements, when the window is resized.
	 
	 @param e Component event object
	 */
	public final void componentResized(ComponentEvent e) {
		// The map fills the whole pane and must be sized first, because the panel position depends
		// on the map width.
		this.frame.mapSurface.setBounds(0, 0, this.pane.getWidth(), this.pane.getHeight());
		Dimension p = this.frame.controlPanel.getPreferredSize();
		// Pins the panel to the top-right corner with a 20 px margin, at its preferred size.
		this.frame.controlPanel.setBounds(this.frame.mapSurface.getWidth() - p.width - 20, 20, p.width, p.height);
	}
}
