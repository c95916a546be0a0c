// Stand-in for the boom menu's button click listener.
package c.f.a.c;

public interface j {
    // Called with the index of the tapped button.
    void a(int index);
}
