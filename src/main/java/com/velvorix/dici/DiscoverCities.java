/*
 * Plugin that adds a Discover Cities panel and a right-click menu item to the RDF viewer host.
 * init1 must run first: it stores the name, configuration and session state and creates the
 * logger. init2 then takes the main component and builds the scrollable GUI panel, which it
 * registers under the plugin name. It looks up two map layers and enables the menu item only when
 * at least one of them is loaded and non-empty. Choosing the item shows the panel and asks the GUI
 * for features at the right-click popup position.
 */
package com.velvorix.dici;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class DiscoverCities implements Plugin
{
	Element config;
	Properties userSessionState;
	RDFViewerComponent mainComponent;
	private String name;
	LayerTileLoader [] layers;
	
	public void init1(String name,Element config,Properties userSessionState) throws Exception
	{
		this.name = name;
		this.config = config;
		this.userSessionState = userSessionState;
		this.logger = Logger.getLogger(this.getClass());
		this.logger.setLevel(Level.ALL);
	}

	public void init2(RDFViewerComponent mainComponent) throws Exception
	{
		this.mainComponent = mainComponent;
		final DiscoverCitiesGUI myInput = new DiscoverCitiesGUI(this);
		JScrollPane configScrollPane = new JScrollPane(
		        myInput,
		        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
		        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// The panel's name must match the plugin name, because the menu action passes that same
		// name to pluginWindowShow to bring this window up.
		configScrollPane.setName(name);
		mainComponent.pluginWindowRegister(configScrollPane, "RDF Content");
		layers = new LayerTileLoader[]{mainComponent.getMap().layers.getLayerByTableName("RDFPL_SCHEMATIC_TRANSIT"),
				   mainComponent.getMap().layers.getLayerByTableName("RDFPL_VIRTUAL_CONNECTION_7")};
		
		JMenuItem menuItem = new JMenuItem("Show Discover Cities Content");
		menuItem.addActionListener(new ActionListener()
		{ 
			public void actionPerformed(ActionEvent e)
			{ 
				try
				{
				    mainComponent.pluginWindowShow(name);
				    myInput.showDiciFeaturesAt(mainComponent.getRightClickPopupMenuX(), mainComponent.getRightClickPopupMenuY());
				}
				catch ( Exception e1)
				{ 
					mainComponent.showErrorMessageBox("Error opening Discover Cities XML", e1);
				} 
			}
		});

		// The content counts as compiled if either layer exists and is not empty; when both are
		// null or empty, the item is disabled and its tooltip points to the Compiler plugin.
		boolean diciCompiled = (layers[0] != null && !layers[0].empty) || (layers[1] != null && !layers[1].empty);

		menuItem.setEnabled(diciCompiled);
		String toolTip = diciCompiled? "select nearby Discover Cities features" : name + " is not loaded. Please use the \"Compiler\" plugin to add the XML files.";
		menuItem.setToolTipText(toolTip);
		mainComponent.getRightClickPopupMenu().add(menuItem);

		myInput.setDICIEnabled(diciCompiled);

		// diciFilePath stays null until init2 reads it from the map's property table.
		diciFilePath = mainComponent.getMap().getPropertyTableEntry(FILE_ROOT_PROPERTY_NAME);
		
	}
	
	public void shutdown() { }
	
	protected String diciFilePath = null;

	public static final String FILE_ROOT_PROPERTY_NAME = "DICI_XML_PATHS";
	public Logger logger;
}
