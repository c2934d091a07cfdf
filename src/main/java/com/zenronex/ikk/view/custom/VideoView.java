package com.zenronex.ikk.view.custom;

public class VideoView extends android.view.SurfaceView {
}
