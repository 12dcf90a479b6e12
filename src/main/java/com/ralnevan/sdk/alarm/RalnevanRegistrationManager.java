/*
 * Registers the device with the Ralnevan servers and later refreshes that registration. register
 * builds a JSON body from SdkData, device build info and the telephony carrier, posts it, and on
 * HTTP 200 extracts the server-assigned xid. Only when no xid was stored before does it also start
 * location updates, record a notification metric and schedule metrics work. It then stores the
 * xid, broadcasts SDK_REGISTERED, re-queues tags saved under an old app key and xid, and stores
 * the OS and SDK versions. update posts a smaller body to a URL built from the stored xid and
 * expects HTTP 204; JSON and I/O failures in either are logged and yield false.
 */
package com.ralnevan.sdk.alarm;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ralnevan.sdk.DeliveryChannel;
import com.ralnevan.sdk.Endpoint;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.location.LocationManger;
import com.ralnevan.sdk.metrics.MetricAction;
import com.ralnevan.sdk.metrics.RalnevanMetricsManager;
import com.ralnevan.sdk.queue.TagQueueManger;
import com.ralnevan.sdk.util.HttpHelper;
import com.ralnevan.sdk.util.ISO8601;
import com.ralnevan.sdk.util.Logger;
import com.ralnevan.sdk.wi.AlarmScheduler;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class intended to handle all the registration and update new push channel
 * to the Ralnevan servers
 */
class RalnevanRegistrationManager {

    /**********************/
    /**** Data Members ****/
    /**********************/

    private final static String TAG = "RalnevanRegistrationManager";

    /**
     * Key of the server-assigned identifier in the registration response body; getXidFromResponse
     * reads it and SdkData stores it.
     */
    private static final String XID = "xid";

    /**********************/
    /****    Methods   ****/
    /**********************/

    public static String buildRalnevanRegistrationMsg(Context context) throws JSONException {
        // registration data
        JSONObject registrationData = new JSONObject();
        // Builds the full registration body; installDate is the time this message is built, in ISO
        // 8601 form, not a stored install time.
        registrationData.put("appKey", SdkData.getAppKey(context));
        registrationData.put("installID", SdkData.getDeviceId(context));
        registrationData.put("type", DeliveryChannel.getChannelType());
        registrationData.put("registrationID",
                SdkData.getRegistrationId(context));
        // The offset is the default zone's UTC offset in milliseconds at this instant, so daylight
        // saving is included, e.g. a zone at UTC+2 sends 7200000.
        registrationData.put("offset", java.util.TimeZone.getDefault().getOffset(
                new java.util.Date().getTime()));
        registrationData.put("installDate", ISO8601
                .toString(new java.util.Date()));
        registrationData.put("vOS", Build.VERSION.SDK_INT);
        registrationData.put("model", Build.MODEL);
        registrationData.put("vSDK", "2.6.7.2");

        // The carrier key is added only when the telephony service reports a non-empty operator
        // name, so devices without one send no carrier.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = manager.getNetworkOperatorName();
        if (carrier != null && carrier.length() != 0) {
            registrationData.put("carrier", carrier);
        }
        return registrationData.toString();
    }

    /**
     * Builds the smaller update body; appKey is included only when an old app key is stored and
     * differs from the current one, e.g. old "A" and current "B" send appKey "B" while update
     * still addresses the record by "A" in its URL.
     */
    public static String buildRalnevanUpdateMsg(Context context) throws JSONException {
        // registration data
        JSONObject registrationData = new JSONObject();
        registrationData.put("vSDK", "2.6.7.2");
        registrationData.put("vOS", Build.VERSION.SDK_INT);
        registrationData.put("registrationID",
                SdkData.getRegistrationId(context));
        registrationData.put("offset", java.util.TimeZone.getDefault().getOffset(
                new java.util.Date().getTime()));

        if (SdkData.getOldAppKey(context) != null && !SdkData.getOldAppKey(context).equals(SdkData.getAppKey(context)))
            registrationData.put("appKey", SdkData.getAppKey(context));

        return registrationData.toString();
    }

