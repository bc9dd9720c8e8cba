/*
 * Defines the status strings a REST backend returns and turns them into Chinese user messages.
 * Each ReturnStatusMsg entry pairs one of the String constants with a numeric index and a message
 * text. getMessage looks up a status code in that enum and returns its text. getSSOMessage instead
 * reads a JSON response body and builds the text from its Data object. Success, Ok and
 * ObtainSuccess have no enum entry, so lookups for them yield an empty string.
 */
package com.welrirel.fxc.sharpaccountimpl;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rest API status description.
 */
public class ApiStatus {

    /**
     * No ReturnStatusMsg entry carries this value or Ok, so getMessage("Success") falls through
     * the loop and returns "".
     */
    public static final String Success = "Success";

    /**
     * ok.
     */
    public static final String Ok = "Ok";
    /**
     * 账号已存在
     */
    public static final String AccountExist = "AccountExist";
    /**
     * 账号尚未启用
     */
    public static final String AccountNotActive = "AccountNotActive";
    /**
     * 无效的账号
     */
    public static final String InvalidAccount = "InvalidAccount";
    /**
     * 非法的凭证(过期或超过存取限制)
     */
    public static final String InvaliadToken = "InvaliadToken";
    /**
     * 服务器内部错误
     */
    public static final String InternalError = "InternalError";
    /**
     * 服务包重复绑定
     */
    public static final String PackageBindingDuplicate = "PackageBindingDuplicate";
    /**
     * 账号绑定超过上限
     */
    public static final String PackageBindingLimit = "PackageBindingLimit";
    /**
     * 服务包过期
     */
    public static final String PackageExpired = "PackageExpired";
    /**
     * 没有结果
     */
    public static final String NoResult = "NoResult";
    /**
     * 付款失败
     */
    public static final String PayFail = "PayFail";
    /**
     * 凭证过期
     */
    public static final String TokenExpired = "TokenExpired";

    /**
     * 无效的设备
     */
    public static final String InvalidDevice = "InvalidDevice";

    /**
     * 设备已被别人绑定
     */
    public static final String OtherBindingDevice = "OtherBindingDevice";
    /**
     * 已经领取
     */
    public static final String HaveToReceive = "HaveToReceive";
    /**
     * 无效的激活码
     */
    public static final String InvalidActCode = "InvalidActCode";

    /**
     * 无效的会员包
     */
    public static final String InvalidVipPackage = "InvalidVipPackage";
    /**
     * 产生订单失败
     */
    public static final String CreateOrderFailure = "CreateOrderFailure";
    /**
     * 已经购买该专辑
     */
    public static final String AlreadyPurchasedCD = "AlreadyPurchasedCD";
    /**
     * 不是指定的设备
     */
    public static final String NotSpecifiedDevice = "NotSpecifiedDevice";
    /**
     * 已经兑换
     */
    public static final String AlreadyRedeemed = "AlreadyRedeemed";
    /**
     * 免费影片
     */
    public static final String FreeCD = "FreeCD";
    /**
     * VIP 免费影片
     */
    public static final String VIPFreeCD = "VIPFreeCD";
    /**
     * 调用支付失败
     */
    public static final String CallPayFailure = "CallPayFailure";
    /**
     * 订单不存在
     */
    public static final String OrderNotExist = "OrderNotExist";
    /**
     * 此会员包平台不存在
     */
    public static final String NotHaveThisProvider = "NotHaveThisProvider";

    /**
     * 参数错误
     */
    public static final String ParameterError = "ParameterError";
    /**
     * 同步第三方订单失败
     */
    public static final String SyncThirdOrderFail = "SyncThirdOrderFail";
    /**
     * 无效的验证码票据
     */
    public static final String InvalidImgSecretCode = "InvalidImgSecretCode";
    /**
     * 验证码错误
     */
    public static final String ImgCodeError = "ImgCodeError";
    /**
     * 调退款失败
     */
    public static final String CallRefundFailure = "CallRefundFailure";
    /**
     * 账号验证失败
     */
    public static final String AccountVerifyFail = "AccountVerifyFail";
    /**
     * 生成凭证失败
     */
    public static final String IssueTokenFail = "IssueTokenFail";
    /**
     * 凭证不合法
     */
    public static final String TokenInvalidate = "TokenInvalidate";
    /**
     * 手机号格式不正确
     */
    public static final String PhoneNumberFormatError = "PhoneNumberFormatError";
    /**
     * 账号已启用
     */
    public static final String AccountHasActived = "AccountHasActived";
    /**
     * 装置已经被绑定过
     */
    public static final String DeviceAccountBound = "DeviceAccountBound";
    /**
     * 装置与账号绑定失败
     */
    public static final String DeviceAccountBindFail = "DeviceAccountBindFail";
    /**
     * 发送认证信失败
     */
    public static final String SendVerificationMailFail = "SendVerificationMailFail";
    /**
     * 发送信件失败
     */
    public static final String SendMailFail = "SendMailFail";
    /**
     * 没有可用的服务包
     */
    public static final String NoPackageAvailable = "NoPackageAvailable";
    /**
     * 外部绑定错误
     */
    public static final String ExternalServiceBindingFail = "ExternalServiceBindingFail";
    /**
     * 第三方的凭证无效
     */
    public static final String SnsTokenError = "SnsTokenError";
    /**
     * 登入类型异常
     */
    public static final String LoginTypeError = "LoginTypeError";

