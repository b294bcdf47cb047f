package com.velvorix.RDF_Viewer;

import com.velvorix.rdf_psf_lite.RDFMap;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoader;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPoi;
import com.velvorix.rdf_psf_lite.renderer.MDContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Stand-in of the host map viewer's main component: the map on the left, the plug-in windows as
 * tabs on the right, and the popup menu that a right-click on the map opens.
 */
public class RDFViewerComponent extends JPanel
{
	/** The map component: draws each object as a dot or a segment over the map's bounds. */
	public class MapComponent extends JComponent
	{
		public MDContext getCurrentMDContext()
		{
			return new MDContext(map.bounds, getWidth(), getHeight());
		}

		protected void paintComponent(Graphics g)
		{
			MDContext context = getCurrentMDContext();
			for (LayerTileLoader layer : map.layers) {
				for (MapDisplayObject obj : layer.objects) {
					Point p1 = context.mapToScreen(obj.lon1, obj.lat1);
					Point p2 = context.mapToScreen(obj.lon2, obj.lat2);
					if (obj instanceof MapDisplayObjectPoi) {
						g.setColor(Color.RED);
						g.fillOval(p1.x - 4, p1.y - 4, 8, 8);
						g.drawString(obj.name, p1.x + 6, p1.y - 6);
					} else {
						g.setColor(Color.BLUE);
						g.drawLine(p1.x, p1.y, p2.x, p2.y);
					}
				}
			}
		}
	}

	public RDFMap map;
	private final MapComponent mapComponent = new MapComponent();
	private final JTabbedPane pluginWindows = new JTabbedPane();
	private final JPopupMenu rightClickPopupMenu = new JPopupMenu();
	private int rightClickX, rightClickY;

	public RDFViewerComponent(RDFMap map)
	{
		super(new BorderLayout());
		this.map = map;
		mapComponent.setPreferredSize(new Dimension(800, 600));
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, mapComponent, pluginWindows), BorderLayout.CENTER);
		MouseAdapter rightClick = new MouseAdapter()
		{
			public void mousePressed(MouseEvent e) { rightClicked(e); }

			public void mouseReleased(MouseEvent e) { rightClicked(e); }
		};
		mapComponent.addMouseListener(rightClick);
	}

	private void rightClicked(MouseEvent e)
	{
		if (SwingUtilities.isRightMouseButton(e)) {
			rightClickX = e.getX();
			rightClickY = e.getY();
			if (e.isPopupTrigger()) rightClickPopupMenu.show(mapComponent, rightClickX, rightClickY);
		}
	}

	public RDFMap getMap()
	{
		return map;
	}

	public MapComponent getMapComponent()
	{
		return mapComponent;
	}

	/** Adds the window as a tab under its name, with the tip as the tab's tooltip. */
	public void pluginWindowRegister(Component window, String tip)
	{
		pluginWindows.addTab(window.getName(), null, window, tip);
	}

	public void pluginWindowShow(String name)
	{
		pluginWindows.setSelectedIndex(pluginWindows.indexOfTab(name));
	}

	public JPopupMenu getRightClickPopupMenu()
	{
		return rightClickPopupMenu;
	}

	public int getRightClickPopupMenuX()
	{
		return rightClickX;
	}

	public int getRightClickPopupMenuY()
	{
		return rightClickY;
	}

	public void showErrorMessageBox(String title, Exception e)
	{
		JOptionPane.showMessageDialog(this, e.getMessage(), title, JOptionPane.ERROR_MESSAGE);
	}
}
