/*
 * Wraps the reader app's server endpoints as blocking methods that either return parsed data or
 * throw. Two request styles live side by side. Most later methods take a RequestParam from
 * RequestParamManager, send a map through request() with a Gson type token for ResponseModel<T>,
 * let checkResponse or validateResponse judge the envelope, and return getData(). The remaining
 * methods build a URL with buildApiUrl, buildWebApiUrl or a fixed host, call post2, getWithParams
 * or uploadFiles for a raw string, parse it with Gson into Result<T>, and compare a status string,
 * with each failure tagged by extractFileName(url). Device and user values come from
 * SettingService, UserManager and SupperApplication at call time, and the class keeps no state of
 * its own between calls.
 */
package app.api;

import android.graphics.Bitmap;

import com.ckdroid.lz77.LZ77;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.PhoneNumberUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.SupperApplication;
import com.pelverix.enums.ACTION_TYPE;
import com.pelverix.enums.FirstRechargeStatus;
import com.pelverix.enums.UserType;
import com.pelverix.exception.ServerException;
import com.pelverix.exception.UserNotReallyValid;
import com.pelverix.exception.UserRepeatWelfareRewardException;
import com.pelverix.exception.UserTelRepeatException;
import com.pelverix.exception.YZMErrorException;
import com.pelverix.http.resp.DefaultHandler;
import com.pelverix.http.resp.RespConfigDetail;
import com.pelverix.http.resp.RespHuoDongModel;
import com.pelverix.http.resp.RespIrcGeneralInfo;
import com.pelverix.http.resp.RespMsgItem;
import com.pelverix.http.resp.RespReadFontItem;
import com.pelverix.http.resp.RespScreenInfo;
import com.pelverix.http.resp.RespShareUrl;
import com.pelverix.http.resp.RespTemp;
import com.pelverix.model.AppContast;
import com.pelverix.model.AppInfo;
import com.pelverix.model.BalanceInfo;
import com.pelverix.model.BalanceListWrapper;
import com.pelverix.model.Book;
import com.pelverix.model.BookAuthorResult;
import com.pelverix.model.BookItemResult;
import com.pelverix.model.BookTailRecommendResult;
import com.pelverix.model.ChapterDiscussData;
import com.pelverix.model.ChapterReply;
import com.pelverix.model.CommunityHomePageInfo;
import com.pelverix.model.CommunityHomePagePostResult;
import com.pelverix.model.Coupon;
import com.pelverix.model.ExperienceCategoryInfo;
import com.pelverix.model.ExperienceInfo;
import com.pelverix.model.ExperienceReadTimeInfo;
import com.pelverix.model.GoldBeanInfo;
import com.pelverix.model.GoldBeansShareUrl;
import com.pelverix.model.HuoDongModel;
import com.pelverix.model.InstallAppItem;
import com.pelverix.model.InstallAppResult;
import com.pelverix.model.InviteInfo;
import com.pelverix.model.JXImageItem;
import com.pelverix.model.MsgItem;
import com.pelverix.model.NewWelfareCardResult;
import com.pelverix.model.NewWelfareItem;
import com.pelverix.model.NewWelfareResult;
import com.pelverix.model.PersonHomePageListResult;
import com.pelverix.model.PersonHomePageResult;
import com.pelverix.model.PersonHomePageUserInfo;
import com.pelverix.model.Prize;
import com.pelverix.model.PunchPrize;
import com.pelverix.model.PunchWeek;
import com.pelverix.model.ReadFontItem;
import com.pelverix.model.RecommendBookResult;
import com.pelverix.model.RequestParam;
import com.pelverix.model.RequestParamManager;
import com.pelverix.model.ResponseModel;
import com.pelverix.model.Result;
import com.pelverix.model.ScreenInfo;
import com.pelverix.model.SearchDefaultResult;
import com.pelverix.model.SearchFragmentConfigResult;
import com.pelverix.model.SearchHotWordsItem;
import com.pelverix.model.SearchHotWordsResult;
import com.pelverix.model.SearchLenovoResult;
import com.pelverix.model.TakeWelfareResult;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.model.UpdateUserNotesInfo;
import com.pelverix.model.UploadListSaveInfo;
import com.pelverix.model.User;
import com.pelverix.model.UserExtraInfo;
import com.pelverix.model.UserNotesALLBookInfo;
import com.pelverix.model.UserPart1;
import com.pelverix.model.UserWeekReadTimeResult;
import com.pelverix.model.VerifyResult;
import com.pelverix.model.VipInfo;
import com.pelverix.model.VouchersDetailInfo;
import com.pelverix.model.WelfareRewardInfo;
import com.pelverix.model.recharge.DataRecConfig;
import com.pelverix.model.recharge.RecBanner;
import com.pelverix.model.recharge.RecDiscount;
import com.pelverix.model.resp.AppWidgetDataInfo;
import com.pelverix.model.resp.ExchangeResult;
import com.pelverix.model.resp.LstFoundConfig;
import com.pelverix.model.resp.RespAdvertConfig;
import com.pelverix.model.resp.UserCloudCategoryResult;
import com.pelverix.model.temp.TempToken;
import com.pelverix.model.temp.TempUser;
import com.pelverix.model.temp.TempUserData;
import com.pelverix.model.temp.TempUserSourceParam;
import com.pelverix.model.temp.TempUserSourceResult;
import com.pelverix.model.temp.TempWapOrderResult;
import com.pelverix.model.tj.StatBase;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.model.tj.StatResponse;
import com.pelverix.model.tj.StatSet;
import com.pelverix.service.SettingService;
import com.pelverix.task.BindTelVerificationCodeToBindTask.Operate_Type;
import com.pelverix.util.PickGoldConfig;
import com.pelverix.util.UserManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * No field is written after construction, so an instance has no per-call state; newInstance() is
 * the plain factory and one instance can serve any sequence of calls.
 */
public class ReaderWebApi extends ApiClient {

    /**
     * The anonymous TypeToken subclass keeps the generic argument User, which erasure would
     * otherwise drop, so Gson can build a Result whose payload is a real User instead of a map.
     */
    private final Type userResultType = new TypeToken<Result<User>>() {
    }.getType();

    /**
     * 获取图片验证码
     */
    public Bitmap getCaptchaImage() throws Exception {
        // The image path is appended to getApiHost() with no query parameters, and Bitmap.class is
        // passed so that getWithParams turns the body into a Bitmap; this method does no decoding
        // or status check of its own.
        return getWithParams(getApiHost() + "/JpegImage.aspx", Bitmap.class);
    }

//----------------------------------------------------登陆接口-------------------------------------------------

    /**
     * 注册用户
     *
     * @param userName
     * @param userPwd
     * @param userTel
     * @param nickName
     * @param yzm
     * @return
     * @throws Exception
     */
    public boolean register(String userName, String userPwd,
                            String userTel, String nickName, String yzm) throws Exception {
        // The outcome is decided purely by matching the plain-text body below, not by JSON, so the
        // map only has to carry the form fields. Note that the tel argument goes out under the
        // field name "email", not "tel".
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("username", userName);
        urlParams.put("password", userPwd);
        urlParams.put("nickname", nickName);
        urlParams.put("email", userTel);
        urlParams.put("yzm", yzm);
        String requestUrl = String.format("%s/CN/RegisterForAjax.aspx",
                getApiHost());
        // post2 is asked for String.class so the raw body comes back untouched; the branches below
        // then classify it by text.
        String resultStr = post2(requestUrl, urlParams, String.class);
        // The branches run in order on the trimmed body: exact "success" in any case returns true;
        // anything whose lowercase form starts with "error" throws the raw text; exact "yzm error"
        // throws YZMErrorException; any other non-blank text throws that text. For example " Yzm
        // Error\n" trims to "Yzm Error", lowercases to "yzm error", misses the "error" prefix test
        // and lands in the YZMErrorException branch.
        if (resultStr != null
                && resultStr.trim().equalsIgnoreCase("success")) {
            return true;
        } else if (resultStr != null
                && StringUtil.toLowerCase(resultStr.trim()).startsWith("error")) {
            throw new Exception(resultStr);
        } else if (resultStr != null
                && resultStr.trim().equalsIgnoreCase("yzm error")) {
            throw new YZMErrorException("验证码输入错误，请重新输入!");
        } else if (resultStr != null && resultStr.trim().length() > 0) {
            throw new Exception(resultStr.trim());
        }
        // Reached only when resultStr is null or whitespace, which is treated as the server being
        // busy.
        throw new Exception("服务器繁忙，请稍后再试!");
    }

