package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * The program's own search. Agents take turns, least used hours first (SearchState.compareTo).
 * The agent whose turn it is takes the nearest facility left that still fits its day, else starts
 * a new day, else is done. Each agent's unvisited list holds the facilities left that it can
 * serve; route 0 keeps those that no agent reached.
 */
public final class Solver
{
	/**
	 * The data set is sent as a server receives it, so the search works on its own copy.
	 */
	public static Response solve (final Instance dataSet)
	{
		// Rebuilding from JSON gives a separate instance and checks it again, which sets
		// statusCode.
		final Instance inst = new Instance(dataSet.toJson().toString());
		final Response response = new Response();
		response.copyFrom(inst);
		// For a refused data set the response holds only the status.
		if (inst.statusCode != 0)
		{
			return response;
		}
		double cost = search(inst);
		// writeSolution clears the object first, so it holds the cheapest plan found.
		response.solution = new JsonObject();
		inst.solution.writeSolution(response.solution, inst);
		// Each agent moves onto its bestPlace and the search runs again. A plan is kept only when
		// it costs strictly less, so the loop ends.
		while (inst.task == Task.RecommendAgentLocationsCommutingIncluded)
		{
			boolean moved = false;
			// Route 0 has no agent.
			for (int i = 1; i < inst.solution.routes.size(); i++)
			{
				final SearchState s = inst.solution.routes.get(i);
				final Location home = inst.problemData.locations.get(s.index);
				final Location best = inst.problemData.locations.get(bestPlace(s, inst.problemData));
				moved |= (home.lon != best.lon) || (home.lat != best.lat);
				home.lon = best.lon;
				home.lat = best.lat;
			}
			if (!moved)
			{
				break;
			}
			// Recomputes distances from the moved places and empties the routes for the new
			// search.
			inst.problemData.buildSearch(inst.solution);
			final double newCost = search(inst);
			if (newCost >= cost)
			{
				break;
			}
			cost = newCost;
			inst.solution.writeSolution(response.solution, inst);
		}
		return response;
	}
	
	/**
	 * Of the facilities that the agent visits, the one with the least total distance to the
	 * others; the agent's own place when it visits none.
	 */
	private static int bestPlace (final SearchState s, final ProblemData p)
	{
		int best = s.index;
		double bestSum = Double.POSITIVE_INFINITY;
		for (final RouteStop a : s.route)
		{
			double sum = 0.0;
			for (final RouteStop b : s.route)
			{
				// Home stops add nothing to the sum, and home is never a candidate.
				sum += (b.locationIndex == s.index) ? 0.0 : p.distances[a.locationIndex][b.locationIndex];
			}
			if ((a.locationIndex != s.index) && (sum < bestSum))
			{
				best = a.locationIndex;
				bestSum = sum;
			}
		}
		return best;
	}
	
