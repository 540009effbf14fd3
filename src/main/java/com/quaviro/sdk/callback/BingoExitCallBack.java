package com.quaviro.sdk.callback;

/**
 * Receives the exit result; the flag decides who ends the game.
 */
public interface BingoExitCallBack {
    /**
     * 退出回调函数
     *
     * @param onlyExit true仅退出游戏（需要游戏自己结束),false通知渠道退出
     */
    void onExit(boolean onlyExit);
}
