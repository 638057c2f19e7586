/*
 * Builds a Swing panel that edits the parameters of the frame's shared data set, loads and saves
 * data and solution files as JSON, and sends the data set to Solver.solve for one of three tasks.
 * Text fields are written back through applyFields when a field permanently loses focus with
 * changed text, and before any data save or solver run, so the data set holds what the user typed.
 * refreshFields copies the data set back into the fields. Solver responses and loaded solution
 * files both pass through showSolutionResult. It rebuilds frame.dataSet.solution only when the
 * solution's instance hash matches the current data, then reports the cost or the status in a
 * result label and the output area.
 */
package unnamed;

import com.mooncoder.optimize.ui.Ramka;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Acts as its own listener: one actionPerformed dispatches every button by comparing the event
 * source, and the two focus methods track edits in the text fields.
 */
public final class DataEditorPanel extends JPanel implements ActionListener, FocusListener {

	  /**
	   * Starting directory for every file chooser opened by this panel.
	   */
	  private static final String dataDirectory = "";
	
	  /**
	   * Holds the data set, map surface and reset used here; this panel reads and replaces
	   * frame.dataSet rather than keeping its own copy.
	   */
	  private Ramka frame;

	  private JTextField userIdField;
	  private JTextField commentField;
	  
	  private JTextField workStartField;
	  private JTextField workTimeField;
	  private JTextField visitTimeField;
	  private JTextField workCostField;
	  private JTextField travelCostField;
	  private JTextField speedField;
	  
	  private JButton loadDataButton;
	  private JButton saveDataButton;
	  private JButton loadSolutionButton;
	  private JButton saveSolutionButton;
	  private JButton estimateExcludedButton;
	  private JButton estimateIncludedButton;
	  private JButton relocateAgentsButton;
	  private JButton clearDataButton;
	  
	  /**
	   * Disabled, so its value changes only through refreshFields, which truncates
	   * balanceAgentLoad to int; applyFields sends it back as a double, e.g. 37.8 shows as 37 and
	   * is written back as 37.0.
	   */
	  private JSlider balanceSlider;
	  
	  private Label excludedResultLabel;
	  private Label includedResultLabel;
	  private Label relocateResultLabel;
	  
	  /**
	   * Indexed by the offset chosen in actionPerformed: 0 for commuting excluded, 1 for commuting
	   * included, 2 for relocation; the constructor fills it in that order.
	   */
	  public Label[] resultLabels = new Label[0];
	  
	  public JTextArea outputArea;

	  /**
	   * Text field that last gained focus and its text at that moment; focusLost compares against
	   * both to skip applying a field that was left unchanged.
	   */
	  private Component focusedComponent;
	  private String focusedText;

