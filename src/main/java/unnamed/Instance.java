/*
 * Turns a JSON request string into a routing problem. The request is parsed, global defaults are
 * loaded in stage 0, and the user, product count, facilities and agents are loaded in stage 1.
 * Flags are then computed, the search is built and an optional distance table is read. Parse,
 * load, memory and distance errors set statusCode and statusMessage instead of throwing, so
 * callers must check statusCode. loadFields with keepAgentProperties set merges a later request
 * into existing values and pushes changed defaults to agents and facilities that still hold the
 * old ones.
 */
package unnamed;

import java.util.HashSet;
import java.util.Map;

public final class Instance
{

	/**
	 * this() first sets up the solution, the problem data and status 0 "OK", so every early return
	 * still leaves them set, with the status naming what failed.
	 */
	public Instance (final String request)
	{
		this();
		System.out.println("Creating instance" + (" from: "+request));
		
		/* Parsing. */
		final Map data = parseJson(request);
		if (data == null)
		{
			return;
		}
		
		/* Load fields from json map. */
		if (!loadStage(0, data))
		{
			return;
		}
		
		// Stage 1 runs only after stage 0 succeeded, so the defaults and Abilities are already in
		// place when this instance is handed to addEntity.
		if (!loadStage(1, data))
		{
			return;
		}
		
		/* Compute flag bits from the loaded facilities. */
		this.computeFlags();
		
		/* Prepare for search. */
		try
		{
			problemData.buildSearch(solution);
		}
		catch (final OutOfMemoryError ex)
		{
			// Running out of memory while building the search ends construction with status 103.
			this.statusCode = 103;
			this.statusMessage = "Too many facilities + agents to process.";
			return;
		}
		
		/* Finally, parse distance table. */
		final JsonArray dj;
		// Distances is optional; the parser returns null on success or an error message, which
		// becomes status 448.
		if ((dj = (JsonArray) data.get("Distances")) != null)
		{
			final String err;
			if ((err = DistanceMatrixParser.parse(problemData.distances, dj)) != null)
			{
				this.statusCode = 448;
				this.statusMessage = "\"Distances\" parsing error: " + err;
			}
		}
	}
	
	public Instance ()
	{
		solution = new Solution();
		problemData = new ProblemData(solution);
		statusCode = 0;
		statusMessage = "OK";
		requestId = -1L;
	}
	
	/**
	 * Runs one load stage and maps its exceptions to status codes: wrong types give 101, missing
	 * fields (NullPointerException) or bad enum names (IllegalArgumentException) give 102, unknown
	 * fields give 104 and invalid values give 105. Returns false for any of them.
	 */
	private boolean loadStage (final int s, final Map data)
	{
		try
		{
			switch (s)
			{
				case 0:
				{
					loadFields(data, false);
					break;
				}
				
				case 1:
				{
					// UserID is required; a null is turned into a NullPointerException so it
					// reports status 102.
					userId = (String) data.get("UserID");
					if (userId == null)
					{
						throw new NullPointerException();
					}
					
					/* Get count of products. */
					final Long products = (Long) data.get("Products");
					productCount = ((products == null) ? 0 : products.intValue());
					
					/* Load facilities and agents. */
					final JsonArray facs = (JsonArray) data.get("Facilities");
					final JsonArray agts = (JsonArray) data.get("Agents");
					final JsonArray[] facs_agts = {facs, agts};
					final JsonArray abls = (JsonArray) data.get("Abilities");
					// Missing Facilities or Agents already fail here, since countsSummary calls
					// size() on them.
					System.out.println("Facilities,agents,abilities,products: " + countsSummary(facs, agts, abls));
					// Facilities (locType 0) are added before agents (locType 1).
					for (int locType = 0; locType < 2; locType++)
					{
						for (int i = 0; i < facs_agts[locType].size(); i++)
						{
							problemData.addEntity(this, (JsonObject) facs_agts[locType].get(i), locType);
						}
					}
					break;
				}
				
				default:
				{
					throw new NullPointerException ();
				}
			}
		}
		catch (final ClassCastException ex)
		{
			this.statusCode = 101;
			this.statusMessage = "Invalid request. Incorrect field types?";
			return false;
		}
		catch (final NullPointerException | IllegalArgumentException ex)
		{
			this.statusCode = 102;
			this.statusMessage = "Invalid request. Missing fields?";
			return false;
		}
		catch (final UnknownFieldException ex)
		{
			this.statusCode = 104;
			this.statusMessage = "Invalid request. " + ex.getMessage();
			return false;
		}
		catch (final InvalidValueException ex)
		{
			this.statusCode = 105;
			this.statusMessage = "Invalid request. " + ex.getMessage();
			return false;
		}
		return true;
	}
	
	/**
	 * Builds "facilities,agents,abilities,products", which toJson reuses as InstanceHash; 3
	 * facilities, 2 agents, no Abilities and 4 products give "3,2,0,4".
	 */
	private String countsSummary (final JsonArray facs, final JsonArray agts, final JsonArray abls)
	{
		return facs.size() + "," + agts.size() + "," + (abls == null ? 0 : abls.size()) + "," + productCount;
	}
	
