/*
 * Turns delimited text into an inbound integration message. The first line names the columns, and
 * each later line becomes an Order or a Resource whose extra columns are typed parameters.
 * configure must run before parse, since it supplies the delimiter, the receiver key and the date
 * pattern that parse and getParameter use. parse splits each line into a column map,
 * createBodyElement picks the element kind and strips reserved columns, and createOrder or
 * createResource turn the rest into parameters through getParameter. Lines that fail are listed by
 * index in an errors parameter, and format is not supported.
 */
package com.weltavex.core.integration.converter.csv;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.PolicyContainer;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.parameter.DateParameter;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.IntegerParameter;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.communication.RSPConnection;
import com.weltavex.core.communication.base.RSPCommunicationMessageState;
import com.weltavex.core.communication.i18n.ConnectionMessages;
import com.weltavex.core.integration.components.AbstractIOConverter;
import com.weltavex.core.integration.i18n.IntegrationException;
import com.weltavex.core.integration.model.DefaultIntegrationMessage;
import com.weltavex.core.integration.model.IntegrationMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class CsvConverter extends AbstractIOConverter {

    /**
     * Connection parameter names read in configure; all three are required.
     */
    public static final String DATE_FORMAT = "dateFormat";

    public static final String RECEIVER_KEY = "receiverKey";

    public static final String DELIMITER = "delimiter";

    private static final Logger logger = Logger.getLogger(CsvConverter.class);

    /**
     * Both Scanner and Pattern treat this as a regular expression, so characters such as | or .
     * must be escaped in the configuration.
     */
    private String delimiter;

    private String receiverKey;

    private String dateFormat;

    /**
     * Message parameter that receives the list of bad line indices when parsing ends with a
     * warning.
     */
    public final static String ERRORS = "errors";

    @Override
    public void configure(RSPConnection connection) {
        super.configure(connection);

        Map params = connection.getParameters();

        delimiter = (String) params.get(DELIMITER);

        // A missing or empty value stops configuration with the exception built by
        // throwInvalidParameter.
        if (delimiter == null || delimiter.isEmpty()) {
            throw ConnectionMessages.throwInvalidParameter(CsvConverter.class, DELIMITER, delimiter);
        }

        receiverKey = (String) params.get(RECEIVER_KEY);

        if (receiverKey == null || receiverKey.isEmpty()) {
            throw ConnectionMessages.throwInvalidParameter(CsvConverter.class, RECEIVER_KEY, receiverKey);
        }

        dateFormat = (String) params.get(DATE_FORMAT);

        if (dateFormat == null || dateFormat.isEmpty()) {
            throw ConnectionMessages.throwInvalidParameter(CsvConverter.class, DATE_FORMAT, dateFormat);
        }

        // Formatting the current date tests the pattern. A pattern SimpleDateFormat rejects is
        // logged and reported as an invalid dateFormat here, rather than failing later during
        // parsing.
        try {
            DateFormat df = new SimpleDateFormat(dateFormat);
            df.format(new Date());
        } catch (Exception e) {
            logger.error(e, e);
            throw ConnectionMessages.throwInvalidParameter(CsvConverter.class, DATE_FORMAT, dateFormat);
        }
    }

    @Override
    public Object format(IntegrationMessage outMsg) {
        // Every call throws, so this converter serves only the inbound direction.
        String errorMessage = "Formatting an IntegrationMessage to a CSV file is currently not supported";
        throw new IntegrationException(errorMessage, "rsp.connection.integration.msg", "msg", errorMessage);
    }

    @Override
    public IntegrationMessage parse(Object inObj) {
        // A String is split into lines first; any other input must already be a List of String
        // lines.
        if (inObj instanceof String) {
            inObj = convertStringToStringList((String) inObj);
        }

        @SuppressWarnings("unchecked")
        List<String> lines = (List<String>) inObj;

        List<IAgentObject> bodyElements = new LinkedList<IAgentObject>();
        List<String> keys = new LinkedList<String>();

        // The first line is the header; input with no lines fails here with
        // IndexOutOfBoundsException, and a header alone yields an empty SUCCESSFUL message.
        String header = lines.get(0).trim();
        logger.info("Column header line: " + header);

        // Trimmed header cells become the column keys in order; a repeated header name makes the
        // later column overwrite the earlier one in each line's map.
        Scanner s = new Scanner(header).useDelimiter(delimiter);

        while (s.hasNext()) {
            keys.add(s.next().trim());
        }

        String badLineStr = "Bad lines in stream: ";

        // The first data line has index 1, and this index is what gets written into the bad line
        // list.
        for (int i = 1; i < lines.size(); i++) {
            String line = lines.get(i);
            logger.info("Parsing line: " + line);
            Scanner sc = new Scanner(line).useDelimiter(delimiter);

            Map<String, String> param = new HashMap<String, String>();
            String key;

            // initialize counter variable
            int count = 0;

            // takes care of adding a nil value if a line starts with the delimiter
            Matcher delimMatcher = Pattern.compile(delimiter).matcher(line);
            // Scanner skips delimiter text before its first token, so without this a line such as
            // ",x,y" would shift x into the first column. Here the first key gets an empty value
            // instead, and counting starts at the second column.
            if (delimMatcher.lookingAt() && delimMatcher.end() > 0) {
                key = keys.get(count);
                param.put(key, "");
                logger.warn("Added null value for key: " + key);
                count++;
            }

            // read the fields until the line or the header columns run out
            while (sc.hasNext() && count < keys.size()) {
                // Values are trimmed; the loop stops once every header column has a value, leaving
                // any extra token for the check below.
                String value = sc.next().trim();
                key = keys.get(count);
                param.put(key, value);
                logger.info("Added field: " + key + " / " + value);
                count++;
            }

            // check for trailing delimiter
            if (keys.size() == count + 1) {
                // Reached whenever exactly one value is short, with or without a trailing
                // delimiter. With header name,type,note and line "x,y," there are two tokens and
                // count is 2, so note is stored as an empty value.
                key = keys.get(count);
                param.put(key, "");
                logger.warn("Added null value for key: " + key);
                count++;
            }

            // A line is accepted only when no tokens remain and every column has a value. Under
            // three columns, x,y,z,w leaves w unread and is bad, and so is a lone x.
            if (!sc.hasNext() && keys.size() <= count) {
                IAgentObject element = createBodyElement(param);
                // createBodyElement returns null for any rejected field, so element errors and
                // field count errors both end up as bad line indices.
                if (element != null) {
                    bodyElements.add(element);
                } else {
                    logger.error("Element creation failed on line: " + line);
                    badLineStr += i + ",";
                }

            } else {
                // field count doesn't match the header
                logger.error("Error parsing line: " + line);
                logger.error(keys.size() + " columns defined in header, but " + count + " values found");
                badLineStr += i + ",";
            }
        }

        // Each parse builds a fresh message with a generated id and carries the configured
        // receiver key into it.
        String uniqueId = "CSVIn" + RSPContainerHelper.getUniqueId();
        String uri = "CSVInbound";
        IntegrationMessage inMsg = new DefaultIntegrationMessage(uniqueId, uri, uri, receiverKey, "CSVOutbound");

        inMsg.setBodyElements(bodyElements);

        if (badLineStr.length() < 22) {
            inMsg.setIntegrationMessageState(RSPCommunicationMessageState.SUCCESSFUL);
        } else {
            inMsg.setParameter(ERRORS, badLineStr);
            inMsg.setIntegrationMessageState(RSPCommunicationMessageState.WARNING);
            inMsg.setIntegrationMessageStateMsg("See parameter 'errors' on this message for a list of the bad lines");
        }

        return inMsg;
    }

    /**
     * readLine splits on \n, \r or \r\n and drops the terminators, and an empty string gives an
     * empty list. On IOException the message quotes at most the first 8192 characters.
     */
    private static Object convertStringToStringList(String aString) {
        try {
            List<String> stringList = new ArrayList<>();
            BufferedReader reader = new BufferedReader(new StringReader(aString));
            String line = null;
            while ((line = reader.readLine()) != null) {
                stringList.add(line);
            }
            return stringList;
        } catch (IOException e) {
            String msg = "There was an exception while parsing string: " + (aString.length() > 8192 ? aString.substring(0, 8192) : aString);
            throw new IntegrationException(msg, "rsp.connection.integration.msg", "msg", msg, e);
        }
    }

    private IAgentObject createBodyElement(Map<String, String> params) {
        Set<String> keys = params.keySet();

        // A missing or empty name or type rejects the line.
        if (!keys.contains("name")
                || params.get("name").length() == 0) {
            logger.error("No 'name' field found");
            return null;
        }

        if (!keys.contains("type")
                || params.get("type").length() == 0) {
            logger.error("No 'type' field found");
            return null;
        }

        String name = params.get("name");
        String type = params.get("type");

        // The prefix only matters when the id column is absent or empty, where it starts the
        // generated id.
        String prefix = params.get("prefix");

        if (prefix == null) {
            prefix = "";
        }

        String id = params.get("id");

        if (id == null
                || id.length() == 0) {
            // No id; make one
            id = prefix + RSPContainerHelper.getUniqueId();
        }

        String elementType = params.get("element_type");

        // remove fields which are not part of the Parameters
        params.remove("name");
        params.remove("type");
        params.remove("id");
        params.remove("prefix");
        params.remove("element_type");

        // Only the exact value Resource selects a Resource; any other or missing element_type
        // produces an Order.
        if (elementType == null || !elementType.equals(Resource.class.getSimpleName())) {
            // working with orders is the default
            String dateStr = params.get("order_date");
            // order_date is read as epoch milliseconds. An unparsable value is logged and the
            // current time is kept, so it does not reject the line.
            long date = System.currentTimeMillis();

            if (dateStr != null) {
                try {
                    date = Long.parseLong(dateStr);
                } catch (NumberFormatException e) {
                    logger.error("Couldn't parse date " + dateStr + " of order: " + name + " / " + type);
                }
            }

            String stateStr = params.get("order_state");
            PlanningState state = PlanningState.CREATED;

            if (stateStr != null) {
                // valueOf throws IllegalArgumentException for an unknown or empty name, and that
                // line is then reported as bad.
                PlanningState ps;
                try {
                    ps = PlanningState.valueOf(stateStr);
                } catch (IllegalArgumentException e) {
                    logger.error("Couldn't parse state " + stateStr + " of order: " + name + " / " + type);
                    return null;
                }
                if (ps != null) {
                    state = ps;
                }
            }

            // These two columns are stripped only on the order path, so on a Resource line they
            // remain and are parsed as ordinary parameters.
            params.remove("order_date");
            params.remove("order_state");

            return createOrder(params, id, name, type, date, state);

        } else {
            // create a resource
            return createResource(params, id, name, type);
        }
    }

    /**
     * Each remaining column becomes a parameter on the order itself, or on its management data for
     * md_ columns. Empty values are skipped with a warning, and the first column getParameter
     * rejects discards the whole order. For example, md_weight_ip with value 5 adds Integer
     * parameter weight = 5 to the management data.
     */
    private Order createOrder(Map<String, String> params, String id, String name, String type, long date, PlanningState state) {
        Order order = new Order(id, name, type);
        order.setDate(date);
        order.setState(state);

        Set<String> keys = params.keySet();

        // The map is a HashMap, so parameters are added in no fixed column order.
        for (String key : keys) {
            String value;
            String realName = key;
            ParameterizedElement paramElement = order;

            if (realName.startsWith("md_")) {
                // param of the Mgmt data
                realName = realName.substring(3);
                paramElement = order.getManagementData();
            }

            value = params.get(key);

            if (value == null || value.length() == 0) {
                logger.warn("No value for Parameter " + realName + " not adding parameter to order " + id);
                continue;
            }

            Parameter<?> param = getParameter(realName, value);

            if (param == null) {
                return null;
            }

            paramElement.addParameter(param);
        }

        return order;
    }

    /**
     * Same per-column rules as createOrder, with gd_ routing to graphics data and bd_ to bounds,
     * as well as md_ to management data.
     */
    private Resource createResource(Map<String, String> params, String id, String name, String type) {
        Resource res = new Resource(id, name, type);
        Set<String> keys = params.keySet();

        for (String key : keys) {
            String value;
            String realName = key;
            ParameterizedElement paramElement = res;

            if (realName.startsWith("md_")) {
                // param of the Mgmt data
                realName = realName.substring(3);
                paramElement = res.getManagementData();
            } else if (realName.startsWith("gd_")) {
                // param of the Graphics data
                realName = realName.substring(3);
                paramElement = res.getGraphicsData();
            } else if (realName.startsWith("bd_")) {
                // param of the Bounds
                realName = realName.substring(3);
                paramElement = res.getBounds();
            }

            value = params.get(key);

            if (value == null || value.length() == 0) {
                logger.warn("No value for Parameter " + realName + " not adding parameter to resource " + id);
                continue;
            }

            Parameter<?> param = getParameter(realName, value);

            if (param == null) {
                return null;
            }

            paramElement.addParameter(param);
        }

        return res;
    }

    private Parameter<?> getParameter(String key, String value) {
        // Every parameter column must end in a three-character type suffix. Example: "weight_ip"
        // becomes name "weight" and display "Weight". A key of three characters or fewer throws
        // inside the try and yields null.
        try {
            String paramName = key.substring(0, key.length() - 3); // remove the last 3 chars to get the parameter name
            String paramDisplayName = Character.toUpperCase(paramName.charAt(0)) + paramName.subSequence(1, paramName.length()).toString();
            // Integer.parseInt and Double.parseDouble are strict, so a value such as 2.5 in an _ip
            // column throws and rejects the element.
            if (key.endsWith("_ip")) {
                int val = Integer.parseInt(value);
                return new IntegerParameter(paramName, paramDisplayName, val);
            } else if (key.endsWith("_fp")) {
                double val = Double.parseDouble(value);
                return new FloatParameter(paramName, paramDisplayName, val);
            } else if (key.endsWith("_dp")) {
                long val;
                // With the exact dateFormat long the value is read as epoch milliseconds.
                // Otherwise a new SimpleDateFormat with the configured pattern is built for each
                // value.
                if (dateFormat.equals("long")) {
                    val = Long.parseLong(value);
                } else {
                    Date d = new SimpleDateFormat(dateFormat).parse(value);
                    val = d.getTime();
                }
                return new DateParameter(paramName, paramDisplayName, val);
            } else {
                // Any other suffix still loses its last three characters, so color_sp becomes a
                // string parameter named color holding the raw value.
                return new StringParameter(paramName, paramDisplayName, value);
            }
        } catch (Exception e) {
            // Any parse failure, including a bad date, is logged and returned as null, which
            // rejects the element in createOrder or createResource.
            logger.error(e, e);
            return null;
        }
    }
}
