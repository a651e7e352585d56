/*
 * Runs execute() with the current thread renamed to a name formatted once at construction, and
 * restores the previous name in a finally block even if execute() throws.
 */
package com.squareup.okhttp.internal;

/**
 * Runnable implementation which always sets its thread name.
 */
public abstract class NamedRunnable implements Runnable {
  private final String threadName;

    public NamedRunnable(String format, Object... args) {
    threadName = String.format(format, args);
  }

  @Override public final void run() {
    String oldThreadName = Thread.currentThread().getName();
    Thread.currentThread().setName(threadName);
    try {
      execute();
    } finally {
      Thread.currentThread().setName(oldThreadName);
    }
  }

    public abstract void execute();
}
