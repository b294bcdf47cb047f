/*
 * Tests the Discover Cities plug-in through the Swing controls it adds to a viewer. Each test
 * builds a new in-memory H2 map from the sample SQL script and may change it with sql(). It then
 * calls load(), which sends the plug-in's log4j output to a StringWriter and finds the popup menu
 * item, the ID field, the show button and the labels. The helpers rightClickAt, enter and show act
 * like a user, and the asserts check the log text, label texts and enabled states. Changes to the
 * map must come before load(), because the map reads its layers when it is opened.
 */
package com.velvorix.dici;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvorix.RDF_Viewer.DiscoverCitiesExample;
import com.velvorix.RDF_Viewer.RDFViewerComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.h2.tools.RunScript;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plug-in's jobs on the sample map, loaded by the stand-in host as the example start does.
 */
class DiscoverCitiesTest
{
	/**
	 * Path relative to the working directory; it holds the SQL script and dici_sample.xml, and one
	 * test also uses it as a file-root folder.
	 */
	static final String SAMPLE_DIR = "stubs/sample";
	/**
	 * Longitude first, then latitude, the order in which rightClickAt passes the values to
	 * mapToScreen.
	 */
	static final double[] CENTRAL_STATION = {13.4000, 52.5200};
	static final double[] NORTH_ENTRANCE = {13.4003, 52.5205};

	Connection conn;
	RDFViewerComponent viewer;
	/**
	 * Collects one plug-in message per line; show() empties it, while the other tests read
	 * everything logged since load().
	 */
	StringWriter log = new StringWriter();
	JMenuItem menuItem;
	JTextField idField;
	JButton showButton;
	/**
	 * Labels in component-tree order, so title(), name() and attributes() depend on the panel's
	 * layout order.
	 */
	List<JLabel> labels = new ArrayList<JLabel>();

	@TempDir
	Path tempDir;

	@BeforeEach
	void openSampleMap() throws Exception
	{
		// An unnamed H2 in-memory database belongs to this one connection and is gone when the
		// connection closes, so each test starts from the script.
		conn = DriverManager.getConnection("jdbc:h2:mem:");
		RunScript.execute(conn, new InputStreamReader(new FileInputStream(SAMPLE_DIR + "/dici_sample_map.sql"), "UTF-8"));
	}

	@AfterEach
	void closeMap() throws Exception
	{
		conn.close();
	}

	void sql(String sql, Object... params) throws Exception
	{
		PreparedStatement statement = conn.prepareStatement(sql);
		// JDBC parameter indexes start at 1, so params[0] binds to the first "?".
		for (int i = 0; i < params.length; i++) statement.setObject(i + 1, params[i]);
		statement.execute();
		statement.close();
	}

	void load() throws Exception
	{
		Logger logger = Logger.getLogger(DiscoverCities.class);
		// The logger is static and shared by all tests, so old appenders are removed; otherwise
		// they would keep writing to an earlier test's buffer.
		logger.removeAllAppenders();
		// "%m%n" writes the bare message plus a newline, which lets asserts match whole lines such
		// as "\n501\t...\n".
		logger.addAppender(new WriterAppender(new PatternLayout("%m%n"), log));
		viewer = DiscoverCitiesExample.load(new DiscoverCities(), conn);
		// The map component is never shown in a frame, so without this its width and height stay 0
		// and mapToScreen puts every position at pixel 0,0.
		viewer.getMapComponent().setSize(800, 600);
		// Expects the plug-in's item to be the first entry of the popup menu.
		menuItem = (JMenuItem)viewer.getRightClickPopupMenu().getComponent(0);
		// When there are several text fields or buttons, the last one found in pre-order is kept;
		// every label is collected.
		for (Component c : components(find(viewer, DiscoverCitiesGUI.class))) {
			if (c instanceof JTextField) idField = (JTextField)c;
			if (c instanceof JButton) showButton = (JButton)c;
			if (c instanceof JLabel) labels.add((JLabel)c);
		}
	}

	/**
	 * Depth-first pre-order: the root comes first, then each child's subtree in the order given by
	 * getComponents.
	 */
	static List<Component> components(Component root)
	{
		List<Component> all = new ArrayList<Component>();
		all.add(root);
		if (root instanceof Container) {
			for (Component c : ((Container)root).getComponents()) all.addAll(components(c));
		}
		return all;
	}

	/**
	 * Returns the first match in pre-order, or null when there is none.
	 */
	static <T> T find(Component root, Class<T> type)
	{
		for (Component c : components(root)) {
			if (type.isInstance(c)) return type.cast(c);
		}
		return null;
	}

	JLabel title() { return labels.get(0); }

	/**
	 * Index 1 is skipped, so this is the third label.
	 */
	JLabel name() { return labels.get(2); }

