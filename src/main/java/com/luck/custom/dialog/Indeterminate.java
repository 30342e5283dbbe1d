/*
 * Declares a callback that sets an animation speed from a float scale.
 */
package com.luck.custom.dialog;

public interface Indeterminate {
    void setAnimationSpeed(float scale);
}