	  public DataEditorPanel(Ramka frame) {
	    this.frame = frame;
	    setLayout(new BorderLayout());

	    // parameter panel
	    Panel leftPanel = new Panel(new GridLayout(0, 2, 4, 4));
	    
	    // The grid has zero rows and two columns, so cells fill left to right and components must
	    // be added in label/field pairs; zero-height vertical struts fill empty cells to make
	    // spacer rows.
	    leftPanel.add(new Label("User ID", Label.RIGHT));
	    leftPanel.add(userIdField = new JTextField(""));
	    userIdField.addFocusListener(this);
	    
	    // Ramka.language 0 selects the English caption and any other value the Polish one; the
	    // same test picks every caption and message below.
	    leftPanel.add(new Label(Ramka.language == 0 ? "Work starts at [h]" : "Praca zaczyna się o godzinie [h]", Label.RIGHT));
	    leftPanel.add(workStartField = new JTextField(""));
	    workStartField.addFocusListener(this);
	    
	    leftPanel.add(new Label(Ramka.language == 0 ? "Work time per day [h]" : "Max czas pracy / dzień [h]", Label.RIGHT));
	    leftPanel.add(workTimeField = new JTextField(""));
	    workTimeField.addFocusListener(this);
	    
	    leftPanel.add(new Label(Ramka.language == 0 ? "Average visit time [h]" : "Średni czas wizyty [h]", Label.RIGHT));
	    leftPanel.add(visitTimeField = new JTextField(""));
	    visitTimeField.addFocusListener(this);
	    
	    leftPanel.add(new Label(Ramka.language == 0 ? "Average speed [km/h]" : "Średnia prędkość [km/h]", Label.RIGHT));
	    leftPanel.add(speedField = new JTextField(""));
	    speedField.addFocusListener(this);

	    Label costLabel;
	    leftPanel.add(costLabel = new Label(Ramka.language == 0 ? "Cost of 1 hour of work" : "Koszt 1h pracy [zł]", Label.RIGHT));
	    costLabel.setForeground(Color.BLUE);
	    leftPanel.add(workCostField = new JTextField(""));
	    workCostField.addFocusListener(this);
	    
	    Label travelCostLabel;
	    leftPanel.add(travelCostLabel = new Label(Ramka.language == 0 ? "Cost of traveling 1 km" : "Koszt przejazdu 1 km [zł]", Label.RIGHT));
	    travelCostLabel.setForeground(Color.BLUE);
	    leftPanel.add(travelCostField = new JTextField(""));
	    travelCostField.addFocusListener(this);
	    
	    leftPanel.add(Box.createVerticalStrut(0));
	    leftPanel.add(Box.createVerticalStrut(0));
	    
	    leftPanel.add(loadDataButton = new JButton(Ramka.language == 0 ? "Load data" : "Wczytaj dane"));
	    leftPanel.add(saveDataButton = new JButton(Ramka.language == 0 ? "Save data" : "Zapisz dane"));
	    
	    leftPanel.add(new Label(Ramka.language == 0 ? "Comment" : "Komentarz", Label.RIGHT));
	    leftPanel.add(commentField = new JTextField());
	    commentField.addFocusListener(this);
	    // The clear button and the Canvas after it share one row, which keeps the two-column
	    // pairing for the rows that follow.
	    leftPanel.add(clearDataButton = new JButton(Ramka.language == 0 ? "Clear data" : "Wyczyść dane"));
	    
	    leftPanel.add(new Canvas());
	    
	    leftPanel.add(Box.createVerticalStrut(0));
	    leftPanel.add(Box.createVerticalStrut(0));
	    
	    leftPanel.add(new Label(Ramka.language == 0 ? "Balance load" : "Wyrównywanie obciążenia", Label.RIGHT));
	    leftPanel.add(balanceSlider = new JSlider(0, 100));
	    balanceSlider.setEnabled(false);
	    
	    leftPanel.add(estimateExcludedButton = new JButton(Ramka.language == 0 ? "Estimate cost (commuting excluded)" : "Oszacuj obecny koszt (bez dojazdów)"));
	    leftPanel.add(excludedResultLabel = new Label("", Label.CENTER));
	    leftPanel.add(estimateIncludedButton = new JButton(Ramka.language == 0 ? "Estimate cost (commuting included)" : "Oszacuj obecny koszt (z dojazdami)"));
	    leftPanel.add(includedResultLabel = new Label("", Label.CENTER));
	    leftPanel.add(relocateAgentsButton = new JButton(Ramka.language == 0 ? "Relocate agents (commuting included)" : "Rozmieść kurierów (z dojazdami)"));
	    leftPanel.add(relocateResultLabel = new Label("", Label.CENTER));
	    
	    resultLabels = new Label[] {
	      excludedResultLabel, includedResultLabel, relocateResultLabel
	    };
	    
	    leftPanel.add(Box.createVerticalStrut(0));
	    leftPanel.add(Box.createVerticalStrut(0));
	    
	    leftPanel.add(loadSolutionButton = new JButton(Ramka.language == 0 ? "Load solution" : "Wczytaj rozwiązanie"));
	    leftPanel.add(saveSolutionButton = new JButton(Ramka.language == 0 ? "Save solution" : "Zapisz rozwiązanie"));
	    
	    GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
	    Rectangle bounds = env.getMaximumWindowBounds();
	    
	    // Preferred width is a fiftieth of the usable screen width, e.g. 1920 pixels gives 38,
	    // while the height keeps what the grid asks for; in the NORTH region BorderLayout
	    // stretches the width to the panel.
	    leftPanel.setPreferredSize(new Dimension(bounds.width / 50, leftPanel.getPreferredSize().height));
	    
	    add(leftPanel, BorderLayout.NORTH);
	    
	    // output area
	    outputArea = new JTextArea();
	    // Read-only: it only receives status text and the solution listing.
	    outputArea.setEditable(false);
	    add(new JScrollPane(outputArea), BorderLayout.CENTER);
	    
	    // add action listeners
	    loadDataButton.addActionListener(this);
	    saveDataButton.addActionListener(this);
	    loadSolutionButton.addActionListener(this);
	    saveSolutionButton.addActionListener(this);
	    estimateExcludedButton.addActionListener(this);
	    estimateIncludedButton.addActionListener(this);
	    relocateAgentsButton.addActionListener(this);
	    clearDataButton.addActionListener(this);
	    
	    setBackground(Color.lightGray);
	    
	    // refreshFields dereferences frame.dataSet, so the frame must already hold a data set when
	    // this panel is built.
	    refreshFields();
	  }
	  
