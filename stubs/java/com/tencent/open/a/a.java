// Stand-in for the QQ Open SDK's com.tencent.open.a.a (its file log sink); only what com.tencent.open.a.f calls.
package com.tencent.open.a;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class a {
    private final b config;
    private final StringBuilder buffer = new StringBuilder();
    private boolean closed;

    public a(b config) {
        this.config = config;
    }

    /** Queues one entry; the buffer is written out once it passes the configured size. */
    public synchronized void b(int priority, Thread thread, long time, String tag, String msg, Throwable tr) {
        if (closed) {
            return;
        }
        buffer.append(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time)))
                .append(' ').append(priority).append(' ').append(thread.getName())
                .append(' ').append(tag).append(": ").append(msg).append('\n');
        if (tr != null) {
            buffer.append(android.util.Log.getStackTraceString(tr)).append('\n');
        }
        if (buffer.length() >= config.bufferSize) {
            a();
        }
    }

    /** Writes the queued entries to the log file. */
    public synchronized void a() {
        if (buffer.length() == 0) {
            return;
        }
        File dir = config.dir;
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(dir, config.name + config.suffix), true)) {
            writer.write(buffer.toString());
            buffer.setLength(0);
        } catch (IOException e) {
            buffer.setLength(0);
        }
    }

    /** Closes the sink; later entries are dropped. */
    public synchronized void b() {
        a();
        closed = true;
    }
}
