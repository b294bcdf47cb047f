/*
 * Swing panel that lets a user find Discover Cities features (transit stops, access points, links
 * and virtual connections) near a right-clicked map position or by a numeric ID, and see their
 * source XML lines in the plug-in's log. showDiciFeaturesAt turns a screen point into map
 * coordinates and collects nearby map objects. It fills them in from DICI_* database tables, logs
 * their attributes and appends them to the points, diciLinks and virtConns lists. Nothing in this
 * class clears those lists, so features from every earlier click stay searchable by idEntered and
 * showDiscoverCitiesContent. showDiscoverCitiesContent then reads the matching plain or gzip XML
 * file through parseXML or findLinksInXML and logs the relevant lines.
 */
package com.velvorix.dici;

import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderMapDisplay;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderVirtualConnection;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPoi;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectRoadLink;
import com.velvorix.rdf_psf_lite.map_object.MapObject;
import com.velvorix.rdf_psf_lite.map_object.STLLineDisplayObject;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DiscoverCitiesGUI shows and handles all components/features of the DiscoverCitiesGUI panel
 */

public class DiscoverCitiesGUI extends javax.swing.JPanel {

    /**
     * reference to the calling PlugIn
     */
    private DiscoverCities disco;
    /**
     * Widgets are created in initComponents, which the constructor calls first, so the handlers
     * and setDICIEnabled can use them without null checks.
     */
    private javax.swing.JButton jButton_ShowXML;
    private javax.swing.JLabel jLabel_Attributes;
    private javax.swing.JLabel jLabel_DICIId;
    private javax.swing.JLabel jLabel_Name;
    private javax.swing.JLabel jLabel_Title;
    private javax.swing.JPanel jPanel_DICIObject;
    /**
     * Both handlers parse this text as an int. showDiciFeaturesAt overwrites it with the ID of
     * each transit stop or access point it finds, so after a click with several hits the last one
     * found stays in the field.
     */
    private javax.swing.JTextField jTextField_ID;

    /**
     * POIs found (could be either transit stops or PRS access points)
     */
    private ArrayList<DiscoverCitiesFeature> points;

    /**
     * Links found
     */
    private ArrayList<STLLineDisplayObject> diciLinks;

    /**
     * Virtual connections gathered by earlier right-clicks. showDiciFeaturesAt sets or extends the
     * list, and both handlers search it by ID; it stays null until a click finds at least one
     * connection.
     */
    private ArrayList<VirtualConnection> virtConns;

    /**
     * Cache of directory listings used when searching the Discover Cities XML files
     */
    private HashMap<String, File[]> dirCache = null;


