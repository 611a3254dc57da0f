package com.lorvevik.functions.bubble.arcLayout;

/**
 * The side an ArcLayout fans its children from.
 */
public enum Arc {
    LEFT,
    RIGHT
}
