/*
 * Callback with one method for each choice: leaving the game or staying in it.
 */
package com.zk.chameleon.interfaces;

/**
 * The player's answer to an exit prompt.
 */
public interface ExitCallBack {
    void onExitGame();

    void onContinueGame();
}
