/*
 * Builds a coroutine dispatcher on the main looper once, when the companion is initialized.
 * createHandler uses Handler.createAsync on API 28 and up. Below that it reflectively calls the
 * three-argument Handler constructor with async set to true, and falls back to a plain Handler
 * when that constructor is absent. runCatching in init turns any failure into a null
 * mainDispatcher.
 */
package com.dalnolor.leaf

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

abstract class MainThreadHandler {
    companion object {
        @Volatile
        private var choreographer: Choreographer? = null

        // The main thread's dispatcher, or null when the handler can't be made.
        @JvmField
        val mainDispatcher: HandlerDispatcher?

        @JvmStatic
    fun createHandler(looper: Looper): Handler {
            val i = Build.VERSION.SDK_INT
            val handlerClass = Handler::class.java
            // Exceptions from getDeclaredMethod or invoke are not caught here; only the
            // runCatching in init absorbs them.
            if (i >= 28) {
                val getDeclaredMethod = handlerClass.getDeclaredMethod("createAsync", Looper::class.java)
                val invoke = getDeclaredMethod.invoke(null, looper)
                return invoke as Handler
            }
            val constructor: Constructor<Handler>
            try {
                constructor = handlerClass.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.java)
            } catch (e: NoSuchMethodException) {
                return Handler(looper)
            }
            val newInstance = constructor.newInstance(looper, null, true)
            return newInstance
        }

        init {
            mainDispatcher = runCatching {
                val iStaticFieldGetter = createHandler(Looper.getMainLooper())
                val immediate: Boolean = false
                iStaticFieldGetter.asCoroutineDispatcher()
            }.getOrNull()
        }
    }
}
