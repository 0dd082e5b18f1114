/*
 * Gives every AdListener method an empty body, so a subclass overrides only the events it needs;
 * because the class is abstract, it is always used through a subclass, even an empty anonymous
 * one.
 */
package com.library.starcor.ad.listener;

public abstract class SimpleAdListener implements AdListener {

    @Override
    public void onAdLoad(STCAdAction adAction) {

    }

    @Override
    public void onAdError(STCAdAction adAction, int errorCode) {

    }

    @Override
    public void onAdShow(STCAdAction adAction) {

    }

    @Override
    public void onAdClose(STCAdAction adAction, int closeCode) {

    }

    /**
     * Returns false for any click unless a subclass overrides it.
     */
    @Override
    public boolean onAdClick(STCAdAction action, String url) {
        return false;
    }

    @Override
    public void onAdStart(STCAdAction adAction) {

    }

    @Override
    public void onAdPause() {

    }

    @Override
    public void onAdResume() {

    }

    @Override
    public void onAdStop() {

    }
}
