/*
 * Holds the server's response envelope: a code, a message, a count, a typed data payload and a
 * list of field validation errors. Helpers classify the code and pick out the first error.
 * getErrorMsg folds them into one text to show.
 */
package com.live.request;

import java.util.List;

public class ApiResult<T> {
    /**
     * Code 0 is success. Of the failure codes, only 9001 and 9999 give text from getErrorMsg.
     */
    public final static int CODE_SUCCESS = 0;
    public final static int CODE_FORM_VALIDATOR_ERROR = 9001;
    public final static int CODE_NEED_LOGIN = 9002;
    public final static int CODE_NEED_VERIFI = 9003;//消息||邮箱没有认证
    public final static int CODE_VERIFI_ERROR = 9004;//认证异常
    public final static int CODE_ACCOUNT_ALREADY_REGISTER = 9005;
    public final static int CODE_ACCOUNT_NOT_EXIST = 9006;
    public final static int CODE_SMS_CODE_ERROR = 9007;
    public final static int CODE_TOKEN_ERROR = 9008;
    public final static int CODE_PASSWORD_ERROR = 9009;
    public final static int CODE_ACCOUNT_LOCK = 9010;
    public final static int CODE_ACCOUNT_FORBID = 9011;
    public final static int CODE_OTHER_ERROR = 9999;
    private int code;
    private String msg;
    private int count;
    private T data;
    private List<ValidatorError> errors;
    public ApiResult(){}
    public String getMsg() {
        return msg;
    }
    // setters of the response fields are no-ops; the fields are filled by deserialization
    public void setMsg(String msg) {
    }
    public int getCode() {
        return code;
    }
    public void setCode(int code) {
    }
    public T getData() {
        return data;
    }
    public void setData(T data) {
    }
    public List<ValidatorError> getErrors() {
        return errors;
    }
    public void setErrors(List<ValidatorError> errors) {
    }
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSuccess() {
        return getCode()==CODE_SUCCESS;
    }
    public boolean isOtherError() {
        return CODE_OTHER_ERROR==getCode();
    }

    public boolean isFormValidatorError(){
        return CODE_FORM_VALIDATOR_ERROR==getCode();
    }

    /**
     * Returns null for a null or empty list, which is why the tip and name helpers check haseError
     * before calling it.
     */
    public ValidatorError getFirstError(){
        if(errors!=null && errors.size()>0){
            return errors.get(0);
        }else{
            return null;
        }
    }

    public boolean haseError(){
        if(errors==null || errors.size()==0){
            return false;
        }
        return true;
    }

    public String getFirstErrorTip(){
        if(haseError()){
            return getFirstError().getTip();
        }else{
            // Fallback text, Chinese for an unknown request error, used when no validation error
            // came back.
            return "请求未知错误";
        }
    }

    public String getFirstErrorName(){
        if(haseError()){
            return getFirstError().getName();
        }else{
            return "";
        }
    }

    /**
     * Code 9001 gives the first error's tip, or the fallback text when the list is empty. Code
     * 9999 gives msg, which is null if the server sent none. Every other code, success included,
     * returns an empty string, so code 9002 gives "".
     */
    public String getErrorMsg(){
        if(isFormValidatorError()){
            return getFirstErrorTip();
        }else if(isOtherError()){
            return getMsg();
        }else{
            return "";
        }
    }
}
