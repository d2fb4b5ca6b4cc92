/*
 * Models a purchase as a list of items plus optional adjustments, an incomplete flag, vars and
 * message and notification ids, built either from caller-supplied items or from an API JSON
 * response and written back through toJSON. The JSON constructor first delegates to the list
 * constructor with an empty list, which seeds notificationId from the SDK's message handler, and
 * its own body then fills the fields from the response. Items and adjustments convert themselves
 * through their own JSON constructors and toJSON, so the formats stay in step.
 */
package com.belmefen.sdk.model

import com.belmefen.sdk.internal.core.SdkAccess
import com.belmefen.sdk.internal.core.SdkManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Purchase {
    /**
     * The list is a val but mutable, so callers can still add items after construction.
     */
    val purchaseItems = ArrayList<PurchaseItem>()
    /**
     * Stays null when the response lacks "incomplete", so toJSON then omits the key rather than
     * writing false.
     */
    var incomplete: Boolean? = null
        internal set
    var vars: JSONObject? = null
    var messageId: String? = null
    internal var notificationId: String? = null
    val purchaseAdjustments = ArrayList<PurchaseAdjustment>()

    @Throws(JSONException::class)
    constructor(apiResponse: JSONObject) : this(ArrayList<Any?>()) {
        val items = apiResponse.getJSONArray("items")
        val length = items.length()
        var i = 0
        while (i < length) {
            val item = items.getJSONObject(i)
            purchaseItems.add(PurchaseItem(item))
            i += 1
        }

        // The has check keeps incomplete null when absent, but getBoolean still throws if the
        // value is present and not boolean-like.
        if (apiResponse.has("incomplete")) {
            incomplete = apiResponse.getBoolean("incomplete")
        }
        // optJSONObject yields null for a missing key or a non-object value, so this line never
        // throws.
        vars = apiResponse.optJSONObject("vars")

        if (apiResponse.has("message_id")) {
            messageId = apiResponse.getString("message_id")
        }
        // Runs after the delegated constructor, so an id in the response overrides the one read
        // from the message handler; when absent, the handler's value stays.
        if (apiResponse.has("notification_id")) {
            notificationId = apiResponse.getString("notification_id")
        }

        if (apiResponse.has("adjustments")) {
            val adjustments = apiResponse.getJSONArray("adjustments")
            val adjustmentsTotal = adjustments.length()
            var j = 0
            while (j < adjustmentsTotal) {
                val adjustment = adjustments.getJSONObject(j)
                purchaseAdjustments.add(PurchaseAdjustment(adjustment))
                j += 1
            }
        }
    }



    /**
     * Keeps only elements that are PurchaseItem and drops the rest silently; e.g. [itemA, "x",
     * null] yields one item.
     */
    constructor(purchaseItems: ArrayList<*>) {
        for (item in purchaseItems) {
            if (item is PurchaseItem) {
                this.purchaseItems.add(item)
            }
        }
        val sdkManager = SdkManager.getInstance()
        // Null when there is no message handler or it holds no notificationId.
        notificationId = sdkManager.messageHandler?.notificationId?.get()

    }

    @Throws(JSONException::class)
    fun addVar(key: String, value: Any?) {
        // Creates vars on first use; JSONObject.put with a null value removes the key instead of
        // storing it.
        val vars = this.vars ?: JSONObject()
        vars.put(key, value)
        this.vars = vars
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if(other?.javaClass != Purchase::class.java) return false
        other as Purchase

        if (purchaseItems != other.purchaseItems) return false
        if (incomplete != other.incomplete) return false
        // JSONObject does not define content equality, so vars are compared by serialized text,
        // and hashCode mirrors this so equal purchases hash alike.
        if (vars?.toString() != other.vars?.toString()) return false
        if (messageId != other.messageId) return false
        if (purchaseAdjustments != other.purchaseAdjustments) return false
        return notificationId == other.notificationId
    }

    override fun hashCode(): Int {
        var result = purchaseItems.hashCode()
        result = 31 * result + (incomplete?.hashCode() ?: 0)
        result = 31 * result + (vars?.toString()?.hashCode() ?: 0)
        result = 31 * result + (messageId?.hashCode() ?: 0)
        result = 31 * result + (notificationId?.hashCode() ?: 0)
        result = 31 * result + purchaseAdjustments.hashCode()
        return result
    }
    fun toJSON(): JSONObject {
        val jsonObject = JSONObject()
        try {
            val itemsJson = JSONArray()
            for (item in purchaseItems) {
                itemsJson.put(item.toJSON())
            }
            jsonObject.put("items", itemsJson)

            // Adjustments are written only when non-empty, while "items" is always written, even
            // as an empty array.
            if (purchaseAdjustments.size > 0) {
                val adjustmentsJson = JSONArray()
                for (adjustment in purchaseAdjustments) {
                    adjustmentsJson.put(adjustment.toJSON())
                }
                jsonObject.put("adjustments", adjustmentsJson)
            }
            if (incomplete != null) {
                jsonObject.put("incomplete", incomplete as Boolean)
            }
            // putOpt skips null values, so absent optional fields produce no key at all.
            jsonObject.putOpt("incomplete", incomplete)
            jsonObject.putOpt("vars", vars)
            jsonObject.putOpt("message_id", messageId)
            jsonObject.putOpt("notification_id", notificationId)
        } catch (e: JSONException) {
            SdkAccess.getLogger()
                .e("Purchase", "Error building json: " + e.localizedMessage)
        }
        return jsonObject
    }
    override fun toString(): String {
        return "Purchase{purchase items = $purchaseItems, incomplete = $incomplete, vars = $vars, message id = $messageId, notification id = $notificationId, purchase adjustments = $purchaseAdjustments}"
    }
}
