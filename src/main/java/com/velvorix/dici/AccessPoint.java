/*
 * Access-point feature whose getType reports the access-point point code; accessPointId starts at
 * -1.
 */
package com.velvorix.dici;

public class AccessPoint extends DiscoverCitiesFeature
{
	protected long accessPointId = -1;
	
	protected int getType()
	{
		return DICI_POINT_TYPE_ACCESSPOINT;

	}
}
