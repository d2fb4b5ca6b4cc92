/*
 * An in-app message that is built from JSON, exported back to JSON with toJSON and carried between
 * components as a Parcelable. The JSON constructor maps snake_case keys to properties and flattens
 * the "custom" object into a string map. It also turns created_at into a Date, falling back to the
 * epoch, and keeps only the ids of the notification entries. The Parcel constructor has to read
 * fields in exactly the order writeToParcel writes them. equals and hashCode cover every property
 * except appId, while compareTo looks only at createdAt, so two messages can compare as 0 without
 * being equal.
 */
package com.belmefen.sdk.model

import android.os.BadParcelableException
import android.os.Parcel
import android.os.Parcelable
import com.belmefen.sdk.internal.core.DateFormatter
import com.belmefen.sdk.internal.core.DateFormats
import com.belmefen.sdk.internal.core.SdkAccess
import com.belmefen.sdk.internal.core.VersionChecks
import com.belmefen.sdk.internal.parcel.MessageCreator
import java.text.ParseException
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The in-app message
 */
class Message : Comparable<Message>, Parcelable {
    /**
     * Message title
     */
    var title: String = ""
        private set

    /**
     * Message ID
     */
    var messageID: String = ""
        private set

    /**
     * Message content
     */
    var text: String? = ""
        private set

    /**
     * Message type
     */
    var type: String? = TYPE_TEXT
        private set

    /**
     * Message is shareable
     */
    var isShareable = false
        private set

    /**
     * Link to message content
     */
    var contentURL: String? = null
        private set

    /**
     * Link to media content
     */
    var mediaURL: String? = null
        private set

    /**
     * Link to image card content
     */
    var imageURL: String? = null
        private set

    /**
     * HTML content of the message
     */
    var htmlText: String? = ""
        private set

    private var appId: String? = null

    /**
     * Has message been read (or viewed) already?
     */
    var isRead: Boolean = false
        internal set

    /**
     * When this message was created/modified
     */
    var createdAt: Date = Date()
        private set

    /**
     * Custom application attributes
     */
    var attributes: HashMap<String, String> = HashMap()
        private set
    /**
     * These colour defaults apply only to messages built with the no-argument or Parcel
     * constructors; the JSON constructor sets null when "fg" or "bg" is missing or null.
     */
    internal var foregroundColour: String? = "ffffff"
        private set
    internal var backgroundColour: String? = "000000"
        private set

    /**
     * List of notifications that relate to this message
     */
    internal var notifications: ArrayList<String> = ArrayList()
        private set

    /**
     * Throws JSONException when item is not a valid JSON object.
     */
    @Throws(JSONException::class)
    constructor(item: String) : this(JSONObject(item))

