package com.pelverix.model;

import java.io.Serializable;

/**
 * Factory for request descriptors. Every method builds a new RequestParam on each call, so a
 * caller can change the returned object without touching what later callers get. The Impl subclass
 * picks the base address and how the request is sent, and the string is only the endpoint part
 * under that base.
 */
public class RequestParamManager implements Serializable {
    public static final long serialVersionUID = 1L;

    public static RequestParam GET_IRC_GENERAL_INFO() {
        RequestParam requestParam = new RequestParamImplC(
                "GetIrcGeneralInfo");
        return requestParam;
    }

    public static RequestParam UPDATE_DEVICE_TOKEN() {
        RequestParam requestParam = new RequestParamImplW(
                "UpdateDeviceToken");
        return requestParam;
    }

    public static RequestParam GET_UPDATE_FLAG() {
        RequestParam requestParam = new RequestParamImplW(
                "GetUpdateFlag");
        return requestParam;
    }

    /**
     * The U and C variants both call "GetMessageList". The same endpoint name goes to a different
     * base depending on the class, so the _U/_C suffix is what tells them apart. They are not
     * interchangeable.
     */
    public static RequestParam GET_MESSAGE_LIST_U() {
        RequestParam requestParam = new RequestParamImplU(
                "GetMessageList");
        return requestParam;
    }

    public static RequestParam GET_MY_ISSUE_BOOK_COMMENT() {
        RequestParam requestParam = new RequestParamImplU(
                "GetUserComment");
        return requestParam;
    }

    public static RequestParam GET_MY_REPLY_BOOK_COMMENT() {
        RequestParam requestParam = new RequestParamImplU(
                "GetUserReply");
        return requestParam;
    }

    public static RequestParam ADD_READ_TIME() {
        RequestParam requestParam = new RequestParamImplW(
                "AddReadTime");
        return requestParam;
    }


    public static RequestParam GET_RECHARGE_CONFIG() {
        RequestParam requestParam = new RequestParamImplC(
                "GetRechargeConfig");
        return requestParam;
    }


    public static RequestParam GET_RECHARGE_BANNER() {
        RequestParam requestParam = new RequestParamImplC(
                "GetRechargeBanner");
        return requestParam;
    }

    public static RequestParam GET_NEW_RECOMMOND_BOOKS() {
        RequestParam requestParam = new RequestParamImplC(
                "GetNewRecommondBooks");
        return requestParam;
    }


    /**
     * The C1, C2 and C3 variants take "api/Controller/Action" paths, while the plain C, W and U
     * variants take a bare action name. A path given to the wrong kind of class produces a
     * different URL.
     */
    public static RequestParam GET_BOOK_INFOS() {
        RequestParam requestParam = new RequestParamImplC1(
                "api/Book/GetBookInfos");
        return requestParam;
    }

    public static RequestParam GET_HOME_TIME_BOOKS() {
        RequestParam requestParam = new RequestParamImplC2(
                "api/BookShelf/GetHomeTimeBooks");
        return requestParam;
    }

    public static RequestParam GET_ACTIVITY_CONFIG() {
        RequestParam requestParam = new RequestParamImplC2(
                "api/Recharge/GetActivityConfig");
        return requestParam;
    }

    public static RequestParam GET_APP_TYPE_BOOKS() {
        RequestParam requestParam = new RequestParamImplC2(
                "api/Book/GetAppTypeBooks");
        return requestParam;
    }

    public static RequestParam UPDATE_PERF_ID() {
        RequestParam requestParam = new RequestParamImplW(
                "UpdatePerfID");
        return requestParam;
    }

    public static RequestParam GET_ALL_CHAPTER_INFO_BY_BOOKID() {
        RequestParam requestParam = new RequestParamImplC(
                "GetAllChapterInfoByBookId");
        return requestParam;
    }

    public static RequestParam GET_LAST_UPDATE_CHAPTER_LIST() {
        RequestParam requestParam = new RequestParamImplC(
                "GetLastChapter");
        return requestParam;
    }

