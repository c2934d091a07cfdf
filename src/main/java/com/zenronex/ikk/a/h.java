package com.zenronex.ikk.a;

public class h {
}