    /**
     * Parses the response body as JSON and returns its xid string; a malformed body or a missing
     * xid key is logged with the HTTP code and message and gives null, which register treats as a
     * failed registration.
     */
    public static String getXidFromResponse(HttpHelper.Response response, Context context) throws JSONException {
        String xid = null;
        try {
            JSONObject xidJSON = new JSONObject(response.getResponseMessage());
            xid = xidJSON.getString(XID);

        } catch (JSONException jsonEx) {
            Logger.e(
                    "RalnevanRegistrationManagerJSON Exception in reg response: HttpCode:"
                            + response.getHttpResponseCode() + " ,HttpResponseMsg: " + response.getHttpResponseMessage()
                    , jsonEx.getMessage());
        }
        return xid;
    }

    /**
     * Communicate with the server to register a endpoint with the Ralnevan servers.
     */
    public static boolean register(Context context) {
        Logger.i(TAG,
                "---- Attempt to register with Ralnevan servers.");
        try {
            String registrationData = buildRalnevanRegistrationMsg(context);
            Logger.d(TAG, "registrationData= " + registrationData);
            HttpHelper.Response response = HttpHelper.postJson(
                    Endpoint.getInstance().getRegistrationURL(),
                    registrationData);
            Logger.d(TAG, response.getResponseMessage());

            // Status code 200 is successful, anything else is an error.
            if (response.getHttpResponseCode() == 200) {

                String xid = getXidFromResponse(response, context);
                if (xid != null) {
                    // A null or empty stored xid marks the first successful registration, so the
                    // steps inside run only then, while re-registrations just refresh the xid and
                    // repeat the steps after this block.
                    if (SdkData.getXid(context) == null || SdkData.getXid(context).length() == 0) {
                        Logger.d(TAG, "registered successfully with ralnevan servers.");
                        Logger.event(Logger.LogEvent.RALNEVAN_REG, "success",
                                registrationData);
                        if (SdkData.isRepetitiveLocUpdateEnabled(context))
                            LocationManger.startRepeatingUpdate(context);
                        // record whether notifications are enabled at install time
                        if (SdkData.isNotificationEnabled(context)) {
                            // The notification state at first registration is recorded as AINE
                            // when enabled and AIND otherwise, stamped with the current time.
                            RalnevanMetricsManager.addMetric(context, MetricAction.AINE, ISO8601.toString(new java.util.Date()));
                        } else {
                            RalnevanMetricsManager.addMetric(context, MetricAction.AIND, ISO8601.toString(new java.util.Date()));
                        }
                        // Metrics handling is scheduled through AlarmScheduler with a new
                        // MetricsIntentService only on this first registration.
                        AlarmScheduler metricsScheduler = new AlarmScheduler(context);
                        MetricsIntentService metricsIntentService = new MetricsIntentService();
                        metricsScheduler.schedule(metricsIntentService, true, true);
                    }

                    // The xid is stored before the broadcast and tag migration, so anything
                    // reacting to SDK_REGISTERED can already read it from SdkData.
                    Logger.i(TAG, "SDK Registered. XID = " + xid);
                    // Update
                    SdkData.setXid(context, xid);


                    // broad cast the registration broadcast
                    DeliveryChannel.broadcastFeedback(context, "com.ralnevan.sdk.SDK_REGISTERED", null, null);

                    //**** Handle the  set old tags Logic if needed******//
                    if (SdkData.getOldAppKeyForTags(context) != null && SdkData.getOldXIDForTags(context) != null) {
                        // Tags recorded under a previous app key and xid are fetched from the
                        // server and each one is queued as its own ADD_TAG job for the new
                        // registration; a null result from getTags, on request or parse failure,
                        // only logs.
                        ArrayList<String> tags = RalnevanTagManager.getTags(context, SdkData.getOldAppKeyForTags(context), SdkData.getOldXIDForTags(context));
                        if (tags != null) {
                            Logger.i(TAG, "Tags from getTags" + tags.toString());
                            for (String airshipTag : tags) {

                                HashMap<String, String> dataMap = new HashMap<String, String>();
                                dataMap.put("tag", airshipTag);
                                dataMap.put("TAG_ACTION_TYPE", TagIntentService.TagActionType.ADD_TAG.name());
                                new TagQueueManger(context).add(new TagIntentService(), dataMap);
                            }
                        } else Logger.i(TAG, "No Tags....");
                    }
                    //**** End of set tags logic******//

                    // remember the OS and SDK versions this registration was made with
                    SdkData.setLastUpdatedOSVer(context, Build.VERSION.SDK_INT);
                    SdkData.setLastUpdatedSDKVer(context, "2.6.7.2");
                    return true;

                } else {
                    // A 200 response without a readable xid falls through to return false.
                    Log.i(TAG, "Error retrieving XID from the response. Recsudule registration retry with backoff.");
                }

            } else { // Fail to register
                // Any status other than 200, including other 2xx codes, counts as a failed
                // registration here.
                Logger.e(TAG, "---- Error Registering with Ralnevan: " + response.toString());
                if (response != null)
                    Logger.e(TAG, "HTTP CODE=" + response.getHttpResponseCode() + " ,HTTP Response= " + response.getHttpResponseMessage());
            }
        } catch (JSONException e) {
            Logger.e(TAG, "Error while registering with Ralnevan", e);

        } catch (MalformedURLException e) {
            Logger.e(TAG, "Error while registering with Ralnevan. Malformed registration URL.", e);

        } catch (IOException e) {
            Logger.e(TAG, "Error while registering with Ralnevan", e);

        }
        // Reached for every non-200 response, a missing xid, or a caught JSON or I/O exception.
        return false;
    }

