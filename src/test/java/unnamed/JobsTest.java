/*
 * Drives the Ramka window through the Ui helper, one user action at a time. Each test gets a new
 * window and closes it afterwards, and any files it uses go into a temporary folder. The checks
 * read the frame's data set, its solution, the control panel's list, the editor fields, the
 * painted image and the messages shown to the user, after clicks on the map and on buttons,
 * typing, resizing, and loading and saving data and solutions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mooncoder.optimize.ui.Ramka;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JLayeredPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the window, each as a user does it.
 */
public class JobsTest
{
	/**
	 * JUnit creates a new directory for each test and deletes it afterwards, so file names can be
	 * reused from one test to the next.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	/**
	 * close closes whichever window ui holds at the end, including one that a test opened itself.
	 */
	private Ui ui;
	
	@Before
	public void open () throws Exception
	{
		ui = new Ui();
	}
	
	@After
	public void close () throws Exception
	{
		ui.close();
	}
	
	/** Three facilities and two agents, some 30 km apart, with the view zoomed in to them. */
	private void clickPoints () throws Exception
	{
		// The first argument of mapClick picks the action: 0 adds a facility, 1 adds an agent and
		// -1 removes a point. With this order, indices 0 to 2 are facilities and 3 to 4 are
		// agents, which the tests later rely on ("#3", locations.get(3)).
		for (int i = 0; i < 5; i++)
		{
			ui.click("Zoom in");
		}
		ui.mapClick(0, 100, 100);
		ui.mapClick(0, 300, 120);
		ui.mapClick(0, 200, 300);
		ui.mapClick(1, 150, 200);
		ui.mapClick(1, 250, 220);
	}
	
	private File write (final String name, final String text) throws Exception
	{
		// newFile fails when the name already exists, so each name is written only once per test.
		final File f = dir.newFile(name);
		Files.write(f.toPath(), text.getBytes("US-ASCII"));
		return f;
	}
	
	@Test
	public void windowHoldsMapPanelAndEditorInItsLanguage () throws Exception
	{
		// The panel is on the palette layer, above the map, which is on the default layer.
		assertEquals(JLayeredPane.PALETTE_LAYER.intValue(), JLayeredPane.getLayer(ui.frame.controlPanel));
		assertTrue(ui.frame.mapSurface.getParent() instanceof JLayeredPane);
		assertNotNull(ui.label("Work starts at [h]"));
		// language is static and is read when the window is built, so it must be set before the
		// new Ui is made and reset in finally, so later tests get English again.
		ui.close();
		Ramka.language = 1;
		try
		{
			ui = new Ui();
			assertNotNull(ui.label("Praca zaczyna się o godzinie [h]"));
			// The first list entry is the facility count; trim drops any padding around the text.
			assertEquals("Obiekty (0)", ui.frame.controlPanel.itemList.getModel().getElementAt(0).toString().trim());
		}
		finally
		{
			Ramka.language = 0;
		}
	}
	
	@Test
	public void leftClickAddsFacilitiesBeforeAgentsAndCounts () throws Exception
	{
		// The agent is clicked first, but the facility added after it takes index 0 and pushes the
		// agent to index 1.
		ui.mapClick(1, 100, 100);
		ui.mapClick(0, 200, 100);
		final ProblemData p = ui.frame.dataSet.problemData;
		assertTrue(p.locations.get(1).isAgent);
		assertNotNull(p.facilities.get(0));
		assertNotNull(p.agents.get(1));
		assertEquals(new Point(200, 100), ui.screen(0));
		assertEquals("Facilities (1)", ui.frame.controlPanel.itemList.getModel().getElementAt(0).toString().trim());
		assertEquals("Agents (1)", ui.frame.controlPanel.itemList.getModel().getElementAt(1).toString().trim());
	}
	
	@Test
	public void rightClickRemovesOnlyAPointWithin16Pixels () throws Exception
	{
		ui.mapClick(0, 100, 100);
		ui.mapClick(1, 200, 100);
		// (130,100) is 30 px from the facility, beyond the 16 px reach, so nothing is removed.
		ui.mapClick(-1, 130, 100);
		assertEquals(2, ui.frame.dataSet.problemData.locationCount);
		// (205,108) is about 9.4 px from the agent (sqrt(25 + 64)), so only the agent is removed.
		ui.mapClick(-1, 205, 108);
		assertEquals(1, ui.frame.dataSet.problemData.locationCount);
		assertEquals(0, ui.frame.dataSet.problemData.agentCount);
		assertEquals("Agents (0)", ui.frame.controlPanel.itemList.getModel().getElementAt(1).toString().trim());
	}
	
