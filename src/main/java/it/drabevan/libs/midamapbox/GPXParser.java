/*
 * Pull-parses a GPX stream in one pass, filling the public lists of track segments and waypoints
 * as their elements close. Latitude, longitude, elevation, name and description are kept in locals
 * that each point's start tag resets, so child elements fill them before the end tag builds the
 * LatLng. Repeated parse calls append to the same lists, and the stream is closed even when
 * parsing fails. mergeTracks flattens the segments into a single list.
 */
package it.drabevan.libs.midamapbox;

import android.util.Xml;

import com.mapbox.mapboxsdk.geometry.LatLng;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the track segments and waypoints of a GPX file; a point without elevation has altitude -1.
 */
public class GPXParser {

	public static class Waypoint implements Serializable {
		public LatLng point;
		public String description;
	}

	public List<List<LatLng>> trackPoints = new ArrayList<List<LatLng>>();
	public List<Waypoint> wayPoints = new ArrayList<Waypoint>();

	public void parse(InputStream in) throws XmlPullParserException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			ArrayList<LatLng> segment = null;
			double lat = 0, lon = 0, ele = -1;
			String name = null, desc = null;
			for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
				// Text events have no name; only start and end tags are compared below.
				String tag = parser.getName();
				if (ev == XmlPullParser.START_TAG) {
					if (tag.equals("trkseg")) {
						segment = new ArrayList<LatLng>();
					} else if (tag.equals("trkpt") || tag.equals("wpt")) {
						// A missing or non-numeric lat or lon attribute makes parseDouble throw,
						// which ends the whole parse.
						lat = Double.parseDouble(parser.getAttributeValue(null, "lat"));
						lon = Double.parseDouble(parser.getAttributeValue(null, "lon"));
						ele = -1;
						name = null;
						desc = null;
					} else if (tag.equals("ele")) {
						// nextText consumes the element's text up to its end tag, so the END_TAG
						// events of ele, name and desc never reach this loop.
						ele = Double.parseDouble(parser.nextText().trim());
					} else if (tag.equals("name")) {
						name = parser.nextText().trim();
					} else if (tag.equals("desc")) {
						desc = parser.nextText().trim();
					}
				} else if (ev == XmlPullParser.END_TAG) {
					if (tag.equals("trkseg")) {
						trackPoints.add(segment);
						segment = null;
					} else if (tag.equals("trkpt") && segment != null) {
						segment.add(new LatLng(lat, lon, ele));
					} else if (tag.equals("wpt")) {
						Waypoint wpt = new Waypoint();
						wpt.point = new LatLng(lat, lon, ele);
						// The label prefers name, then desc, then an empty string.
						wpt.description = name != null ? name : desc != null ? desc : "";
						wayPoints.add(wpt);
					}
				}
			}
		} finally {
			in.close();
		}
	}

	public static List<LatLng> mergeTracks(List<List<LatLng>> tracks) {
		ArrayList<LatLng> res = new ArrayList<LatLng>();
		if (tracks != null) {
			for (List<LatLng> track : tracks) {
				// Segments are concatenated in order; a null list of tracks yields an empty list.
				res.addAll(track);
			}
		}
		return res;
	}
}
