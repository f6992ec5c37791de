/*
 * Runs the same checks against two FileUtil copies, each reached through a lambda in copies or
 * capturePaths. getPathFromUri must copy a Uri's bytes into a new file in the cache dir, naming it
 * from the MIME type or the path's extension, and must give null when the source can't be read.
 * getFilePath(0) must create a new empty capture file. The Files provider serves files from
 * filesDir, taking the MIME type from the Uri's query so each case picks its own type. The last
 * test builds the page's file chooser through a started MainActivity.
 */
package com.example.util

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import com.example.whole_wy_cloud.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import com.example.sjb_dispatcher.util.FileUtil as DispatcherFileUtil

/** Both copies: com.example.util.FileUtil and com.example.sjb_dispatcher.util.FileUtil. */
@RunWith(RobolectricTestRunner::class)
class FileUtilTest {
    private val context = RuntimeEnvironment.getApplication()
    private val copies = listOf<(Uri) -> String?>(
        { FileUtil.getPathFromUri(context, it) }, { DispatcherFileUtil.getPathFromUri(context, it) })
    private val capturePaths = listOf<(Int) -> String>(
        { FileUtil.getFilePath(it, context) }, { DispatcherFileUtil.getFilePath(it, context) })

    /**
     * Writes the bytes into filesDir, where Files looks them up by name.
     */
    private fun source(name: String, bytes: ByteArray) = File(context.filesDir, name).apply { writeBytes(bytes) }

    /** A content provider serving the app's files, with the type given in the Uri. */
    class Files : ContentProvider() {
        override fun onCreate() = true
        /**
         * The type comes from the ?type= query, so content() decides which type the copy sees.
         */
        override fun getType(uri: Uri) = uri.getQueryParameter("type")
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.filesDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private fun content(name: String, type: String) =
        Uri.parse("content://test.files/$name?type=$type").also { Robolectric.setupContentProvider(Files::class.java, "test.files") }

    @Test
    fun contentUriIsCopiedToATempFileWithItsExtension() {
        // Robolectric's MIME map starts empty, so png must be mapped before the extension can be
        // found.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        // 10,000 bytes cycling through 0 to 250, varied enough that a truncated or reordered copy
        // fails the array comparison.
        val bytes = ByteArray(10_000) { (it % 251).toByte() }
        source("photo", bytes)
        val uri = content("photo", "image/png")
        for (copy in copies) {
            val path = copy(uri)!!
            val file = File(path)
            assertEquals(context.cacheDir, file.parentFile)
            // Copies are named with the fixed prefix sjb and an extension taken from the MIME
            // type.
            assertTrue(path, file.name.startsWith("sjb") && file.name.endsWith(".png"))
            assertArrayEquals(bytes, file.readBytes())
        }
    }

    @Test
    fun otherUrisTakeThePathsExtensionElseJpgAndAMissingSourceGivesNull() {
        val pdf = Uri.fromFile(source("doc.pdf", byteArrayOf(1, 2, 3)))
        source("blob", byteArrayOf(4))
        // application/x-unknown has no mapping, so the copy falls back to .jpg.
        val unknown = content("blob", "application/x-unknown")
        val missing = Uri.fromFile(File(context.filesDir, "gone.pdf"))
        for (copy in copies) {
            assertTrue(copy(pdf)!!.endsWith(".pdf"))
            assertArrayEquals(byteArrayOf(1, 2, 3), File(copy(pdf)!!).readBytes())
            assertTrue(copy(unknown)!!.endsWith(".jpg"))
            // A file Uri whose file doesn't exist gives null, not an empty copy.
            assertNull(copy(missing))
        }
    }

    @Test
    fun capturePathIsANewJpgInTheExternalFilesDir() {
        for (capturePath in capturePaths) {
            val first = File(capturePath(0))
            // Two calls with 0 must give two distinct files.
            val second = File(capturePath(0))
            assertEquals(context.getExternalFilesDir(null), first.parentFile)
            assertTrue(first.name, first.name.startsWith("image") && first.name.endsWith(".jpg"))
            // The file exists but stays empty until a camera writes it.
            assertTrue(first.exists() && first.length() == 0L && first != second)
            // With 1, no file is made and the path is empty.
            assertEquals("", capturePath(1))
        }
    }

    /** The page file input's chooser, as BaseActivity makes it from the page's accepted types. */
    @Test
    fun chooserOffersTheCameraOnlyWhenImagesAreAccepted() {
        // Robolectric gives each test new app directories; FileProvider keeps the first test's roots in a static cache.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Built after the cache is cleared, so FileProvider resolves this test's directories.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(MimeTypeMap.getSingleton()).apply {
            addExtensionMimeTypeMapping("png", "image/png")
            addExtensionMimeTypeMapping("pdf", "application/pdf")
        }
        val cases = listOf(
            arrayOf<String>() to Pair(listOf("*/*"), true),
            arrayOf("") to Pair(listOf("*/*"), true),
            arrayOf("*/*") to Pair(listOf("*/*"), true),
            arrayOf("image/*") to Pair(listOf("image/*"), true),
            arrayOf(".png") to Pair(listOf("image/png"), true),
            arrayOf(".pdf", "text/plain") to Pair(listOf("application/pdf", "text/plain"), false))
        for ((types, expected) in cases) {
            // A new capture path per case, as the page's input would get.
            val path = FileUtil.getFilePath(0, activity)
            val chooser = FileUtil().startPhotoPickerIntent(types, activity, path, true)
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val content = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_GET_CONTENT, content.action)
            assertEquals(types.toList().toString(), expected.first, content.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
            val camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.map { it as Intent }
            // The camera appears only when the types allow images, so .pdf with text/plain gets
            // none.
            assertEquals(types.toList().toString(), if (expected.second) listOf(MediaStore.ACTION_IMAGE_CAPTURE) else listOf(), camera.map { it.action })
            if (expected.second) {
                val output = camera[0].getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!
                // The capture file reaches the camera as a FileProvider Uri under the
                // external_files root, keeping the file's name.
                assertEquals("content://com.example.wy_cloud_work.fileProvider/external_files/" + java.io.File(path).name, output.toString())
            }
        }
    }
}
