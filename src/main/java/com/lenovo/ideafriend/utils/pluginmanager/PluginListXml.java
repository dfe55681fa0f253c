/*
 * Converts a list of plugin brief infos to and from an XML string. getPluginBriefListXml writes a
 * plugins root with one plugin element per info. parsePluginBriefInfos reads every plugin element
 * back into a new info, so a list keeps its order through a round trip.
 */
package com.lenovo.ideafriend.utils.pluginmanager;

import android.text.TextUtils;
import android.util.Xml;

import com.lenovo.pluginframework.PluginBriefInfo;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The stored plugin list: one <plugin> element a plugin, its brief info as attributes, in list
 * order.
 */
public class PluginListXml {
    private static final String TAG_LIST = "plugins";
    private static final String TAG_PLUGIN = "plugin";
    private static final String ATTR_SERVER = "isServer";
    private static final String ATTR_SUS_KEY = "susKey";
    private static final String ATTR_PKG_NAME = "pkgName";
    private static final String ATTR_APP_NAME = "appName";
    private static final String ATTR_DESCRIPTION = "description";

    /**
     * Returns an empty list for empty text.
     */
    public static ArrayList<PluginBriefInfo> parsePluginBriefInfos(String xml)
            throws XmlPullParserException, IOException {
        ArrayList<PluginBriefInfo> infos = new ArrayList<PluginBriefInfo>();
        // Null also counts as empty, so no parser is created.
        if (TextUtils.isEmpty(xml)) {
            return infos;
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // Every plugin start tag is counted wherever it sits; the name of the root element is not
        // checked.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && TAG_PLUGIN.equals(parser.getName())) {
                // An absent attribute reads as null, and an isServer that is missing or anything
                // other than "true" parses as false.
                infos.add(new PluginBriefInfo(
                        Boolean.parseBoolean(parser.getAttributeValue(null, ATTR_SERVER)),
                        parser.getAttributeValue(null, ATTR_SUS_KEY),
                        parser.getAttributeValue(null, ATTR_PKG_NAME),
                        parser.getAttributeValue(null, ATTR_APP_NAME),
                        parser.getAttributeValue(null, ATTR_DESCRIPTION)));
            }
        }
        return infos;
    }

    public static String getPluginBriefListXml(List<PluginBriefInfo> infos) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        // Writes an XML declaration with UTF-8 encoding and standalone set to yes.
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, TAG_LIST);
        for (PluginBriefInfo info : infos) {
            serializer.startTag(null, TAG_PLUGIN);
            // isServer is always written, as true or false.
            serializer.attribute(null, ATTR_SERVER, String.valueOf(info.isServer));
            attribute(serializer, ATTR_SUS_KEY, info.susKey);
            attribute(serializer, ATTR_PKG_NAME, info.pkgName);
            attribute(serializer, ATTR_APP_NAME, info.appName);
            attribute(serializer, ATTR_DESCRIPTION, info.description);
            serializer.endTag(null, TAG_PLUGIN);
        }
        // An empty list still produces a plugins root element, which parses back to an empty list.
        serializer.endTag(null, TAG_LIST);
        serializer.endDocument();
        return writer.toString();
    }

    /**
     * Skips null values, so a null field leaves its attribute out and parses back as null, e.g. an
     * info with no description comes back with a null description.
     */
    private static void attribute(XmlSerializer serializer, String name, String value) throws IOException {
        if (value != null) {
            serializer.attribute(null, name, value);
        }
    }
}