	@Test
	public void zoomButtonsAndZoomAllFitsTallPoints () throws Exception
	{
		// Each zoom button moves the zoom by exactly one level.
		final int z = ui.frame.mapSurface.getZoom();
		ui.click("Zoom in");
		assertEquals(z + 1, ui.frame.mapSurface.getZoom());
		ui.click("Zoom out");
		assertEquals(z, ui.frame.mapSurface.getZoom());
		final int h = ui.frame.mapSurface.getHeight();
		final int w = ui.frame.mapSurface.getWidth();
		// Points 5 px from the top and the bottom span almost the whole height; two zoom-ins push
		// them out of view, and Zoom all must bring all three back inside w x h.
		ui.mapClick(0, 200, 5);
		ui.mapClick(0, 200, h - 5);
		ui.mapClick(0, 220, h / 2);
		ui.click("Zoom in");
		ui.click("Zoom in");
		ui.click("Zoom all");
		final Rectangle view = new Rectangle(0, 0, w, h);
		for (int i = 0; i < 3; i++)
		{
			assertTrue("point " + i + " at " + ui.screen(i), view.contains(ui.screen(i)));
		}
	}
	
	@Test
	public void eachToggleChangesTheMap () throws Exception
	{
		clickPoints();
		// A plan is made first, so that arrows, distances and times have routes to draw.
		ui.click("Estimate cost (commuting included)");
		for (final JCheckBox check : new JCheckBox[] {ui.frame.controlPanel.labelsCheck, ui.frame.controlPanel.arrowsCheck,
			ui.frame.controlPanel.distancesCheck, ui.frame.controlPanel.timesCheck})
		{
			final BufferedImage before = ui.paint();
			// Each click runs on the event thread, and the next paint must differ in at least one
			// pixel.
			ui.edt(check::doClick);
			final BufferedImage after = ui.paint();
			assertFalse(check.getText(), Arrays.equals(before.getRGB(0, 0, before.getWidth(), before.getHeight(), null, 0, before.getWidth()),
				after.getRGB(0, 0, after.getWidth(), after.getHeight(), null, 0, after.getWidth())));
		}
	}
	
	@Test
	public void resizeFillsTheMapAndPinsThePanelTopRight () throws Exception
	{
		// The size is set on the event thread, and the layout follows later, hence the wait for
		// the map width.
		ui.edt(() -> ui.frame.setSize(1000, 640));
		// The map width is the frame width minus the insets and minus the 680 px editor in the
		// east.
		final int width = 1000 - ui.frame.getInsets().left - ui.frame.getInsets().right - 680;
		Ui.waitFor(() -> ui.frame.mapSurface.getWidth() == width);
		assertEquals(ui.frame.mapSurface.getParent().getSize(), ui.frame.mapSurface.getSize());
		// The panel's right and top edges stay 20 px in from the map's.
		assertEquals(width - ui.frame.controlPanel.getWidth() - 20, ui.frame.controlPanel.getX());
		assertEquals(20, ui.frame.controlPanel.getY());
	}
	
	@Test
	public void editedFieldsGoIntoTheDataSetAndAbcGivesAnErrorAndZero () throws Exception
	{
		ui.type("Average speed [km/h]", "30");
		ui.type("Cost of 1 hour of work", "55.5");
		ui.type("Comment", "north");
		assertEquals(30.0, ui.frame.dataSet.agentSpeed, 0.0);
		assertEquals(55.5, ui.frame.dataSet.costAgentWork1h, 0.0);
		assertEquals("north", ui.frame.dataSet.comment);
		// A text that is not a number shows the format message and leaves 0 in the data set and
		// "0.0" in the field.
		ui.type("Work time per day [h]", "abc");
		assertEquals("Invalid number format of \"abc\"", ui.messages.get(0));
		assertEquals(0.0, ui.frame.dataSet.agentWorkTime, 0.0);
		assertEquals("0.0", ui.field("Work time per day [h]").getText());
	}
	
