/*
 * Holds a titled integer price adjustment that converts to and from the title/price JSON shape
 * used inside a purchase's "adjustments" array.
 */
package com.belmefen.sdk.model

import com.belmefen.sdk.internal.core.SdkAccess
import org.json.JSONException
import org.json.JSONObject

class PurchaseAdjustment(title: String, price: Int){
    val title: String
    val price: Int

    init {
        this.title = title
        this.price = price
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as PurchaseAdjustment
        if (title != that.title) return false
        return price == that.price
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + price.hashCode()
        return result
    }

    fun toJSON(): JSONObject {
        val jsonObject: JSONObject
        jsonObject = try {
            val jsonObjectVal = JSONObject()
            jsonObjectVal.put("title", title)
            jsonObjectVal.put("price", price)
            jsonObjectVal
        } catch (e: JSONException) {
            SdkAccess.getLogger()
                .e("PurchaseAdjustment", "Error building json: " + e.localizedMessage)
            JSONObject()
        }
        return jsonObject
    }

    override fun toString(): String {
        return "PurchaseAdjustment{title = '$title', price = $price}"
    }


    /**
     * Throws JSONException if a key is missing, and ClassCastException if title is not a string or
     * price is not an Int; e.g. 9.5 parses as a Double and fails the cast.
     */
    @Throws(JSONException::class)
    constructor(apiResponse: JSONObject) : this(
        apiResponse["title"] as String,
        apiResponse["price"] as Int
    )

}
