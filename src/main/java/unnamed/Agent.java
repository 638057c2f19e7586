package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

/**
 * An agent read from request JSON. Its values start as the instance defaults, and the keys of
 * the request override them; "Lat"/"Lon" are accepted here but stored in Location instead.
 */
public final class Agent
{
	/**
	 * Starts from the instance defaults, which toJson later compares against, so both should use
	 * the same instance.
	 */
	public Agent (final Instance inst)
	{
		startTime = inst.agentStartTime;
		workTime = inst.agentWorkTime;
		speed = inst.agentSpeed;
		workCost = inst.costAgentWork1h;
		travelCost = inst.costAgentTravel1km;
		recomputeStart();
	}
	
	/**
	 * Every name in "Abilities" must be listed in inst.abilities. If the instance declared no
	 * abilities, contains throws NullPointerException.
	 */
	public final void load (final JsonObject json, final Instance inst)
	throws UnknownFieldException
	{
		// All keys are checked before any is read, so a refused request leaves the agent
		// unchanged.
		final Iterator iter = json.keySet().iterator();
		while (iter.hasNext())
		{
			final String key = (String) iter.next();
			if (!Agent.allowedFields.contains(key))
			{
				throw new UnknownFieldException ("No such field as \"" + key + "\" exists for the Agent object.");
			}
		}
		name = (String) json.getOrDefault("Name", name);
		// JsonParser keeps whole numbers as Long, so these values must be written with a fraction,
		// like 30.0, to pass the cast.
		startTime = (Double) json.getOrDefault("AgentStartTime", startTime);
		workTime = (Double) json.getOrDefault("AgentWorkTime", workTime);
		speed = (Double) json.getOrDefault("AgentSpeed", speed);
		workCost = (Double) json.getOrDefault("CostAgentWork1h", workCost);
		travelCost = (Double) json.getOrDefault("CostAgentTravel1km", travelCost);
		if (json.containsKey("Abilities"))
		{
			final JsonArray abils = (JsonArray) json.get("Abilities");
			// A given list replaces the set, and repeated names collapse.
			abilities = new HashSet();
			for (int i = 0; i < abils.size(); i++)
			{
				final String ability = abils.get(i).toString();
				if (!inst.abilities.contains(ability))
				{
					throw new UnknownFieldException ("No such ability as \"" + ability + "\" has been defined for the instance.");
				}
				abilities.add(ability);
			}
		}
		// Keeps start in step with an overridden AgentStartTime.
		recomputeStart();
	}
	
	/**
	 * Refreshes the hour that the search opens each work day at: day d starts at 24 d + start.
	 */
	public final void recomputeStart ()
	{
		start = startTime;
	}
	
	/**
	 * Only what differs from the instance defaults is written, so a reload gives the same agent.
	 */
	public final JsonObject toJson (final Instance inst)
	{
		final JsonObject json = new JsonObject();
		if (name != null)
		{
			json.put("Name", name);
		}
		final String[] keys = {"AgentStartTime", "AgentWorkTime", "AgentSpeed", "CostAgentWork1h", "CostAgentTravel1km"};
		final double[] own = {startTime, workTime, speed, workCost, travelCost};
		final double[] defaults = {inst.agentStartTime, inst.agentWorkTime, inst.agentSpeed, inst.costAgentWork1h, inst.costAgentTravel1km};
		for (int i = 0; i < keys.length; i++)
		{
			// Exact comparison: any difference at all is written.
			if (own[i] != defaults[i])
			{
				json.put(keys[i], own[i]);
			}
		}
		// Null means the request had no Abilities key; an empty list is written back as empty.
		if (abilities != null)
		{
			json.put("Abilities", new JsonArray(abilities));
		}
		return json;
	}
	
	private String name;
	public double startTime;
	public double workTime;
	public double speed;
	public double workCost;
	public double travelCost;
	public double start;
	public HashSet abilities;
	private static final HashSet allowedFields = new HashSet(Arrays.asList(new String[] {"Lat", "Lon", "Name", "AgentStartTime", "AgentWorkTime", "AgentSpeed", "CostAgentWork1h", "CostAgentTravel1km", "Abilities"}));
}
