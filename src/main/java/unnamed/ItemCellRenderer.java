package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 Renders facility and agent lists.
 */
final class ItemCellRenderer
      extends DefaultListCellRenderer
{

	/**
	 Render a list cell.
	 
	 @param listView List view object
	 @param cell Cell object
	 @param index Index
	 @param selected Is cell selected
	 @param hasFocus Does list have focus
	 @return Render component
	 */
	public final Component getListCellRendererComponent(JList listView,
                                                         Object cell,
                                                         int index,
                                                         boolean selected,
                                                         boolean hasFocus) {
		super.getListCellRendererComponent(listView, cell, index, selected, hasFocus);
		// Entry 0 is facilities and every other entry is agents.
		Color color = index == 0 ? RouteMap.facilityColor : RouteMap.agentColor;
		// Each channel is darkened to two thirds so the text stays readable, and alpha is dropped.
		this.setForeground(new Color((2 * color.getRed()) / 3,
		                             (2 * color.getGreen()) / 3,
		                             (2 * color.getBlue()) / 3));
		return this;
	}
}
