// Stand-in for Chivox's RecordFile: the recorded audio file, shown as its path.
package com.chivox.cube.output;

public class RecordFile {
    private final String path;

    public RecordFile(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
