/*
 * Display and parsing helpers for file info. They turn bitrates, picture dimensions, byte counts,
 * durations, timestamps and playback positions into short strings, and parse size and timespan
 * text back into numbers. The English templates in the private static fields feed timeString, and
 * timeSpanString wraps that result with ago or in. MyTimeString falls back to timeSpanString for
 * timestamps outside the current day. showAds decides from the default locale's country alone.
 */
package com.dorritro.android.player.support.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util
{
    // Private members
    // ----------------------------------------------------------------
    private static String util_fileinfo_milliseconds ="%d ms";
    private static String util_fileinfo_seconds ="%d seconds";
    private static String util_fileinfo_minutes ="%d minutes";
    private static String util_fileinfo_hours ="%d hours";
    private static String util_fileinfo_days ="%d days";
    private static String util_fileinfo_months ="%d months";
    private static String util_fileinfo_years ="%d years";
    /**
     * The ago and hence templates wrap a string already produced by timeString, while the others
     * take one %d count.
     */
    private static String util_fileinfo_ago ="%s ago";
    private static String util_fileinfo_hence ="in %s";

    /*-------------------------------------------------------------------------------------
    |   bitrateString() 
    | 
    +-------------------------------------------------------------------------------------*/
    public static String bitrateString(int bitrate)
    {
        // Non-positive rates give an empty string, and every other result starts with a space.
        // Units step at powers of 1024: 1500 rounds to 1Kbps, and 2,000,000 gives 1.9Mbps.
        if (bitrate <= 0)
        {
            return "";
        }
        else if (bitrate < 1024)
        {
            return String.format(" %dbps", bitrate);
        }
        else if (bitrate < 1048576L)
        {
            return String.format(" %dKbps", Math.round(bitrate / 1024.0f));
        }
        else if (bitrate < 1073741824L)
        {
            // With no explicit Locale, the decimal separator follows the default locale.
            return String.format(" %.1fMbps", bitrate / 1048576.0f);
        }
        else
        {
            return String.format(" %.1fGbps", bitrate / 1073741824.0f);
        }
    }

    /*-------------------------------------------------------------------------------------
    |   picturesizeString()
    | 
    +-------------------------------------------------------------------------------------*/
    public static String picturesizeString(int widthpix ,int heightpix)
    {
    	// Both dimensions must be positive, otherwise the result is empty; 1920 and 1080 give
    	// 1920x1080.
    	if((widthpix > 0) && (heightpix > 0))
    	{
    		return String.format("%dx%d", widthpix,heightpix);
    	}
    	else
    	{
    		return "";
    	}
    	
    }
    
    /*-------------------------------------------------------------------------------------
    |   sizeString() 
    | 
    +-------------------------------------------------------------------------------------*/
    public static String sizeString(long size)
    {
        // Precision depends on the range: whole K below 100K, one decimal M below 10M, whole M
        // below 1G, one decimal G below 1024G, and E beyond that, computed as size divided by 1024
        // to the fourth power. Example: 5000 gives 5K and 2,000,000 gives 1.9M. Sizes below 1024,
        // negatives included, print as plain numbers.
        if (size < 1024L)
        {
            return String.format("%d", size);
        }
        else if (size < 102400L)
        {
            return String.format("%dK", Math.round(size / 1024.0f));
        }
        else if (size < 10485760L)
        {
            return String.format("%.1fM", size / 1048576.0f);
        }
        else if (size < 1073741824L)
        {
            return String.format("%dM", Math.round(size / 1048576.0f));
        }
        else if (size < 1099511627776L)
        {
            return String.format("%.1fG", size / 1073741824.0f);
        }
        else
        {
            return String.format("%.1fE", size / 1099511627776.0f);
        }
    }

    /*-------------------------------------------------------------------------------------
    |   stringToSize() 
    | 
    +-------------------------------------------------------------------------------------*/
    public static long stringToSize(String timespan) throws ParseException
    {
        // Accepts a number with an optional fraction and a unit of up to two word characters, case
        // ignored: none or b for bytes, k/kb, m/mb, g/gb, and e/eb for 1024 to the fourth power.
        // Example: 1.5kb gives 1536. Any other unit or form raises ParseException, and the cast
        // truncates the result toward zero.
        Pattern      pattern = Pattern.compile("(-?\\d+\\.?\\d*)([\\w]{0,2})", Pattern.CASE_INSENSITIVE);
        Matcher      matcher = pattern.matcher(timespan);
        long         size;

        if (matcher.matches())
        {
            double num =  Double.parseDouble(matcher.group(1));
            String unit = matcher.group(2).toLowerCase();
         
            if (unit.equals("b") || unit.length() == 0)
            {
                size = (long)num;
            }
            else if (unit.equals("k") || unit.equals("kb"))
            {
                size = (long)(num * 1024);
            }
            else if (unit.equals("m") || unit.equals("mb"))
            {
                size = (long)(num * 1048576);
            }
            else if (unit.equals("g") || unit.equals("gb"))
            {
                size = (long)(num * 1073741824);
            }
            else if (unit.equals("e") || unit.equals("eb"))
            {
                size = (long)(num * 1099511627776L);
            }
            else
            {
                throw new ParseException(timespan, 0);
            }
        }
        else
        {
            throw new ParseException(timespan, 0);
        }

        return size;
    }
    
    /**
     * A timestamp on the current calendar day (same year, month and day in the default time zone)
     * shows as HH:mm. Any other timestamp becomes a relative span such as 3 days ago, or in 2
     * hours for a future time.
     */
    public static String MyTimeString(long timeMillis) {
        SimpleDateFormat sip = new SimpleDateFormat("HH:mm");
        Date timeDate = new Date(timeMillis);
        long currentTimeMillis = System.currentTimeMillis();
        Date today = new Date(currentTimeMillis);
        if(sip != null)
        {
        	if (timeDate.getYear() == today.getYear() && timeDate.getMonth() == today.getMonth() && timeDate.getDate() ==today.getDate() )
        	{
        		return sip.format(timeDate).toString();
        	}
        }
        return timeSpanString(currentTimeMillis - timeMillis);
    }
    
    /*-------------------------------------------------------------------------------------
    |   dateTimeString() 
    | 
    +-------------------------------------------------------------------------------------*/
	public static String dateTimeString(long timeMillis) {
		// Formats with Date.toLocaleString, so the output follows the default locale and time
		// zone.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMillis);
		return cal.getTime().toLocaleString();
	}

    public static String timeString(long timeMillis)
    {
        // Picks the largest unit whose threshold the value is under and truncates: 90,000 ms gives
        // 1 minutes. Months count 30 days and years 360 days. A negative value falls into the
        // first branch and prints in ms.
        if (timeMillis < 1000)
        {
            return String.format(util_fileinfo_milliseconds, timeMillis);
        }
        else if (timeMillis < 60 * 1000)
        {
            return String.format(util_fileinfo_seconds, timeMillis / 1000);
        }
        else if (timeMillis < 60 * 60 * 1000)
        {
            return String.format(util_fileinfo_minutes, timeMillis / (60 * 1000));
        }
        else if (timeMillis < 24 * 60 * 60 * 1000)
        {
            return String.format(util_fileinfo_hours, timeMillis / (60 * 60 * 1000));
        }
        else if (timeMillis < 30L * 24 * 60 * 60 * 1000)
        {
            return String.format(util_fileinfo_days, timeMillis / (24 * 60 * 60 * 1000));
        }
        else if (timeMillis < 360L * 24 * 60 * 60 * 1000)
        {
            return String.format(util_fileinfo_months, timeMillis / (30L * 24 * 60 * 60 * 1000));
        }
        else
        {
            return String.format(util_fileinfo_years, timeMillis / (360L * 24 * 60 * 60 * 1000));
        }
    }

    /*-------------------------------------------------------------------------------------
    |   timeSpanString() 
    | 
    +-------------------------------------------------------------------------------------*/
    public static String timeSpanString(long timeMillis)
    {
        // Positive spans lie in the past; a zero or negative span is negated and shown as future,
        // so 0 gives in 0 ms.
        if (timeMillis > 0)
        {
			return String.format(util_fileinfo_ago, timeString(timeMillis));
        }
        else
        {
			return String.format(util_fileinfo_hence, timeString(-timeMillis));
        }        
    }

    /*-------------------------------------------------------------------------------------
    |   timespanToMillis() 
    | 
    +-------------------------------------------------------------------------------------*/
    public static long timespanToMillis(String timespan) throws ParseException
    {
        // A bare number means days, m is 30 days and y is 360 days; 2w gives 1,209,600,000. Any
        // other unit raises ParseException.
        Pattern      pattern = Pattern.compile("(-?\\d+\\.?\\d*)([\\w]{0,1})", Pattern.CASE_INSENSITIVE);
        Matcher      matcher = pattern.matcher(timespan);
        long         millis;

        if (matcher.matches())
        {
            double num =  Double.parseDouble(matcher.group(1));
            String unit = matcher.group(2).toLowerCase();

            if (unit.equals("d") || unit.length() == 0)
            {
                millis = (long)(num * 1e3 * 3600 * 24);
            }
            else if (unit.equals("h"))
            {
                millis = (long)(num * 1e3 * 3600);
            }
            else if (unit.equals("w"))
            {
                millis = (long)(num * 1e3 * 3600 * 24 * 7);
            }
            else if (unit.equals("m"))
            {
                millis = (long)(num * 1e3 * 3600 * 24 * 30);
            }
            else if (unit.equals("y"))
            {
                millis = (long)(num * 1e3 * 3600 * 24 * 360);
            }
            else
            {
                throw new ParseException(timespan, 0);
            }
        }
        else
        {
            throw new ParseException(timespan, 0);
        }

        return millis;
    }

    /*-------------------------------------------------------------------------------------
    |   positionString() 
    | 
    +-------------------------------------------------------------------------------------*/
    public static String positionString(int lastPosition)
    {
        String positionString;
         
        // Non-positive positions give an empty string; larger values are capped at 100, so 150
        // gives 100% and 42 gives 42%.
        if (lastPosition <= 0)
        {
            positionString = "";
        }
        else
        {
            if (lastPosition < 1)
            {
                lastPosition = 1;
            }

            if (lastPosition > 100)
            {
                lastPosition = 100;
            }
            
            positionString = lastPosition + "%";
        }

        return positionString;
    }
	
    /*-------------------------------------------------------------------------------------
    |  showAds()
    | 
    +-------------------------------------------------------------------------------------*/
	public static boolean showAds()
	{
		// Returns false when the default locale's three-letter ISO country code matches one of the
		// listed countries, case ignored, and true for any other code.
		boolean ret = true;		
	    String tmpstring=Locale.getDefault().getISO3Country();
	    if((tmpstring !=null)&&((tmpstring).equalsIgnoreCase("USA")||(tmpstring).equalsIgnoreCase("FRA")||(tmpstring).equalsIgnoreCase("GBR")
	    	||(tmpstring).equalsIgnoreCase("DEU")||(tmpstring).equalsIgnoreCase("JPN")||(tmpstring).equalsIgnoreCase("ITA")
	    	||(tmpstring).equalsIgnoreCase("KOR")||(tmpstring).equalsIgnoreCase("ARE")||(tmpstring).equalsIgnoreCase("CAN")
	    	||(tmpstring).equalsIgnoreCase("AUS")||(tmpstring).equalsIgnoreCase("PRT")||(tmpstring).equalsIgnoreCase("NLD")
	    	||(tmpstring).equalsIgnoreCase("FIN")||(tmpstring).equalsIgnoreCase("ESP")||(tmpstring).equalsIgnoreCase("SGP")
	    	||(tmpstring).equalsIgnoreCase("POL")))
	    	ret = false;
		return ret;	    	
	}

}
