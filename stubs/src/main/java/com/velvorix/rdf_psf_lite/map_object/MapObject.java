package com.velvorix.rdf_psf_lite.map_object;

/**
 * Stand-in of the map library's base map object.
 */
public class MapObject
{
}
