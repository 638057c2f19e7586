/*
 * Holds one agent's route during the search, with its distance cost, used hours and days, load,
 * and the indices of locations not yet visited.
 */
package unnamed;

import java.util.ArrayList;

public class SearchState implements Comparable
{
	public SearchState (final int index, final Agent agent)
	{
		this.unvisited = new ArrayList<Integer>();
		this.route = new RouteStop[0];
		this.index = index;
		this.agent = agent;
	}
	
	/**
	 * Sums distances between consecutive stops, skipping legs where a stop repeats the same
	 * location. For FindRoutesCommutingExcluded it also skips legs that start or end at the
	 * agent's own location index; for index 5, route 5, 2, 7, 5 counts only the leg from 2 to 7.
	 */
	public final void computeCost (final Instance instance)
	{
		final boolean commutingExcluded = (instance.task == Task.FindRoutesCommutingExcluded);
		this.cost = 0.0;
		for (int i = 1; i < this.route.length; i++)
		{
			if (!commutingExcluded || (this.route[i - 1].locationIndex != this.index) && (this.route[i].locationIndex != this.index))
			{
				if (this.route[i - 1].locationIndex != this.route[i].locationIndex)
				{
					this.cost += instance.problemData.distances[this.route[i - 1].locationIndex][this.route[i].locationIndex];
				}
			}
		}
	}
	
	/**
	 * Orders by fewer used hours, then by fewer unvisited locations; a tie on both gives 0.
	 */
	@Override
	public int compareTo (final Object object)
	{
		final SearchState other = (SearchState) object;
		if (this.usedHours < other.usedHours)
		{
			return -1;
		}
		if (this.usedHours > other.usedHours)
		{
			return 1;
		}
		if (this.unvisited.size() < other.unvisited.size())
		{
			return -1;
		}
		if (this.unvisited.size() > other.unvisited.size())
		{
			return 1;
		}
		return 0;
	}
	
	public int index;
	public Agent agent;
	public double cost;
	public RouteStop[] route;
	public ArrayList<Integer> unvisited;
	public double load;
	public double usedHours;
	public int usedDays;
}
