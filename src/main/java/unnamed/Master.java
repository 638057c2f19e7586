/*
 * Stand-in: RouteMap stores a text as encoded bytes and asks Master.apply to turn them into
 * readable text before drawing it. The decoder is not part of this code, so this stand-in leaves
 * the stored bytes as they are.
 */
package unnamed;

public final class Master
{
	/**
	 * Works on the array in place and returns nothing.
	 */
	public static void apply (final byte[] bytes)
	{
	}
}
