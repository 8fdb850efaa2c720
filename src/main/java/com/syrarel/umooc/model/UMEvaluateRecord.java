/*
 * Records one spoken-language evaluation attempt for upload as a RecordModel: the request text and
 * type, timing, outcome, score and raw response. The error code doubles as an end marker, and
 * setSuccess also sets the return code or the score. The order in which these setters are called
 * therefore affects the final state.
 */
package com.syrarel.umooc.model;

import com.syrarel.core.model.RecordModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 口语测评记录到UD的数据
 */
public class UMEvaluateRecord extends RecordModel {
    //DRID 由UD返回
    public String recordId;
    //根据RecordId 获取Token的标记ID
    public String tokenId;
    //用户ID
    private int userID;
    //请求字段 文本 句子，段落
    private String refText;
    //类型 word sentence paragraph
    private String evaluateType;
    //设备 默认为android
    private String device = "android";
    //日志错误码
    private String errorCode;
    //错误日志详情
    private String errorInfo;
    //评测时长 毫秒
    private long timceConsuming;
    //是否成功
    private boolean isSuccess;
    // haiti 评测返回码
    private String returnCode;
    // haiti测评分数
    private int score;
    //是否返回评测结果(扣分项哪些满分等及完整结果)
    private boolean response;

    public UMEvaluateRecord() {
    }


    public UMEvaluateRecord(int userId, String text, String type) {
        this.userID = userId;
        this.refText = text;
        this.evaluateType = type;
    }

    public void setError(String errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /**
     * The value -200 marks a normal end. It replaces any earlier error code but leaves errorInfo
     * as it was.
     */
    public void setEnd() {
        errorCode = "-200";
    }


    private String extraInfo;

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public boolean isError() {
        // A null code or the end marker counts as no error. A new record gives false,
        // setError("500", ...) gives true, and a later setEnd() gives false again.
        return errorCode != null && !"-200".equals(errorCode);
    }

    public int getUserID() {
        return userID;
    }

    public String getDevice() {
        return device;
    }

    public String getRefText() {
        return refText;
    }

    public String getEvaluateType() {
        return evaluateType;
    }

    public String getExtraInfo() {
        // Wraps the request data from extrJsonInfo and the stored response under two keys. If
        // building the JSON fails, the raw extraInfo string is returned instead. A null extraInfo
        // leaves out the responseInfo key, because JSONObject.put drops null values.
        JSONObject object = new JSONObject();
        String res = extraInfo;
        try {
            // 上传发起请求是的数据
            object.put("baseInfo", extrJsonInfo());
            // 本次返回的数据
            object.put("responseInfo",extraInfo);
            res = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public long getEvaluateTime() {
        return timceConsuming;
    }

    public void setEvaluateTime(long timeConsuming) {
        this.timceConsuming = timeConsuming;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
        // Success sets return code "200". Failure sets score -1 and leaves the return code
        // unchanged, so a later setScore call overwrites the -1.
        if(isSuccess){
            setReturnCode("200");
        }else{
            // 如果设置为失败,需要设置测评返回失败
            setScore(-1);
        }
    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isResponse() {
        return response;
    }

    public void setResponse(boolean isResponse) {
        this.response = isResponse;
    }
}
