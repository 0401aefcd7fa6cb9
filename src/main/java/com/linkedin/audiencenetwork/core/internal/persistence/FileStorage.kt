/*
 * Stores per-module values as files in a directory named after the module, inside the app's
 * private files directory. The file extension records how a value was written: .json for
 * JSONObject, and .txt for String, ByteArray and InputStream. Every public method switches to the
 * injected IO coroutine context. put recreates the directory through initializeAll before writing,
 * while get, contains and remove just find nothing if clearAll removed it. get opens a file by a
 * name built from the requested type, while contains and remove match stored names with the
 * extension stripped; failures are reported and answered with false or null.
 */
package com.linkedin.audiencenetwork.core.internal.persistence

import android.content.Context
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.safedk.android.internal.partials.AppLovinFilesBridge
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * An implementation of a key-value storage that uses file I/O for storage.
 * This storage has no expiry or size constraints.
 * @param appContext application context
 * @param moduleName name of the module, used as the name of the storage directory.
 * This is needed to differentiate between storages for different module
 * @param logger Logger
 */
internal class FileStorage(
    private val appContext: Context,
    private val moduleName: String,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
) {

    /**
     * Directory for FileStorage contents inside applications private file directory.
     * The directory itself is created when storage is initialized via [initializeAll]
     */
    private val moduleDirectory: File = File(appContext.filesDir, moduleName)

    /**
     * Initialize the storage.
     * @return true if storage is initialized successfully, else false
     */
    suspend fun initializeAll(): Boolean {
        return withContext(ioCoroutineContext) {
            var isInitialized = true
            // An existing directory counts as initialized with no further checks. Only a failed
            // mkdirs, which also creates missing parent directories, yields false and an error
            // log.
            if (!moduleDirectory.exists()) {
                isInitialized = moduleDirectory.mkdirs()
            }
            if (!isInitialized) {
                logger.error(TAG, { "Failed to initialize FileStorage" }, null)
            }
            return@withContext isInitialized
        }
    }

    /**
     * Put data into the storage.
     *
     * This overwrites any existing data for the [key].
     * @param key key used to identify the data
     * @param value the value to be put in storage
     *
     * @return true if data is successfully stored, else false
     */
    suspend fun <T : Any> put(key: String, value: T): Boolean {
        return withContext(ioCoroutineContext) {
            // Calling initializeAll on every put recreates the directory if clearAll deleted it,
            // so a put after clearAll still succeeds.
            val isInitialized = initializeAll()
            if (!isInitialized) {
                logger.error(TAG, { "Cannot put data with key $key as storage is not initialized successfully." }, null)
                return@withContext false
            }

            putInFile(key, value)
        }
    }

    /**
     * Get data from the persistent storage.
     * @param key key used to identify the Event/data
     * @param valueType value type to get the data into
     *
     * @return null if exception is raised while reading file or if data is null
     */
    suspend fun <T : Any> get(
        key: String,
        valueType: KClass<T>,
    ): T? {
        return withContext(ioCoroutineContext) {
            // The name must match what getFileNameWithExtension produced on write. JSONObject
            // reads key.json, String, ByteArray and InputStream read key.txt, and every other type
            // reads the bare key.
            val fileName = when (valueType) {
                // Extension added to file name so that we know if file contains a JSON object, text or ByteStream while reading it
                JSONObject::class -> "$key.json"
                String::class, InputStream::class, ByteArray::class -> "$key.txt"
                else -> key
            }
            val file = File(moduleDirectory, fileName)
            // Opening fails for a key never stored or after clearAll. The exception goes to the
            // handler and null is returned.
            val fileInputStream = try {
                FileInputStream(file)
            } catch (ex: Exception) {
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(
                    TAG,
                    { "Exception raised while accessing file with key $key" },
                    ex,
                )
                return@withContext null
            }
            try {
                // The file's bytes are read whole, so the value comes back as put wrote it, line
                // ends and non-text bytes included.
                val contents = fileInputStream.use { stream ->
                    stream.readBytes()
                }
                // The result is cast to the requested type. Types other than the four below give
                // null, and malformed JSON text makes the JSONObject constructor throw into the
                // catch below.
                @Suppress("UNCHECKED_CAST")
                val readContent = when {
                    valueType == String::class -> {
                        String(contents)
                    }
                    valueType == JSONObject::class -> {
                        JSONObject(String(contents))
                    }
                    valueType == ByteArray::class -> {
                        // ByteArray and InputStream results are a byte-for-byte copy of the file.
                        contents
                    }
                    valueType == InputStream::class -> {
                        ByteArrayInputStream(contents)
                    }
                    else -> {
                        null
                    }
                } as T?
                return@withContext readContent
            } catch (ex: Exception) {
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(
                    TAG,
                    { "Exception raised while accessing file content with key $key" },
                    ex,
                )
                return@withContext null
            }
        }
    }

    /**
     * Clears all data from file storage directory
     *
     * @return true if deletion succeeds, else false
     */
    suspend fun clearAll(): Boolean {
        return withContext(ioCoroutineContext) {
            // Deletes the module directory itself together with its contents; false means some
            // entry could not be deleted. A later put recreates the directory through
            // initializeAll.
            return@withContext moduleDirectory.deleteRecursively()
        }
    }

    /**
     * Check if the data is present in storage.
     * @param key key used to identify the data
     *
     * @return true if the data with the given [key] exists, else false
     */
    suspend fun contains(key: String): Boolean {
        return withContext(ioCoroutineContext) {
            // A key matches any file whose name, minus its last extension, equals the key, so a
            // value stored as key.json or key.txt counts as present.
            val file = getFileFromFileName(key)
            return@withContext file != null && file.exists()
        }
    }

    /**
     * Removes a file from the moduleDirectory
     *
     * @param fileName name of the file thats needs to be removed from moduleDirectory
     * @return true if data is successfully removed or the file does not exist, else false
     */
    suspend fun remove(fileName: String): Boolean {
        return withContext(ioCoroutineContext) {
            val file = getFileFromFileName(fileName)
            // A null file, whether because nothing matches or the directory is missing, is logged
            // as an error but still reported as success. Only a failed delete of an existing file
            // returns false.
            if (file != null) {
                return@withContext file.delete()
            }
            logger.error(TAG, { "Could not delete file with name $fileName as file does not exist" }, null)
            return@withContext true
        }
    }

    /**
     * All files saved in the file storage have an extension depending on what type of value is stored inside it
     * This functions gets the first file with fileName that is present in the module directory
     *
     * @param fileName name of the file that contains the data (no extension in the name)
     *
     * @return the file (with extension) that belongs to this fileName
     */
    private fun getFileFromFileName(fileName: String): File? {
        // listFiles returns null when the directory is missing or cannot be listed, which ends as
        // a null result here. A name without a dot is compared whole, because substringBeforeLast
        // then returns the entire name.
        val files = moduleDirectory.listFiles { _, name ->
            fileName == name.substringBeforeLast('.')
        }
        // With several matches, such as key.json and key.txt, the first in listing order wins, and
        // File.listFiles guarantees no particular order.
        return files?.getOrNull(0)
    }

    /**
     * All files saved in the file storage have an extension depending on what type of value is stored inside it
     * This function returns the fileName required to create/save to that file via [putInFile]
     *
     * @param key Key for finding the file in file storage
     * @param value Value that has to be saved in file storage
     * @return the fileName that will be used as name for the file
     */
    private fun <T : Any> getFileNameWithExtension(key: String, value: T) =
        when (value) {
            is JSONObject -> "$key.json"
            is String, is ByteArray, is InputStream -> "$key.txt"
            else -> key
        }

    /**
     * put data in file storage.
     * @param key key used to identify the data. This is used as the filename
     *
     * @return true if data is successfully stored, else false
     */
    private suspend fun <T : Any> putInFile(
        key: String,
        value: T,
    ): Boolean {
        return withContext(ioCoroutineContext) {
            // Extension added to file name so that we know if file contains a JSON object, text or ByteStream while reading it
            val fileName = getFileNameWithExtension(key, value)
            val file = File(moduleDirectory, fileName)

            // If opening the output stream throws, the failure is reported to the handler, logged,
            // and false is returned before anything is written.
            val fileOutputStream = try {
                AppLovinFilesBridge.fileOutputStreamCtor(file)
            } catch (ex: Exception) {
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(TAG, throwable = ex)
                logger.error(TAG, { "Cannot put data with key $key as file with name $fileName is not accessible." }, ex)
                return@withContext false
            }

            var isSuccess: Boolean

            try {
                // use closes the output stream even when a write throws. The catch below turns
                // that into false, so isSuccess is read only after a normal completion.
                fileOutputStream.use {
                    // A value of any type not listed here writes nothing and returns false.
                    isSuccess = when (value) {
                        is InputStream -> {
                            // reset rewinds to the stream's mark, which is the start for a fresh
                            // ByteArrayInputStream, so an already-read stream is copied from the
                            // beginning. InputStream's default reset throws IOException, which
                            // lands in the catch. The input stream is closed afterwards, and an
                            // empty stream gives false because copyTo copied zero bytes.
                            value.use { inputStream ->
                                inputStream.reset()
                                inputStream.copyTo(fileOutputStream) > 0
                            }
                        }
                        is JSONObject -> {
                            // The JSON text is written with JSONObject.toString, which puts the
                            // whole object on one line.
                            fileOutputStream.write(value.toString().toByteArray())
                            true
                        }
                        is ByteArray -> {
                            fileOutputStream.write(value)
                            true
                        }
                        is String -> {
                            fileOutputStream.write(value.toByteArray())
                            true
                        }
                        else -> false
                    }
                }
            } catch (ex: Exception) {
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(TAG, throwable = ex)
                logger.error(TAG, { "Failed to put data with key $key in file $fileName." }, ex)
                return@withContext false
            }
            return@withContext isSuccess
        }
    }

    companion object {
        /**
         * Labels every log entry and exception report raised by this class.
         */
        private const val TAG = "FileStorage"
    }
}
