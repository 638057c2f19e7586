package unnamed;

import com.mooncoder.optimize.ui.Ramka;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 Event listener for "Zoom out" button.
 */
public final class ZoomOutListener
       implements ActionListener
{
	private Ramka frame;

	/**
	 Construct listener.
	 
	 @param frame Parent frame object
	 */
	public ZoomOutListener(Ramka frame) {
		this.frame = frame;
	}

	/**
	 Handle action event.
	 
	 @param e Action event object
	 */
	public final void actionPerformed(ActionEvent e) {
		// The map surface handles the zoom step and redraw.
		this.frame.mapSurface.zoomOut();
	}
}
