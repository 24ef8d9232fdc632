/*
 * Static factories, one per server endpoint, each build a new RequestParam by handing an endpoint
 * string to one of nine RequestParam implementations (C, C1, C2, C3, U, W, W1, W2 and W3). The
 * class holds no state, and every call constructs a fresh object, so callers can configure what
 * they get back without touching what any other call returns. The string takes four forms: a bare
 * action name, a relative path starting with "api/", the same path with a leading slash, or a full
 * absolute URL. The implementation a factory picks, not the constant's name, is what distinguishes
 * endpoints that share an action string.
 */
package com.pelverix.model;

import java.io.Serializable;

public class RequestParamManager implements Serializable {
    /**
     * The class declares no instance fields, so a serialized instance carries no data; this
     * constant only pins the stream version.
     */
    public static final long serialVersionUID = 1L;

    /**
     * Like every RequestParamImplC factory in this class, this one passes a bare action name with
     * no slash and no host. Strings of the form "api/Controller/Action" go to C1, C2 or C3
     * instead, so a new endpoint's string form should match the implementation it is given.
     */
    public static RequestParam GET_IRC_GENERAL_INFO() {
        return new RequestParamImplC(
                "GetIrcGeneralInfo");
    }

    /**
     * RequestParamImplW factories pass bare action names too. The one exception is
     * CREATE_INVITATION_CODE, which passes a slash-led path and overrides the prefix.
     */
    public static RequestParam UPDATE_DEVICE_TOKEN() {
        return new RequestParamImplW(
                "UpdateDeviceToken");
    }

    public static RequestParam GET_UPDATE_FLAG() {
        return new RequestParamImplW(
                "GetUpdateFlag");
    }

    /**
     * The action GetMessageList is built twice, here with RequestParamImplU and in
     * GET_MESSAGE_LIST_C with RequestParamImplC. The _U and _C suffixes are what keep the two
     * factory names apart.
     */
    public static RequestParam GET_MESSAGE_LIST_U() {
        return new RequestParamImplU(
                "GetMessageList");
    }

    /**
     * The action sent differs from the constant name: GetUserComment here and GetUserReply in the
     * next factory. When tracing a server call back to its factory, search by the string, not by
     * the name.
     */
    public static RequestParam GET_MY_ISSUE_BOOK_COMMENT() {
        return new RequestParamImplU(
                "GetUserComment");
    }

    public static RequestParam GET_MY_REPLY_BOOK_COMMENT() {
        return new RequestParamImplU(
                "GetUserReply");
    }

    public static RequestParam ADD_READ_TIME() {
        return new RequestParamImplW(
                "AddReadTime");
    }


    public static RequestParam GET_RECHARGE_CONFIG() {
        return new RequestParamImplC(
                "GetRechargeConfig");
    }


    public static RequestParam GET_RECHARGE_BANNER() {
        return new RequestParamImplC(
                "GetRechargeBanner");
    }

    public static RequestParam GET_NEW_RECOMMOND_BOOKS() {
        return new RequestParamImplC(
                "GetNewRecommondBooks");
    }


    /**
     * This is the first RequestParamImplC1 factory. Every C1 factory passes a relative path that
     * begins with "api/" and has no leading slash.
     */
    public static RequestParam GET_BOOK_INFOS() {
        return new RequestParamImplC1(
                "api/Book/GetBookInfos");
    }

    /**
     * RequestParamImplC2 takes "api/Controller/Action" paths. GET_SERIES_LIST2 and
     * GET_TAGS_BY_PAGE give it the same form with a leading slash, and the string is passed on
     * exactly as written in both cases.
     */
    public static RequestParam GET_HOME_TIME_BOOKS() {
        return new RequestParamImplC2(
                "api/BookShelf/GetHomeTimeBooks");
    }

    public static RequestParam GET_ACTIVITY_CONFIG() {
        return new RequestParamImplC2(
                "api/Recharge/GetActivityConfig");
    }

