/*
 * Carries the reply envelope, with status and request id copied from an Instance or read from a
 * server reply, plus an optional solution object that toJson writes only when present.
 */
package unnamed;

public final class Response
{
	
	public Response ()
	{
		version = 333777L;
		solution = null;
	}
	
	/**
	 * Fields are read in order, so a missing Version, RequestID or StatusCode (null unboxed to
	 * long) or a wrong type stops reading and sets status 9700.
	 */
	public final void readFrom (final JsonObject obj)
	{
		try
		{
			version = (Long) obj.get("Version");
			requestId = (Long) obj.get("RequestID");
			statusCode = (Long) obj.get("StatusCode");
			statusMessage = (String) obj.get("StatusMessage");
			solution = (JsonObject) obj.get("Solution");
		}
		catch (final Exception ex)
		{
			statusCode = 9700L;
			statusMessage = "Missing fields or incorrect field types in server response";
		}
	}
	
	public final void copyFrom (final Instance inst)
	{
		statusCode = inst.statusCode;
		statusMessage = inst.statusMessage;
		requestId = inst.requestId;
	}
	
	public final JsonObject toJson ()
	{
		final JsonObject obj = new JsonObject();
		obj.put("Version", version);
		obj.put("RequestID", requestId);
		obj.put("StatusCode", statusCode);
		obj.put("StatusMessage", statusMessage);
		if (solution != null)
		{
			obj.put("Solution", solution);
		}
		return obj;
	}
	
	private long version;
	private long requestId;
	public long statusCode;
	public String statusMessage;
	public JsonObject solution;
}