    public static RequestParam UPLOAD_DG_MESSAGE() {
        RequestParam requestParam = new RequestParamImplW(
                "UpLoadDGMessage");
        return requestParam;
    }

    /**
     * This uses W1, the path-based form of W, with an "api/..." route instead of a bare action
     * name.
     */
    public static RequestParam TAKE_RECHARGE_DISCOUNT() {
        RequestParam requestParam = new RequestParamImplW1(
                "api/Order/TakeRechargeDiscount");
        return requestParam;
    }

    public static RequestParam GET_BOOK_DOWNLOAD_KEY() {
        RequestParam requestParam = new RequestParamImplC(
                "GetBookDownloadKey");
        return requestParam;
    }

    public static RequestParam GET_KEY_BY_FILENAME() {
        RequestParam requestParam = new RequestParamImplC(
                "GetKeyByFileName");
        return requestParam;
    }

    public static RequestParam GET_RECOMMEND_STATUS() {
        RequestParam requestParam = new RequestParamImplC(
                "GetRecommendStatus");
        return requestParam;
    }

    public static RequestParam GET_BOOK_SHELF_TAG() {
        RequestParam requestParam = new RequestParamImplC2(
                "api/BookShelf/GetBookShelfTag");
        return requestParam;
    }

    public static RequestParam GET_SIGNRECOMMEND_ATIONS() {
        RequestParam requestParam = new RequestParamImplC(
                "GetSignRecommendations");
        return requestParam;
    }

    public static RequestParam GET_BOOKSHELF_BANNER() {
        RequestParam requestParam = new RequestParamImplC(
                "GetBookShelfBanner");
        return requestParam;
    }

    public static RequestParam GET_MONTH_PERFER() {
        RequestParam requestParam = new RequestParamImplU(
                "GetMonthPerfer");
        return requestParam;
    }

    public static RequestParam GET_PINT_EREST() {
        RequestParam requestParam = new RequestParamImplC(
                "GetPinterest");
        return requestParam;
    }


    public static RequestParam USER_LOGIN() {
        RequestParam requestParam = new RequestParamImplW(
                "UserLogin");
        return requestParam;
    }

    public static RequestParam GET_BOOK_AWARD_INFO() {
        RequestParam requestParam = new RequestParamImplC(
                "GetBookAwardInfo");
        return requestParam;
    }

    public static RequestParam GET_BUILT_IN_BOOK() {
        RequestParam requestParam = new RequestParamImplC(
                "GetBuiltInBook");
        return requestParam;
    }

    public static RequestParam GET_BOOK_AWARD_LIST() {
        RequestParam requestParam = new RequestParamImplC(
                "GetBookAwardList");
        return requestParam;
    }

    public static RequestParam CREATE_USER_SOURCE() {
        RequestParam requestParam = new RequestParamImplW(
                "CreateUserSource");
        return requestParam;
    }

    /**
     * This uses C3 with JWT turned on. setUseJWT returns the request object, so it can be chained
     * into the return. The path here uses lowercase "bean", while APPRENTICE below uses "Bean" for
     * the same action. Whether the two resolve to one endpoint depends on the server.
     */
    public static RequestParam register_APPRENTICE() {
        RequestParam requestParam = new RequestParamImplC3(
               "api/bean/Apprentice"
        ).setUseJWT(true);

        return requestParam;
    }

    public static RequestParam REWARD() {
        RequestParam requestParam = new RequestParamImplW(
                "Reward");
        return requestParam;
    }

    /**
     * This is a W1 path-style route, like TAKE_RECHARGE_DISCOUNT.
     */
    public static RequestParam POST_RECEIVE_LIN_QUE() {
        RequestParam requestParam = new RequestParamImplW1(
                "api/Invitation/Registered"
        );
        return requestParam;
    }


    public static RequestParam CREATE_DISCUSS_REPLY() {
        RequestParam requestParam = new RequestParamImplW(
                "CreateDiscussReply");
        return requestParam;
    }

    public static RequestParam PRAISE_DISCUSS() {
        RequestParam requestParam = new RequestParamImplW(
                "PraiseDiscuss");
        return requestParam;
    }

