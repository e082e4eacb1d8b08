/* Receives the text typed in MainActivity.showInputDialog when OK is tapped. */
package unnamed;

public interface InputCallback {
    void onInput(String text);
}
