package com.zenronex.ikk.ext.image;

public class ImageModule {
}
