package com.android.bc.global;

public class GlobalAppManager {
}
