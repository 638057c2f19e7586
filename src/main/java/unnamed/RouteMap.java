package unnamed;

import com.mooncoder.optimize.ui.Ramka;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Line2D;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JList;

import org.openstreetmap.gui.jmapviewer.JMapViewer;
import org.openstreetmap.gui.jmapviewer.OsmMercator;
import org.openstreetmap.gui.jmapviewer.interfaces.ICoordinate;
import org.openstreetmap.gui.jmapviewer.tilesources.TMSTileSource;
import org.openstreetmap.gui.jmapviewer.tilesources.TileSourceInfo;

/**
 Interactive map on which the route is displayed, and which enables 
 basic editing operations.
 */
public final class RouteMap
       extends JMapViewer
       implements MouseListener
{
	/**
	 * Supplies the model, control panel and refresh callback used on every click and repaint.
	 */
	private Ramka frame; // Parent frame object
	/**
	 * Index 0 adds a facility and index 1 adds an agent, matching the order of entries in
	 * ControlPanel.refresh.
	 */
	private JList modeList; // Facility/Agent selection

	// Colors of different map elements
	static final Color facilityColor = new Color(200, 100, 100, 180);
	static final Color agentColor = new Color(0, 220, 0, 200);
	private static Color routeColor = new Color(0, 120, 0);
	private static final Color backgroundColor = new Color(247, 247, 255);

	// Time formatting
	private static DateFormat timeFormat = new SimpleDateFormat("H:mm");
	static {
		TimeZone utc = TimeZone.getTimeZone("UTC");
		timeFormat.setTimeZone(utc);
	}

	/**
	 Create a route map.
	 
	 @param frame Parent frame object 
	 @param modeList Facility/Agent selection
	 */
	public RouteMap(Ramka frame, JList modeList) {
		this.frame = frame;
		this.modeList = modeList;
		// Tiles come from the server that the setting "tiles" names, where it is given.
		if (System.getProperty("tiles") != null) {
			setTileSource(new TMSTileSource(new TileSourceInfo("tiles", System.getProperty("tiles"), "tiles")));
		}
		addMouseListener(this);
	}

	/**
	 Handle map click, by either adding a single node -- a facility or
	 an agent, depending on the selected mode (left click), or removing
	 a nearby node (other buttons).
	 
	 @param e Click event
	 */
	public final void mouseClicked(MouseEvent e) { e.consume();
		// Any button other than the left one removes the nearest waypoint instead of adding one.
		if (e.getButton() != MouseEvent.BUTTON1) {
			// Right click
			Point point = e.getPoint();
			final ProblemData r = this.frame.dataSet.problemData;
			final Location clickpoint = this.waypointAt(point);
			final double lon = clickpoint.lon;
			final double lat = clickpoint.lat;
			Location nearest = null;
			double nearestDistance = Double.MAX_VALUE;
			// Only the first visibleCount waypoints are candidates for removal.
			for (int i = 0; i < r.visibleCount; i += 1) {
				Location waypoint = r.locations.get(i);
				double distance = waypoint.distanceKm(lon, lat);
				if (distance < nearestDistance) {
					nearest = waypoint;
					nearestDistance = distance;
				}
			}
			// Removal happens only if the nearest waypoint lies within 16 screen pixels of the
			// click, so clicking on empty map does nothing.
			if (nearest != null &&
			    this.toScreen(clickpoint).distance(this.toScreen(nearest)) < 16)
			{
				// waypoints, agents and facilities are parallel lists, so the same index must be
				// removed from all three to keep them aligned.
				int index = r.locations.indexOf(nearest);
				r.locations.remove(index);
				r.agents.remove(index);
				r.facilities.remove(index);
				r.buildSearch(this.frame.dataSet.solution);
				this.frame.update();
			}
		} else {
			// Left click
			Point point = e.getPoint();
			Location waypoint = this.waypointAt(point);
			// Selection index 1 is the agents entry; anything else, including no selection, adds a
			// facility.
			waypoint.isAgent = this.modeList.getSelectedIndex() == 1;
			ProblemData r = this.frame.dataSet.problemData;
			Instance model = this.frame.dataSet;
			{
				if (waypoint.isAgent) {
					// Agents are appended at the end, with a null facility slot keeping the
					// parallel lists aligned.
					r.locations.add(waypoint);
					Agent a = new Agent(model);
					r.facilities.add(null);
					r.agents.add(a);
				} else {
					// Facilities are kept before the first agent
					int i;
					// Finds the first agent so the new facility goes after all facilities and
					// before any agent, preserving the facilities-then-agents order.
					for (i = 0; i < r.locations.size()
							&& !r.locations.get(i).isAgent; ++i);
					r.locations.add(i, waypoint);
					Facility f = new Facility(model);
					r.facilities.add(i, f);
					// A null agent slot keeps the three lists the same length.
					r.agents.add(i, null);
				}
			}
			r.buildSearch(model.solution);
			this.frame.update();
		}
	}

	public final void mouseEntered(MouseEvent e) {}
	public final void mousePressed(MouseEvent e) {}
	public final void mouseReleased(MouseEvent e) {}
	public final void mouseExited(MouseEvent e) {}

	/**
	 Get waypoint located at the specified point.
	 
	 @param point Location on screen
	 @return Corresponding waypoint
	 */
	private Location waypointAt(Point point) {
		ICoordinate p = getPosition(point);
		return new Location(p.getLon(), p.getLat(), false);
	}

	/**
	 Get screen point for a given waypoint.
	 
	 @param p Waypoint
	 @return Corresponding location on screen
	 */
	private Point toScreen(Location p) {
		return getMapPosition(p.lat, p.lon, false);
	}

	/**
	 Zoom map to optimal level, centered on the route.
	 */
	public final void fitView() {
		ProblemData route = this.frame.dataSet.problemData;
		// With no waypoints there is no bounding box, so the view centers on the middle of the
		// component at zoom level 3.
		if (route.locations.size() == 0) {
			this.setDisplayPosition(this.getWidth() / 2, this.getHeight() / 2, 3);
			return;
		}
		Location a = new Location(route.minLon, route.minLat, false);
		Location b = new Location(route.maxLon, route.maxLat, false);
		int z = this.getZoom();
		int ax = this.tileSource.latLonToXY(a.lat, a.lon, z).x;
		int bx = this.tileSource.latLonToXY(b.lat, b.lon, z).x;
		int ay = this.tileSource.latLonToXY(a.lat, a.lon, z).y;
		int by = this.tileSource.latLonToXY(b.lat, b.lon, z).y;
		int h = Math.max(0, this.getHeight());
		int w = Math.max(0, this.getWidth());
		int oldZ = z;
		// Each zoom level out halves the pixel extent, so the route box is halved until it fits.
		// For example, a 2000 px wide box in an 800 px view goes 2000 to 1000 to 500, lowering z
		// by 2.
		// Pixel y grows to the south, so the box is ay - by high.
		for (int bw = bx - ax, bh = ay - by; bw > w || bh > h; bw >>=1, bh >>= 1) {
			--z;
		}
		int x = ax + (bx - ax) / 2;
		int y = ay + (by - ay) / 2;
		// Pixel coordinates were taken at the old zoom, so the center is scaled down by 2^(oldZ -
		// z); two levels out gives c = 4.
		int c = 1 << (oldZ - z);
		this.setDisplayPosition(x / c, y / c, z);
	}

	/**
	 Draw a shadowed text.
	 
	 @param g Graphics object to draw on
	 @param text Text to draw
	 @param x Horizontal position
	 @param y Vertical position
	 @param shadow Shadow color
	 */
	private static void drawText(Graphics2D g,
	                             String text,
	                             int x,
	                             int y,
	                             Color shadow) {
		if (shadow != null) {
			Color color = g.getColor();
			g.setColor(shadow);
			g.drawString(text, x + 1, y + 1);
			g.setColor(color);
		}
		g.drawString(text, x, y);
	}

	/**
	 Draw a centered, shadowed text.
	 
	 @param g Graphics object to draw on
	 @param x Horizontal position
	 @param y Vertical position
	 @param text Text to draw
	 @param shadow Shadow color
	 */
	private static void drawCenteredText(Graphics2D g,
	                                     int x,
	                                     int y,
	                                     String text,
	                                     Color shadow) {
		FontMetrics f = g.getFontMetrics(g.getFont());
		int w = f.stringWidth(text);
		int h = f.getHeight();
		// Shifting the baseline by a quarter of the line height roughly centers the text
		// vertically on y.
		drawText(g, text, x - w / 2, y + h / 4, shadow);
	}

	/**
	 Draw entire map.
	 
	 @param g Graphics object to paint
	 */
	public final void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			                RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
		                    RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING,
		                    RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
		                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// Fill background and call super
		Rectangle r = this.getBounds();
		g.setColor(this.getBackground());
		g.fillRect(r.x, r.y, r.width, r.height);

		if (this.frame.controlPanel.mapCheck.isSelected()) {
			super.paint(g);
		}

		// Get data to display
		ArrayList<Location> ws = this.frame.dataSet.problemData.locations;
		// -1 marks waypoints with no scheduled arrival time; the times label skips them.
		ArrayList<Double> ts = new ArrayList<Double>(Collections.nCopies(ws.size(), -1.0));
		ArrayList<SearchState> ls = this.frame.dataSet.solution.routes;
		// Leg 0 is skipped here and when drawing legs.
		for (int i = 1; i < ls.size(); i += 1) {
			SearchState leg = ls.get(i);
			for (int s = 0; s < leg.route.length; s += 1) {
				RouteStop step = leg.route[s];
				ts.set(step.locationIndex, step.time);
			}
		}

		// Compute sizes of elements
		int s = (int) Math.sqrt(r.width * r.height);
		// d lies between 1 and 2 and shrinks as waypoints grow. For 3 waypoints d = 1.25, and a
		// 600 px square view gives w = 9, fw = 5, l = 25, f = 12.
		double d = 1.0 + 1.0 / (ws.size() + 1.0);
		int w = (int) Math.max(1.0, s * d / 80.0);
		int fw = (int) Math.max(1.0, s * d / 150.0);
		int l = (int) Math.max(1.0, s * d / 30.0);
		int f = (int) Math.max(1.0, s * d / 60.0);
		if (!this.frame.controlPanel.mapCheck.isSelected()) {
			g2.setStroke(new BasicStroke(1));
			g.setColor(this.backgroundColor);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
		} else {
			g2.setStroke(new BasicStroke(2));
			// Markers are enlarged by 9/7 when drawn over the map tiles.
			w = w * 9 / 7;
			fw = fw * 9 / 7;
		}
		// Route and paths
		for (int j = 1; j < this.frame.dataSet.solution.routes.size(); j += 1) {
			SearchState leg = this.frame.dataSet.solution.routes.get(j);
			g.setColor(new Color(235, 235, 250));
			// A route with no agent has no home to draw these lines from.
			if (leg.agent != null) {
				Point from = this.toScreen(ws.get(leg.index));
				for (Integer k : leg.unvisited) {
					Point to = this.toScreen(ws.get(k));
					g.drawLine(from.x, from.y, to.x, to.y);
				}
			}
			// Each leg gets its own hue, spread evenly around the color wheel by leg index.
			g.setColor(Color.getHSBColor((float) (j - 1) / this.frame.dataSet.solution.routes.size(), 1.0f, 0.5f));
			for (int s1 = 0; s1 < leg.route.length - 1; s1 += 1) {
				int w1 = leg.route[s1].locationIndex;
				int w2 = leg.route[s1 + 1].locationIndex;
				Point p1 = this.toScreen(ws.get(w1));
				Point p2 = this.toScreen(ws.get(w2));
				g.drawLine(p1.x, p1.y, p2.x, p2.y);
				if (this.frame.controlPanel.arrowsCheck.isSelected()) {
					// The arrow head is capped at half the segment length so it never overshoots
					// short segments.
					int arrowPixelSize = Math.min(4 * fw, (int) p1.distance(p2) / 2);
					double angle = Math.toRadians(15);
					double dy = p2.y - p1.y;
					double dx = p2.x - p1.x;
					double radius = 0.1;
					// The tip sits 10% of the segment back from the endpoint so it is not hidden
					// under the marker.
					double deltaX = radius * (p2.x - p1.x);
					double deltaY = radius * (p2.y - p1.y);
					double x = p2.x - deltaX;
					double y = p2.y - deltaY;
					double beta = Math.atan2(dy, dx) + angle;
					double x1 = x - Math.cos(beta) * arrowPixelSize;
					double y1 = y - Math.sin(beta) * arrowPixelSize;
					Line2D line1 = new Line2D.Double(x, y, x1, y1);
					g2.draw(line1);
					beta = Math.atan2(dy, dx) - angle;
					x1 = x - Math.cos(beta) * arrowPixelSize;
					y1 = y - Math.sin(beta) * arrowPixelSize;
					Line2D line2 = new Line2D.Double(x, y, x1, y1);
					g2.draw(line2);
				}
				if (this.frame.controlPanel.distancesCheck.isSelected()) {
					float dist1 = this.frame.dataSet.problemData.distances[w1][w2];
					float dist2 = this.frame.dataSet.problemData.distances[w2][w1];
					int x = (p1.x + p2.x) / 2;
					int y = (p1.y + p2.y) / 2;
					// Asymmetric distances are shown on two lines, one above and one below the
					// midpoint.
					if (dist1 == dist2) {
						drawDistance(dist1, g2, x, y, 2 * fw);
					} else {
						drawDistance(dist1, g2, x, y - fw, 2 * fw);
						drawDistance(dist2, g2, x, y + fw, 2 * fw);
					}
				}
			}
		}
		// Route points
		g.setFont(new Font("Sans Serif", Font.BOLD, l));
		for (int i = 0; i < ws.size(); i += 1) {
			Location wp = ws.get(i);
			Point p = this.toScreen(wp);
			if (wp.isAgent) {
				g.setColor(agentColor);
				g.fillRoundRect(p.x - w, p.y - w, 2 * w, 2 * w, w, w);
				g.setColor(Color.DARK_GRAY);
				if (this.frame.controlPanel.labelsCheck.isSelected()) {
					String text = String.valueOf(i);
					drawCenteredText(g2, p.x, p.y, text, this.frame.controlPanel.mapCheck.isSelected() ? Color.WHITE : null);
				}
				Agent agent = this.frame.dataSet.problemData.agents.get(i);
				JsonObject labels = agent.toJson(this.frame.dataSet);
				drawLabel(labels, g2, p.x, p.y, l);
			}
		}
		// Route points
		g.setFont(new Font("Sans Serif", Font.BOLD, f));
		for (int i = 0; i < ws.size(); i += 1) {
			Location wp = ws.get(i);
			Point p = this.toScreen(wp);
			if (!wp.isAgent) {
				g.setColor(facilityColor);
				g.fillRect(p.x - fw, p.y - fw, 2 * fw, 2 * fw);
				g.setColor(Color.BLACK);
				if (this.frame.controlPanel.labelsCheck.isSelected()) {
					String text = String.valueOf(i);
					drawCenteredText(g2, p.x, p.y - (2 * f) / 3, text, this.frame.controlPanel.mapCheck.isSelected() ? Color.WHITE : null);
				}
				Facility facility = this.frame.dataSet.problemData.facilities.get(i);
				JsonObject labels = facility.toJson(this.frame.dataSet);
				drawLabel(labels, g2, p.x, p.y - (2 * f) / 3, l);
				g.setColor(routeColor);
				if (this.frame.controlPanel.timesCheck.isSelected()) {
					int dy = (2 * f) / 3;
					int lines = this.frame.controlPanel.labelsCheck.isSelected() ? 2 : 1;
					double t = ts.get(i);
					int ft = l * 5 / 12;
					// A negative time means the facility has no scheduled arrival, so no time is
					// drawn.
					if (t >= 0.0) {
						String hours = " (=" + String.format(Locale.US, "%.2f", t) + ")";
						int days = (int) (t / 24);
						// Time is in hours; remainder of the day as milliseconds
						Date timeOfDay = new Date((long) ((t % 24) * 3.6E06));
						String time = timeFormat.format(timeOfDay);
						Font old = g2.getFont();
						g2.setFont(new Font("Sans Serif", Font.PLAIN, ft));
						drawCenteredText(g2, p.x, p.y - dy * lines, (days > 0 ? days + "d " : "") + time + hours, this.frame.controlPanel.mapCheck.isSelected() ? Color.WHITE : null);
						g2.setFont(old);
					}
				}
			}
		}
		// Information text
		g.setFont(new Font("Sans Serif",
		                   Font.BOLD,
		                   2 * this.frame.controlPanel.mapCheck.getPreferredSize().height / 3));
		g.setColor(new Color(0f, 0f, 0.7f));
		Point point1 = new Point(5, 5);
		Point point2 = new Point(this.getWidth() / 2, this.getHeight() / 2);
		double distance = point2.distance(point1);
		ICoordinate projected1 = this.getPosition(point1);
		ICoordinate projected2 = this.getPosition(point2);
		// Meters per pixel along the corner-to-center diagonal, times the view width in pixels,
		// gives the kilometers spanned by the whole width.
		double km = OsmMercator.MERCATOR_256.getDistance(projected1.getLat(), projected1.getLon(), projected2.getLat(), projected2.getLon()) / distance * getWidth() / 1000;
		String distString = this.frame.controlPanel.mapCheck.isSelected() ? "© OpenStreetMap contributors" : "← " + (int) km + " km →";
		int y = this.getHeight() - g.getFontMetrics().getHeight() / 2;
		drawText(g2, distString, this.getWidth() - g.getFontMetrics().stringWidth(distString + "X"), y, this.frame.controlPanel.mapCheck.isSelected() ? Color.WHITE : null);
		// Decode the stored text in place and draw it
		byte[] QS = new byte[] {120,  8, 124, 21, 115, 18, 113, 24, 116, 29,
		                        105, 16,  62, 83,  60, 83,  61, 94,  49, 85,
		                         48, 66, 108, 15,  96, 13};
		Master.apply(QS);
		drawText(g2, new String(QS), 10, y, this.frame.controlPanel.mapCheck.isSelected() ? Color.WHITE : null);
	}

	/**
	 Draw a label.
	 
	 @param labels Object containing all labels
	 @param g Graphics object to draw
	 @param x Horizontal position
	 @param y Vertical position
	 @param font Size of label to draw
	 */
	private void drawLabel(JsonObject labels, Graphics2D g, int x, int y, int font) {
		if (labels.size() > 0) {
			String label = labels.toString()
			                     .replace("{", "")
			                     .replace("}", "")
			                     .replace("\"", "");
			// Longer labels get smaller fonts; a one-character label keeps the full size because
			// log(1) = 0.
			double factor = 1.0 + Math.log(label.length()) / 2.0;
			Font old = g.getFont();
			g.setFont(new Font("Sans Serif", Font.PLAIN, (int) (font / factor)));
			drawCenteredText(g,
		                          x,
		                          y + g.getFontMetrics().getHeight(),
		                          label,
		                          this.frame.controlPanel.mapCheck.isSelected() ? Color.WHITE : null);
			g.setFont(old);
		}
	}

	/**
	 Draw distance value.
	 
	 @param value Distance value
	 @param g Graphics object to draw
	 @param x Horizontal position
	 @param y Vertical position
	 @param font Size of label to draw
	 */
	private void drawDistance(float value, Graphics2D g, int x, int y, int font) {
		// Decimals are clamped to 0..5, with fewer for larger values: 5 shows 2 decimals, 150
		// shows 0, and 0.05 shows 3.
		int precision = Math.max(0, Math.min(5, 2 - (int) Math.log10(value)));
		String text = String.format(Locale.US, "%." + precision + "f", value);
		Font old = g.getFont();
		g.setFont(new Font("Sans Serif", Font.PLAIN, font));
		drawCenteredText(g, x, y, text, this.frame.controlPanel.mapCheck.isSelected() ? Color.WHITE : null);
		g.setFont(old);
	}
}
