/*
 * The builder keeps its defaults until a setter changes them, and build hands them to the private
 * constructor, which replaces a null list with an empty one.
 */
package com.SuperKotlin.pictureviewer;

import java.util.ArrayList;

/** Stand-in for the pictureviewer library's PictureConfig: which pictures ImagePagerActivity shows, from which one, and how. */
public class PictureConfig {

    final ArrayList<String> list;
    final int position;
    final String downloadPath;
    final boolean showNumber;
    final boolean needDownload;
    final int placeHolder;

    private PictureConfig(Builder builder) {
        list = builder.list == null ? new ArrayList<String>() : builder.list;
        position = builder.position;
        downloadPath = builder.downloadPath;
        showNumber = builder.showNumber;
        needDownload = builder.needDownload;
        placeHolder = builder.placeHolder;
    }

    public static class Builder {
        private ArrayList<String> list;
        private int position;
        private String downloadPath = "pictureviewer";
        private boolean showNumber = true;
        private boolean needDownload;
        private int placeHolder;

        public Builder setListData(ArrayList<String> list) {
            this.list = list;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        /** Folder (under external storage) that a downloaded picture goes to. */
        public Builder setDownloadPath(String downloadPath) {
            this.downloadPath = downloadPath;
            return this;
        }

        public Builder setIsShowNumber(boolean showNumber) {
            this.showNumber = showNumber;
            return this;
        }

        public Builder needDownload(boolean needDownload) {
            this.needDownload = needDownload;
            return this;
        }

        public Builder setPlacrHolder(int placeHolder) {
            this.placeHolder = placeHolder;
            return this;
        }

        public PictureConfig build() {
            return new PictureConfig(this);
        }
    }
}
