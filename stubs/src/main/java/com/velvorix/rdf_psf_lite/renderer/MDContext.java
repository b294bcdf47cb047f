package com.velvorix.rdf_psf_lite.renderer;

import com.velvorix.rdf_psf_lite.util.WgsRectangle;

import java.awt.Point;

/**
 * Stand-in of the map library's view context: maps the map component's pixels linearly onto
 * the view rectangle.
 */
public class MDContext
{
	private final WgsRectangle view;
	private final int width, height;

	public MDContext(WgsRectangle view, int width, int height)
	{
		this.view = view;
		this.width = width;
		this.height = height;
	}

	public WgsRectangle getCurrentMapViewRect()
	{
		return view;
	}

	public void screenToMap(int x, int y, double[] lonLat)
	{
		lonLat[0] = view.left + x * (view.right - view.left) / width;
		lonLat[1] = view.top - y * (view.top - view.bottom) / height;
	}

	public Point mapToScreen(double lon, double lat)
	{
		return new Point((int)Math.round((lon - view.left) * width / (view.right - view.left)),
				(int)Math.round((view.top - lat) * height / (view.top - view.bottom)));
	}
}
