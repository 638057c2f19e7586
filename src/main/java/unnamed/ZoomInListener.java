package unnamed;

import com.mooncoder.optimize.ui.Ramka;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 Event listener for "Zoom in" button.
 */
public final class ZoomInListener
       implements ActionListener
{
	private Ramka frame;

	/**
	 Construct listener.
	 
	 @param frame Parent frame object
	 */
	public ZoomInListener(Ramka frame) {
		this.frame = frame;
	}

	/**
	 Handle action event.
	 
	 @param e Action event object
	 */
	public final void actionPerformed(ActionEvent e) {
		// The map surface handles the zoom step and redraw.
		this.frame.mapSurface.zoomIn();
	}
}