	@Test
	public void loadDataShowsTheFileAndABadFileItsStatus () throws Exception
	{
		ui.clickFile("Load data", write("d.json", "{\"UserID\":\"u7\",\"RequestID\":3,\"Quality\":2,\"Task\":\"FindRoutesCommutingIncluded\","
			+ "\"AgentStartTime\":8.0,\"AgentWorkTime\":6.0,\"AgentVisitTime\":0.5,\"AgentSpeed\":40.0,\"CostAgentWork1h\":50.0,"
			+ "\"CostAgentTravel1km\":2.0,\"Facilities\":[{\"Lat\":52.0,\"Lon\":21.0}],\"Agents\":[{\"Lat\":52.1,\"Lon\":21.1}]}"));
		assertEquals("u7", ui.field("User ID").getText());
		assertEquals("6.0", ui.field("Work time per day [h]").getText());
		assertEquals("Agents (1)", ui.frame.controlPanel.itemList.getModel().getElementAt(1).toString().trim());
		// A cut-off file gives status 100, and the data set loaded before stays in place.
		ui.clickFile("Load data", write("bad.json", "{\"UserID\":\"u7\""));
		assertEquals("Statuscode=100: Invalid request. Is this json?", ui.messages.get(0));
		assertEquals("u7", ui.frame.dataSet.userId);
	}
	
	@Test
	public void savedDataLoadsBackToTheSameDataSet () throws Exception
	{
		// The file sets instance, facility and agent fields, including abilities, requirements and
		// a time window.
		ui.clickFile("Load data", write("d.json", "{\"UserID\":\"u7\",\"RequestID\":3,\"Quality\":2,\"Task\":\"FindRoutesCommutingExcluded\","
			+ "\"AgentStartTime\":8.0,\"AgentWorkTime\":6.0,\"AgentVisitTime\":0.5,\"AgentSpeed\":40.0,\"CostAgentWork1h\":50.0,"
			+ "\"CostAgentTravel1km\":2.0,\"Abilities\":[\"van\"],\"Comment\":\"c\",\"Facilities\":[{\"Lat\":52.0,\"Lon\":21.0,\"Name\":\"F\","
			+ "\"AgentVisitTime\":2.0,\"Requires\":[[\"van\"]],\"TimeConstraints\":[{\"From\":9.0,\"To\":12.0}]}],"
			+ "\"Agents\":[{\"Lat\":52.1,\"Lon\":21.1,\"AgentSpeed\":30.0,\"Abilities\":[\"van\"]}]}"));
		// The travel cost is edited after loading, so the saved file holds the edited value.
		ui.type("Cost of traveling 1 km", "3.0");
		final JsonObject before = ui.frame.dataSet.toJson();
		final File saved = new File(dir.getRoot(), "saved.json");
		ui.clickFile("Save data", saved);
		ui.click("Clear data");
		ui.clickFile("Load data", saved);
		// After Save, Clear and Load, the data set's JSON is equal to the one taken before saving.
		assertEquals(before, ui.frame.dataSet.toJson());
		// The agent is at index 1, after the one facility, and after the round trip it carries the
		// edited 3.0.
		assertEquals(3.0, ((Agent) ui.frame.dataSet.problemData.agents.get(1)).travelCost, 0.0);
		// A save that cannot be written is told.
		ui.clickFile("Save data", new File(dir.getRoot(), "missing/saved.json"));
		assertTrue(ui.messages.get(0), ui.messages.get(0).startsWith("java.io.FileNotFoundException"));
	}
	
	@Test
	public void clearDataEmptiesTheMapAndRestoresDefaults () throws Exception
	{
		clickPoints();
		ui.type("Average speed [km/h]", "30");
		// Clear removes every point and puts the defaults back, so the speed of 30 returns to
		// 45.0.
		ui.click("Clear data");
		assertEquals(0, ui.frame.dataSet.problemData.locationCount);
		assertEquals("45.0", ui.field("Average speed [km/h]").getText());
		assertEquals("Facilities (0)", ui.frame.controlPanel.itemList.getModel().getElementAt(0).toString().trim());
	}
	
	@Test
	public void estimateCommutingExcludedDrawsRoutesAndCost () throws Exception
	{
		clickPoints();
		// Routes are route 0 for facilities no agent reached plus one per agent, 1 + 2 = 3. The
		// label shows the total cost cut to an int, and the agents are named by their location
		// indices 3 and 4.
		ui.click("Estimate cost (commuting excluded)");
		final Solution plan = ui.frame.dataSet.solution;
		assertEquals(3, plan.routes.size());
		assertEquals("Estimated cost: " + (int) plan.totalCost(), ui.label("Estimated cost").trim());
		assertTrue(ui.output().contains("Agent   #3   load: "));
		assertTrue(ui.output().contains("Agent   #4   load: "));
		assertTrue(ui.output().contains("All facilities serviced."));
	}
	
