package com.zenronex.ikk.stat;

public class ActionRecorder {
}
