package com.weltavex.core.base.formula;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.parameter.IntegerParameter;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringListParameter;
import com.weltavex.core.helper.ISO8601FormatFactory;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * An instance of this formula will generate one or more the transaction number defined by
 * $number_of_item parameter. When a thirteenth argument is given the date passed in is used
 * to generate the transaction number, otherwise the current system date is used.
 *
 *
 */

public class GenerateTransactionNumber extends CalculationFormula {

    // Version for serialization
    private static final long serialVersionUID = 1L;


    /** Logger for this class */
    protected static Logger   logger           = Logger.getLogger(GenerateTransactionNumber.class);

    /**
     * A single static lock guards every sequence in sequenceMap for all instances.
     */
    private static Integer mutex= new Integer(0);

   /**
    * Counters are kept only in memory, keyed by sequence name and shared by all instances. A
    * sequence missing from the map restarts from its start value or from 0.
    */
   private static HashMap<String, AtomicLong> sequenceMap = new HashMap<String, AtomicLong>();

   /**
    * The tokens are compiled as regular expressions in replacePattern. "<" and ">" match
    * literally.
    */
   public static String TOKEN_PREFIX="<pr>";
   public static String TOKEN_DATE="<dt>";
   public static String TOKEN_SUFFIX="<su>";
   public static String TOKEN_NUMBER="<no>";
    /**
     * Evaluate the formula.
     */
    @Override
    public Parameter<?> evaluate() throws RSPException {

        List<String> finalList = null;
        String resource_name_id = "";
        String pr_name_id = "";
        String dt_name_id = "";
        String su_name_id = "";

        String template_name_id = "";
        String start_value_name_id =  "";
        long   start_value = 0L;
        String start_date_name_id =  "";
        long   start_date = 0L;

        String step_name_id =  "";
        long   step_value = 0L;
        String number_format_name_id =  "";
        String number_format = "";
        String sequence_name_id =  "";
        String number_of_item_name_id = "";
        String pr_name_value="";
        String dt_name_value="";
        String su_name_value="";
        String template_value="";
        String start_date_value= "";
        String sequence_name_value="";
        long   step_name_value=0L;
        String []number_of_item_name_value_array = null;
        String []tran_no_array = null;
        String batch_date_value =  "";
        long   batch_date = 0L;

        // Argument order: resource, prefix, date format, suffix, template, start value, start
        // date, step, number format, sequence name, batch date, number of items. A thirteenth
        // entry switches to the batch date. Any count other than 13 uses the system date.
        String args[] = this.argument.split(",");

        // If the number of arguments are less than 12, exception will be thrown
        if (args.length < 12) {
            throw new RSPException("Number of arguments should be twelve",
                    "no.of.argument.mismatch");
        }

        // Parse the arguments
        resource_name_id           = args[0].trim();
        pr_name_id                 = args[1].trim();
        dt_name_id                 = args[2].trim();
        su_name_id                 = args[3].trim();

        template_name_id           = args[4].trim();
        start_value_name_id        = args[5].trim();
        start_date_name_id         = args[6].trim();
        step_name_id               = args[7].trim();
        number_format_name_id      = args[8].trim();
        sequence_name_id           = args[9].trim();
        batch_date_value           = args[10].trim();
        number_of_item_name_id     = args[11].trim();

        if (resource_name_id.startsWith("$")) {
            resource_name_id = getKeyFromParameter(resource_name_id);
        }

        //check if the BO is being accepted. If so, generate the transaction number
        int oStatus = 0;
        // The element must be a WorkflowElement with an IntegerParameter "status". Numbers are
        // generated only when it is 0; otherwise the result holds a null list.
        oStatus=((IntegerParameter)((WorkflowElement)this.getElement()).getParameterBy("status")).getValue().intValue();
        if (oStatus == 0){

        Resource resource = RSPContainerHelper.getResourceMap(true).getEntryBy(resource_name_id);

        pr_name_value = resource.getParameterBy(pr_name_id).getValueAsString();
        dt_name_value = resource.getParameterBy(dt_name_id).getValueAsString();
        su_name_value = resource.getParameterBy(su_name_id).getValueAsString();
        template_value= resource.getParameterBy(template_name_id).getValueAsString();
        // The start value and the step must parse as long.
        start_value   = Long.parseLong(resource.getParameterBy(start_value_name_id).getValueAsString());
        start_date_value   = resource.getParameterBy(start_date_name_id).getValueAsString();
        start_date         = ISO8601FormatFactory.getInstance().getDateFormat().parse(start_date_value);
        step_name_value   = Long.parseLong(resource.getParameterBy(step_name_id).getValueAsString());

        number_format = resource.getParameterBy(number_format_name_id).getValueAsString();
        sequence_name_value = resource.getParameterBy(sequence_name_id).getValueAsString();

        // The batch date is parsed even for on-line runs, so args[10] must always resolve to a
        // valid ISO 8601 date.
        if (batch_date_value.startsWith("$")) {
            batch_date_value = getKeyFromParameter(batch_date_value);
        }

        batch_date         = ISO8601FormatFactory.getInstance().getDateFormat().parse(batch_date_value);

        // Through "$" the value may be a comma-separated list of counts, e.g. "2,0,1", giving one
        // output entry per count. A literal argument cannot contain commas, because the argument
        // was already split on them.
        if (number_of_item_name_id.startsWith("$")) {  // For batch, array of number of item is passed in.
        number_of_item_name_id = getKeyFromParameter(number_of_item_name_id );
        }

        number_of_item_name_value_array = number_of_item_name_id.split(",");
        tran_no_array = new String[number_of_item_name_value_array.length];

        //generate the prefix
        String tn = replacePattern(template_value,TOKEN_PREFIX,pr_name_value);

        if(args.length == 13) {   //if it's a batch run use the date passed in
            tn = replacePattern(tn,TOKEN_DATE,getBatchRunDate(dt_name_value,batch_date));
        } else {                   //if it's on-line use the system date
            tn = replacePattern(tn,TOKEN_DATE,getCurrentDate(dt_name_value));
        }


        tn = replacePattern(tn,TOKEN_SUFFIX,su_name_value);

        int temp_num;
        //loop through the num_of_item_value array
        for (int i=0; i < number_of_item_name_value_array.length; i++){
        // Only the exact string "0" yields "0". A count such as "00" or a negative count skips the
        // loop and leaves the entry null.
        if (!number_of_item_name_value_array[i].equals("0")){  //if it's not 0 generate a transaction number
           temp_num = Integer.parseInt(number_of_item_name_value_array[i]);
           for (int j=0; j<temp_num; j++){
          // Several numbers for one entry are joined with ";". A count of 3 gives "T1;T2;T3".
          if (j==0){
           tran_no_array[i] = replacePattern(tn,TOKEN_NUMBER,getNextTranNo(sequence_name_value, start_value, start_date, batch_date, step_name_value, number_format));
           } else {
           tran_no_array[i] += ";"  + replacePattern(tn,TOKEN_NUMBER,getNextTranNo(sequence_name_value, start_value, start_date, batch_date, step_name_value, number_format));
           }
        }
        } else {
        	tran_no_array[i] = "0";
        }
        }
        // Arrays.asList is a fixed-size view of the array.
        finalList = Arrays.asList(tran_no_array);
        } else {
        	finalList = null;
        }

        StringListParameter param =  new StringListParameter(
                descriptiveParameter.getId(),
                descriptiveParameter.getName(),
                finalList);

        param.setHidden(descriptiveParameter.isHidden());
        param.setUom(descriptiveParameter.getUom());
        param.setInterpretation(descriptiveParameter.getInterpretation());
        param.setSortIndex(descriptiveParameter.getSortIndex());
        param.setParent(this.getElement());

        return param;
    }