    /**
     * Creates new form DICI
     */
    public DiscoverCitiesGUI(DiscoverCities discoPlugIn) {
    	// The widgets are built before the plug-in reference is stored. initComponents never uses
    	// disco; only the listeners it registers do, and they can fire only after construction has
    	// finished.
    	initComponents();
    	disco = discoPlugIn;
     }


    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    final void initComponents() {
    	// Builds the widgets and wires Enter in the ID field to idEntered and the button to
    	// showDiscoverCitiesContent. It then stacks everything in one GroupLayout column inside
    	// jPanel_DICIObject, which in turn fills this panel.
    	jPanel_DICIObject = new javax.swing.JPanel();
    	jLabel_Title = new javax.swing.JLabel();
    	jLabel_DICIId = new javax.swing.JLabel();
    	jTextField_ID = new javax.swing.JTextField();
    	jLabel_Name = new javax.swing.JLabel();
    	jLabel_Attributes = new javax.swing.JLabel();

    	jLabel_Title.setText("Discover Cities content (right-click into the map to find some)");

    	jLabel_DICIId.setText("search DICI Id:");
    	
    	// The placeholder is not a number, so pressing Enter or the button before entering an ID
    	// or right-clicking takes the parse-error path of the handler.
    	jTextField_ID.setText("<insert Discover Cities Feature ID here>");
    	// Enter in the text field only updates the name and attribute labels through idEntered;
    	// logging the XML content needs the button.
    	jTextField_ID.addActionListener(new java.awt.event.ActionListener() {
    	public void actionPerformed(java.awt.event.ActionEvent evt) {
    		DiscoverCitiesGUI.this.idEntered(evt);
    		}});
    	
    	jButton_ShowXML = new javax.swing.JButton();
    	jButton_ShowXML.setText("show Discover Cities content");
    	jButton_ShowXML.addActionListener(new java.awt.event.ActionListener() {
    	public void actionPerformed(java.awt.event.ActionEvent evt) {
    		DiscoverCitiesGUI.this.showDiscoverCitiesContent(evt);
    			}
    		});

    	jLabel_Name.setText("Object Name (right-click in the map or search for an ID)");
    	jLabel_Attributes.setText("Object Attributes");

    	// Horizontal layout: one leading-aligned column in which only the ID row is sequential,
    	// and the text field prefers 134 pixels but can stretch to take all spare width.
    	javax.swing.GroupLayout jPanel_DICIObjectLayout = new javax.swing.GroupLayout(jPanel_DICIObject);
    	jPanel_DICIObject.setLayout(jPanel_DICIObjectLayout);
    	jPanel_DICIObjectLayout.setHorizontalGroup(
    	jPanel_DICIObjectLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
    	.addGroup(jPanel_DICIObjectLayout.createSequentialGroup()
    		.addGroup(jPanel_DICIObjectLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
    	.addComponent(jLabel_Title)
    	.addGroup(jPanel_DICIObjectLayout.createSequentialGroup()
    		.addComponent(jLabel_DICIId)
    		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
    		.addComponent(jTextField_ID, javax.swing.GroupLayout.DEFAULT_SIZE, 134, Short.MAX_VALUE))
    	.addComponent(jButton_ShowXML)
    	.addComponent(jLabel_Name)
    	.addComponent(jLabel_Attributes))
    	.addContainerGap())
    	);
    	// Vertical layout: rows stacked with related gaps, the ID label and field aligned on their
    	// baseline, and a trailing gap (preferred 14) that grows to absorb any extra height.
    	jPanel_DICIObjectLayout.setVerticalGroup(
    		jPanel_DICIObjectLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
    	.addGroup(jPanel_DICIObjectLayout.createSequentialGroup()
    	.addComponent(jLabel_Title)
    	.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
    	.addGroup(jPanel_DICIObjectLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
    			.addComponent(jLabel_DICIId)
    		.addComponent(jTextField_ID, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
    	.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
    	.addGroup(jPanel_DICIObjectLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
    			.addComponent(jButton_ShowXML))
    	.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
    	.addComponent(jLabel_Name)
    	.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
    	.addComponent(jLabel_Attributes)
    	.addContainerGap(14, Short.MAX_VALUE))
    	);

    	// The inner panel fills this panel, preferring 189 by 315 pixels and stretching without
    	// limit in both directions.
    	javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
    	this.setLayout(layout);
    	layout.setHorizontalGroup(
    	layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
    	.addComponent(jPanel_DICIObject, javax.swing.GroupLayout.DEFAULT_SIZE, 189, Short.MAX_VALUE)
    	);
    	layout.setVerticalGroup(
    	layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
    	.addComponent(jPanel_DICIObject, javax.swing.GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE)
    	);

    }

	//////////////////////////////////////////////////////////////
	///////////////////////// event handling /////////////////////
	//////////////////////////////////////////////////////////////
    /**
     * Shows the XML source of the feature whose ID was entered
     * to get more details for the selected objects.
     *
     * @param evt not in use
     */
    void showDiscoverCitiesContent (java.awt.event.ActionEvent evt) {
        // -1 means "no usable ID": after a parse failure it stays -1 and the method returns at
        // once. A typed -1 is treated the same way.
        int id = -1;
    	try {
    		id = Integer.parseInt( jTextField_ID.getText().trim());
    	}
        catch(NumberFormatException numEx) {
            jTextField_ID.setToolTipText("Cannot parse Id as number " + numEx.getMessage());
            disco.logger.error("Cannot parse Id as number " + numEx.getMessage(), numEx);
        }
        if ( id == -1)
            return;
        
        boolean found = false;
        // fileName falls back to the first non-null file name among the loaded points (then
        // virtual connections) even when nothing matches. The link branch below has no file of its
        // own and uses this value.
        String fileName = null;
        long lineNumber = -1;
	        if ( points != null) {
	        	for ( DiscoverCitiesFeature poi : points) {
	        		if ( fileName == null)
	        			fileName = poi.fileName;
	                // A point matches on its Discover Cities ID (mapPVID) or on the map POI ID.
	                // The first match wins, and its file and line number drive parseXML.
	                if ( ( poi.mapPVID == id) || ( poi.mdObj != null && poi.mdObj.poiId == id)) {
	            		found = true;
	            		fileName = poi.fileName;
	            		lineNumber = poi.lineNumber;
	                    jLabel_Name.setText(poi.name);
	                    jLabel_Attributes.setText(
	                            poi.fileName + " line " + poi.lineNumber + " " +
	                            ( poi.mdObj != null ? poi.mdObj.featureType.descr : poi.getType()));
	                	break;
	                }
	        		if ( fileName == null)
	        			fileName = poi.fileName;
	            }
	        }
	        
	        // Virtual connections are searched only when no point matched. A match on the
	        // connection ID or either node ID keeps scanning, and only a mapPVID match stops the
	        // loop. For example, if id 7 is one connection's toNodeId and a later connection's
	        // mapPVID, the later one's file, line and labels are kept.
	        if ( false == found && virtConns != null) {
	        	for ( VirtualConnection link : virtConns) {
	        		if ( fileName == null)
	        			fileName = link.fileName;
	                if ( ( link.virtConnId == id) || ( link.frNodeId == id) || ( link.toNodeId == id) || link.mapPVID == id) {
	            		found = true;
	            		fileName = link.fileName;
	            		lineNumber = link.lineNumber;
	                    jLabel_Name.setText( link.frNodeId + " - " + link.toNodeId);
	                    jLabel_Attributes.setText("Virtual Connection");
	                    if ( link.mapPVID == id) break;
	                }
	            }
	        }
	        // A point or virtual connection match logs the XML element starting at its recorded
	        // line and then returns. Parse failures are logged here and not rethrown, so the
	        // button handler itself never throws them.
	        if (found) {
	            try {
					parseXML ( disco.diciFilePath, fileName, lineNumber, id);
				} catch (Exception e) {
			        disco.logger.error("failed to parse Discover Cities XML " + disco.diciFilePath + '/' + fileName, e);
				}
				return;
	        }			
	
	        // Links are only examined when no point or virtual connection matched. Their display
	        // objects carry no file or line, so the whole XML file is scanned for their ID
	        // instead.
	        if ( diciLinks != null) {
	        	for ( STLLineDisplayObject link : diciLinks) {
	                if ( link.linkId == id) {
	            		found = true;
	                    jLabel_Name.setText(link.name);
	                    jLabel_Attributes.setText(link.featureType.descr);
	            		break;
	                }
	            }
	        }
	        if (found) {
	            // Every entry added equals id, one for each copy of that link in diciLinks;
	            // repeated clicks on the same link add copies to that list.
	            ArrayList<Integer> linkIds = new ArrayList<Integer>(diciLinks.size());
	        	for ( STLLineDisplayObject link : diciLinks) {
	                if ( link.linkId == id)
	                	linkIds.add( link.linkId);
	        	}
	            try {
					findLinksInXML ( disco.diciFilePath, fileName, linkIds);
				} catch (Exception e) {
			        disco.logger.error("failed to parse Discover Cities XML " + disco.diciFilePath + '/' + fileName, e);
				}
			}
	        // The message reports how many points and connections were searched, to tell a wrong
	        // ID apart from an empty cache.
	        if ( false == found) {
	            disco.logger.info("Did not find features with the ID \"" + id + "\". Points loaded: " + ( points == null ? 0 : points.size()) + " virtual connections loaded: " + ( virtConns == null ? 0 : virtConns.size()));
	            return;
	        }
        
    }

    /**
     * reevaluate the feature ID entered by the user and compare with the ones already found.
     *
     * @param evt do not care
     */
    void idEntered (java.awt.event.ActionEvent evt) {
        // The labels are cleared first, so a failed lookup leaves them empty instead of still
        // showing the previous feature.
        jLabel_Name.setText("");
        jLabel_Attributes.setText("");
        int id = -1;
    	try {
    		id = Integer.parseInt( jTextField_ID.getText().trim());
    	}
        catch(NumberFormatException numEx) {
            disco.logger.error("Cannot parse Id as number " + numEx.getMessage());
            jTextField_ID.setToolTipText(numEx.getMessage());
        }
        // Search order here is points, links, then virtual connections, and the first match wins.
        // showDiscoverCitiesContent checks connections before links, so for an ID shared by a link
        // and a connection the two handlers label different objects.
        if ( id != -1) {
        	boolean found = false;
        	if ( points != null)
        	for ( DiscoverCitiesFeature poi : points) {
        		if ( ( poi.mapPVID == id) || ( poi.mdObj != null && poi.mdObj.poiId == id)) {
        			found = true;
        			jLabel_Name.setText(poi.name);
        			jLabel_Attributes.setText(
        					poi.fileName + " line " + poi.lineNumber + " " + 
        					( poi.mdObj != null ? poi.mdObj.featureType.descr : poi.getType()));
        			break;
        		}
        	}
        	if ( false == found && diciLinks != null)
        		for ( STLLineDisplayObject link : diciLinks) {
            		if ( link.linkId == id) {
            			found = true;
                        jLabel_Name.setText(link.name);
                        jLabel_Attributes.setText(link.featureType.descr);
            			break;
            		}
        		}
        	if ( false == found && virtConns != null)
        		for ( VirtualConnection link : virtConns) {
            		if ( ( link.mapPVID == id) || ( link.virtConnId == id) || ( link.frNodeId == id) || ( link.toNodeId == id)) {
            			found = true;
                        jLabel_Name.setText( link.frNodeId + " - " + link.toNodeId);
                        jLabel_Attributes.setText("Virtual Connection");
            			break;
            		}
        		}
        }
        else {
            // This branch also runs when the text parses to -1, because -1 is the sentinel for a
            // failed parse.
            jLabel_Name.setText("Cannot parse \"" + jTextField_ID.getText().trim() + "\" as Id.");
        }
    }

	//////////////////////////////////////////////////////////////
	///////////////////// Discover Cities Intelligence ///////////
	//////////////////////////////////////////////////////////////

	/**
     * collect features (transit stops, access points, links and virtual connections) at the position of the mouse cursor.
     * list the transit lines found near this position.
     * list the features found in the log.
     * put the ID of the transit stop (or access point) found into the ID field.
     *
     * @param xLon screen x of the mouse position
     * @param yLat screen y of the mouse position
     */    
	public void showDiciFeaturesAt(int xLon, int yLat) throws Exception {
		// Set when any point, STL link, link attribute query or virtual connection is found. It
		// chooses between the "nothing found" log line and the label that points the user to the
		// log.
		boolean somethingShown = false;
		// transit stops:
	    MDContext mdContext = disco.mainComponent.getMapComponent().getCurrentMDContext();
	    // screenToMap fills lonLat with longitude and latitude for the clicked pixel. Every search
	    // below uses these coordinates, bounded by the current view rectangle.
	    double lonLat[] = new double[2];
    	mdContext.screenToMap( xLon, yLat, lonLat);
	    
	    // Only the layer whose table name starts with "RDFPL_POI" is searched, with a tolerance of
	    // 0.00015 map units. getPointsForIDs then keeps transit stops and access points and fills
	    // in their database details.
	    List<MapDisplayObject> candidates = disco.mainComponent.map.findNearestVisiblePointObjects(lonLat [0], lonLat [1], 
	    			mdContext.getCurrentMapViewRect().left, mdContext.getCurrentMapViewRect().right, mdContext.getCurrentMapViewRect().bottom, mdContext.getCurrentMapViewRect().top, 
	    			0.00015, disco.mainComponent.map.layers.getLayerByTableNamePrefix( "RDFPL_POI"));
	    // take only transit stops and access points and update the name/id
		ArrayList<DiscoverCitiesFeature> pointsNew = getPointsForIDs( candidates);
		// Each kept point is logged in a key="value" style with its file and line, so the user can
		// find it in the XML.
		for ( DiscoverCitiesFeature poi : pointsNew) {
			somethingShown = true;
	    	switch ( poi.getType()) {
		    	case DiscoverCitiesFeature.DICI_POINT_TYPE_TRANSITSTOP :
		    		disco.logger.info("Transit_Stop_Id=\"" + poi.mapPVID + "\" Name=\"" + poi.name + "\" File=\"" + poi.fileName + "\" line=\"" + poi.lineNumber + "\"");
		    		jTextField_ID.setText(String.valueOf( poi.mapPVID));
		    		break;
		    	case DiscoverCitiesFeature.DICI_POINT_TYPE_ACCESSPOINT :
		    		disco.logger.info("Access_Point_Id=\"" + poi.mapPVID + "\" Name=\"" + poi.name + "\" File=\"" + poi.fileName + "\" line=\"" + poi.lineNumber + "\"");
		    		jTextField_ID.setText(String.valueOf( poi.mapPVID));
		    		break;
	    	}
		}
		// New points are appended rather than replacing the old list, so ID lookups also see
		// earlier clicks. Clicking the same feature twice stores it twice.
		if ( this.points == null)
			this.points = pointsNew;
		else
			this.points.addAll( pointsNew);

		// DiscoverCities Links:
	    WgsRectangle r = mdContext.getCurrentMapViewRect();

	    // Links are searched with a tolerance of 0.0015, ten times the point tolerance. Only
	    // results that are STLLineDisplayObject are treated as Discover Cities links below.
	    List<MapDisplayObject> links = disco.mainComponent.map.findNearestVisibleLinks(lonLat[0], lonLat[1], r.left, r.right, r.bottom, r.top, 0.0015, false, false, true, false);
		StringBuilder sBuf = new StringBuilder();
		String sql = null;
	    if (links.size() != 0) {
			ResultSet res = null;
		    Statement query = null;
		    
		    try {
		    	String idString = "";
				for (MapDisplayObject lnk : links) {
					if (lnk instanceof STLLineDisplayObject) {
						somethingShown = true;
    					// Builds the comma-separated list for the SQL IN clause; for example,
    					// links 12 and 345 give "12,345".
    					if (idString.length() != 0) idString += ',';
    					idString += ((STLLineDisplayObject)lnk).linkId; 
					}
				}
    			// The query only runs when the list is longer than one character. A single
    			// one-digit link ID such as "7" therefore skips the attribute lookup.
    			if ( idString.length() > 1) {
				    Connection conn = disco.mainComponent.map.getDatabaseConnection();
				    query = conn.createStatement();

					sql = "Select * from DICI_LINK_ATT where LINK_ID in (" + idString + ")";
					disco.logger.debug(sql);
					res = query.executeQuery(sql);
	                // The header is appended only before the first row, so an empty result adds no
	                // text. Columns 1 to 6 are read by position, so the table's column order must
	                // match the header.
	                String header = "LinkID\tPedestrian_cov\tSide_walk\tStairs\tGrade\tStreet_Light\n";
	    			while (res.next()) {
	    				if ( header != null) {
	    					sBuf.append( header);
	    					header = null;
	    				}
	    				sBuf.append(res.getInt(1)).append('\t');
	    				sBuf.append(res.getString(2)).append('\t');
	    				sBuf.append(res.getString(3)).append('\t');
	    				sBuf.append(res.getString(4)).append('\t');
	    				sBuf.append(res.getString(5)).append('\t');
	    				sBuf.append(res.getString(6));
	    				sBuf.append('\n');
	        		}
	    			somethingShown = true;
				    disco.logger.info(sBuf.toString());
				    res.close();
				    query.close();
    			}
		    }
			catch (SQLException sqlEx) {
			    // Both JDBC resources are closed, and the error is rethrown with the failing SQL
			    // attached. The rest of this method (virtual connections and transit lines) is
			    // then skipped, and the exception reaches the caller.
			    disco.logger.error("Query \"" + sql + "\" returned an error " + sqlEx.getMessage());
				if (res != null) res.close();
				if (query != null) query.close();
				throw new SQLException("Trying to get Discover Cities Link attribution with \"" + sql + "\"", sqlEx);
			}
		    
			// Every STL link found is kept for later ID lookups, whether or not it had an
			// attribute row.
			if ( this.diciLinks == null)
				this.diciLinks = new ArrayList<STLLineDisplayObject>( 3);
			for ( MapDisplayObject diciLink : links) {
	    		if ( diciLink instanceof STLLineDisplayObject) {
	    			this.diciLinks.add( (STLLineDisplayObject)diciLink);
	    		}
			}	
	    }

	    // Connections whose distance differs from the closest one by at most 0.00025 are returned.
	    // The result is null when no virtual connection is cached in the view, and the check below
	    // treats null like an empty list.
	    ArrayList<VirtualConnection> virtConnsNew = getVirtualConnectionsForPosition(lonLat[0], lonLat[1], mdContext.getCurrentMapViewRect().left, mdContext.getCurrentMapViewRect().right, mdContext.getCurrentMapViewRect().bottom, 
				 mdContext.getCurrentMapViewRect().top, 0.00025);
	    
		if ( virtConnsNew == null || virtConnsNew.size() == 0) {
			// no virtual links found
		}
		else {
			// sBuf is reused; clearing it drops the link attribute table, which has already been
			// logged.
			sBuf.setLength(0);
			sBuf.append("Virtual_Connection\tCONNECTION_TYPE\tCONNECTION_LOCATION\tStairs\tACC_RESTR\tStreet_Light\tDIR_OF_TRAVEL\tGRADE\tFR_Node\tTO_Node\tLINE\tFILENAME\n");
	    	for ( int i = 0 ; i < virtConnsNew.size() ; i++) {
		    	sBuf.append(virtConnsNew.get(i).mapPVID).append('\t');
		    	sBuf.append(virtConnsNew.get(i).type).append('\t');
		    	sBuf.append(virtConnsNew.get(i).connLoc).append('\t');
		    	sBuf.append(virtConnsNew.get(i).stairs).append('\t');
		    	sBuf.append(virtConnsNew.get(i).accRest).append('\t');
		    	sBuf.append(virtConnsNew.get(i).streetL).append('\t');
		    	sBuf.append(virtConnsNew.get(i).dir).append('\t');
		    	sBuf.append(virtConnsNew.get(i).grade).append('\t');
		    	sBuf.append(virtConnsNew.get(i).frNodeId).append('\t');
		    	sBuf.append(virtConnsNew.get(i).toNodeId).append('\t');
		    	sBuf.append(virtConnsNew.get(i).lineNumber).append('\t');
		    	sBuf.append(virtConnsNew.get(i).fileName);
		    	sBuf.append('\n');
			}
			somethingShown = true;
		    disco.logger.info(sBuf.toString());
			if ( this.virtConns == null)
				this.virtConns = virtConnsNew;
			else
				this.virtConns.addAll( virtConnsNew);
		}
	    
		// Third search, against the schematic transit layer. Each hit is cast to
		// STLLineDisplayObject, so any other object type there would end the method with a
		// ClassCastException. These hits are only logged and do not set somethingShown.
		candidates = disco.mainComponent.map.findNearestVisiblePointObjects(lonLat [0], lonLat [1], 
    			mdContext.getCurrentMapViewRect().left, mdContext.getCurrentMapViewRect().right, mdContext.getCurrentMapViewRect().bottom, mdContext.getCurrentMapViewRect().top, 
    			0.00015, disco.mainComponent.map.layers.getLayerByTableNamePrefix( "RDFPL_SCHEMATIC_TRANSIT"));
		for ( MapDisplayObject line : candidates) {
			disco.logger.info("Transit Line=\"" + ((STLLineDisplayObject)line).linkId + " Name=\"" + line.name + "\"");
		}
		if (false == somethingShown)
			disco.logger.info("No Discover Cities features found here.");
    	else
    		jLabel_Attributes.setText("Attributes are listed in the log window");
	}


    /**
     * ask the Discover Cities data structure for Transit Stop and Access Point
     * information for the given POI/feature id.
     *
     * @param candidates the point objects found near the mouse position
     * @return list of all visible DiscoverCitiesFeatures (transit stops or access points)
     */
    private ArrayList<DiscoverCitiesFeature> getPointsForIDs( List<MapDisplayObject> candidates) {
        // Generating poi Ids list
    	ArrayList<DiscoverCitiesFeature> diciPOIs = new ArrayList<DiscoverCitiesFeature> ( 3);
    	// Candidates are sorted by feature type number, and anything other than a transit stop or
    	// access point is dropped. Each wrapper keeps its MapDisplayObjectPoi, whose poiId is what
    	// the database rows are matched against.
    	for ( MapDisplayObject poi : candidates) {
    		switch (poi.featureType.featureTypeNum) {
    		case DiscoverCitiesFeature.DICI_POINT_TYPE_TRANSITSTOP :
    			TransitStop trStop = new TransitStop ();
    			trStop.mdObj = (MapDisplayObjectPoi)poi;
    			diciPOIs.add( trStop);
    			break;
    		case DiscoverCitiesFeature.DICI_POINT_TYPE_ACCESSPOINT :
    			AccessPoint accPOI = new AccessPoint ();
    			accPOI.mdObj = (MapDisplayObjectPoi)poi;
    			diciPOIs.add( accPOI);
    			break;
    		}
    	}
    	
        // Look up the points in the Discover Cities tables
    	if ( diciPOIs.size() != 0) {

    		// The same list of map POI IDs is run against both tables. Each returned row
    		// overwrites file, line, mapPVID and name on every wrapper with that poiId, so a POI
    		// present in both tables ends with the transit stop values, because that query runs
    		// second.
    		int accessPointId = -1;
			String fileName = null;
			String accessPointName = null;
			long accPOILineNum = -1;
			try {
		    	String idString = "";
		    	for ( DiscoverCitiesFeature poi : diciPOIs) {
					if (idString.length() != 0) idString += ',';
					idString += poi.mdObj.poiId;
		    	}
			    Connection conn = disco.mainComponent.map.getDatabaseConnection();
		        Statement query = conn.createStatement();
			    // Columns are read by position. For access points, column 2 is the ID, 3 the name,
			    // 18 the file name and 19 the line number. For transit stops, column 3 is the ID,
			    // 2 the name, 6 the file and 7 the line.
			    ResultSet res = query.executeQuery("Select * from DICI_ACCESSPOINTS where ACC_POINT_PVID in (" + idString + ")");
				while (res.next()) {
					accessPointId = res.getInt( 2);
					accessPointName = res.getString( 3);
					fileName = res.getString( 18);
					accPOILineNum = res.getLong( 19);
			        // Wrappers with no matching row keep their default file, line, mapPVID and
			        // name.
			        if ( accessPointId != -1) {
			        	for ( DiscoverCitiesFeature poi : diciPOIs) {
			        		if ( poi.mdObj.poiId == accessPointId) {
			        			poi.fileName = fileName;
			        			poi.lineNumber = accPOILineNum;
			        			poi.mapPVID = accessPointId;
			        			poi.name = accessPointName;
			        		}
			        	}
			        }
				}
			    res.close();
		        ResultSet res2 = query.executeQuery("Select * from DICI_TRANSIT_STOPS where PVID in (" + idString + ")");
		        while (res2.next()) {
			        accessPointId = res2.getInt( 3);
			        accessPointName = res2.getString( 2);
			        fileName = res2.getString( 6);
			        accPOILineNum = res2.getLong( 7);
			        if ( accessPointId != -1) {
				        	for ( DiscoverCitiesFeature poi : diciPOIs) {
				        		if ( poi.mdObj.poiId == accessPointId) {
				        			poi.fileName = fileName;
				        			poi.lineNumber = accPOILineNum;
				        			poi.mapPVID = accessPointId;
				        			poi.name = accessPointName;
				        		}
				        	}
		        	}
		        }
			    res2.close();
		        query.close();
			} catch (SQLException sqlex) {
				// Any SQL error empties the whole list, so the caller sees no points rather than
				// partly filled ones.
				disco.logger.error( sqlex);
				diciPOIs.clear();
			}
			
    	}
		return diciPOIs;
    }

    /**
     * ask the Discover Cities data structure for the Virtual Connections closest to the
     * map position of the mouse cursor.
     *
     * @param lon lon coordinate of the mouse cursor
     * @param lat lat coordinate of the mouse cursor
     * @param windowLeft left edge of the current view window
     * @param windowRight right edge of the current view window
     * @param windowBottom bottom edge of the current view window
     * @param windowTop top edge of the current view window
     * @param similarDistanceToleranceNTU maximum difference to the closest distance for a connection to be taken as well
     * @return list of Virtual Connection details for the connections closest to the given position, or null if none is loaded in the given rectangle.
     */
    private ArrayList<VirtualConnection> getVirtualConnectionsForPosition(double lon, double lat, final double windowLeft, final double windowRight, final double windowBottom, final double windowTop, final double similarDistanceToleranceNTU) throws Exception
    {
           // find the distance of the closest virtual connection
            double closestDist = Double.MAX_VALUE;
            // Two passes over the same cached tiles of every virtual connection layer. The first
            // finds the smallest distance to the position, and the second keeps each object within
            // the tolerance of it. For example, distances 0.0010, 0.0011 and 0.0020 with tolerance
            // 0.00025 keep the first two.
            for (final LayerTileLoaderMapDisplay layer : 
            	disco.mainComponent.map.layers.getLayerTileLoaderMapDisplaysInDisplayOrder()) {
                if (layer instanceof LayerTileLoaderVirtualConnection) {
                    for (List<MapObject> tile :
                    	disco.mainComponent.map.getCachedMapObjects(layer, windowLeft, windowRight, windowBottom, windowTop).values()) {
                        for (MapObject obj : tile) {
                            final double dist = ((MapDisplayObject)obj).distanceTo(lon, lat, true);
                            if (dist <= closestDist) {
                                closestDist = dist;
                            }
                        }
                    }
                }
            }
            // Double.MAX_VALUE surviving the first pass means no virtual connection object is
            // cached inside the window.
            if (closestDist == Double.MAX_VALUE) {
                return null;
            }
            final ArrayList<Integer> results = new ArrayList<Integer>(5);
            for (final LayerTileLoaderMapDisplay layer : 
            	disco.mainComponent.map.layers.getLayerTileLoaderMapDisplaysInDisplayOrder()) {
                if (layer instanceof LayerTileLoaderVirtualConnection) {
                    for (List<MapObject> tile :
                    	disco.mainComponent.map.getCachedMapObjects(layer, windowLeft, windowRight, windowBottom, windowTop).values()) {
                        for (MapObject obj : tile) {
                            double dist = ((MapDisplayObject)obj).distanceTo(lon, lat, true);
                            if (Math.abs(dist - closestDist) <= similarDistanceToleranceNTU) {
                                // The objects are cast to MapDisplayObjectRoadLink, and their
                                // linkId values become the IDs queried below; the closest object
                                // always qualifies because its difference is 0.
                                results.add(((MapDisplayObjectRoadLink)obj).linkId);
                            }
                        }
                    }
                }
            }
            
        	String idString = "";
	    	for ( Integer vcId : results) {
				if (idString.length() != 0) idString += ',';
				idString += vcId;
	    	}
        	final ArrayList<VirtualConnection> virtualConnectionResults= new ArrayList<VirtualConnection>(results.size());
    	    
    	    // get data from DICI database
            final Connection conn = disco.mainComponent.map.getDatabaseConnection();
            final Statement query = conn.createStatement();
            // The same ID list is matched against both VIRT_CONN_ID and FR_NODE_PVID, so rows
            // whose from-node equals one of those IDs are returned as well.
            String sqlVC = "Select * from DICI_VIRT_CONNS where VIRT_CONN_ID in (" + idString + ") or FR_NODE_PVID in (" + idString + ")\n";
            disco.logger.debug(sqlVC);
            final ResultSet res2 = query.executeQuery(sqlVC);
    	    while (res2.next()) {
                VirtualConnection vCo = new VirtualConnection();
                // Columns by position: 1 is the connection ID (stored as mapPVID), 2 and 3 the
                // from and to node IDs, 4 to 10 attribute strings, 11 the file name and 12 the
                // line number.
                vCo.mapPVID = res2.getInt(1);
                vCo.type = res2.getString(4);
                vCo.connLoc = res2.getString(5);
                vCo.stairs = res2.getString(6);
                vCo.accRest = res2.getString(7);
                vCo.streetL = res2.getString(8);
                vCo.dir = res2.getString(9);
                vCo.grade = res2.getString(10);
                vCo.fileName = res2.getString(11);
                vCo.lineNumber = res2.getLong(12);
                vCo.frNodeId = res2.getInt(2);
                vCo.toNodeId = res2.getInt(3);
                virtualConnectionResults.add(vCo);
    	    }
    	    res2.close();
    	    query.close();
            return virtualConnectionResults;
    }


	//////////////////////////////////////////////////////////////
	/////////////////// XML file viewing ///////////////////
	//////////////////////////////////////////////////////////////

	/**
	 * With this method one can find specific LINK_ID in Discover Cities
	 * XML file.
	 * @param path -path of the file
	 * @param fileName  - Name of the Discover Cities XML file
	 * @param linkIDs - List of Link IDs
	 * @throws Exception
	 */
    private void findLinksInXML(String path, String fileName, ArrayList<Integer> linkIDs) throws Exception {
		// Reads the file once. It logs each line whose linkPvid value is in linkIDs. For an
		// element whose firstLinkPvid or secondLinkPvid matches, it logs that line and the
		// following lines until one contains the element's tag name.
		String closingBracket, linkPvid, firstLinkPvid,
			secondLinkPvid, currentLine, openingTag;
		long countLines;
		boolean print;
		BufferedReader bufRead = null;
		try {
			if (path == null) {
				path = disco.diciFilePath;
			}
			if ((fileName == null) || (fileName.length() == 0)) {
				throw new Exception ( "Discover Cities XML File name missing");
			}	

			File file = null;
			// The path may list several directories separated by ';', and the first one holding
			// the file is used. If none holds it, file points into the last directory, and the
			// existence check below logs and returns.
			if (path.indexOf(';') != -1) {
				String[] pathes = path.split(";");
				for (String singlePath : pathes) {
					// do we have that directory?
					file = new File(singlePath, fileName);    
					if (file.exists()) {
						// that path has the file
						break;
					}
				}
			} else {
				file = new File(path, fileName);
			}
			
			if (file == null || false == file.exists()) {
				disco.logger.error("Discover Cities XML File has been moved or is not accessible. path=\"" + path + "\" file name=\"" + fileName + "\" file " + (file == null ? "and path combination is invalid" : "is null") + "\nPlease use the Compiler to reset the path.");
				return;
			}
			
			InputStream fin = null;
			// The reader choice depends only on the ".gz" suffix of the name; either way the text
			// is decoded as UTF-8.
			if (fileName.toLowerCase().endsWith(".gz")) {
				fin = new java.util.zip.GZIPInputStream(new java.io.BufferedInputStream(new java.io.FileInputStream(file)));
			}
			else {	
				fin = new java.io.BufferedInputStream(new java.io.FileInputStream(file));	
			}	
			bufRead = new BufferedReader(new java.io.InputStreamReader(fin, "UTF-8"));
			
			// Line numbers in the log count from 0, the same as in parseXML's output.
			countLines = 0;
			closingBracket = "/>";
			linkPvid = "linkPvid";
			firstLinkPvid = "firstLinkPvid";
			secondLinkPvid = "secondLinkPvid";
			openingTag = null;
			currentLine = null;
			print = false;
			disco.logger.info("------------------------------------------------------\n");
			disco.logger.info( file.getAbsolutePath() + ": \n");
			while ((currentLine = bufRead.readLine()) != null) {
				// The line is logged before the end check, so the line containing the tag name
				// (usually the closing tag) is part of the output.
				if (print) disco.logger.info(countLines + ": " + currentLine);
				if (print && currentLine.indexOf(openingTag) != -1)
					print = false;
				int linkPVIDidx = currentLine.indexOf(linkPvid);
				int secondLinkIdx, idx1, idx2;
				String idString;
				if (linkPVIDidx != -1) {
					// The ID is the text between the first two double quotes after the attribute
					// name; for example, linkPvid="4711" gives 4711. A non-numeric value throws
					// NumberFormatException out of this method.
					idx1 = currentLine.indexOf('"', linkPVIDidx);
					idx2 = currentLine.indexOf('"', idx1 + 1);
					idString = currentLine.substring(idx1 + 1, idx2);
					int currentLinkId = Integer.parseInt(idString);
					for (Integer linkId : linkIDs) {
						if (currentLinkId == linkId) {
							disco.logger.info(countLines + ": " + currentLine);
						}
					}
				}
				linkPVIDidx = currentLine.indexOf(firstLinkPvid);
				if (linkPVIDidx != -1) {
					idx1 = currentLine.indexOf('"', linkPVIDidx);
					idx2 = currentLine.indexOf('"', idx1 + 1);
					idString = currentLine.substring(idx1 + 1, idx2);
					int currentLinkId = Integer.parseInt(idString);
					// secondLinkId stays -1 when the attribute is missing. The lookup ID is never
					// -1 (showDiscoverCitiesContent returns first), so only the first link can
					// match then.
					secondLinkIdx = currentLine.indexOf(secondLinkPvid);
					int secondLinkId = -1;
					if (secondLinkIdx != -1) {
						idx1 = currentLine.indexOf('"', secondLinkIdx);
						idx2 = currentLine.indexOf('"', idx1 + 1);
						String secIDString = currentLine.substring(idx1 + 1, idx2);
						secondLinkId = Integer.parseInt(secIDString);
					}
					for (Integer linkId : linkIDs) {
						if (currentLinkId == linkId || secondLinkId == linkId) {
							disco.logger.info(countLines + ": " + currentLine);
							print = true;
							// A self-closing element is complete on this line, so nothing further
							// is logged. Otherwise the tag name runs from '<' to the first space;
							// for example, "<connection firstLinkPvid=..." gives "connection".
							if (currentLine.trim().endsWith(closingBracket)) {
							        openingTag = null;
							        print = false;
								continue;
							}
							idx1 = currentLine.indexOf('<') + 1;
							idx2 = currentLine.indexOf(' ', idx1);
							openingTag = currentLine.substring(idx1, idx2);
						}
					}
				}
				countLines++;
			}
			disco.logger.info("------------------------------------------------------\n");
			fin.close();
		} catch (IOException ioe) {
			// On a read error the reader is closed, and the error is logged and rethrown. On
			// success, closing fin closes the underlying stream chain.
			if (bufRead != null) bufRead.close();
			disco.logger.error("Cannot parse file " + path + '/' + fileName, ioe);
			throw ioe;
		}
	}

	/**
	 * Discover Cities XML file viewer: logs the XML element starting at the given line.
	 *
	 * @param path path to the XML file
	 * @param fileName name of the XML file
	 * @param lineNumber line number where the feature starts
	 * @param id - Discover Cities transit stop's or access point's id
	 */
	private void parseXML(String path, String fileName, long lineNumber, int id) throws Exception {
		// Locates the file, skips to the recorded start line, and logs lines from there until the
		// end marker derived from the first logged line's tag.
		String currentLine, openingTag, openingBracket, tagNameEnd;
		long lineCounter;
		BufferedReader bufRead;
		InputStream fin;
		try {
			if (path == null) {
				path = disco.diciFilePath;
			}
			if (fileName == null || fileName.length() == 0) {
				throw new Exception ( "Discover Cities XML File name missing");
			}	
			
			File file = null;
			// With several ';'-separated directories, FindFiles.findFilePlain is consulted first,
			// given the first directory, the whole list and dirCache. If the File it names does
			// not exist, each directory is tried in turn.
			if (path.indexOf(';') != -1) {
				if (dirCache == null) dirCache = new HashMap<String, File[]>();
				file = new File(com.velvorix.rdf_psf_lite.util.FindFiles.findFilePlain(
						fileName,
						null, 
						path.split(";")[0],
						path.split(";"),
						dirCache));
				if (false == file.exists()) {
					String[] pathes = path.split(";");
					for (String singlePath : pathes) {
						// do we have that directory?
						file = new File(singlePath, fileName);    
						if (file.exists()) {
							// that path has the file
							break;
						}
					}
				}
			} else {
				// With a single directory, findFilePlain is consulted only when the direct path
				// exists, and its result then replaces that file.
				file = new File(path, fileName);
				if (file.exists()) {
		            if (dirCache == null)
							dirCache = new HashMap<String, File[]>();
					file = new File(com.velvorix.rdf_psf_lite.util.FindFiles.findFilePlain(
							fileName,
							null, 
							path.split(";")[0],
							path.split(";"),
							dirCache));
				}
			}

			if (false == file.exists()) {
				disco.logger.error("Discover Cities XML File has been moved or is not accessible. path=\"" + path + "\" file name=\"" + fileName + "\" file and path combination is invalid" + "\nplease use the Compiler to reset the path.");
				return;
			}

			fin = null;
			if (fileName.toLowerCase().endsWith(".gz")) {
				fin = new java.util.zip.GZIPInputStream(new java.io.BufferedInputStream(new java.io.FileInputStream(file)));
			}
			else {	
				fin = new java.io.BufferedInputStream(new java.io.FileInputStream(file));	
			}	
			bufRead = new BufferedReader(new java.io.InputStreamReader(fin, "UTF-8"));
			
			int idx1, idx2;
			openingTag = null;
			currentLine = null;
			openingBracket = "<";
			tagNameEnd = " ";
			lineCounter = 0;
			// Skips lineNumber - 1 lines, so the next read is the element's first line. For
			// example, lineNumber 120 skips 119 lines and logs that line as 119. A lineNumber of 1
			// or less skips nothing.
			while ( lineCounter < lineNumber - 1) {
				bufRead.readLine();
				lineCounter++;
			}
			disco.logger.info("------------------------------------------------------");
			disco.logger.info(file.getAbsolutePath() + ": \n");
			while ( (currentLine = bufRead.readLine()) != null) {
				disco.logger.info(lineCounter + ": " + currentLine);
				lineCounter++;
				// The tag name on the first logged line runs from its '<' to the next space, or to
				// the end of the line. Prefixed with "/", it becomes the end marker, e.g.
				// "<transitStop id=" ends at the first line containing "/transitStop". If no such
				// line follows, logging runs to the end of the file.
				if (openingTag == null) {
					idx1 = currentLine.indexOf(openingBracket) + 1;
					idx2 = currentLine.indexOf(tagNameEnd, idx1);
					if (idx2 == -1) idx2 = currentLine.length();
					openingTag = currentLine.substring(idx1, idx2);
					openingTag = "/" + openingTag;
				} else {
					if (currentLine.indexOf(openingTag) != -1) {
					       break;
					}
				}
			}
			disco.logger.info("------------------------------------------------------\n");
			fin.close();
			
		} catch (IOException e) {
			// Read errors are logged, shown in an error dialog and rethrown;
			// showDiscoverCitiesContent then logs them once more.
			disco.logger.error(e);
			javax.swing.JOptionPane.showMessageDialog(null, e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
			throw e;
		}
	}

    /**
     * Switches every widget on or off together. Disabling also replaces the title text, and
     * enabling again does not restore it.
     */
    protected void setDICIEnabled(boolean enabled) {
    	jButton_ShowXML.setEnabled(enabled);
    	jLabel_Attributes.setEnabled(enabled);
    	jLabel_DICIId.setEnabled(enabled);
    	jLabel_Name.setEnabled(enabled);
    	jLabel_Title.setEnabled(enabled);
    	jPanel_DICIObject.setEnabled(enabled);
    	jTextField_ID.setEnabled(enabled);
    	if (!enabled)
    		jLabel_Title.setText("Layer uncompiled, please open the Compiler plugin");
     }
    
 }
