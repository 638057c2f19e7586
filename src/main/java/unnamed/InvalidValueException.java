/*
 * A checked exception that carries only its message; ProblemData.addEntity declares it.
 */
package unnamed;

public final class InvalidValueException extends Exception
{
	public InvalidValueException (final String message)
	{
		super(message);
	}
}
