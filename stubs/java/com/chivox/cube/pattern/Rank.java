// Stand-in for Chivox's Rank: the score scale.
package com.chivox.cube.pattern;

public enum Rank {
    rank100
}
