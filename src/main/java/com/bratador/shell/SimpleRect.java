/*
 * Plain mutable rectangle: position and size start at zero, and set overwrites all four together.
 */
package com.bratador.shell;

public class SimpleRect {
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
