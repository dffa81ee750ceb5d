// Stand-in for the QQ Open SDK's com.tencent.open.a.b (settings of its file log sink); only what com.tencent.open.a.f calls.
package com.tencent.open.a;

import java.io.File;

public class b {
    final File dir;
    final int level;
    final int bufferSize;
    final int blockCount;
    final String name;
    final long flushInterval;
    final int threadPriority;
    final String suffix;
    final long keepPeriod;

    public b(File dir, int level, int bufferSize, int blockCount, String name, long flushInterval,
             int threadPriority, String suffix, long keepPeriod) {
        this.dir = dir;
        this.level = level;
        this.bufferSize = bufferSize;
        this.blockCount = blockCount;
        this.name = name;
        this.flushInterval = flushInterval;
        this.threadPriority = threadPriority;
        this.suffix = suffix;
        this.keepPeriod = keepPeriod;
    }
}
