/*
 * An audio callback type that declares no methods.
 */
package com.taldelor.audio;

public interface AudioCallback {
}
