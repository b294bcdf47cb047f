/*
 * Transit-stop feature whose getType reports the transit-stop point code; transitStopId starts at
 * -1.
 */
package com.velvorix.dici;

public class TransitStop extends DiscoverCitiesFeature 
{
	protected long transitStopId = -1;
	
	protected int getType()
	{
		return DICI_POINT_TYPE_TRANSITSTOP;
	}
}
