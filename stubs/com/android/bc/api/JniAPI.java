// Stand-in for the camera SDK native library
package com.android.bc.api;

public class JniAPI {
}
