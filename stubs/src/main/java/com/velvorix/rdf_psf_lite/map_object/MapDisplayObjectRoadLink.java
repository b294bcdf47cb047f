package com.velvorix.rdf_psf_lite.map_object;

/**
 * Stand-in of the map library's link: a line between its two end points.
 */
public class MapDisplayObjectRoadLink extends MapDisplayObject
{
	public int linkId;
}
