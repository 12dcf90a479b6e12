/*
 * Sends tag changes for the registered xid to the tagging endpoint and reads tags back.
 * getTagString encodes tag arrays into a query suffix, and addTag, setTag and unTag append their
 * tag string after the appKey parameter. addTag and setTag share sendTagsToServer, which differs
 * only in the action prefix of the path. Tag changes report success as a boolean, true only for
 * HTTP 204, while getTags returns the parsed list or null.
 */
package com.ralnevan.sdk.alarm;

import android.content.Context;

import com.ralnevan.sdk.Endpoint;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.queue.RegistrationQueueManger;
import com.ralnevan.sdk.util.HttpHelper;
import com.ralnevan.sdk.util.Logger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RalnevanTagManager {

    private static final String TAG = "RalnevanTagManager";

    /**
     * Form-encodes each tag into its own tag parameter with the platform default charset, e.g.
     * {"red", "a b"} gives "&tag=red&tag=a+b"; a null or empty array gives a single empty "&tag="
     * so the query still carries the parameter.
     */
    public static String getTagString(String[] tags) {
        String queryString = "";
        if (tags == null || tags.length == 0) {
            return "&tag=";
        }

        for (String tag : tags) {
            queryString += "&tag=" + URLEncoder.encode(tag);
        }
        return queryString;
    }

    public static boolean addTag(Context applicationContext,
                                 final String tags) {
        return sendTagsToServer(applicationContext, tags, "add");
    }

    /**
     * Reads the tags stored under a given app key and xid, which register uses for an old
     * registration; a 200 or 204 body must be a JSON object whose "tags" value parses as a JSON
     * array, and any other status or any exception, such as an empty 204 body failing to parse,
     * gives null.
     */
    public static ArrayList<String> getTags(Context applicationContext,
                                            String oldAppKey, String xid) {
        ArrayList<String> tags;
        String tagApi = Endpoint.getInstance().getTaggingURL() + xid
                + "/tags?appKey=" + oldAppKey;
        Logger.d(TAG, "getTags query: " + tagApi);
        try {

            HttpHelper.Response response = HttpHelper
                    .get(tagApi);
            // Status code 200/204 is successful, anything else is an error.

            Logger.i(TAG, "Get Tags response: " + response.toString());

            if (response.getHttpResponseCode() == 200 || response.getHttpResponseCode() == 204) {
                String result = response.getResponseMessage();
                JSONObject json = new JSONObject(result);
                JSONArray array = new JSONArray(json.getString("tags"));
                tags = new ArrayList<String>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++)
                        tags.add(array.get(i).toString());
                    return tags;
                }


            }


        } catch (Exception e) {
            Logger.e(TAG, "Get tags failed: ", e);

        }

        return null;
    }

    /**
     * True when the registration queue holds no elements; unTag uses it to refuse, returning
     * false, while an update is still pending.
     */
    static boolean isUpdateQueueEmpty(Context context) {
        int updateQueueCount = RegistrationQueueManger.getRegistrationQueue(context).elementCount();
        return (updateQueueCount < 1);
    }

    public static boolean unTag(Context applicationContext,
                                String tags) {
        if (!RalnevanTagManager.isUpdateQueueEmpty(applicationContext)) {
            Logger.i(TAG, "||||| unTag failed update in progress |||||");
            return false;
        }
        boolean result = false;

        // A missing xid or empty tag string returns false without sending a request.
        if (SdkData.getXid(applicationContext) == null || tags.length() <= 0)
            return false;

        // The tag string is appended directly after the appKey value, so it must start with "&",
        // as getTagString output does, to form separate parameters.
        String tagApi = Endpoint.getInstance().getTaggingURL()
                + SdkData.getXid(applicationContext) + "/untag?appKey="
                + SdkData.getAppKey(applicationContext)
                + tags;

        Logger.d(TAG, "unTag query: " + tagApi);
        try {
            HttpHelper.Response response = HttpHelper
                    .post(tagApi);
            // Status code 204 is successful, anything else is an error.
            if (response.getHttpResponseCode() == 204) {
                Logger.d(TAG, "unTag Succeed");
                result = true;
            }
        } catch (MalformedURLException e) {
            Logger.e(TAG, "UnTag failed", e);

        } catch (IOException e) {
            Logger.e(TAG, "UnTag failed", e);

        }
        return result;
    }

    /**
     * Posts to the tagging URL plus xid, "/" and action followed by "tag", so "add" reaches addtag
     * and "set" reaches settag; a missing xid or empty tags skips the request, and only HTTP 204
     * counts as success.
     */
    private static boolean sendTagsToServer(Context applicationContext, final String tags, String action) {
        if (SdkData.getXid(applicationContext) == null || tags.length() <= 0)
            return false;

        String xid = SdkData.getXid(applicationContext);
        String appKey = SdkData.getAppKey(applicationContext);
        try {
            Logger.d(TAG, action + " tag/s = " + tags + " with xid = " + SdkData.getXid(applicationContext) + " and appKey " + appKey);
            String tagApi = Endpoint.getInstance().getTaggingURL() + xid + "/"
                    + action + "tag?appKey=" + appKey
                    + tags;
            Logger.d(TAG, "Tag query: " + tagApi);
            HttpHelper.Response response = HttpHelper.post(tagApi);
            Logger.d(TAG, "Response from add tag is : " + response.toString());
            if (response.getHttpResponseCode() == 204)
                return true;
        } catch (MalformedURLException e) {
            Logger.e(TAG, action + " Tag failed", e);

        } catch (IOException e) {
            Logger.e(TAG, action + "Tag failed", e);

        }
        return false;
    }


    public static boolean setTag(Context applicationContext,
                                 final String tags) {
        return sendTagsToServer(applicationContext, tags, "set");
    }
}
