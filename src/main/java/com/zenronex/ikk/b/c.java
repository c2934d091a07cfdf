package com.zenronex.ikk.b;

public class c {
}
