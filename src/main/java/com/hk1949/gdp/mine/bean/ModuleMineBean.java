package com.hk1949.gdp.mine.bean;

import com.hk1949.gdp.global.data.model.DataModel;

import java.util.List;

/**
 * Reply to a module query (see ModuleRqBean): the module groups configured for a screen, each
 * with the entries it shows.
 */
public class ModuleMineBean extends DataModel {

    private List<ObjectListBean> objectList;

    public List<ObjectListBean> getObjectList() {
        return objectList;
    }

    public void setObjectList(List<ObjectListBean> objectList) {
        this.objectList = objectList;
    }

    /**
     * One module group, e.g. groupTypeDesc "hxdf_monitor".
     */
    public static class ObjectListBean extends DataModel {

        private String groupTypeDesc;
        private List<DetailsBean> details;

        public String getGroupTypeDesc() {
            return groupTypeDesc;
        }

        public void setGroupTypeDesc(String groupTypeDesc) {
            this.groupTypeDesc = groupTypeDesc;
        }

        public List<DetailsBean> getDetails() {
            return details;
        }

        public void setDetails(List<DetailsBean> details) {
            this.details = details;
        }

        /**
         * One entry of a group: its key (e.g. "monitor_ecg") and its icon.
         */
        public static class DetailsBean extends DataModel {

            private String detailTypeDesc;
            private String detailPic;

            public String getDetailTypeDesc() {
                return detailTypeDesc;
            }

            public void setDetailTypeDesc(String detailTypeDesc) {
                this.detailTypeDesc = detailTypeDesc;
            }

            public String getDetailPic() {
                return detailPic;
            }

            public void setDetailPic(String detailPic) {
                this.detailPic = detailPic;
            }
        }
    }
}
