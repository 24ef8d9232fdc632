/*
 * Wraps the server's book, chapter, purchase, tag and recommendation endpoints as methods that
 * return parsed results directly. Each method builds a parameter map, calls a transport method
 * inherited from ApiClient and unwraps the reply. Two styles sit side by side. Older calls put
 * string parameters into a map, hit buildApiUrl or buildWebApiUrl through post2, get2 or
 * getWithParams, and read getReturnJSON from a Gson-parsed Result. Newer calls take a RequestParam
 * from RequestParamManager, send object-valued parameters through request, pass the ResponseModel
 * to validateResponse or checkResponse, and read getData. Many methods fetch the raw string first
 * so that a blank reply or a failed parse becomes a ServerException labelled with the endpoint's
 * last path segment. The class's own fields are three final Gson type tokens, and some purchase
 * paths also hand follow-up work to AddDGTask and SFHelper.
 */
package app.api;

import android.text.TextUtils;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelverix.db.UpdateExtraInfoDao;
import com.pelverix.enums.ACTION_TYPE;
import com.pelverix.enums.BookRechargeType;
import com.pelverix.enums.BookReqType;
import com.pelverix.enums.VIPReqType;
import com.pelverix.enums.WritingStatus;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.exception.InvalidKeyException;
import com.pelverix.exception.ServerException;
import com.pelverix.http.resp.RespBookItem;
import com.pelverix.http.resp.RespBookUpdateFlag;
import com.pelverix.http.resp.RespHobbyItem;
import com.pelverix.http.resp.RespHobbyItemsWrapper;
import com.pelverix.http.resp.RespPreparReadContent;
import com.pelverix.http.resp.RespTemp;
import com.pelverix.http.resp.RespTempPageModel;
import com.pelverix.http.resp.RespVipCard;
import com.pelverix.model.AppVersion;
import com.pelverix.model.AwardRecordResult;
import com.pelverix.model.Book;
import com.pelverix.model.BookHobby;
import com.pelverix.model.BookItemResult;
import com.pelverix.model.BookReviewInfo;
import com.pelverix.model.BookTag;
import com.pelverix.model.BookUpdateFlagNew;
import com.pelverix.model.BuyChapterResult;
import com.pelverix.model.CardInfo;
import com.pelverix.model.CategoryBooks;
import com.pelverix.model.CategoryTag;
import com.pelverix.model.Comments;
import com.pelverix.model.ConfigInfo;
import com.pelverix.model.FreeLimitModel;
import com.pelverix.model.HomeInfos;
import com.pelverix.model.HotModelByTag;
import com.pelverix.model.JXBookTagInfo;
import com.pelverix.model.JXCardMoreModel;
import com.pelverix.model.JXImageItem;
import com.pelverix.model.JXModel;
import com.pelverix.model.JXPrimaryTitle;
import com.pelverix.model.JXTitle2;
import com.pelverix.model.KeyWordSearchBooks;
import com.pelverix.model.NewKeyModel;
import com.pelverix.model.OnLineBatchChapterConfig;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PrepareReadContent;
import com.pelverix.model.Rank;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.model.RequestParam;
import com.pelverix.model.RequestParamManager;
import com.pelverix.model.ResponseModel;
import com.pelverix.model.Result;
import com.pelverix.model.ServerConfigModel;
import com.pelverix.model.Special;
import com.pelverix.model.TempPageModel;
import com.pelverix.model.UpdateExtraInfo;
import com.pelverix.model.VipCard;
import com.pelverix.model.VipInfo;
import com.pelverix.model.XPathModel;
import com.pelverix.model.bookdetail.BookInfo;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.resp.AdvertContent;
import com.pelverix.model.resp.AwardInfo;
import com.pelverix.model.resp.BSAdvertBanner;
import com.pelverix.model.resp.LstBook;
import com.pelverix.model.resp.LstChapterInfo;
import com.pelverix.model.resp.LstJXImageItem;
import com.pelverix.model.resp.LstPinterestTagInfo;
import com.pelverix.model.resp.PinterestTagInfo;
import com.pelverix.model.temp.LstTempBook;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.temp.TempKey;
import com.pelverix.model.temp.TempUserSourceParam;
import com.pelverix.task.pv.AddDGTask;
import com.pelverix.util.UserManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookApi extends ApiClient {

    /**
     * Gson type tokens built once per instance. The anonymous TypeToken subclass keeps the full
     * generic type, such as Result<List<Book>>, which a plain class literal would erase.
     * bookListType is shared by every Book-list call below, and bookTagListType by the POSTed
     * getTags lookups.
     */
    private final Type bookListType = new TypeToken<Result<List<Book>>>(){}.getType();
    private final Type bookTagListType = new TypeToken<Result<List<BookTag>>>(){}.getType();
    private final Type cardInfoListType = new TypeToken<Result<List<CardInfo>>>(){}.getType();
    /**
     * 按类型加载书籍
     *
     * @param type
     * @param pageNumber
     * @return
     * @throws Exception
     */
    public List<Book> getBooksByType(String type, int pageNumber) throws Exception {
        // A fixed clientVersion of "5.2" goes with every call, and pageNumber is sent as its
        // decimal string, so page 3 becomes "3". When post2 yields a null Result, the method
        // returns null rather than an empty list, so callers must test for null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientVersion", "5.2");
        params.put("type", type);
        params.put("pageNumber", String.valueOf(pageNumber));
        List<Book> bookList = null;
        Result<List<Book>> result = post2(buildApiUrl("GetBooks"), params, bookListType);
        if (result != null) bookList = result.getReturnJSON();
        return bookList;
    }

    /**
     * 按搜索关键词加载相关书籍
     *
     * @param keyWords
     * @param pageNumber
     * @return
     * @throws Exception
     */
    public List<Book> searchBooksByKeyWords(String keyWords, int pageNumber) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientVersion", "5.2");
        // The keyword is prefixed with "K" and sent in the same type field that getBooksByType
        // uses, on a different endpoint. For example, keyWords "sea" gives type "Ksea", and an
        // empty keyword sends just "K".
        params.put("type", "K" + keyWords);
        params.put("pageNumber", String.valueOf(pageNumber));
        List<Book> bookList = null;
        Result<List<Book>> result = post2(buildApiUrl("GetBooksByKeyWords"), params, bookListType);
        if (result != null) bookList = result.getReturnJSON();
        return bookList;
    }

    /**
     * 根据关键字获取书籍
     *
     * @param pageIndex
     * @param pageSize
     * @param key
     * @return
     * @throws Exception
     */
    public KeyWordSearchBooks searchKeyWordBooks(String key, int pageIndex, int pageSize) throws Exception {
        // Takes its endpoint from RequestParamManager instead of buildApiUrl. serviceName is the
        // URL's file name from extractFileName and serves only to label failures.
        RequestParam requestParam = RequestParamManager.GET_BOOKS_BY_KEY_WORDS();
        String serviceName = extractFileName(requestParam.getUrl());

        // This is an object-valued map, so PageIndex and PageSize stay integers here and their
        // encoding is left to request. Key is sent as given, including null.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("PageIndex", pageIndex);
        params.put("PageSize", pageSize);
        params.put("Key", key);

        Type resultType = new TypeToken<ResponseModel<KeyWordSearchBooks>>() {
        }.getType();
        ResponseModel<KeyWordSearchBooks> result = request(requestParam, params, resultType);

        // The envelope goes through validateResponse, labelled with serviceName, before its data
        // is returned to the caller unchanged.
        validateResponse(result, serviceName);
        return result.getData();
    }

    /**
     * 获取用户的书籍
     *
     * @param uid        用户ID
     * @param pwd        用户密码
     * @param pageNumber
     * @return
     * @throws Exception
     */
    public List<Book> getMyBooks(String uid, String pwd, int pageNumber) throws Exception {
        // Same request as getMyBooksAlt except for the UserBookType value 1. Both share
        // fetchMyBooks, so changes to parsing or error handling belong there.
        return fetchMyBooks(uid, pwd, pageNumber, 1);
    }

    /**
     * 获取用户的书籍（UserBookType 为 3）
     *
     * @param uid        用户ID
     * @param pwd        用户密码
     * @param pageNumber
     * @return
     * @throws Exception
     */
    public List<Book> getMyBooksAlt(String uid, String pwd, int pageNumber) throws Exception {
        // Identical to getMyBooks but passes UserBookType 3 to fetchMyBooks.
        return fetchMyBooks(uid, pwd, pageNumber, 3);
    }

    /**
     * Posts credentials and paging to GetMyBooks and reads the raw reply so that three outcomes
     * can be told apart. A blank or "0" reply returns null, unparseable JSON throws
     * ServerException, and parsed JSON returns its returnJSON list, which may itself be null.
     */
    public List<Book> fetchMyBooks(String uid, String pwd, int pageNumber, int userBookType) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("BookStore_uID", uid);
        params.put("BookStore_pWD", String.valueOf(pwd));
        params.put("pageNumber", String.valueOf(pageNumber));
        params.put("UserBookType", String.valueOf(userBookType));

        String serviceApi = buildApiUrl("GetMyBooks");
        Map<String, String> echo = new HashMap<String, String>();
        echo.put("UserBookType", String.valueOf(userBookType));
        // serviceName is everything after the last slash, so a URL ending in /GetMyBooks gives
        // "GetMyBooks". It labels each ServerException thrown below.
        String serviceName = serviceApi.substring(serviceApi.lastIndexOf("/") + 1);

        List<Book> bookList = null;
        Result<List<Book>> result = null;
        String respStr = null;

        // Any failure from post2 is rewrapped as ServerException with the cause attached, so
        // callers see one exception type for this endpoint's transport errors.
        try {
            respStr = post2(serviceApi, params, String.class);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }

        // Whitespace around the reply is ignored for the "0" test, so " 0\n" also counts as no
        // books and returns null without any parsing.
        if (!StringUtil.isEmpty(respStr) && !"0".equals(respStr.trim())) {
            // Parse errors are swallowed and leave result null, and the next check turns that into
            // a "data convert exception". A reply holding the JSON literal null takes the same
            // path.
            try {
                result = GsonUtil.getGson().fromJson(respStr, bookListType);
            } catch (Exception ex) {
            }

            if (result == null) {
                throw new ServerException(serviceName, "data convert exception");
            }

            bookList = result.getReturnJSON();
        }

        return bookList;
    }

    /**
     * 购买书籍
     *
     * @param bookId
     * @param uid      用户ID
     * @param pwd      用户密码
     * @param goldCoin
     * @param isVip
     * @return
     * @throws Exception
     */
    public Boolean purchaseBook(String bookId, String uid, String pwd, int goldCoin, boolean isVip, String requestId, Book book) throws Exception {
        // The AddDGTask submission happens before the request, so it goes out even if the purchase
        // call then throws.
        AddDGTask.submit(bookId, ACTION_TYPE.Buy, requestId);
        Boolean resule = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookID", bookId);
        params.put("BookStore_uID", uid);
        params.put("BookStore_pWD", pwd);
        // UserBookType is fixed at 9 for this call. isVip is encoded as "1" or "0", and goldNum
        // carries goldCoin as a decimal string.
        params.put("UserBookType", "9");
        params.put("isVip", isVip ? "1" : "0");
        params.put("goldNum", String.valueOf(goldCoin));
        // The raw string reply decides the outcome: "-100" throws, "true" in any case succeeds,
        // and anything else, including null, returns false.
        String respStr = post2(buildApiUrl("PurchaseHistory"), params, String.class);
        // Compared without trimming, so only an exact "-100" raises GoldCoinTooLittleException.
        // This check runs before the source report, so a purchase rejected this way reports
        // nothing.
        if ("-100".equals(respStr)) {
            throw new GoldCoinTooLittleException("余额不足，请先充值！");
        }
        // The source report is sent whenever goldCoin is positive and the reply was not "-100",
        // even if the server did not answer "true". A zero or negative goldCoin skips it.
        if (goldCoin > 0) {
            try {
                // A null book or a blank field falls back: the source becomes "0", and the time
                // becomes the current clock formatted as yyyy-MM-dd HH:mm:ss.
                String fromSource = book != null && StringUtil.isNotEmpty(book.getFromSource()) ? book.getFromSource() : "0";
                String fromTime = book != null && StringUtil.isNotEmpty(book.getFromTime()) ? book.getFromTime() : DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                TempUserSourceParam tempUserSourceParam = TempUserSourceParam.createByBuy(bookId, fromSource);
                tempUserSourceParam.setGold(goldCoin);
                tempUserSourceParam.setSourceDate(fromTime);
                SFHelper.submit(tempUserSourceParam);
            } catch (Exception e) {
                // Failures while building or submitting the report are only printed, so they
                // cannot change the purchase result returned below.
                e.printStackTrace();
            }
        }
        // The comparison is trimmed and ignores case, so "True\r\n" counts as success. Null and
        // "false" both give false, so the returned Boolean is never null.
        if (respStr != null && respStr.trim().equalsIgnoreCase("true")) {
            resule = true;
        } else {
            resule = false;
        }
        return resule;
    }

    /**
     * 获取系列书籍--getBooksBySeriesID
     */
    public List<Book> getBooksBySeriesId(String seriesID, int pageNumber, String sort)
            throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("seriesID", seriesID);

        // type joins the sort value with the current millisecond count: sort "1" at 1234 ms gives
        // "11234". The value therefore differs between calls made in different milliseconds.
        params.put("type", sort + System.currentTimeMillis());
        params.put("pageNumber", String.valueOf(pageNumber));
        List<Book> bookList = null;
        Result<List<Book>> result = post2(
                buildApiUrl("getBooksBySeriesID"), params,
                bookListType);
        if (result != null)
            bookList = result.getReturnJSON();
        return bookList;
    }

    /**
     * 获取配置信息
     *
     * @param ver 配置的类型
     */
    public ConfigInfo getConfigInfo(int ver) throws Exception {
        ConfigInfo configInfo = null;
        // Uses a fixed absolute address instead of buildApiUrl, appends ver as a query parameter,
        // and fetches it with a plain GET through get2.
        String url = "http://apps.bookstore.example/sx/GetConfigInfo.aspx?ver="
                + ver;

        String rtnVal = get2(url, String.class);

        // A null reply or a trimmed "1" returns null. Any other text is parsed as
        // Result<ConfigInfo>, and its returnJSON is returned.
        if (rtnVal != null && !"1".equals(rtnVal.trim())) {
            Result<ConfigInfo> result = GsonUtil.getGson().fromJson(rtnVal,
                    new TypeToken<Result<ConfigInfo>>() {
                    }.getType());
            configInfo = result.getReturnJSON();
        }

        return configInfo;
    }

    /**
     * 获取全部评论--GetComments
     *
     * @param bookId   图书ID
     * @param topCount 最新评论条数，大于0时才传
     */
    public List<Comments> getComments(String bookId, int topCount)
            throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookID", bookId);
        // topnum is sent only for a positive topCount. A value of 0 or less leaves the key out, so
        // the request then carries only bookID.
        if (topCount > 0) {
            params.put("topnum", String.valueOf(topCount));
        }
        List<Comments> comments = null;
        Type type = new TypeToken<Result<List<Comments>>>() {
        }.getType();
        Result<List<Comments>> result = post2(buildApiUrl("GetComments"),
                params, type);
        if (result != null)
            comments = result.getReturnJSON();
        return comments;
    }

    //获取 hotkeys 列表，以 ":::" 分隔
    public ArrayList<String> getHotKeys() throws Exception {
        // Fetched by GET. The reply is not JSON-parsed here; it is split on ":::" into plain
        // strings.
        String serviceApi = buildApiUrl("hotkeys");
        String serviceName = serviceApi.substring(serviceApi.lastIndexOf("/") + 1);

        String respStr = null;

        try {
            respStr = get2(serviceApi, String.class);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }
        // A blank reply is an error here rather than an empty list.
        if (StringUtil.isEmpty(respStr))
            throw new ServerException(serviceName, "respStr is empty");

        ArrayList<String> result = new ArrayList<String>();
        // String.split drops trailing empty parts: "a:::b" gives [a, b], "a:::" gives [a], and
        // ":::" gives a zero-length array, which the length check turns into an empty list.
        String[] arr = respStr.split(":::");
        if (arr.length > 0)
            result.addAll(Arrays.asList(arr));

        return result;
    }

    //根据图书ID获取图书信息
    public List<Book> getBookInfos(String ids) throws Exception {
        // A null or empty ids string returns null before any request is made.
        if (StringUtil.isEmpty(ids))
            return null;

        // Ids arrive joined by ":::" and are re-joined with commas for BookIds, so "12:::34"
        // becomes "12,34".
        ids = ids.replace(":::", ",");
        RequestParam requestParam = RequestParamManager.GET_BOOK_INFOS();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("BookIds", ids);
        String serviceName = extractFileName(requestParam.getUrl());
        ResponseModel<LstTempBook> resultModel = null;

        Type resultType = new TypeToken<ResponseModel<LstTempBook>>() {
        }.getType();

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);

        // The server's LstTempBook is converted with toLstBook before the Book list is read, and a
        // null conversion yields null.
        LstBook lstBook = resultModel.getData().toLstBook();

        return lstBook == null ? null : lstBook.getBooks();
    }

    //获取某一本书的所有章节
    public List<OnLineChapterInfo> getAllChapterInfo(String bookId)
            throws Exception {
        // Besides fetching the chapter list, this method writes the chapter count for the book to
        // the local store through UpdateExtraInfoDao. Every successful call therefore has that
        // side effect.
        RequestParam requestParam = RequestParamManager.GET_ALL_CHAPTER_INFO_BY_BOOKID();
        String urlStr = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", bookId);
        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
        ResponseModel<LstChapterInfo> resultModel = null;

        Type resultType = new TypeToken<ResponseModel<LstChapterInfo>>() {
        }.getType();

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);
        // When the data object is null, no count is saved and the method returns null.
        LstChapterInfo lstChapterInfo = resultModel.getData();
        List<OnLineChapterInfo> lst = lstChapterInfo == null ? null : lstChapterInfo.getChapters();
        if (lstChapterInfo != null) {
            // The server's count is preferred. When it is zero or negative, the list size stands
            // in: count 0 with 240 chapters saves 240, while count 0 with no list saves 0.
            int c = lstChapterInfo.getCount();
            if (c <= 0 && lst != null) {
                c = lst.size();
            }
            // The save happens before the list is returned, so a failure thrown from the DAO
            // replaces the chapter result with that exception.
            UpdateExtraInfoDao.save(UpdateExtraInfo.getInstance(bookId, c));
        }
        return lst;
    }

    /**
     * 获取新增章节
     * @param bookID
     * @param lastUpdateDate
     * @return
     * @throws Exception
     */
    public Result<List<OnLineChapterInfo>> getNewChapterInfo(String bookID, String lastUpdateDate) throws Exception {
        // updateType is fixed to "timeUpdate", and lastUpdateDate is passed through unparsed, in
        // whatever format the caller holds it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookID", bookID);
        params.put("updateType", "timeUpdate");
        params.put("lastUpdateDate", lastUpdateDate);
        String serviceApi = buildApiUrl("GetNewChapterInfoByBookID");
        String serviceName = serviceApi.substring(serviceApi.lastIndexOf("/") + 1);

        String respStr = null;

        try {
            respStr = post2(serviceApi, params, String.class);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }

        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(serviceName, "respStr is empty");
        }

        Type type = new TypeToken<Result<List<OnLineChapterInfo>>>() {
        }.getType();
        Result<List<OnLineChapterInfo>> result = null;

        // Only JsonSyntaxException is swallowed here. Other runtime errors from Gson propagate
        // unchanged rather than becoming a ServerException.
        try {
            result = GsonUtil.getGson().fromJson(respStr, type);
        } catch (JsonSyntaxException ex) {
        }

        if (result == null) {
            throw new ServerException(serviceName, "data convert exception");
        }

        // Returns the whole Result, not just returnJSON, so the caller can read status and message
        // alongside the chapters.
        return result;
    }

    //获取书籍最近更新的章节列表
    public LstChapterInfo getLastUpdateChapterList(String bookIds)
            throws Exception {
        RequestParam requestParam = RequestParamManager.GET_LAST_UPDATE_CHAPTER_LIST();
        String urlStr = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        // The bookIds argument is sent unchanged under the single key bookId, so the caller must
        // already hold it in the form the endpoint takes.
        params.put("bookId", bookIds);
        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
        ResponseModel<LstChapterInfo> resultModel = null;

        Type resultType = new TypeToken<ResponseModel<LstChapterInfo>>() {
        }.getType();

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);


        return resultModel.getData();
    }

    //获取书籍的批量章节配置
    public List<OnLineBatchChapterConfig> getBatchChapterConfig(String bookIds)
            throws Exception {
        Map<String, String> params = new HashMap<String, String>();
		// Posted under bookID. post2 parses straight into the Result type, so this method has no
		// raw-string stage and no ServerException wrapping.
		params.put("bookID", bookIds);

		Result<List<OnLineBatchChapterConfig>> result = post2(buildApiUrl("GetBatchChapterConfig"), params,
                new TypeToken<Result<List<OnLineBatchChapterConfig>>>() {
                }.getType());
		return result.getReturnJSON();
    }

    /***
     * 获取已经购买的本书的章节
     *
     * @param bookID
     * @param uid
     * @param countPur
     * @return 服务端返回 "1" 时为 null
     * @throws Exception
     */
    public List<String> getPurchasedChapterIds(String bookID, String uid,
                                               int countPur) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookID", bookID);
        params.put("BookStore_uID", uid);
        // countOfPurchased carries the caller's count as a decimal string, next to the book and
        // user ids.
        params.put("countOfPurchased", String.valueOf(countPur));
        String serviceApi = buildApiUrl("getPurchaseChaptersByUserID");
        String serviceName = serviceApi.substring(serviceApi.lastIndexOf("/") + 1);

        String respStr = null;

        try {
            respStr = post2(serviceApi, params, String.class);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }

        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(serviceName, "respStr is empty");
        }

        // The reply is trimmed before both the "1" test and the parse, so "1\n" is also treated as
        // the null case.
        if (respStr != null)
            respStr = respStr.trim();
        if (respStr.equalsIgnoreCase("1"))
            return null;

        Type type = new TypeToken<Result<List<String>>>() {
        }.getType();

        Result<List<String>> result = null;

        try {
            result = GsonUtil.getGson().fromJson(respStr, type);
        } catch (Exception ex) {
        }
        if (result == null) {
            throw new ServerException(serviceName, "data convert exception");
        }

        // After a successful parse, the returned list may still be null if returnJSON was absent
        // from the reply.
        return result.getReturnJSON();
    }

    /**
     * 获取 XPath 配置
     * @return
     * @throws Exception
     */
    public List<XPathModel> getXPathModels() throws Exception {
        String serviceApi = buildApiUrl("GetXpath");

        Type resultType = new TypeToken<Result<List<XPathModel>>>() {
        }.getType();
        // A GET with no parameters. A null Result returns null instead of throwing.
        Result<List<XPathModel>> result = get2(serviceApi, resultType);

        return result == null ? null : result.getReturnJSON();
    }

    /**
     * 获取首页标签
     * @return
     * @throws Exception
     */
    public List<BookHobby> getHomeTags() throws Exception {
        List<BookHobby> bookList = null;
        // Read by GET with no parameters. A missing Result returns null, and otherwise the tag
        // list is returned as parsed.
        Result<List<BookHobby>> result = get2(
                buildApiUrl("GetHomeTag"),
                new TypeToken<Result<List<BookHobby>>>() {
                }.getType());
        if (result != null)
            bookList = result.getReturnJSON();

        return bookList;
    }

    /**
     * 获取合作方的书籍
     * @param refer
     * @param pageNumber
     * @return
     * @throws Exception
     */
    public List<Book> getBooksByPartner(String refer, int pageNumber)
            throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // The refer value is sent as userID, together with the page number, and a null Result
        // gives a null list.
        params.put("userID", refer);
        params.put("pageNumber", String.valueOf(pageNumber));
        List<Book> bookList = null;
        Result<List<Book>> result = post2(buildApiUrl("GetBooksByPartner"), params, bookListType);
        if (result != null)
            bookList = result.getReturnJSON();
        return bookList;
    }

    /**
     * 获取首页信息
     * @param pageNumber
     * @return
     */
    public HomeInfos getHomeInfos(int pageNumber) throws Exception {
        // Parses with org.json instead of a Gson type because returnJSON is an object whose keys
        // are not fixed. Apart from "order" and "keyname", every key names its own list of books.
        final String url = buildApiUrl("GetHomeInfos");
        Map<String, String> params = new HashMap<String, String>();
        params.put("pid", String.valueOf(pageNumber));

        String jsonText = post2(url, params, String.class);
        // Null or empty text throws a plain Exception rather than a ServerException.
        if (jsonText == null || jsonText.length() == 0) {
            throw new Exception("数据获取失败");
        }

        JSONObject rootJson = new JSONObject(jsonText);
        // getJSONObject throws JSONException when returnJSON is missing or is not an object, so
        // the method never returns a partly filled HomeInfos in that case.
        JSONObject dataJson = rootJson.getJSONObject("returnJSON");

        Iterator<String> iKeys = dataJson.keys();
        if (iKeys == null)
            return null;

        HomeInfos homeInfos = new HomeInfos();

        // For {"order":["hot","new"],"keyName":{"hot":"Hot"},"hot":[{..},{..}]}, the result has
        // orderList [hot, new], keyNameMap {hot=Hot} and bookListMap {hot=[2 books]}. The order
        // list is the only ordering kept, since bookListMap is a HashMap.
        while (iKeys.hasNext()) {
            String keyName = iKeys.next();
            LogUtil.i(LOG_TAG, "key=" + keyName);
            if (TextUtils.isEmpty(keyName))
                continue;

            // 只用去掉空白的键做比较，取值仍用原始键
            String trimmedName = keyName.trim();

            // Key tests ignore case and surrounding blanks, so "Order" and " order " both land
            // here. The array is still read through the raw key.
            if (trimmedName.equalsIgnoreCase("order")) {
                JSONArray orderArr = dataJson.getJSONArray(keyName);

                int count = orderArr.length();

                List<String> keyNameArr = new ArrayList<String>();

                for (int i = 0; i < count; i++) {
                    String key = orderArr.getString(i);
                    keyNameArr.add(key);
                }

                homeInfos.setOrderList(keyNameArr);
                continue;
            }

            if (trimmedName.equalsIgnoreCase("keyname")) {
                // The key-name object is written back to text and read by Gson as a flat string
                // map, so a nested object as a value there would fail the conversion.
                String json = dataJson.getJSONObject(keyName).toString();
                Type mapTypeString = new TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> keyCollection = GsonUtil.getGson().fromJson(json, mapTypeString);
                homeInfos.setKeyNameMap(keyCollection);
                continue;
            }

            // Every other key must hold an array. Any other value type makes getJSONArray throw,
            // which aborts the whole parse.
            JSONArray jsonArray = dataJson.getJSONArray(keyName);
            int count = jsonArray.length();

            if (homeInfos.getBookListMap() == null)
                homeInfos.setBookListMap(new HashMap<String, List<Book>>());
            List<Book> bookList = homeInfos.getBookListMap().get(keyName);

            if (bookList == null) {
                bookList = new ArrayList<Book>();
                homeInfos.getBookListMap().put(keyName, bookList);
            }

            // Each element is turned back into text and parsed by Gson as a Book, bridging
            // org.json to the Gson model. Books are appended in array order under the raw,
            // untrimmed key.
            for (int i = 0; i < count; i++) {
                JSONObject bc = jsonArray.getJSONObject(i);
                String json = bc.toString();
                Book book = GsonUtil.getGson().fromJson(json, Book.class);
                bookList.add(book);
            }
        }

        return homeInfos;
    }

    /**
     * 获取所有的排行榜信息
     * @return
     * @throws Exception
     */
    public List<Rank> getAllRanks() throws Exception {
        List<Rank> ranks = null;
        Type type = new TypeToken<Result<List<Rank>>>() {
        }.getType();
        // A GET with no parameters, and a null Result gives null.
        Result<List<Rank>> result = get2(buildApiUrl("GetAllRank"), type);

        if (result != null)
            ranks = result.getReturnJSON();

        return ranks;
    }

    /**
     * 获取某个排行的书籍
     * @param rankID
     * @param pageNumber
     * @return
     * @throws Exception
     */
    public List<Book> getBooksByRankId(String rankID, int pageNumber)
            throws Exception {
        // The POST variant. getBooksByRank below reaches the same GetBooksByRankID endpoint by GET
        // with an extra rankType and throws where this one returns null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("rankID", rankID);
        params.put("pageNumber", String.valueOf(pageNumber));
        List<Book> bookList = null;
        Result<List<Book>> result = post2(buildApiUrl("GetBooksByRankID"), params, bookListType);
        if (result != null)
            bookList = result.getReturnJSON();
        return bookList;
    }

    /**
     * 获取某个作者的书籍
     * @param author
     * @param pageNumber
     * @return
     * @throws Exception
     */
    public List<Book> getBooksByAuthor(String author, int pageNumber) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookAuthor", author);
        params.put("pageNumber", String.valueOf(pageNumber));
        List<Book> bookList = null;

        Result<List<Book>> result = post2(buildApiUrl("GetBooksByBookAuthor"), params, bookListType);
        if (result != null)
            bookList = result.getReturnJSON();
        return bookList;
    }

    /**
     * 获取用户最新评论
     * @param pageNumber
     * @return
     * @throws Exception
     */
    public List<BookReviewInfo> getNewComments(int pageNumber) throws Exception {
        // Only pageNumber is sent. The reply goes through the raw-string path, so a blank reply
        // and a parse failure each throw a ServerException.
        final String serviceApi = buildApiUrl("GetNewComments");

        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNumber", String.valueOf(pageNumber));

        String serviceName = serviceApi.substring(serviceApi.lastIndexOf("/") + 1);

        String respStr = null;

        try {
            respStr = post2(serviceApi, params, String.class);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(serviceName, "respStr is empty");
        }

        Type type = new TypeToken<Result<List<BookReviewInfo>>>() {
        }.getType();
        Result<List<BookReviewInfo>> result = null;

        try {
            result = GsonUtil.getGson().fromJson(respStr, type);
        } catch (Exception ex) {
        }

        if (result == null) {
            throw new ServerException(serviceName, "data convert exception");
        }

        return result.getReturnJSON();
    }

    /**
     * 获取某个标签上的书籍
     *
     * @param bookTagId
     * @param pageIndex
     * @return
     * @throws Exception
     */
    public BookItemResult getBooksByBookTag(String bookTagId, int pageIndex) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_BOOKS_BY_BOOK_TAG();
        String urlStr = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("BookTagId", bookTagId);
        params.put("PageIndex", pageIndex);
        // PageSize is fixed at 25 whatever the caller wants, and pageIndex is passed as an
        // integer.
        params.put("PageSize", 25);
        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
        ResponseModel<BookItemResult> resultModel = null;

        Type resultType = new TypeToken<ResponseModel<BookItemResult>>() {
        }.getType();

        // Unlike the methods that simply rethrow, this one wraps transport failures in a
        // ServerException named after the endpoint.
        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }
        validateResponse(resultModel, serviceName);

        return resultModel.getData();
    }

    /**
     * 获取某个标签的书籍
     * @param tagId
     * @param pageNumber
     * @return
     * @throws Exception
     */
    public List<Book> getBooksByTagId(String tagId, int pageNumber)
            throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tagID", tagId);
        params.put("pageNumber", String.valueOf(pageNumber));
        List<Book> bookList = null;
        Result<List<Book>> result = post2(buildApiUrl("GetBooksByTagID"), params, bookListType);
        if (result != null)
            bookList = result.getReturnJSON();
        return bookList;
    }

    /**
     * 获取书籍所在的标签
     * @param bookID
     * @return
     * @throws Exception
     */
    public List<BookTag> getBookTagsById(String bookID) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // Shares the getTags endpoint with getCategoryTags and getHotTags, and the type field
        // picks the lookup. Here it is "BookID", with the book id in ID.
        params.put("type", "BookID");
        params.put("ID", bookID);
        List<BookTag> bookTags = null;
        Result<List<BookTag>> result = post2(buildApiUrl("getTags"), params, bookTagListType);
        if (result != null)
            bookTags = result.getReturnJSON();
        return bookTags;
    }

    /**
     * 获取分类下的标签
     * @param catID
     * @return
     * @throws Exception
     */
    public List<BookTag> getCategoryTags(String catID) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // The same getTags POST with type "CID", so ID carries a category id instead of a book id.
        params.put("type", "CID");
        params.put("ID", catID);
        List<BookTag> bookTags = null;
        Result<List<BookTag>> result = post2(buildApiUrl("getTags"), params, bookTagListType);
        if (result != null)
            bookTags = result.getReturnJSON();
        return bookTags;
    }

    /**
     * 记录 VIP 用户阅读日志，失败时只打印异常
     * @param bookId
     * @param userId
     * @param type
     * @param chapterId 章节ID，为空时不传
     */
    public void recordVipUserLog(String bookId, String userId, String type, String chapterId) {
        // The reply is ignored, and any failure from post2 is only printed, so callers never learn
        // whether the log was stored.
        String serviceApi = buildApiUrl("recordVIPUserLog");

        Map<String, String> params = new HashMap<String, String>();
        params.put("bookID", bookId);
        params.put("userID", userId);
        params.put("type", type);
        // A blank or whitespace-only chapterId is left out. Otherwise the trimmed value is sent as
        // mychapterID, so " 88 " becomes "88".
        if (chapterId != null && chapterId.trim().length() > 0)
            params.put("mychapterID", chapterId.trim());

        try {
            post2(serviceApi, params, String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * VIP 精选里面的书籍获取
     *
     * @return
     * @throws Exception
     */
    public List<BookItem> getRecommendBooks(String id) throws Exception {
        // The ID is passed through as given, and the book list is taken from the RespBookItem
        // wrapper returned by getData.
        RequestParam requestParam = RequestParamManager.GET_RECOMMEND_BOOKS();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ID", id);
        String serviceName = extractFileName(requestParam.getUrl());

        Type resultType = new TypeToken<ResponseModel<RespBookItem>>() {
        }.getType();
        ResponseModel<RespBookItem> result = request(requestParam, params, resultType);

        validateResponse(result, serviceName);

        RespBookItem respBookItem = result.getData();

        return respBookItem.getBooks();
    }

    /**
     * 获取精选ID为55的数据
     * @param vipType
     * @return
     * @throws Exception
     */
    public List<VipCard> getJingxuanVipCards(int vipType) throws Exception {
        // Shares GET_JINGXUAN_TAG_INFO with getJingxuanTagInfo, but pins TagId to 55 and parses
        // the reply as RespVipCard instead of JXModel.
        RequestParam requestParam = RequestParamManager.GET_JINGXUAN_TAG_INFO();
        String urlStr = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("TagId", 55);
        params.put("ReqType", vipType);
        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
        ResponseModel<RespVipCard> resultModel = null;

        Type resultType = new TypeToken<ResponseModel<RespVipCard>>() {
        }.getType();

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }
        validateResponse(resultModel, serviceName);

        RespVipCard respVipCard = resultModel.getData();

        List<VipCard> vipCards = respVipCard.getBookTags();

        // Only a null list is rejected. An empty list passes this check and is returned empty.
        if (vipCards == null) {
            throw new ServerException(serviceName, "data empty");
        }

        // getT from the response envelope is copied onto every card, so all cards from one reply
        // carry the same time string.
        String currentTime = resultModel.getT();

        for (VipCard vipCard : vipCards) {
            vipCard.setCurrentTime(currentTime);
        }

        return vipCards;
    }

    //新接口：获取更多精选书籍
    public LstBook getNewRecommendBooks(int tagNo) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_NEW_RECOMMOND_BOOKS();
        String urlStr = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        // The key here is lower-case tagId, unlike the TagId key used by the other tag calls. The
        // LstTempBook reply is converted with toLstBook below.
        params.put("tagId", tagNo);
        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
        ResponseModel<LstTempBook> resultModel = null;

        Type resultType = new TypeToken<ResponseModel<LstTempBook>>() {
        }.getType();

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);

        LstTempBook lstTempBook = resultModel.getData();

        return lstTempBook.toLstBook();
    }

    //新接口：获取首页时效性书籍
    public LstBook getHomeTimeBooks() throws Exception {
        RequestParam requestParam = RequestParamManager.GET_HOME_TIME_BOOKS();
        String urlStr = requestParam.getUrl();
        // No parameters are sent; request receives an empty map rather than null.
        HashMap<String, Object> params = new HashMap<String, Object>();
        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
        ResponseModel<LstTempBook> resultModel = null;

        Type resultType = new TypeToken<ResponseModel<LstTempBook>>() {
        }.getType();

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);

        LstTempBook lstTempBook = resultModel.getData();

        return lstTempBook.toLstBook();
    }

    /**
     * Requests a key for the book's own id with IdType 0 and returns the bare key string. An empty
     * or null key throws InvalidKeyException instead of being returned.
     */
    public String getBookDownloadKey(Book book) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_BOOK_DOWNLOAD_KEY();
        String urlStr = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Id", book.getBookID());
        params.put("IdType", 0);
        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
        ResponseModel<TempKey> resultModel = null;

        Type resultType = new TypeToken<ResponseModel<TempKey>>() {
        }.getType();

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);

        TempKey tempKey = resultModel.getData();
        String key = tempKey.getKey();

        // The message embeds the key as received, so it reads "book key[] Invalid" for an empty
        // key and "book key[null] Invalid" for null.
        if (StringUtil.isEmpty(key))
            throw new InvalidKeyException("book key[" + key + "] Invalid");

        return key;
    }
    /**
     * Uses the same key endpoint, but with IdType 1 and the separate id argument as Id. After the
     * same empty-key check, the whole TempKey is converted with toNewKeyModel.
     */
    public NewKeyModel getBookDownloadKeyModel(Book book,String id) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_BOOK_DOWNLOAD_KEY();
        String urlStr = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Id", id);
        params.put("IdType", 1);
        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
        ResponseModel<TempKey> resultModel = null;

        Type resultType = new TypeToken<ResponseModel<TempKey>>() {
        }.getType();

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);

        TempKey tempKey = resultModel.getData();
        String key = tempKey.getKey();

        if (StringUtil.isEmpty(key))
            throw new InvalidKeyException("book key[" + key + "] Invalid");

        return tempKey.toNewKeyModel();
    }

    //批量获取书籍的更新标识
    public List<BookUpdateFlagNew> getUpdateFlags(List<String> bookIds) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_UPDATE_FLAG();
        String urlStr = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        // The id list goes in as a List object, and its encoding is left to request.
        params.put("BookIds", bookIds);
        String serviceName = extractFileName(urlStr);
        ResponseModel<RespBookUpdateFlag> resultModel = null;

        Type resultType = new TypeToken<ResponseModel<RespBookUpdateFlag>>() {
        }.getType();

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);

        RespBookUpdateFlag respBookUpdateFlag = resultModel.getData();
        List<BookUpdateFlagNew> result = respBookUpdateFlag.getInfos();

        // A null or empty flag list throws ServerException "data empty", so a successful return
        // always holds at least one flag.
        if (result == null || result.size() == 0) {
            throw new ServerException(serviceName, "data empty");
        }

        return result;
    }

    //根据最后的时间来获取章节列表
    public List<OnLineChapterInfo> getChaptersByLastUpdateTime(String bookId, long lastUpdateTime)
            throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        // lastUpdateTime is sent as its decimal string, so 1500 becomes "1500". Its unit is
        // whatever the caller passes.
        params.put("LastUpdateTime", String.valueOf(lastUpdateTime));

        // A path with a leading slash is handed to buildApiUrl. For a URL ending in this path,
        // serviceName is "GetChaptersByLastUpdateTime".
        String serviceApi = buildApiUrl("/Api/Book/GetChaptersByLastUpdateTime");
        String serviceName = serviceApi.substring(serviceApi.lastIndexOf("/") + 1);

        Type type = new TypeToken<Result<List<OnLineChapterInfo>>>() {
        }.getType();
        Result<List<OnLineChapterInfo>> result = null;

        try {
            result = post2(serviceApi, params, type);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }

        if (result == null) {
            throw new ServerException(serviceName, "data convert exception");
        }

        return result.getReturnJSON();
    }

    /**
     * 创建微信支付 VIP 订单
     * @param params
     * @return
     * @throws Exception
     */
    public Map<String, String> createWechatPayVipOrder(Map<String, String> params) throws Exception {
        // The caller's params map is posted as it is; this method adds nothing to it.
        String serviceApi = buildApiUrl("/Api/Order/CreateWechatPayVipOrder");
        String serviceName = serviceApi.substring(serviceApi.lastIndexOf("/") + 1);

        Type type = new TypeToken<Result<Map<String, String>>>() {
        }.getType();
        Result<Map<String, String>> result = null;

        try {
            result = post2(serviceApi, params, type);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }

        // Three checks run in order: a missing Result; a blank or "0" status, which throws with
        // the server's message; and an empty returnJSON map, which throws "data empty".
        if (result == null) {
            throw new ServerException(serviceName, "data convert exception");
        }

        if (StringUtil.isEmpty(result.getStatus()) || "0".equals(result.getStatus().trim()))
            throw new ServerException(serviceName, result.getMessage());

        Map<String, String> returnJSON = result.getReturnJSON();

        if (returnJSON == null || returnJSON.size() == 0) {
            throw new ServerException(serviceName, "data empty");
        }

        return returnJSON;
    }

    /**
     * 获取猜你喜欢的数据
     * @param userId
     * @return
     * @throws Exception
     */
    public List<BookItem> getUserLoveBooks(String userId) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_USER_LOVE_BOOKS();
        String urlStr = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("UserId", userId);
        String serviceName = extractFileName(urlStr);
        ResponseModel<RespBookItem> resultModel = null;

        Type resultType = new TypeToken<ResponseModel<RespBookItem>>() {
        }.getType();

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);

        RespBookItem respBookItem = resultModel.getData();
        List<BookItem> lst = respBookItem.getBooks();

        // An empty or null book list throws ServerException "data empty" rather than being
        // returned empty.
        if (lst == null || lst.size() == 0) {
            throw new ServerException(serviceName, "data empty");
        }

        return lst;
    }

    /**
     * 获取服务端配置（是否显示搜索）
     * @return
     * @throws Exception
     */
    public ServerConfigModel getServerConfig() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // The URL is assembled from getApiDomain plus a fixed path with its query, and
        // getWithParams receives an empty map.
        String appHost = getApiDomain();
        String serviceName = appHost + "/GoodBooks/testservices/IsShowAlipayByIP.aspx?isNew=1";

        Type type = new TypeToken<Result<Object>>() {
        }.getType();
        Result<Object> result = getWithParams(serviceName, params, type);
        // The substring starts at the slash itself, so serviceName keeps the leading slash and the
        // query string. Errors below are labelled with that whole tail.
        serviceName = serviceName.substring(serviceName.lastIndexOf("/"));
        if (result == null) {
            throw new ServerException(serviceName, "data convert exception");
        }

        // The status is normalised by StringUtil.replaceTrim_R_N and must equal "1". Otherwise a
        // ServerException carries the server's message.
        String status = StringUtil.replaceTrim_R_N(result.getStatus());
        if (!"1".equals(status))
            throw new ServerException(serviceName, result.getMessage());

        Map<String, String> extendInfor = result.getExtendInfo();
        ServerConfigModel serverConfigModel = new ServerConfigModel();
        // isShowSearch is lower-cased first, so "TRUE" and "True" both turn search on. Any other
        // or absent value leaves the flag as the new model holds it.
        String isShowSearch = StringUtil.toLowerCase(extendInfor.get("isShowSearch"));
        if (StringUtil.isNotEmpty(isShowSearch) && ("true".equals(isShowSearch))) {
            serverConfigModel.setIsShowSearch(true);
        }
        return serverConfigModel;
    }

    /**
     * 获取某个排行的书籍
     * @param rankID
     * @param pageNumber
     * @return
     * @throws Exception
     */
    public List<Book> getBooksByRank(String rankID, int pageNumber, int rankType)
            throws Exception {
        // Same endpoint as getBooksByRankId, but fetched by GET with rankType added. Every failure
        // throws a ServerException instead of returning null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("rankID", rankID);
        params.put("pageNumber", String.valueOf(pageNumber));
        params.put("rankType", String.valueOf(rankType));

        String serviceApi = buildApiUrl("GetBooksByRankID");
        String serviceName = serviceApi.substring(serviceApi.lastIndexOf("/") + 1);

        String respStr = null;

        try {
            respStr = getWithParams(serviceApi, params, String.class);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(serviceName, "respStr is empty");
        }

        Result<List<Book>> result = null;

        try {
            result = GsonUtil.getGson().fromJson(respStr, bookListType);
        } catch (Exception ex) {
        }

        if (result == null) {
            throw new ServerException(serviceName, "data convert exception");
        }

        return result.getReturnJSON();
    }

    /**
     * 获取热门标签列表
     * @return
     * @throws Exception
     */
    public List<BookTag> getHotTags() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // Calls getTags with type "hot" and no ID, fetched by GET rather than the POST used by the
        // book and category tag lookups.
        params.put("type", "hot");
        String serviceApi = buildApiUrl("getTags");
        String serviceName = serviceApi.substring(serviceApi.lastIndexOf("/") + 1);

        String respStr = null;

        try {
            respStr = getWithParams(serviceApi, params, String.class);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(serviceName, "respStr is empty");
        }

        Result<List<BookTag>> result = null;

        try {
            Type type = new TypeToken<Result<List<BookTag>>>() {
            }.getType();
            result = GsonUtil.getGson().fromJson(respStr, type);
        } catch (Exception ex) {
        }
        if (result == null) {
            throw new ServerException(serviceName, "data convert exception");
        }

        return result.getReturnJSON();
    }

    /**
     * 获取书籍的起始章节
     * @param bookID
     * @return 无该字段为 0，字段为空为 -1，无法解析为 -2
     * @throws Exception
     */
    public int getBookStartChapter(String bookID) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookID", bookID);
        String serviceApi = buildApiUrl("getBookStartChapter");
        String serviceName = serviceApi.substring(serviceApi.lastIndexOf("/") + 1);

        String respStr = null;

        try {
            respStr = getWithParams(serviceApi, params, String.class);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(serviceName, "respStr is empty");
        }

        Result<List<Map<String, String>>> result = null;

        try {
            Type type = new TypeToken<Result<List<Map<String, String>>>>() {
            }.getType();
            result = GsonUtil.getGson().fromJson(respStr, type);
        } catch (Exception ex) {
        }
        if (result == null) {
            throw new ServerException(serviceName, "data convert exception");
        }

        // After normalisation, the status must be "1", ignoring case, before the list is read.
        String status = StringUtil.replaceTrim_R_N(result.getStatus());
        if (!"1".equalsIgnoreCase(status))
            throw new ServerException(serviceName, result.getMessage());
        int startChapter = 0;

        List<Map<String, String>> lst = result.getReturnJSON();
        if (lst == null || lst.size() == 0) {
            throw new ServerException(serviceName, "data empty");
        }

        // Only the first map in the list is read; any further entries are ignored.
        Map<String, String> st = lst.get(0);

        if (!st.containsKey("startChapter")) {
            startChapter = 0;
        } else {
            String startChapterStr = st.get("startChapter");
            if (StringUtil.isEmpty(startChapterStr)) {
                startChapter = -1;
            } else {
                // -2 is set first so that a parse failure leaves it in place: "15" returns 15,
                // while "15a" or "1.5" returns -2.
                startChapter = -2;
                try {
                    startChapter = Integer.parseInt(startChapterStr);
                } catch (Exception ex) {
                }
            }
        }

        return startChapter;
    }

    /**
     * 检测传入的用户是否购买了书籍
     * @param userId
     * @param bookId
     * @return true 为购买书籍，false 为没有购买
     * @throws Exception
     */
    public boolean checkBuyBook(String userId, String bookId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", userId);
        params.put("bookID", bookId);
        String serviceApi = buildApiUrl("CheckBuyBookForUserID");
        String serviceName = serviceApi.substring(serviceApi.lastIndexOf("/") + 1);

        String respStr = null;

        try {
            respStr = getWithParams(serviceApi, params, String.class);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(serviceName, "respStr is empty");
        }

        Result<Object> result = null;

        try {
            Type type = new TypeToken<Result<Object>>() {
            }.getType();
            result = GsonUtil.getGson().fromJson(respStr, type);
        } catch (Exception ex) {
        }
        if (result == null) {
            throw new ServerException(serviceName, "data convert exception");
        }
        // Only extendInfo is consulted, not status or returnJSON. isBuy "true" in any case means
        // bought; a null map or any other value means not bought.
        Map<String, String> extendInfo = result.getExtendInfo();
        return extendInfo != null && "true".equalsIgnoreCase(extendInfo.get("isBuy"));
    }

    /**
     * 获取书籍所属的系列
     * @param bookId
     * @return
     * @throws Exception
     */
    public List<Special> getSeriesByBookId(String bookId) throws Exception {
        // Starts from the map returned by ApiClient.getCommonParams and adds bookID to it, instead
        // of the new empty maps used elsewhere.
        Map<String, String> params = ApiClient.getCommonParams();
        params.put("bookID", bookId);
        String serviceApi = buildApiUrl("getSeriesByBookID");
        String serviceName = serviceApi.substring(serviceApi.lastIndexOf("/") + 1);

        String respStr = null;

        try {
            respStr = post2(serviceApi, params, String.class);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }

        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(serviceName, "respStr is empty");
        }

        Type type = new TypeToken<Result<List<Special>>>() {
        }.getType();
        Result<List<Special>> result = null;

        try {
            result = GsonUtil.getGson().fromJson(respStr, type);
        } catch (Exception ex) {
        }

        if (result == null) {
            throw new ServerException(serviceName, "data convert exception");
        }

        return result.getReturnJSON();
    }

    /**
     * 获取菜单图标配置，失败时返回 null
     * @param userId
     * @return
     */
    public List<HotModelByTag> getMenuIcons(String userId) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("UserId", userId);
        // Targets buildWebApiUrl instead of buildApiUrl, sending only UserId.
        String url = buildWebApiUrl("/Menu/FindMenuIcons");
        // Request and parse failures are printed and returned as null, so callers see null both
        // for an error and for an absent Result.
        try {
            Result<List<HotModelByTag>> result = post2(url, params, new TypeToken<Result<List<HotModelByTag>>>() {
            }.getType());
            return result == null ? null : result.getReturnJSON();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 阅读器购买文件章节
     * @param book
     * @param userId
     * @param chapterIds
     * @param channelId
     * @param isVipUser
     * @param optFromAllChapterConfig 是否购买全部
     * @return
     * @throws Exception
     */
    public OnLineBuyResult purchaseChapters(Book book, String userId, List<String> chapterIds, String channelId, boolean isVipUser, boolean optFromAllChapterConfig) throws Exception {
        // Reads the id and format from the book up front. The AddDGTask submission below runs
        // before the request, so it is sent even when the purchase then fails.
        String bookId = book.getBookID();
        String bookFormat = book.getBookFormat();
        AddDGTask.submit(bookId, ACTION_TYPE.Buy, book.getRequestId());
        Map<String, String> params = new HashMap<>();
        params.put("UserId", userId);
        params.put("ChannelId", channelId);
        params.put("BookId", bookId);
        StringBuffer sb = new StringBuffer();
        // Chapter ids are joined with commas and no trailing comma: ["11","12","13"] becomes
        // "11,12,13", a single id stays as it is, and an empty list sends an empty string.
        int l = chapterIds.size();
        for (int i = 0; i < l; i++) {
            sb.append(chapterIds.get(i));
            if (i != l - 1) {
                sb.append(",");
            }
        }
        params.put("ChapterIds", sb.toString());
        // The two booleans are sent as the text "true" or "false" through string concatenation.
        params.put("IsVip", isVipUser + "");
        params.put("IsBuyAll", optFromAllChapterConfig + "");
        VipInfo vipInfo = UserManager.getVipInfo();
        // IsVipUser is derived locally, not from the isVipUser argument. It is true only when
        // UserManager holds a VipInfo with a positive vip free time.
        boolean isTryVip = vipInfo != null && vipInfo.getVipFreeTime() > 0;
        params.put("IsVipUser", isTryVip + "");
        String url = buildWebApiUrl("/User/PurchaseChapter");
        Result<BuyChapterResult> result = null;
        try {
            result = post2(url, params, new TypeToken<Result<BuyChapterResult>>() {
            }.getType());
        } catch (Exception ex) {
            throw ex;
        }

        // A null Result throws a plain Exception before any status check.
        if (result == null) {
            throw new Exception("result is null");
        }
        BuyChapterResult chapterResult = result.getReturnJSON();
        String msg = StringUtil.replaceTrim_R_N(result.getMessage());
        // The balance check runs before the null-data check. A status of "1003", or a message
        // containing the balance-shortage text, throws GoldCoinTooLittleException even when no
        // chapter data came back.
        if ("1003".equals(result.getStatus()) || msg.contains("余额不足")) {
            throw new GoldCoinTooLittleException(msg);
        }
        if (chapterResult == null)
            throw new Exception("章节内容获取失败，msg=" + result.getMessage());
        List<OnLineChapterContent> clst = new ArrayList<>();

        // The reply yields one chapter, wrapped in a one-element list. It uses the server's
        // chapter id rather than any id from chapterIds.
        OnLineChapterContent ch = new OnLineChapterContent();
        ch.setID(chapterResult.getChapterId());
        ch.setContent(chapterResult.getContent());

        // For cartoon books, matched ignoring case and blanks, the content becomes the Gson JSON
        // of the image list and the list itself is kept. With no images the content is set to
        // null, so server text is never kept for a cartoon.
        if (StringUtil.isNotEmpty(bookFormat) && "cartoon".equalsIgnoreCase(bookFormat.trim())) {
            if (chapterResult.getImgs() != null && chapterResult.getImgs().size() > 0) {
                ch.setCartoonList(chapterResult.getImgs());
                ch.setContent(GsonUtil.getGson().toJson(chapterResult.getImgs()));
            } else {
                ch.setContent(null);
            }
        }

        clst.add(ch);
        OnLineBuyResult bookResult = new OnLineBuyResult();
        bookResult.setContentlist(clst);
        bookResult.setBuyCoupon(chapterResult.getBuyCoupon());
        bookResult.setBuyCoin(chapterResult.getBuyCoin());
        // Coins and coupons are added into one figure for the source report, so 30 coins and 10
        // coupons report 40. A zero total skips the report.
        int buyCount = bookResult.getBuyCoin() + bookResult.getBuyCoupon();
        if (buyCount > 0) {
            try {
                // A blank source or time falls back to "0" or the current time, the same fallbacks
                // purchaseBook uses, and any failure in the report is only printed.
                String fromSource = book.getFromSource();
                fromSource = StringUtil.isEmpty(fromSource) ? "0" : fromSource;
                String fromTime = book.getFromTime();
                fromTime = StringUtil.isEmpty(fromTime) ? DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") : fromTime;
                TempUserSourceParam tempUserSourceParam = TempUserSourceParam.createByBuy(book.getBookID(), fromSource);
                tempUserSourceParam.setGold(buyCount);
                tempUserSourceParam.setSourceDate(fromTime);
                SFHelper.submit(tempUserSourceParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bookResult;
    }

    /**
     * 从服务端获取章节的内容
     * @param bookId
     * @param userId
     * @param chapterId
     * @param channelId
     * @param bookFormat
     * @return
     * @throws Exception
     */
    public OnLineChapterContent findChapterContent(String bookId, String userId, String chapterId, String channelId, String bookFormat) throws Exception {
        // Unlike purchaseChapters, this method prints and swallows every failure. It returns null
        // on a transport error, a null Result or absent data.
        Map<String, String> params = new HashMap<>();
        params.put("UserId", userId);
        params.put("BookId", bookId);
        params.put("ChapterId", chapterId);
        params.put("ChannelId", channelId);
        String url = buildWebApiUrl("/User/FindChapterContent");
        OnLineChapterContent ch = null;
        try {
            Result<BuyChapterResult> result = post2(url, params, new TypeToken<Result<BuyChapterResult>>() {
            }.getType());
            BuyChapterResult chapterResult = result == null ? null : result.getReturnJSON();

            if (chapterResult != null) {
                ch = new OnLineChapterContent();
                ch.setContent(chapterResult.getContent());//文字章节
                // The id is the requested chapterId, not an id taken from the reply.
                ch.setID(chapterId);

                // Cartoon handling matches purchaseChapters: image JSON when images exist, and
                // null content otherwise.
                if (StringUtil.isNotEmpty(bookFormat) && "cartoon".equalsIgnoreCase(bookFormat.trim())) {
                    if (chapterResult.getImgs() != null && chapterResult.getImgs().size() > 0) {
                        ch.setContent(GsonUtil.getGson().toJson(chapterResult.getImgs()));//漫画内容
                        ch.setCartoonList(chapterResult.getImgs());
                    } else {
                        ch.setContent(null);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ch;
    }

    /**
     *  获取分类下的标签
     * @return
     */
    public List<CategoryTag> getTagsByCategoryId(String categoryId) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("categoryId", categoryId);
        // A GET on the web API path. Blank replies and parse failures throw ServerException, and
        // the parse error is also printed.
        String serviceApi = buildWebApiUrl("/Tag/FindByCategoryId");
        String serviceName = serviceApi.substring(serviceApi.lastIndexOf("/") + 1);
        String respStr;
        try {
            respStr = getWithParams(serviceApi, params, String.class);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(serviceName, "respStr is empty");
        }
        Result<List<CategoryTag>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, new TypeToken<Result<List<CategoryTag>>>() {
            }.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (result == null) {
            throw new ServerException(serviceName, "data convert exception");
        }

        return result.getReturnJSON();
    }

    /**
     *  阅读器购买文件书籍
     *
     * @param userId
     * @param bookId
     * @return
     * @throws Exception
     */
    public BuyChapterResult purchaseFileBook(String userId, String bookId) throws Exception {
        // Built on ApiClient.getCommonParams, like getSeriesByBookId. The parsed returnJSON is
        // returned as it is and may be null.
        Map<String, String> params = ApiClient.getCommonParams();
        params.put("UserId", userId);
        params.put("BookId", bookId);
        String serviceApi = buildWebApiUrl("/User/PurchaseFileBook");
        String serviceName = serviceApi.substring(serviceApi.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = post2(serviceApi, params, String.class);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(serviceName, "respStr is empty");
        }
        Result<BuyChapterResult> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, new TypeToken<Result<BuyChapterResult>>() {
            }.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (result == null) {
            throw new ServerException(serviceName, "data convert exception");
        }

        return result.getReturnJSON();
    }

    /**
     * 获取内容预览
     * @param chapterIds
     * @return
     * @throws Exception
     */
    public List<PrepareReadContent> getPrepareReadContents(List<String> chapterIds) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_CHAPTER_PRE_VIEW();
        String urlStr = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        // The chapter id list is passed as a List value under ids.
        params.put("ids", chapterIds);
        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
        ResponseModel<RespPreparReadContent> resultModel = null;

        Type resultType = new TypeToken<ResponseModel<RespPreparReadContent>>() {
        }.getType();

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);

        RespPreparReadContent respPreparReadContent = resultModel.getData();
        List<PrepareReadContent> lst = respPreparReadContent.getPrcs();

        // An empty or null preview list throws a plain Exception, not a ServerException, so
        // callers that catch only ServerException will miss it.
        if (lst == null || lst.size() == 0) {
            throw new Exception(serviceName + "data is null");
        }

        return lst;
    }

    /**
     * 获取 书籍的信息
     * @param bookId
     * @return
     * @throws Exception
     */
    public BookInfo getBookDetail(String bookId, String from) throws Exception {
        // A null or empty bookId fails at once with a plain Exception, before any request is
        // built.
        if (StringUtil.isEmpty(bookId))
            throw new Exception("loadBookInfoNew params bookId is null");

        RequestParam requestParam = RequestParamManager.GET_BOOK_DETAIL();
        String urlStr = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("BookId", bookId);
        // from is added only when it is non-empty; otherwise the request carries BookId alone.
        if(StringUtil.isNotEmpty(from))
        {
        	params.put("from",from);
        }
        
        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);

        Type resultType = new TypeToken<ResponseModel<BookInfo>>() {
        }.getType();
        ResponseModel<BookInfo> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);

        return resultModel.getData();
    }

    /**
     * 获取精选书城的内容项（公用接口）
     * @param tagId
     * @param reqType
     * @return
     * @throws Exception
     */
    public JXModel getJingxuanTagInfo(int tagId, int reqType, int freeTagId) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_JINGXUAN_TAG_INFO();
        String urlStr = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("TagId", tagId);
        params.put("ReqType", reqType);
        // freeTagId is sent only when positive, so 0 or a negative value omits the key. Transport
        // failures are wrapped in a ServerException.
        if(freeTagId>0)
        {
        	params.put("freeTagId",freeTagId);
        }
        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);

        Type resultType = new TypeToken<ResponseModel<JXModel>>() {
        }.getType();
        ResponseModel<JXModel> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }
        validateResponse(resultModel, serviceName);

        return resultModel.getData();
    }

    /**
     * 获取精选书城的内容项（公用接口2）
     * @param tagId
     * @param id
     * @return
     * @throws Exception
     */
    public JXModel getJingxuanTagInfoS(String tagId, String id) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_JINGXUAN_TAG_INFO_S();
        String urlStr = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        // TagId and Id are strings here, unlike the int TagId of getJingxuanTagInfo, but the reply
        // is read as the same JXModel.
        params.put("TagId", tagId);
        params.put("Id", id);
        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);

        Type resultType = new TypeToken<ResponseModel<JXModel>>() {
        }.getType();
        ResponseModel<JXModel> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }
        validateResponse(resultModel, serviceName);

        return resultModel.getData();
    }

    /**
     * 获取精选顶部配置图
     * @param tagId
     * @return
     */
    public JXPrimaryTitle getPrimaryTitle(String tagId) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_PRIMARY_TITLE();
        String urlStr = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        // Sends TagId only and returns the validated JXPrimaryTitle data, wrapping transport
        // failures in a ServerException.
        params.put("TagId", tagId);
        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);

        Type resultType = new TypeToken<ResponseModel<JXPrimaryTitle>>() {
        }.getType();
        ResponseModel<JXPrimaryTitle> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }
        validateResponse(resultModel, serviceName);
        return resultModel.getData();

    }

    /**
     * 获取广告配置
     * @param type
     * @return
     */
    public JXTitle2 getAdvertContent(int type) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_ADVERT_CONTENT();
        String urlStr = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);

        // The envelope is parsed as AdvertContent, and only its getAd part, a JXTitle2, is
        // returned to the caller.
        Type resultType = new TypeToken<ResponseModel<AdvertContent>>() {
        }.getType();
        ResponseModel<AdvertContent> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }
        validateResponse(resultModel, serviceName);
        return resultModel.getData().getAd();
    }

    /**
     * 获取精选书城的免费内容项
     * @param reqType
     * @return
     * @throws Exception
     */
    public JXModel getJingxuanTagInfoByFree(int reqType, int freeTagId) throws Exception {
        // Uses its own free-section endpoint from RequestParamManager, and the reply has the same
        // JXModel shape as getJingxuanTagInfo.
        RequestParam requestParam = RequestParamManager.GET_JINGXUAN_TAG_INFO_BY_FREE();
        String urlStr = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        // Tag 3 is fixed for the free section; the caller's reqType and a positive freeTagId are
        // passed on.
        params.put("TagId", 3);
        params.put("ReqType", reqType);
        if(freeTagId>0)
        {
        	params.put("freeTagId",freeTagId);
        }
        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);

        Type resultType = new TypeToken<ResponseModel<JXModel>>() {
        }.getType();
        ResponseModel<JXModel> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }
        validateResponse(resultModel, serviceName);

        return resultModel.getData();
    }

    /**
     * 获取标签的更多数据
     *
     * @param bookTagId
     * @param pageIndex
     * @return
     * @throws Exception
     */
    public JXCardMoreModel getBookTagCardMore(String bookTagId, int pageIndex) throws Exception {
        // Same endpoint and parameters as getBooksByBookTag, but the reply is read as
        // JXCardMoreModel instead of BookItemResult.
        RequestParam requestParam = RequestParamManager.GET_BOOKS_BY_BOOK_TAG();
        String urlStr = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("BookTagId", bookTagId);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 25);
        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);

        Type resultType = new TypeToken<ResponseModel<JXCardMoreModel>>() {
        }.getType();
        ResponseModel<JXCardMoreModel> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }
        validateResponse(resultModel, serviceName);

        return resultModel.getData();
    }

    /**
     * 获取标签的更多数据
     * @param bookTagId
     * @param pageIndex
     * @return
     * @throws Exception
     */
    public JXCardMoreModel getBooksByBookTagByFree(String bookTagId, int pageIndex) throws Exception {
        // Free-section variant with its own endpoint, the same BookTagId and PageIndex, and the
        // fixed page size of 25.
        RequestParam requestParam = RequestParamManager.GET_BOOKS_BY_BOOK_TAG_By_FREE();
        String urlStr = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("BookTagId", bookTagId);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 25);
        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);

        Type resultType = new TypeToken<ResponseModel<JXCardMoreModel>>() {
        }.getType();
        ResponseModel<JXCardMoreModel> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }
        validateResponse(resultModel, serviceName);

        return resultModel.getData();
    }

    /**
     * 获取标签的更多数据
     * @param bookTagId
     * @param pageIndex
     * @return
     * @throws Exception
     */
    public JXCardMoreModel getFreeBooksByBookTag(String bookTagId, int pageIndex) throws Exception {
        // Another tag endpoint from RequestParamManager with identical parameters; only the URL
        // differs from getBooksByBookTagByFree.
        RequestParam requestParam = RequestParamManager.GET_FREE_BOOKS_BY_BOOK_TAG();
        String urlStr = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("BookTagId", bookTagId);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 25);
        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);

        Type resultType = new TypeToken<ResponseModel<JXCardMoreModel>>() {
        }.getType();
        ResponseModel<JXCardMoreModel> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }
        validateResponse(resultModel, serviceName);

        return resultModel.getData();
    }

    /**
     * 获取内容标签的更多数据
     * @param bookTagId
     * @param pageIndex
     * @return
     * @throws Exception
     */
    public JXCardMoreModel getContentTagBooks(String bookTagId, int pageIndex) throws Exception {
        // Content-tag endpoint whose paging is the same fixed 25 per page, with transport failures
        // wrapped in a ServerException.
        RequestParam requestParam = RequestParamManager.GET_CONTENT_TAG_BOOKS();
        String urlStr = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        // Unlike getBooksByBookTagByFree and getFreeBooksByBookTag, the id is sent as ContentTagId
        // instead of BookTagId.
        params.put("ContentTagId", bookTagId);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 25);
        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);

        Type resultType = new TypeToken<ResponseModel<JXCardMoreModel>>() {
        }.getType();
        ResponseModel<JXCardMoreModel> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }
        validateResponse(resultModel, serviceName);

        return resultModel.getData();
    }

    /**
     * 获取VIP图书
     *
     * @param pageIndex
     * @param vt
     * @return
     * @throws Exception
     */
    public BookItemResult getVipBooksByConditions(int pageIndex, VIPReqType vt, String key) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_VIP_BOOKS_BY_CONDITIONS();
        String urlStr = requestParam.getUrl();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Key", key);
        params.put("PageIndex", pageIndex);
        // The page size here is 20, and the enum is sent through its value field, not its name.
        params.put("PageSize", 20);
        params.put("VIPReqType", vt.value);

        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);

        Type resultType = new TypeToken<ResponseModel<BookItemResult>>() {
        }.getType();
        ResponseModel<BookItemResult> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);
        return resultModel.getData();
    }

    /**
     * 按分类加载图书
     *
     * @param catId
     * @param bookTagId
     * @param pageNumber
     * @param rechargeType
     * @param writingStatus
     * @param order
     * @param startWordCount
     * @param endWordCount
     * @return
     * @throws Exception
     */
    public CategoryBooks getBooksByCategory(String catId, String bookTagId, int pageNumber,
                                            BookRechargeType rechargeType, WritingStatus writingStatus,
                                            int order, int startWordCount, int endWordCount) throws Exception {
        // Both enums are sent as their value fields and the remaining ints as they are, with a
        // fixed page size of 20. catId and bookTagId go into the map even when null.
        RequestParam requestParam = RequestParamManager.GET_BOOKS_BY_CATEGORY();
        String urlStr = requestParam.getUrl();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("CategoryId", catId);
        params.put("TagId", bookTagId);
        params.put("PageIndex", pageNumber);
        params.put("PageSize", 20);
        params.put("BookRechargeType", rechargeType.value);
        params.put("WritingStatus", writingStatus.value);
        params.put("Order", order);
        params.put("StartWordCount", startWordCount);
        params.put("EndWordCount", endWordCount);

        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);

        Type resultType = new TypeToken<ResponseModel<CategoryBooks>>() {
        }.getType();
        ResponseModel<CategoryBooks> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);
        return resultModel.getData();
    }

    /**
     * 按请求类型加载图书
     *
     * @param reqType
     * @param key
     * @param pageIndex
     * @return
     * @throws Exception
     */
    public BookItemResult getBooksByReqType(BookReqType reqType, String key, int pageIndex) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_BOOKS_BY_REQ_TYPE();
        String urlStr = requestParam.getUrl();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Key", key);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 20);
        // Same paging as getVipBooksByConditions, with the BookReqType value in place of the
        // VIPReqType value.
        params.put("BookReqType", reqType.value);

        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);

        Type resultType = new TypeToken<ResponseModel<BookItemResult>>() {
        }.getType();
        ResponseModel<BookItemResult> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);
        return resultModel.getData();
    }

    /**
     * 获取章节讨论数
     *
     * @param ids
     * @return
     * @throws Exception
     */
    public List<TempPageModel> getChapterDiscussCount(List<String> ids) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_CHAPTER_DISCUSS_COUNT();
        String urlStr = requestParam.getUrl();

        Map<String, Object> params = new HashMap<String, Object>();
        // The id list is sent as a List, and the reply's getDics list is returned.
        params.put("Ids", ids);

        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);

        Type resultType = new TypeToken<ResponseModel<RespTempPageModel>>() {
        }.getType();
        ResponseModel<RespTempPageModel> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);

        RespTempPageModel respTempPageModel = resultModel.getData();

        return respTempPageModel.getDics();
    }

    /**
     * 上报用户阅读时长
     *
     * @param messageId
     * @param userTimes 阅读时长item，可以是多个item
     * @return
     */
    public boolean addReadTime(String messageId, List<ReadTimeItem> userTimes) throws Exception {
        RequestParam requestParam = RequestParamManager.ADD_READ_TIME();
        String urlStr = requestParam.getUrl();

        Map<String, Object> params = new HashMap<String, Object>();
        // items holds the caller's list as given, and MessageId is sent alongside it.
        params.put("items", userTimes);
        params.put("MessageId", messageId);

        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);

        Type resultType = new TypeToken<ResponseModel<Object>>() {
        }.getType();
        ResponseModel<Object> resultModel = null;
        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);
        // The method returns true whenever the call completes and has no branch that returns
        // false.
        return true;
    }

    /**
     * 版本更新
     * @param ver
     * @return
     */
    public AppVersion getAppUpdate(String ver) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_APP_UPDATE();
        String urlStr = requestParam.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        // version carries the caller's version string, and the validated AppVersion is returned as
        // it is.
        params.put("version", ver);
        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
        Type resultType = new TypeToken<ResponseModel<AppVersion>>() {
        }.getType();
        ResponseModel<AppVersion> resultModel = null;
        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);
        return resultModel.getData();
    }

    /**
     * 获取包月区域排行榜
     *
     * @param sign
     * @param pageIndex
     * @return
     */
    public BookItemResult getVipZoneRankList(String sign, int pageIndex) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_VIP_ZONE_RANK_LIST();
        String urlStr = requestParam.getUrl();

        Map<String, Object> params = new HashMap<String, Object>();
        // The sign argument is sent as ID with a page size of 25, and transport failures are
        // wrapped in a ServerException.
        params.put("ID", sign);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 25);

        String serviceName = urlStr.substring(urlStr.lastIndexOf("/") + 1);

        Type resultType = new TypeToken<ResponseModel<BookItemResult>>() {
        }.getType();
        ResponseModel<BookItemResult> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw new ServerException(serviceName, e);
        }
        validateResponse(resultModel, serviceName);

        return resultModel.getData();
    }

    /**
     * 获取已上传图书
     * @param keyword
     * @param pageIndex
     * @return
     */
    public BookItemResult getUploadBooks(String keyword, int pageIndex) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_UPLOAD_BOOK();
        String serviceName = extractFileName(requestParam.getUrl());

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("PageIndex", pageIndex);
        // Page size 50. keyword is included only when non-empty, so a blank search lists every
        // uploaded book page by page.
        params.put("PageSize", 50);
        if (StringUtil.isNotEmpty(keyword))
            params.put("keyword", keyword);

        Type resultType = new TypeToken<ResponseModel<BookItemResult>>() {
        }.getType();
        ResponseModel<BookItemResult> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);

        return resultModel.getData();
    }

    /**
     * 获取会员收藏的图书
     * @param pageIndex
     * @return
     */
    public BookItemResult getCollectedBooks(int pageIndex) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_COLLECTED_BOOK();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("PageIndex", pageIndex);
        // Collected books use the same page size of 50 as getUploadBooks.
        params.put("PageSize", 50);
        String serviceName = extractFileName(requestParam.getUrl());

        Type resultType = new TypeToken<ResponseModel<BookItemResult>>() {
        }.getType();
        ResponseModel<BookItemResult> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);

        return resultModel.getData();
    }


    /**
     * 添加/删除收藏
     *
     * @param id
     * @param type 为 1 时 id 为图书id
     * @param opt  为 1 时为收藏
     * @return
     */
    public boolean addOrRemoveFavourite(String id, int type, int opt) throws Exception {
        RequestParam requestParam = RequestParamManager.ADD_OR_REMOVE_MYFAVOURITE();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("type", type);
        params.put("optType", opt);

        String serviceName = extractFileName(requestParam.getUrl());

        if (type == 1 && opt == 1)//只有收藏书籍才进行下面操作
        {
            // The AddDGTask submission happens before the request, so it is sent even if the
            // favourite change then fails.
            AddDGTask.submit(id, ACTION_TYPE.Collect, null);
        }

        // No data is read from the raw ResponseModel; the method returns true once the call
        // completes.
        Type resultType = new TypeToken<ResponseModel>() {
        }.getType();
        ResponseModel resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);

        return true;
    }

    /**
     * 获取推荐状态
     * @return
     * @throws Exception
     */
    public BSAdvertBanner getRecommendStatus() throws Exception {
        RequestParam requestParam = RequestParamManager.GET_RECOMMEND_STATUS();
        Map<String, Object> params = new HashMap<String, Object>();
        String serviceName = extractFileName(requestParam.getUrl());
        Type resultType = new TypeToken<ResponseModel<BSAdvertBanner>>() {
        }.getType();
        ResponseModel<BSAdvertBanner> resultModel = null;
        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);
        return resultModel.getData();
    }

    /**
     * 书架的检索栏
     * @return
     * @throws Exception
     */
    public BSAdvertBanner getBookShelfTag() throws Exception {
        RequestParam requestParam = RequestParamManager.GET_BOOK_SHELF_TAG();
        Map<String, Object> params = new HashMap<String, Object>();
        // Platform is fixed at 1 and is the only parameter.
        params.put("Platform", 1);
        String serviceName = extractFileName(requestParam.getUrl());
        Type resultType = new TypeToken<ResponseModel<BSAdvertBanner>>() {
        }.getType();
        ResponseModel<BSAdvertBanner> resultModel = null;
        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);
        return resultModel.getData();
    }

    /**
     * 获取书架上的推荐书籍
     *
     * @return
     */
    public List<BookItem> getSignRecommendBooks() throws Exception {
        RequestParam requestParam = RequestParamManager.GET_SIGNRECOMMEND_ATIONS();
        Map<String, Object> params = new HashMap<String, Object>();
        String serviceName = extractFileName(requestParam.getUrl());
        Type resultType = new TypeToken<ResponseModel<BookItemResult>>() {
        }.getType();
        ResponseModel<BookItemResult> resultModel = null;
        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);
        BookItemResult bookItemResult = resultModel.getData();

        // Only the books list is taken from BookItemResult and returned.
        return bookItemResult.getBooks();
    }

    /**
     * 获取书架的banner广告
     *
     * @return
     */
    public List<JXImageItem> getBookshelfBanners() throws Exception {
        RequestParam requestParam = RequestParamManager.GET_BOOKSHELF_BANNER();
        Map<String, Object> params = new HashMap<String, Object>();
        String serviceName = extractFileName(requestParam.getUrl());
        Type resultType = new TypeToken<ResponseModel<LstJXImageItem>>() {
        }.getType();
        ResponseModel<LstJXImageItem> resultModel = null;
        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);
        LstJXImageItem lstJXImageItem = resultModel.getData();
        // Only the banners list is taken from the LstJXImageItem wrapper.
        return lstJXImageItem.getBanners();
    }

    /**
     * 获取pinterest布局的图书数据
     *
     * @param tagId
     * @param pageId
     * @return
     * @throws Exception
     */
    public List<PinterestTagInfo> getPinterestTags(int tagId, int pageId) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_PINT_EREST();

        Map<String, Object> params = new HashMap<String, Object>();
        // Only TagId is sent; the reply's getBookTags list is returned.
        params.put("TagId", tagId);

        String serviceName = extractFileName(requestParam.getUrl());

        Type resultType = new TypeToken<ResponseModel<LstPinterestTagInfo>>() {
        }.getType();
        ResponseModel<LstPinterestTagInfo> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);

        LstPinterestTagInfo lst = resultModel.getData();

        return lst.getBookTags();
    }

    /**
     * 获取当前【用户】和【全部】的打赏信息
     *
     * @param bookId
     * @param onlyUserTotal 是否仅获取当前用户自己的总打赏
     * @return
     * @throws Exception
     */
    public AwardInfo getBookAwardInfo(String bookId, boolean onlyUserTotal) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_BOOK_AWARD_INFO();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", bookId);

        // onlyUserTotal is added only when true, so false omits the key rather than sending false.
        if (onlyUserTotal) {
            params.put("onlyUserTotal", true);
        }

        String serviceName = extractFileName(requestParam.getUrl());

        Type resultType = new TypeToken<ResponseModel<AwardInfo>>() {
        }.getType();
        ResponseModel<AwardInfo> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);

        return resultModel.getData();
    }

    /**
     * 获取图书打赏记录
     *
     * @param bookId
     * @param onlyTop3   是否获取仅前3条记录
     * @param pageIndex
     * @param pageSize
     * @return
     * @throws Exception
     */
    public AwardRecordResult getBookAwardList(String bookId, boolean onlyTop3, int pageIndex, int pageSize) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_BOOK_AWARD_LIST();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", bookId);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);

        // onlyTop3 is likewise sent only when true, alongside the explicit pageIndex and pageSize.
        if (onlyTop3) {
            params.put("onlyTop3", true);
        }

        String serviceName = extractFileName(requestParam.getUrl());

        Type resultType = new TypeToken<ResponseModel<AwardRecordResult>>() {
        }.getType();
        ResponseModel<AwardRecordResult> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);

        return resultModel.getData();
    }

    /**
     * 打赏
     *
     * @param bookId
     * @param configId 配置项目编号
     * @return
     */
    public Map<String, String> reward(String bookId, String configId) throws Exception {
        RequestParam requestParam = RequestParamManager.REWARD();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", bookId);
        params.put("configId", configId);

        String serviceName = extractFileName(requestParam.getUrl());

        Type resultType = new TypeToken<ResponseModel<Map<String, String>>>() {
        }.getType();
        ResponseModel<Map<String, String>> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        // This method skips validateResponse and checks the envelope itself, starting with a null
        // model, which throws.
        if (resultModel == null) {
            throw new ServerException(serviceName, serviceName + " : result is empty");
        }
        // Code 1003 throws GoldCoinTooLittleException before the status is looked at, so it
        // applies even with status 200. After that, any status other than 200 or 304 returns null
        // rather than throwing.
        if (resultModel.getCode() == 1003)
            throw new GoldCoinTooLittleException("余额不足");

        if (resultModel.getStatus() != 200 && resultModel.getStatus() != 304)
            return null;

        return resultModel.getData();
    }

    /**
     * 获取内置图书
     * @param tagId
     * @return
     */
    public LstBook getBuiltInBooks(int tagId) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_BUILT_IN_BOOK();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tagId", tagId);

        String serviceName = extractFileName(requestParam.getUrl());

        Type resultType = new TypeToken<ResponseModel<LstTempBook>>() {
        }.getType();
        ResponseModel<LstTempBook> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);

        // Converted with toLstBook, like the other LstTempBook replies.
        LstTempBook lst = resultModel.getData();

        return lst.toLstBook();
    }

    /**
     * 领取试读码书籍
     * @param code
     * @return 图书id
     * @throws Exception
     */
    public String receiveBookByCode(String code) throws Exception {
        RequestParam requestParam = RequestParamManager.POST_RECEIVE_LIN_QUE();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Code", code);

        String serviceName = extractFileName(requestParam.getUrl());

        Type resultType = new TypeToken<ResponseModel<RespTemp>>() {
        }.getType();
        ResponseModel<RespTemp> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);

        // An absent data object returns null; otherwise the bookId from RespTemp is returned.
        return resultModel.getData() == null ? null : resultModel.getData().getBookId();
    }

    /**
     * 获取按兴趣推荐的书籍
     * @return
     * @throws Exception
     */
    public List<RespHobbyItem> getHobbyRecommendBooks() throws Exception {
        RequestParam requestParam = RequestParamManager.GET_HOBBY_RECOMMEND_BOOKS();
        ResponseModel<RespHobbyItemsWrapper> resultModel = null;
        try {
            // Sends no parameter map at all (null), and uses checkResponse with the RequestParam
            // instead of validateResponse with a name.
            resultModel = request(requestParam, null, new TypeToken<ResponseModel<RespHobbyItemsWrapper>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(resultModel, requestParam);
        return resultModel.getData().getTagBooks();
    }

    /**
     * 获取精选日常限免的卡片
     * @param tagType
     * @return
     * @throws Exception
     */
    public List<JXBookTagInfo> getPreferentialCards(int tagType) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_PREFERENTIAL_CARDS();
        ResponseModel<FreeLimitModel> resultModel = null;

        try {
            Map<String, Object> params = new HashMap<>();
            // tagType is the only parameter, and the tags list of FreeLimitModel is returned after
            // checkResponse.
            params.put("tagType", tagType);
            resultModel = request(requestParam, params, new TypeToken<ResponseModel<FreeLimitModel>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }

        checkResponse(resultModel, requestParam);
        return resultModel.getData().getTags();
    }

    /**
     *  获取专区书籍
     * @return
     * @throws Exception
     */
    public LstBook getAppTypeBooks() throws Exception {
        RequestParam requestParam = RequestParamManager.GET_APP_TYPE_BOOKS();
        Map<String, Object> params = new HashMap<>();

        String serviceName = extractFileName(requestParam.getUrl());

        Type resultType = new TypeToken<ResponseModel<LstTempBook>>() {
        }.getType();
        ResponseModel<LstTempBook> resultModel = null;

        try {
            resultModel = request(requestParam, params, resultType);
        } catch (Exception e) {
            throw e;
        }
        validateResponse(resultModel, serviceName);

        LstTempBook lstTempBook = resultModel.getData();

        return lstTempBook.toLstBook();
    }

    /**
     *
     * @param bookId 书籍id
     * @return 限免到期时间的毫秒数字符串，无到期时间时为 null
     * @throws Exception
     */
    public String getBookFreeExpire(String bookId) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_BOOK_FREE();
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        ResponseModel<RespTemp> resultModel;
        try {
            resultModel = request(requestParam, params, new TypeToken<ResponseModel<RespTemp>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(resultModel, requestParam);

        // An empty expire gives null. Otherwise the yyyy-MM-dd HH:mm:ss text is turned into
        // milliseconds by DateUtil.getMillonsByDateStr and returned as a decimal string.
        String expire = resultModel.getData().getExpire();
        return StringUtil.isEmpty(expire) ? null : String.valueOf(DateUtil.getMillonsByDateStr(expire, "yyyy-MM-dd HH:mm:ss"));
    }

}
