package com.ixrazo.nis.njust;

/**
 * 删除Fragement
 */
public interface OnRemoveFragmentHandler {
    /**
     * Called when the fragment is to be removed.
     */
    void handler();
}
