package com.zenronex.ikk.view;

public class GuideView extends com.zenronex.ikk.view.manager.BaseView {
}
