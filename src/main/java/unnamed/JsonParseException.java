/*
 * A checked exception that JsonParser.parse throws, carrying the parser error's text.
 */
package unnamed;

public final class JsonParseException extends Exception
{
	public JsonParseException (final String message)
	{
		super(message);
	}
}
