package com.zenronex.ikk.f;

public class f {
}
