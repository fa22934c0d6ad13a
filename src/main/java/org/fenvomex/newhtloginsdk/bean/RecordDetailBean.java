/*
 * Data holder for one support question's detail: a status code plus a payload with the question
 * itself and the list of replies on it. All fields have plain getters and setters; timestamps and
 * the manager flag are kept as strings.
 */
package org.fenvomex.newhtloginsdk.bean;

import java.util.List;

/**
 * 说明：问题详情，d0为问题，reply为问答记录
 */
public class RecordDetailBean {

    private int code;
    /**
     * Payload with the question and its replies.
     */
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        /**
         * The question record, holding its id and title.
         */
        private D0Entity d0;
        /**
         * The conversation entries in the order the response lists them.
         */
        private List<ReplyEntity> reply;

        public D0Entity getD0() {
            return d0;
        }

        public void setD0(D0Entity d0) {
            this.d0 = d0;
        }

        public List<ReplyEntity> getReply() {
            return reply;
        }

        public void setReply(List<ReplyEntity> reply) {
            this.reply = reply;
        }

        public static class D0Entity {
            private String id;
            private String title;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }

        public static class ReplyEntity {
            /**
             * Stored as a string, not a boolean; interpret its value where it is read.
             */
            private String isManagerAnswer;
            private String content;
            /**
             * Creation time as text, unparsed.
             */
            private String createdTime;

            public String getIsManagerAnswer() {
                return isManagerAnswer;
            }

            public void setIsManagerAnswer(String isManagerAnswer) {
                this.isManagerAnswer = isManagerAnswer;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getCreatedTime() {
                return createdTime;
            }

            public void setCreatedTime(String createdTime) {
                this.createdTime = createdTime;
            }
        }
    }
}
