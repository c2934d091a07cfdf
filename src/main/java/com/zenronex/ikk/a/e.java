package com.zenronex.ikk.a;

public enum e {
}