	/**
	 * Returns null after setting status 100 when the text is not JSON, or 101 when the parsed
	 * value is not a Map.
	 */
	private Map parseJson (final String json)
	{
		Map data = null;
		try
		{
			data = (Map) (new JsonParser()).parse(json);
		}
		catch (final JsonParseException ex)
		{
			this.statusCode = 100;
			statusMessage = "Invalid request. Is this json?";
		}
		catch (final ClassCastException ex)
		{
			this.statusCode = 101;
			this.statusMessage = "Invalid request. Incorrect field types?";
		}
		return data;
	}
	
	/**
	 * Returns the request's value for attrName, or previous when the key is missing or null; a
	 * replacement is logged only when a previous value was given.
	 */
	private static Object importField (final Map data, final String attrName, final Object previous)
	{
		Object value;
		if ((value = data.get(attrName)) == null)
		{
			value = previous;
		}
		else
		{
			if (previous != null)
			{
				System.out.println("Importing " + attrName + "=" + value);
			}
		}
		return value;
	}
	
	/**
	 * With keepAgentProperties false this is a fresh load: a missing RequestID, Quality, agent
	 * work or visit time, speed or cost falls back to null, and unboxing it throws
	 * NullPointerException, so these are required. AgentStartTime always keeps its current value
	 * when absent. With keepAgentProperties true, missing keys keep the current values.
	 */
	public final void loadFields (final Map data, final boolean keepAgentProperties)
	throws InvalidValueException, UnknownFieldException
	{
		requestId = (Long) importField(data, "RequestID", keepAgentProperties ? Long.valueOf(requestId) : null);
		quality = (Long) importField(data, "Quality", keepAgentProperties ? Long.valueOf(quality) : null);
		this.agentStartTime = this.loadDouble(data, "AgentStartTime", true, true, this.agentStartTime);
		this.agentWorkTime = this.loadDouble(data, "AgentWorkTime", true, keepAgentProperties, this.agentWorkTime);
		this.agentVisitTime = this.loadDouble(data, "AgentVisitTime", false, keepAgentProperties, this.agentVisitTime);
		this.agentSpeed = this.loadDouble(data, "AgentSpeed", true, keepAgentProperties, this.agentSpeed);
		this.costAgentWork1h = this.loadDouble(data, "CostAgentWork1h", true, keepAgentProperties, this.costAgentWork1h);
		this.costAgentTravel1km = this.loadDouble(data, "CostAgentTravel1km", true, keepAgentProperties, this.costAgentTravel1km);
		this.balanceAgentLoad = (Double) importField(data, "BalanceAgentLoad", keepAgentProperties ? Double.valueOf(this.balanceAgentLoad) : Double.valueOf(0.0));
		comment = (String) importField(data, "Comment", keepAgentProperties ? comment : null);
		debugFlags = (String) importField(data, "DebugFlags", keepAgentProperties ? debugFlags : null);
		final JsonArray abils = (JsonArray) importField(data, "Abilities", null);
		if (abils != null)
		{
			// A given Abilities list replaces the whole set, and a fresh load without it clears
			// the set.
			abilities = new HashSet<String>();
			for (int i = 0; i < abils.size(); i++)
			{
				abilities.add(abils.get(i).toString());
			}
		}
		else
		{
			if (!keepAgentProperties)
			{
				abilities = null;
			}
		}
		// In merge mode with no Task yet and none in the request, task stays null. Otherwise
		// Task.valueOf runs: a null name (a fresh load without Task) throws NullPointerException
		// and an unknown name throws IllegalArgumentException, and loadStage reports both as 102.
		if ((task == null) && keepAgentProperties && !data.containsKey("Task"))
		{
		}
		else
		{
			task = Task.valueOf((String) importField(data, "Task", (keepAgentProperties && (task != null)) ? task.toString() : null));
		}
	}
	
	/**
	 * Reads one double and, when it changed, spreads it. The five agent fields go to every agent
	 * whose own value still equals the old default, and AgentVisitTime (importToAgents false) goes
	 * to the facilities through setField. For example, AgentSpeed going from 45 to 50 moves an
	 * agent at 45 to 50 and leaves one at 60 alone.
	 */
	private double loadDouble (final Map data, final String attrName, final boolean importToAgents, final boolean keepAgentProperties, final double previous)
	throws InvalidValueException, UnknownFieldException
	{
		final double value = (Double) importField(data, attrName, keepAgentProperties ? Double.valueOf(previous) : null);
		if (value != previous)
		{
			if (importToAgents)
			{
				for (final Agent a : problemData.agents)
				{
					if (a != null)
					{
						double oldValue = previous;
						switch (attrName)
						{
							case "AgentStartTime":
							{
								if (a.startTime == oldValue)
								{
									a.startTime = value;
									a.recomputeStart();
								}
								break;
							}
							
							case "AgentWorkTime":
							{
								if (a.workTime == oldValue)
								{
									a.workTime = value;
								}
								break;
							}
							
							case "AgentSpeed":
							{
								if (a.speed == oldValue)
								{
									a.speed = value;
								}
								break;
							}
							
							case "CostAgentWork1h":
							{
								if (a.workCost == oldValue)
								{
									a.workCost = value;
								}
								break;
							}
							
							case "CostAgentTravel1km":
							{
								if (a.travelCost == oldValue)
								{
									a.travelCost = value;
								}
								break;
							}
							
							default:
							{
								// Every caller passing importToAgents true uses one of the five
								// names above, so only a new attribute name reaches this.
								throw new UnknownFieldException ("No such field as \"" + attrName + "\" exists for the Agent object.");
							}
						}
					}
				}
			}
			else
			{
				for (final Facility f : problemData.facilities)
				{
					if (f != null)
					{
						f.setField(attrName, previous, value);
					}
				}
			}
		}
		return value;
	}
	
