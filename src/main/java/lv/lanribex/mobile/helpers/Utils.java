/*
 * Static helpers that parse and reformat server date strings, scan a user's Right list, recognise
 * the object-not-found message and validate email addresses.
 */
package lv.lanribex.mobile.helpers;

import android.util.Patterns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lv.lanribex.mobile.models.data.Right;

public class Utils {

    public static final String DATE_FORMAT_GLOBAL = "dd.MM.yyyy";
    public static final String DATE_FORMAT_GLOBAL_TIME = "dd.MM.yyyy HH:mm";

    /**
     * Ignores param and returns the same fixed string every time.
     */
    public static String getDummyValue(Object param){
        return "lv.lanribex.mobapp";
    }

    /**
     * Expects a date-time with a time zone right after the seconds.
     */
    public static Date dateString2Date(String dateString){
        Date date = null;

        try{
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.ENGLISH);
            date = dateFormat.parse(dateString);
        } catch (Exception e){
            // unparseable or missing input yields null
        }

        return date;
    }

    /**
     * Tries the full date-time pattern first, then a bare yyyy-MM-dd date. If both fail, or
     * dateString is null, the input is returned unchanged rather than reformatted.
     */
    public static String dateString2FormatedString(String dateString, String dateFormat){

        Date date = null;

        try{
            date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.ENGLISH).parse(dateString);
        } catch (ParseException e){
            try{
                date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(dateString);
            } catch (ParseException ex){
                return dateString;
            }
        } catch (NullPointerException e){
            return dateString;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        dateString = simpleDateFormat.format(date);

        return dateString;
    }

    public static String dateString2string(String dateString){
        return dateString;
    }

    /**
     * Only the first Right whose action equals serviceName, ignoring case, decides the result.
     * That Right counts as free when it is flagged free or has any expiry; with no match the
     * result is false.
     */
    public static boolean isServiceFree(List<Right> rights, String serviceName){
        boolean service = false;

        for (Right right : rights){
            if (right.getAction().equalsIgnoreCase(serviceName)){
                service = right.getIsFree() || (right.getExpires() != null);
                break;
            }
        }

        return service;
    }

    /**
     * Returns true as soon as any Right accepts the controller, action and type; an empty list
     * gives false.
     */
    public static boolean checkRight(List<Right> rights, String controller, String action, String type){
        boolean result = false;

        for (Right right : rights){
            if (right.isRightForUser(controller, action, type)){
                result = true;
                break;
            }
        }

        return result;
    }

    public static boolean checkObjectNotFoundMessage(String message){
        // Matches the Latvian or English wording exactly; null gives false.
        return "Objekts nav atrasts!".equals(message) || "Object not found!".equals(message);
    }

    public final static boolean isValidEmail(String target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

}
