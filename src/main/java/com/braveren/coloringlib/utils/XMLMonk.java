/*
 * Converts the zones document to and from a list of ColorGroup. Reading uses a pull parser: each
 * color tag starts a new group, and each zone tag adds a Zone to the most recent group. Writing
 * produces the same shape, so a written file can be read back. Only a colored="true" attribute
 * counts, and writing emits it only for coloured zones.
 */
package com.braveren.coloringlib.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.Xml;

import com.braveren.coloringlib.model.ColorGroup;
import com.braveren.coloringlib.model.Zone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Reads and writes the zones document: &lt;zones&gt;&lt;color value="#RRGGBB"&gt;&lt;zone x y colored/&gt;.
 */
public class XMLMonk {
    private static final String TAG = XMLMonk.class.getSimpleName();

    public ArrayList<ColorGroup> readXML(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser detect it from the document.
        parser.setInput(in, null);
        ArrayList<ColorGroup> groups = new ArrayList<>();
        // Walks every parser event up to the end of the document and handles only start tags;
        // nesting depth is not checked.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if ("color".equals(parser.getName())) {
                // The value must be a colour string that Color.parseColor accepts, such as
                // "#RRGGBB". A missing or malformed value throws and ends the read.
                groups.add(new ColorGroup(Color.parseColor(parser.getAttributeValue(null, "value"))));
            } else if ("zone".equals(parser.getName())) {
                // A zone goes into the last group read, so every zone must come after a color tag;
                // otherwise the get fails on an empty list. A missing or non-numeric x or y throws
                // NumberFormatException.
                groups.get(groups.size() - 1).getZones().add(new Zone(
                        Integer.parseInt(parser.getAttributeValue(null, "x")),
                        Integer.parseInt(parser.getAttributeValue(null, "y")),
                        "true".equals(parser.getAttributeValue(null, "colored"))));
            }
        }
        return groups;
    }

    /**
     * Writes the groups to the private file fileName; rootTag null means "zones". Returns false
     * when it could not be written.
     */
    public boolean writeXML(Context context, String fileName, String rootTag, ArrayList<ColorGroup> groups) {
        String root = rootTag == null ? "zones" : rootTag;
        // MODE_PRIVATE replaces any existing file of that name, and try-with-resources closes the
        // stream on every path.
        try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(out, "UTF-8");
            xml.startDocument("UTF-8", null);
            xml.startTag(null, root);
            for (ColorGroup group : groups) {
                xml.startTag(null, "color");
                // Masking drops alpha, so 0xFF112233 is written as "#112233". Any transparency is
                // lost on the round trip.
                xml.attribute(null, "value", String.format("#%06X", group.getColor() & 0xFFFFFF));
                for (Zone zone : group.getZones()) {
                    xml.startTag(null, "zone");
                    xml.attribute(null, "x", String.valueOf(zone.getX()));
                    xml.attribute(null, "y", String.valueOf(zone.getY()));
                    // colored is written only when true, since readXML treats a missing attribute
                    // as false.
                    if (zone.isColored()) {
                        xml.attribute(null, "colored", "true");
                    }
                    xml.endTag(null, "zone");
                }
                xml.endTag(null, "color");
            }
            xml.endTag(null, root);
            xml.endDocument();
            // If closing the stream fails after this, the catch still runs and the method returns
            // false.
            return true;
        } catch (Exception e) {
            Log.e(TAG, "writeXML " + fileName, e);
            return false;
        }
    }
}
