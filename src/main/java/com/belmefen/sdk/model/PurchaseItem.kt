/*
 * Describes one purchased item: required quantity, title, price, id and URL plus optional tags,
 * vars and images, built directly or from an API JSON object and written back by toJSON with the
 * keys qty, title, price, id and url. Optional collections start null and are created lazily by
 * the add methods, and toJSON emits each only when it is non-null. Equality and hashing compare
 * vars and images by their serialized text.
 */
package com.belmefen.sdk.model

import com.belmefen.sdk.internal.core.SdkAccess
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.URI

class PurchaseItem(quantity: Int, title: String, price: Int, ID: String, url: URI) {
    val quantity: Int
    val title: String
    val price: Int
    val ID: String
    val url: URI
    var tags: ArrayList<String>? = null
    var vars: JSONObject? = null
    /**
     * Maps an image title to an object of the form {"url": ...}; adding the same title again
     * replaces the earlier entry.
     */
    var images: JSONObject? = null

    fun setFullImageUrl(url: URI) {
        addImage("full", url)
    }

    fun setThumbImageUrl(url: URI) {
        addImage("thumb", url)
    }

    fun addImage(imageTitle: String, url: URI) {
        // Created on first use, so an item that never gets an image keeps images null and toJSON
        // omits the key.
        if (images == null) images = JSONObject()
        try {
            val imageObject = JSONObject().put("url", url.toString())
            images?.put(imageTitle, imageObject)
        } catch (e: JSONException) {
            SdkAccess.getLogger().e("PurchaseItem", "Error adding JSON: " + e.localizedMessage)
        }
    }


    @Throws(JSONException::class)
    fun addVar(key: String, value: Any?) {
        var vars = this.vars
        // Creates the object on first use; as with any JSONObject.put, a null value removes the
        // key.
        vars ?: JSONObject().also { vars = it }
        vars!!.put(key, value)
        this.vars = vars
    }

    fun addTag(tag: String) {
        var tags = this.tags
        // Tags keep insertion order and duplicates, and equals compares them as ordered lists.
        tags ?: kotlin.collections.ArrayList<String>().also { tags = it }
        tags!!.add(tag)
        this.tags = tags
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as PurchaseItem
        if (quantity != that.quantity) return false
        if (title != that.title) return false
        if (price != that.price) return false
        if (ID != that.ID) return false
        if (url != that.url) return false
        if (tags != that.tags) return false
        return if (vars?.toString() != that.vars?.toString()) false else images?.toString() == that.images?.toString()
    }

    override fun hashCode(): Int {
        var result = ID.hashCode()
        result = 31 * result + quantity
        result = 31 * result + title.hashCode()
        result = 31 * result + price
        result = 31 * result + ID.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (vars?.toString()?.hashCode() ?: 0)
        result = 31 * result + (images?.toString()?.hashCode() ?: 0)
        return result
    }

    fun toJSON(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("qty", quantity)
            jsonObject.put("title", title)
            jsonObject.put("price", price)
            jsonObject.put("id", ID)
            jsonObject.put("url", url.toString())
            // Only non-null optional fields are written, matching the optional keys the JSON
            // constructor reads back.
            if (tags != null) {
                jsonObject.put("tags", JSONArray(tags))
            }
            if (vars != null) {
                jsonObject.put("vars", vars)
            }
            if (images != null) {
                jsonObject.put("images", images)
            }
        } catch (e: JSONException) {
            SdkAccess.getLogger()
                .e("PurchaseItem", "Error building json: " + e.localizedMessage)
        }
        return jsonObject
    }

    override fun toString(): String {
        return "PurchaseItem{" +
                "quantity = " + quantity +
                ", title = '" + title + '\'' +
                ", price = " + price +
                ", ID = " + ID +
                ", url = " + url +
                ", tags = " + tags +
                ", vars = " + vars +
                ", images = " + images +
                '}'
    }

    /**
     * Kotlin runs this block and the property initializers above before the secondary
     * constructor's body, so tags, vars and images set there are not reset to null.
     */
    init {
        this.quantity = quantity
        this.title = title
        this.price = price
        this.ID = ID
        this.url = url
    }

    /**
     * Required keys are read with get and a cast, so a missing key throws JSONException, a wrong
     * type throws ClassCastException, and a malformed url string makes URI.create throw
     * IllegalArgumentException.
     */
    @Throws(JSONException::class)
    constructor(apiResponse: JSONObject) : this(
        apiResponse["qty"] as Int,
        apiResponse["title"] as String,
        apiResponse["price"] as Int,
        apiResponse["id"] as String,
        URI.create(apiResponse["url"] as String)
    ) {
        // A missing or non-array "tags" leaves tags null rather than empty, so toJSON later omits
        // the key.
        val tags = apiResponse.optJSONArray("tags")
        var tagsArray: ArrayList<String>? = null
        if (tags != null) {
            tagsArray = ArrayList()
            for (j in 0 until tags.length()) {
                tagsArray.add(tags.getString(j))
            }
        }

        this.tags = tagsArray
        this.vars = apiResponse.optJSONObject("vars")
        this.images = apiResponse.optJSONObject("images")

    }



}
