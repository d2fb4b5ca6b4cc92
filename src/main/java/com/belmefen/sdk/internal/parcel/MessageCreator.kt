package com.belmefen.sdk.internal.parcel

import android.os.Parcel
import android.os.Parcelable
import com.belmefen.sdk.model.Message

/**
 * Parcelable creator for [Message]; reads the fields in the order Message.writeToParcel writes them.
 */
internal class MessageCreator : Parcelable.Creator<Message> {
    override fun createFromParcel(parcel: Parcel): Message {
        return Message(parcel)
    }

    override fun newArray(size: Int): Array<Message?> {
        return arrayOfNulls(size)
    }
}
