/*
 * Reads this build's partner name and hex id from a bundled asset file and caches them in static
 * fields on first use. It also decides availability for a given number by matching entries in a
 * manifest meta-data string against that id. The getters load lazily while partnerId is -1.
 * Because -1 is also what remains when the file is unreadable or malformed, every later getter
 * call retries the load.
 */
package com.car.record.support.manager;

import android.content.Context;
import android.content.pm.PackageManager;

import com.car.record.framework.logging.Logger;
import com.car.record.support.util.StringEx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Locale;

public class PartnerManager {
    private static final Logger logger = Logger.getLogger(PartnerManager.class);
    
    public static final int NO_PARTNER = 0;

    private static String excludeCompConfig;
    /**
     * -1 marks "not loaded"; loadPartnerInfo replaces it with the id parsed from the file.
     */
    public static int partnerId = -1;
    public static String partnerName = null;

    public static int getPartnerId(Context context) {
    	if (partnerId == -1) loadPartnerInfo(context);
        return partnerId;
    }
    
    public static String getPartnerName(Context context) {
    	if(partnerId == -1) loadPartnerInfo(context);
    	return partnerName;
    }

    public static boolean isAvailable(Context context, int partner) {
        return isAvailable(context, partner, false);
    }

    /**
     * Returns the available argument when the meta-data lists the current partner id under this
     * number, and its inverse otherwise, so the two-argument form gives false for a listed partner
     * and true for any other.
     */
    public static boolean isAvailable(Context context, int partner, boolean available) {
        try {
            // Looked up again on each call until a non-empty value has been cached.
            if(StringEx.isEmpty(excludeCompConfig)) {
                excludeCompConfig = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA).metaData
                        .getString("exclude_comp_by_channel_partnerid");
            }

            if (!StringEx.isEmpty(excludeCompConfig)) {
                for (String partnerStr : excludeCompConfig.split(";")) {
                    // Upper-casing lets lower-case hex digits and a "0x" prefix in the config
                    // match the upper-case form built below.
                    partnerStr = partnerStr.toUpperCase(Locale.US);

                    // An entry matches when it starts with "{partner:" and one of the ids after the
                    // colon is this build's partner id as upper-case hex. For partner 3 with id 26,
                    // "{3:0X1A}" matches because 26 is "1A"; id 1 or 0xA does not.
                    if (partnerStr.startsWith("{" + partner + ":")
                        && Arrays.asList(partnerStr.substring(partnerStr.indexOf(':') + 1).split("[^0-9A-Z]+"))
                        .contains("0X" + Integer.toHexString(getPartnerId(context)).toUpperCase(Locale.US)))
                    {
                        return available;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            logger.error(e);
        }

        // Reached when no entry matches, when the config is empty, or when the package lookup
        // fails.
        return !available;
    }


    /**
     * &#x52a0;&#x8f7d;&#x5408;&#x4f5c;&#x65b9;&#x4fe1;&#x606f;
     */
    public static void loadPartnerInfo(Context context) {

        InputStream is = null;
        BufferedReader reader = null;
        try {

            is = context.getAssets().open("appconfig/PartnerInfo.txt");
            reader = new BufferedReader(new InputStreamReader(is));

            // Only the first line is read; it must be a name, a comma, then the id.
            String line = reader.readLine();
            String[] partnerInfo = line.split(",");
            
            // One field or more than two leaves both statics unchanged; split drops trailing empty
            // fields, so "name," counts as one field.
            if(partnerInfo==null||partnerInfo.length!=2){               
                return;
            }

            partnerName = partnerInfo[0];
            
            if (partnerInfo[1]!=null&&(!partnerInfo[1].equals(""))) {
                String partner = partnerInfo[1].toUpperCase(Locale.US);
                // The id is read as hex after "0X": "name,0x1A" gives 26. Without the prefix,
                // indexOf returns -1 and parsing starts at index 1, so "1A" reads as A, which is
                // 10.
                partnerId = Integer.parseInt(partner.substring(partner.indexOf("0X") + 2), 16);
            }

        } catch (IOException e) {
            logger.error(e);
        } finally {
            // Each close is guarded on its own, so an error closing one does not skip the other.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    logger.error(e);
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    logger.error(e);
                }
            }
        }
    }

}
