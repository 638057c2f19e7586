/*
 * Tests that build an Instance straight from request text and read its status code, its distances
 * and its agents. Each broken request must give its own status code. Given distances must be kept
 * as they are, and agent overrides must sit on top of the instance defaults.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * How a request or a data file is refused.
 */
public class InstanceTest
{
	private static final String AGENT = "{\"Lat\":50.0,\"Lon\":20.0}";
	private static final String FACILITY = "{\"Lat\":50.1,\"Lon\":20.0}";
	
	/**
	 * The status message is the assertion text, so a failing case shows why the request was
	 * refused or accepted.
	 */
	private static void refused (final int status, final String request)
	{
		final Instance inst = new Instance(request);
		assertEquals(inst.statusMessage, status, inst.statusCode);
	}
	
	@Test
	public void eachFaultHasItsStatus ()
	{
		// Text cut off after a key is not JSON at all.
		refused(100, "{\"UserID\":");
		// The replace removes the string UserID and leaves only the numeric one.
		refused(101, SolverTest.request("FindRoutesCommutingIncluded", "\"UserID\":5,", FACILITY, AGENT).replace("\"UserID\":\"t\",", ""));
		refused(102, SolverTest.request("FindRoutesCommutingIncluded", "", FACILITY, AGENT).replace("\"Facilities\":[" + FACILITY + "],", ""));
		// An unknown key on a facility or on an agent gives the same code as an undeclared
		// ability.
		refused(104, SolverTest.request("FindRoutesCommutingIncluded", "", "{\"Lat\":50.1,\"Lon\":20.0,\"Color\":\"red\"}", AGENT));
		refused(104, SolverTest.request("FindRoutesCommutingIncluded", "", FACILITY, "{\"Lat\":50.0,\"Lon\":20.0,\"Color\":\"red\"}"));
		// Agent.load refuses "car" because the instance declares only "van".
		refused(104, SolverTest.request("FindRoutesCommutingIncluded", "\"Abilities\":[\"van\"],", FACILITY, "{\"Lat\":50.0,\"Lon\":20.0,\"Abilities\":[\"car\"]}"));
		// A window whose From comes after its To.
		refused(105, SolverTest.request("FindRoutesCommutingIncluded", "", "{\"Lat\":50.1,\"Lon\":20.0,\"TimeConstraints\":[{\"From\":12.0,\"To\":10.0}]}", AGENT));
		// Three rows for two locations, then a negative distance; DistanceMatrixParser refuses
		// both.
		refused(448, SolverTest.request("FindRoutesCommutingIncluded", "\"Distances\":[[0,1],[1,0],[2,2]],", FACILITY, AGENT));
		refused(448, SolverTest.request("FindRoutesCommutingIncluded", "\"Distances\":[[0,-1],[1,0]],", FACILITY, AGENT));
	}
	
	@Test
	public void givenDistancesReplaceTheComputedOnes ()
	{
		// The facility is index 0 and the agent index 1, and the matrix is not symmetric, so the
		// asserts show that rows are kept as given, with [1][0] = 8.5 and [0][1] = 7.
		final Instance inst = new Instance(SolverTest.request("FindRoutesCommutingIncluded", "\"Distances\":[[0,7],[8.5,0]],", FACILITY, AGENT));
		assertEquals(0, inst.statusCode);
		assertEquals(8.5f, inst.problemData.distances[1][0], 0f);
		assertEquals(7.0f, inst.problemData.distances[0][1], 0f);
	}
	
	@Test
	public void agentOverridesSurviveTheRequestAndTheInstanceDefaultsReachTheRest ()
	{
		final Instance inst = new Instance(SolverTest.request("FindRoutesCommutingIncluded", "", FACILITY,
			AGENT + ",{\"Lat\":50.0,\"Lon\":20.0,\"AgentSpeed\":30.0,\"AgentStartTime\":7.0}"));
		// Agent 1 sets no speed and gets the instance default of 45; agent 2 keeps its own 30.
		assertEquals(45.0, inst.problemData.agents.get(1).speed, 0.0);
		assertEquals(30.0, inst.problemData.agents.get(2).speed, 0.0);
		// start follows AgentStartTime through recomputeStart in load.
		assertEquals(7.0, inst.problemData.agents.get(2).start, 0.0);
		// toJson writes only values that differ from the instance, so the default speed is absent.
		assertEquals(7.0, inst.problemData.agents.get(2).toJson(inst).get("AgentStartTime"));
		assertEquals(null, inst.problemData.agents.get(1).toJson(inst).get("AgentSpeed"));
	}
}
