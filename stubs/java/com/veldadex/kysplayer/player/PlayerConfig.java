/*
 * Stand-in for the kysplayer library's PlayerConfig (com.veldadex.kysplayer.player), built with
 * new PlayerConfig.Builder().enableDummy().build(). Every player here is the clock-driven dummy, so
 * there is nothing in it to set.
 */
package com.veldadex.kysplayer.player;

public class PlayerConfig {

    public static class Builder {

        public Builder enableDummy() {
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig();
        }
    }
}