    public static RequestParam GET_APP_TYPE_BOOKS() {
        return new RequestParamImplC2(
                "api/Book/GetAppTypeBooks");
    }

    public static RequestParam UPDATE_PERF_ID() {
        return new RequestParamImplW(
                "UpdatePerfID");
    }

    public static RequestParam GET_ALL_CHAPTER_INFO_BY_BOOKID() {
        return new RequestParamImplC(
                "GetAllChapterInfoByBookId");
    }

    /**
     * The action sent is GetLastChapter, not a name built from GET_LAST_UPDATE_CHAPTER_LIST.
     */
    public static RequestParam GET_LAST_UPDATE_CHAPTER_LIST() {
        return new RequestParamImplC(
                "GetLastChapter");
    }

    public static RequestParam UPLOAD_DG_MESSAGE() {
        return new RequestParamImplW(
                "UpLoadDGMessage");
    }

    /**
     * This is one of only two RequestParamImplW1 factories; POST_RECEIVE_LIN_QUE is the other, and
     * both pass "api/" paths.
     */
    public static RequestParam TAKE_RECHARGE_DISCOUNT() {
        return new RequestParamImplW1(
                "api/Order/TakeRechargeDiscount");
    }

    public static RequestParam GET_BOOK_DOWNLOAD_KEY() {
        return new RequestParamImplC(
                "GetBookDownloadKey");
    }

    public static RequestParam GET_KEY_BY_FILENAME() {
        return new RequestParamImplC(
                "GetKeyByFileName");
    }

    public static RequestParam GET_RECOMMEND_STATUS() {
        return new RequestParamImplC(
                "GetRecommendStatus");
    }

    public static RequestParam GET_BOOK_SHELF_TAG() {
        return new RequestParamImplC2(
                "api/BookShelf/GetBookShelfTag");
    }

    public static RequestParam GET_SIGNRECOMMEND_ATIONS() {
        return new RequestParamImplC(
                "GetSignRecommendations");
    }

    public static RequestParam GET_BOOKSHELF_BANNER() {
        return new RequestParamImplC(
                "GetBookShelfBanner");
    }

    public static RequestParam GET_MONTH_PERFER() {
        return new RequestParamImplU(
                "GetMonthPerfer");
    }

    public static RequestParam GET_PINT_EREST() {
        return new RequestParamImplC(
                "GetPinterest");
    }


    public static RequestParam USER_LOGIN() {
        return new RequestParamImplW(
                "UserLogin");
    }

    public static RequestParam GET_BOOK_AWARD_INFO() {
        return new RequestParamImplC(
                "GetBookAwardInfo");
    }

    public static RequestParam GET_BUILT_IN_BOOK() {
        return new RequestParamImplC(
                "GetBuiltInBook");
    }

    public static RequestParam GET_BOOK_AWARD_LIST() {
        return new RequestParamImplC(
                "GetBookAwardList");
    }

    public static RequestParam CREATE_USER_SOURCE() {
        return new RequestParamImplW(
                "CreateUserSource");
    }

    /**
     * Every RequestParamImplC3 factory in this class chains setUseJWT(true), and no other
     * implementation receives that call. A C3 endpoint added without the chain would be the only
     * one not set that way. This path's segment is lower-case "bean", while APPRENTICE uses
     * "Bean"; both strings are sent as written.
     */
    public static RequestParam register_APPRENTICE() {
        // The factory returns whatever setUseJWT returns, so that method must return the
        // configured object for the flag to reach the caller.
        return new RequestParamImplC3(
               "api/bean/Apprentice"
        ).setUseJWT(true);
    }

    public static RequestParam REWARD() {
        return new RequestParamImplW(
                "Reward");
    }

    /**
     * The name and the path differ: the string sent is api/Invitation/Registered.
     */
    public static RequestParam POST_RECEIVE_LIN_QUE() {
        return new RequestParamImplW1(
                "api/Invitation/Registered"
        );
    }


    public static RequestParam CREATE_DISCUSS_REPLY() {
        return new RequestParamImplW(
                "CreateDiscussReply");
    }

