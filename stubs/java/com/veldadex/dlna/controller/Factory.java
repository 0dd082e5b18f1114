/*
 * Stand-in for the DLNA library's factory of renderer commands (com.veldadex.dlna.controller), which
 * MyApplication holds as factory. No renderer is ever found here, so a launched item goes nowhere.
 */
package com.veldadex.dlna.controller;

public class Factory {

    public RendererState createRendererState() {
        return new RendererState();
    }

    public RendererCommand createRendererCommand(RendererState state) {
        return new RendererCommand();
    }

    /** What a renderer is playing. */
    public static class RendererState {
    }

    public static class RendererCommand {

        /** Sends an item to the selected renderer (there is none). */
        public void launchItem(String id, String title, String artist, String url) {
        }
    }
}
