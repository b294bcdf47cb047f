package com.velvorix.rdf_psf_lite.layer_tile_loader;

/**
 * Stand-in of the map library's virtual connection layer (tables RDFPL_VIRTUAL_CONNECTION*).
 */
public class LayerTileLoaderVirtualConnection extends LayerTileLoaderMapDisplay
{
}
