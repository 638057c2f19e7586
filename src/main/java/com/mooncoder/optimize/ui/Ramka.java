package com.mooncoder.optimize.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import unnamed.ControlPanel;
import unnamed.DataEditorPanel;
import unnamed.Instance;
import unnamed.RepaintListener;
import unnamed.ResizeListener;
import unnamed.RouteMap;
import unnamed.ZoomAllListener;
import unnamed.ZoomInListener;
import unnamed.ZoomOutListener;

/**
 Main window: the route map with the control panel pinned at its top right,
 and the data editor beside it.
 */
public final class Ramka
       extends JFrame
{
	/**
	 * Read once when the class loads. The control panel takes it when built, so a change reaches
	 * only windows built afterwards.
	 */
	public static int language = "pl".equals(Locale.getDefault().getLanguage()) ? 1 : 0; // 0 = English, 1 = Polish
	public Instance dataSet = new Instance(); // Current data set
	public ControlPanel controlPanel; // Control panel over the map
	public RouteMap mapSurface; // Map view

	/**
	 Create the main window.
	 */
	public Ramka() {
		this.controlPanel = new ControlPanel(language);
		// The control panel is built first because the map takes its item list.
		this.mapSurface = new RouteMap(this, this.controlPanel.itemList);
		JLayeredPane pane = new JLayeredPane();
		pane.add(this.mapSurface, JLayeredPane.DEFAULT_LAYER);
		// The palette layer lies above the default one, so the panel is drawn over the map.
		pane.add(this.controlPanel, JLayeredPane.PALETTE_LAYER);
		// A layered pane has no layout, so this listener sizes the map and places the panel.
		pane.addComponentListener(new ResizeListener(this, pane));
		this.controlPanel.zoomInButton.addActionListener(new ZoomInListener(this));
		this.controlPanel.zoomOutButton.addActionListener(new ZoomOutListener(this));
		this.controlPanel.zoomAllButton.addActionListener(new ZoomAllListener(this));
		RepaintListener repaint = new RepaintListener(this);
		for (JCheckBox check : new JCheckBox[] {this.controlPanel.labelsCheck, this.controlPanel.arrowsCheck,
		        this.controlPanel.distancesCheck, this.controlPanel.timesCheck, this.controlPanel.mapCheck}) {
			check.addItemListener(repaint);
		}
		DataEditorPanel editor = new DataEditorPanel(this);
		// Only the width counts in the east slot; BorderLayout stretches the height.
		editor.setPreferredSize(new Dimension(680, 0));
		this.add(pane, BorderLayout.CENTER);
		this.add(editor, BorderLayout.EAST);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setSize(1400, 850);
		this.update();
	}

	/**
	 Refresh the counts and the map after the data set changed.
	 */
	public void update() {
		this.controlPanel.refresh(this.dataSet, language);
		this.mapSurface.repaint();
	}

	/**
	 Refresh everything and fit the view, after the data set was replaced.
	 */
	public void reset() {
		this.update();
		this.mapSurface.fitView();
	}

	public static void main(String[] args) {
		// Swing components are built on the event dispatch thread.
		SwingUtilities.invokeLater(() -> new Ramka().setVisible(true));
	}
}
