package com.zenronex.ikk.view.custom;

public class VerticalSeekBar extends android.widget.SeekBar {
}