	@Test
	public void estimateCommutingIncludedCostsMore () throws Exception
	{
		clickPoints();
		// With commuting, the legs between an agent's place and the facilities are also counted,
		// so the same points must cost strictly more.
		ui.click("Estimate cost (commuting excluded)");
		final double excluded = ui.frame.dataSet.solution.totalCost();
		ui.click("Estimate cost (commuting included)");
		final double included = ui.frame.dataSet.solution.totalCost();
		assertTrue(excluded + " < " + included, excluded < included);
		assertEquals(3, ui.frame.dataSet.solution.routes.size());
	}
	
	@Test
	public void relocateMovesAgentsAndCostsLess () throws Exception
	{
		clickPoints();
		ui.click("Estimate cost (commuting included)");
		final double included = ui.frame.dataSet.solution.totalCost();
		final Location agent = ui.frame.dataSet.problemData.locations.get(3);
		// Solver moves each agent onto the facility of its route with the least total distance to
		// the others, and keeps a move only when the cost falls.
		ui.click("Relocate agents (commuting included)");
		assertTrue(ui.frame.dataSet.solution.totalCost() < included);
		// The agent now stands on one of the facilities, and the distances follow it there.
		final ProblemData p = ui.frame.dataSet.problemData;
		int on = -1;
		for (int f = 0; f < 3; f++)
		{
			// Ends with the index of the facility that has the same coordinates as the agent at
			// index 3.
			on = (p.locations.get(f).lat == agent.lat) && (p.locations.get(f).lon == agent.lon) ? f : on;
		}
		assertTrue(on >= 0);
		// The distances were recomputed from the new place: zero to that facility, and the same as
		// that facility's distance to the next one.
		assertEquals(0.0f, p.distances[3][on], 0.0f);
		assertEquals(p.distances[on][(on + 1) % 3], p.distances[3][(on + 1) % 3], 0.0f);
	}
	
	@Test
	public void savedSolutionLoadsBackAndNotOntoOtherData () throws Exception
	{
		clickPoints();
		ui.click("Estimate cost (commuting included)");
		final double cost = ui.frame.dataSet.solution.totalCost();
		final File sol = new File(dir.getRoot(), "plan.sol");
		// The saved plan is checked against the data: adding a point empties the routes, and
		// removing it again brings back data that the file fits.
		ui.clickFile("Save solution", sol);
		ui.mapClick(0, 50, 300);
		assertEquals(0, ui.frame.dataSet.solution.routes.size());
		ui.mapClick(-1, 50, 300);
		ui.clickFile("Load solution", sol);
		assertEquals(3, ui.frame.dataSet.solution.routes.size());
		assertEquals(cost, ui.frame.dataSet.solution.totalCost(), 1e-6);
		// A route with no agent (a negative AgentID) is shown, drawn and saved again.
		ui.clickFile("Load solution", write("none.sol", "{\"Version\":1,\"RequestID\":1,\"StatusCode\":0,\"StatusMessage\":\"OK\",\"Solution\":"
			+ "{\"InstanceHash\":\"3,2,0,0\",\"Unvisited\":[],\"Assignments\":[{\"AgentID\":-1,\"UsedHours\":1.0,\"UsedDays\":1,"
			+ "\"Route\":[{\"LocationIndex\":0,\"Time\":9.0}]}]}}"));
		assertEquals(2, ui.frame.dataSet.solution.routes.size());
		assertTrue(ui.output().contains("Agent   #-1   load: 0.0"));
		// Painting and saving must work with this route, and no message may appear.
		ui.paint();
		ui.clickFile("Save solution", new File(dir.getRoot(), "none2.sol"));
		assertTrue(new String(Files.readAllBytes(new File(dir.getRoot(), "none2.sol").toPath()), "US-ASCII").contains("\"AgentID\":-1"));
		assertEquals(0, ui.messages.size());
		// With an extra point, the earlier plan no longer matches the data and is refused with
		// 991.
		ui.mapClick(0, 50, 300);
		ui.clickFile("Load solution", sol);
		assertTrue(ui.messages.get(0), ui.messages.get(0).startsWith("Statuscode=991: Invalid solution: Seems that this solution is not for this data instance"));
	}
	
	@Test
	public void fewerThanTwoPointsGiveTheHint () throws Exception
	{
		// With only one point, relocating gives only the hint.
		ui.mapClick(0, 100, 100);
		ui.click("Relocate agents (commuting included)");
		assertEquals(Arrays.asList("Click and add more locations!"), ui.messages);
	}
}
