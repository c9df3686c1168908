package com.quaravex.android.util.intent;

public class IntentUtil {
}
