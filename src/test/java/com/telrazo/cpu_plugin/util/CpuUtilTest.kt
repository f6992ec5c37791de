package com.telrazo.cpu_plugin.util

import android.os.Debug
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowProcess
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CpuUtilTest.DebugWithPss::class])
class CpuUtilTest {
    /** The device's memory report: 51200 KB of PSS. */
    @Implements(Debug::class)
    class DebugWithPss {
        companion object {
            @JvmStatic
            @Implementation
            fun getMemoryInfo(info: Debug.MemoryInfo) {
                info.dalvikPss = 51200
            }
        }
    }

    private fun sampleUntil(ms: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(20)
        }
        return done()
    }

    @Test
    fun samplesCpuAndMemoryUntilStopped() {
        ShadowProcess.setPid(ProcessHandle.current().pid().toInt()) // /proc/<pid>/stat of this process
        BaseConfig.init(RuntimeEnvironment.getApplication())
        val util = CpuUtil.getInstance()
        util.init()
        util.startReadCpu()
        assertTrue(sampleUntil { util.cpuRate > 0 })
        util.startReadMemory()
        assertTrue(sampleUntil { util.memory == 50f })

        util.stopReadCpu() // one flag: both samplings end
        sampleUntil(1000) { false }
        util.cpuRate = -1f
        util.memory = -1f
        sampleUntil(1000) { false }
        assertEquals(-1f to -1f, util.cpuRate to util.memory)
        util.destroy()
    }
}
