package com.velvorix.rdf_psf_lite.layer_tile_loader;

/**
 * Stand-in of the map library's displayed layer; every layer of the stand-in map is one.
 */
public class LayerTileLoaderMapDisplay extends LayerTileLoader
{
}
