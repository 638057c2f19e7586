/*
 * Reads one facility's settings from a JSON object, checks them against the owning Instance (known
 * abilities, product count, allowed keys) and writes them back, leaving out values that equal the
 * defaults. Time windows are kept as parallel from/to lists. feasibleStarts and feasibleEnds are
 * derived from those lists by subtracting the visit time, so they are rebuilt whenever the windows
 * are loaded or the visit time changes through setField. setField replaces the visit time only
 * while it still equals the instance's old value, which keeps per-facility overrides.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public final class Facility
{
	/**
	 * Loads from an empty JSON object, so every field takes the instance default; validation
	 * exceptions are printed, not thrown.
	 */
	public Facility (final Instance instance)
	{
		try
		{
			final JsonObject json = new JsonObject();
			this.load(json, instance);
		}
		catch (final UnknownFieldException ex)
		{
			ex.printStackTrace();
		}
		catch (final InvalidValueException ex)
		{
			ex.printStackTrace();
		}
	}
	
	public Facility ()
	{
	}
	
	/**
	 * Fields are assigned as they are read, so a thrown exception leaves the facility partly
	 * loaded.
	 */
	public final void load (final JsonObject json, final Instance inst)
	throws InvalidValueException, UnknownFieldException
	{
		// The instance's visit time is the default; an AgentVisitTime key below overrides it.
		agentVisitTime = inst.agentVisitTime;
		timeFrom = new ArrayList<Double>();
		timeTo = new ArrayList<Double>();
		feasibleStarts = new ArrayList<Double>();
		feasibleEnds = new ArrayList<Double>();
		
		// Both arrays are sized to the instance's product count, which must already be set.
		changeInProducts = new int[inst.productCount];
		savedChangeInProducts = new int[inst.productCount];
		
		if (json.containsKey("Name"))
		{
			name = (String) json.get("Name");
		}
		if (json.containsKey("AgentVisitTime"))
		{
			agentVisitTime = (Double) json.get("AgentVisitTime");
		}
		if (json.containsKey("Requires"))
		{
			final JsonArray requires = (JsonArray) json.get("Requires");
			// Requires becomes a set of ability sets, one inner set per inner JSON array.
			this.requires = new HashSet();
			for (int i = 0; i < requires.size(); i++)
			{
				final JsonArray mustContain = (JsonArray) requires.get(i);
				final HashSet abilities = new HashSet();
				for (int j = 0; j < mustContain.size(); j++)
				{
					final String ability = mustContain.get(j).toString();
					abilities.add(ability);
					// Every listed ability must appear in the instance's Abilities, or loading
					// stops.
					if (!inst.abilities.contains(ability))
					{
						throw new UnknownFieldException ("No such ability as \"" + ability + "\" has been defined for the instance.");
					}
				}
				this.requires.add(abilities);
			}
		}
		// Handled after AgentVisitTime so that updateFeasibleTimes subtracts this facility's final
		// visit time.
		if (json.containsKey("TimeConstraints"))
		{
			final HashSet allowedFields = new HashSet(Arrays.asList(new String[] {"From", "To"}));
			final JsonArray constraints = (JsonArray) json.get("TimeConstraints");
			// Windows must start at zero or later and come in order, and touching is allowed:
			// [1,3] then [3,5] passes, but [1,4] then [3,5] fails because 4 > 3.
			double prev = 0.0;
			this.timeFrom = new ArrayList<Double>();
			this.timeTo = new ArrayList<Double>();
			for (int i = 0; i < constraints.size(); i++)
			{
				final JsonObject constraint = (JsonObject) constraints.get(i);
				// A missing From or To unboxes null and throws NullPointerException; values are
				// appended before the checks below.
				final double from = (Double) constraint.get("From");
				final double to = (Double) constraint.get("To");
				this.timeFrom.add(from);
				this.timeTo.add(to);
				if (from > to)
				{
					throw new InvalidValueException ("Wrong values for the Facility:TimeConstraint object: " + "\"To\" value is higher than \"From\" value.");
				}
				if (prev > from)
				{
					throw new InvalidValueException ("Wrong values for the Facility:TimeConstraint object: " + "constraints overlap or they are not ordered properly.");
				}
				final Iterator iter = constraint.keySet().iterator();
				while (iter.hasNext())
				{
					final String key = (String) iter.next();
					if (!allowedFields.contains(key))
					{
						throw new UnknownFieldException ("No such field as \"" + key + "\" exists for the Facility:TimeConstraint object.");
					}
				}
				prev = to;
			}
			this.updateFeasibleTimes();
		}
		if (json.containsKey("ChangeInProducts"))
		{
			final JsonArray changes = (JsonArray) json.get("ChangeInProducts");
			// The array must have exactly one entry per product.
			if (changes.size() != inst.productCount)
			{
				throw new InvalidValueException ("Wrong size of an array for the Facility:ChangeInProducts object: " + "expected " + inst.productCount + " elements, recieved " + changes.size() + ".");
			}
			for (int i = 0; i < this.changeInProducts.length; i++)
			{
				// Entries are read as Long and narrowed to int.
				this.changeInProducts[i] = ((Long) changes.get(i)).intValue();
			}
			this.saveChangeInProducts();
		}
		else
		{
			// Without the key, every product change is zero.
			for (int i = 0; i < this.changeInProducts.length; i++)
			{
				this.changeInProducts[i] = 0;
			}
		}
		// Top-level keys are checked last, against the static allowedFields set.
		final Iterator iter2 = json.keySet().iterator();
		while (iter2.hasNext())
		{
			final String key2 = (String) iter2.next();
			if (!Facility.allowedFields.contains(key2))
			{
				throw new UnknownFieldException ("No such field as \"" + key2 + "\" exists for the Facility object.");
			}
		}
	}
	
	/**
	 * Writes only what differs from the defaults: no Name when null, no TimeConstraints when
	 * empty, AgentVisitTime only when it differs from the instance value, and ChangeInProducts
	 * only when some entry is nonzero.
	 */
	public final JsonObject toJson (final Instance inst)
	{
		final JsonObject json = new JsonObject();
		if (name != null)
		{
			json.put("Name", name);
		}
		if (requires != null)
		{
			final JsonArray array = new JsonArray();
			final Iterator iter = requires.iterator();
			while (iter.hasNext())
			{
				final HashSet x = (HashSet) iter.next();
				array.add(new JsonArray(x));
			}
			json.put("Requires", array);
		}
		if ((timeFrom != null) && !timeFrom.isEmpty())
		{
			final JsonArray tc = new JsonArray();
			for (int i = 0; i < timeFrom.size(); i++)
			{
				final JsonObject jo = new JsonObject();
				jo.put("From", timeFrom.get(i));
				jo.put("To", timeTo.get(i));
				tc.add(jo);
			}
			json.put("TimeConstraints", tc);
		}
		if (agentVisitTime != inst.agentVisitTime)
		{
			json.put("AgentVisitTime", agentVisitTime);
		}
		boolean allZeros = true;
		for (int i = 0; i < changeInProducts.length; i++)
		{
			if (changeInProducts[i] != 0)
			{
				allZeros = false;
				break;
			}
		}
		if (!allZeros)
		{
			final JsonArray array = new JsonArray();
			for (int i = 0; i < changeInProducts.length; i++)
			{
				array.add(changeInProducts[i]);
			}
			json.put("ChangeInProducts", array);
		}
		return json;
	}
	
	/**
	 * Only AgentVisitTime is supported. The new value is applied only while the facility still
	 * holds the old one, so when the instance changes from 1.0 to 1.5, a facility at 1.0 moves to
	 * 1.5 and one at 2.0 keeps 2.0.
	 */
	public final void setField (final String key, final double value, final double newValue)
	throws UnknownFieldException
	{
		switch (key)
		{
			case "AgentVisitTime":
			{
				if (agentVisitTime == value)
				{
					agentVisitTime = newValue;
					updateFeasibleTimes();
				}
				break;
			}
			
			default:
			{
				throw new UnknownFieldException ("No such field as \"" + key + "\" exists for the Facility object.");
			}
		}
	}
	
	/**
	 * Rebuilds both lists from scratch on each call; a window is kept only if a whole visit fits
	 * inside it.
	 */
	private void updateFeasibleTimes ()
	{
		this.feasibleStarts = new ArrayList<Double>();
		this.feasibleEnds = new ArrayList<Double>();
		for (int i = 0; i < timeFrom.size(); i++)
		{
			final double feasibleStart = timeFrom.get(i);
			// The feasible end is the latest start that still finishes by To: window 8 to 12 with
			// visit 1 gives 8 to 11, while 8 to 8.5 gives 8 to 7.5 and is dropped.
			final double feasibleEnd = timeTo.get(i) - agentVisitTime;
			if (feasibleStart <= feasibleEnd)
			{
				this.feasibleStarts.add(feasibleStart);
				this.feasibleEnds.add(feasibleEnd);
			}
		}
		if (!this.timeFrom.isEmpty())
		{
			if(this.feasibleStarts.isEmpty()) {
				// every time window is too short for a visit
			}
		}
	}
	
	private void saveChangeInProducts ()
	{
		for (int i = 0; i < changeInProducts.length; i++)
		{
			this.savedChangeInProducts[i] = this.changeInProducts[i];
		}
	}
	
	private String name;
	public double agentVisitTime = Double.NaN;
	public HashSet requires;
	public int[] changeInProducts;
	private int[] savedChangeInProducts;
	private ArrayList<Double> timeFrom;
	private ArrayList<Double> timeTo;
	public ArrayList<Double> feasibleStarts;
	public ArrayList<Double> feasibleEnds;
	/**
	 * Lat and Lon are accepted because Instance.toJson adds them to each facility object.
	 */
	private static final HashSet allowedFields = new HashSet(Arrays.asList(new String[] {"Lat", "Lon", "Name", "AgentVisitTime", "Requires", "TimeConstraints", "ChangeInProducts"}));
}
