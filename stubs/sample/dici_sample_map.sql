-- Sample map database for the stand-in viewer: a few map layers (RDFPL_ tables), the viewer's
-- property table, and the Discover Cities tables filled for them. Paths are relative to the
-- project's root, where the README's commands run.
CREATE TABLE RDF_PROPERTIES (PROP_NAME VARCHAR(255) PRIMARY KEY, PROP_VALUE VARCHAR(4096));
INSERT INTO RDF_PROPERTIES VALUES ('DICI_XML_PATHS', 'stubs/sample');

CREATE TABLE RDFPL_POI (POI_ID INT, FEAT_TYPE INT, FEAT_DESCR VARCHAR(255), NAME VARCHAR(255), LON DOUBLE, LAT DOUBLE);
INSERT INTO RDFPL_POI VALUES
  (1001, 9707, 'Transit Stop', 'Central Station', 13.4000, 52.5200),
  (1002, 9707, 'Transit Stop', 'Market Square', 13.4060, 52.5230),
  (2001, 9708, 'Access Point', 'Central Station North Entrance', 13.4003, 52.5205),
  (2002, 9708, 'Access Point', 'Market Square Entrance', 13.4064, 52.5226);

CREATE TABLE RDFPL_SCHEMATIC_TRANSIT (LINK_ID INT, FEAT_TYPE INT, FEAT_DESCR VARCHAR(255), NAME VARCHAR(255),
  LON1 DOUBLE, LAT1 DOUBLE, LON2 DOUBLE, LAT2 DOUBLE);
INSERT INTO RDFPL_SCHEMATIC_TRANSIT VALUES
  (501, 9710, 'Schematic Transit Link', 'Line 1', 13.4000, 52.5200, 13.4060, 52.5230),
  (502, 9710, 'Schematic Transit Link', 'Line 2', 13.4060, 52.5230, 13.4100, 52.5260);

CREATE TABLE RDFPL_VIRTUAL_CONNECTION_7 (LINK_ID INT, FEAT_TYPE INT, FEAT_DESCR VARCHAR(255), NAME VARCHAR(255),
  LON1 DOUBLE, LAT1 DOUBLE, LON2 DOUBLE, LAT2 DOUBLE);
INSERT INTO RDFPL_VIRTUAL_CONNECTION_7 VALUES
  (701, 9711, 'Virtual Connection', 'Central Station North Entrance', 13.4000, 52.5200, 13.4003, 52.5205),
  (702, 9711, 'Virtual Connection', 'Market Square Entrance', 13.4060, 52.5230, 13.4064, 52.5226);

RUNSCRIPT FROM 'classpath:/com/velvorix/dici/dici_tables.sql';
INSERT INTO DICI_TRANSIT_STOPS (TRANSIT_STOP_ID, NAME, PVID, FILE_NAME, LINE_NUMBER) VALUES
  (1, 'Central Station', 1001, 'dici_sample.xml', 3),
  (2, 'Market Square', 1002, 'dici_sample.xml', 7);
INSERT INTO DICI_ACCESSPOINTS (ACC_POINT_ID, ACC_POINT_PVID, NAME, FILE_NAME, LINE_NUMBER) VALUES
  (1, 2001, 'Central Station North Entrance', 'dici_sample.xml', 12),
  (2, 2002, 'Market Square Entrance', 'dici_sample.xml', 15);
INSERT INTO DICI_VIRT_CONNS VALUES
  (701, 1001, 2001, 'WALKWAY', 'INDOOR', 'N', 'NONE', 'Y', 'BOTH', 'LEVEL', 'dici_sample.xml', 18),
  (702, 1002, 2002, 'STAIRWAY', 'OUTDOOR', 'Y', 'NONE', 'N', 'BOTH', 'UP', 'dici_sample.xml', 21);
INSERT INTO DICI_LINK_ATT VALUES
  (501, 'Y', 'BOTH', 'N', 'LEVEL', 'Y'),
  (502, 'Y', 'LEFT', 'Y', 'UP', 'N');
