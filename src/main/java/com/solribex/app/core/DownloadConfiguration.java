/*
 * Builds a fixed download configuration: the Builder records a pool type, a pool size and two
 * timeouts. The constructor then turns the pool choice into a new ExecutorService whose threads
 * are daemons named "AsyncDownload".
 */
package com.solribex.app.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Executor and timeouts of AsyncDownload. The last executor choice made on the Builder wins.
 */
public class DownloadConfiguration {
    final ExecutorService executor;
    final int connectionTimeout;
    final int socketTimeout;

    private DownloadConfiguration(Builder builder) {
        // Daemon threads do not keep the JVM alive, so pending downloads never stop the process
        // from exiting.
        ThreadFactory daemon = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "AsyncDownload");
                thread.setDaemon(true);
                return thread;
            }
        };
        if (builder.poolType == Builder.FIXED) {
            // poolSize comes from setFixedThreadPool; Executors rejects a size of 0 or less with
            // an IllegalArgumentException at build time.
            executor = Executors.newFixedThreadPool(builder.poolSize, daemon);
        } else if (builder.poolType == Builder.CACHED) {
            executor = Executors.newCachedThreadPool(daemon);
        } else {
            executor = Executors.newSingleThreadExecutor(daemon);
        }
        connectionTimeout = builder.connectionTimeout;
        socketTimeout = builder.socketTimeout;
    }

    public static class Builder {
        static final int SINGLE = 0;
        static final int FIXED = 1;
        static final int CACHED = 2;
        /**
         * Defaults: a single thread, a 10000 ms connect timeout and a 30000 ms read timeout.
         */
        int poolType = SINGLE;
        int poolSize = 1;
        int connectionTimeout = 10000;
        int socketTimeout = 30000;

        public Builder setFixedThreadPool(int size) {
            poolType = FIXED;
            poolSize = size;
            return this;
        }

        /**
         * Leaves poolSize as it was set earlier, since the size is read only for the fixed pool.
         */
        public Builder setSingleThreadExecutor() {
            poolType = SINGLE;
            return this;
        }

        public Builder setCachedThreadPool() {
            poolType = CACHED;
            return this;
        }

        //毫秒
        public Builder setConnectionTimeout(int connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
            return this;
        }

        //毫秒
        public Builder setSocketTimeout(int socketTimeout) {
            this.socketTimeout = socketTimeout;
            return this;
        }

        /**
         * Each build creates a new executor, so building twice gives two separate thread pools.
         */
        public DownloadConfiguration build() {
            return new DownloadConfiguration(this);
        }
    }
}