    /**
     * 服务即将过期
     */
    public static final String PackageExpiring = "PackageExpiring";

    /**
     * 发送短信失败
     */
    public static final String SendSMSFail = "SendSMSFail";
    /**
     * 装置不在允许的清单内
     */
    public static final String DeviceNotInAllowList = "DeviceNotInAllowList";
    /**
     * 短信验证失败
     */
    public static final String SMSVerifyFail = "SMSVerifyFail";
    /**
     * An int, unlike the String codes around it, so it can never be matched by getMessage, which
     * compares strings only.
     */
    public static final int ObtainSuccess = 1;

    /**
     * 登录失败
     */
    public static final String LoginFailure = "LoginFailure";
    /**
     * 手机未注册
     */
    public static final String AccountNotExist = "AccountNotExist";
    /**
     * 旧密码错误
     */
    public static final String OldPwdError = "OldPwdError";

    /**
     * Looked up through enum entry 51, so getMessage("EmailExists") returns that entry's mailbox
     * message.
     */
    public static final String EmailExists = "EmailExists";

    public static final String EmailNotExists = "EmailNotExists";
    /**
     * 新密码和旧密码相同
     *
     */
    public static final String PasswordNotChange= "PasswordNotChange";

    /**
     * Scans the enum entries in declaration order and returns the Message of the first whose
     * Status equals the argument ignoring case, so "accountexist" finds STATUS_AccountExist. The
     * argument is dereferenced, so it must not be null.
     */
    public static String getMessage(String status) {
        // values() hands back a new array on each call, so each lookup copies the 53 entries
        // before scanning them.
        ReturnStatusMsg pubInfo[] = ReturnStatusMsg.values();
        for (ReturnStatusMsg info : pubInfo) {
            // All Status values differ even ignoring case, so at most one entry can match and the
            // scan order does not change the result.
            if (status.equalsIgnoreCase(info.getStatus()))
                return info.Message;
        }
        // An empty string marks an unknown code; callers can test the result with isEmpty instead
        // of checking for null.
        return "";
    }

    /**
     * 错误码集合
     */
    public enum ReturnStatusMsg {

