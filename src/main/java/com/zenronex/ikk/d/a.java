package com.zenronex.ikk.d;

public class a {
}
