package com.belmefen.sdk.example

import android.app.Application
import com.belmefen.sdk.Marigold
import com.belmefen.sdk.stubs.DeviceServer
import java.io.File

/**
 * The app of the example. It starts the devices API stand-in on 127.0.0.1 and then the engine, from
 * onCreate as the SDK asks, with an "sdkKey:" key whose url points at the stand-in.
 */
class ExampleApplication : Application() {
    val server = DeviceServer()

    override fun onCreate() {
        super.onCreate()
        server.start(File("stubs/server/messages.json"))
        Marigold().startEngine(this, server.sdkKey("example-app-key-0001"))
    }
}
