package unnamed;

import java.util.Collection;

import org.json.simple.JSONArray;

/**
 * A JSON array, as the request, response and data files hold it.
 */
public class JsonArray extends JSONArray
{
	public JsonArray ()
	{
	}
	
	/**
	 * Copies the items in the collection's iteration order.
	 */
	public JsonArray (final Collection items)
	{
		addAll(items);
	}
}
