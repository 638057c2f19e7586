package unnamed;

/**
 * One stop of an agent's route: a location, and the hour from the plan's start at which the
 * visit there starts (day d at hour h is 24 d + h).
 */
public final class RouteStop
{
	public final JsonObject toJson ()
	{
		final JsonObject json = new JsonObject();
		// Stored as long, so it reads back as the Long that load casts to.
		json.put("LocationIndex", (long) locationIndex);
		json.put("Time", time);
		return json;
	}
	
	public final void load (final JsonObject json)
	{
		locationIndex = ((Long) json.get("LocationIndex")).intValue();
		time = (Double) json.get("Time");
	}
	
	public int locationIndex;
	public double time;
}
