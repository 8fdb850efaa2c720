// Stand-in for SuperToasts 2's Style: the look a toast is created with (only the grey one is used).
package com.github.johnpersano.supertoasts.library;

public class Style {
    public static Style grey() {
        return new Style();
    }
}
