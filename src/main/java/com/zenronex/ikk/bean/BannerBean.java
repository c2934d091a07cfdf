package com.zenronex.ikk.bean;

public class BannerBean {
}
