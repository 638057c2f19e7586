/*
 * Holds one point's longitude, latitude and agent flag, and computes great-circle distances from
 * it.
 */
package unnamed;

public final class Location
{
	
	public Location (final double lon, final double lat, final boolean isAgent)
	{
		this.lon = lon;
		this.lat = lat;
		this.isAgent = isAgent;
	}
	
	/**
	 * Haversine formula on a sphere of radius 6371 km with inputs in degrees; points one degree of
	 * latitude apart are about 111.2 km away.
	 */
	public final double distanceKm (final double lon2, final double lat2)
	{
		final double dLat = Math.toRadians(this.lat - lat2);
		final double dLon = Math.toRadians(this.lon - lon2);
		final double lat1 = Math.toRadians(this.lat);
		final double lat2rad = Math.toRadians(lat2);
		final double a = Math.sin(dLat / 2.0) * Math.sin(dLat / 2.0) + Math.cos(lat2rad) * Math.cos(lat1) * Math.sin(dLon / 2.0) * Math.sin(dLon / 2.0);
		final double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
		final double d = 6371.0 * c;
		return d;
	}
	
	public boolean isAgent;
	public double lon;
	public double lat;
}