    /**
     * 登陆
     *
     * @param userName 用户名
     * @param Password 密码
     * @return
     * @throws Exception
     */
    public User login(String userName, String Password, String channelName, String wxUniqueId, String from) throws Exception {
        // The login request goes through the RequestParam path; the odd keys "___uid__" and
        // "___from__" are sent exactly as spelled, so they must not be renamed. Success and the
        // failure reason both come back inside TempUserData as an integer resultType rather than
        // as the envelope status.
        RequestParam requestParam = RequestParamManager.USER_LOGIN();
        Map<String, Object> params;

        params = new HashMap<String, Object>();
        params.put("___uid__", userName);
        params.put("___from__", from);
        params.put("PassWord", Password);
        params.put("AppID", "YOUR_APP_ID");
        // Sent as an Integer, not a string: 1 when AppContast reports debug mode, 2 otherwise.
        params.put("IsSanbox", AppContast.isDebugModel() ? 1 : 2);
        // wxUniqueId is only added when it has content, so the server sees the key absent rather
        // than empty for plain password logins.
        if (StringUtil.isNotEmpty(wxUniqueId)) {
            params.put("wxUniqueId", wxUniqueId);
        }
        // The literal is on the left of equals, so a null channel name simply yields 2 instead of
        // throwing; only that one channel literal produces 1.
        params.put("source", "youloft".equals(channelName) ? 1 : 2);

        ResponseModel<TempUserData> responseModel = null;

        // The catch rethrows the same exception object, so callers see exactly what request()
        // threw; the same shape repeats in most RequestParam-based methods below.
        try {
            responseModel = request(requestParam, params,
                    new TypeToken<ResponseModel<TempUserData>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        // After checkResponse returns, getData() is used without a null test, so a response whose
        // data is null throws NullPointerException at the resultType read rather than one of the
        // messages below.
        checkResponse(responseModel, requestParam);

        TempUserData tempUserData = responseModel.getData();

        //需要注意是，这里需要验证下resultType
        if (tempUserData.getResultType() == 1) {
            TempUser tempUser = tempUserData.getUser();
            //返回了用户分组时，刷新一下本地用户分组
            if (StringUtil.isNotEmpty(userName)
                    && tempUser != null
                    && tempUser.getBigTagType() > 0
                    && !UserManager.isTagTypeSelected()) {
                UserManager.setTagTypeSelected(true, "UserService");
                UserManager.setBigTagType(tempUser.getBigTagType());
            }
            if (tempUser != null) {
                // TempUser is converted to the app's User model here; the caller never sees the
                // temporary transport type.
                return tempUser.toUser();
            }
        } else if (tempUserData.getResultType() == 2) {
            throw new Exception("登录失败");
        } else if (tempUserData.getResultType() == 3) {
            throw new Exception("无效的用户名");
        } else if (tempUserData.getResultType() == 4) {
            throw new Exception("密码错误");
        }

        // Any other resultType, e.g. 7, throws "unknown resultType:7"; the trailing + "" only
        // forces string concatenation.
        throw new Exception("unknown resultType:" + tempUserData.getResultType() + "");
    }

    /**
     * 使用OpenId(如微信的)的方式注册
     *
     * @param openId
     * @param nickName
     * @param imgUrl
     * @return
     * @throws Exception
     */
    public String registerByOpenId(String openId, String nickName, String imgUrl) throws Exception {
        // The open id is used as the username, and perfID is the current big tag type rendered as
        // text, e.g. 3 becomes "3". The raw reply string is returned without any success check, so
        // the caller must interpret it.
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("username", openId);
        urlParams.put("nickname", nickName);
        urlParams.put("iconurl", imgUrl);
        urlParams.put("idfa", SettingService.getIdfa());
        urlParams.put("perfID", UserManager.getBigTagType() + "");
        String requestUrl = buildApiUrl("RegisterForOpenID");
        return post2(requestUrl, urlParams, String.class);
    }

    /**
     * 批量同步阅读数据
     *
     * @param params
     * @return
     * @throws Exception
     */
    public boolean syncCloudBooks(List<UpdateProgressParam> params) throws Exception {
        // All progress records travel as one JSON string in BookData rather than as separate
        // fields; an empty list is serialized by Gson as "[]" and is still sent.
        RequestParam requestParam = RequestParamManager.SYNC_CLOUD_BOOKS();
        Map<String, Object> paramsMap;
        paramsMap = new HashMap<String, Object>();
        paramsMap.put("BookData", GsonUtil.getGson().toJson(params));
        paramsMap.put("AppId", "YOUR_APP_ID");
        ResponseModel responseModel = null;
        try {
            responseModel = request(requestParam, paramsMap, new TypeToken<ResponseModel>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        // Returns true whenever checkResponse returns normally; no payload is read from the
        // response.
        return true;
    }

//----------------------------------------------------验证码接口-------------------------------------------------

    /**
     * 发送手机验证码
     *
     * @param idfa   设备号码
     * @param tel    手机号码
     * @throws Exception
     */
    public boolean sendValidCode(String idfa, String tel) throws Exception {
        // Unlike the RequestParam calls, this method signs its own request: it joins the fields
        // into one string, hashes it with MD5Util.toMd5, sends the same fields as separate query
        // parameters plus the hash, and parses the reply itself.
        String url = buildApiUrl("SendValidCode");
        // The salt is only mixed into the signed string; it is never sent as its own parameter.
        String salt = LZ77.k3();
        String appKey = "YOUR_PASS_ID";
        String appId = "com.pelverix";
        String version = SettingService.getOsVersion();
        // Package id and OS version are joined with "|", e.g. "com.pelverix|<os version>", and
        // that joined form is both signed and sent as idAndVer.
        String idAndVer = appId + "|" + version;
        // The signed string joins nine fields with "_" in a fixed order, with the device id
        // appearing twice and the salt last. The server must rebuild the same string, so
        // reordering or adding fields breaks the sign check. For example, tel 13800000000 with
        // device id D gives
        // "13800000000_<passID>_com.pelverix|<os>_D_Android_<appID>_<channel>_D_<salt>" before
        // hashing.
        String csValue = String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s", tel, appKey, idAndVer, idfa, "Android", "YOUR_APP_ID", SupperApplication.getChannelName()
                , idfa, salt);
        String sign = MD5Util.toMd5(csValue);

        Map<String, String> phone_num = new HashMap<String, String>();
        phone_num.put("phone_num", PhoneNumberUtil.getAnonymousPhoneNum(tel));

        // The query map repeats the signed values under their own names; because HashMap order
        // does not matter here, only the string fed to the hash has to keep its fixed order.
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("tel", tel);
        urlParams.put("passID", appKey);
        urlParams.put("idAndVer", idAndVer);
        urlParams.put("deviceID", idfa);
        urlParams.put("deviceType", "Android");
        urlParams.put("appID", "YOUR_APP_ID");
        urlParams.put("channelID", SupperApplication.getChannelName());
        urlParams.put("idfa", idfa);
        urlParams.put("sign", sign);

        // The last path segment of the URL labels every ServerException thrown below, so a failure
        // report names the endpoint that failed.
        String tagName = extractFileName(url);
        String resultStr;
        try {
            // Sent as a GET with query parameters; any transport or conversion exception is
            // wrapped in ServerException with the original as its cause.
            resultStr = getWithParams(url, urlParams, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }
        // An empty body is rejected before Gson sees it, giving a clearer message than a null
        // parse result would.
        if (StringUtil.isEmpty(resultStr)) throw new ServerException(tagName, "respStr is empty");
        Result<HashMap<String, String>> result = null;
        Type type = new TypeToken<Result<HashMap<String, String>>>() {
        }.getType();
        // Parse errors are swallowed on purpose so that a malformed body ends as result == null
        // and is reported uniformly as "data convert exception" on the next line.
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }
        if (result == null) throw new ServerException(tagName, "data convert exception");
        // The reply carries its verdict inside ReturnJSON rather than in the status field; a null
        // or empty map is rejected before the "msg" lookup.
        HashMap<String, String> returnMap = result.getReturnJSON();
        if (returnMap == null || returnMap.size() == 0)
            throw new ServerException(tagName, "data empty");
        String msg = returnMap.get("msg");
        // Success needs msg equal to "success" ignoring case and surrounding spaces; otherwise the
        // msg text, possibly null, becomes the ServerException message.
        if (msg == null || !msg.trim().equalsIgnoreCase("success")) {
            throw new ServerException(tagName, msg);
        }
        return true;
    }

    /**
     * 获取手机验证码
     * 验证手机号码是否正常，可发送短信等信息
     *
     * @param tel
     * @return
     * @throws Exception
     */
    public boolean applyVerifyCode(String tel) throws Exception {
        // Uses a RequestParam but skips checkResponse so it can read VerifyResult.resultType
        // itself and turn each code into a specific message.
        RequestParam requestParam = RequestParamManager.GET_VERIFY_CODE_POST();
        String apiUrl = requestParam.getUrl();
        String tagName = extractFileName(apiUrl);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tel", tel);
        ResponseModel<VerifyResult> responseModel = null;
        try {
            responseModel = request(requestParam, params,
                    new TypeToken<ResponseModel<VerifyResult>>() {
                    }.getType());
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }
        // A null model means request() produced nothing usable, reported with the endpoint tag.
        if (responseModel == null)
            throw new ServerException(tagName, "data convert exception");
        int status = responseModel.getStatus();
        VerifyResult verifyResult = responseModel.getData();
        // The null-data test runs before the status test, so a non-200 reply without data reports
        // a send failure rather than the status code.
        if (verifyResult == null) {

            throw new Exception("验证码发送失败，稍后再试");
        }
        // Only status 200 inspects resultType: 0 returns true, 1 to 4 throw fixed messages for an
        // invalid number, too many sends, too soon since the last send and a failed send. Any
        // other resultType, e.g. 9, throws the generic failure message ending in 9.
        if (status == 200) {
            int resultType = verifyResult.getResultType();
            switch (resultType) {
                case 0:
                    return true;
                case 1:
                    throw new Exception("非法的电话号码");
                case 2:
                    throw new Exception("超出发送次数上限");
                case 3:
                    throw new Exception("未超过发送时间间隔");
                case 4:
                    throw new Exception("验证码发送失败");
            }
            throw new Exception("获取验证码失败，错误码：" + resultType);
        }
        // Any status other than 200, e.g. 500, throws the same generic failure message ending in
        // that status.
        throw new Exception("获取验证码失败，错误码：" + status);
    }

//----------------------------------------------------其他-------------------------------------------------

    /**
     * 注册为手机用户
     *
     * @param tel      手机号码
     * @param pwd      密码
     * @param yzm      验证码
     * @return
     * @throws Exception
     */
    public boolean registerByTel(String tel, String pwd, String yzm)
            throws Exception {
        // Registration by phone number answers with plain text; the loop below turns each known
        // reply into a result or a specific exception.
        String url = buildApiUrl("RegisterByTel");
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("tel", tel);
        urlParams.put("password", pwd);
        urlParams.put("yzm", yzm);

        Map<String, String> phone_num = new HashMap<String, String>();
        phone_num.put("phone_num", PhoneNumberUtil.getAnonymousPhoneNum(tel));


        String tagName = extractFileName(url);
        String resultStr;
        try {
            // Transport failures are wrapped with the endpoint tag before any reply text is
            // examined.
            resultStr = post2(url, urlParams, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }
        // The do { } while (false) block runs once and gives the success test a break target;
        // every other path inside throws, so reaching the return means the reply was "success".
        do {
            if (resultStr != null
                    && resultStr.trim().equalsIgnoreCase("success"))
                break;
            // Spaces are stripped and the text lowercased before the prefix test, so "Tel Exists"
            // and "TelExists:1" both become "telexists…" and map to the already-registered
            // message.
            if (resultStr != null
                    && StringUtil.toLowerCase(resultStr.trim().replace(" ", "")).startsWith("telexists")) {
                throw new Exception("该手机已注册");
            }
            if (resultStr != null
                    && resultStr.trim().equalsIgnoreCase("yzm error")) {
                throw new YZMErrorException("验证码输入错误，请重新获取!");
            }
            // Any other reply, including null, becomes a ServerException whose message embeds the
            // raw text, e.g. "err =null".
            throw new ServerException(tagName, "err =" + resultStr);
        } while (false);
        return true;
    }

    /**
     *  任务完成上报接口
     * @param userId
     * @param source
     */
    public Map<String, Integer> reportTaskSuccess(String userId, String source)
                                        throws Exception{
        // This endpoint is built with buildWebApiUrl, not buildApiUrl, and returns the server's
        // ReturnJSON map of integer values; that map may be null when the status is "1" but no
        // payload was sent.
        String url = buildWebApiUrl("/User/TaskSuccess");
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("userID", userId);
        urlParams.put("Source", source);

        String tagName = extractFileName(url);
        String resultStr = "";
        try {
            resultStr = post2(url, urlParams, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<Map<String,Integer>> result = null;
        Type type = new TypeToken<Result<Map<String,Integer>>>() {}.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }
        if (result == null)
            throw new ServerException(tagName, "data convert exception");

        // The status passes through StringUtil.replaceTrim_R_N before comparison, and "1".equals
        // on the literal side means a null result fails the check instead of throwing.
        if (!"1".equals(StringUtil.replaceTrim_R_N(result.getStatus())))
            throw new ServerException(tagName, result.getMessage());

        return result.getReturnJSON();
    }

    /**
     * 验证码验证
     *
     * @param code
     * @param phone
     * @param isValid
     * @return
     * @throws Exception
     */
    public Result<String> validateCodeByDaHan(String code, String phone, String isValid) throws Exception {
        // The body is parsed straight into Result<String> by post2 and returned without any status
        // test, so deciding whether the code was accepted is left to the caller.
        String apiUrl = buildApiUrl("ValidCodeByDaHan");
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("code", code);
        urlParams.put("phone", phone);
        urlParams.put("isValid", isValid);
        return post2(apiUrl, urlParams, new TypeToken<Result<String>>() {
        }.getType());
    }

    /**
     * 修改密码(包括验证码绑定时重新设置密码)
     *
     * @param userID
     * @param newPwd
     * @param type   Bind Set
     * @return
     * @throws Exception
     */
    public boolean changePassword(String userID, String newPwd,
                                  Operate_Type type, String phone) throws Exception {
        // The plain-text reply is checked in three stages: blank or "0" fails with a message
        // chosen by the operation type; for Bind, two known conflict texts get their own
        // exceptions; anything other than "1" then fails with its own text.
        String url = buildApiUrl("ChangePwd");
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("userID", userID);
        urlParams.put("newPwd", newPwd);
        // The enum constant name is sent as text, e.g. Operate_Type.Bind goes out as "Bind".
        urlParams.put("type", type.name());
        // oldPwd is sent as an empty string in every call.
        urlParams.put("oldPwd", "");
        urlParams.put("phone", phone);

        String result = post2(url, urlParams, String.class);
        // A null, blank or "0" reply picks its message from the operation: Set, Bind and Register
        // each have one, and any other type throws "操作失败,type=" with the constant name appended.
        if (result == null || result.trim().length() == 0
                || result.trim().equalsIgnoreCase("0")) {
            if (type == Operate_Type.Set)
                throw new Exception("找回密码失败");
            else if (type == Operate_Type.Bind)
                throw new Exception("绑定手机失败");
            else if (type == Operate_Type.Register)
                throw new Exception("注册失败");
            throw new Exception("操作失败,type=" + type);
        }
        // The "phone exists" and "user exists" replies are only recognized for Bind; for Set or
        // Register the same text reaches the final check and is thrown as a plain message.
        if (type == Operate_Type.Bind) {
            if (result.trim().equalsIgnoreCase("phone exists")) {
                throw new UserTelRepeatException("该手机号已经被使用");
            } else if (result.trim().equalsIgnoreCase("user exists")) {
                throw new Exception("该用户已经绑定手机");
            }
        }
        // Success requires the trimmed reply to be exactly "1"; e.g. "1 " passes, "11" is thrown
        // as the message "11".
        if (!result.trim().equalsIgnoreCase("1")) {
            throw new Exception(result.trim());
        }
        return true;
    }

    /**
     * 修改昵称
     *
     * @param userID
     * @param nickName
     * @return
     * @throws Exception
     */
    public boolean modifyNickName(String userID, String nickName) throws Exception {
        // Follows the same plain-text protocol as changePassword: "1" is success, blank or "0"
        // fails with a fixed message, any other text becomes the exception message.
        String url = buildApiUrl("ModifyUser");
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("userID", userID);
        urlParams.put("nickName", nickName);

        String result = post2(url, urlParams, String.class);
        if (result == null || result.trim().length() == 0
                || result.trim().equalsIgnoreCase("0"))
            throw new Exception("修改用户名失败");
        if (!result.trim().equalsIgnoreCase("1")) {
            throw new Exception(result.trim());
        }
        return true;
    }

    /**
     * 购买Vip
     *
     * @param userId   用户ID
     * @param gold     金额
     * @param userType 用户类型
     * @return
     * @throws ServerException
     */
    public VipInfo payVip(String userId, int gold, UserType userType) throws Exception {

        // The VIP purchase request is posted as form fields and its JSON reply is checked for
        // status "1" and a non-null VipInfo before it is returned.
        String url = buildApiUrl("/Api/User/PayVip");

        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("userId", userId);
        // gold is sent as its decimal text, e.g. 30 becomes "30".
        urlParams.put("gold", gold + "");
        urlParams.put("idfa", SettingService.getIdfa());
        urlParams.put("userType", userType.name());

        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = post2(url, urlParams, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }
        Result<VipInfo> result = null;
        Type type = new TypeToken<Result<VipInfo>>() {
        }.getType();
        // Swallowing the Gson error lets a malformed body fall into the single "data convert
        // exception" path below.
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }
        if (result == null)
            throw new ServerException(tagName, "data convert exception");
        // The status test ignores case, and the + "" turns a null server message into the text
        // "null" rather than a null exception message.
        if (!"1".equalsIgnoreCase(result.getStatus())) {
            throw new Exception(result.getMessage() + "");
        }
        VipInfo vipInfo = result.getReturnJSON();
        if (vipInfo == null)
            throw new ServerException(tagName, "data empty");
        // The returned VipInfo is stamped with the requesting userId before it leaves this method.
        vipInfo.setUserID(userId);


        return vipInfo;

    }

    /**
     * 获取用户Vip等附加信息
     *
     * @param userId
     * @param userType
     * @return
     * @throws ServerException
     */
    public UserExtraInfo getUserVip(String userId, UserType userType) throws Exception {

        // Device identifiers (idfa, imei, MAC address) and the channel name travel with every call
        // so the server can match the account to the device.
        String url = buildApiUrl("/Api/User/GetUserVip");

        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("userId", userId);
        urlParams.put("idfa", SettingService.getIdfa());
        urlParams.put("userType", userType.name());
        urlParams.put("imei", SettingService.getImei());
        urlParams.put("macAddress", SettingService.getMacAddress());
        urlParams.put("channelId", SupperApplication.getChannelName());

        // An extra entry with key __KEY_INVOKE_TIME_INTERVAL__ and value "10000" is placed in the
        // same map that post2 receives.
        String keyString = "__KEY_INVOKE_TIME_INTERVAL__";
        int value = 10000;
        urlParams.put(keyString, String.valueOf(value));

        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = post2(url, urlParams, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }
        Result<UserExtraInfo> result = null;
        Type type = new TypeToken<Result<UserExtraInfo>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }
        if (result == null)
            throw new ServerException(tagName, "data convert exception");
        // The failure message includes the raw status, e.g. "expired,status=0", which helps tell
        // server statuses apart in logs.
        if (!"1".equalsIgnoreCase(result.getStatus())) {
            throw new Exception(result.getMessage() + ",status=" + result.getStatus());
        }
        UserExtraInfo userExtraInfo = result.getReturnJSON();
        // A null payload is returned as null rather than thrown; when present, the nested VipInfo,
        // if any, receives the userId like payVip does.
        if (userExtraInfo != null) {
            VipInfo info = userExtraInfo.getVipInfo();
            if (info != null) info.setUserID(userId);
        }
        return userExtraInfo;
    }

    /**
     * PayPal充值
     *
     * @param payid
     * @param userId
     * @param paymoney
     * @param goldnum
     * @return 订单状态
     * @throws Exception
     */
    public String payPal(String payid, String userId, float paymoney, int goldnum) throws Exception {
        // Posts a payment confirmation to a handler page under getApiDomain() and returns the
        // order status string that queryOrderStatus pulls from the reply.
        String url;
        url = getApiDomain() + "/PayPal/PaypalHandler.aspx";
        Map<String, String> map = new HashMap<String, String>();
        map.put("paymentID", payid);
        map.put("userID", userId);
        // paymoney uses Java's float-to-text form, so 6f is sent as "6.0" and 0.1f as "0.1".
        map.put("paymoney", paymoney + "");
        map.put("goldnum", goldnum + "");
        return queryOrderStatus(url, map);
    }

    /**
     * 获取订单状态
     *
     * @param url
     * @param params
     * @return
     * @throws Exception
     */
    private String queryOrderStatus(String url, Map<String, String> params) throws Exception {
        // Returns the "orderstatus" entry of the reply's extendInfo and ignores the top-level
        // status field.
        String tagName = extractFileName(url);
        new HashMap<String, String>(params);
        String resultStr;
        try {
            resultStr = post2(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }
        Result<String> result = null;
        Type type = new TypeToken<Result<String>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }
        if (result == null)
            throw new ServerException(tagName, "data convert exception");
        // Both an absent extendInfo and one without a non-blank "orderstatus" are reported as
        // "data empty"; e.g. {"orderstatus":"2"} returns "2", while {"other":"x"} throws.
        Map<String, String> tmpMap = result.getExtendInfo();
        if (tmpMap == null || tmpMap.size() == 0)
            throw new ServerException(tagName, "data empty");
        String status = result.getExtendInfo().get("orderstatus");
        if (status == null || status.trim().length() == 0)
            throw new ServerException(tagName, "data empty");
        return status;
    }

    /**
     * 验证验证码(使用ShareSMS SDk验证)
     *
     * @param zone
     * @param phone
     * @param code
     * @param isValid
     * @return
     * @throws Exception
     */
    public Result<String> validateCodeByShareSdk(String zone, String phone, String code, String isValid) throws Exception {
        // Posts the SMS code with its zone and phone for server-side checking and returns the
        // parsed Result without reading its status, leaving success to the caller.
        String url = buildApiUrl("ValidateCodeByShareSDK");

        Map<String, String> urlParams = new HashMap<String, String>();
        // The appkey field carries a fixed value in every request.
        urlParams.put("appkey", "YOUR_SHARESDK_APPKEY");
        urlParams.put("zone", zone);
        urlParams.put("phone", phone);
        urlParams.put("code", code);
        urlParams.put("isValid", isValid);
        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = post2(url, urlParams, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }
        Result<String> result = null;
        Type type = new TypeToken<Result<String>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }
        if (result == null)
            throw new ServerException(tagName, "data convert exception");
        return result;
    }

    /**
     * 根据idfa获取用户列表
     *
     * @return
     */
    public List<User> getUsersByIdfa() {
        // Never throws: a transport error leaves resultStr as "", which fails isValidJsonStr and
        // returns null, and a parse error also ends in null. Callers must treat null as "no users
        // or failure".
        String url = buildApiUrl("getUsersByIdfa");
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("idfa", SettingService.getIdfa());
        String resultStr = "";
        try {
            resultStr = post2(url, urlParams, String.class);
        } catch (Exception e) {
        }
        if (!StringUtil.isValidJsonStr(resultStr)) return null;
        Result<List<User>> result = null;
        Type type = new TypeToken<Result<List<User>>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }

        List<User> users = null;
        if (result != null) {
            // A parsed result without ReturnJSON still returns null here, indistinguishable from a
            // failed request.
            users = result.getReturnJSON();
        }

        return users;
    }

    /**
     * 获取捡金币配置
     *
     * @return
     * @throws Exception
     */
    public PickGoldConfig getPickGoldConfig() throws Exception {
        // No parameters are sent (null map). Blank or "0" replies throw, but a body Gson cannot
        // parse returns null instead of throwing, so callers must handle a null config.
        String url = buildApiUrl("GetPickGoldNumConfig");
        String resultStr = post2(url, null, String.class);
        if (resultStr == null || resultStr.trim().length() == 0
                || resultStr.trim().equalsIgnoreCase("0"))
            throw new Exception("获取捡金币参数失败");
        Result<PickGoldConfig> pickGoldConfigResult = null;
        Type typeResult = new TypeToken<Result<PickGoldConfig>>() {
        }.getType();
        try {
            pickGoldConfigResult = GsonUtil.getGson().fromJson(resultStr, typeResult);
        } catch (Exception e) {
        }
        PickGoldConfig pickGoldConfig = null;
        if (pickGoldConfigResult != null) {
            pickGoldConfig = pickGoldConfigResult.getReturnJSON();
        }
        return pickGoldConfig;
    }

    /**
     * 获取推荐安装的应用列表
     *
     * @return
     * @throws Exception
     */
    public List<InstallAppItem> getInstallApps() throws Exception {
        // This call goes to a fixed external ad host, not the app API host, and the body is a bare
        // InstallAppResult rather than a Result wrapper.
        String url = "https://ads.example/android/YOUR_AD_APP_ID/YOUR_AD_APP_KEY";
        String resultStr = "";
        try {
            // Transport errors are swallowed and leave resultStr as "", so a network failure
            // surfaces as the invalid-format exception on the next check.
            resultStr = getWithParams(url, null, String.class);
        } catch (Exception e) {
        }

        if (!StringUtil.isValidJsonStr(resultStr)) {
            throw new Exception("数据格式异常!");
        }
        InstallAppResult result = null;
        Type type = new TypeToken<InstallAppResult>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }
        // A valid JSON body that Gson cannot map to InstallAppResult throws here; a mapped result
        // with no items returns whatever getItems() holds.
        if (result == null) throw new Exception("获取应用信息失败");
        return result.getItems();
    }

