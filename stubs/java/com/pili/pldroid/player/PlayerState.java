// Stand-in for PLDroid's PlayerState.
package com.pili.pldroid.player;

public enum PlayerState {
    IDLE, PREPARING, PREPARED, PLAYING, PAUSED, BUFFERING, RECONNECTING, COMPLETED, ERROR
}
