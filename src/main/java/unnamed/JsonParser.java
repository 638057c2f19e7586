package unnamed;

import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Parses JSON text into JsonObject and JsonArray at every level; numbers stay Long and Double.
 */
public final class JsonParser
{
	/**
	 * json-simple calls these for every object and array, so nested values also come back as
	 * JsonObject and JsonArray.
	 */
	private static final ContainerFactory containers = new ContainerFactory()
	{
		@Override
		public Map createObjectContainer ()
		{
			return new JsonObject();
		}
		
		@Override
		public List creatArrayContainer ()
		{
			return new JsonArray();
		}
	};
	
	public final Object parse (final String json)
	throws JsonParseException
	{
		try
		{
			return new JSONParser().parse(json, containers);
		}
		catch (final ParseException ex)
		{
			throw new JsonParseException(ex.toString());
		}
	}
}
