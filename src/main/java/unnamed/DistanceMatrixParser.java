package unnamed;

/**
 * Reads "Distances": an n x n array of km for the n locations, in their order.
 */
public final class DistanceMatrixParser
{
	/**
	 * Fills distances and returns null, or returns what is wrong.
	 */
	public static String parse (final float[][] distances, final JsonArray rows)
	{
		// The array must already be n x n, and its length sets the expected count.
		if (rows.size() != distances.length)
		{
			return "expected " + distances.length + " rows, received " + rows.size() + ".";
		}
		for (int i = 0; i < distances.length; i++)
		{
			if (!(rows.get(i) instanceof JsonArray) || (((JsonArray) rows.get(i)).size() != distances.length))
			{
				return "row " + i + " is not an array of " + distances.length + " numbers.";
			}
			final JsonArray row = (JsonArray) rows.get(i);
			for (int j = 0; j < distances.length; j++)
			{
				// Zero is accepted and a negative value refused. Rows before a failing element are
				// already overwritten.
				if (!(row.get(j) instanceof Number) || (((Number) row.get(j)).floatValue() < 0))
				{
					return "element [" + i + "][" + j + "] is not a number of km: " + row.get(j);
				}
				distances[i][j] = ((Number) row.get(j)).floatValue();
			}
		}
		return null;
	}
}