	  /**
	   * Returns null for anything that is not a JTextField, which the focus handlers treat as not
	   * a tracked field.
	   */
	  private static String getFieldText(Component c) {
	    if (c instanceof JTextField) {
	      return ((JTextField) c).getText();
	    }
	    return null;
	  }
	  
	  @Override
	  public final void focusGained(FocusEvent e) {
	    // Records the field and its text so focusLost can tell whether the user changed anything.
	    String s = getFieldText(e.getComponent());
	    if (s != null) {
	      focusedComponent = e.getComponent();
	      focusedText = s;
	    }
	  }
	  
	  @Override
	  public final void focusLost(FocusEvent e) {
	    String s = getFieldText(e.getComponent());
	    // Applies when the text differs from the text recorded on focus gain, or when the
	    // component is not the recorded one; tabbing through an unchanged field applies nothing.
	    // Temporary losses, such as focus moving to another window, never apply.
	    if (s == null || focusedComponent != e.getComponent() || !s.equals(focusedText)) {
	      if (!e.isTemporary()) applyFields();
	    }
	  }
	  
	  /**
	   * Fills every field by string concatenation, so numbers appear in Java's default text form
	   * and a null userId would show as "null"; only the comment maps null to an empty field.
	   */
	  private void refreshFields() {
	    userIdField.setText(frame.dataSet.userId + "");
	    commentField.setText(frame.dataSet.comment == null ? "" : frame.dataSet.comment);
	    
	    workStartField.setText(frame.dataSet.agentStartTime + "");
	    workTimeField.setText(frame.dataSet.agentWorkTime + "");
	    visitTimeField.setText(frame.dataSet.agentVisitTime + "");
	    
	    workCostField.setText(frame.dataSet.costAgentWork1h + "");
	    travelCostField.setText(frame.dataSet.costAgentTravel1km + "");
	    speedField.setText(frame.dataSet.agentSpeed + "");
	    
	    balanceSlider.setValue((int) frame.dataSet.balanceAgentLoad);
	  }

	  /**
	   * Unparseable text shows a dialog and yields 0, and negative values are clamped to 0, so
	   * "-2.5" becomes 0 and "7" becomes 7.0. The bad field still goes on to loadFields as 0
	   * rather than stopping the apply.
	   */
	  private double parsePositiveNumber(String s) {
	    double result = 0;
	    try {
	      result = Double.parseDouble(s);
	    } catch (NumberFormatException ex) {
	      showMessage("Cannot parse value", "Invalid number format of \"" + s + "\"", true);
	    }
	    
	    return Math.max(0, result);
	  }
	  
