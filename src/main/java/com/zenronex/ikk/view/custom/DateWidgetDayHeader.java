package com.zenronex.ikk.view.custom;

public class DateWidgetDayHeader extends android.view.View {
}