    public static RequestParam PRAISE_DISCUSS() {
        return new RequestParamImplW(
                "PraiseDiscuss");
    }

    public static RequestParam CREATE_DISCUSS() {
        return new RequestParamImplW(
                "CreateDiscuss");
    }

    public static RequestParam SHARE_URL() {
        return new RequestParamImplW(
                "ShareUrl");
    }

    public static RequestParam GET_USER_LOVE_BOOKS() {
        return new RequestParamImplU(
                "GetUserLoveBooks");
    }

    /**
     * The same GetBookSeries action is also built in GET_BOOK_SERIES_C with RequestParamImplC. The
     * action string is identical; only the implementation type differs.
     */
    public static RequestParam GET_BOOK_SERIES_U() {
        return new RequestParamImplU(
                "GetBookSeries");
    }

    public static RequestParam GET_CHAPTER_DISCUSS_REPLY() {
        return new RequestParamImplC(
                "GetChapterDiscussReply");
    }

    public static RequestParam GET_CHAPTER_DISCUSS() {
        return new RequestParamImplC(
                "GetChapterDiscusss");
    }

    public static RequestParam GET_APP_CONFIGS() {
        return new RequestParamImplC(
                "GetAppConfigs");
    }

    public static RequestParam GET_FONT_LIST() {
        return new RequestParamImplC(
                "GetFontList");
    }

    public static RequestParam GET_OPEN_SCREEN_INFO() {
        return new RequestParamImplC(
                "GetOpenScreenInfo");
    }

    /**
     * This is the RequestParamImplC counterpart of GET_MESSAGE_LIST_U, with the same action
     * string.
     */
    public static RequestParam GET_MESSAGE_LIST_C() {
        return new RequestParamImplC(
                "GetMessageList");
    }

    public static RequestParam GET_DIALOG_ACTIVITY() {
        return new RequestParamImplC(
                "GetDialogActivity");
    }

    public static RequestParam GET_CHAPTER_DISCUSS_COUNT() {
        return new RequestParamImplC(
                "GetChapterDiscussCount");
    }

    public static RequestParam GET_BOOKS_BY_REQ_TYPE() {
        return new RequestParamImplC(
                "GetBooksByReqType");
    }

    public static RequestParam GET_BOOKS_BY_CATEGORY() {
        return new RequestParamImplC(
                "GetBooksByCategory");
    }

    public static RequestParam GET_VIP_BOOKS_BY_CONDITIONS() {
        return new RequestParamImplC(
                "GetVIPBooksByConditions");
    }


    /**
     * GetBooksByBookTag is also sent as api/Free/GetBooksByBookTag through C1 in the next factory.
     * The bare form here and the path form there go to different implementation types.
     */
    public static RequestParam GET_BOOKS_BY_BOOK_TAG() {
        return new RequestParamImplC(
                "GetBooksByBookTag");
    }


    public static RequestParam GET_BOOKS_BY_BOOK_TAG_By_FREE() {
        return new RequestParamImplC1(
                "api/Free/GetBooksByBookTag");
    }


    public static RequestParam GET_FREE_BOOKS_BY_BOOK_TAG() {
        return new RequestParamImplC1(
                "api/Free/GetFreeBooksByBookTag");
    }

    public static RequestParam GET_CONTENT_TAG_BOOKS() {
        return new RequestParamImplC1(
                "api/HomeBook/GetContentTagBooks");
    }

    public static RequestParam GET_JINGXUAN_TAG_INFO() {
        return new RequestParamImplC(
                "GetJingXuanTagInfo");
    }

    /**
     * Despite the JINGXUAN name, this path ends in GetTagInfos, not GetJingXuanTagInfo as in
     * GET_JINGXUAN_TAG_INFO. GET_JINGXUAN_TAG_INFO_BY_FREE uses the same action under api/Free.
     */
    public static RequestParam GET_JINGXUAN_TAG_INFO_S() {
        return new RequestParamImplC1(
                "api/HomeBook/GetTagInfos");
    }

