/*
 * Line feature between a from-node and a to-node, with string attributes; its ids start at -1 and
 * getType reports the virtual-connection line code.
 */
package com.velvorix.dici;

public class VirtualConnection extends DiscoverCitiesFeature
{
	int virtConnId = -1;
	int frNodeId = -1;
	int toNodeId = -1;
	String type;
	String connLoc;
	String stairs;
	String accRest;
	String streetL;
	String dir;
	String grade;

	protected int getType()
	{
		return DICI_LINE_TYPE_VIRTUALCONNECTION;

	}
}
