/*
 * Each test sends a JSON request through Solver.solve and checks the solution's routes, used time,
 * unvisited facilities and estimated cost. Location indices run facilities first, then agents, so
 * with three facilities the lone agent is location 3. Expected numbers follow from the request
 * defaults: a day from 9 lasting 8 hours, 1-hour visits, 45 km/h, 70 per work hour and 1 per km.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The search's rules, on requests as the program sends them.
 */
public class SolverTest
{
	/**
	 * extra follows the defaults, so a key repeated there, as AgentVisitTime in the first test, is
	 * expected to take effect.
	 */
	static String request (final String task, final String extra, final String facilities, final String agents)
	{
		return "{\"UserID\":\"t\",\"RequestID\":1,\"Quality\":2,\"Task\":\"" + task + "\",\"AgentStartTime\":9.0,\"AgentWorkTime\":8.0,"
			+ "\"AgentVisitTime\":1.0,\"AgentSpeed\":45.0,\"CostAgentWork1h\":70.0,\"CostAgentTravel1km\":1.0," + extra
			+ "\"Facilities\":[" + facilities + "],\"Agents\":[" + agents + "]}";
	}
	
	private static JsonObject solve (final String request)
	{
		final Response response = Solver.solve(new Instance(request));
		// Fails with the solver's message unless the status code is 0.
		assertEquals(response.statusMessage, 0L, response.statusCode);
		return response.solution;
	}
	
	private static JsonObject assignment (final JsonObject solution, final long agent)
	{
		for (final Object a : (JsonArray) solution.get("Assignments"))
		{
			// Compares with an autoboxed Long, so AgentID must be held as a Long; null when no
			// agent matches.
			if (((JsonObject) a).get("AgentID").equals(agent))
			{
				return (JsonObject) a;
			}
		}
		return null;
	}
	
	/** The stops of the agent's route as location@time. */
	private static List<String> stops (final JsonObject solution, final long agent)
	{
		final List<String> stops = new ArrayList<String>();
		for (final Object s : (JsonArray) assignment(solution, agent).get("Route"))
		{
			// Rounded to two decimals so times that include travel compare as strings.
			stops.add(((JsonObject) s).get("LocationIndex") + "@" + Math.round((Double) ((JsonObject) s).get("Time") * 100) / 100.0);
		}
		return stops;
	}
	
	@Test
	public void aFullDaySendsTheAgentHomeAndOnToASecondDay ()
	{
		final String here = "{\"Lat\":50.0,\"Lon\":20.0}";
		// No travel: with 3-hour visits day one runs 9 to 15, a third visit would end at 18, past
		// 17, so it starts the next day at 33 = 9 + 24; cost is 70 times the 9 visit hours.
		final JsonObject s = solve(request("FindRoutesCommutingIncluded", "\"AgentVisitTime\":3.0,", here + "," + here + "," + here, here));
		assertEquals(Arrays.asList("3@9.0", "0@9.0", "1@12.0", "3@15.0", "3@33.0", "2@33.0", "3@36.0"), stops(s, 3));
		assertEquals(2L, assignment(s, 3).get("UsedDays"));
		assertEquals(9.0, (Double) assignment(s, 3).get("UsedHours"), 1e-9);
		assertEquals(70.0 * 9, (Double) s.get("EstimatedCost"), 1e-9);
	}
	
	@Test
	public void aVisitWaitsForItsWindowAndAPassedWindowIsNotServed ()
	{
		// The agent, free at 9, waits for facility 0 to reopen at 14; facility 1's only window
		// closed at 8.
		final JsonObject s = solve(request("FindRoutesCommutingIncluded", "",
			"{\"Lat\":50.0,\"Lon\":20.0,\"TimeConstraints\":[{\"From\":6.0,\"To\":8.0},{\"From\":14.0,\"To\":16.0}]},"
			+ "{\"Lat\":50.0,\"Lon\":20.0,\"TimeConstraints\":[{\"From\":6.0,\"To\":8.0}]}",
			"{\"Lat\":50.0,\"Lon\":20.0}"));
		assertEquals(Arrays.asList("2@9.0", "0@14.0", "2@15.0"), stops(s, 2));
		assertEquals(Arrays.asList(1L), s.get("Unvisited"));
	}
	