	  /**
	   * Sends all field values through Instance.loadFields as one JsonObject, so its own checks
	   * apply. On an InvalidValueException or UnknownFieldException it only shows a dialog. The
	   * refresh that follows then shows whatever the data set holds.
	   */
	  private void applyFields() {
	    // userId is set directly on the data set, outside loadFields, so it is kept even if
	    // loadFields throws below.
	    frame.dataSet.userId = userIdField.getText().trim();
	    
	    JsonObject settings = new JsonObject();
	    settings.put("AgentStartTime", parsePositiveNumber(workStartField.getText()));
	    settings.put("AgentWorkTime", parsePositiveNumber(workTimeField.getText()));
	    settings.put("AgentVisitTime", parsePositiveNumber(visitTimeField.getText()));
	    settings.put("AgentSpeed", parsePositiveNumber(speedField.getText()));
	    settings.put("CostAgentWork1h", parsePositiveNumber(workCostField.getText()));
	    settings.put("CostAgentTravel1km", parsePositiveNumber(travelCostField.getText()));
	    settings.put("BalanceAgentLoad", (double) balanceSlider.getValue());
	    
	    settings.put("Comment", commentField.getText().trim());
	    
	    try {
	      frame.dataSet.loadFields(settings, true);
	    } catch (InvalidValueException | UnknownFieldException ex) {
	      showMessage("Problem setting parameters", ex.toString(), true);
	    }
	    refreshFields();
	    frame.mapSurface.repaint();
	  }

	  /**
	   * Returns the chosen file's contents decoded as US-ASCII, or null when the dialog is
	   * cancelled or reading fails, in which case an error dialog is shown first; callers treat
	   * null as nothing to do.
	   */
	  private String chooseAndReadFile(String description, String extension) {
	    String rawData = null;
	    try {
	      JFileChooser fc = new JFileChooser();
	      fc.setCurrentDirectory(new File(dataDirectory));
	      
	      // The filter limits the listing to the given extension, e.g. "sol" for solution files.
	      fc.setFileFilter(new FileNameExtensionFilter(description, extension));
	      if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
	        rawData = new String(Files.readAllBytes(fc.getSelectedFile().toPath()), StandardCharsets.US_ASCII);
	      }
	    } catch (IOException ex) {
	      ex.printStackTrace();
	      showMessage("Error", ex.toString(), true);
	    }
	    
