/*
 * Collects the search result: routes entry 0 holds only the list of unvisited facilities, and the
 * entries from 1 on are agent routes. It prices the routes and writes a text summary. When given a
 * JSON object, it also fills in the Unvisited, Assignments, EstimatedCost and InstanceHash fields.
 */
package unnamed;

import java.util.ArrayList;

public final class Solution
{
	
	public Solution ()
	{
		this.routes = new ArrayList<SearchState>();
	}
	
	/**
	 * Each route costs work rate times used hours plus travel rate times distance cost; 70 per
	 * hour for 6 hours plus 1 per km for 120 km gives 540.
	 */
	public final double totalCost ()
	{
		double cost = 0.0;
		for (final SearchState route : this.routes)
		{
			if (route.agent != null)
			{
				cost = cost + route.agent.workCost * route.usedHours + route.agent.travelCost * route.cost;
			}
		}
		return cost;
	}
	
	public final int unreachableCount ()
	{
		if (routes.size() == 0)
		{
			return 0;
		}
		return routes.get(0).unvisited.size();
	}
	
	public final String writeSolution (final JsonObject json, final Instance instance)
	{
		int n = this.unreachableCount();
		String result = "";
		// Starts at 1 because entry 0 is not an agent route; load is cut, not rounded, to two
		// decimals, so 1.239 prints as 1.23.
		for (int i = 1; i < this.routes.size(); i++)
		{
			final SearchState route = this.routes.get(i);
			result = result + "Agent   #" + route.index + "   load: " + (int) (route.load * 100.0) / 100.0 + " days\n";
		}
		if (n == 0)
		{
			result += "\nAll facilities serviced.\n";
		}
		else
		{
			result = result + "\nFacilities out of reach of agents: " + n + "\n";
		}
		if (json != null)
		{
			// The given object is cleared first, so only the solution fields remain.
			json.clear();
			final JsonArray agentArr = new JsonArray();
			n = this.routes.size();
			for (int i = 0; i < n; i++)
			{
				final SearchState ss = this.routes.get(i);
				if (i == 0)
				{
					final JsonArray un = new JsonArray();
					for (final Integer u : ss.unvisited)
					{
						un.add(Long.valueOf(u.intValue()));
					}
					json.put("Unvisited", un);
				}
				else
				{
					final JsonObject s = new JsonObject();
					s.put("AgentID", (long) ss.index);
					// A route with no agent has no agent location to write.
					if (ss.agent != null)
					{
						final Location loc = instance.problemData.locations.get(ss.index);
						final JsonArray latlon = new JsonArray();
						latlon.add(loc.lat);
						latlon.add(loc.lon);
						s.put(Solution.LAT_LON_KEY, latlon);
					}
					s.put("UsedHours", ss.usedHours);
					s.put("UsedDays", (long) ss.usedDays);
					final JsonArray stops = new JsonArray();
					for (final RouteStop stop : ss.route)
					{
						stops.add(stop.toJson());
					}
					s.put("Route", stops);
					agentArr.add(s);
				}
			}
			json.put("Assignments", agentArr);
			json.put("EstimatedCost", this.totalCost());
			// InstanceHash is taken from a full Instance.toJson, so it matches what that method
			// writes.
			json.put("InstanceHash", instance.toJson().get("InstanceHash"));
		}
		return result;
	}
	
	public static final Object LAT_LON_KEY = "LatLon";
	public ArrayList<SearchState> routes;
}
