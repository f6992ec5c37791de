/*
 * Samples this process's CPU usage and memory on one background HandlerThread and publishes the
 * latest results in the public cpuRate and memory fields. init must run first to build the thread
 * and its Handler. startReadCpu and startReadMemory then queue messages that the handler re-posts
 * every 500 ms while their flags stay true. The CPU rate comes from utime plus stime in
 * /proc/<pid>/stat compared with elapsed uptime, and memory comes from MemoryUtil. Both samplers
 * share the thread, so destroy and destroyMemory quit it only once the other sampler has stopped,
 * and init must run again afterwards.
 */
package com.telrazo.cpu_plugin.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CpuUtil {

    /**
     * Percentage of one sampling interval, divided by the core count, written on the handler
     * thread.
     */
    public float cpuRate = 0;
    private Handler cpuHandler;
    private HandlerThread mHandlerThread;
    /**
     * Clock ticks per second that is used to turn elapsed milliseconds into ticks; it defaults to
     * 100.
     */
    private int CLK_TCK = 100;
    /**
     * Baselines for the next sample: ticks used and uptime at the previous read. The uptime
     * baseline starts at construction.
     */
    private long lastUsedCPUTime = 0;
    private long lastRecordCPUTime = SystemClock.uptimeMillis();
    private static final int MSG_CPU = 1;
    private static final int MSG_MEMORY = 2;
    /**
     * The pid is fixed when the singleton is built, so this always reads the stat file of the
     * current process.
     */
    private final File pidStatFile = new File("/proc/" + android.os.Process.myPid() + "/stat");
    private final String[] cmd = {"sh", "-c",
            "getconf CLK_TCK"};

    /**
     * Total PSS in megabytes from the last memory sample.
     */
    public float memory = 0;

    //采样时间
    private static final int NORMAL_SAMPLING_TIME = 500;

    /**
     * CPU and memory sampling each keep their own flag, so stopping one leaves the other running.
     */
    boolean isStart;
    boolean isStartMemory;


    /**
     * Class loading creates the single instance on the first getInstance call without explicit
     * locking.
     */
    private static class Holder {
        private static final CpuUtil INSTANCE = new CpuUtil();
    }

    public static CpuUtil getInstance() {
        return CpuUtil.Holder.INSTANCE;
    }

    private CpuUtil() {
    }

    /**
     * Creates the thread and handler only when they are null, so repeated calls reuse them. The
     * start methods dereference cpuHandler, so this must come first. Sampling then runs on the
     * handler's looper, not on the caller's thread.
     */
    public void init() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("cpu-handler-thread");
            mHandlerThread.start();
        }
        if (cpuHandler == null) {
            cpuHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Each message takes one sample and reschedules only if its flag is still set,
                    // so a stop call that clears the flag ends the loop even if a message is
                    // already running.
                    if (msg.what == MSG_CPU) {
                        cpuRate = getCpuData();
                        if (isStart) {
                            cpuHandler.sendEmptyMessageDelayed(MSG_CPU, NORMAL_SAMPLING_TIME);
                        }
                    } else if (msg.what == MSG_MEMORY) {
                        memory = MemoryUtil.getInstance().getMemoryData();
                        if (isStartMemory) {
                            cpuHandler.sendEmptyMessageDelayed(MSG_MEMORY, NORMAL_SAMPLING_TIME);
                        }
                    }
                }
            };
        }
    }


    //获取CPU率(当前进程)
    public float getCpuData() {
        // Reads the first line and splits it on single spaces; indices 13 and 14 are utime and
        // stime in clock ticks. Example: 50 ticks used over 500 ms with CLK_TCK 100 gives
        // totalTime 50, then 50/50*100 = 100, then 25 on 4 cores. Any exception returns 0 and
        // leaves the baselines unchanged.
        try (FileInputStream inSteam = new FileInputStream(pidStatFile);
             InputStreamReader inStreamRead = new InputStreamReader(inSteam);
             BufferedReader bReader = new BufferedReader(inStreamRead)) {
            String line = bReader.readLine();
            String[] info = line.split(" ");
            //进程消耗的cpu时间 = utime + stime
            long time = Long.parseLong(info[13]) + Long.parseLong(info[14]);
            //两次采样的消耗的CPU时间差
            long usedCPUTime = time - lastUsedCPUTime;
            long sampleTime = SystemClock.uptimeMillis();
            //两次采样时间差
            long sampleTimeDiff = sampleTime - lastRecordCPUTime;
            //采样的总时钟节拍数 = 两次采样时间差(秒) * CLK_TCK
            float totalTime = (sampleTimeDiff / 1000f) * CLK_TCK;

            // Baselines move only after a successful parse, so the next call measures from this
            // sample.
            lastUsedCPUTime = time;
            lastRecordCPUTime = sampleTime;
            //cpu使用率 = 进程消耗的CPU时间/采样时间 * 100 / 线程数(标准化)
            return usedCPUTime / totalTime * 100 / Runtime.getRuntime().availableProcessors();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0f;
    }

    /**
     * Runs getconf CLK_TCK through a shell and parses the first output line as an int. An
     * IOException leaves the default of 100 in place.
     */
    private void configClkTck() {
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            try (InputStream is = process.getInputStream();
                 InputStreamReader inStreamRead = new InputStreamReader(is);
                 BufferedReader bReader = new BufferedReader(inStreamRead)) {
                CLK_TCK = Integer.parseInt(bReader.readLine());
            }
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the index of the first whitespace-separated column whose title contains "CPU", or
     * -1. For example, "PID USER %CPU" gives 2.
     */
    private int getCPUIndex(String line) {
        if (line.contains("CPU")) {
            String[] titles = line.split("\\s+");
            for (int i = 0; i < titles.length; i++) {
                if (titles[i].contains("CPU")) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void startReadCpu() {
        isStart = true;
        // The first read measures from zero ticks and from construction time, so its result is
        // discarded and only the baselines are kept.
        getCpuData(); // 以开始采样时为基准
        cpuHandler.sendEmptyMessageDelayed(MSG_CPU, NORMAL_SAMPLING_TIME);
    }

    /**
     * removeMessages drops the queued sample, and clearing the flag stops a running handleMessage
     * from rescheduling.
     */
    public void stopReadCpu() {
        isStart = false;
        cpuHandler.removeMessages(MSG_CPU);

    }

    /**
     * Clears the CPU loop, then tears down the shared thread only if memory sampling is also off.
     */
    public void destroy() {
        stopReadCpu();
        // The thread is shared, so it stays while memory sampling still runs on it.
        if (isStartMemory) {
            return;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        // The fields are nulled so a later init builds a fresh thread, because a quit looper
        // cannot run again.
        mHandlerThread = null;
        cpuHandler = null;

    }

    /**
     * There is no priming read here, so the first memory value arrives after 500 ms. MemoryUtil's
     * first use needs BaseConfig.init to have run.
     */
    public void startReadMemory() {
        isStartMemory = true;
        cpuHandler.sendEmptyMessageDelayed(MSG_MEMORY, NORMAL_SAMPLING_TIME);
    }

    public void stopReadMemory() {
        isStartMemory = false;
        cpuHandler.removeMessages(MSG_MEMORY);

    }

    /**
     * Mirrors destroy: it stops memory sampling and quits the thread only when CPU sampling is
     * off.
     */
    public void destroyMemory() {
        stopReadMemory();
        // The thread is shared, so it stays while CPU sampling still runs on it.
        if (isStart) {
            return;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        mHandlerThread = null;
        cpuHandler = null;

    }

}
