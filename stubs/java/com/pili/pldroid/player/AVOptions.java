// Stand-in for PLDroid's AVOptions: player settings (the MediaPlayer underneath takes none of them).
package com.pili.pldroid.player;

import java.util.HashMap;

public class AVOptions {
    final HashMap<String, Integer> values = new HashMap<String, Integer>();

    public void setInteger(String key, int value) {
        values.put(key, value);
    }
}
