/*
 * Wraps an Android Bundle of push-notification data, built either from an existing Bundle or from
 * an FCM RemoteMessage whose data map and collapse key are copied into a new Bundle. The
 * constructor parses two JSON strings from the bundle, the payload and the actions, once and
 * caches them. The payload getters and getActionLink read those cached objects, while the other
 * getters read the bundle each time. Integer notification and action IDs are derived by hashing
 * strings taken from the bundle.
 */
package com.belmefen.sdk

import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.belmefen.sdk.internal.core.SdkAccess
import com.belmefen.sdk.model.ActionTapped
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

class NotificationBundle {
    val bundle: Bundle
    var remoteInputBundle: Bundle? = null
    /**
     * Parsed only in the constructor, so later edits to the bundle's payload string are not
     * reflected here.
     */
    private val payloadJson: JSONObject?
    private val actionsJson: JSONObject?

    /**
     * Parses the JSON object stored in the bundle under the given key.
     */
    private fun parseJson(key: String): JSONObject? {
        // A missing, non-string, empty or malformed value all yield null, because the
        // JSONException is swallowed rather than rethrown.
        return try {
            val jsonPayload = bundle.getString(key)
            if (jsonPayload?.isNotEmpty() == true) {
                JSONObject(jsonPayload)
            } else {
                null
            }
        } catch (e: JSONException) {
            null
        }
    }

    /**
     * The notification ID.
     */
    val notificationId: String?
        get() = bundle.getString(EXTRA_NOTIFICATION_ID)

    /**
     * The flag indicating if the notification contains a deep link.
     * @return `True` if the notification contains a URL.
     */
    val isDeepLinkNotification: Boolean
        get() = bundle.containsKey(BUNDLE_KEY_DEEP_LINK)

    /**
     * Retrieves the deep link URL from the notification bundle.
     */
    val deepLink: String?
        get() = bundle.getString(BUNDLE_KEY_DEEP_LINK)

    /**
     * The message ID from the payload.
     */
    val messageIdFromPayload: String?
        get() = payloadJson?.let { getJsonString(BUNDLE_KEY_PAYLOAD_MID, it) }

    /**
     * The notification title.
     */
    val title: String?
        get() = bundle.getString(BUNDLE_KEY_TITLE)

    /**
     * The notification alert.
     */
    val alert: String?
        get() = bundle.getString(BUNDLE_KEY_ALERT)

    /**
     * The notification badge.
     */
    val badge: String?
        get() = bundle.getString(BUNDLE_KEY_BADGE)

    /**
     * The notification video.
     */
    val videoUrlFromPayload: String?
        get() = payloadJson?.let { getJsonString(BUNDLE_KEY_PAYLOAD_VIDEO, it) }

    /**
     * The notification image.
     */
    val imageUrlFromPayload: String?
        get() = payloadJson?.let { getJsonString(BUNDLE_KEY_PAYLOAD_IMAGE, it) }

    /**
     * Returns the notification sound setting.
     *
     */
    fun getSound(defaultValue: String?): String? {
        return bundle.getString(BUNDLE_KEY_SOUND, defaultValue)
    }

    /**
     * Returns the Android channel ID for this notification or null if it cannot be determined.
     */
    val channelId: String?
        get() = bundle.getString(BUNDLE_KEY_CHANNEL_ID)

    fun getActionLink(actionTapped: ActionTapped): String? {
        // Looks up the category's object in the actions JSON, then the link under the action
        // title; for example, actions {"c":{"Yes":"x"}} with category "c" and title "Yes" gives
        // "x".
        val actionJson = actionsJson?.optJSONObject(actionTapped.category) ?: return null

        val actionLink = getJsonString(actionTapped.title, actionJson)
        // The comparison is true when the link is null or empty, so both cases return null.
        return if (actionLink?.isEmpty() != false) null else actionLink
    }

    val actions: JSONObject?
        @Throws(JSONException::class)
        get() {
            // Hands back a new JSONObject rebuilt from the cached text, so callers cannot change
            // the cached actions.
            return actionsJson?.let {
                JSONObject(it.toString())
            }
        }

    fun generateAndroidNotificationActionID(actionName: String): Int {
        // If the bundle has no notification ID, a fresh random UUID is used on each call, so the
        // result differs between calls; otherwise "n1" with "Yes" hashes the string "n1Yes".
        val notificationId: String = bundle.getString(EXTRA_NOTIFICATION_ID, UUID.randomUUID()
                                                                           .toString())
        return (notificationId + actionName).hashCode()
    }

    fun generateAndroidNotificationID(): Int {
        val notificationId: String = bundle.getString(EXTRA_NOTIFICATION_ID, UUID.randomUUID()
                                                                                 .toString())

        // Notifications with the same collapse key get the same ID.
        return bundle.getString(BUNDLE_KEY_COLLAPSE_KEY, notificationId).hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val that = other as NotificationBundle?

        return if (bundle != that?.bundle) false else remoteInputBundle?.equals(that?.remoteInputBundle)
                                                      ?: (that?.remoteInputBundle == null)
    }

    /**
     * Combines the same two fields as equals, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result: Int = bundle.hashCode()
        result = 31 * result + (remoteInputBundle?.hashCode() ?: 0)
        return result
    }

    val category: String?
        get() = bundle.getString(BUNDLE_KEY_CATEGORY)

    companion object {
        const val BUNDLE_KEY_DEEP_LINK = "_u"
        const val EXTRA_NOTIFICATION_ID = "_nid"
        const val BUNDLE_KEY_ALERT = "alert"
        const val BUNDLE_KEY_BADGE = "badge"
        const val BUNDLE_KEY_TITLE = "title"
        const val BUNDLE_KEY_PAYLOAD = "_st"
        const val BUNDLE_KEY_CATEGORY = "category"
        const val BUNDLE_KEY_ACTIONS = "_st_actions"
        const val BUNDLE_KEY_PAYLOAD_MID = "mid"
        const val BUNDLE_KEY_PAYLOAD_VIDEO = "video_url"
        const val BUNDLE_KEY_PAYLOAD_IMAGE = "image_url"
        const val BUNDLE_KEY_SOUND = "sound"
        const val BUNDLE_KEY_COLLAPSE_KEY = "collapse_key"
        const val BUNDLE_KEY_CHANNEL_ID = "_channel_id"
        private const val logTag = "NotificationBundle"

        private fun getJsonString(key: String, json: JSONObject): String? {
            try {
                // isNull is true for both a missing key and a JSON null, and both give null; other
                // values are read as strings.
                return if (json.isNull(key)) null else json.getString(key)
            } catch (e: JSONException) {
                SdkAccess.getLogger()
                        .e(logTag, "Unable to get $key from json payload: $json. Reason: ${e.localizedMessage}")
            }
            return null
        }
    }

    /**
     * The bundle must be assigned before parseJson runs, since parseJson reads from it.
     */
    constructor(bundle: Bundle) {
        this.bundle = bundle
        this.payloadJson = parseJson(BUNDLE_KEY_PAYLOAD)
        this.actionsJson = parseJson(BUNDLE_KEY_ACTIONS)
    }

    constructor(remoteMessage: RemoteMessage) : this(Bundle().apply {
        // Every data entry is stored as a string, so the getters that read strings from the bundle
        // see these values.
        for (key in remoteMessage.data.keys) {
            putString(key, remoteMessage.data[key])
        }
        // FCM collapse key
        putString(BUNDLE_KEY_COLLAPSE_KEY, remoteMessage.collapseKey)
    })
}
