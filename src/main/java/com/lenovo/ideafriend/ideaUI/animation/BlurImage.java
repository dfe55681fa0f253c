/*
 * Declares an empty public class with no fields or methods.
 */
package com.lenovo.ideafriend.ideaUI.animation;

public class BlurImage {
}
