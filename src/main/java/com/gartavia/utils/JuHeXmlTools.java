package com.gartavia.utils;

import android.content.Context;
import android.util.Log;

import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class JuHeXmlTools {

    /**
     * The text of the first element named key in the asset fileName; null when the asset or the
     * element is missing.
     */
    public static String readXmlMsg(Context context, String fileName, String key) {
        try {
            InputStream is = context.getAssets().open(fileName);
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is)
                    .getElementsByTagName(key);
            is.close();
            return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
        } catch (Exception e) {
            Log.e("JuHeXmlTools", "readXmlMsg " + fileName + " " + key + ": " + e);
            return null;
        }
    }
}
