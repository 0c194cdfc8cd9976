// Stand-in for the Mintegral SDK (not on any registry): Frame, a group of native campaigns; only
// its type is used.
package com.mbridge.msdk.out;

public class Frame {
}