	/**
	 * Fills inst.solution.routes and returns the total cost.
	 */
	private static double search (final Instance inst)
	{
		final ProblemData p = inst.problemData;
		// Only FindRoutesCommutingExcluded leaves out travel to and from home.
		final boolean commuting = (inst.task != Task.FindRoutesCommutingExcluded);
		final ArrayList<SearchState> routes = inst.solution.routes;
		routes.clear();
		// Visited facilities leave every list, so what stays here was reached by no agent.
		routes.add(new SearchState(-1, null));
		for (int f = 0; f < p.locationCount; f++)
		{
			if (p.facilities.get(f) != null)
			{
				routes.get(0).unvisited.add(f);
			}
		}
		final ArrayList<Walk> active = new ArrayList<Walk>();
		for (int i = 0; i < p.locationCount; i++)
		{
			final Agent agent = p.agents.get(i);
			if (agent != null)
			{
				final Walk w = new Walk(new SearchState(i, agent));
				for (final Integer f : routes.get(0).unvisited)
				{
					if (canServe(agent, p.facilities.get(f)))
					{
						w.state.unvisited.add(f);
					}
				}
				// The clock counts hours from the plan's start; day 0 opens at the agent's start
				// hour.
				w.clock = agent.start;
				w.stops.add(stop(i, w.clock));
				routes.add(w.state);
				active.add(w);
			}
		}
		// Each turn visits a facility, closes a day that had visits, or retires the agent, so the
		// loop ends.
		while (!active.isEmpty())
		{
			final Walk w = Collections.min(active, (a, b) -> a.state.compareTo(b.state));
			final SearchState s = w.state;
			// For example, day 2 with start 8 opens at 56.
			final double dayStart = 24.0 * w.day + s.agent.start;
			int best = -1;
			double bestKm = Double.POSITIVE_INFINITY;
			double bestStart = 0.0;
			for (final Integer f : s.unvisited)
			{
				final Facility facility = p.facilities.get(f);
				final double km = p.distances[w.at][f];
				// With commuting excluded, the first leg from home is free.
				final double start = visitStart(facility, w.clock + ((commuting || (w.at != s.index)) ? km / s.agent.speed : 0.0), 24.0 * w.day);
				// The trip home is reserved so the agent is back within its work time.
				final double back = commuting ? p.distances[f][s.index] / s.agent.speed : 0.0;
				// Nearest wins, not earliest. Start 8, work 6, 0.5 h each way, visit 2 in window
				// 9-12: arrival 8.5, start 9, and 9 + 2 + 0.5 = 11.5 <= 14 fits.
				if ((km < bestKm) && (start + facility.agentVisitTime + back <= dayStart + s.agent.workTime))
				{
					best = f;
					bestKm = km;
					bestStart = start;
				}
			}
			if (best >= 0)
			{
				// The first visit of a later day adds the departure from home at that day's start.
				if ((w.visits == 0) && (w.day > 0))
				{
					w.stops.add(stop(s.index, dayStart));
				}
				w.stops.add(stop(best, bestStart));
				w.clock = bestStart + p.facilities.get(best).agentVisitTime;
				w.at = best;
				w.visits++;
				// Hours of finished days plus today so far.
				s.usedHours = w.closedHours + (w.clock - dayStart);
				for (final SearchState r : routes)
				{
					r.unvisited.remove(Integer.valueOf(best));
				}
			}
			else if (w.visits > 0)
			{
				// The day is full: the agent goes home and starts the next one.
				final double end = w.clock + (commuting ? p.distances[w.at][s.index] / s.agent.speed : 0.0);
				w.stops.add(stop(s.index, end));
				// The whole day counts, from its start to arriving home.
				w.closedHours += end - dayStart;
				s.usedHours = w.closedHours;
				s.usedDays++;
				w.day++;
				w.visits = 0;
				w.at = s.index;
				w.clock = 24.0 * w.day + s.agent.start;
			}
			else
			{
				// Nothing fits even a fresh day, and every day is alike.
				active.remove(w);
				s.route = w.stops.toArray(new RouteStop[w.stops.size()]);
				// Share of one day's work time, so it exceeds 1 over several days: 9 h at 6 h a
				// day is 1.5.
				s.load = s.usedHours / s.agent.workTime;
				s.computeCost(inst);
			}
		}
		return inst.solution.totalCost();
	}
	
	/**
	 * The earliest start at or after arrival inside one of the facility's feasible windows of the
	 * day that begins at midnight; infinity when none is left. A facility without windows starts
	 * on arrival.
	 */
	private static double visitStart (final Facility facility, final double arrival, final double midnight)
	{
		if (facility.feasibleStarts.isEmpty())
		{
			return arrival;
		}
		// feasibleEnds runs parallel, windows are tried in list order and offset by midnight, so
		// 9-12 on day 1 is 33-36. Arrival 10.5 starts at 10.5; arrival 8 waits until 9.
		for (int i = 0; i < facility.feasibleStarts.size(); i++)
		{
			if (arrival <= midnight + facility.feasibleEnds.get(i))
			{
				return Math.max(arrival, midnight + facility.feasibleStarts.get(i));
			}
		}
		return Double.POSITIVE_INFINITY;
	}
	
	/**
	 * Each inner set of Requires is one way to serve the facility: the agent's abilities must hold
	 * all of one of them.
	 */
	private static boolean canServe (final Agent agent, final Facility facility)
	{
		// With no requirement any agent serves, even one without abilities.
		if ((facility.requires == null) || facility.requires.isEmpty())
		{
			return true;
		}
		for (final Object set : facility.requires)
		{
			// An agent without abilities serves only unrestricted facilities.
			if ((agent.abilities != null) && agent.abilities.containsAll((Collection) set))
			{
				return true;
			}
		}
		return false;
	}
	
	private static RouteStop stop (final int locationIndex, final double time)
	{
		final RouteStop stop = new RouteStop();
		stop.locationIndex = locationIndex;
		stop.time = time;
		return stop;
	}
	
	/**
	 * An agent's progress through the search: its day, clock, place and the stops so far.
	 */
	private static final class Walk
	{
		Walk (final SearchState state)
		{
			this.state = state;
			this.at = state.index;
		}
		
		final SearchState state;
		final ArrayList<RouteStop> stops = new ArrayList<RouteStop>();
		/**
		 * Zero-based day, visits made today, current location index, clock in hours and hours of
		 * finished days.
		 */
		int day;
		int visits;
		int at;
		double clock;
		double closedHours;
	}
}
