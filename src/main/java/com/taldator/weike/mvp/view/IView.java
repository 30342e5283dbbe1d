/*
 * Empty marker interface; each view interface here extends it.
 */
package com.taldator.weike.mvp.view;

public interface IView {
}