    public static RequestParam GET_ADVERT_CONTENT() {
        return new RequestParamImplC1(
                "api/Ament/Content");
    }

    public static RequestParam GET_PRIMARY_TITLE() {
        return new RequestParamImplC1(
                "api/HomeBook/GetPrimaryTitle");
    }


    public static RequestParam GET_JINGXUAN_TAG_INFO_BY_FREE() {
        return new RequestParamImplC1(
                "api/Free/GetTagInfos");
    }


    public static RequestParam GET_BOOK_DETAIL() {
        return new RequestParamImplC(
                "GetBookDetail");
    }

    public static RequestParam GET_CHAPTER_PRE_VIEW() {
        return new RequestParamImplC(
                "GetChapterPreview");
    }

    /**
     * GET_HOBBY_RECOMMEND_BOOKS uses the same action name but sends it as
     * api/Book/GetRecommendBooks through RequestParamImplC2.
     */
    public static RequestParam GET_RECOMMEND_BOOKS() {
        return new RequestParamImplC(
                "GetRecommendBooks");
    }


    public static RequestParam GET_BOOKS_BY_KEY_WORDS() {
        return new RequestParamImplC(
                "GetBooksByKeyWords");
    }

    public static RequestParam GET_BOOK_POST() {
        return new RequestParamImplC(
                "GetBookPost");
    }

    public static RequestParam GET_POST_REPLY() {
        return new RequestParamImplC(
                "GetPostReply");
    }

    public static RequestParam GET_GOOD_COMMENT_LIST() {
        return new RequestParamImplC(
                "GetGoodCommentList");
    }

    public static RequestParam GET_BOOK_COMMENT_LIST() {
        return new RequestParamImplC(
                "GetBookCommentList");
    }

    public static RequestParam GET_BOOK_COMMENT_REPLY_LIST() {
        return new RequestParamImplC(
                "GetBookCommentReplyList");
    }

    public static RequestParam GET_CATEGORYS() {
        return new RequestParamImplC(
                "GetCategorys");
    }

    public static RequestParam GET_BOOK_SERIES_C() {
        return new RequestParamImplC(
                "GetBookSeries");
    }

    public static RequestParam GET_EXCETIONAL_SERIES() {
        return new RequestParamImplC(
                "GetExcetionalSeries");
    }

    /**
     * GET_SERIES_LIST2 sends the same action as a slash-led path through RequestParamImplC2.
     */
    public static RequestParam GET_SERIES_LIST() {
        return new RequestParamImplC(
                "GetSeriesList");
    }

    public static RequestParam GET_USER_HOME_PAGE() {
        return new RequestParamImplU(
                "GetUserHomePage");
    }

    public static RequestParam GET_USER_DYNAMICS() {
        return new RequestParamImplU(
                "GetUserDynamics");
    }

    public static RequestParam GET_USER_WEEK_READ_TIMES() {
        return new RequestParamImplU(
                "GetWeekReadTimes");
    }

    /**
     * The name reads as a getter, but the factory is built on RequestParamImplW and the action
     * sent is TimeExchangeCoupon.
     */
    public static RequestParam GET_TIME_EXCHANGE_COUPON() {
        return new RequestParamImplW(
                "TimeExchangeCoupon");
    }

    /**
     * The action sent is GetAppUpdateRemind. Likewise, GET_VIP_ZONE_RANK_LIST sends GetRankBook
     * and GET_FOUND_CONFIGS sends GetFoundConfigInfo.
     */
    public static RequestParam GET_APP_UPDATE() {
        return new RequestParamImplC(
                "GetAppUpdateRemind");
    }

    public static RequestParam GET_BOOK_PROGRESS_LIST() {
        return new RequestParamImplC(
                "GetBookProgressList");
    }

    public static RequestParam GET_VIP_ZONE_RANK_LIST() {
        return new RequestParamImplC(
                "GetRankBook");
    }

