/*
 * Single no-argument callback that hides a preview.
 */
package com.bellatec.facehub.interfaces;

public interface OnHidePreviewInterface
{
    void hidePreview();
}