    /**
     * Sends a registration update for the stored xid and returns true only on HTTP 204.
     */
    public static boolean update(Context context) {
        Logger.i(TAG,
                "---- Attempt to update registration with ralnevan servers.");

        try {

            String updateData = buildRalnevanUpdateMsg(context);
            // The query addresses the server record by the old app key when one is stored,
            // otherwise by the current key, e.g. with xid "x1" and old key "A" the URL is
            // getUpdateURL() + "x1/update?appKey=A".
            String oldAppKey = (SdkData.getOldAppKey(context) != null) ? SdkData
                            .getOldAppKey(context) :
                    SdkData.getAppKey(context);
            String updateURL = Endpoint.getInstance().getUpdateURL()
                    + SdkData.getXid(context)
                    + "/update?appKey="
                    + oldAppKey;

            Logger.d(TAG, "updateData= " + updateData + " ,and the update url is: " + updateURL);
            HttpHelper.Response response = HttpHelper
                    .postJson(updateURL, updateData);

            // Status code 204 is successful, anything else is an error.

            if (response != null && response.getHttpResponseCode() == 204) {
                Logger.i(TAG, "---- update successfully");
                Logger.event(Logger.LogEvent.RALNEVAN_REG_UPDATE, "success",
                        updateData);
                Logger.d(TAG, "updateData= " + updateData);
                // After a successful update the old key is set to the current one, so the next
                // buildRalnevanUpdateMsg finds them equal and omits appKey, and the next update
                // URL uses the new key.
                if (SdkData.getOldAppKey(context) != null)
                    SdkData.setOldAppKey(context, SdkData.getAppKey(context));

                return true;
            } else { // Fail to register
                // Any status other than 204 is logged as a failure and false is returned.
                Logger.e(TAG, "Error Registering with Ralnevan");
                if (response != null)
                    Logger.e(TAG, "HTTP CODE=" + response.getHttpResponseCode() + " ,HTTP Response= " + response.getHttpResponseMessage());
            }
        } catch (JSONException e) {
            Logger.e(
                    TAG,
                    "Error while updating registration with Ralnevan. The SDK was not able to create update request",
                    e);
        } catch (MalformedURLException e) {
            Logger.e(TAG,
                    "Error while updating registration with Ralnevan. Malformed update URL.", e);

        } catch (IOException e) {
            Logger.e(TAG, "Error while updating registration with Ralnevan", e);

        }

        return false;
    }
}