    public static RequestParam EXCHANGE() {
        return new RequestParamImplW(
                "Exchange");
    }


    public static RequestParam SYNC_CLOUD_BOOKS() {
        return new RequestParamImplW(
                "SyncCloudBooks");
    }

    public static RequestParam GET_CATEGORY() {
        return new RequestParamImplU(
                "GetCategory");
    }

    public static RequestParam GET_UPLOAD_BOOK() {
        return new RequestParamImplU(
                "GetUploadBook");
    }

    public static RequestParam GET_APP_WIDGET_CONFIG_INFO() {
        return new RequestParamImplC(
                "GetWidgetConfigInfo");
    }

    public static RequestParam GET_COLLECTED_BOOK() {
        return new RequestParamImplU(
                "GetCollectedBook");
    }

    public static RequestParam GET_FOUND_CONFIGS() {
        return new RequestParamImplC(
                "GetFoundConfigInfo");
    }

    /**
     * The action sent is GetExcetionalBook, a different string from the GetExcetionalSeries used
     * by GET_EXCETIONAL_SERIES.
     */
    public static RequestParam GET_BOOK_GRANT_LIST() {
        return new RequestParamImplC(
                "GetExcetionalBook");
    }

    /**
     * GetBalance is reached a second way, through GET_BALANCE_POST. That factory sends
     * api/User/GetBalance on RequestParamImplC3 with setUseJWT(true).
     */
    public static RequestParam GET_BALANCE() {
        return new RequestParamImplU(
                "GetBalance");
    }

    public static RequestParam GET_TOKEN_FOR_UID() {
        return new RequestParamImplC(
                "GetTokenForUID");

    }

    public static RequestParam POST_ADD_POST() {
        return new RequestParamImplW(
                "AddPost");
    }

    public static RequestParam POST_ADD_POST_REPLY() {
        return new RequestParamImplW(
                "AddPostReply");
    }

    public static RequestParam POST_ADD_BOOK_COMMENT() {
        return new RequestParamImplW(
                "AddComment");
    }

    public static RequestParam POST_ADD_POST_COMMENT_REPLY() {
        return new RequestParamImplW(
                "AddCommentReply");
    }

    public static RequestParam ADD_OR_REMOVE_MYFAVOURITE() {
        return new RequestParamImplW(
                "AddOrRemoveMyFavourite");
    }

    /**
     * ApplyVeriCode goes through RequestParamImplU here. GET_VERIFY_CODE_POST reaches it through
     * RequestParamImplW2 as a full URL.
     */
    public static RequestParam GET_VERIFY_CODE() {
        return new RequestParamImplU(
                "ApplyVeriCode");
    }

    /**
     * This is the only W2 factory given an absolute URL with scheme, host and explicit port. The
     * four TAKE_* factories give the same class relative api/User paths.
     */
    public static RequestParam GET_VERIFY_CODE_POST() {
        return new RequestParamImplW2(
                "https://api.bookservice.example:443/w2/api/User/ApplyVeriCode");
    }


    public static RequestParam GET_WECHAT_PUBLIC() {
        return new RequestParamImplU(
                "GetWechatPublic");
    }

    public static RequestParam GET_BOOK_JS() {
        return new RequestParamImplC(
                "GetBookJs");
    }

    /**
     * The action sent is GetVIPSearchCondition, not a name built from GET_VIP_CATEGORYS.
     */
    public static RequestParam GET_VIP_CATEGORYS() {
        return new RequestParamImplC(
                "GetVIPSearchCondition");
    }

    public static RequestParam GET_VIP_CATEGORY_BOOK_LIST() {
        return new RequestParamImplC(
                "GetBooksByVIPConditons");
    }

    public static RequestParam GET_RECOMMEND_CONTENT() {
        return new RequestParamImplC(
                "GetRecommendContent");
    }


    public static RequestParam GET_SIGN_FIXED_ENTRANCE() {
        return new RequestParamImplC(
                "GetSignFixedEntrance");
    }

