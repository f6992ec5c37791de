/*
 * Tests that CpuUtil samples CPU rate and memory on the main looper, that each sampler can be
 * stopped alone, and that destroy followed by init lets sampling start again. The Debug shadow
 * fixes the PSS that the memory sampler reads. sampleUntil moves Robolectric's paused main looper
 * forward so posted sampling tasks run. The test uses one CpuUtil singleton throughout and resets
 * its public fields to -1 to spot each new sample.
 */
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

    /**
     * Each round advances the main looper's clock by 500 ms, running tasks that have come due,
     * then sleeps 20 ms of real time. It gives up after ms of wall-clock time and returns a final
     * check of done. With done = { false } it just lets about ms of samples pass.
     */
    private fun sampleUntil(ms: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(20)
        }
        return done()
    }

    @Test
    fun samplesCpuAndMemoryUntilEachIsStopped() {
        // Robolectric's Process.myPid is not the JVM's own pid, so the real one is set for the
        // stat file to exist.
        ShadowProcess.setPid(ProcessHandle.current().pid().toInt()) // /proc/<pid>/stat of this process
        // BaseConfig gets the application before the singleton is fetched and initialised.
        BaseConfig.init(RuntimeEnvironment.getApplication())
        val util = CpuUtil.getInstance()
        util.init()
        // -1 is used as a marker, since a real rate is asserted to be at least 0, so any change
        // means a sample landed.
        util.cpuRate = -1f
        util.startReadCpu()
        util.startReadMemory()
        assertTrue(sampleUntil { util.cpuRate != -1f && util.memory == 50f })
        // The first sample counts from startReadCpu: far less than a second of CPU (100 ticks) in its 500 ms.
        assertTrue("${util.cpuRate}", util.cpuRate >= 0 && util.cpuRate * Runtime.getRuntime().availableProcessors() / 2 < 100)

        util.stopReadMemory() // CPU sampling goes on
        // Lets any memory sample already queued run before memory is reset, so the later check
        // sees only new samples.
        sampleUntil(1000) { false }
        util.cpuRate = -1f
        util.memory = -1f
        assertTrue(sampleUntil { util.cpuRate != -1f })
        // Memory is still -1 after fresh CPU samples, so the memory loop really stopped.
        assertEquals(-1f, util.memory)
        util.stopReadCpu()
        // Two idle seconds, with a reset in between: a queued sample may land in the first, and
        // none may land in the second.
        sampleUntil(1000) { false }
        util.cpuRate = -1f
        sampleUntil(1000) { false }
        assertEquals(-1f, util.cpuRate)

        // After destroy, init and start sample again.
        util.destroy()
        util.init()
        util.startReadCpu()
        assertTrue(sampleUntil { util.cpuRate != -1f })
        // Stops sampling so no posted task outlives the test.
        util.destroy()
    }
}