    /**
     * Replace regex with the replacement string in text.
     */
    public String replacePattern(String text, String regex, String replacement) {
        // On an invalid pattern the error is printed and null is returned instead of throwing.
        String result = null;
        try{
            Pattern pattern = Pattern.compile (regex);
            Matcher matcher = pattern.matcher(text);
            result          = matcher.replaceAll(Matcher.quoteReplacement(replacement));
        }catch (Exception ex) {
              System.err.println (ex.getMessage());
          }
        return result;
    }


    /**
     * Generate the current date in SimpleDate format.
     */
    private String getCurrentDate(String dateFormat) {
        Date currDate = new Date();
        SimpleDateFormat sdf = null;
        String dDate="";
        // A new SimpleDateFormat per call, using the default time zone and locale.
        sdf = new SimpleDateFormat(dateFormat);
        dDate= sdf.format(currDate);
        return dDate;
    }


    /**
     * Generate the date in SimpleDate format using long date.
     */
    private String getBatchRunDate(String dateFormat, long batch_date) {
        // The batch date is taken as milliseconds since the epoch.
        Date currDate = new Date(batch_date);
        SimpleDateFormat sdf = null;
        String dDate="";
        sdf = new SimpleDateFormat(dateFormat);
        dDate= sdf.format(currDate);
        return dDate;
    }


