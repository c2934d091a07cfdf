package com.zenronex.ikk.util;

/** 见utils.DensityUtil */
public class DensityUtil extends com.zenronex.ikk.utils.DensityUtil {
}