    public static RequestParam CREATE_DISCUSS() {
        RequestParam requestParam = new RequestParamImplW(
                "CreateDiscuss");
        return requestParam;
    }

    public static RequestParam SHARE_URL() {
        RequestParam requestParam = new RequestParamImplW(
                "ShareUrl");
        return requestParam;
    }

    public static RequestParam GET_USER_LOVE_BOOKS() {
        RequestParam requestParam = new RequestParamImplU(
                "GetUserLoveBooks");
        return requestParam;
    }

    /**
     * GET_BOOK_SERIES_C further down uses the same "GetBookSeries" name through the C class.
     */
    public static RequestParam GET_BOOK_SERIES_U() {
        RequestParam requestParam = new RequestParamImplU(
                "GetBookSeries");
        return requestParam;
    }

    public static RequestParam GET_CHAPTER_DISCUSS_REPLY() {
        RequestParam requestParam = new RequestParamImplC(
                "GetChapterDiscussReply");
        return requestParam;
    }

    /**
     * "GetChapterDiscusss" with three s is passed exactly as written. The server matches this
     * literal.
     */
    public static RequestParam GET_CHAPTER_DISCUSS() {
        RequestParam requestParam = new RequestParamImplC(
                "GetChapterDiscusss");
        return requestParam;
    }

    public static RequestParam GET_APP_CONFIGS() {
        RequestParam requestParam = new RequestParamImplC(
                "GetAppConfigs");
        return requestParam;
    }

    public static RequestParam GET_FONT_LIST() {
        RequestParam requestParam = new RequestParamImplC(
                "GetFontList");
        return requestParam;
    }

    public static RequestParam GET_OPEN_SCREEN_INFO() {
        RequestParam requestParam = new RequestParamImplC(
                "GetOpenScreenInfo");
        return requestParam;
    }

    public static RequestParam GET_MESSAGE_LIST_C() {
        RequestParam requestParam = new RequestParamImplC(
                "GetMessageList");
        return requestParam;
    }

    public static RequestParam GET_DIALOG_ACTIVITY() {
        RequestParam requestParam = new RequestParamImplC(
                "GetDialogActivity");
        return requestParam;
    }

    public static RequestParam GET_CHAPTER_DISCUSS_COUNT() {
        RequestParam requestParam = new RequestParamImplC(
                "GetChapterDiscussCount");
        return requestParam;
    }

    public static RequestParam GET_BOOKS_BY_REQ_TYPE() {
        RequestParam requestParam = new RequestParamImplC(
                "GetBooksByReqType");
        return requestParam;
    }

    public static RequestParam GET_BOOKS_BY_CATEGORY() {
        RequestParam requestParam = new RequestParamImplC(
                "GetBooksByCategory");
        return requestParam;
    }

    public static RequestParam GET_VIP_BOOKS_BY_CONDITIONS() {
        RequestParam requestParam = new RequestParamImplC(
                "GetVIPBooksByConditions");
        return requestParam;
    }


    public static RequestParam GET_BOOKS_BY_BOOK_TAG() {
        RequestParam requestParam = new RequestParamImplC(
                "GetBooksByBookTag");
        return requestParam;
    }


    public static RequestParam GET_BOOKS_BY_BOOK_TAG_By_FREE() {
        RequestParam requestParam = new RequestParamImplC1(
                "api/Free/GetBooksByBookTag");
        return requestParam;
    }


    public static RequestParam GET_FREE_BOOKS_BY_BOOK_TAG() {
        RequestParam requestParam = new RequestParamImplC1(
                "api/Free/GetFreeBooksByBookTag");
        return requestParam;
    }

    public static RequestParam GET_CONTENT_TAG_BOOKS() {
        RequestParam requestParam = new RequestParamImplC1(
                "api/HomeBook/GetContentTagBooks");
        return requestParam;
    }

    public static RequestParam GET_JINGXUAN_TAG_INFO() {
        RequestParam requestParam = new RequestParamImplC(
                "GetJingXuanTagInfo");
        return requestParam;
    }

