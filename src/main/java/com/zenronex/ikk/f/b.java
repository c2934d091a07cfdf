package com.zenronex.ikk.f;

public class b {
}