        /**
         * Index runs 1 to 53 in declaration order, so getIndex() always equals ordinal() + 1. Some
         * message texts differ from the Javadoc on the matching constant, for example PayFail, and
         * getMessage returns the enum text.
         */
        STATUS_AccountExist(AccountExist, 1, "账号已存在"),
        STATUS_AccountNotActive(AccountNotActive, 2, "账号尚未启用"),
        STATUS_InvalidAccount(InvalidAccount, 3, "无效的账号"),
        /**
         * Joining two literals with + gives a compile-time constant, so this text behaves the same
         * as one literal.
         */
        STATUS_InvaliadToken(InvaliadToken, 4, "非法的凭证" + "(过期或超过存取限制)"),
        STATUS_InternalError(InternalError, 5, "服务器内部错误"),
        STATUS_PackageBindingDuplicate(PackageBindingDuplicate, 6, "服务包重复绑定"),
        STATUS_PackageBindingLimit(PackageBindingLimit, 7, "账号绑定超过上限"),
        STATUS_PackageExpired(PackageExpired, 8, "服务包过期"),
        STATUS_NoResult(NoResult, 9, "没有结果"),
        STATUS_PayFail(PayFail, 10, "支付失败"),
        STATUS_TokenExpired(TokenExpired, 11, "凭证过期"),
        STATUS_InvalidDevice(InvalidDevice, 12, "无效的设备"),
        STATUS_OtherBindingDevice(OtherBindingDevice, 13, "设备已被别人绑定"),
        STATUS_HaveToReceive(HaveToReceive, 14, "已经领取"),
        STATUS_InvalidActCode(InvalidActCode, 15, "无效的激活码"),
        STATUS_InvalidVipPackage(InvalidVipPackage, 16, "无效的会员包"),
        STATUS_CreateOrderFailure(CreateOrderFailure, 17, "产生订单失败"),
        STATUS_AlreadyPurchasedCD(AlreadyPurchasedCD, 18, "已经购买该专辑"),
        STATUS_NotSpecifiedDevice(NotSpecifiedDevice, 19, "不是指定的设备"),
        STATUS_AlreadyRedeemed(AlreadyRedeemed, 20, "已经兑换"),
        STATUS_FreeCD(FreeCD, 21, "免费影片"),
        STATUS_VIPFreeCD(VIPFreeCD, 22, "VIP 免费影片"),
        STATUS_CallPayFailure(CallPayFailure, 23, "调用支付失败"),
        STATUS_OrderNotExist(OrderNotExist, 24, "订单不存在"),
        STATUS_NotHaveThisProvider(NotHaveThisProvider, 25, "此会员包平台不存在"),
        STATUS_ParameterError(ParameterError, 26, "参数错误"),
        STATUS_SyncThirdOrderFail(SyncThirdOrderFail, 27, "同步三方订单失败"),
        STATUS_InvalidImgSecretCode(InvalidImgSecretCode, 28, "无效的验证码票据"),
        STATUS_ImgCodeError(ImgCodeError, 29, "验证码错误"),
        STATUS_CallRefundFailure(CallRefundFailure, 30, "调退款失败"),
        STATUS_AccountVerifyFail(AccountVerifyFail, 31, "账号验证失败"),
        STATUS_IssueTokenFail(IssueTokenFail, 32, "生成凭证失败"),
        STATUS_TokenInvalidate(TokenInvalidate, 33, "凭证不合法"),
        STATUS_PhoneNumberFormatError(PhoneNumberFormatError, 34, "手机号格式不正确"),
        STATUS_AccountHasActived(AccountHasActived, 35, "账号已启用"),
        STATUS_DeviceAccountBound(DeviceAccountBound, 36, "装置已经被绑定过"),
        STATUS_DeviceAccountBindFail(DeviceAccountBindFail, 37, "装置与账号绑定失败"),
        STATUS_SendVerificationMailFail(SendVerificationMailFail, 38, "发送认证信失败"),
        STATUS_SendMailFail(SendMailFail, 39, "发送信件失败"),
        STATUS_NoPackageAvailable(NoPackageAvailable, 40, "没有可用的服务包"),
        STATUS_ExternalServiceBindingFail(ExternalServiceBindingFail, 41, "外部绑定错误"),
        STATUS_SnsTokenError(SnsTokenError, 42, "第三方的凭证无效"),
        STATUS_LoginTypeError(LoginTypeError, 43, "登入类型无效"),
        STATUS_PackageExpiring(PackageExpiring, 44, "服务即将到期"),
        STATUS_SendSMSFail(SendSMSFail, 45, "传送短信失败"),
        STATUS_DeviceNotInAllowList(DeviceNotInAllowList, 46, "装置不再允许的清单内"),
        STATUS_SMSVerifyFail(SMSVerifyFail, 47, "短信验证失败"),
        STATUS_LoginFailure(LoginFailure, 48, "登录失败"),
        STATUS_AccountNotExist(AccountNotExist, 49, "手机号未注册"),
        STATUS_OldPwdError(OldPwdError, 50, "旧密码错误"),
        STATUS_EmailExists(EmailExists, 51, "邮箱账号已存在"),
        STATUS_EmailNotExists(EmailNotExists, 52, "邮箱账号不存在"),
        STATUS_PasswordNotChange(PasswordNotChange, 53, "新密码和旧密码相同");

        /**
         * Stores the three values as given; nothing here checks that index or Status is unique
         * across entries.
         */
        private ReturnStatusMsg(String Status, int index, String Message) {
            this.Status = Status;
            this.Message = Message;
            this.index = index;
        }

        public String getStatus() {
            return Status;
        }

        public int getIndex() {
            return index;
        }

        /**
         * These fields are public and not final. A caller that reassigns Message on an entry
         * changes what getMessage returns for every later caller, because each enum constant is a
         * single shared instance.
         */
        public int index;
        public String Status;
        public String Message;
    }

    /**
     * Expects a body like {"Status":..., "Data":{"error_code":"1001","message":"bad"}} and returns
     * "bad,1001", message first and then the code. Malformed JSON or a missing key returns "".
     */
    public static String getSSOMessage(String jsonResult) {
        String errorMsg = "";
        try {
            JSONObject object = new JSONObject(jsonResult);
            // The value is thrown away, but getString throws JSONException when "Status" is
            // absent. A body without that key therefore returns "" even if Data is complete.
            object.getString("Status");
            JSONObject data = object.getJSONObject("Data");
            String error_code = data.getString("error_code");
            String message = data.getString("message");
            // Both parts must be non-empty; TextUtils.isEmpty treats null and "" alike. If either
            // is empty, errorMsg keeps its initial "".
            if (!TextUtils.isEmpty(error_code) && !TextUtils.isEmpty(message)){
                errorMsg = message + "," + error_code;
            }
        } catch (JSONException e) {
            // The exception is only printed and not rethrown, so a parse failure reaches the
            // caller as an empty string.
            e.printStackTrace();
        }

        return errorMsg;
    }
}
