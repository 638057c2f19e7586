package unnamed;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Label;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.BevelBorder;

/**
 Control panel.
 The control panel contains elements enabling user
 to change map view and select what is rendered on the map.
 */
public final class ControlPanel
       extends JPanel
{
	private DefaultListModel listModel; // Model for the item list
	public JList itemList; // Selection of what clicking adds
	public JCheckBox labelsCheck; // Show labels checkbox
	public JCheckBox arrowsCheck; // Display arrows checkbox
	public JCheckBox distancesCheck; // Display distances checkbox
	public JCheckBox timesCheck; // Show times checkbox
	public JCheckBox mapCheck; // Show map checkbox
	public JButton zoomInButton; // ZoomIn button
	public JButton zoomOutButton; // ZoomOut button
	public JButton zoomAllButton; // ZoomAll button

	/**
	 Create control panel.
	 
	 @param language Panel language (0 = English)
	 */
	public ControlPanel(int language) {
		BoxLayout layout = new BoxLayout(this, BoxLayout.PAGE_AXIS);
		this.setLayout(layout);
		this.add(new Label(language == 0 ? "Clicking adds:" : "Klikanie dodaje:", Label.LEFT));
		this.listModel = new DefaultListModel();
		this.itemList = new JList(this.listModel);
		// Building with a null model shows zero counts until a model exists.
		this.refresh(null, language);
		this.itemList.setFont(this.itemList.getFont()
		                                   .deriveFont(Font.BOLD,
		                                               3 * this.itemList.getFont().getSize() / 2));
		this.itemList.setCellRenderer(new ItemCellRenderer());
		this.add(this.itemList);
		this.add(Box.createVerticalStrut(10));
		this.add(new JSeparator());
		this.add(Box.createVerticalStrut(10));
		this.add(this.zoomInButton = new JButton(language == 0 ? "Zoom in" : "Powiększ"));
		this.add(this.zoomOutButton = new JButton(language == 0 ? "Zoom out" : "Zmniejsz"));
		this.add(this.zoomAllButton = new JButton(language == 0 ? "Zoom all" : "Wszystko"));
		this.add(this.labelsCheck = new JCheckBox("0123"));
		this.add(this.arrowsCheck = new JCheckBox("→ →"));
		this.add(this.distancesCheck = new JCheckBox(language == 0 ? "Distances" : "Odległości"));
		this.add(this.timesCheck = new JCheckBox(language == 0 ? "Times" : "Czasy"));
		this.add(this.mapCheck = new JCheckBox(language == 0 ? "Map" : "Mapa"));
		this.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
	}

	/**
	 Paint this panel.
	 
	 @param g Graphics object to draw on
	 */
	public final void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Composite r = g2.getComposite();
		// Draws the panel at 85% opacity so the map stays faintly visible underneath it.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.85f));
		super.paint(g);
		g2.setComposite(r);
	}

	/**
	 Update control panel view using current state of the model.
	 
	 @param model Main model
	 @param language Panel language (0 = English)
	 */
	public final void refresh(Instance model, int language) {
		// The list is rebuilt on each refresh, so the previous selection is restored, defaulting
		// to the first entry.
		int index = this.itemList.getSelectedIndex();
		if (index < 0) {
			index = 0;
		}
		this.listModel.removeAllElements();
		int F = model == null ? 0 : model.problemData.facilityCount;
		int A = model == null ? 0 : model.problemData.agentCount;
		// Padding shrinks as the larger count gains digits, keeping entry width roughly stable. A
		// largest count of 7 gives 9 spaces, and 4 or more digits give 1.
		int k = Math.max(1, 3 * (4 - ("" + Math.max(F, A)).length()));
		String s = String.format("%" + k + "s", "");
		this.listModel.addElement((language == 0 ? "Facilities" : "Obiekty")
		                             + " (" + F + ")" + s);
		this.listModel.addElement((language == 0 ? "Agents" : "Kurierów")
		                             + " (" + A + ")" + s);
		this.itemList.setSelectedIndex(index);
	}
}
