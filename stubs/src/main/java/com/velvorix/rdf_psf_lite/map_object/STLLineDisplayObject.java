package com.velvorix.rdf_psf_lite.map_object;

/**
 * Stand-in of the map library's schematic transit line (tables RDFPL_SCHEMATIC_TRANSIT*).
 */
public class STLLineDisplayObject extends MapDisplayObjectRoadLink
{
}
