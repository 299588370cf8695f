package com.elvivia.lido.widget;

/**
 * 闪光动画，即 com.romainpiel.shimmer 库的 Shimmer(SlideUnlockView 在本包中引用它)
 */
public class Shimmer extends com.romainpiel.shimmer.Shimmer {
}
