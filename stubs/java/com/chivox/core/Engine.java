// Stand-in for Chivox's Engine: a created scoring engine, running while it records.
package com.chivox.core;

public class Engine {
    boolean running;

    public boolean isRunning() {
        return running;
    }
}