    public static RequestParam GET_JINGXUAN_TAG_INFO_S() {
        RequestParam requestParam = new RequestParamImplC1(
                "api/HomeBook/GetTagInfos");
        return requestParam;
    }

    public static RequestParam GET_ADVERT_CONTENT() {
        RequestParam requestParam = new RequestParamImplC1(
                "api/Ament/Content");
        return requestParam;
    }

    public static RequestParam GET_PRIMARY_TITLE() {
        RequestParam requestParam = new RequestParamImplC1(
                "api/HomeBook/GetPrimaryTitle");
        return requestParam;
    }


    public static RequestParam GET_JINGXUAN_TAG_INFO_BY_FREE() {
        RequestParam requestParam = new RequestParamImplC1(
                "api/Free/GetTagInfos");
        return requestParam;
    }


    public static RequestParam GET_BOOK_DETAIL() {
        RequestParam requestParam = new RequestParamImplC(
                "GetBookDetail");
        return requestParam;
    }

    public static RequestParam GET_CHAPTER_PRE_VIEW() {
        RequestParam requestParam = new RequestParamImplC(
                "GetChapterPreview");
        return requestParam;
    }

    public static RequestParam GET_RECOMMEND_BOOKS() {
        RequestParam requestParam = new RequestParamImplC(
                "GetRecommendBooks");
        return requestParam;
    }


    public static RequestParam GET_BOOKS_BY_KEY_WORDS() {
        RequestParam requestParam = new RequestParamImplC(
                "GetBooksByKeyWords");
        return requestParam;
    }

    public static RequestParam GET_BOOK_POST() {
        RequestParam requestParam = new RequestParamImplC(
                "GetBookPost");
        return requestParam;
    }

    public static RequestParam GET_POST_REPLY() {
        RequestParam requestParam = new RequestParamImplC(
                "GetPostReply");
        return requestParam;
    }

    public static RequestParam GET_GOOD_COMMENT_LIST() {
        RequestParam requestParam = new RequestParamImplC(
                "GetGoodCommentList");
        return requestParam;
    }

    public static RequestParam GET_BOOK_COMMENT_LIST() {
        RequestParam requestParam = new RequestParamImplC(
                "GetBookCommentList");
        return requestParam;
    }

    public static RequestParam GET_BOOK_COMMENT_REPLY_LIST() {
        RequestParam requestParam = new RequestParamImplC(
                "GetBookCommentReplyList");
        return requestParam;
    }

    public static RequestParam GET_CATEGORYS() {
        RequestParam requestParam = new RequestParamImplC(
                "GetCategorys");
        return requestParam;
    }

    public static RequestParam GET_BOOK_SERIES_C() {
        // Same action name as GET_BOOK_SERIES_U, but sent through the C class.
        RequestParam requestParam = new RequestParamImplC(
                "GetBookSeries");
        return requestParam;
    }

    public static RequestParam GET_EXCETIONAL_SERIES() {
        RequestParam requestParam = new RequestParamImplC(
                "GetExcetionalSeries");
        return requestParam;
    }

    public static RequestParam GET_SERIES_LIST() {
        RequestParam requestParam = new RequestParamImplC(
                "GetSeriesList");
        return requestParam;
    }

    public static RequestParam GET_USER_HOME_PAGE() {
        RequestParam requestParam = new RequestParamImplU(
                "GetUserHomePage");
        return requestParam;
    }

    public static RequestParam GET_USER_DYNAMICS() {
        RequestParam requestParam = new RequestParamImplU(
                "GetUserDynamics");
        return requestParam;
    }

    public static RequestParam GET_USER_WEEK_READ_TIMES() {
        RequestParam requestParam = new RequestParamImplU(
                "GetWeekReadTimes");
        return requestParam;
    }

    public static RequestParam GET_TIME_EXCHANGE_COUPON() {
        RequestParam requestParam = new RequestParamImplW(
                "TimeExchangeCoupon");
        return requestParam;
    }

