package com.zenronex.ikk.a;

public class g {
}
