/*
 * Result object for account calls, holding a status code, a message and a data payload with the
 * user id, token and the account's bound login methods. RegistAccountActivity treats code 0 as
 * success and other codes as failures, and may overwrite the code before passing the object on.
 */
package org.fenvomex.newhtloginsdk.bean;

/**
 * 说明：登录、注册、绑定等接口返回的数据
 */
public class LoginResultBean {

    /**
     * Status of the call; 0 means success in the registration flow, which may rewrite it to 3.
     */
    private int code;
    /**
     * Message text returned with the code; the registration flow shows its own string resources
     * instead.
     */
    private String msg;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    /**
     * Payload with the user's uid and token, plus the bind details describing which login methods
     * are linked.
     */
    public static class DataEntity {
        private String uid;
        private String token;
        private BindEntity bind;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public BindEntity getBind() {
            return bind;
        }

        public void setBind(BindEntity bind) {
            this.bind = bind;
        }
    }

    /**
     * 账号已绑定的登录方式，未绑定的为null
     */
    public static class BindEntity {
        /**
         * Five slots, one per login method; each holds that method's id and name when set.
         */
        private AuthEntity device;
        private AuthEntity facebook;
        private AuthEntity google;
        private AuthEntity email;
        private AuthEntity accountKit;

        public AuthEntity getDevice() {
            return device;
        }

        public void setDevice(AuthEntity device) {
            this.device = device;
        }

        public AuthEntity getFacebook() {
            return facebook;
        }

        public void setFacebook(AuthEntity facebook) {
            this.facebook = facebook;
        }

        public AuthEntity getGoogle() {
            return google;
        }

        public void setGoogle(AuthEntity google) {
            this.google = google;
        }

        public AuthEntity getEmail() {
            return email;
        }

        public void setEmail(AuthEntity email) {
            this.email = email;
        }

        public AuthEntity getAccountKit() {
            return accountKit;
        }

        public void setAccountKit(AuthEntity accountKit) {
            this.accountKit = accountKit;
        }
    }

    /**
     * Id and name of one linked login method; field and accessor names keep the underscore form.
     */
    public static class AuthEntity {
        private String auth_id;
        private String auth_name;

        public String getAuth_id() {
            return auth_id;
        }

        public void setAuth_id(String auth_id) {
            this.auth_id = auth_id;
        }

        public String getAuth_name() {
            return auth_name;
        }

        public void setAuth_name(String auth_name) {
            this.auth_name = auth_name;
        }
    }
}
