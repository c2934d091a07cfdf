package com.zenronex.ikk.api;

public class SearchApi {
}
