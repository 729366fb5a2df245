/*
 * One comment on a plan: the comment id, plan id, commenter id, the text, the creation time and a
 * nested PersonBean with the commenter's profile. Every field is public and also has an accessor.
 * The commenter id is held both here as personIdNo and inside person as person.personIdNo, and
 * nothing keeps the two equal.
 */
package com.hk1949.gdp.bean;

public class CommentsBean {
    /**
     * 计划评论编号【主键】
     */
    public int planCommentIdNo;
    /**
     * 计划的编号
     */
    public int planIdNo;
    /**
     * 评论者的编号
     */
    public int personIdNo;
    /**
     * 评论对应的人
     */
    public PersonBean person;
    /**
     * 计划的评论
     */
    public String comment;
    /**
     * 创建时间
     */
    public long createDateTime;


    /**
     * person is null until set, and the getter returns whatever is stored without creating one.
     */
    public PersonBean getPerson() {
        return person;
    }

    public void setPerson(PersonBean person) {
        this.person = person;
    }

    public int getPlanCommentIdNo() {
        return planCommentIdNo;
    }

    public void setPlanCommentIdNo(int planCommentIdNo) {
        this.planCommentIdNo = planCommentIdNo;
    }

    public int getPlanIdNo() {
        return planIdNo;
    }

    public void setPlanIdNo(int planIdNo) {
        this.planIdNo = planIdNo;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    /**
     * This sets only the outer id. person.personIdNo is left unchanged, so the two can differ.
     */
    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * createDateTime is a raw long whose unit this class does not fix.
     */
    public long getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(long createDateTime) {
        this.createDateTime = createDateTime;
    }

    /**
     * Being a static nested class, PersonBean can be created and used without any CommentsBean
     * instance.
     */
    public static class PersonBean {
        /**
         * 用户名
         */
        public String username;
        /**
         * 姓名
         */
        public String personName;
        /**
         * 性别
         */
        public String sex;
        /**
         * 电话号码
         */
        public String mobilephone;
        /**
         * 密码
         */
        public String password;

        /**
         * 盐
         */
        public String salt;
        /**
         * 出生日期
         */
        public long dateOfBirth;
        /**
         * 主键id<br/>
         */
        public int personIdNo;
        /**
         * 头像地址
         */
        public String picPath;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getPicPath() {
            return picPath;
        }

        public void setPicPath(String picPath) {
            this.picPath = picPath;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getPersonName() {
            return personName;
        }

        public void setPersonName(String personName) {
            this.personName = personName;
        }

        public String getMobilephone() {
            return mobilephone;
        }

        public void setMobilephone(String mobilephone) {
            this.mobilephone = mobilephone;
        }

        public String getSalt() {
            return salt;
        }

        public void setSalt(String salt) {
            this.salt = salt;
        }

        /**
         * dateOfBirth is a raw long. An unset value reads as 0, which is indistinguishable from a
         * real stored 0.
         */
        public long getDateOfBirth() {
            return dateOfBirth;
        }

        public void setDateOfBirth(long dateOfBirth) {
            this.dateOfBirth = dateOfBirth;
        }

        /**
         * This id belongs to the nested profile only and is independent of
         * CommentsBean.personIdNo.
         */
        public int getPersonIdNo() {
            return personIdNo;
        }

        public void setPersonIdNo(int personIdNo) {
            this.personIdNo = personIdNo;
        }
    }
}
