package com.velvorix.rdf_psf_lite;

import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoader;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderMapDisplay;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderVirtualConnection;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPoi;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectRoadLink;
import com.velvorix.rdf_psf_lite.map_object.MapObject;
import com.velvorix.rdf_psf_lite.map_object.STLLineDisplayObject;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the host viewer's map: every table of the map database whose name starts with
 * RDFPL_ is a layer of that name, loaded whole when the map is opened (README names the columns).
 */
public class RDFMap
{
	public static class Layers extends ArrayList<LayerTileLoaderMapDisplay>
	{
		/** @return the layer of that table, or null when the map has none. */
		public LayerTileLoader getLayerByTableName(String tableName)
		{
			for (LayerTileLoader layer : this) {
				if (layer.tableName.equals(tableName)) return layer;
			}
			return null;
		}

		/** @return the first layer whose table name starts with the prefix, or null. */
		public LayerTileLoader getLayerByTableNamePrefix(String prefix)
		{
			for (LayerTileLoader layer : this) {
				if (layer.tableName.startsWith(prefix)) return layer;
			}
			return null;
		}

		public List<LayerTileLoaderMapDisplay> getLayerTileLoaderMapDisplaysInDisplayOrder()
		{
			return this;
		}
	}

	public final Layers layers = new Layers();
	/** The bounding box of all loaded objects with a margin. */
	public final WgsRectangle bounds;
	private final Connection conn;

	public RDFMap(Connection conn) throws SQLException
	{
		this.conn = conn;
		double left = 180, right = -180, bottom = 90, top = -90;
		ResultSet tables = conn.getMetaData().getTables(null, null, "RDFPL\\_%", null);
		while (tables.next()) {
			String table = tables.getString("TABLE_NAME");
			LayerTileLoaderMapDisplay layer = table.startsWith("RDFPL_VIRTUAL_CONNECTION")
					? new LayerTileLoaderVirtualConnection() : new LayerTileLoaderMapDisplay();
			layer.tableName = table;
			Statement query = conn.createStatement();
			ResultSet rows = query.executeQuery("SELECT * FROM " + table);
			while (rows.next()) {
				MapDisplayObject obj;
				if (table.startsWith("RDFPL_POI")) {
					MapDisplayObjectPoi poi = new MapDisplayObjectPoi();
					poi.poiId = rows.getInt("POI_ID");
					poi.lon1 = poi.lon2 = rows.getDouble("LON");
					poi.lat1 = poi.lat2 = rows.getDouble("LAT");
					obj = poi;
				} else {
					MapDisplayObjectRoadLink link = table.startsWith("RDFPL_SCHEMATIC_TRANSIT")
							? new STLLineDisplayObject() : new MapDisplayObjectRoadLink();
					link.linkId = rows.getInt("LINK_ID");
					link.lon1 = rows.getDouble("LON1");
					link.lat1 = rows.getDouble("LAT1");
					link.lon2 = rows.getDouble("LON2");
					link.lat2 = rows.getDouble("LAT2");
					obj = link;
				}
				obj.featureType.featureTypeNum = rows.getInt("FEAT_TYPE");
				obj.featureType.descr = rows.getString("FEAT_DESCR");
				obj.name = rows.getString("NAME");
				left = Math.min(left, Math.min(obj.lon1, obj.lon2));
				right = Math.max(right, Math.max(obj.lon1, obj.lon2));
				bottom = Math.min(bottom, Math.min(obj.lat1, obj.lat2));
				top = Math.max(top, Math.max(obj.lat1, obj.lat2));
				layer.objects.add(obj);
			}
			query.close();
			layer.empty = layer.objects.isEmpty();
			layers.add(layer);
		}
		double margin = Math.max(0.001, Math.max(right - left, top - bottom) / 10);
		bounds = new WgsRectangle(left - margin, right + margin, bottom - margin, top + margin);
	}

	public Connection getDatabaseConnection()
	{
		return conn;
	}

	/** @return the value of that name in the map's property table, or null. */
	public String getPropertyTableEntry(String name) throws SQLException
	{
		PreparedStatement query = conn.prepareStatement("SELECT PROP_VALUE FROM RDF_PROPERTIES WHERE PROP_NAME = ?");
		query.setString(1, name);
		ResultSet res = query.executeQuery();
		String value = res.next() ? res.getString(1) : null;
		query.close();
		return value;
	}

	/** @return the layer's objects inside the rectangle within maxDist of lon/lat, nearest first. */
	public List<MapDisplayObject> findNearestVisiblePointObjects(double lon, double lat, double left, double right, double bottom, double top, double maxDist, LayerTileLoader layer)
	{
		List<LayerTileLoader> searched = new ArrayList<LayerTileLoader>();
		if (layer != null) searched.add(layer);
		return findNearest(lon, lat, left, right, bottom, top, maxDist, searched, MapDisplayObject.class);
	}

	/**
	 * @return the line objects of all layers inside the rectangle within maxDist of lon/lat,
	 *         nearest first; the four flags are not used by this stand-in.
	 */
	public List<MapDisplayObject> findNearestVisibleLinks(double lon, double lat, double left, double right, double bottom, double top, double maxDist, boolean unused1, boolean unused2, boolean unused3, boolean unused4)
	{
		return findNearest(lon, lat, left, right, bottom, top, maxDist, layers, MapDisplayObjectRoadLink.class);
	}

	private List<MapDisplayObject> findNearest(final double lon, final double lat, double left, double right, double bottom, double top, double maxDist, List<? extends LayerTileLoader> searched, Class<?> type)
	{
		List<MapDisplayObject> found = new ArrayList<MapDisplayObject>();
		for (LayerTileLoader layer : searched) {
			for (MapDisplayObject obj : layer.objects) {
				if (type.isInstance(obj) && obj.isInside(left, right, bottom, top) && obj.distanceTo(lon, lat, false) <= maxDist) {
					found.add(obj);
				}
			}
		}
		found.sort(Comparator.comparingDouble(obj -> obj.distanceTo(lon, lat, false)));
		return found;
	}

	/** @return the layer's objects inside the rectangle, as one tile. */
	public Map<Integer, List<MapObject>> getCachedMapObjects(LayerTileLoader layer, double left, double right, double bottom, double top)
	{
		List<MapObject> tile = new ArrayList<MapObject>();
		for (MapDisplayObject obj : layer.objects) {
			if (obj.isInside(left, right, bottom, top)) tile.add(obj);
		}
		return Collections.singletonMap(0, tile);
	}
}