	JLabel attributes() { return labels.get(3); }

	/** A right-click on the map at that position, then the plug-in's menu item. */
	void rightClickAt(double[] lonLat)
	{
		RDFViewerComponent.MapComponent map = viewer.getMapComponent();
		// Converts the map position to a pixel using the component's current size and the map
		// bounds.
		Point p = map.getCurrentMDContext().mapToScreen(lonLat[0], lonLat[1]);
		// popupTrigger is false, so the viewer only records the click position and does not open
		// the popup; doClick then runs the menu item's action with that position.
		map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON3));
		menuItem.doClick();
	}

	void enter(String id)
	{
		idField.setText(id);
		// Fires the field's action listeners, as pressing Enter would.
		idField.postActionEvent();
	}

	String show(String id)
	{
		// Empties the buffer so the returned text holds only this click's output.
		log.getBuffer().setLength(0);
		idField.setText(id);
		showButton.doClick();
		return log.toString();
	}

	// job 1: load

	@Test
	void loadRegistersPanelAndEnablesMenuItemOnSampleMap() throws Exception
	{
		load();
		// indexOfTab matches tab titles, and the viewer sets the title from the window's name.
		assertTrue(find(viewer, JTabbedPane.class).indexOfTab("Discover Cities") >= 0);
		assertEquals("Show Discover Cities Content", menuItem.getText());
		assertTrue(menuItem.isEnabled());
		assertEquals("select nearby Discover Cities features", menuItem.getToolTipText());
		assertTrue(showButton.isEnabled());
	}

	@Test
	void loadDisablesMenuItemAndPanelWhenDiciLayersAreMissingOrEmpty() throws Exception
	{
		// Emptying the transit table and dropping the virtual connection table leaves no Discover
		// Cities layer with data.
		sql("DELETE FROM RDFPL_SCHEMATIC_TRANSIT");
		sql("DROP TABLE RDFPL_VIRTUAL_CONNECTION_7");
		load();
		assertFalse(menuItem.isEnabled());
		assertEquals("Discover Cities is not loaded. Please use the \"Compiler\" plugin to add the XML files.", menuItem.getToolTipText());
		assertFalse(showButton.isEnabled());
		assertEquals("Layer uncompiled, please open the Compiler plugin", title().getText());
	}

	@Test
	void oneDiciLayerWithDataEnablesMenuItem() throws Exception
	{
		// The virtual connection layer still holds rows, and that alone is expected to enable the
		// item.
		sql("DROP TABLE RDFPL_SCHEMATIC_TRANSIT");
		load();
		assertTrue(menuItem.isEnabled());
	}

	// job 2: right-click, then the menu item

	@Test
	void rightClickAtTransitStopListsNearbyFeaturesAndSetsItsId() throws Exception
	{
		load();
		rightClickAt(CENTRAL_STATION);
		String text = log.toString();
		assertTrue(text.contains("Transit_Stop_Id=\"1001\" Name=\"Central Station\" File=\"dici_sample.xml\" line=\"3\""), text);
		// A tab-separated attribute row of link 501, expected as a whole line.
		assertTrue(text.contains("\n501\tY\tBOTH\tN\tLEVEL\tY\n"), text);
		assertTrue(text.contains("\n701\tWALKWAY\tINDOOR\tN\tNONE\tY\tBOTH\tLEVEL\t1001\t2001\t18\tdici_sample.xml\n"), text);
		assertFalse(text.contains("\n702\t"), text);
		assertTrue(text.contains("Transit Line=\"501 Name=\"Line 1\""), text);
		assertEquals("1001", idField.getText());
		assertEquals("Attributes are listed in the log window", attributes().getText());
	}

	@Test
	void rightClickAtAccessPointReadsItsRowAndSetsItsId() throws Exception
	{
		load();
		rightClickAt(NORTH_ENTRANCE);
		assertTrue(log.toString().contains("Access_Point_Id=\"2001\" Name=\"Central Station North Entrance\" File=\"dici_sample.xml\" line=\"12\""), log.toString());
		assertEquals("2001", idField.getText());
	}

	@Test
	void rightClickWithoutVirtualConnectionLayerFarFromFeaturesFindsNothing() throws Exception
	{
		sql("DROP TABLE RDFPL_VIRTUAL_CONNECTION_7");
		load();
		// A point away from the sample features, with the virtual connection layer gone.
		rightClickAt(new double[] {13.4030, 52.5260});
		assertTrue(log.toString().contains("No Discover Cities features found here."), log.toString());
	}

	// job 3: an ID entered into the ID field

	@Test
	void enteredIdShowsTransitStopLinkOrVirtualConnection() throws Exception
	{
		load();
		rightClickAt(CENTRAL_STATION);
		enter("1001");
		assertEquals("Central Station", name().getText());
		assertEquals("dici_sample.xml line 3 Transit Stop", attributes().getText());
		enter("501");
		assertEquals("Line 1", name().getText());
		assertEquals("Schematic Transit Link", attributes().getText());
		enter("701");
		assertEquals("1001 - 2001", name().getText());
		assertEquals("Virtual Connection", attributes().getText());
		// Access point 2001 is expected to show the same connection as ID 701.
		enter("2001");
		assertEquals("1001 - 2001", name().getText());
	}

	@Test
	void enteredTextThatIsNoNumberIsReported() throws Exception
	{
		load();
		enter("abc");
		assertEquals("Cannot parse \"abc\" as Id.", name().getText());
	}

	// job 4: the "show Discover Cities content" button

	@Test
	void showButtonLogsTheElementOfATransitStopOrVirtualConnection() throws Exception
	{
		load();
		rightClickAt(CENTRAL_STATION);
		String text = show("1001");
		// Each logged line is expected to start with its line number in the XML file and a colon.
		assertTrue(text.contains("2:   <transitStop pvid=\"1001\" name=\"Central Station\">\n"), text);
		assertTrue(text.contains("4:     <servedBy linkPvid=\"501\" line=\"Line 1\"/>\n5:   </transitStop>\n"), text);
		// Checks that the output holds no text from elsewhere in the file.
		assertFalse(text.contains("Market Square"), text);
		text = show("701");
		assertTrue(text.contains("17:   <virtualConnection id=\"701\""), text);
		assertTrue(text.contains("19:   </virtualConnection>\n"), text);
		assertFalse(text.contains("702"), text);
	}

	@Test
	void showButtonReadsGzipFileFromSecondOfSeveralFolders() throws Exception
	{
		Path second = Files.createDirectories(tempDir.resolve("second"));
		// try-with-resources closes the GZIP stream, so its trailer is written before the plug-in
		// reads the file.
		try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(second.resolve("dici_sample.xml.gz")))) {
			Files.copy(Paths.get(SAMPLE_DIR, "dici_sample.xml"), out);
		}
		// The file-root property holds folders separated by ";"; tempDir itself has no copy of the
		// file, only its subfolder "second" has one.
		sql("UPDATE RDF_PROPERTIES SET PROP_VALUE = ? WHERE PROP_NAME = ?", tempDir + ";" + second, DiscoverCities.FILE_ROOT_PROPERTY_NAME);
		// The ".gz" name makes the plug-in find and read the compressed copy.
		sql("UPDATE DICI_TRANSIT_STOPS SET FILE_NAME = ?", "dici_sample.xml.gz");
		load();
		rightClickAt(CENTRAL_STATION);
		String text = show("1001");
		// The log is expected to name the absolute path of the file that was found.
		assertTrue(text.contains(second.resolve("dici_sample.xml.gz").toAbsolutePath().toString()), text);
		assertTrue(text.contains("5:   </transitStop>\n"), text);
		assertFalse(text.contains("Market Square"), text);
	}

	@Test
	void showButtonLogsTheLinesOfALink() throws Exception
	{
		load();
		rightClickAt(CENTRAL_STATION);
		String text = show("501");
		assertTrue(text.contains("4:     <servedBy linkPvid=\"501\""), text);
		assertTrue(text.contains("8:     <servedBy linkPvid=\"501\""), text);
		assertTrue(text.contains("23:   <transfer firstLinkPvid=\"501\" secondLinkPvid=\"502\">\n24:     <station pvid=\"1002\"/>\n25:   </transfer>\n"), text);
		assertFalse(text.contains("linkPvid=\"502\" line"), text);
		// Logging is expected to stop before the root element's closing tag.
		assertFalse(text.contains("</discoverCities>"), text);
	}

	@Test
	void showButtonReportsAFileInNoneOfTheFolders() throws Exception
	{
		// Neither folder holds a file named moved.xml.
		sql("UPDATE RDF_PROPERTIES SET PROP_VALUE = ? WHERE PROP_NAME = ?", SAMPLE_DIR + ";" + tempDir, DiscoverCities.FILE_ROOT_PROPERTY_NAME);
		sql("UPDATE DICI_TRANSIT_STOPS SET FILE_NAME = ?", "moved.xml");
		load();
		rightClickAt(CENTRAL_STATION);
		assertTrue(show("1001").contains("Discover Cities XML File has been moved or is not accessible."), log.toString());
	}

	@Test
	void showButtonReportsTextThatIsNoNumber() throws Exception
	{
		load();
		show("abc");
		// The tooltip is expected to end with the message that Integer parsing gives for "abc".
		assertEquals("Cannot parse Id as number For input string: \"abc\"", idField.getToolTipText());
	}
}