	/**
	 * Sets bit 4 when any facility has a feasible window, bit 8 when any facility has a nonzero
	 * product change, and bit 1 only when neither holds; windows without product changes give 4,
	 * and both give 12.
	 */
	private int computeFlags ()
	{
		int flag = 0;
		boolean found = false;
		for (final Facility f : problemData.facilities)
		{
			if ((f != null) && (f.feasibleStarts != null) && !f.feasibleStarts.isEmpty())
			{
				found = true;
				break;
			}
		}
		if (found)
		{
			flag |= Instance.flagFeasibleTimes;
		}
		boolean foundChanged = false;
		for (final Facility f : problemData.facilities)
		{
			if (f != null)
			{
				for (int i = 0; i < f.changeInProducts.length; i++)
				{
					if (f.changeInProducts[i] != 0)
					{
						foundChanged = true;
						break;
					}
				}
				if (foundChanged)
				{
					break;
				}
			}
		}
		if (foundChanged)
		{
			flag |= Instance.flagChangedProducts;
		}
		if (!found && !foundChanged)
		{
			flag |= Instance.flagDefault;
		}
		return flag;
	}
	
	/**
	 * Rebuilds the request shape from the loaded state. Each facility and agent gets Lat and Lon
	 * from its Location, optional fields are left out when null or zero, and a null task is
	 * written as FindRoutesCommutingIncluded.
	 */
	public final JsonObject toJson ()
	{
		final JsonArray facs = new JsonArray();
		final JsonArray agts = new JsonArray();
		final JsonArray[] ja = {facs, agts};
		final ProblemData p = problemData;
		if (p.locations != null)
		{
			for (int n = 0; n < p.locations.size(); n++)
			{
				final Location loc = p.locations.get(n);
				final JsonArray arr = ja[loc.isAgent ? 1 : 0];
				// The location index n is used directly to pick the entity from the agents or
				// facilities list.
				final JsonObject jo = loc.isAgent ? p.agents.get(n).toJson(this) : p.facilities.get(n).toJson(this);
				jo.put("Lat", loc.lat);
				jo.put("Lon", loc.lon);
				arr.add(jo);
			}
		}
		final JsonArray abls = (abilities == null) ? null : new JsonArray(abilities);
		final JsonObject json = new JsonObject();
		if (comment != null)
		{
			json.put("Comment", comment);
		}
		if (debugFlags != null)
		{
			json.put("DebugFlags", debugFlags);
		}
		json.put("RequestID", requestId);
		json.put("UserID", userId);
		json.put("Quality", quality);
		json.put("AgentStartTime", agentStartTime);
		json.put("AgentWorkTime", agentWorkTime);
		json.put("AgentVisitTime", agentVisitTime);
		json.put("AgentSpeed", agentSpeed);
		json.put("CostAgentWork1h", costAgentWork1h);
		json.put("CostAgentTravel1km", costAgentTravel1km);
		if (productCount != 0)
		{
			json.put("Products", productCount);
		}
		if (abilities != null)
		{
			json.put("Abilities", abls);
		}
		json.put("Facilities", facs);
		json.put("Agents", agts);
		json.put("InstanceHash", countsSummary(facs, agts, abls));
		json.put("Task", (task == null) ? Task.FindRoutesCommutingIncluded.toString() : task.toString());
		return json;
	}
	
	private static int flagDefault;
	private static int flagFeasibleTimes;
	private static int flagChangedProducts;
	private long quality = 2L;
	public ProblemData problemData;
	public Solution solution;
	public Task task;
	public int productCount = 0;
	public double agentStartTime = 9.0;
	public double agentWorkTime = 8.0;
	public double agentVisitTime = 1.0;
	public double agentSpeed = 45.0;
	public double costAgentWork1h = 70.0;
	public double costAgentTravel1km = 1.0;
	public double balanceAgentLoad = 0.0;
	public HashSet abilities = null;
	public long requestId;
	public String userId = "demo";
	public int statusCode;
	public String statusMessage;
	public String comment;
	private String debugFlags;
	
	static
	{
		flagDefault = 1;
		flagFeasibleTimes = 4;
		flagChangedProducts = 8;
	}
}
