package com.zenronex.ikk.model;

public class SearchResult {
}
