package com.zenronex.ikk.bean;

public class CategoryData {
}
