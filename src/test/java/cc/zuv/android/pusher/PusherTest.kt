package cc.zuv.android.pusher

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PusherTest {
    @Test
    fun initialReadsThePushHostAndPortFromTheManifest() {
        Pusher.Instance().initial(RuntimeEnvironment.getApplication())
        assertEquals("127.0.0.1", Pusher.Instance().pushHost)
        assertEquals(5555, Pusher.Instance().pushPort)
    }
}