	    return rawData;
	  }

	  @Override
	  public final void actionPerformed(ActionEvent ev) {
	    // Buttons are checked in order: clear, load data, load solution, save data, save solution,
	    // then the three solver buttons; each of the first five returns before the location check
	    // below.
	    if (ev.getSource() == clearDataButton) {
	      frame.dataSet = new Instance();

	      frame.reset();
	      refreshFields();
	      
	      frame.mapSurface.repaint();
	      return;
	    }

	    if (ev.getSource() == loadDataButton) {
	      String rawData = chooseAndReadFile("json data files", "json");
	      
	      if (rawData != null) {
	        outputArea.setText("");
	        Instance dataSet = new Instance(rawData);
	        // A nonzero status from parsing leaves the previous data set in place; the output area
	        // was cleared just before, so it shows only this error.
	        if (dataSet.statusCode != 0) {
	          String result = "Statuscode=" + dataSet.statusCode + ": " + dataSet.statusMessage;
	          System.err.println(result);
	          outputArea.append(result);
	          showMessage("Error", result, true);
	          return;
	        }
	        
	        // Only a successful parse replaces the data set, after which the fields are refilled
	        // and the frame is reset.
	        this.frame.dataSet = dataSet;
	        refreshFields();
	        
	        this.frame.reset();
	        this.frame.mapSurface.repaint();
	      }
	      
	      return;
	    }

	    if (ev.getSource() == loadSolutionButton) {
	        String rawData = chooseAndReadFile("json solution files", "sol");
	        
	        if (rawData != null) {
	          JsonParser solutionParser = new JsonParser();
	          JsonObject settings = null;
	          
	          try {
	            settings = (JsonObject) solutionParser.parse(rawData);
	          } catch (JsonParseException jex) {
	            jex.printStackTrace();
	          }
	          
	          // A parse error only prints a stack trace and leaves settings null, which leads to
	          // the "Cannot parse solution" dialog here.
	          if (settings != null) {
	            Response response = new Response();
	            response.readFrom(settings);
	            
	            // A null label makes showSolutionResult clear the output area instead of updating
	            // a result label.
	            showSolutionResult(null, response);
	          } else {
	            showMessage("Error", "Cannot parse solution", true);
	          }
	          
	          this.frame.mapSurface.repaint();
	        }
	        
	        return;
	      }

	    if (ev.getSource() == saveDataButton) {
	      // Applies the fields first so the saved file holds what is typed even if no field has
	      // lost focus yet; a cancelled dialog below still leaves those values applied.
	      applyFields();
	      JFileChooser fc = new JFileChooser();
	      fc.setCurrentDirectory(new File(dataDirectory));
	      
	      if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
	        return;
	      }

	      JsonObject settings = frame.dataSet.toJson();
	      
	      try (FileWriter fileWriter = new FileWriter(fc.getSelectedFile())) {
	        fileWriter.write(settings.toString());
	      } catch (IOException ex) {
	        ex.printStackTrace();
	        showMessage("Error", ex.toString(), true);
	      }
	      
	      return;
	    }

	    if (ev.getSource() == saveSolutionButton) {
	      JFileChooser fc = new JFileChooser();
	      fc.setCurrentDirectory(new File(dataDirectory));
	      if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
	        return;
	      }
	      
	      Response response = new Response();
	      
	      // The response is built from the current data set, and its solution is replaced with
	      // the plan's own JSON before writing.
	      response.copyFrom(frame.dataSet);
	      
	      JsonObject settings = new JsonObject();
	      // writeSolution fills the given object with the plan's JSON; showSolutionResult calls
	      // the same method with two nulls to get the text for the output area.
	      frame.dataSet.solution.writeSolution(settings, frame.dataSet);
	      response.solution = settings;
	      
	      try (FileWriter fileWriter = new FileWriter(fc.getSelectedFile())) {
	        fileWriter.write(response.toJson().toString());
	      } catch (IOException ex) {
	        ex.printStackTrace();
	        showMessage("Error", ex.toString(), true);
	      }
	      
	      return;
	    }

	    // perform action
	    if (frame.dataSet.problemData.locationCount < 2) {
	      // Solver actions need at least two locations; with fewer only a hint appears and nothing
	      // is sent.
	      showMessage(Ramka.language == 0 ? "Hint" : "Porada",
	          Ramka.language == 0 ? "Click and add more locations!" : "Kliknij i dodaj więcej obiektów!", false);
	      return;
	    }
	    
	    outputArea.setText("");
	    String actionName = ev.getActionCommand();
	    // A JButton's action command defaults to its caption, so the output starts with the name
	    // of the pressed button.
	    String actionInfo = actionName + (Ramka.language == 0 ? " request sent to server.\nResult:\n\n" : " - zapytanie wysłane do serwera.\nRezultat:\n\n");
	    outputArea.append(actionInfo);
	    
	    // Fields are applied before the task is set, so the solver sees the latest typed values.
	    applyFields();
	    
	    // offset picks the result label and stays -1 for any other source, which then returns
	    // after the output was cleared and the fields applied, without solving.
	    int offset = -1;
	    
	    if (ev.getSource() == estimateExcludedButton) {
	      offset = 0;
	      frame.dataSet.task = Task.FindRoutesCommutingExcluded;
	    }
	    if (ev.getSource() == estimateIncludedButton) {
	      offset = 1;
	      frame.dataSet.task = Task.FindRoutesCommutingIncluded;
	    }
	    if (ev.getSource() == relocateAgentsButton) {
	      offset = 2;
	      frame.dataSet.task = Task.RecommendAgentLocationsCommutingIncluded;
	    }
	    
	    if (offset < 0) {
	      return;
	    }

	    // Only a warning: e.g. start 18 with work time 8 gives 26 hours, past midnight, and the
	    // request is still sent.
	    if (this.frame.dataSet.agentStartTime + this.frame.dataSet.agentWorkTime > 24) {
	      showMessage(Ramka.language == 0 ? "Warning" : "Uwaga",
	          "AgentStartTime + AgentWorkTime > 24h.\nArrival times in solution may be difficult to interpret.", false);
	    }
	    
	    Label currentlyActiveLabel = resultLabels[offset];

	    // The original color is kept so the red waiting state can be undone once solve returns.
	    Color foreground = currentlyActiveLabel.getForeground();
	    
	    currentlyActiveLabel.setForeground(Color.RED);
	    currentlyActiveLabel.setText(Ramka.language == 0 ? "Waiting for server response..." : "Czekam na odpowiedź serwera...");
	    currentlyActiveLabel.repaint();
	    
	    // Solver.solve is called directly on this listener's thread, so the method waits here for
	    // the response before restoring the label.
	    Response response = Solver.solve(this.frame.dataSet);
	    
	    currentlyActiveLabel.setForeground(foreground);

	    // The full response JSON is also printed to standard output.
	    System.out.println("Response: " + response.toJson().toString());


	    showSolutionResult(currentlyActiveLabel, response);
	  }
	  
	  /**
	   * A solution with status 0 is copied into frame.dataSet.solution, but only when its InstanceHash
	   * equals the hash of the current data set. Any failed check sets status 991, so the error
	   * branch below reports it.
	   */
	  private void showSolutionResult(Label currentlyActiveLabel, Response response) {
	    // Only a status 0 response is examined; any other status goes straight to the report
	    // below.
	    if (response.statusCode == 0) {
	      // copy the returned assignments into the plan of the current data set
	      Solution plan = frame.dataSet.solution;
	      Instance dataSet = frame.dataSet;
	      JsonObject result = response.solution;
	      String error;
	      if (result == null) {
	        error = "Solution is null.";
	      } else {
	        JsonArray assignments = (JsonArray) result.get("Assignments");
	        if (assignments == null) {
	          error = "No 'Assignments' in solution.";
	        } else {
	          String solutionHash = (String) result.get("InstanceHash");
	          // The data set's hash is read from its own toJson output; a solution without
	          // InstanceHash gives null, which fails the equals.
	          String dataHash = (String) dataSet.toJson().get("InstanceHash");
	          if (dataHash.equals(solutionHash)) {
	            // Routes are cleared only after the hash matches, so a rejected solution leaves
	            // the current plan untouched.
	            plan.routes.clear();
	            JsonArray unvisited = (JsonArray) result.get("Unvisited");
	            // the first route has no agent and holds the unvisited locations
	            SearchState unvisitedRoute = new SearchState(-1, null);
	            for (Object index : unvisited) {
	              // JSON integers arrive as Long and are narrowed to int location indices.
	              unvisitedRoute.unvisited.add(Integer.valueOf(((Long) index).intValue()));
	            }
	            plan.routes.add(unvisitedRoute);
	            for (int i = 0; i < assignments.size(); i++) {
	              JsonObject assignment = (JsonObject) assignments.get(i);
	              int agentId = ((Long) assignment.get("AgentID")).intValue();
	              // A negative AgentID gives a route with no agent, which skips the location
	              // update and has load 0 below.
	              SearchState route = new SearchState(agentId, agentId < 0 ? null : dataSet.problemData.agents.get(agentId));
	              if (route.agent != null) {
	                JsonArray agentLocation = (JsonArray) assignment.get(Solution.LAT_LON_KEY);
	                // The location at the route's index is overwritten with the agent position
	                // from the solution, so loading a relocation result moves that location in the
	                // data set.
	                Location location = dataSet.problemData.locations.get(route.index);
	                // The agent location array holds latitude first and longitude second.
	                location.lat = (Double) agentLocation.get(0);
	                location.lon = (Double) agentLocation.get(1);
	              }
	              route.usedHours = (Double) assignment.get("UsedHours");
	              route.usedDays = ((Long) assignment.get("UsedDays")).intValue();
	              // Load is the fraction of the agent's work hours that was used, for example 6
	              // used hours out of 8 gives 0.75. A route with no agent has no load.
	              route.load = route.agent == null ? 0.0 : route.usedHours / route.agent.workTime;
	              JsonArray stops = (JsonArray) assignment.get("Route");
	              route.route = new RouteStop[stops.size()];
	              for (int j = 0; j < stops.size(); j++) {
	                RouteStop stop = new RouteStop();
	                // Each stop's location index is also added to the route's unvisited list, in
	                // stop order.
	                stop.load((JsonObject) stops.get(j));
	                route.unvisited.add(Integer.valueOf(stop.locationIndex));
	                route.route[j] = stop;
	              }
	              plan.routes.add(route);
	            }
	            // Agents may have been moved above, so the distances are recomputed for their new
	            // places; a spare Solution is emptied in place of the routes just built.
	            dataSet.problemData.buildSearch(new Solution());
	            // Index 0 is the agent-less route added first, so costs are computed only for
	            // agent routes, starting at index 1.
	            for (int i = 1; i < plan.routes.size(); i++) {
	              plan.routes.get(i).computeCost(dataSet);
	            }
	            error = null;
	          } else {
	            error = "Seems that this solution is not for this data instance (hash values differ: '"
	                + solutionHash + "' and '" + dataHash + "').";
	          }
	        }
	      }
	      if (error != null) {
	        response.statusCode = 991L;
	        response.statusMessage = "Invalid solution: " + error;
	      }
	    }
	    
	    // Checked again because validation above may have changed a status 0 response to 991.
	    if (response.statusCode == 0) {
	      if (currentlyActiveLabel != null) {
	        Solution plan = frame.dataSet.solution;
	        int unvisitedCount = plan.unreachableCount();
	        // Cost is truncated to int and unreachable locations are added as a count, e.g. a
	        // total of 1234.7 with 3 unreachable shows "Estimated cost: 1234    + 3 N".
	        currentlyActiveLabel.setText(
	            "Estimated cost: " + (int)plan.totalCost() +
	                "   " + (unvisitedCount > 0 ? (" + " + unvisitedCount + " N") : ""));
	      } else {
	        // A loaded solution has no label, so the output area is cleared here; solver runs
	        // cleared it before sending and keep their request line.
	        outputArea.setText("");
	      }
	      
	      outputArea.append(frame.dataSet.solution.writeSolution(null, null));
	    } else {
	      // Error text goes to the active label when there is one, always to the output area, and
	      // then to an error dialog.
	      String result = "Statuscode=" + response.statusCode + ": " + response.statusMessage;
	      if (currentlyActiveLabel != null) {
	        currentlyActiveLabel.setText(result);
	      } else {
	        outputArea.setText("");
	      }
	      outputArea.append(result);
	      
	      showMessage("Error", result, true);
	    }
	    
	    this.frame.mapSurface.repaint();
	  }
	  
	  /**
	   * Modal dialog over this panel; error selects the error icon, otherwise the information icon
	   * is shown.
	   */
	  private void showMessage(String title, String body, boolean error) {
	    JOptionPane.showMessageDialog(this, body, title,
	        error ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
	  }
}
