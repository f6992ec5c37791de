package com.example.util

import android.content.Intent
import android.provider.MediaStore
import com.example.whole_wy_cloud.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The page file input's chooser (job 8), as BaseActivity makes it from the page's accepted types. */
@RunWith(RobolectricTestRunner::class)
class FileUtilTest {
    @Test
    fun chooserOffersTheCameraOnlyWhenImagesAreAccepted() {
        // Robolectric gives each test new app directories; FileProvider keeps the first test's roots in a static cache.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).apply {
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
            val path = FileUtil.getFilePath(0, activity)
            val chooser = FileUtil().startPhotoPickerIntent(types, activity, path, true)
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val content = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_GET_CONTENT, content.action)
            assertEquals(types.toList().toString(), expected.first, content.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
            val camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.map { it as Intent }
            assertEquals(types.toList().toString(), if (expected.second) listOf(MediaStore.ACTION_IMAGE_CAPTURE) else listOf(), camera.map { it.action })
            if (expected.second) {
                val output = camera[0].getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!
                assertEquals("content://com.example.wy_cloud_work.fileProvider/external_files/" + java.io.File(path).name, output.toString())
            }
        }
    }
}
