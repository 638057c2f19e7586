package unnamed;

import com.mooncoder.optimize.ui.Ramka;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 Checkbox event listener.
 This listener is called when a checkbox in control panel
 is enabled or disabled changing the state of visible elements.
 */
public final class RepaintListener
       implements ItemListener
{
	private Ramka frame; // Parent frame

	/**
	 Create listener.
	 
	 @param frame Parent frame object
	 */
	public RepaintListener(Ramka frame) {
		this.frame = frame;
	}

	/**
	 Update map when a checkbox changes its state.
	 
	 @param e Item event object
	 */
	public final void itemStateChanged(ItemEvent e) {
		// Every checkbox affects only drawing, so a repaint is enough and the model is left
		// unchanged.
		this.frame.mapSurface.repaint();
	}
}
