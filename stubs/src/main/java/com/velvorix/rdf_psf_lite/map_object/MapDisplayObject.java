package com.velvorix.rdf_psf_lite.map_object;

/**
 * Stand-in of the map library's displayed map object: a point or a line segment in lon/lat.
 */
public class MapDisplayObject extends MapObject
{
	public static class FeatureType
	{
		public int featureTypeNum;
		public String descr;
	}

	public FeatureType featureType = new FeatureType();
	public String name;
	/** The end points; a point has both at its position. */
	public double lon1, lat1, lon2, lat2;

	/**
	 * @return the planar distance in degrees to the point or line segment; the flag is not used
	 *         by this stand-in.
	 */
	public double distanceTo(double lon, double lat, boolean unused)
	{
		double dLon = lon2 - lon1, dLat = lat2 - lat1, length2 = dLon * dLon + dLat * dLat;
		double t = length2 == 0 ? 0 : Math.max(0, Math.min(1, ((lon - lon1) * dLon + (lat - lat1) * dLat) / length2));
		return Math.hypot(lon - (lon1 + t * dLon), lat - (lat1 + t * dLat));
	}

	/** @return whether an end point lies inside the rectangle. */
	public boolean isInside(double left, double right, double bottom, double top)
	{
		return (lon1 >= left && lon1 <= right && lat1 >= bottom && lat1 <= top)
				|| (lon2 >= left && lon2 <= right && lat2 >= bottom && lat2 <= top);
	}
}