    public static RequestParam GET_SIGN_INTER_FACE_CARDS() {
        return new RequestParamImplC(
                "GetSignInterfaceCards");
    }

    public static RequestParam GET_VIP_LEVEL() {
        return new RequestParamImplC(
                "GetVipLevel");
    }

    public static RequestParam GET_BOOK_STACK_CATEGORY() {
        return new RequestParamImplC2(
                "api/BookStacks/GetBookStackCategory");
    }

    public static RequestParam GET_REC_BOOKS_BY_DATE() {
        return new RequestParamImplC2(
                "api/BookShelf/GetRecBooksByDate");
    }

    public static RequestParam GET_WELFARE_CONFIGS() {
        return new RequestParamImplC2(
                "api/Welfare/GetWelfareConfigs");
    }

    /**
     * TAKE_FIRST_GIFT, TAKE_FIRST_RECHARGE, TAKE_READ_TIMES and TAKE_NEW_USER_FREE all use
     * RequestParamImplW2 with api/User/ paths.
     */
    public static RequestParam TAKE_FIRST_GIFT() {
        return new RequestParamImplW2(
                "api/User/TakeFirstGift");
    }

    public static RequestParam TAKE_FIRST_RECHARGE() {
        return new RequestParamImplW2(
                "api/User/TakeFirstRecharge");
    }

    public static RequestParam TAKE_READ_TIMES() {
        return new RequestParamImplW2(
                "api/User/TakeReadTimes");
    }

    public static RequestParam TAKE_NEW_USER_FREE() {
        return new RequestParamImplW2(
                "api/User/TakeNewUserFree");
    }

    public static RequestParam GET_WELFARE_CARDS() {
        return new RequestParamImplC2(
                "api/Welfare/GetWelfareCards");
    }

    public static RequestParam GET_BOOK_TAIL_RECOMMEND() {
        return new RequestParamImplC2(
                "api/BookTailRecommend/GetBookTailRecommend");
    }


    public static RequestParam GET_BOOK_TAIL_RECOMMEND_MORE() {
        return new RequestParamImplC2(
                "api/BookTailRecommend/GetMoreBooks");
    }

    public static RequestParam GET_SEARCH_HOT_WORDS() {
        return new RequestParamImplC2(
                "api/SearchHotWords/GetSearchHotWords");
    }

    public static RequestParam GET_RECOMMEND_HOT_WORDS() {
        return new RequestParamImplC2(
                "api/SearchHotWords/GetRecommendHotWords");
    }

    /**
     * The leading slash is kept in the string, unlike most C2 paths; GET_TAGS_BY_PAGE does the
     * same.
     */
    public static RequestParam GET_SERIES_LIST2() {
        return new RequestParamImplC2(
                "/api/BookSeries/GetSeriesList");
    }

    public static RequestParam GET_TAGS_BY_PAGE() {
        return new RequestParamImplC2(
                "/api/SearchTag/GetTags");
    }

    public static RequestParam GET_HOBBY_RECOMMEND_BOOKS() {
        return new RequestParamImplC2(
                "api/Book/GetRecommendBooks");
    }

    public static RequestParam GET_USER_UN_READ_MSG_COUNT() {
        return new RequestParamImplC2(
                "api/Community/UserUnReadMsgCount");
    }

    public static RequestParam GET_SEARCH_DEFAULT_WORDS() {
        return new RequestParamImplC2(
                "api/SearchDefaultWords/GetSearchDefaultWords");
    }

    public static RequestParam GET_SEARCH_LENOVO() {
        return new RequestParamImplC2(
                "api/SearchLenovo/GetSearchLenovo");
    }

    public static RequestParam GET_BOOK_AUTHOR_INFO() {
        return new RequestParamImplC2(
                "api/BookAuthor/GetBookAuthorInfo");
    }
    public static RequestParam GET_PREFERENTIAL_CARDS() {
        return new RequestParamImplC2(
                "api/PreferentialRecommend/GetPreferentialCards");
    }

