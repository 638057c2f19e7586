/*
 * A checked exception that Agent.load throws for a key or ability it refuses.
 */
package unnamed;

public final class UnknownFieldException extends Exception
{
	public UnknownFieldException (final String message)
	{
		super(message);
	}
}
