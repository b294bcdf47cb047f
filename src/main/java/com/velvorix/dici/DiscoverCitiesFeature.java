package com.velvorix.dici;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPoi;

public abstract class DiscoverCitiesFeature
{
	/**
	 * Ids and line numbers hold -1 until set, and object references hold null.
	 */
	protected long mapPVID = -1;
	/** The line number in the XML file. */
	protected long lineNumber = -1;
	/**
	 * The XML file name.
	 */
	protected String fileName = null;
	protected MapDisplayObjectPoi mdObj = null;
	
	/** The feature's name for user display. */
	protected String name = null;
	/**
	 * Type codes returned by getType; the line code 1 sits apart from the point codes.
	 */
	protected static final int DICI_POINT_TYPE_TRANSITSTOP = 9707;
	protected static final int DICI_POINT_TYPE_ACCESSPOINT = 9708;
	protected static final int DICI_LINE_TYPE_VIRTUALCONNECTION = 1;

	/**
	 * @return Returns the feature type code.
	 */
	protected abstract int getType();

}
