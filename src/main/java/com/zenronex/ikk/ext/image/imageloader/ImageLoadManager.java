package com.zenronex.ikk.ext.image.imageloader;

public class ImageLoadManager {
}
