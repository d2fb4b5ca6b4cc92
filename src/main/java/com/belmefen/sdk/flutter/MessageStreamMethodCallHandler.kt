/*
 * Serves the message stream channel: each call is validated and turned into a MessageStream
 * request, and the SDK callback later completes the Flutter result. Messages cross the channel as
 * plain maps. Going out, the Message method toJSON is invoked by reflection and its JSON text is
 * parsed into a HashMap with Gson. Coming in, the map is serialized back to JSON with Gson and
 * passed to a Message(String) constructor found by reflection. Error responses use the messages
 * code from MarigoldErrors, and the activity field, set by the plugin, is only used to open the
 * message detail screen.
 */
package com.belmefen.sdk.flutter

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.belmefen.sdk.MessageActivity
import com.belmefen.sdk.MessageStream
import com.belmefen.sdk.enums.ImpressionType
import com.belmefen.sdk.model.Message
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.reflect.InvocationTargetException
import org.json.JSONException
import org.json.JSONObject

class MessageStreamMethodCallHandler : MethodChannel.MethodCallHandler {
    private val messageStream: MessageStream = MessageStream()
    var activity: Activity? = null

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            when (call.method) {
                "registerMessageImpression" -> call.argument<HashMap<String, Any>>("message")?.also { messageMap ->
                    val impressionType = call.argument<Int>("impressionType")
                    // Reached only after the message map was found, so a call that is missing both
                    // arguments reports the missing message, not the missing type.
                    if (impressionType != null) {
                        registerMessageImpression(impressionType, messageMap, result)
                    } else {
                        result.error(
                            MarigoldErrors.ERROR_CODE_MESSAGES,
                            "Impression type must be specified",
                            null
                        )
                    }
                } ?: result.error(
                    MarigoldErrors.ERROR_CODE_MESSAGES,
                    "Message to apply impression to must be provided",
                    null
                )

                "markMessageAsRead" -> call.arguments<HashMap<String, Any>>()?.also { messageMap ->
                    markMessageAsRead(messageMap, result)
                } ?: result.error(
                    MarigoldErrors.ERROR_CODE_MESSAGES,
                    "Read message must be provided",
                    null
                )

                "removeMessage" -> call.arguments<HashMap<String, Any>>()?.also { messageMap ->
                    removeMessage(messageMap, result)
                } ?: result.error(
                    MarigoldErrors.ERROR_CODE_MESSAGES,
                    "Message to remove must be provided",
                    null
                )

                "clearMessages" -> clearMessages(result)

                "getMessages" -> getMessages(result)

                "getUnreadCount" -> getUnreadCount(result)

                "presentMessageDetail" -> call.arguments<HashMap<String, Any>>()?.also { message ->
                    presentMessageDetail(message, result)
                } ?: result.error(
                    MarigoldErrors.ERROR_CODE_MESSAGES,
                    "Message to display must be provided",
                    null
                )

                "getMessageFor" -> call.argument<String>("messageID")?.also { messageId ->
                    getMessageFor(messageId, result)
                } ?: result.error(
                    MarigoldErrors.ERROR_CODE_MESSAGES,
                    "Message id must be provided",
                    null
                )

                "dismissMessageDetail" -> result.success(null)

                else -> result.notImplemented()
            }
        } catch (e: JSONException) {
            // Only JSONException thrown while a branch runs lands here; failures inside SDK
            // callbacks are reported by those callbacks themselves.
            result.error(e.javaClass.simpleName, e.localizedMessage, e)
            return
        }
    }

    private fun getMessages(result: MethodChannel.Result) {
        messageStream.getMessages(object : MessageStream.MessagesHandler {
            override fun onSuccess(data: ArrayList<Message>) {
                // The reply is a list of maps, one per message that converted; a message whose
                // toJSON returns null is skipped rather than failing the call, so three messages
                // with one null JSON give a list of two.
                val messagesArray = ArrayList<HashMap<String, Any>>()
                try {
                    // Looked up by reflection and made accessible so that it can be called even if
                    // it is not public; if it is absent, NoSuchMethodException is reported below.
                    val toJSONMethod = Message::class.java.getDeclaredMethod("toJSON")
                    toJSONMethod.isAccessible = true
                    for (message in data) {
                        val messageJSON = toJSONMethod.invoke(message) as JSONObject? ?: continue
                        // Goes through a JSON string so that Gson builds a HashMap the standard
                        // codec can send; Gson reads untyped JSON numbers as Double, so an integer
                        // field such as 3 reaches Dart as 3.0.
                        val messageMap = convertJsonToMap(messageJSON.toString())
                        messageMap?.also { messagesArray.add(it) }
                    }
                    // Sent only after every message was tried; an exception in the middle of the
                    // loop reports an error and drops the partial list.
                    result.success(messagesArray)
                } catch (e: NoSuchMethodException) {
                    result.error(
                        MarigoldErrors.ERROR_CODE_MESSAGES,
                        e.message,
                        null
                    )
                } catch (e: IllegalAccessException) {
                    result.error(
                        MarigoldErrors.ERROR_CODE_MESSAGES,
                        e.message,
                        null
                    )
                } catch (e: JsonSyntaxException) {
                    result.error(
                        MarigoldErrors.ERROR_CODE_MESSAGES,
                        e.message,
                        null
                    )
                } catch (e: InvocationTargetException) {
                    // Wraps any exception thrown inside toJSON itself.
                    result.error(
                        MarigoldErrors.ERROR_CODE_MESSAGES,
                        e.message,
                        null
                    )
                }
            }

            override fun onFailure(error: Error) {
                result.error(
                    MarigoldErrors.ERROR_CODE_MESSAGES,
                    error.message,
                    null
                )
            }
        })
    }

    private fun getMessageFor(messageID: String, result: MethodChannel.Result) {
        messageStream.getMessage(messageID, object : MessageStream.MessageStreamHandler<Message> {
            override fun onSuccess(data: Message) {
                // Unlike getMessages, the reply is a list holding at most one map, and it is empty
                // when the message yields no JSON or no map.
                val messagesArray = ArrayList<HashMap<String, Any>>()
                try {
                    val toJSONMethod = Message::class.java.getDeclaredMethod("toJSON")
                    toJSONMethod.isAccessible = true
                    // This return leaves onSuccess with result.success as its value, so the empty
                    // list becomes the reply.
                    val messageJSON = (toJSONMethod.invoke(data) as JSONObject?) ?: return result.success(messagesArray)
                    val messageMap = convertJsonToMap(messageJSON.toString()) ?: return result.success(messagesArray)
                    messagesArray.add(messageMap)
                    result.success(messagesArray)
                } catch (e: NoSuchMethodException) {
                    result.error(
                        MarigoldErrors.ERROR_CODE_MESSAGES,
                        e.message,
                        null
                    )
                } catch (e: IllegalAccessException) {
                    result.error(
                        MarigoldErrors.ERROR_CODE_MESSAGES,
                        e.message,
                        null
                    )
                } catch (e: JsonSyntaxException) {
                    result.error(
                        MarigoldErrors.ERROR_CODE_MESSAGES,
                        e.message,
                        null
                    )
                } catch (e: InvocationTargetException) {
                    result.error(
                        MarigoldErrors.ERROR_CODE_MESSAGES,
                        e.message,
                        null
                    )
                }
            }

            override fun onFailure(error: Error) {
                result.error(
                    MarigoldErrors.ERROR_CODE_MESSAGES,
                    error.message,
                    null
                )
            }
        })
    }

    private fun getUnreadCount(result: MethodChannel.Result) {
        messageStream.getUnreadMessageCount(object : MessageStream.MessageStreamHandler<Int> {
            override fun onSuccess(data: Int) {
                result.success(data)
            }

            override fun onFailure(error: Error) {
                result.error(
                    MarigoldErrors.ERROR_CODE_MESSAGES,
                    error.message,
                    null
                )
            }
        })
    }

    private fun removeMessage(messageMap: HashMap<String, Any>, result: MethodChannel.Result) {
        // A map that cannot be rebuilt into a Message is reported as an error without calling the
        // SDK.
        getMessage(messageMap)?.also { message ->
            messageStream.deleteMessage(message, object : MessageStream.MessageDeletedHandler {
                override fun onSuccess() {
                    result.success(null)
                }

                override fun onFailure(error: Error) {
                    result.error(
                        MarigoldErrors.ERROR_CODE_MESSAGES,
                        error.message,
                        null
                    )
                }
            })
        } ?: result.error(MarigoldErrors.ERROR_CODE_MESSAGES, "Message could not be read", null)
    }

    private fun registerMessageImpression(
        impressionType: Int,
        messageMap: HashMap<String, Any>,
        result: MethodChannel.Result
    ) {
        getMessage(messageMap)?.also { message ->
            val impressionTypeValue = when (impressionType) {
                // Dart sends the impression type as an index: 0 is in-app view, 1 is stream view
                // and 2 is detail view, so for example 3 gets the range error below.
                0 -> ImpressionType.IMPRESSION_TYPE_IN_APP_VIEW
                1 -> ImpressionType.IMPRESSION_TYPE_STREAM_VIEW
                2 -> ImpressionType.IMPRESSION_TYPE_DETAIL_VIEW
                else -> {
                    result.error(
                        MarigoldErrors.ERROR_CODE_MESSAGES,
                        "Invalid impression type: $impressionType, must be in range 0-2",
                        null
                    )
                    // Because also is inline, this return leaves registerMessageImpression itself,
                    // so no impression is logged and no success follows the error.
                    return
                }
            }

            // The SDK takes no callback here, so success is reported as soon as the call returns.
            messageStream.registerMessageImpression(impressionTypeValue, message)
            result.success(null)
        } ?: result.error(MarigoldErrors.ERROR_CODE_MESSAGES, "Message could not be read", null)
    }

    private fun markMessageAsRead(messageMap: HashMap<String, Any>, result: MethodChannel.Result) {
        getMessage(messageMap)?.also { message ->
            messageStream.setMessageRead(message, object : MessageStream.MessagesReadHandler {
                override fun onSuccess() {
                    result.success(null)
                }

                override fun onFailure(error: Error) {
                    result.error(
                        MarigoldErrors.ERROR_CODE_MESSAGES,
                        error.message,
                        null
                    )
                }
            })
        } ?: result.error(MarigoldErrors.ERROR_CODE_MESSAGES, "Message could not be read", null)
    }

    /**
     * Only the "id" entry is read, and it must be a String, so a numeric id gets the missing-ID
     * error. The detail screen is started from the attached activity, and success is sent once the
     * start request is made, not when the screen closes.
     */
    private fun presentMessageDetail(message: HashMap<String, Any>, result: MethodChannel.Result) {
        (message["id"] as? String)?.also { messageId ->
            activity?.also { activity ->
                activity.startActivity(MessageActivity.intentForMessage(activity, null, messageId))
                result.success(null)
            } ?: result.error(
                MarigoldErrors.ERROR_CODE_MESSAGES,
                "No Activity available to display message",
                null
            )
        } ?: result.error(
            MarigoldErrors.ERROR_CODE_MESSAGES,
            "Cannot display a message without a message ID",
            null
        )
    }

    private fun clearMessages(result: MethodChannel.Result) {
        // Typed as Void? because the SDK reports completion with no data.
        messageStream.clearMessages(object : MessageStream.MessageStreamHandler<Void?> {
            override fun onSuccess(data: Void?) {
                result.success(null)
            }

            override fun onFailure(error: Error) {
                result.error(
                    MarigoldErrors.ERROR_CODE_MESSAGES,
                    error.message,
                    null
                )
            }
        })
    }

    private fun convertMapToJson(message: HashMap<String, Any>): String {
        // Produces the JSON text that getMessage passes to the Message constructor.
        return Gson().toJson(message, HashMap::class.java)
    }

    internal fun convertJsonToMap(json: String): HashMap<String, Any>? {
        // The cast is unchecked: Gson builds the map from the JSON, and nested objects come back
        // as generic maps and lists rather than typed values.
        return Gson().fromJson(json, HashMap::class.java) as HashMap<String, Any>?
    }

    /**
     * Any failure, whether in serialization, in finding the constructor or inside the constructor,
     * is printed and turned into null, which every caller reports as "Message could not be read".
     */
    private fun getMessage(messageMap: HashMap<String, Any>): Message? {
        return try {
            val messageJSON = convertMapToJson(messageMap) ?: return null
            // Looked up by reflection and made accessible so that the String constructor can be
            // used even if it is not public.
            val messageConstructor = Message::class.java.getDeclaredConstructor(String::class.java)
            messageConstructor.isAccessible = true
            messageConstructor.newInstance(messageJSON)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
