package unnamed;

import com.mooncoder.optimize.ui.Ramka;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 Event listener for "Zoom all" button.
 */
public final class ZoomAllListener
       implements ActionListener
{
	private Ramka frame;

	/**
	 Construct listener.
	 
	 @param frame Parent frame object
	 */
	public ZoomAllListener(Ramka frame) {
		this.frame = frame;
	}

	/**
	 Handle action event.
	 
	 @param e Action event object
	 */
	public final void actionPerformed(ActionEvent e) {
		// Refits the view to the bounding box of the current route.
		this.frame.mapSurface.fitView();
	}
}
