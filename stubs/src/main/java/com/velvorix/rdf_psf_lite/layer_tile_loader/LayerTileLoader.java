package com.velvorix.rdf_psf_lite.layer_tile_loader;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the map library's layer: the objects of one RDFPL_ table of the map database.
 */
public class LayerTileLoader
{
	public String tableName;
	public List<MapDisplayObject> objects = new ArrayList<MapDisplayObject>();
	/** True when the layer's table holds no rows. */
	public boolean empty;
}
