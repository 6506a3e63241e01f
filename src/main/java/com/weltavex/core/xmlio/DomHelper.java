/*
 * Static helpers for dom4j trees. They add a collection of elements to a parent, build a slash
 * path from element names up to the root, and look up a child element's text by the last segment
 * of a path, falling back to "subelement" children.
 */
package com.weltavex.core.xmlio;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class DomHelper {
    static final Logger logger = Logger.getLogger(DomHelper.class);

    public static void addTo(Element parent, Collection<Element> collection) {
        if (logger.isDebugEnabled()) {
            logger.debug("collection is " + collection);
        }
        // Null entries are logged and skipped, and the remaining children are still added in
        // iteration order.
        Iterator<Element> it = collection.iterator();
        while (it.hasNext()) {
            Element child = it.next();
            if (child == null) {
                logger.error("child null in collection: " + collection);
            }
            else {
                logger.debug("add child " + child.asXML());
                parent.add(child);
            }
        }
    }

    /**
     * Uses names only, with no positions: an element c inside b inside root a gives "/a/b/c", and
     * siblings with the same name share one path.
     */
    public static String getPath(Element element) {
        List<String> pathAsList = new LinkedList<String>();
        pathAsList.add(element.getName());
        Element parent = element;
        while ((parent = parent.getParent()) != null) {
            pathAsList.add(parent.getName());
        }
        // reverse the list...
        Collections.reverse(pathAsList);
        // ...and concatenate to string
        StringBuilder resultPath = new StringBuilder();
        for (String currElem : pathAsList) {
            resultPath.append("/").append(currElem);
        }
        return resultPath.toString();
    }

    public static String findElementValue(Element configlet, String path) {
        // Only the text after the last slash is used, so "db/url" looks up a direct child named
        // "url" and ignores the rest of the path.
        int lastSlashPos = path.lastIndexOf('/') + 1;

        if (lastSlashPos == -1) {
            throw new UnsupportedOperationException("No slash in path: " + path);
        }

        String elementName = path.substring(lastSlashPos);
        Element propertyElement = configlet.element(elementName);

        // fall back to the "subelement" children
        if (propertyElement == null) {
            // Searches only the direct "subelement" children, in document order, and the first one
            // holding a match wins.
            List<?> subelements = configlet.elements("subelement");
            for (Object current : subelements) {
                propertyElement = ((Element) current).element(elementName);
                if (propertyElement != null) {
                    break;
                }
            }
        }

        // Returns null when neither the direct child nor any subelement child has that name;
        // otherwise returns the element's text.
        if (propertyElement == null) {
            return null;
        }
        return propertyElement.getText();
    }

}
