/*
 * Copies a raw resource into a file of that name in the service's files directory, replacing an
 * existing one. use closes both streams even when the copy throws. The scope argument is unused,
 * and the blocking I/O runs on the caller's dispatcher.
 */
package com.dalnolor.leaf

import androidx.annotation.RawRes
import java.io.File
import kotlinx.coroutines.CoroutineScope

/** Copies a raw resource to the service's files directory under fileName. */
class ScreenLoadSuspendLambda(private val service: LeafService, private val fileName: String, @RawRes private val id: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        service.resources.openRawResource(id).use { input ->
            File(service.filesDir, fileName).outputStream().use { input.copyTo(it) }
        }
    }
}
