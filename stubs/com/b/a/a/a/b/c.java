// Short generated name of Universal Image Loader's Md5FileNameGenerator
// (com.nostra13.universalimageloader.cache.disc.naming): a(uri) is generate(uri).
package com.b.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class c {
    private final Md5FileNameGenerator generator = new Md5FileNameGenerator();

    public String a(String imageUri) {
        return generator.generate(imageUri);
    }
}
