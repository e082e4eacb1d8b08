/* Receives the text typed in MainActivity.showInputDialog when OK is tapped. */
package com.priterix.app;

public interface InputCallback {
    void onInput(String text);
}