    /**
     * 上报广告点击
     *
     * @param appid
     * @param aduuid 作为idfa参数上报
     * @param uuid   用户ID
     * @return
     * @throws Exception
     */
    public String reportAdClick(int appid, String aduuid, String uuid) throws Exception {
        // Starts from getCommonParams() and then overrides fields: the ad uuid travels as idfa,
        // while the device idfa is sent as both uuid and idfa2.
        String url = "https://ads.example/click/YOUR_AD_APP_ID/YOUR_AD_APP_KEY";
        Map<String, String> urlParams = getCommonParams();
        urlParams.put("userId", uuid);
        urlParams.put("appid", appid + "");
        urlParams.put("uuid", SettingService.getIdfa());
        urlParams.put("idfa", aduuid);
        urlParams.put("idfa2", SettingService.getIdfa());
        urlParams.put("osversion", SettingService.getOsVersion());
        try {
            return getWithParams(url, urlParams, String.class);
        } catch (Exception e) {
            throw new Exception("服务器错误,请稍候再试!");
        }
    }

    /**
     * 获取联想词（搜索时使用）
     *
     * @param keyWord 输入的关键词
     * @return 联想词
     * @throws Exception
     */
    public SearchLenovoResult getSearchLenovo(String keyWord) throws Exception {
        // Standard RequestParam flow: request() with the typed token, checkResponse, then the data
        // object is returned as-is, possibly null.
        RequestParam requestParam = RequestParamManager.GET_SEARCH_LENOVO();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("keyword", keyWord);
        ResponseModel<SearchLenovoResult> responseModel = null;
        try {
            responseModel = request(requestParam, params,
                    new TypeToken<ResponseModel<SearchLenovoResult>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData();
    }

    /**
     * 保存用户昵称,性别,个性说明
     *
     * @param userId       用户名
     * @param nickName     昵称
     * @param gender       性别
     * @param intro        个性说明
     * @param userIconFile 是否更新头像图片
     * @return
     * @throws Exception
     */
    public boolean updateUserDetail(String userId, String nickName, String gender, String intro, File userIconFile) throws Exception {

        // Profile fields and an optional avatar go through uploadFiles; the reply is checked for
        // status "1".
        String url = buildApiUrl("/Api/User/UpdateUserDetail");

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("NickName", nickName);
        params.put("Gender", gender);
        params.put("Intro", intro);

        Map<String, File> files = null;
        // File.length() returns 0 both for an empty file and for one that does not exist, so
        // either case sends no file part and files stays null.
        if (userIconFile != null && userIconFile.length() > 0) {
            files = new HashMap<String, File>();
            files.put("userIconFile", userIconFile);
        }

        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = uploadFiles(files, url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<String> result = null;
        Type type = new TypeToken<Result<String>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }

        if (result == null)
            throw new ServerException(tagName, "data convert exception");

        // Status "1" after StringUtil.replaceTrim_R_N returns true; any other status throws with
        // the server's message.
        if ("1".equals(StringUtil.replaceTrim_R_N(result.getStatus())))
            return true;

        throw new ServerException(tagName, result.getMessage());
    }

    /**
     * 获取用户经验值
     *
     * @param userId
     * @return
     * @throws Exception
     */
    public ExperienceInfo getUserExperience(String userId) throws Exception {

        // Read-only GET with the user id; same parse and status "1" rule as the other
        // buildWebApiUrl reads, returning ReturnJSON, which may be null even on success.
        String url = buildWebApiUrl("/User/FindUserExperience");

        Map<String, String> params = new HashMap<String, String>();
        params.put("UserId", userId);

        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = getWithParams(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<ExperienceInfo> result = null;
        Type type = new TypeToken<Result<ExperienceInfo>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }

        if (result == null)
            throw new ServerException(tagName, "data convert exception");

        if ("1".equals(StringUtil.replaceTrim_R_N(result.getStatus())))
            return result.getReturnJSON();

        throw new ServerException(tagName, result.getMessage());
    }

    /**
     * 获取用户喜爱分类
     *
     * @param userId
     * @return
     * @throws Exception
     */
    public List<ExperienceCategoryInfo> getUserFavoriteCategories(String userId) throws Exception {

        // Same GET pattern as getUserExperience, but the payload is a list of category entries; a
        // successful status with no list returns null.
        String url = buildWebApiUrl("/User/FindUserFavoriteCategories");

        Map<String, String> params = new HashMap<String, String>();
        params.put("UserId", userId);

        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = getWithParams(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<List<ExperienceCategoryInfo>> result = null;
        Type type = new TypeToken<Result<List<ExperienceCategoryInfo>>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }

        if (result == null)
            throw new ServerException(tagName, "data convert exception");

        if ("1".equals(StringUtil.replaceTrim_R_N(result.getStatus())))
            return result.getReturnJSON();

        throw new ServerException(tagName, result.getMessage());
    }

    /**
     * 获取用户阅读时间
     *
     * @param userId
     * @return
     * @throws Exception
     */
    public List<ExperienceReadTimeInfo> getUserReadTimes(String userId) throws Exception {

        // Same GET pattern again, returning the per-user read-time list from ReturnJSON.
        String url = buildWebApiUrl("/User/FindUserReadTimes");

        Map<String, String> params = new HashMap<String, String>();
        params.put("UserId", userId);

        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = getWithParams(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<List<ExperienceReadTimeInfo>> result = null;
        Type type = new TypeToken<Result<List<ExperienceReadTimeInfo>>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }

        if (result == null)
            throw new ServerException(tagName, "data convert exception");

        if ("1".equals(StringUtil.replaceTrim_R_N(result.getStatus())))
            return result.getReturnJSON();

        throw new ServerException(tagName, result.getMessage());
    }

    /**
     * 获取充值配置信息
     *
     * @param userId
     * @return
     * @throws Exception
     */
    public DataRecConfig getRechargeConfig(String userId) throws Exception {
        // Standard RequestParam flow keyed by userID; the recharge configuration object is
        // returned without further checks.
        RequestParam requestParam = RequestParamManager.GET_RECHARGE_CONFIG();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userID", userId);
        ResponseModel<DataRecConfig> responseModel;

        try {
            responseModel = request(requestParam, params,
                    new TypeToken<ResponseModel<DataRecConfig>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);

        return responseModel.getData();
    }

    /**
     * 获取banner信息
     *
     * @param userId
     * @return
     * @throws Exception
     */
    public RecBanner getRechargeBanner(String userId) throws Exception {
        // Same flow as getRechargeConfig with the banner endpoint; the caller receives null if
        // checkResponse accepts an envelope without data.
        RequestParam requestParam = RequestParamManager.GET_RECHARGE_BANNER();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userID", userId);
        ResponseModel<RecBanner> responseModel = null;
        try {
            responseModel = request(requestParam, params,
                    new TypeToken<ResponseModel<RecBanner>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData();
    }

    // ---------------------------------------------------------短信充值-------------------------------------------

    /**
     * 请求短信支付
     *
     * @param userId
     * @param payMoney
     * @param goldNum
     * @param type
     * @param mobile
     * @param packageName
     * @return
     * @throws Exception
     */
    public Map<String, String> requestSmsPay(String userId, int payMoney, int goldNum, String type,
                                             String mobile, String packageName) throws Exception {
        // SMS payment request to a fixed host; unlike most Result replies here, success is status
        // "0" and the useful data lives in extendInfo, which is returned whole.
        String url = "https://bookapp.example/SmsForBaiDu/payRequestByZW.aspx";

        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", userId);
        params.put("payMoney", String.valueOf(payMoney));
        params.put("goldNum", String.valueOf(goldNum));
        params.put("type", type);
        params.put("mobile", mobile);
        params.put("imsi", SettingService.getImsi());
        params.put("packageName", packageName);
        // versionCode is appended to "" so the numeric code is sent as text, e.g. 120 becomes
        // "120".
        params.put("versionCode", SettingService.getVersionCode() + "");
        params.put("channelName", SupperApplication.getChannelName());

        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = post2(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }
        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<String> result = null;
        Type resultType = new TypeToken<Result<String>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, resultType);
        } catch (Exception e) {
        }
        if (result == null)
            throw new ServerException(tagName, "data convert exception");

        // The comparison has no trimming, so a status of " 0" or null counts as failure and throws
        // with the server message.
        if (!"0".equals(result.getStatus()))
            throw new ServerException(tagName, result.getMessage());

        Map<String, String> extendMap = result.getExtendInfo();
        if (extendMap == null || extendMap.size() == 0)
            throw new ServerException(tagName, "data empty");
        return extendMap;
    }

    /**
     * 验证短信支付验证码
     *
     * @param orderId
     * @param code
     * @return
     * @throws Exception
     */
    public boolean validateSmsCode(String orderId, String code) throws Exception {
        // The reply is parsed straight to Result<String> by post2; a null result, a blank status
        // and a status other than "0" each throw a message that names which check failed.
        String url = "https://bookapp.example/SmsForBaiDu/ValidateCodeByZW.aspx";

        Map<String, String> participateCodeParams = new HashMap<String, String>();
        participateCodeParams.put("orderID", orderId);
        participateCodeParams.put("code", code);
        Result<String> res = post2(url, participateCodeParams,
                new TypeToken<Result<String>>() {
                }.getType());
        if (res == null)
            throw new Exception("验证码提交失败,result is null");
        if (res.getStatus() == null
                || res.getStatus().trim().length() == 0)
            throw new Exception("验证码提交失败,status is empty");
        // Here the status is trimmed before comparison, so " 0 " passes, unlike in requestSmsPay.
        if (!"0".equals(res.getStatus().trim())) {
            throw new Exception("验证码提交失败,msg=" + res.getMessage());
        }
        return true;
    }


    /**
     * 获取渠道应用列表
     * @param isWifi 是否是Wifi true:是 false:不是
     * @return 应用列表
     */
    public List<AppInfo> getAppsForChannel(boolean isWifi) throws Exception {
        // Sends version, channel and network type so the server can pick the app list; success is
        // status "1" and the list comes from ReturnJSON.
        String api = "";
        api = buildApiUrl("GetAppsForChannelID");
        Map<String, String> params = new HashMap<String, String>();
        params.put("appVersion", SettingService.getVersionCode() + "");
        params.put("channelID", SupperApplication.getChannelName());
        // IsWifi is sent as text "1" for true and "0" for false.
        params.put("IsWifi", isWifi ? "1" : "0");

        String tagName = extractFileName(api);
        String resultStr;
        try {
            resultStr = post2(api, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<List<AppInfo>> result = null;
        Type type = new TypeToken<Result<List<AppInfo>>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }
        if (result == null)
            throw new ServerException(tagName, "data convert exception");
        if (!"1".equals(StringUtil.replaceTrim_R_N(result.getStatus())))
            throw new ServerException(tagName, result.getMessage());

        return result.getReturnJSON();
    }

    /**
     * 提交表单数据
     *
     * @param url       请求链接
     * @param param     请求Post参数
     * @param sessionId 客户端Cookie
     * @return 是否提交成功
     */
    public boolean submitWithSessionCookie(String url, String param, String sessionId) throws Exception {
        // Posts one form field named "param" and carries the session id in a Cookie header, so the
        // server treats the request as part of that existing session.
        Map<String, String> params = new HashMap<String, String>();
        params.put("param", param);
        Map<String, String> header = new HashMap<String, String>();
        // The cookie name is fixed and the given id is appended as its value; a null sessionId
        // becomes the text "null".
        header.put("Cookie", "ASP.NET_SessionId=" + sessionId + "");

        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = postWithHeaders(url, params, String.class, header);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<String> result = null;
        Type type = new TypeToken<Result<String>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
            // Unlike the sibling parsers, this one prints the parse stack trace before falling
            // through to the null check.
            e.printStackTrace();
        }

        if (result == null)
            throw new ServerException(tagName, "data convert exception");

        // Only status "0" counts as failure; any other value, e.g. "1" or "2", returns true. A
        // null status throws NullPointerException here.
        if (result.getStatus().equals("0")) {
            throw new Exception(result.getMessage());
        }

        return true;
    }

    /**
     * 获取搜索默认热词
     *
     * @return 搜索热词
     * @throws Exception
     */
    public SearchDefaultResult getSearchDefaultWords() throws Exception {
        // The current big tag type from UserManager is the only parameter, so default words follow
        // the locally chosen reading preference.
        RequestParam requestParam = RequestParamManager.GET_SEARCH_DEFAULT_WORDS();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bigTagType", UserManager.getBigTagType());
        ResponseModel<SearchDefaultResult> responseModel = null;
        try {
            responseModel = request(requestParam, params,
                    new TypeToken<ResponseModel<SearchDefaultResult>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData();
    }


    /**
     * 验证码修改手机号
     *
     * @param oldtel
     * @param newtel
     * @param code
     * @return
     * @throws Exception
     */
    public boolean changeTel(String oldtel, String newtel, String code) throws Exception {
        // Changes the bound phone number with a verification code; the reply status is mapped to
        // specific messages before the generic success test.
        String url = buildApiUrl("ChangeTel");
        Map<String, String> params = new HashMap<String, String>();
        params.put("oldphone", oldtel);
        params.put("newphone", newtel);
        params.put("code", code);
        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = post2(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<String[]> result = null;
        Type type = new TypeToken<Result<String[]>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }
        if (result == null)
            throw new ServerException(tagName, "data convert exception");

        // The fixed codes are checked first: "0" server error, "2" user exists, "3" wrong code,
        // "99" bad parameters. Only "1" succeeds; any other value, e.g. "5", throws a
        // ServerException with the server's message.
        if (result.getStatus().equals("0"))
            throw new Exception("服务器异常!");

        if (result.getStatus().equals("2"))
            throw new Exception("用户已经存在!");

        if (result.getStatus().equals("3"))
            throw new Exception("验证码错误!");

        if (result.getStatus().equals("99"))
            throw new Exception("params is Exception!");

        if (!result.getStatus().equals("1"))
            throw new ServerException(tagName, result.getMessage());

        return true;
    }

    /**
     * 获取用户分组
     *
     * @return
     * @throws Exception
     */
    public UserCloudCategoryResult getCategory()
            throws Exception {
        // No parameters are sent (null map); the group list comes back in UserCloudCategoryResult.
        RequestParam requestParam = RequestParamManager.GET_CATEGORY();
        ResponseModel<UserCloudCategoryResult> responseModel = null;
        try {
            responseModel = request(requestParam, null,
                    new TypeToken<ResponseModel<UserCloudCategoryResult>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData();
    }

    /**
     * 获取用户云端同步的书籍进度
     *
     * @param useId
     * @param password
     * @return
     * @throws Exception
     */
    public List<UpdateProgressParam> getProgressBooksByUserId(String useId, String password) throws Exception {
        // Fetches every synced progress record for the account. The status field is not checked;
        // only a missing ReturnJSON fails, so an empty list is a valid result.
        String url = buildApiUrl("GetProgressBookByUserID");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", useId);
        params.put("password", password);
        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = post2(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<List<UpdateProgressParam>> result = null;
        Type type = new TypeToken<Result<List<UpdateProgressParam>>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }
        if (result == null)
            throw new ServerException(tagName, "data convert exception");
        if (result.getReturnJSON() == null)
            throw new ServerException(tagName, "data empty");
        return result.getReturnJSON();
    }

    /**
     * 远程同步分组同步书籍
     *
     * @param useId
     * @param password
     * @param categoryId
     * @param pageNumber
     * @return
     * @throws Exception
     */
    public List<UpdateProgressParam> getProgressBooksByCategory(String useId, String password, String categoryId, String
            pageNumber) throws Exception {
        // Paged variant of the progress fetch filtered by category; pageNumber is passed through
        // as the caller's text, and the same null-only emptiness rule applies.
        String url = buildApiUrl("getProgrossBookByCategoryID");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", useId);
        params.put("password", password);
        params.put("pageNumber", pageNumber);
        params.put("categoryID", categoryId);
        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = post2(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<List<UpdateProgressParam>> result = null;
        Type type = new TypeToken<Result<List<UpdateProgressParam>>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }
        if (result == null)
            throw new ServerException(tagName, "data convert exception");
        if (result.getReturnJSON() == null)
            throw new ServerException(tagName, "data empty");
        return result.getReturnJSON();
    }

    /**
     * 删除云端指定图书的阅读进度
     *
     * @param useId
     * @param bookId
     * @return
     * @throws Exception
     */
    public boolean deleteBookProgress(String useId, String bookId)
            throws Exception {
        // Deletes one book's cloud progress; any status other than "1" throws with the server
        // message, and a null status throws NullPointerException.
        String url = buildApiUrl("DeleteBookProgressByID");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", useId);
        params.put("bookID", bookId);
        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = post2(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<String[]> result = null;
        Type type = new TypeToken<Result<String[]>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }
        if (result == null)
            throw new ServerException(tagName, "data convert exception");
        if (!result.getStatus().equals("1"))
            throw new ServerException(tagName, result.getMessage());
        return true;
    }

    /**
     * 根据书籍名查询同步成功的书籍
     * @param useId
     * @param keyWords
     * @return
     * @throws Exception
     */
    public List<UpdateProgressParam> searchProgressBooks(String useId, String keyWords)
            throws Exception {

        // Searches synced books by keyword with the same parse rules as getProgressBooksByUserId:
        // no status test, null list rejected, empty list returned.
        String url = buildApiUrl("GetProgrossBooksByKeyWords");
        Map<String, String> params = new HashMap<String, String>();

        params.put("userID", useId);
        params.put("keywords", keyWords);

        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = post2(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<List<UpdateProgressParam>> result = null;
        Type type = new TypeToken<Result<List<UpdateProgressParam>>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }
        if (result == null)
            throw new ServerException(tagName, "data convert exception");
        if (result.getReturnJSON() == null)
            throw new ServerException(tagName, "data empty");
        return result.getReturnJSON();
    }

    /**
     * 云同步笔记
     * @param userId
     * @param jsonData
     * @return
     * @throws Exception
     */
    public boolean updateNoteProgress(String userId, String jsonData) throws Exception {
        // Uploads note data as one JSON string; returns false for a status other than "1" instead
        // of throwing, so only transport, empty-body and parse problems raise exceptions.
        String url = buildApiUrl("UpdateUserNoteProgress");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", userId);
        params.put("platFormType", "android");
        params.put("jsonData", jsonData);
        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = post2(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<String[]> result = null;
        Type type = new TypeToken<Result<String[]>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }
        if (result == null)
            throw new ServerException(tagName, "data convert exception");
        return result.getStatus().equals("1") ? true : false;
    }

    /**
     * 获取所有笔记书籍Id
     * @param userId
     * @return
     * @throws Exception
     */
    public List<UserNotesALLBookInfo> getUserNoteBookIds(String userId) throws Exception {
        // Returns the ids of books that have notes on the android platform; an empty list is
        // accepted, only a null one fails.
        String url = buildApiUrl("getUserNoteBookIDForUserID");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", userId);
        params.put("platFormType", "android");
        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = post2(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<List<UserNotesALLBookInfo>> result = null;
        Type type = new TypeToken<Result<List<UserNotesALLBookInfo>>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }
        if (result == null)
            throw new ServerException(tagName, "data convert exception");
        if (result.getReturnJSON() == null)
            throw new ServerException(tagName, "data empty");
        return result.getReturnJSON();
    }

    /**
     * 根据书籍Id获取笔记
     * @param userId
     * @param bookId
     * @return
     * @throws Exception
     */
    public List<UpdateUserNotesInfo> getUserNoteProgress(String userId, String bookId) throws Exception {
        // Fetches one book's notes; unlike getUserNoteBookIds, an empty list also throws "data
        // empty", so callers must treat that exception as "no notes".
        String url = buildApiUrl("getUserNoteProgressByBookID");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", userId);
        params.put("bookID", bookId);
        params.put("platFormType", "android");
        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = post2(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<List<UpdateUserNotesInfo>> result = null;
        Type type = new TypeToken<Result<List<UpdateUserNotesInfo>>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }
        if (result == null)
            throw new ServerException(tagName, "data convert exception");
        if (result.getReturnJSON() == null || result.getReturnJSON().size() == 0)
            throw new ServerException(tagName, "data empty");
        return result.getReturnJSON();
    }

    /**
     * 获取签到奖品信息列表
     *
     * @return
     * @throws Exception
     */
    public List<Prize> getSignLuckyPrizes() throws Exception {
        // Sends only getCommonParams(); the status is not checked and ReturnJSON is returned even
        // when null.
        String url = buildApiUrl("getSignLuckyDetails");
        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = post2(url, getCommonParams(), String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<List<Prize>> result = null;
        Type type = new TypeToken<Result<List<Prize>>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {

        }
        if (result == null)
            throw new ServerException(tagName, "data convert exception");
        return result.getReturnJSON();
    }

    /**
     * 获取首次充值领取金币状态
     *
     * @param userId
     * @return
     * @throws Exception
     */
    public String getFirstRechargeState(String userId) throws Exception {
        // Returns the raw "rechargestatus" text from extendInfo, or null if that key is missing;
        // only status "0" is treated as failure, and a null status throws NullPointerException.
        String url = buildApiUrl("CheckUserFirstRecharge");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", userId);
        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = post2(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }
        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<String[]> result = null;
        Type type = new TypeToken<Result<String[]>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }
        if (result == null)
            throw new ServerException(tagName, "data convert exception");
        if (result.getStatus().equals("0"))
            throw new ServerException(tagName, result.getMessage());
        if (result.getExtendInfo() == null || result.getExtendInfo().size() == 0)
            throw new ServerException(tagName, "data empty");
        return result.getExtendInfo().get("rechargestatus");
    }

	/**
	 * 获取首充奖励领取状态
	 * @param userId
	 * @return
	 * @throws Exception
	 */
    public FirstRechargeStatus getFirstRechargeStatus(String userId) throws Exception {
        // Same endpoint as getFirstRechargeState, but the result is validated and mapped to the
        // FirstRechargeStatus enum.
        String url = buildApiUrl("CheckUserFirstRecharge");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", userId);
        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = post2(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }
        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<String[]> result = null;
        Type type = new TypeToken<Result<String[]>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }
        if (result == null)
            throw new ServerException(tagName, "data convert exception");

		String status=result.getStatus();
        // An empty status fails here as well as "0", which getFirstRechargeState does not check.
        if (StringUtil.isEmpty(status) ||status.equals("0"))
            throw new ServerException(tagName, result.getMessage());

		Map<String,String> extendInfo=result.getExtendInfo();
        if (extendInfo == null || extendInfo.size() == 0)
            throw new ServerException(tagName, "data empty");

		String rechargeStatus=extendInfo.get("rechargestatus");

        if (StringUtil.isEmpty(rechargeStatus))
            throw new ServerException(tagName, "data convert exception");

		FirstRechargeStatus firstRechargeStatus= null;

		// The trimmed text maps "0" to un_completed, "1" to un_receive and "2" to already_receive;
		// e.g. " 1 " becomes un_receive, while "3" throws "data convert exception".
		rechargeStatus=rechargeStatus.trim();
		if(rechargeStatus.equals("0")){
			firstRechargeStatus=FirstRechargeStatus.un_completed;
		}else if(rechargeStatus.equals("1")){
			firstRechargeStatus=FirstRechargeStatus.un_receive;
		}else if(rechargeStatus.equals("2")){
			firstRechargeStatus=FirstRechargeStatus.already_receive;
		}else
			throw new ServerException(tagName, "data convert exception");

        return firstRechargeStatus;
    }

    /**
     * 获取用户详情
     *
     * @param userId
     * @return
     * @throws Exception
     */
    public PersonHomePageUserInfo getUserDetail(String userId) throws Exception {

        // GET for one user's profile card; status "1" returns ReturnJSON, otherwise the server
        // message is thrown.
        String url = buildApiUrl("/Api/User/UserDetail");

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);

        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = getWithParams(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<PersonHomePageUserInfo> result = null;
        Type type = new TypeToken<Result<PersonHomePageUserInfo>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }

        if (result == null)
            throw new ServerException(tagName, "data convert exception");

        if ("1".equals(StringUtil.replaceTrim_R_N(result.getStatus())))
            return result.getReturnJSON();

        throw new ServerException(tagName, result.getMessage());
    }

    /**
     * 获取用户内容中的书籍
     *
     * @param userId
     * @return
     * @throws Exception
     */
    public List<Book> getBookProgressList(String userId, String pageIndex) throws Exception {

        // Paged GET of the user's book progress; pageIndex is sent as text under "page".
        String url = buildApiUrl("/WebApi/User/FindBookProgressList");

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("page", pageIndex);

        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = getWithParams(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<List<Book>> result = null;
        Type type = new TypeToken<Result<List<Book>>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }

        if (result == null)
            throw new ServerException(tagName, "data convert exception");

        if ("1".equals(StringUtil.replaceTrim_R_N(result.getStatus())))
            return result.getReturnJSON();

        throw new ServerException(tagName, result.getMessage());
    }

    /**
     * 用户喜爱分类
     *
     * @param userId
     * @return
     * @throws Exception
     */
    public List<String> getUserCategories(String userId) throws Exception {

        // GET of the user's favorite category names as plain strings.
        String url = buildApiUrl("/WebApi/User/FindUserCategories");

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);

        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = getWithParams(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<List<String>> result = null;
        Type type = new TypeToken<Result<List<String>>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }

        if (result == null)
            throw new ServerException(tagName, "data convert exception");

        if ("1".equals(StringUtil.replaceTrim_R_N(result.getStatus())))
            return result.getReturnJSON();

        throw new ServerException(tagName, result.getMessage());
    }

    /**
     * 用户喜爱分类保存
     *
     * @param userId
     * @param categoryIds
     * @return
     * @throws Exception
     */
    public boolean saveUserCategory(String userId, String categoryIds) throws Exception {

        // Saves favorite categories as a single text value; the reply is not a Result but a plain
        // JSON object with a boolean isSuccess.
        String url = buildApiUrl("/WebApi/User/SaveUserCategory");

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("CategoryIds", categoryIds);

        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = post2(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        JSONObject json = null;
        try {
            // A body that is not a JSON object leaves json null and is reported with the same
            // "respStr is empty" message as an empty body.
            json = new JSONObject(resultStr);
        } catch (Exception e) {

        }

        if (json == null)
            throw new ServerException(tagName, "respStr is empty");

        try {
            // JSONObject.getBoolean also accepts the strings "true" and "false"; a missing or
            // non-boolean isSuccess throws JSONException, which falls through to the
            // ServerException below. false is returned as false, not thrown.
            return json.getBoolean("isSuccess");
        } catch (Exception e) {
        }

        throw new ServerException(tagName, "respStr is empty");
    }

    /**
     * 获取用户内容中分类中的书籍
     *
     * @param userId
     * @return
     * @throws Exception
     */
    public List<Book> getUserCategoryBooks(String userId) throws Exception {

        // GET of the books in the user's favorite categories; same status "1" rule as the other
        // user reads.
        String url = buildApiUrl("/WebApi/User/FindUserCategoryBooks");

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);

        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = getWithParams(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<List<Book>> result = null;
        Type type = new TypeToken<Result<List<Book>>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }

        if (result == null)
            throw new ServerException(tagName, "data convert exception");

        if ("1".equals(StringUtil.replaceTrim_R_N(result.getStatus())))
            return result.getReturnJSON();

        throw new ServerException(tagName, result.getMessage());
    }

    /**
     * 获取用户书籍的MD5列表
     *
     * @param userId
     * @return
     * @throws Exception
     */
    public List<UploadListSaveInfo> getMd5ByUserId(String userId) throws Exception {

        // Returns the per-book MD5 records stored for the user; status "1" returns ReturnJSON,
        // otherwise the server message is thrown.
        String url = buildApiUrl("GetMD5ByUserID");

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);

        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = post2(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<List<UploadListSaveInfo>> result = null;
        Type type = new TypeToken<Result<List<UploadListSaveInfo>>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }

        if (result == null)
            throw new ServerException(tagName, "data convert exception");

        if ("1".equals(StringUtil.replaceTrim_R_N(result.getStatus())))
            return result.getReturnJSON();

        throw new ServerException(tagName, result.getMessage());
    }

    /**
     * 获取发现列表
     *
     * @return
     * @throws Exception
     */
    public LstFoundConfig getFoundConfigs() throws Exception {
        RequestParam requestParam = RequestParamManager.GET_FOUND_CONFIGS();
        requestParam.getUrl();
        // getDeviceParams() supplies the whole parameter map, so this request carries device
        // fields only.
        Map<String, Object> params = getDeviceParams();
        ResponseModel<LstFoundConfig> responseModel;
        try {
            responseModel = request(requestParam, params,
                    new TypeToken<ResponseModel<LstFoundConfig>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData();
    }

    /**
     * 支付宝充值获取订单信息接口
     *
     * @param paramsMap
     * @param rechargeConfigId
     * @return
     * @throws Exception
     */
    public Map<String, String> createAlipayOrder(Map<String, String> paramsMap, String rechargeConfigId) throws Exception {
        // Adds RechargeConfigId and, when a discount exists, IsDiscount directly into the caller's
        // map, so that map is changed after the call. Every failure, from transport to parsing,
        // collapses into one order-creation message.
        Map<String, String> returnJSON;
        String url = buildWebApiUrl("/Order/CreateAlipayOrder");
        try {
            paramsMap.put("RechargeConfigId", rechargeConfigId);
            RecDiscount recDiscount = UserManager.getRecDiscount();
            if (recDiscount != null) {
                // recDiscount.isValid() is sent as "true" or "false"; with no discount object the
                // key is left out entirely.
                paramsMap.put("IsDiscount", String.valueOf(recDiscount.isValid()));
            }
            String resultStr = post2(url, paramsMap, String.class);
            // The raw reply is logged at error level before parsing.
            LogUtil.e(LOG_TAG, "createAlipayPayOrder(),resultStr=" + resultStr);
            Type type = new TypeToken<Result<Map<String, String>>>() {
            }.getType();
            Result<Map<String, String>> result = GsonUtil.getGson().fromJson(resultStr, type);
            returnJSON = result != null ? result.getReturnJSON() : null;
        } catch (Exception e) {
            throw new Exception("支付宝订单创建失败");
        }
        // A parsed result without a non-empty ReturnJSON map also throws the same order-creation
        // message.
        if (returnJSON == null || returnJSON.size() == 0) {
            throw new Exception("支付宝订单创建失败");
        }
        return returnJSON;
    }

    /**
     * 微信充值获取订单信息接口
     *
     * @param paramsMap
     * @param rechargeConfigId
     * @return
     * @throws Exception
     */
    public Map<String, String> createWechatOrder(Map<String, String> paramsMap, String rechargeConfigId) throws Exception {
        Map<String, String> returnJSON;
        // Same contract as createAlipayOrder against another order endpoint, except post2 parses
        // the reply directly into Result<Map<String, String>>.
        String url = buildWebApiUrl("/Order/CreateWechatOrder");
        try {
            paramsMap.put("RechargeConfigId", rechargeConfigId);
            RecDiscount recDiscount = UserManager.getRecDiscount();
            if (recDiscount != null) {
                paramsMap.put("IsDiscount", String.valueOf(recDiscount.isValid()));
            }
            Type type = new TypeToken<Result<Map<String, String>>>() {
            }.getType();
            Result<Map<String, String>> result = post2(url, paramsMap, type);
            returnJSON = result != null ? result.getReturnJSON() : null;
        } catch (Exception e) {
            throw new Exception("微信订单创建失败");
        }
        if (returnJSON == null || returnJSON.size() == 0) {
            throw new Exception("微信订单创建失败");
        }
        return returnJSON;
    }

    /**
     * QQ钱包充值获取订单信息接口
     *
     * @param paramsMap
     * @param rechargeConfigId
     * @return
     * @throws Exception
     */
    public Map<String, String> createTenPayOrder(Map<String, String> paramsMap, String rechargeConfigId) throws Exception {
        Map<String, String> returnJSON;
        // Identical flow to createWechatOrder against its own order endpoint; the caller's map
        // also gains RechargeConfigId and possibly IsDiscount.
        String url = buildWebApiUrl("/Order/CreateTenPayOrder");
        try {
            paramsMap.put("RechargeConfigId", rechargeConfigId);
            RecDiscount recDiscount = UserManager.getRecDiscount();
            if (recDiscount != null) {
                paramsMap.put("IsDiscount", String.valueOf(recDiscount.isValid()));
            }
            Type type = new TypeToken<Result<Map<String, String>>>() {
            }.getType();
            Result<Map<String, String>> result = post2(url, paramsMap, type);
            returnJSON = result != null ? result.getReturnJSON() : null;
        } catch (Exception e) {
            throw new Exception("QQ钱包订单创建失败");
        }
        if (returnJSON == null || returnJSON.size() == 0) {
            throw new Exception("QQ钱包订单创建失败");
        }
        return returnJSON;
    }

    /**
     * 银联充值获取订单信息接口
     *
     * @param paramsMap        请求参数
     * @param rechargeConfigId 充值套餐ID
     * @return
     * @throws Exception
     */
    public Map<String, String> createUnionPayOrder(Map<String, String> paramsMap, String rechargeConfigId) throws Exception {
        Map<String, String> returnJSON;
        // Identical flow to the other order creators; any failure ends in this endpoint's single
        // order-creation message.
        String url = buildWebApiUrl("/Order/CreateUnionPayOrder");
        try {
            paramsMap.put("RechargeConfigId", rechargeConfigId);
            RecDiscount recDiscount = UserManager.getRecDiscount();
            if (recDiscount != null) {
                paramsMap.put("IsDiscount", String.valueOf(recDiscount.isValid()));
            }
            Type type = new TypeToken<Result<Map<String, String>>>() {
            }.getType();
            Result<Map<String, String>> result = post2(url, paramsMap, type);
            returnJSON = result != null ? result.getReturnJSON() : null;
        } catch (Exception e) {
            throw new Exception("银联订单创建失败");
        }
        if (returnJSON == null || returnJSON.size() == 0) {
            throw new Exception("银联订单创建失败");
        }
        return returnJSON;
    }

    /**
     * 获取余额详情
     *
     * @return
     * @throws Exception
     */
    public UserPart1 getBalance() throws Exception {
        // Standard RequestParam flow with no parameters; the balance comes back as UserPart1.
        RequestParam requestParam = RequestParamManager.GET_BALANCE();
        ResponseModel<UserPart1> responseModel;
        try {
            responseModel = request(requestParam, null,
                    new TypeToken<ResponseModel<UserPart1>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData();
    }

    /**
     * 优惠券列表
     *
     * @param userId
     * @return
     * @throws Exception
     */
    public String getCouponList(String userId) throws Exception {

        // Returns the raw JSON text unparsed; only transport failure and an empty body are
        // rejected, so the caller must parse and check status itself.
        String url = buildWebApiUrl("/User/FindCouponList");

        Map<String, String> params = new HashMap<String, String>();
        params.put("UserId", userId);

        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = post2(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        return resultStr;
    }

    /**
     * 优惠券详情
     *
     * @param userId
     * @param date
     * @return
     * @throws Exception
     */
    public List<VouchersDetailInfo> getCouponItems(String userId, String date) throws Exception {

        // Coupon items for one user and date, with the date sent as given; status "1" returns
        // ReturnJSON.
        String url = buildWebApiUrl("/User/FindCouponItemList");

        Map<String, String> params = new HashMap<String, String>();
        params.put("UserId", userId);
        params.put("Date", date);

        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = post2(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<List<VouchersDetailInfo>> result = null;
        Type type = new TypeToken<Result<List<VouchersDetailInfo>>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }

        if (result == null)
            throw new ServerException(tagName, "data convert exception");

        if ("1".equals(StringUtil.replaceTrim_R_N(result.getStatus())))
            return result.getReturnJSON();

        throw new ServerException(tagName, result.getMessage());
    }

    /**
     * 获取对话框的活动
     * @param userId
     * @param channelId
     * @return
     * @throws Exception
     */
    public List<HuoDongModel> getDialogActivities(String userId, String channelId) throws Exception {

        // Fetches dialog activities filtered by user, channel and the current big tag type sent as
        // text under "Predilection".
        RequestParam requestParam = RequestParamManager.GET_DIALOG_ACTIVITY();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("channelId", channelId);
        params.put("Predilection",UserManager.getBigTagType() + "");

        ResponseModel<RespHuoDongModel> respHuoDongModel = null;

        try {
            respHuoDongModel = request(requestParam, params,
                    new TypeToken<ResponseModel<RespHuoDongModel>>() {
                    }.getType());
        } catch (Exception e) {
            // A failure in request() is only logged here, so the model stays null when it reaches
            // checkResponse.
            LogUtil.e(LOG_TAG, "Exception:", e);
        }
        checkResponse(respHuoDongModel, requestParam);

        // The activity list is read through getData() without a null check; the log line below
        // only runs when the list exists.
        List<HuoDongModel> lst = respHuoDongModel.getData().getAcivities();

        if (lst != null) {
            LogUtil.e(LOG_TAG, "loadHuoDongModel,lst.size()=" + lst.size());
        }

        return lst;
    }

    /**
     * 获取签到信息
     *
     * @param userID
     * @return
     * @throws Exception
     */
    public Result getSignDetails(String userID)
            throws Exception {
        // Returns the whole Result rather than the PunchWeek payload, so callers can read status,
        // message and data together. Failure messages are prefixed "msg:".
        String url = buildWebApiUrl("/User/FindSignDetails");
        Map<String, String> params = getCommonParams();
        params.put("userID", userID);
        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = post2(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<PunchWeek> result = null;
        Type type = new TypeToken<Result<PunchWeek>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }

        if (result == null)
            throw new ServerException(tagName, "data convert exception");
        if (!"1".equalsIgnoreCase(StringUtil.replaceTrim_R_N(result.getStatus()))) {
            throw new Exception("msg:" + result.getMessage());
        }
        return result;
    }

    /**
     * 用户签到
     *
     * @param userID
     * @return
     * @throws Exception
     */
    public Coupon sign(String userID)
            throws Exception {
        // Performs the daily sign-in and returns the Coupon from ReturnJSON, which may be null
        // even when status is "1".
        String url = buildWebApiUrl("/User/Sign");
        Map<String, String> params = getCommonParams();
        params.put("userID", userID);
        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = post2(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<Coupon> result = null;
        Type type = new TypeToken<Result<Coupon>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }

        if (result == null)
            throw new ServerException(tagName, "data convert exception");
        if (!"1".equalsIgnoreCase(StringUtil.replaceTrim_R_N(result.getStatus()))) {
            throw new Exception("msg:" + result.getMessage());
        }
        return result.getReturnJSON();
    }

	/**
	 * 补签
	 * @param userID
	 * @param repairDate
	 * @param isVip
	 * @return
	 * @throws Exception
     */
	public Coupon repairSign(String userID,String repairDate, boolean isVip)
			throws Exception {
		// Make-up sign for a past date; isVip is sent as "true" or "false", and the result follows
		// the same status "1" rule as sign.
		String url = buildWebApiUrl("/User/RepairSign");
		Map<String, String> params = getCommonParams();
		params.put("userID", userID);
		params.put("RepairDate",repairDate);
		params.put("isVip",String.valueOf(isVip));

		String tagName = extractFileName(url);
		String resultStr;
		try {
			resultStr = post2(url, params, String.class);
		} catch (Exception e) {
			throw new ServerException(tagName, e);
		}

		if (StringUtil.isEmpty(resultStr))
			throw new ServerException(tagName, "respStr is empty");

		Result<Coupon> result = null;
		Type type = new TypeToken<Result<Coupon>>() {
		}.getType();
		try {
			result = GsonUtil.getGson().fromJson(resultStr, type);
		} catch (Exception e) {
		}

		if (result == null)
			throw new ServerException(tagName, "data convert exception");
		if (!"1".equalsIgnoreCase(StringUtil.replaceTrim_R_N(result.getStatus()))) {
			throw new Exception("msg:" + result.getMessage());
		}
		return result.getReturnJSON();
	}

    /**
     * 获取签到幸运奖信息
     *
     * @param userID
     * @return
     * @throws Exception
     */
    public PunchPrize getSignLuckyDetail(String userID)
            throws Exception {
        // Returns the lucky-draw detail for sign-in with the same "msg:" prefixed failure message
        // as the other sign calls.
        String url = buildWebApiUrl("/User/FindSignLuckyDetail");
        Map<String, String> params = getCommonParams();
        params.put("userID", userID);
        String tagName = extractFileName(url);
        String resultStr;
        try {
            resultStr = post2(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(tagName, e);
        }

        if (StringUtil.isEmpty(resultStr))
            throw new ServerException(tagName, "respStr is empty");

        Result<PunchPrize> result = null;
        Type type = new TypeToken<Result<PunchPrize>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(resultStr, type);
        } catch (Exception e) {
        }

        if (result == null)
            throw new ServerException(tagName, "data convert exception");
        if (!"1".equalsIgnoreCase(StringUtil.replaceTrim_R_N(result.getStatus()))) {
            throw new Exception("msg:" + result.getMessage());
        }
        return result.getReturnJSON();
    }

    /**
     * 获取账户消息列表
     *
     * @return
     * @throws Exception
     */
    public List<MsgItem> getMessageListC(String userId) throws Exception {
        // Checks the envelope by hand instead of calling checkResponse, so null model, bad status
        // and missing data each give a distinct ServerException message.
        RequestParam requestParam = RequestParamManager.GET_MESSAGE_LIST_C();
        String apiUrl = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("UserID", userId);

        String tagName = extractFileName(apiUrl);
        Type type = new TypeToken<ResponseModel<RespMsgItem>>() {
        }.getType();
        ResponseModel<RespMsgItem> responseModel;
        try {
            responseModel = request(requestParam, params, type);
        } catch (Exception e) {
            throw e;
        }
        if (responseModel == null)
            throw new ServerException(tagName, "data convert exception");
        if (isNotSuccessStatus(responseModel.getStatus()))
            throw new ServerException(tagName, "status invalid");

        RespMsgItem respMsgItem = responseModel.getData();
        if (respMsgItem == null)
            throw new ServerException(tagName, "data empty");

        // Calls getData() again rather than using respMsgItem; both refer to the same object,
        // already checked for null.
        return responseModel.getData().getMsgs();
    }

    /**
     * 获取APP消息
     *
     * @return
     * @throws Exception
     */
    public List<MsgItem> getMessageListU(String userId) throws Exception {
        // Same message-list request shape as getMessageListC but validated by checkResponse;
        // getData().getMsgs() is read directly.
        RequestParam requestParam = RequestParamManager.GET_MESSAGE_LIST_U();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("UserID", userId);
        ResponseModel<RespMsgItem> responseModel;
        try {
            responseModel = request(requestParam, params,
                    new TypeToken<ResponseModel<RespMsgItem>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData().getMsgs();
    }

    /**
     * 获取启动屏信息
     *
     * @return
     * @throws Exception
     */
    public List<ScreenInfo> getOpenScreens() throws Exception {
        RequestParam requestParam = RequestParamManager.GET_OPEN_SCREEN_INFO();
        // An empty map is sent rather than null, so request() receives a parameter map even though
        // it has no entries.
        HashMap<String, Object> stringHashMap = new HashMap<>();
        ResponseModel<RespScreenInfo> responseModel;
        try {
            responseModel = request(requestParam, stringHashMap,
                    new TypeToken<ResponseModel<RespScreenInfo>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        RespScreenInfo respScreenInfo = responseModel.getData();
        // The screens list is returned as-is, including null or empty.
        return respScreenInfo.getScreens();
    }

    /**
     * 获取阅读内字体信息
     *
     * @return
     * @throws Exception
     */
    public List<ReadFontItem> getFontList() throws Exception {
        RequestParam requestParam = RequestParamManager.GET_FONT_LIST();
        ResponseModel<RespReadFontItem> responseModel;
        try {
            // No parameters are sent; after validation the font list must be non-empty.
            responseModel = request(requestParam, null,
                    new TypeToken<ResponseModel<RespReadFontItem>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        RespReadFontItem respReadFontItem = responseModel.getData();
        List<ReadFontItem> fontItems = respReadFontItem.getFonts();
        // Both a null and an empty font list throw "data empty", so a successful return always has
        // at least one item.
        if (fontItems == null || fontItems.size() == 0) {
            String tagName = extractFileName(requestParam.getUrl());
            throw new ServerException(tagName, "data empty");
        }
        return fontItems;
    }

    /**
     * 获取全局配置信息
     *
     * @return
     * @throws Exception
     */
    public Map<String, String> getAppConfigs() throws Exception {
        RequestParam requestParam = RequestParamManager.GET_APP_CONFIGS();
        String apiUrl = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        String tagName = extractFileName(apiUrl);
        ResponseModel<RespConfigDetail> responseModel;
        try {
            responseModel = request(requestParam, params,
                    new TypeToken<ResponseModel<RespConfigDetail>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        // An empty configuration map is rejected with the endpoint tag, so a successful return
        // always holds at least one key.
        checkResponse(responseModel, requestParam);
        RespConfigDetail respConfigDetail = responseModel.getData();
        Map<String, String> configDetail = respConfigDetail.getConfigDetail();
        if (configDetail == null || configDetail.size() == 0)
            throw new ServerException(tagName, "data empty");
        return configDetail;
    }

    /**
     * 获取评论
     *
     * @param chapterId
     * @param pageIndex
     * @param pageSize
     * @return
     * @throws Exception
     */
    public ChapterDiscussData getChapterDiscuss(String chapterId, int pageIndex, int pageSize)
            throws Exception {
        // Paged chapter comments; PageIndex and PageSize are sent as Integer values from the
        // caller.
        RequestParam requestParam = RequestParamManager.GET_CHAPTER_DISCUSS();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ChapterId", chapterId);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", pageSize);

        Type type = new TypeToken<ResponseModel<ChapterDiscussData>>() {
        }.getType();
        ResponseModel<ChapterDiscussData> responseModel;
        try {
            responseModel = request(requestParam, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData();
    }

    /**
     * 获取评论的回复
     *
     * @param id
     * @param pageIndex
     * @param pageSize
     * @return
     * @throws Exception
     */
    public ChapterReply getChapterDiscussReply(String id, int pageIndex, int pageSize)
            throws Exception {
        // Paged replies to one comment, keyed by Id, with the same validation as
        // getChapterDiscuss.
        RequestParam requestParam = RequestParamManager.GET_CHAPTER_DISCUSS_REPLY();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Id", id);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", pageSize);

        Type type = new TypeToken<ResponseModel<ChapterReply>>() {
        }.getType();
        ResponseModel<ChapterReply> responseModel;
        try {
            responseModel = request(requestParam, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData();
    }

    /**
     * 创建评论
     *
     * @param chapterId
     * @param content
     * @throws Exception
     */
    public boolean createDiscuss(String chapterId, String content)
            throws Exception {
        // Posting a comment returns true whenever checkResponse returns; the raw ResponseModel
        // token means no payload is parsed.
        RequestParam requestParam = RequestParamManager.CREATE_DISCUSS();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ChapterId", chapterId);
        params.put("Content", content);

        Type type = new TypeToken<ResponseModel>() {
        }.getType();
        ResponseModel responseModel;
        try {
            responseModel = request(requestParam, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return true;
    }

    /**
     * 点赞
     *
     * @param discussId
     * @throws Exception
     */
    public boolean praiseDiscuss(String discussId)
            throws Exception {
        // Likes one comment; success is simply checkResponse returning normally.
        RequestParam requestParam = RequestParamManager.PRAISE_DISCUSS();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("DiscussId", discussId);
        Type type = new TypeToken<ResponseModel>() {
        }.getType();
        ResponseModel responseModel;
        try {
            responseModel = request(requestParam, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return true;
    }

    /**
     * 创建回帖
     *
     * @param discussId
     * @param replyId
     * @param content
     * @throws Exception
     */
    public boolean createDiscussReply(String discussId, String replyId, String content)
            throws Exception {
        RequestParam requestParam = RequestParamManager.CREATE_DISCUSS_REPLY();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("DiscussId", discussId);
        // The map holds Object values, so an empty replyId is sent as the Integer 0 and any other
        // as the given string, e.g. "" becomes 0, "15" stays "15".
        params.put("ReplyId", StringUtil.isEmpty(replyId) ? 0 : replyId);
        params.put("Content", content);

        Type type = new TypeToken<ResponseModel>() {
        }.getType();
        ResponseModel responseModel;
        try {
            responseModel = request(requestParam, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return true;
    }

    /**
     * 更新设备信息
     *
     * @param favTag
     * @param hasOpen
     * @throws Exception
     */
    public boolean updateDeviceToken(int favTag, boolean hasOpen)
            throws Exception {
        // switch is sent as 1 when notifications are open and 0 otherwise, alongside the favorite
        // tag number.
        RequestParam requestParam = RequestParamManager.UPDATE_DEVICE_TOKEN();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("favTag", favTag);
        params.put("switch", hasOpen ? 1 : 0);

        Type type = new TypeToken<ResponseModel>() {
        }.getType();
        ResponseModel responseModel;
        try {
            responseModel = request(requestParam, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return true;
    }

    /**
     * 获取IRC通用信息
     *
     * @return
     * @throws Exception
     */
    public RespIrcGeneralInfo getIrcGeneralInfo()
            throws Exception {
        // An empty map is sent; the general info object is returned after checkResponse.
        RequestParam requestParam = RequestParamManager.GET_IRC_GENERAL_INFO();
        Map<String, Object> params = new HashMap<String, Object>();

        Type type = new TypeToken<ResponseModel<RespIrcGeneralInfo>>() {
        }.getType();
        ResponseModel<RespIrcGeneralInfo> responseModel;
        try {
            responseModel = request(requestParam, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData();
    }

    /**
     * 获取个人账号主页
     *
     * @param id
     * @return
     * @throws Exception
     */
    public PersonHomePageResult getUserHomePage(String id)
            throws Exception {
        // Fetches one person's home page by Id; returns the data object unchanged.
        RequestParam requestParam = RequestParamManager.GET_USER_HOME_PAGE();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Id", id);

        Type type = new TypeToken<ResponseModel<PersonHomePageResult>>() {
        }.getType();
        ResponseModel<PersonHomePageResult> responseModel;
        try {
            responseModel = request(requestParam, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData();
    }

    /**
     * 获取个人主页动态列表
     *
     * @param id
     * @param pageIndex
     * @return
     * @throws Exception
     */
    public PersonHomePageListResult getUserDynamics(String id, int pageIndex)
            throws Exception {
        RequestParam requestParam = RequestParamManager.GET_USER_DYNAMICS();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Id", id);
        params.put("PageIndex", pageIndex);
        // The page size is fixed at 50 entries per request; only the page index varies.
        params.put("PageSize", 50);
        Type type = new TypeToken<ResponseModel<PersonHomePageListResult>>() {
        }.getType();
        ResponseModel<PersonHomePageListResult> responseModel;
        try {
            responseModel = request(requestParam, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);

        return responseModel.getData();
    }

    /**
     * 获取用户每周阅读时长
     *
     * @return
     * @throws Exception
     */
    public UserWeekReadTimeResult getUserWeekReadTimes() throws Exception {
        RequestParam requestParam = RequestParamManager.GET_USER_WEEK_READ_TIMES();
        Type type = new TypeToken<ResponseModel<UserWeekReadTimeResult>>() {
        }.getType();
        ResponseModel<UserWeekReadTimeResult> responseModel;
        try {
            // No parameters are sent; the weekly read-time summary is returned after
            // checkResponse.
            responseModel = request(requestParam, null, type);
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData();
    }

    /**
     * 阅读时长兑换优惠券
     *
     * @return 是否兑换成功
     * @throws Exception
     */
    public Boolean exchangeTimeCoupon() throws Exception {
        // Checks the envelope by hand: null model and failed status throw; a refused status
        // returns false and every other accepted status returns true.
        RequestParam requestParam = RequestParamManager.GET_TIME_EXCHANGE_COUPON();
        String tagName = extractFileName(requestParam.getUrl());
        Type type = new TypeToken<ResponseModel>() {
        }.getType();
        ResponseModel responseModel;
        try {
            responseModel = request(requestParam, null, type);
        } catch (Exception e) {
            throw e;
        }
        if (responseModel == null)
            throw new ServerException(tagName, "data convert exception");
        if (isNotSuccessStatus(responseModel.getStatus()))
            throw new ServerException(tagName, "status invalid");
        // isRefusedStatus is consulted only after isNotSuccessStatus has passed, so a refused
        // status must be one the success test accepts to reach here.
        return isRefusedStatus(responseModel.getStatus()) ? Boolean.valueOf(false) : Boolean.valueOf(true);
    }

    /**
     * 查看别人的阅读书籍信息，每页15本
     *
     * @param otherUserId
     * @param pageIndex
     * @return
     * @throws Exception
     */
    public BookItemResult getOtherUserBooks(String otherUserId, int pageIndex)
            throws Exception {
        RequestParam requestParam = RequestParamManager.GET_BOOK_PROGRESS_LIST();
        String tagName = extractFileName(requestParam.getUrl());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("OtherUserId", otherUserId);
        params.put("PageIndex", pageIndex);
        // The page size is fixed at 15 books; a null data object throws "data empty" rather than
        // returning null.
        params.put("PageSize", 15);
        Type type = new TypeToken<ResponseModel<BookItemResult>>() {
        }.getType();
        ResponseModel<BookItemResult> responseModel;
        try {
            responseModel = request(requestParam, params, type);
        } catch (Exception e) {
            throw e;
        }
        if (responseModel == null)
            throw new ServerException(tagName, "data convert exception");
        if (isNotSuccessStatus(responseModel.getStatus())) {
            throw new ServerException(tagName, "status invalid");
        }
        BookItemResult itemResult = responseModel.getData();
        if (itemResult == null) {
            throw new ServerException(tagName, "data empty");
        }
        return itemResult;
    }

    /**
     * 远程获取的分享URL
     *
     * @param url
     * @return
     * @throws Exception
     */
    public String getShareUrl(String url) throws Exception {
        // Asks the server for a share link for the given url and returns the url field of
        // RespShareUrl, after checking model, status and data in turn.
        RequestParam requestParam = RequestParamManager.SHARE_URL();
        String apiUrl = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("url", url);
        String tagName = extractFileName(apiUrl);
        ResponseModel<RespShareUrl> responseModel;
        try {
            responseModel = request(requestParam, params,
                    new TypeToken<ResponseModel<RespShareUrl>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        if (responseModel == null)
            throw new ServerException(tagName, "data convert exception");

        if (isNotSuccessStatus(responseModel.getStatus()))
            throw new ServerException(tagName, "status invalid");

        if (responseModel.getData() == null)
            throw new ServerException(tagName, "data empty");

        return responseModel.getData().getUrl();
    }

    /**
     * 上报用户行为
     *
     * @param Imei       设备号
     * @param ItemId     书籍Id
     * @param type
     * @param Num
     * @param ActionDetail
     * @param RequestId
     * @throws Exception
     */
    public void uploadDgMessage(String Imei, String ItemId, ACTION_TYPE type,
                                int Num, String ActionDetail, String RequestId) throws Exception {
        // Fire-and-forget report of a user action: every exception from request() is swallowed, so
        // this method never fails because of the network or the reply.
        RequestParam requestParam = RequestParamManager.UPLOAD_DG_MESSAGE();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Imei", Imei);
        params.put("ItemId", ItemId);
        // type.value, not the enum name, is what goes to the server.
        params.put("Type", type.value);
        params.put("Num", Num);
        params.put("ActionDetail", ActionDetail);
        // RequestId is added only when non-empty, so the server sees it absent instead of blank.
        if (StringUtil.isNotEmpty(RequestId)) {
            params.put("RequestId", RequestId);
        }

        try {
            request(requestParam, params,
                    new TypeToken<ResponseModel<Void>>() {
                    }.getType());
        } catch (Exception e) {
        }
    }

    /**
     * 优惠券兑换
     *
     * @param code
     * @return
     * @throws Exception
     */
    public ExchangeResult exchange(String code) throws Exception {
        // Redeems a code and returns the server's ExchangeResult after checkResponse.
        RequestParam requestParam = RequestParamManager.EXCHANGE();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Code", code);
        ResponseModel<ExchangeResult> responseModel;
        try {
            responseModel = request(requestParam, params,
                    new TypeToken<ResponseModel<ExchangeResult>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData();
    }

    /**
     * 获取桌面小部件数据
     *
     * @return
     * @throws Exception
     */
    public AppWidgetDataInfo getAppWidgetInfo() throws Exception {
        // The locally stored big tag type selects which widget data the server returns.
        int tagType = UserManager.getBigTagType();
        RequestParam requestParam = RequestParamManager.GET_APP_WIDGET_CONFIG_INFO();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tagId", tagType);
        ResponseModel<AppWidgetDataInfo> responseModel;
        try {
            responseModel = request(requestParam, params,
                    new TypeToken<ResponseModel<AppWidgetDataInfo>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData();
    }

    public static ReaderWebApi newInstance() {
        // Plain factory; each call builds a new, independent client.
        return new ReaderWebApi();
    }

    /*
     * 是否已关注微信公众号
     */
    public boolean hasTakenWechatPublic() throws Exception {
        RequestParam requestParam = RequestParamManager.GET_WECHAT_PUBLIC();
        ResponseModel<Map<String, Object>> responseModel;
        try {
            responseModel = request(requestParam, null,
                    new TypeToken<ResponseModel<Map<String, Object>>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        Map<String, Object> map = responseModel.getData();
        // The cast unboxes the Boolean that Gson produces for a JSON true/false in a Map<String,
        // Object>; a missing "hasTaked" key throws NullPointerException and a non-boolean value
        // throws ClassCastException.
        return (boolean) map.get("hasTaked");
    }

    /**
     * 获取书籍的JS地址
     *
     * @return
     */
    public String getBookJsUrl(String bookId) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_BOOK_JS();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("BookId", bookId);
        ResponseModel<Map<String, Object>> responseModel;
        try {
            responseModel = request(requestParam, params,
                    new TypeToken<ResponseModel<Map<String, Object>>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        // toString() handles any JSON type Gson gives the "url" entry; a missing key throws
        // NullPointerException.
        return responseModel.getData().get("url").toString();
    }

	/**
	 * 获取本月用户偏好
	 * @return
	 * @throws Exception
     */
	public int getMonthBigTagType() throws Exception {
	    RequestParam requestParam = RequestParamManager.GET_MONTH_PERFER();

		String requestUrl=requestParam.getUrl();
		Map<String, Object> params = new HashMap<String, Object>();
		String tagName = extractFileName(requestUrl);

		ResponseModel<RespTemp> responseModel;
		try {
			// Validated by validateResponse with the endpoint tag instead of checkResponse; the
			// returned int is read from RespTemp.getBigTagType().
			responseModel = request(requestParam, params,
					new TypeToken<ResponseModel<RespTemp>>() {}.getType());
		} catch (Exception e) {
			throw e;
		}

		validateResponse(responseModel, tagName);

		RespTemp respTemp=responseModel.getData();

		return respTemp.getBigTagType();
	}

    /**
     * 按日期获取推荐书籍
     *
     * @param date
     * @return
     * @throws Exception
     */
    public RecommendBookResult getRecBooksByDate(String date) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_REC_BOOKS_BY_DATE();
        Map<String, Object> params = null;
        // With no date the parameter map stays null, so request() is called without parameters and
        // the server picks the date.
        if (StringUtil.isNotEmpty(date)) {
            params = new HashMap<String, Object>();
            params.put("date", date);
        }
        ResponseModel<RecommendBookResult> responseModel;
        try {
            responseModel = request(requestParam, params,
                    new TypeToken<ResponseModel<RecommendBookResult>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData();
    }

    /**
     * 更新用户偏好
     *
     * @param userid
     * @param perfid
     * @throws Exception
     */
    public void updatePerfId(String userid, int perfid) throws Exception {
        // Updates the stored preference id; returns nothing and fails only by exception.
        RequestParam requestParam = RequestParamManager.UPDATE_PERF_ID();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("PerfId", perfid);
        params.put("UserId", userid);
        ResponseModel<Void> responseModel;
        try {
            responseModel = request(requestParam, params,
                    new TypeToken<ResponseModel<Void>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
    }

    /**
     * 获取用户Token
     *
     * @param uid
     * @return
     * @throws Exception
     */
    public TempToken getTokenForUid(String uid) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_TOKEN_FOR_UID();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", uid);
        ResponseModel<TempToken> responseModel;
        try {
            responseModel = request(requestParam, params,
                    new TypeToken<ResponseModel<TempToken>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        TempToken tempToken = responseModel.getData();
        // The creation time is the client clock at receipt, in milliseconds, so any later age
        // check on the token measures time since this call returned.
        tempToken.setCreateTime(System.currentTimeMillis());
        return tempToken;
    }

    /**
     * 创建用户来源记录
     *
     * @param p
     * @return
     * @throws Exception
     */
    public TempUserSourceResult createUserSource(TempUserSourceParam p) throws Exception {
        // Each field of the source record is copied into the map under its server name; the values
        // keep their own types rather than being turned into text.
        RequestParam requestParam = RequestParamManager.CREATE_USER_SOURCE();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("BookId", p.getBookId());
        params.put("Method", p.getMethod());
        params.put("Source", p.getSource());
        params.put("SourceDate", p.getSourceDate());
        params.put("Money", p.getMoney());
        params.put("Gold", p.getGold());
        ResponseModel<TempUserSourceResult> responseModel;
        try {
            responseModel = request(requestParam, params,
                    new TypeToken<ResponseModel<TempUserSourceResult>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData();
    }

    /**
     * 微信网页支付下单
     *
     * @throws Exception
     */
    public String createWechatWebPayOrder(Map<String, String> params) throws Exception {
        //微信网页支付URL
        String wxPayUrl = "https://tbook.bookapp.example/webapi/order/OtherPayByWechat";
        // Posts to a fixed web-pay order URL and reads a plain JSON object, not a Result: status
        // must be the integer 1 and data a non-empty string, which is returned as-is.
        String resultStr;
        String tagName = extractFileName(wxPayUrl);
        try {
            resultStr = post2(wxPayUrl, params, String.class);
        } catch (Exception e) {
            // Only the message of the transport exception is kept; the exception itself is not
            // attached as a cause.
            throw new ServerException("微信网页支付发生错误" + tagName,
                    e.getMessage());
        }
        if (StringUtil.isEmpty(resultStr))
            throw new ServerException("微信网页支付发生错误" + tagName,
                    "respStr is empty,respStr=[" + resultStr + "]");

        // A body that is not a JSON object, or one without status or data, throws JSONException
        // from org.json and is not wrapped.
        JSONObject json = new JSONObject(resultStr);
        int status = json.getInt("status");
        if (status != 1) {
            throw new ServerException("微信网页支付发生错误" + tagName,
                    "错误码:" + status);
        }
        String data = json.getString("data");
        if (StringUtil.isEmpty(data))
            throw new ServerException("微信网页支付发生错误" + tagName,
                    "data is empty,data=[" + data + "]");
        return data;
    }

    /**
     * 创建APP的WAP订单
     *
     * @throws Exception
     */
    public TempWapOrderResult createAppWapOrder(Map<String, Object> params) throws Exception {
        // The caller's map is sent unchanged as the request parameters; nothing is added here.
        RequestParam requestParam = RequestParamManager.CREATE_APP_WAP_ORDER();
        ResponseModel<TempWapOrderResult> responseModel;
        try {
            responseModel = request(requestParam, params,
                    new TypeToken<ResponseModel<TempWapOrderResult>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData();
    }

    /**
     * 获取书尾推荐图书
     *
     * @param bigTagType
     * @param pageIndex
     * @return
     * @throws Exception
     */
    public BookTailRecommendResult getBookTailRecommend(int bigTagType, int pageIndex) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_BOOK_TAIL_RECOMMEND();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bigTagType", bigTagType);
        params.put("brPageIndex", pageIndex);
        // The page size is fixed at 2 books, with the page index named brPageIndex as the server
        // expects.
        params.put("brPageSize", 2);
        ResponseModel<BookTailRecommendResult> responseModel;
        try {
            responseModel = request(requestParam, params,
                    new TypeToken<ResponseModel<BookTailRecommendResult>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData();
    }

    /**
     * 获取更多推荐图书
     *
     * @param topicId
     * @param pageIndex
     * @return
     * @throws Exception
     */
    public BookItemResult getBookTailRecommendMore(String topicId, int pageIndex) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_BOOK_TAIL_RECOMMEND_MORE();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tagId", topicId);
        params.put("pageIndex", pageIndex);
        // Paged list for one topic at 20 books per page; topicId is sent under "tagId".
        params.put("pageSize", 20);
        ResponseModel<BookItemResult> responseModel;
        try {
            responseModel = request(requestParam, params, new TypeToken<ResponseModel<BookItemResult>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData();
    }

    /**
     * 获取福利配置
     *
     * @return
     * @throws Exception
     */
    public NewWelfareResult getWelfareConfigs() throws Exception {
        RequestParam requestParam = RequestParamManager.GET_WELFARE_CONFIGS();
        ResponseModel<NewWelfareResult> responseModel;
        try {
            // No parameters are sent; the welfare configuration comes back in NewWelfareResult.
            responseModel = request(requestParam, null, new TypeToken<ResponseModel<NewWelfareResult>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData();
    }

    /**
     * 获取福利卡片
     *
     * @return
     * @throws Exception
     */
    public NewWelfareCardResult getWelfareCards() throws Exception {
        RequestParam requestParam = RequestParamManager.GET_WELFARE_CARDS();
        Map<String, Object> params = new HashMap<String, Object>();
        // The locally stored big tag type is sent as tagType to select the welfare cards.
        params.put("tagType", UserManager.getBigTagType());
        ResponseModel<NewWelfareCardResult> responseModel;
        try {
            responseModel = request(requestParam, params, new TypeToken<ResponseModel<NewWelfareCardResult>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData();
    }

    /**
     * 领取福利
     *
     * @param type
     * @return
     */
    public TakeWelfareResult takeWelfare(int type) throws Exception {
        RequestParam requestParam;
        // Only types 1, 4, 5 and 6 map to an endpoint; any other value, e.g. 2, throws before a
        // request is made.
        if (type == 1) {
            requestParam = RequestParamManager.TAKE_FIRST_GIFT();
        } else if (type == 4) {
            requestParam = RequestParamManager.TAKE_FIRST_RECHARGE();
        } else if (type == 5) {
            requestParam = RequestParamManager.TAKE_READ_TIMES();
        } else if (type == 6) {
            requestParam = RequestParamManager.TAKE_NEW_USER_FREE();
        } else {
            requestParam = null;
        }
        if (requestParam == null) throw new Exception("welfare type is error, please check");

        ResponseModel<TakeWelfareResult> responseModel;
        try {
            responseModel = request(requestParam, null, new TypeToken<ResponseModel<TakeWelfareResult>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData();
    }

	/**
	 * 获取搜索热门词
	 * @return
	 * @throws Exception
     */
	public List<SearchHotWordsItem> getSearchHotWords(int bigTagType) throws Exception {
	    Map<String, Object> params=null;
	    RequestParam requestParam;
		// -1 selects the general hot-word endpoint with no parameters; any other value selects the
		// recommendation endpoint with that value as tagType.
		if (bigTagType==-1) {
			requestParam = RequestParamManager.GET_SEARCH_HOT_WORDS();
		} else {
			requestParam = RequestParamManager.GET_RECOMMEND_HOT_WORDS();

		    params = new HashMap<String, Object>();
			params.put("tagType", bigTagType);
		}
	    ResponseModel<SearchHotWordsResult> responseModel;
	    try {
	        responseModel = request(requestParam, params,
	                new TypeToken<ResponseModel<SearchHotWordsResult>>() {
	                }.getType());
	    } catch (Exception e) {
	        throw e;
	    }
	    checkResponse(responseModel, requestParam);
	    SearchHotWordsResult result = responseModel.getData();
	    return result.getSearchHotWords();
	}

    /**
     * 上报手机打点信息
     *
     * @param list
     * @throws Exception
     */
    public boolean uploadStats(List<StatRecord> list) throws Exception {
        // Sends nothing and returns false for a null or empty list. Otherwise it builds its own
        // JSON POST with OkHttp instead of going through request().
        if (list == null || list.size() == 0) return false;
        StatSet statSet = new StatSet();
        statSet.setRecords(list);
        // StatBase.getDefault() supplies the base block that travels with every batch of records.
        statSet.setBase(StatBase.getDefault());

        MediaType JSON = MediaType.parse("application/json");
        RequestBody requestBody = RequestBody.create(JSON, GsonUtil.getGson().toJson(statSet));
        Request request = new Request.Builder()
                .url(rewriteUrl("https://stats.example/stat"))
                .post(requestBody)
                .addHeader("Content-Type", "application/json")
                .build();
        Response response = (Response) OKHttpUtil.execute(request, null);

        // DefaultHandler parses the raw Response into StatResponse<Object> using the captured
        // generic type.
        StatResponse<Object> res = (StatResponse<Object>) DefaultHandler.getDefaultInstance()
                .handResposne(response, new TypeToken<StatResponse<Object>>() {
                }.getType());
        // A reply counts as accepted when it parsed and either reports success or carries code
        // 200; e.g. isSuccess false with code 200 returns true, while isSuccess false with code
        // 500 returns false.
        if (res == null || (!res.isSuccess() && res.getCode() != 200)) {
            return false;
        }
        return true;
    }

	/**
	 * Lists other books by the same author at 10 per page; masterBookId is sent only when given,
	 * so the server sees it absent rather than blank.
	 */
	public BookAuthorResult getBookAuthorInfo(String author, int pageIndex, String masterBookId) throws Exception {
	    RequestParam requestParam = RequestParamManager.GET_BOOK_AUTHOR_INFO();
	    Map<String, Object> params = new HashMap<String, Object>();
	    params.put("bookAuthor", author);
	    params.put("pageIndex", pageIndex);
	    params.put("pageSize", 10);
	    if (StringUtil.isNotEmpty(masterBookId)) {
	        params.put("masterBookId", masterBookId);
	    }

	    ResponseModel<BookAuthorResult> responseModel;
	    try {
	        responseModel = request(requestParam, params,
	                new TypeToken<ResponseModel<BookAuthorResult>>() {
	                }.getType());
		} catch (Exception e) {
	        throw e;
		}
	    checkResponse(responseModel, requestParam);
	    return responseModel.getData();
	}

	/**
	 * An empty map is sent; validateResponse with the endpoint tag judges the reply before the
	 * data is returned.
	 */
	public JXImageItem getActivityConfig() throws Exception {
		RequestParam requestParam = RequestParamManager.GET_ACTIVITY_CONFIG();
		String requestUrl=requestParam.getUrl();
	    Map<String, Object> params = new HashMap<String, Object>();
		String tagName = extractFileName(requestUrl);

	    ResponseModel<JXImageItem> responseModel;
	    try {
	        responseModel = request(requestParam, params,
	                new TypeToken<ResponseModel<JXImageItem>>() {
	                }.getType());
		} catch (Exception e) {
	        throw e;
		}

		validateResponse(responseModel, tagName);

		return responseModel.getData();
	}


	/**
	 * 领取充值折扣
	 * @return
	 * @throws Exception
     */
	public RecDiscount takeRechargeDiscount() throws Exception {
		// Status 201 is handled as its own outcome: it skips validation and returns a new
		// RecDiscount with discount 0. Any other status, or a null model, goes through
		// validateResponse first.
		RequestParam requestParam = RequestParamManager.TAKE_RECHARGE_DISCOUNT();
		String requestUrl = requestParam.getUrl();
		String tagName = extractFileName(requestUrl);
	    Map<String, Object> params = new HashMap<String, Object>();
		RecDiscount recDiscount = null;
	    ResponseModel<RecDiscount> responseModel;
	    try {
	        responseModel = request(requestParam, params,
	                new TypeToken<ResponseModel<RecDiscount>>() {
	                }.getType());
		} catch (Exception e) {
	        throw e;
		}
		// A null model takes the first branch, so validateResponse sees it before getData() would
		// be called.
		if (responseModel == null
				|| responseModel.getStatus() != 201) {
			validateResponse(responseModel, tagName);
			recDiscount = responseModel.getData();
		} else {
			recDiscount = new RecDiscount();
			recDiscount.setDiscount(0);
		}
	    return recDiscount;
	}

	/**
	 * 获取搜索配置项信息
	 * @return
	 * @throws Exception
	 */
	public SearchFragmentConfigResult getRichConfigInfo() throws Exception {
	    RequestParam requestParam = RequestParamManager.GET_RICH_CONFIG_INFO();
	    ResponseModel<SearchFragmentConfigResult> responseModel;
	    try {
	        // No parameters are sent; the search configuration object is returned after
	        // checkResponse.
	        responseModel = request(requestParam, null,
	                new TypeToken<ResponseModel<SearchFragmentConfigResult>>() {
	                }.getType());
	    } catch (Exception e) {
	        throw e;
	    }
	    checkResponse(responseModel, requestParam);
	    return responseModel.getData();
	}

    /**
     * 获取社区首页顶部信息
     * @return
     * @throws Exception
     */
    public CommunityHomePageInfo getCommunityHomeTop() throws Exception {
        RequestParam requestParam = RequestParamManager.GET_COMMUNITY_HP_TOP();
        ResponseModel<CommunityHomePageInfo> responseModel;
        try {
            // No parameters are sent; the community home-page header data is returned as-is.
            responseModel = request(requestParam, null,
                    new TypeToken<ResponseModel<CommunityHomePageInfo>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData();
    }

    /**
     * 获取社区首页帖子
     * @param pageIndex
     * @param sort
     * @param type
     * @return
     * @throws Exception
     */
    public CommunityHomePagePostResult getCommunityHomePosts(int pageIndex,
                                                             int sort,
                                                             int type,
                                                             String topicId) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_COMMUNITY_HP_POST();
        Map<String, Object> params = new HashMap<String, Object>();
        // The page size is fixed at 20 posts; sort goes out under the name "order" and topicId is
        // sent even when null.
        params.put("pageIndex", pageIndex);
        params.put("pageSize", 20);
        params.put("order", sort);
        params.put("type", type);
        params.put("topicId", topicId);
        ResponseModel<CommunityHomePagePostResult> responseModel;
        try {
            responseModel = request(requestParam, params,
                    new TypeToken<ResponseModel<CommunityHomePagePostResult>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel, requestParam);
        return responseModel.getData();
    }



	/**
	 * 注册徒弟
	 * @param code
	 * @return
	 */
	public int registerApprentice(String code) throws Exception{
	    // Registers with an invite code and returns the bean count from RespTemp.getBean().
	    RequestParam requestParam = RequestParamManager.register_APPRENTICE();
	    Map<String, Object> params = new HashMap<String, Object>();
		params.put("code", code);

	    ResponseModel<RespTemp> responseModel;
	    try {
	        responseModel = request(requestParam, params,
	                new TypeToken<ResponseModel<RespTemp>>() {
	                }.getType());
		} catch (Exception e) {
	        throw e;
		}

	    checkResponse(responseModel, requestParam);

		RespTemp respTemp=responseModel.getData();

		return respTemp.getBean();
	}

    /**
     * 获得余额明细
     * @param pageIndex
     * @param pageSize
     * @return
     * @throws Exception
     */
	public List<BalanceInfo> getBalanceList(int pageIndex, int pageSize) throws Exception {
		RequestParam requestParam = RequestParamManager.GET_BALANCE_POST();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("PageIndex", pageIndex);
		params.put("PageSize", pageSize);
		ResponseModel<BalanceListWrapper> responseModel;
		try {
			responseModel = request(requestParam, params,
					new TypeToken<ResponseModel<BalanceListWrapper>>() {}.getType());
		} catch (Exception e) {
			throw e;
		}
		checkResponse(responseModel,requestParam);
		BalanceListWrapper listWrapper = responseModel.getData();
		// The list is read from the wrapper's infos field; a null wrapper throws
		// NullPointerException.
		return listWrapper.infos;
	}

    /**
     * 获取邀请信息
     * @return
     * @throws Exception
     */
	public InviteInfo getInviteInfo() throws Exception {
		RequestParam requestParam = RequestParamManager.GET_INVITEINFO();
		Map<String, Object> params = new HashMap<String, Object>();
		// The current time in milliseconds is sent as "time", so every call carries a different
		// parameter value.
		params.put("time",System.currentTimeMillis());
		ResponseModel<InviteInfo> responseModel;
		try {
			responseModel = request(requestParam, params,
					new TypeToken<ResponseModel<InviteInfo>>() {
					}.getType());
		} catch (Exception e) {
			throw e;
		}
		checkResponse(responseModel,requestParam);
		return responseModel.getData();
	}

    /**
     * 获取金豆分享链接
     * @return
     * @throws Exception
     */
	public GoldBeansShareUrl getGoldBeanShareUrl() throws Exception {
		RequestParam requestParam = RequestParamManager.GET_GOLD_BEAN_SHARE_URL();
		Map<String, Object> params = new HashMap<String, Object>();
		// Same "time" parameter as getInviteInfo; the share-link object is returned after
		// checkResponse.
		params.put("time",System.currentTimeMillis());
		ResponseModel<GoldBeansShareUrl> responseModel;
		try {
			responseModel = request(requestParam, params,
					new TypeToken<ResponseModel<GoldBeansShareUrl>>() {
					}.getType());
		} catch (Exception e) {
			throw e;
		}
		checkResponse(responseModel,requestParam);
		return responseModel.getData();
	}

	/**
	 * 获取金豆信息
	 * @return
	 * @throws Exception
     */
	public GoldBeanInfo getGoldBean() throws Exception {
		RequestParam requestParam = RequestParamManager.GET_GOLD_BEAN();
		Map<String, Object> params = new HashMap<String, Object>();
		// Same "time" parameter; the gold-bean summary is returned as-is.
		params.put("time",System.currentTimeMillis());
		ResponseModel<GoldBeanInfo> responseModel;
		try {
			responseModel = request(requestParam, params,
					new TypeToken<ResponseModel<GoldBeanInfo>>() {
					}.getType());
		} catch (Exception e) {
			throw e;
		}
		checkResponse(responseModel,requestParam);
		return responseModel.getData();
	}

	/**
	 * 徒弟获得的金豆
	 * @param code
	 * @return
	 * @throws Exception
     */
	public int getApprenticeBean(String code) throws Exception {
		RequestParam requestParam = RequestParamManager.APPRENTICE();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("code",code);
		ResponseModel<Map<String,Integer>> responseModel;
		try {
			responseModel = request(requestParam, params,
					new TypeToken<ResponseModel<Map<String,Integer>>>() {
					}.getType());
		} catch (Exception e) {
			throw e;
		}
		checkResponse(responseModel,requestParam);
		Map<String,Integer> map = responseModel.getData();
		// The Integer for "bean" is unboxed to int on return, so a missing key throws
		// NullPointerException.
		return map.get("bean");
	}

    /**
     * 是否已领取
     * @return
     * @throws Exception
     */
	public boolean isReceived() throws Exception {
		RequestParam requestParam = RequestParamManager.IS_RECEIVE();
		ResponseModel<Map<String,Boolean>> responseModel;
		try {
			responseModel = request(requestParam, null,
					new TypeToken<ResponseModel<Map<String,Boolean>>>() {
					}.getType());
		} catch (Exception e) {
			throw e;
		}
		checkResponse(responseModel,requestParam);
		Map<String,Boolean> map = responseModel.getData();
		// The Boolean for "result" is unboxed on return; a missing key throws
		// NullPointerException.
		return map.get("result");
	}

	/**
	 * 领取金豆
	 * @return
	 * @throws Exception
     */
	public boolean receiveGoldBean() throws Exception {
		RequestParam requestParam = RequestParamManager.RECEIVE_GOLD_BEAN();
		ResponseModel<Map<String,Boolean>> responseModel;
		try {
			responseModel = request(requestParam, null,
					new TypeToken<ResponseModel<Map<String,Boolean>>>() {
					}.getType());
		} catch (Exception e) {
			throw e;
		}
		checkResponse(responseModel,requestParam);
		Map<String,Boolean> boolMap = responseModel.getData();
		// Same unboxing rule as isReceived: the "result" entry must be present.
		return boolMap.get("result");
	}

    /**
     * 获取积分福利活动
     * @param welfares
     * @return
     * @throws Exception
     */
	public List<NewWelfareItem> getBeansWelfares(String welfares) throws Exception {
	    RequestParam requestParam = RequestParamManager.GET_BEANS_WELFARES();
	    Map<String, Object> params = new HashMap<String, Object>();
	    // The welfares filter is passed through as the caller's text; the list comes from
	    // NewWelfareResult.getWelfares().
	    params.put("welfares", welfares);
	    ResponseModel<NewWelfareResult> responseModel = null;
        try {
            responseModel = request(requestParam, params, new TypeToken<ResponseModel<NewWelfareResult>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
	    checkResponse(responseModel, requestParam);
	    return responseModel.getData().getWelfares();
	}

	/**
	 * 领取奖励金币
	 * @return
	 * @throws Exception
     */
	public WelfareRewardInfo getWelfareReward(int source) throws  Exception {
		WelfareRewardInfo welfareRewardInfo = null;
		RequestParam requestParam = RequestParamManager.WELFARE_REWARD();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("source",source);
		ResponseModel<WelfareRewardInfo> responseModel;
		try {
			responseModel = request(requestParam, params,
					new TypeToken<ResponseModel<WelfareRewardInfo>>() {
					}
							.getType());
		} catch (Exception e) {
			throw e;
		}
		String tagName = extractFileName(requestParam.getUrl());
		// The envelope is checked by hand in a fixed order: null model, then code 3001, then
		// status 201 and 202, then missing data. Because code is checked first, a reply with code
		// 3001 and status 201 throws UserNotReallyValid.
		if (responseModel == null)
			throw new ServerException(tagName, tagName + " : result is empty");

		if (responseModel.getCode()==3001)
			throw new UserNotReallyValid();

		// Status 201 raises UserRepeatWelfareRewardException carrying the server message, so
		// callers can tell a repeat claim from other failures.
		if (responseModel.getStatus() == 201) {
			throw new UserRepeatWelfareRewardException(responseModel.getMsg());
		}

		// Status 202 throws a plain Exception with the fixed "[202]" message.
		if (responseModel.getStatus() == 202) {
			throw new Exception("[202] 服务器打盹了");
		}

		// Any other status reaches the data test; a non-null payload is returned without checking
		// the status value itself.
		if (responseModel.getData() == null)
			throw new ServerException(tagName, "data empty");
		else {
			welfareRewardInfo = responseModel.getData();
			return welfareRewardInfo;
		}
	}

    /**
     * 是否广告显示参数
     * @return
     * @throws Exception
     */
	public RespAdvertConfig getAdvertConfig() throws Exception {
		RequestParam requestParam = RequestParamManager.GET_IS_SHOW_ADVERT();
		Map<String, Object> params = new HashMap<String, Object>();
		ResponseModel<RespAdvertConfig> responseModel;

		try {
			// An empty map is sent; the advert configuration is returned after checkResponse.
			responseModel = request(requestParam, params,new TypeToken<ResponseModel<RespAdvertConfig>>() {
			}.getType());
		} catch (Exception e) {
			throw e;
		}
		checkResponse(responseModel, requestParam);

		return responseModel.getData();
	}
}
