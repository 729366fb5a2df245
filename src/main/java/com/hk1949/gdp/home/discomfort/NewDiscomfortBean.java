/*
 * Groups the selectable symptoms under one body position. Each symptom keeps its label plus a
 * local selected flag, which DiscomfortAdapter reads to choose its colours.
 */
package com.hk1949.gdp.home.discomfort;

import java.util.List;

/**
 * 一个身体部位及其下可选的不适症状，字段名与服务器返回的 JSON 一致。
 */
public class NewDiscomfortBean {

    private String bodyPosition;
    /**
     * Stays null until set; an adapter built for this position works from this list.
     */
    private List<DiscomfortsBean> discomforts;

    public String getBodyPosition() {
        return bodyPosition;
    }

    public void setBodyPosition(String bodyPosition) {
        this.bodyPosition = bodyPosition;
    }

    public List<DiscomfortsBean> getDiscomforts() {
        return discomforts;
    }

    public void setDiscomforts(List<DiscomfortsBean> discomforts) {
        this.discomforts = discomforts;
    }

    /**
     * Mutable, so the UI can flip choose in place and then redraw the list.
     */
    public static class DiscomfortsBean {
        private String label;
        /**
         * 界面上是否选中，只在本地使用。
         */
        private boolean choose;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public boolean isChoose() {
            return choose;
        }

        public void setChoose(boolean choose) {
            this.choose = choose;
        }
    }
}