    /**
     * Format a long into a number. eg. 1 into 00000001 depending on the format passed in
     */
    private String formatNumber(long number, String numFormat){
        DecimalFormat format = new DecimalFormat(numFormat);
        // Higher digits beyond the pattern length are dropped. With "0000", 12345 gives "2345" and
        // 10000 gives "0000", which getNextTranNo then skips.
        format.setMaximumIntegerDigits(numFormat.length());
        return format.format(number);
    }

    /**
     * resetNumbering
     * used to reset the number back to the start_value.
     * @param sequenceName
     */
    public static void resetNumbering(String sequenceName){
        // After removal, the next getNextTranNo call starts the sequence again.
        synchronized (mutex){
            if ( (GenerateTransactionNumber.sequenceMap.get(sequenceName)) != null ) {
                GenerateTransactionNumber.sequenceMap.remove(sequenceName);
            }
         }
    }

    /**
     * Generate the transaction number.
     * @param sequenceName
     * @return
     */
    public String getNextTranNo(String sequenceName, long start_value, long start_date, long batch_date,  long step_value, String numFormat){
        String nextTranNo ="";
        long lng = Long.MIN_VALUE;

        synchronized (mutex){

            //if the number has been generated before use that and add on to it
            if ( (GenerateTransactionNumber.sequenceMap.get(sequenceName)) != null ) {

             // The step is added before the value is used. With start value 100 and step 1, a new
             // sequence yields 101 first when the batch date equals the start date, and 1
             // otherwise.
             lng=(GenerateTransactionNumber.sequenceMap.get(sequenceName)).addAndGet(step_value);
            } else {
             // if batchdate is equal to basedate start at start_value or
             // start from $step_value. E.g. when batch date
             // is different from base date then, add on to the last sequence number
            	if (batch_date == start_date){
             GenerateTransactionNumber.sequenceMap.put(sequenceName,new AtomicLong(start_value));
            	} else {
             GenerateTransactionNumber.sequenceMap.put(sequenceName,new AtomicLong(0L));
            	}
             lng=(GenerateTransactionNumber.sequenceMap.get(sequenceName)).addAndGet(step_value);
            }

         }
        // Formatting happens outside the lock; the value is already reserved in the counter.
        nextTranNo=formatNumber(lng,numFormat);


        //check to ensure the transaction number is not 0, if it does,
        //it has run through max number. Generate the next
        //transaction id instead
        if (Long.parseLong(nextTranNo) == 0L){
        	nextTranNo=getNextTranNo(sequenceName, start_value, start_date, batch_date,  step_value, numFormat);
        }

        return nextTranNo;
    }


    /**
     * Get the last sequence number.
     * @param sequenceName
     * @return
     */
    public static long getLastTranNo( String sequenceName){
        // Long.MIN_VALUE is returned for a sequence that has not been started.
        long lng = Long.MIN_VALUE;

        synchronized (mutex){
            //if the number has been generated before use that and add on to it
            if ( (GenerateTransactionNumber.sequenceMap.get(sequenceName)) != null ) {
             // Reads the counter without advancing it.
             lng=(GenerateTransactionNumber.sequenceMap.get(sequenceName)).longValue();
            }
         }
        return lng;
    }


}
