package com.zenronex.ikk.d;

public class b {
}
