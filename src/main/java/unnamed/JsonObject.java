package unnamed;

import org.json.simple.JSONObject;

/**
 * A JSON object, as the request, response and data files hold it.
 */
public class JsonObject extends JSONObject
{
}
