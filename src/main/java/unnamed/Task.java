/*
 * Selects the search goal; SearchState.computeCost and Instance.toJson read it.
 */
package unnamed;

public enum Task
{
	FindRoutesCommutingIncluded,
	FindRoutesCommutingExcluded,
	RecommendAgentLocationsCommutingIncluded
}