	@Test
	public void aFacilityGoesOnlyToAnAgentWithOneSetOfItsRequires ()
	{
		// Each inner list is one sufficient set: facility 0 needs van or truck, facility 1 car and
		// van together, which neither the car-only agent 2 nor the van-only agent 3 has.
		final JsonObject s = solve(request("FindRoutesCommutingIncluded", "\"Abilities\":[\"car\",\"van\",\"truck\"],",
			"{\"Lat\":50.0,\"Lon\":20.0,\"Requires\":[[\"van\"],[\"truck\"]]},{\"Lat\":50.0,\"Lon\":20.0,\"Requires\":[[\"car\",\"van\"]]}",
			"{\"Lat\":50.0,\"Lon\":20.0,\"Abilities\":[\"car\"]},{\"Lat\":50.0,\"Lon\":20.0,\"Abilities\":[\"van\"]}"));
		assertEquals(Arrays.asList("2@9.0"), stops(s, 2));
		assertEquals(Arrays.asList("3@9.0", "0@9.0", "3@10.0"), stops(s, 3));
		assertEquals(Arrays.asList(1L), s.get("Unvisited"));
	}
	
	@Test
	public void aFacilityTooFarForADayIsOutOfReach ()
	{
		// About 222 km, near five hours each way at 45 km/h, which with the visit exceeds the
		// 8-hour day.
		final JsonObject s = solve(request("FindRoutesCommutingIncluded", "", "{\"Lat\":52.0,\"Lon\":20.0}", "{\"Lat\":50.0,\"Lon\":20.0}"));
		assertEquals(Arrays.asList(0L), s.get("Unvisited"));
		assertEquals(Arrays.asList("1@9.0"), stops(s, 1));
		assertEquals(0.0, (Double) s.get("EstimatedCost"), 0.0);
	}
	
	@Test
	public void commutingExcludedDropsTheLegsFromAndToHome ()
	{
		final String facility = "{\"Lat\":50.5,\"Lon\":20.0}";
		final String agent = "{\"Lat\":50.0,\"Lon\":20.0}";
		final double km = new Location(20.0, 50.0, true).distanceKm(20.0, 50.5);
		// t is the one-way travel time in hours.
		final double t = km / 45.0;
		final JsonObject excluded = solve(request("FindRoutesCommutingExcluded", "", facility, agent));
		final JsonObject included = solve(request("FindRoutesCommutingIncluded", "", facility, agent));
		assertEquals(Arrays.asList("1@9.0", "0@9.0", "1@10.0"), stops(excluded, 1));
		assertEquals(70.0, (Double) excluded.get("EstimatedCost"), 1e-9);
		assertEquals(Arrays.asList("1@9.0", "0@" + Math.round((9 + t) * 100) / 100.0, "1@" + Math.round((10 + 2 * t) * 100) / 100.0), stops(included, 1));
		// Included adds 2t travel hours at 70 and 2 km at 1 per km to the single visit hour.
		assertEquals(70.0 * (1 + 2 * t) + 2 * km, (Double) included.get("EstimatedCost"), 1e-3);
	}
	
	@Test
	public void relocationMovesTheAgentToItsFacilitiesAndKeepsTheCheaperPlan ()
	{
		final JsonObject s = solve(request("RecommendAgentLocationsCommutingIncluded", "",
			"{\"Lat\":50.0,\"Lon\":20.0},{\"Lat\":50.1,\"Lon\":20.0},{\"Lat\":50.2,\"Lon\":20.0}", "{\"Lat\":50.6,\"Lon\":20.0}"));
		// Of facilities at 50.0, 50.1 and 50.2, relocation is expected to place the agent at the
		// middle one, cheaper than routing from 50.6.
		assertEquals(Arrays.asList(50.1, 20.0), assignment(s, 3).get(Solution.LAT_LON_KEY));
		final JsonObject stay = solve(request("FindRoutesCommutingIncluded", "",
			"{\"Lat\":50.0,\"Lon\":20.0},{\"Lat\":50.1,\"Lon\":20.0},{\"Lat\":50.2,\"Lon\":20.0}", "{\"Lat\":50.6,\"Lon\":20.0}"));
		assertTrue((Double) s.get("EstimatedCost") < (Double) stay.get("EstimatedCost"));
	}
}