    public static RequestParam GET_APP_UPDATE() {
        RequestParam requestParam = new RequestParamImplC(
                "GetAppUpdateRemind");
        return requestParam;
    }

    public static RequestParam GET_BOOK_PROGRESS_LIST() {
        RequestParam requestParam = new RequestParamImplC(
                "GetBookProgressList");
        return requestParam;
    }

    public static RequestParam GET_VIP_ZONE_RANK_LIST() {
        RequestParam requestParam = new RequestParamImplC(
                "GetRankBook");
        return requestParam;
    }

    public static RequestParam EXCHANGE() {
        RequestParam requestParam = new RequestParamImplW(
                "Exchange");
        return requestParam;
    }


    public static RequestParam SYNC_CLOUD_BOOKS() {
        RequestParam requestParam = new RequestParamImplW(
                "SyncCloudBooks");
        return requestParam;
    }

    public static RequestParam GET_CATEGORY() {
        RequestParam requestParam = new RequestParamImplU(
                "GetCategory");
        return requestParam;
    }

    public static RequestParam GET_UPLOAD_BOOK() {
        RequestParam requestParam = new RequestParamImplU(
                "GetUploadBook");
        return requestParam;
    }

    public static RequestParam GET_APP_WIDGET_CONFIG_INFO() {
        RequestParam requestParam = new RequestParamImplC(
                "GetWidgetConfigInfo");
        return requestParam;
    }

    public static RequestParam GET_COLLECTED_BOOK() {
        RequestParam requestParam = new RequestParamImplU(
                "GetCollectedBook");
        return requestParam;
    }

    public static RequestParam GET_FOUND_CONFIGS() {
        RequestParam requestParam = new RequestParamImplC(
                "GetFoundConfigInfo");
        return requestParam;
    }

    /**
     * The method name says grant list, but the literal is "GetExcetionalBook". The string decides
     * what is called.
     */
    public static RequestParam GET_BOOK_GRANT_LIST() {
        RequestParam requestParam = new RequestParamImplC(
                "GetExcetionalBook");
        return requestParam;
    }

    public static RequestParam GET_BALANCE() {
        RequestParam requestParam = new RequestParamImplU(
                "GetBalance");
        return requestParam;
    }

    public static RequestParam GET_TOKEN_FOR_UID() {
        RequestParam requestParam = new RequestParamImplC(
                "GetTokenForUID");
        return requestParam;

    }

    public static RequestParam POST_ADD_POST() {
        RequestParam requestParam = new RequestParamImplW(
                "AddPost");
        return requestParam;
    }

    public static RequestParam POST_ADD_POST_REPLY() {
        RequestParam requestParam = new RequestParamImplW(
                "AddPostReply");
        return requestParam;
    }

    public static RequestParam POST_ADD_BOOK_COMMENT() {
        RequestParam requestParam = new RequestParamImplW(
                "AddComment");
        return requestParam;
    }

    public static RequestParam POST_ADD_POST_COMMENT_REPLY() {
        RequestParam requestParam = new RequestParamImplW(
                "AddCommentReply");
        return requestParam;
    }

    public static RequestParam ADD_OR_REMOVE_MYFAVOURITE() {
        RequestParam requestParam = new RequestParamImplW(
                "AddOrRemoveMyFavourite");
        return requestParam;
    }

    /**
     * This is the U-class version. GET_VERIFY_CODE_POST below reaches the same action through a W2
     * full URL.
     */
    public static RequestParam GET_VERIFY_CODE() {
        RequestParam requestParam = new RequestParamImplU(
                "ApplyVeriCode");
        return requestParam;
    }

    public static RequestParam GET_VERIFY_CODE_POST() {
        // Unlike the other W2 entries, this passes a full absolute URL with host and port. The
        // other W2 entries pass a relative "api/User/..." path. Keep each in its current form when
        // editing.
        RequestParam requestParam = new RequestParamImplW2(
                "https://api.bookservice.example:443/w2/api/User/ApplyVeriCode");
        return requestParam;
    }


    public static RequestParam GET_WECHAT_PUBLIC() {
        RequestParam requestParam = new RequestParamImplU(
                "GetWechatPublic");
        return requestParam;
    }

