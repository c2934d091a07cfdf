package com.zenronex.ikk.adapter;

public class FacePanelController {
}
