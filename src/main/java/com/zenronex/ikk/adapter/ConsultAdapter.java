package com.zenronex.ikk.adapter;

public class ConsultAdapter extends android.widget.BaseAdapter {
}