    public static RequestParam GET_BOOK_JS() {
        RequestParam requestParam = new RequestParamImplC(
                "GetBookJs");
        return requestParam;
    }

    public static RequestParam GET_VIP_CATEGORYS() {
        RequestParam requestParam = new RequestParamImplC(
                "GetVIPSearchCondition");
        return requestParam;
    }

    public static RequestParam GET_VIP_CATEGORY_BOOK_LIST() {
        RequestParam requestParam = new RequestParamImplC(
                "GetBooksByVIPConditons");
        return requestParam;
    }

    public static RequestParam GET_RECOMMEND_CONTENT() {
        RequestParam requestParam = new RequestParamImplC(
                "GetRecommendContent");
        return requestParam;
    }


    public static RequestParam GET_SIGN_FIXED_ENTRANCE() {
        RequestParam requestParam = new RequestParamImplC(
                "GetSignFixedEntrance");
        return requestParam;
    }

    public static RequestParam GET_SIGN_INTER_FACE_CARDS() {
        RequestParam requestParam = new RequestParamImplC(
                "GetSignInterfaceCards");
        return requestParam;
    }

    public static RequestParam GET_VIP_LEVEL() {
        RequestParam requestParam = new RequestParamImplC(
                "GetVipLevel");
        return requestParam;
    }

    public static RequestParam GET_BOOK_STACK_CATEGORY() {
        RequestParam requestParam = new RequestParamImplC2(
                "api/BookStacks/GetBookStackCategory");
        return requestParam;
    }

    public static RequestParam GET_REC_BOOKS_BY_DATE() {
        RequestParam requestParam = new RequestParamImplC2(
                "api/BookShelf/GetRecBooksByDate");
        return requestParam;
    }

    public static RequestParam GET_WELFARE_CONFIGS() {
        RequestParam requestParam = new RequestParamImplC2(
                "api/Welfare/GetWelfareConfigs");
        return requestParam;
    }

    /**
     * The TAKE_* entries all use W2 with relative "api/User/..." paths.
     */
    public static RequestParam TAKE_FIRST_GIFT() {
        RequestParam requestParam = new RequestParamImplW2(
                "api/User/TakeFirstGift");
        return requestParam;
    }

    public static RequestParam TAKE_FIRST_RECHARGE() {
        RequestParam requestParam = new RequestParamImplW2(
                "api/User/TakeFirstRecharge");
        return requestParam;
    }

    public static RequestParam TAKE_READ_TIMES() {
        RequestParam requestParam = new RequestParamImplW2(
                "api/User/TakeReadTimes");
        return requestParam;
    }

    public static RequestParam TAKE_NEW_USER_FREE() {
        RequestParam requestParam = new RequestParamImplW2(
                "api/User/TakeNewUserFree");
        return requestParam;
    }

    public static RequestParam GET_WELFARE_CARDS() {
        RequestParam requestParam = new RequestParamImplC2(
                "api/Welfare/GetWelfareCards");
        return requestParam;
    }

    public static RequestParam GET_BOOK_TAIL_RECOMMEND() {
        RequestParam requestParam = new RequestParamImplC2(
                "api/BookTailRecommend/GetBookTailRecommend");
        return requestParam;
    }


    public static RequestParam GET_BOOK_TAIL_RECOMMEND_MORE() {
        RequestParam requestParam = new RequestParamImplC2(
                "api/BookTailRecommend/GetMoreBooks");
        return requestParam;
    }

    public static RequestParam GET_SEARCH_HOT_WORDS() {
        RequestParam requestParam = new RequestParamImplC2(
                "api/SearchHotWords/GetSearchHotWords");
        return requestParam;
    }

    public static RequestParam GET_RECOMMEND_HOT_WORDS() {
        RequestParam requestParam = new RequestParamImplC2(
                "api/SearchHotWords/GetRecommendHotWords");
        return requestParam;
    }

