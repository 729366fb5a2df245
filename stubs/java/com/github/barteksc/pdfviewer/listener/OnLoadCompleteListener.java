package com.github.barteksc.pdfviewer.listener;

/** Stand-in for AndroidPdfViewer's OnLoadCompleteListener: told the page count once the document is read. */
public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
