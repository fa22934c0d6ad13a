package org.fenvomex.newhtloginsdk.bean;

/**
 * 说明：问题类别
 */
public class ProblemTypeBean {

    private boolean checked;
    private String type;
    private int id;

    public ProblemTypeBean(boolean checked, String type, int id) {
        this.checked = checked;
        this.type = type;
        this.id = id;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getType() {
        return type;
    }
}