    /**
     * Some C2 paths begin with "/" and most do not. Joining them to the prefix may give a doubled
     * slash, so match the neighbouring entry's form when adding routes.
     */
    public static RequestParam GET_SERIES_LIST2() {
        RequestParam requestParam = new RequestParamImplC2(
                "/api/BookSeries/GetSeriesList");
        return requestParam;
    }

    public static RequestParam GET_TAGS_BY_PAGE() {
        RequestParam requestParam = new RequestParamImplC2(
                "/api/SearchTag/GetTags");
        return requestParam;
    }

    public static RequestParam GET_HOBBY_RECOMMEND_BOOKS() {
        RequestParam requestParam = new RequestParamImplC2(
                "api/Book/GetRecommendBooks");
        return requestParam;
    }

    public static RequestParam GET_USER_UN_READ_MSG_COUNT() {
        RequestParam requestParam = new RequestParamImplC2(
                "api/Community/UserUnReadMsgCount");
        return requestParam;
    }

    public static RequestParam GET_SEARCH_DEFAULT_WORDS() {
        RequestParam requestParam = new RequestParamImplC2(
                "api/SearchDefaultWords/GetSearchDefaultWords");
        return requestParam;
    }

    public static RequestParam GET_SEARCH_LENOVO() {
        RequestParam requestParam = new RequestParamImplC2(
                "api/SearchLenovo/GetSearchLenovo");
        return requestParam;
    }

    public static RequestParam GET_BOOK_AUTHOR_INFO() {
        RequestParam requestParam = new RequestParamImplC2(
                "api/BookAuthor/GetBookAuthorInfo");
        return requestParam;
    }
    public static RequestParam GET_PREFERENTIAL_CARDS() {
        RequestParam requestParam = new RequestParamImplC2(
                "api/PreferentialRecommend/GetPreferentialCards");
        return requestParam;
    }

    public static RequestParam GET_RICH_CONFIG_INFO() {
        RequestParam requestParam = new RequestParamImplC1(
                "api/Found/GetRichConfigInfo");
        return requestParam;
    }

    public static RequestParam GET_SIGN_DETAIL_NEW() {
        RequestParam requestParam = new RequestParamImplC1(
                "api/Sign/GetSignDetail");
        return requestParam;
    }


    public static RequestParam GET_BOOK_FREE() {
        RequestParam requestParam = new RequestParamImplC2(
                "api/Book/GetBookFree");
        return requestParam;
    }

    public static RequestParam GET_INVITATION_FRIEND_CONFIG(){
        // This returns the C1 object directly, with no local variable.
        return new RequestParamImplC1("api/Free/GetConfigInfo");
    }

    public static RequestParam CREATE_INVITATION_CODE(){
        // This anonymous W subclass replaces the prefix with PREFIX_URL_1() plus "/w/". The path
        // given here starts with "/", so the joined URL has "//api". Only this request uses that
        // prefix.
        return new RequestParamImplW("/api/Invitation/Create"){
            @Override
            public String getPrefixUrl() {
                return PREFIX_URL_1()+"/w/";
            }
        };
    }

    public static RequestParam GET_COMMUNITY_HP_TOP(){
        RequestParamImplC1 rp=new RequestParamImplC1("api/Community/Index");
        return rp;
    }

    public static RequestParam GET_COMMUNITY_HP_POST(){
        RequestParamImplC1 rp=new RequestParamImplC1("api/Community/PageAllPosts");
        return rp;
    }

    /**
     * The C3 entries from here down all turn on JWT. Dropping setUseJWT(true) changes how the
     * request is built.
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
    public static RequestParam APPRENTICE(){

        return new RequestParamImplC3("api/Bean/Apprentice").setUseJWT(true);
    }

    public static RequestParam IS_RECEIVE(){

        return new RequestParamImplC3("api/User/IsReceive").setUseJWT(true);
    }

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

    public static RequestParam CREATE_APP_WAP_ORDER(){
        // W3 takes an absolute URL on a separate host. The given string is the whole address.
        return new RequestParamImplW3("https://pay.bookservice.example/api/Order/CreateAppWapOrder");
    }
}
