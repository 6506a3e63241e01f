package com.weltavex.core.base.exception;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The Class MessageFormat.
 *
 */
public class MessageFormat {

    /** The Constant logger. */
    private static final Logger logger = Logger.getLogger(MessageFormat.class);

    /** The properties. */
    private Map<String, String> properties;

    public MessageFormat() {
        // Starts empty; format() returns messages unchanged until a property is added.
        properties = new HashMap<String, String>(5);
    }

    /**
     * Instantiates a new message format.
     *
     * @param key the key
     * @param property the property
     */
    public MessageFormat(String key, String property) {
        if(key == null) {
            throw new NullPointerException("Key is null!");
        }
        if(property == null) {
            throw new NullPointerException("Property is null!");
        }
        properties = new HashMap<String, String>(5);
        addProperty(key, property);
    }

    /**
     * Instantiates a new message format.
     *
     * @param properties the properties
     */
    public MessageFormat(Map<String, String> properties) {
        // The map is held by reference, so later changes to it affect formatting. It may be null;
        // parse() then returns the message as given.
        this.properties = properties;
    }

    /**
     * Format.
     *
     * @param message the message
     * @param map the map
     * @return the string
     */
    public static String format(String message, Map<String, String> map) {
        return new MessageFormat(map).format(message);
    }

    /**
     * Format.
     *
     * @param message the message
     * @param key the key
     * @param property the property
     * @return the string
     */
    public static String format(String message, String key, String property) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, property);

        return new MessageFormat(map).format(message);
    }

    /**
     * Format.
     *
     * @param message the message
     * @param key the key
     * @param property the property
     * @param key2 the key2
     * @param property2 the property2
     * @return the string
     */
    public static String format(String message, String key, String property, String key2, String property2) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, property);
        map.put(key2, property2);

        return new MessageFormat(map).format(message);
    }

    /**
     * Format.
     *
     * @param message the message
     * @return the string
     */
    public String format(String message) {
        return parse(message);
    }

    /**
     * Adds the property.
     *
     * @param key the key
     * @param property the property
     * @return the message format
     */
    public MessageFormat addProperty(String key, String property) {
        // A null or empty key is logged and skipped rather than thrown, so the chained call
        // continues.
        if((key == null) || (key.length() == 0)) {
            UnsupportedOperationException e = new UnsupportedOperationException("Ignoring a property where key is null or empty");
            logger.error(e, e);
        } else {
            // A null value is stored as the text "null".
            properties.put(key, property == null ? "null" : property);
        }
        return this;
    }

    /**
     * Parses the.
     *
     * @param message the message
     * @return the string
     */
    private String parse(String message) {
        // A null message always throws, even when no properties are set.
        if(message == null) {
            throw new NullPointerException("Message is null!");
        }
        // Without a '$' in the message, no substitution is tried.
        if((properties != null) && !properties.isEmpty() && message.indexOf('$') >= 0) {
            // Keys are visited in HashMap order, which is unspecified. If a substituted value
            // contains '$', whether a later key expands it depends on that order.
            for (String key: properties.keySet()) {
                String property = properties.get(key);
                String param = "$" + key;
                // A placeholder at the very end is replaced first, because the check below reads
                // the character after the match. For example, "Id $id" with id=7 becomes "Id 7".
                if(message.endsWith(param)) {
                    message = message.substring(0, message.length() - param.length()) + (property == null ? "(null)" : property);
                }
                int indexOf = message.indexOf(param);
                int len = param.length();
                // Values from a map passed straight in may be null and render as "(null)".
                property = (property == null ? "(null)" : property);
                while(indexOf >= 0) {
                    // A match only counts when it is not followed by a letter or digit, so $id
                    // leaves $idx alone. For example, "$idx, $id." with id=7 becomes "$idx, 7.".
                    if(!Character.isLetter(message.charAt(indexOf + len)) && !Character.isDigit(message.charAt(indexOf + len))) {
                        message = message.substring(0, indexOf) + property + message.substring(indexOf + len, message.length());
                    }
                    // The search resumes one character past the last match, whether or not that
                    // match was replaced.
                    indexOf = message.indexOf(param, indexOf + 1);
                }
            }
            return message;
        }
        return message;
    }
}
