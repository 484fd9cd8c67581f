/*
 * Callbacks through which dialogs report confirm, cancel or download failure, each passing its
 * type.
 */
package com.solrifen.njau.common.versionUpdate;

/**
 * 对话框点击控制接口集合 
 * 
 */
public interface IDialogClickCaller 
{
    public abstract void onOK(int flag);
    public abstract void onCancle(int flag);
    public abstract void onError(int flag);
}
