package com.velvorix.RDF_Viewer;

import com.velvorix.dici.DiscoverCities;
import com.velvorix.rdf_psf_lite.RDFMap;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import javax.swing.JFrame;

import org.apache.log4j.BasicConfigurator;
import org.h2.tools.RunScript;

/**
 * Example start, doing the host viewer's part: loads the map database from the SQL script named
 * on the command line into an in-memory H2 database, loads the Discover Cities plug-in into the
 * stand-in viewer and shows it. log4j prints to the console, which serves as the viewer's log.
 */
public class DiscoverCitiesExample
{
	public static void main(String[] args) throws Exception
	{
		BasicConfigurator.configure();
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:");
		RunScript.execute(conn, new InputStreamReader(new FileInputStream(args[0]), "UTF-8"));
		final Plugin plugin = new DiscoverCities();
		JFrame frame = new JFrame("Map viewer");
		frame.add(load(plugin, conn));
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e) { plugin.shutdown(); }
		});
		frame.pack();
		frame.setVisible(true);
	}

	/** Opens the map on the connection and loads the plug-in into a viewer on it, as the host does. */
	public static RDFViewerComponent load(Plugin plugin, Connection conn) throws Exception
	{
		RDFViewerComponent viewer = new RDFViewerComponent(new RDFMap(conn));
		plugin.init1("Discover Cities", null, new Properties());
		plugin.init2(viewer);
		return viewer;
	}
}
