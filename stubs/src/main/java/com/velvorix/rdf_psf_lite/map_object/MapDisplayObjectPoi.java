package com.velvorix.rdf_psf_lite.map_object;

/**
 * Stand-in of the map library's point of interest; both of its end points are its position.
 */
public class MapDisplayObjectPoi extends MapDisplayObject
{
	public int poiId;
}
