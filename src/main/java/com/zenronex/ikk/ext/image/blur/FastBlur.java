package com.zenronex.ikk.ext.image.blur;

public class FastBlur {
}