    public static RequestParam GET_RICH_CONFIG_INFO() {
        return new RequestParamImplC1(
                "api/Found/GetRichConfigInfo");
    }

    public static RequestParam GET_SIGN_DETAIL_NEW() {
        return new RequestParamImplC1(
                "api/Sign/GetSignDetail");
    }


    public static RequestParam GET_BOOK_FREE() {
        return new RequestParamImplC2(
                "api/Book/GetBookFree");
    }

    public static RequestParam GET_INVITATION_FRIEND_CONFIG(){
        return new RequestParamImplC1("api/Free/GetConfigInfo");
    }

    /**
     * This returns an anonymous subclass of RequestParamImplW, not a RequestParamImplW itself. An
     * instanceof test still matches, but a comparison on getClass() will not.
     */
    public static RequestParam CREATE_INVITATION_CODE(){
        return new RequestParamImplW("/api/Invitation/Create"){
            @Override
            public String getPrefixUrl() {
                // This replaces the prefix RequestParamImplW would supply with PREFIX_URL_1()
                // followed by "/w/". PREFIX_URL_1() is called on every getPrefixUrl call, so the
                // prefix follows its current value each time.
                return PREFIX_URL_1()+"/w/";
            }
        };
    }

    /**
     * Community endpoints here use C1 paths under api/Community. GET_USER_UN_READ_MSG_COUNT
     * reaches the same controller through C2.
     */
    public static RequestParam GET_COMMUNITY_HP_TOP(){
        return new RequestParamImplC1("api/Community/Index");
    }

    public static RequestParam GET_COMMUNITY_HP_POST(){
        return new RequestParamImplC1("api/Community/PageAllPosts");
    }

    /**
     * This is the second route to the GetBalance action; see GET_BALANCE for the RequestParamImplU
     * form.
     */
    public static RequestParam GET_BALANCE_POST(){

        return new RequestParamImplC3("api/User/GetBalance").setUseJWT(true);
    }

    public static RequestParam GET_INVITEINFO(){

        return new RequestParamImplC3("api/User/GetInviteInfo").setUseJWT(true);
    }

    public static RequestParam GET_GOLD_BEAN(){

        return new RequestParamImplC3("api/Bean/GetBean").setUseJWT(true);
    }
    /**
     * APPRENTICE and register_APPRENTICE both build C3 requests with setUseJWT(true) for an
     * Apprentice action. The only difference is the case of the Bean segment.
     */
    public static RequestParam APPRENTICE(){

        return new RequestParamImplC3("api/Bean/Apprentice").setUseJWT(true);
    }

    public static RequestParam IS_RECEIVE(){

        return new RequestParamImplC3("api/User/IsReceive").setUseJWT(true);
    }

    /**
     * The factories from here on follow the same C3 plus setUseJWT(true) pattern, using api/User
     * or api/Bean paths.
     */
    public static RequestParam RECEIVE_GOLD_BEAN(){
        return new RequestParamImplC3("api/User/ReceiveBean").setUseJWT(true);
    }

    public static RequestParam GET_GOLD_BEAN_SHARE_URL(){
        return new RequestParamImplC3("api/User/GetShareUrl").setUseJWT(true);
    }

    public static RequestParam GET_IS_SHOW_ADVERT(){
        return new RequestParamImplC3("api/User/IsShowAd").setUseJWT(true);
    }

    public static RequestParam GET_BEANS_WELFARES(){
        return new RequestParamImplC3("api/Bean/GetBeanWelfares").setUseJWT(true);
    }

    public static RequestParam WELFARE_REWARD(){
        return new RequestParamImplC3("api/Bean/WelfareReward").setUseJWT(true);
    }

    /**
     * This is the only RequestParamImplW3 factory. It passes a full absolute URL on a different
     * host from the one in GET_VERIFY_CODE_POST.
     */
    public static RequestParam CREATE_APP_WAP_ORDER(){
        return new RequestParamImplW3("https://pay.bookservice.example/api/Order/CreateAppWapOrder");
    }
}
