package unnamed;

import java.util.ArrayList;

/**
 * The points of a data set. locations, agents and facilities are parallel lists with one index
 * for all three, and null in the slot that does not apply.
 */
public final class ProblemData
{
	/**
	 * Building clears the solution's routes.
	 */
	public ProblemData (final Solution solution)
	{
		buildSearch(solution);
	}
	
	/**
	 * "Lat" and "Lon" go into the Location, the rest into a Facility (locType 0) or an Agent (1).
	 */
	public final void addEntity (final Instance inst, final JsonObject json, final int locType)
	throws InvalidValueException, UnknownFieldException
	{
		// Longitude comes first. A missing Lat or Lon fails on unboxing, and a whole number such
		// as 50 fails the Double cast.
		final Location location = new Location((Double) json.get("Lon"), (Double) json.get("Lat"), locType == 1);
		Facility facility = null;
		Agent agent = null;
		if (locType == 0)
		{
			facility = new Facility();
			facility.load(json, inst);
		}
		else
		{
			agent = new Agent(inst);
			agent.load(json, inst);
		}
		// Added only after loading succeeds, so a refused entity keeps the three lists parallel.
		locations.add(location);
		facilities.add(facility);
		agents.add(agent);
	}
	
	/**
	 * Recomputes the counts, the bounds and the distances from the locations. The solution's
	 * routes hold location indices, which go stale after any edit, so they are emptied.
	 */
	public final void buildSearch (final Solution solution)
	{
		locationCount = locations.size();
		visibleCount = locationCount;
		facilityCount = 0;
		agentCount = 0;
		// With no locations the bounds stay infinite.
		minLon = minLat = Double.POSITIVE_INFINITY;
		maxLon = maxLat = Double.NEGATIVE_INFINITY;
		// Distances are recomputed from coordinates, so any set earlier are replaced.
		distances = new float[locationCount][locationCount];
		for (int i = 0; i < locationCount; i++)
		{
			final Location a = locations.get(i);
			if (a.isAgent)
			{
				agentCount++;
			}
			else
			{
				facilityCount++;
			}
			minLon = Math.min(minLon, a.lon);
			minLat = Math.min(minLat, a.lat);
			maxLon = Math.max(maxLon, a.lon);
			maxLat = Math.max(maxLat, a.lat);
			for (int j = 0; j < locationCount; j++)
			{
				distances[i][j] = (float) a.distanceKm(locations.get(j).lon, locations.get(j).lat);
			}
		}
		solution.routes.clear();
	}
	
	public ArrayList<Location> locations = new ArrayList<Location>();
	public ArrayList<Agent> agents = new ArrayList<Agent>();
	public ArrayList<Facility> facilities = new ArrayList<Facility>();
	public float[][] distances;
	public int locationCount;
	public int facilityCount;
	public int agentCount;
	public int visibleCount;
	public double minLon;
	public double minLat;
	public double maxLon;
	public double maxLat;
}