    constructor(message: JSONObject) {
        // isNull is true both for a missing key and for JSON null. Both cases give "" for title,
        // id, text and html_text and null for the other strings. getString turns non-string values
        // such as numbers into their text form.
        title = if (message.isNull("title")) "" else message.getString("title")
        messageID = if (message.isNull("id")) "" else message.getString("id")
        text = if (message.isNull("text")) "" else message.getString("text")
        htmlText = if (message.isNull("html_text")) "" else message.getString("html_text")
        appId = if (message.isNull("app_id")) null else message.getString("app_id")
        type = if (message.isNull("type")) null else message.getString("type")
        contentURL = if (message.isNull("url")) null else message.getString("url")
        imageURL = if (message.isNull("card_image_url")) null else message.getString("card_image_url")
        mediaURL = if (message.isNull("card_media_url")) null else message.getString("card_media_url")
        isShareable = message.optBoolean("share", false)
        foregroundColour = if (message.isNull("fg")) null else message.getString("fg")
        backgroundColour = if (message.isNull("bg")) null else message.getString("bg")
        // optBoolean accepts a JSON boolean or the strings "true" and "false"; anything else
        // counts as false.
        isRead = message.optBoolean("is_read")

        // Custom properties are stored as a json object and are
        // converted into a string -> string map.
        val custom = message.optJSONObject("custom")
        if (custom != null) {
            val attributes = HashMap<String, String>()
            val keys = custom.keys() // all json keys
            while (keys.hasNext()) {
                val key = keys.next()
                try {
                    // A key whose value getString rejects is skipped with a stack trace, and the
                    // remaining keys are still copied.
                    attributes[key] = custom.getString(key)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            this.attributes = attributes
        }

        // Parse the date. A colon in the timezone offset (e.g. "+01:00") is removed
        // before parsing; a missing or unparseable date becomes the epoch.
        val datestr = message.optString("created_at", "")
        var date: Date
        try {
            val formatter = DateFormats.dateFormat
            date = if (datestr.isNotBlank()) {
                // An offset such as "+01:00" has its colon at length-3, so deleting that character
                // leaves "+0100"; strings without a colon there are parsed unchanged.
                val dateWithoutColon = if (datestr[datestr.length - 3] == ':') {
                    val builder = StringBuilder(datestr)
                    builder.deleteCharAt(datestr.length - 3)
                    builder.toString()
                } else {
                    datestr
                }
                formatter.parse(dateWithoutColon)
            } else {
                Date(0)
            }

            // Covers the parser returning null, so createdAt is never left unset.
            if (date == null) {
                date = Date(0)
            }
        } catch (e: ParseException) {
            date = Date(0)
        }

        createdAt = date

        // Message notifications
        val notifications = message.optJSONArray("notifications") ?: JSONArray()
        for (j in 0 until notifications.length()) {
            // Entries that are not objects, without an id, or with a blank one, are dropped.
            val entry = notifications.optJSONObject(j) ?: continue
            // optString with the "" default sends both a missing and an empty id to the blank
            // check, so such entries are not stored.
            val id = entry.optString("id", "")
            if (id.isNotBlank()) {
                this.notifications.add(id)
            }
        }
    }

    internal constructor()

    /**
     * Must mirror writeToParcel exactly: eleven strings, two flag bytes, the notification list,
     * the date as epoch milliseconds, then the attribute map.
     */
    internal constructor(parcel: Parcel) {
        title = parcel.readString() ?: ""
        messageID = parcel.readString() ?: ""
        text = parcel.readString()
        htmlText = parcel.readString()
        appId = parcel.readString()
        type = parcel.readString()
        contentURL = parcel.readString()
        mediaURL = parcel.readString()
        imageURL = parcel.readString()
        foregroundColour = parcel.readString()
        backgroundColour = parcel.readString()
        isShareable = parcel.readByte().toInt() != 0
        isRead = parcel.readByte().toInt() != 0
        // Fills the existing notifications list in place instead of assigning a new one.
        parcel.readStringList(notifications)
        createdAt = Date(parcel.readLong())
        attributes = try {
            // From Tiramisu on, the typed readHashMap is used. On older releases the untyped map
            // is cast, and that cast checks only that it is a HashMap, not the types of its
            // entries. A BadParcelableException, or a value that is not a map, leaves attributes
            // as an empty map.
            if (VersionChecks.isSdkAtLeastTiramisu()) {
                parcel.readHashMap(
                    HashMap::class.java.classLoader,
                    String::class.java,
                    String::class.java,
                )
            } else {
                val untyped = parcel.readHashMap(HashMap::class.java.classLoader)
                @Suppress("UNCHECKED_CAST")
                untyped as? HashMap<String, String>
            }
        } catch (e: BadParcelableException) {
            null
        } ?: HashMap()
    }

    override fun equals(other: Any?): Boolean {
        // checking if both the object references are
        // referring to the same object.
        if (this === other) return true

        // it checks if the argument is of the
        // type Message by comparing the classes
        // of the passed argument and this object.
        if (Message::class.java != other?.javaClass) return false

        other as Message
        // Compares the fields that hashCode reads, all but appId.
        return title == other.title && messageID == other.messageID && text == other.text &&
            type == other.type && contentURL == other.contentURL && mediaURL == other.mediaURL &&
            imageURL == other.imageURL && htmlText == other.htmlText && isShareable == other.isShareable &&
            isRead == other.isRead && createdAt == other.createdAt && attributes == other.attributes &&
            foregroundColour == other.foregroundColour && backgroundColour == other.backgroundColour &&
            notifications == other.notifications
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier hash over the same fields equals compares; a null field adds 0.
        var result = title.hashCode()
        result = 31 * result + messageID.hashCode()
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (contentURL?.hashCode() ?: 0)
        result = 31 * result + (mediaURL?.hashCode() ?: 0)
        result = 31 * result + (imageURL?.hashCode() ?: 0)
        result = 31 * result + (htmlText?.hashCode() ?: 0)
        result = 31 * result + isShareable.hashCode()
        result = 31 * result + isRead.hashCode()
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + attributes.hashCode()
        result = 31 * result + (foregroundColour?.hashCode() ?: 0)
        result = 31 * result + (backgroundColour?.hashCode() ?: 0)
        result = 31 * result + notifications.hashCode()
        return result
    }

    /**
     * Exports the message into a JSON object
     *
     * @return JSON representation of the message object
     */
    fun toJSON(): JSONObject {
        // JSONObject.put with a null value leaves the key out, so null fields are missing from the
        // output, and the JSON constructor reads them back as null again.
        val message = JSONObject()
        try {
            val notificationsJson = JSONArray()
            message.put("title", title)
            message.put("id", messageID)
            message.put("text", text)
            message.put("app_id", appId)
            message.put("type", type)
            message.put("url", contentURL)
            message.put("card_image_url", imageURL)
            message.put("card_media_url", mediaURL)
            message.put("share", isShareable)
            message.put("bg", backgroundColour)
            message.put("fg", foregroundColour)
            message.put("is_read", isRead)
            message.put("html_text", htmlText)
            message.put("created_at", DateFormatter.formatDate(createdAt))
            val custom = JSONObject()
            for (key in attributes.keys) {
                custom.put(key, attributes[key])
            }
            message.put("custom", custom)
            for (id in notifications) {
                val notificationJson = JSONObject()
                notificationJson.put("id", id)
                notificationsJson.put(notificationJson)
            }
            message.put("notifications", notificationsJson)
        } catch (e: JSONException) {
            // On a JSONException the error is logged and the partly filled object is still
            // returned, never an exception.
            SdkAccess.getLogger().e("Message", "Error building json: " + e.localizedMessage)
        }
        return message
    }

    override fun describeContents(): Int {
        // 0 means the parcel holds no file descriptors.
        return 0
    }

    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        // The write order here is the contract the Parcel constructor reads by; adding or
        // reordering a field means changing both places together.
        dest.writeString(title)
        dest.writeString(messageID)
        dest.writeString(text)
        dest.writeString(htmlText)
        dest.writeString(appId)
        dest.writeString(type)
        dest.writeString(contentURL)
        dest.writeString(mediaURL)
        dest.writeString(imageURL)
        dest.writeString(foregroundColour)
        dest.writeString(backgroundColour)
        dest.writeByte((if (isShareable) 1 else 0).toByte())
        dest.writeByte((if (isRead) 1 else 0).toByte())
        dest.writeStringList(notifications)
        dest.writeLong(createdAt.time)
        dest.writeMap(attributes)
    }

    override operator fun compareTo(other: Message): Int {
        // Orders messages by creation date only; messages whose date fell back to the epoch sort
        // before all others.
        return createdAt.compareTo(other.createdAt)
    }

    companion object {
        /**
         * Text alert
         */
        const val TYPE_TEXT: String = "text_message"

        /**
         * Link push alert
         */
        const val TYPE_LINK: String = "link_message"

        /**
         * Video push alert
         */
        const val TYPE_VIDEO: String = "video_message"

        /**
         * Image push alert
         */
        const val TYPE_IMAGE: String = "image_message"

        /**
         * Push alert that does not behave like an in-app message
         */
        const val TYPE_PUSH: String = "push_message"

        @JvmField
        val CREATOR: Parcelable.Creator<Message> = MessageCreator()
    }
}
