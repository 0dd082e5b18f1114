/*
 * Holds a media player and its view for VideoLifeCallBack methods; only the constructor sets them,
 * and either may be null.
 */
package com.library.starcor.ad.listener;

import android.view.View;

import com.library.starcor.ad.player.IMediaPlayer;

public class STCVideoAction {

    private IMediaPlayer mediaPlayer = null;
    private View view = null;

    public STCVideoAction(IMediaPlayer mediaPlayer, View view){
        this.mediaPlayer = mediaPlayer;
        this.view = view;
    }

    public IMediaPlayer getMediaPlayer(){
        return mediaPlayer;
    }

    public View getView(){
        return view;
    }
}
