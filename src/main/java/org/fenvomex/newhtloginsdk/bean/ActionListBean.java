/*
 * Data holder for the common-questions list: a status code and a list of question and answer
 * pairs, each exposed through plain getters and setters.
 */
package org.fenvomex.newhtloginsdk.bean;

import java.util.List;

/**
 * 说明：常见问题列表
 */
public class ActionListBean {

    private int code;
    private List<DataEntity> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    /**
     * One entry of the list, with its question text and its answer text.
     */
    public static class DataEntity {
        private String question;
        private String answer;

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }
}
