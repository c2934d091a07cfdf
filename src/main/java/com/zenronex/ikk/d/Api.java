package com.zenronex.ikk.d;

public class Api {
}
