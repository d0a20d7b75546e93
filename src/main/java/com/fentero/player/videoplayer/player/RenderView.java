/*
 * Shows the video in a TextureView. When the texture becomes available it wraps it in a Surface
 * and hands that to the player core, and it releases the Surface when the texture is destroyed.
 * onMeasure sizes the view from the stored video size and scale type, and changing either one
 * requests a new layout.
 */
package com.fentero.player.videoplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

/**
 * The picture: a TextureView that hands its surface to the core and sizes itself by the video size
 * and the scale type (BaseVideoView.setScreenScaleType). Playback never waits for the surface.
 */
public class RenderView extends TextureView implements TextureView.SurfaceTextureListener {
    private final AbstractPlayer mPlayer;
    private Surface mSurface;
    private int mVideoWidth, mVideoHeight;
    private int mScaleType;

    public RenderView(Context context, AbstractPlayer player) {
        super(context);
        mPlayer = player;
        setSurfaceTextureListener(this);
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        requestLayout();
    }

    public void setScaleType(int scaleType) {
        mScaleType = scaleType;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int vw = mVideoWidth, vh = mVideoHeight;
        // Types 1 and 2 replace the video's size with a fixed ratio. Type 3 zeroes the width so
        // the check below fails and the view fills the box. Type 4 uses the video's pixel size
        // when it is known and otherwise falls through to fit. Types 0 and 5 keep the video's own
        // ratio.
        switch (mScaleType) {
            case 1: // 16:9
                vw = 16;
                vh = 9;
                break;
            case 2: // 4:3
                vw = 4;
                vh = 3;
                break;
            case 3: // fill
                vw = 0;
                break;
            case 4: // original size
                if (vw > 0) {
                    setMeasuredDimension(vw, vh);
                    return;
                }
        }
        if (vw > 0 && vh > 0) {
            // 5 (centre crop) covers the box, the others fit inside it
            boolean wider = (long) vw * height > (long) width * vh;
            // Fitting a wider video keeps the width and shrinks the height, while cropping keeps
            // the height and widens past the box. Example above: fit gives height 1080*1080/1920 =
            // 607; centre crop gives width 1080*1920/1080 = 1920.
            if (wider == (mScaleType == 5)) {
                width = (int) ((long) height * vw / vh);
            } else {
                height = (int) ((long) width * vh / vw);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        mPlayer.setSurface(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mSurface != null) mSurface.release();
        mSurface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
