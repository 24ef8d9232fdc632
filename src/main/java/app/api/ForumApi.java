/*
 * Wraps the server's forum, book comment, praise and category endpoints as blocking calls that
 * either return parsed data or throw. Two request paths coexist. The older path builds a URL from
 * apiRoot, fetches raw text with getWithParams or post2, parses it with Gson into Result and
 * returns getReturnJSON. The newer path takes a RequestParam from RequestParamManager, calls
 * request with a Gson Type, runs checkResponse and returns getData. The class holds no state
 * besides the shared URL root and two cached Type objects.
 */
package app.api;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.enums.ACTION_TYPE;
import com.pelverix.enums.SortOrder;
import com.pelverix.exception.ServerException;
import com.pelverix.model.BigCategory;
import com.pelverix.model.BookClub;
import com.pelverix.model.BookComment;
import com.pelverix.model.BookCommentNew;
import com.pelverix.model.BookItemResult;
import com.pelverix.model.BookPost;
import com.pelverix.model.BookPostReply;
import com.pelverix.model.BookStackCategories;
import com.pelverix.model.BookStackResult;
import com.pelverix.model.BookUserReply;
import com.pelverix.model.CategoryResult;
import com.pelverix.model.CommentReplyNew;
import com.pelverix.model.Praise;
import com.pelverix.model.RequestParam;
import com.pelverix.model.RequestParamManager;
import com.pelverix.model.ResponseModel;
import com.pelverix.model.Result;
import com.pelverix.model.SmallCategory;
import com.pelverix.model.resp.VIPCategory;
import com.pelverix.task.pv.AddDGTask;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumApi extends ApiClient
{
    /**
     * Computed once when the class loads, so every instance and call uses the host getApiHost
     * returned at that moment. Paths are appended directly, so "Comment/TotalCount" gives
     * ".../Api/Comment/TotalCount".
     */
    private final static String apiRoot = getApiHost() + "/Api/";

    /**
     * Fetches per-key totals with no query parameters, through the older fetch, check and parse
     * sequence that the list getters below repeat.
     */
    public HashMap<String, Integer> getCommentTotalCount() throws Exception
    {
        String paramUrl = apiRoot + "Comment/TotalCount";
        // Takes the text after the last slash as the label for errors; ".../Comment/TotalCount"
        // gives "TotalCount".
        String apiName=paramUrl.substring(paramUrl.lastIndexOf("/")+1);
        String respStr=null;
        // Any failure from the HTTP call, whatever its type, is rethrown as ServerException
        // carrying the endpoint label and the cause.
        try {
            respStr= getWithParams(paramUrl,null,String.class);
        } catch (Exception e) {
            throw  new ServerException(apiName,e);
        }
        // A null or empty body is reported as a server error and never reaches Gson.
        if(StringUtil.isEmpty(respStr)){
            throw  new ServerException(apiName,"respStr is empty");
        }
        // The anonymous TypeToken subclass keeps the generic arguments, which Gson needs because
        // erasure alone would leave only Result.
        Type type=new TypeToken<Result<HashMap<String, Integer>>>(){}.getType();
        Result<HashMap<String,Integer>> listResult=null;
        // Malformed JSON is swallowed here and folded into the null case below. Callers therefore
        // see one "data convert exception" both for a parse failure and for a body that
        // deserializes to null.
        try{
            listResult= GsonUtil.getGson().fromJson(respStr,type);
        }catch (Exception e){
            listResult=null;
        }
        if(listResult==null){
            throw  new ServerException(apiName,"data convert exception");
        }
        // Returns whatever map Gson read into returnJSON. The Result status is not examined on
        // this endpoint, unlike the two praise calls.
        return listResult.getReturnJSON();
    }

    /**
     * Built once per instance and reused on every getCommentCountList call, so the generic type is
     * not rebuilt each time.
     */
    private final Type bookClubListType=new TypeToken<Result<List<BookClub>>>(){}.getType();
    /**
     * Sends both values as query parameters. bookIds goes through as one string, so how several
     * ids are joined is up to the caller.
     */
    public  List<BookClub> getCommentCountList(String userId,String bookIds) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("bookIds",bookIds );
        String paramUrl = apiRoot + "Comment/CommentCountList";
        String apiName=paramUrl.substring(paramUrl.lastIndexOf("/")+1);
        String respStr=null;
        try {
            respStr= getWithParams(paramUrl,params,String.class);
        } catch (Exception e) {
            throw  new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(respStr)){
            throw  new ServerException(apiName,"respStr is empty");
        }
        Result<List<BookClub>> listResult=null;
        try{
            listResult= GsonUtil.getGson().fromJson(respStr,bookClubListType);
        }catch (Exception e){
            listResult=null;
        }
        if(listResult==null){
            throw  new ServerException(apiName,"data convert exception");
        }
        return listResult.getReturnJSON();
    }

    /**
     * Shared by getCommentList, getGoodCommentList and getUserComments, which all parse the same
     * Result wrapper around a BookComment list.
     */
    private final Type bookCommentListType=new TypeToken<Result<List<BookComment>>>(){}.getType();

    /**
     * Pages through comments ten at a time. The argument named bookClubId is sent under the key
     * bookId, and order and page go as decimal strings.
     */
    public List<BookComment> getCommentList(String bookClubId,int order,int page) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId",bookClubId);
        params.put("order",String.valueOf(order));
        params.put("page",String.valueOf(page));
        // Page size is fixed at 10 here and in getGoodCommentList and getUserComments.
        params.put("pageSize", "10");
        String paramUrl = apiRoot + "Comment/CommentList";
        String apiName=paramUrl.substring(paramUrl.lastIndexOf("/")+1);
        String respStr=null;
        try {
            respStr= getWithParams(paramUrl,params,String.class);
        } catch (Exception e) {
            throw  new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(respStr)){
            throw  new ServerException(apiName,"respStr is empty");
        }
        Result<List<BookComment>> listResult=null;
        try{
            listResult= GsonUtil.getGson().fromJson(respStr,bookCommentListType);
        }catch (Exception e){
            listResult=null;
        }
        if(listResult==null){
            throw  new ServerException(apiName,"data convert exception");
        }
        return listResult.getReturnJSON();
    }

    /**
     * Creates a post whose only field is Intro. The method never returns false, so true means
     * checkResponse returned without throwing.
     */
    public boolean addPost(String body)throws  Exception{
        RequestParam param = RequestParamManager.POST_ADD_POST();
        Map<String, Object> params = new HashMap<>();
        params.put("Intro", body);
        String paramUrl=param.getUrl();
        String apiName=paramUrl.substring(paramUrl.lastIndexOf("/")+1);
        ResponseModel<String> responseModel=null;
        try {
            // Only request failures are wrapped in ServerException; whatever checkResponse throws
            // below propagates unchanged.
            responseModel = request(param, params, new TypeToken<ResponseModel<String>>() {}.getType());
        } catch (Exception e) {
            throw new ServerException(apiName,e);
        }
        checkResponse(responseModel,param);
        return true;
    }

    /**
     * Same flow as addPost, with PostId and ReplyId sent alongside Intro.
     */
    public boolean addPostReply(String postId,String replyId,  String body)throws  Exception{
        RequestParam param = RequestParamManager.POST_ADD_POST_REPLY();
        Map<String, Object> params = new HashMap<>();
        params.put("PostId", postId);
        params.put("ReplyId", replyId);
        params.put("Intro", body);
        String paramUrl=param.getUrl();
        String apiName=paramUrl.substring(paramUrl.lastIndexOf("/")+1);
        ResponseModel<String> responseModel=null;
        try {
            responseModel = request(param, params, new TypeToken<ResponseModel<String>>() {}.getType());
        } catch (Exception e) {
            throw new ServerException(apiName,e);
        }
        checkResponse(responseModel,param);
        return true;
    }

    /**
     * Praises a post on the older path, but as a POST through post2. It starts from the
     * ApiClient.getCommonParams map and adds UserId and PostId to it.
     */
    public boolean praisePost(String userId, String postId) throws Exception {
        Map<String, String> params = ApiClient.getCommonParams();
        params.put("UserId", userId);
        params.put("PostId", postId);
        String paramUrl = apiRoot + "Forum/PraisePost";
        String apiName=paramUrl.substring(paramUrl.lastIndexOf("/")+1);
        String respStr=null;
        try {
            respStr= post2(paramUrl,params,String.class);
        } catch (Exception e) {
            throw  new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(respStr)){
            throw  new ServerException(apiName,"respStr is empty");
        }
        Result<String> listResult=null;
        try{
            listResult= GsonUtil.getGson().fromJson(respStr,new TypeToken<Result<String>>(){}.getType());
        }catch (Exception e){
            listResult=null;
        }
        if(listResult==null){
            throw  new ServerException(apiName,"data convert exception");
        }
        // Parsing is not enough here: the status, after StringUtil.replaceTrim_R_N, must equal
        // "1". Any other value throws ServerException carrying the server's message.
        if(!"1".equals(StringUtil.replaceTrim_R_N(listResult.getStatus()))){
            throw  new ServerException(apiName,listResult.getMessage());
        }
        return true;
    }

    /**
     * Mirrors praisePost for comments: the same common parameters, POST through post2 and status
     * "1" check, with CommentId in place of PostId.
     */
    public boolean praiseComment(String userId, String commentId) throws Exception {
        Map<String, String> params = ApiClient.getCommonParams();
        params.put("UserId", userId);
        params.put("CommentId", commentId);
        String paramUrl = apiRoot + "Comment/PraiseComment";
        String apiName=paramUrl.substring(paramUrl.lastIndexOf("/")+1);
        String respStr=null;
        try {
            respStr= post2(paramUrl,params,String.class);
        } catch (Exception e) {
            throw  new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(respStr)){
            throw  new ServerException(apiName,"respStr is empty");
        }
        Result<String> listResult=null;
        try{
            listResult= GsonUtil.getGson().fromJson(respStr,new TypeToken<Result<String>>(){}.getType());
        }catch (Exception e){
            listResult=null;
        }
        if(listResult==null){
            throw  new ServerException(apiName,"data convert exception");
        }
        if(!"1".equals(StringUtil.replaceTrim_R_N(listResult.getStatus()))){
            throw  new ServerException(apiName,listResult.getMessage());
        }
        return true;
    }

    /**
     * Sends CommentId, ReplyId and Intro through the RequestParam path and returns true once
     * checkResponse passes.
     */
    public boolean addCommentReply( String commentId,String replyId, String body)throws  Exception{
        RequestParam param = RequestParamManager.POST_ADD_POST_COMMENT_REPLY();
        Map<String, Object> params = new HashMap<>();
        params.put("CommentId", commentId);
        params.put("ReplyId", replyId);
        params.put("Intro", body);
        String paramUrl=param.getUrl();
        String apiName=paramUrl.substring(paramUrl.lastIndexOf("/")+1);
        ResponseModel<String> responseModel=null;
        try {
            responseModel = request(param, params, new TypeToken<ResponseModel<String>>() {}.getType());
        } catch (Exception e) {
            throw new ServerException(apiName,e);
        }
        checkResponse(responseModel,param);
        return true;
    }

    /**
     * Creates a book review and returns the new comment's id, read from the response data map
     * under "id". It returns null if that lookup fails for any reason.
     */
    public String addBookComment(String bookId, String title, String intro, int point) throws Exception {
        // Submitted before the request is even built, so this AddDGTask submission happens even
        // when the request below throws.
        AddDGTask.submit(bookId, ACTION_TYPE.Comment,null);
        RequestParam param = RequestParamManager.POST_ADD_BOOK_COMMENT();
        Map<String, Object> params = new HashMap<>();
        params.put("BookId", bookId);
        params.put("Title", title);
        params.put("Intro", intro);
        params.put("Point", point);
        String paramUrl=param.getUrl();
        // No +1 is applied here, so the label keeps its leading slash: a URL ending "/Name" gives
        // "/Name".
        String apiName=paramUrl.substring(paramUrl.lastIndexOf("/"));
        ResponseModel<Map<String,String>> responseModel=null;
        try {
            responseModel = request(param, params, new TypeToken<ResponseModel<Map<String,String>>>() {}.getType());
        } catch (Exception e) {
            throw new ServerException(apiName,e);
        }
        // A null model is rejected with a ServerException before checkResponse sees it.
        if(responseModel==null){
            throw new ServerException(apiName,"data convert exception");
        }
        checkResponse(responseModel,param);
        String commentId=null;
        // Any exception from getData or get, for example a null data map, is absorbed and yields a
        // null id instead of failing the call.
        try{
            commentId=responseModel.getData().get("id");
        }catch (Exception e){
            commentId=null;
        }
        return commentId;
    }

    /**
     * Lists good comments across all books, ten per page, parsed with the shared BookComment list
     * type.
     */
    public List<BookComment> getGoodCommentList(int page) throws Exception{
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page",String.valueOf(page));
        params.put("pageSize", "10");
        String paramUrl = apiRoot + "Comment/GoodCommentList";
        String apiName=paramUrl.substring(paramUrl.lastIndexOf("/")+1);
        String respStr=null;
        try {
            respStr= getWithParams(paramUrl,params,String.class);
        } catch (Exception e) {
            throw  new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(respStr)){
            throw  new ServerException(apiName,"respStr is empty");
        }
        Result<List<BookComment>> listResult=null;
        try{
            listResult= GsonUtil.getGson().fromJson(respStr,bookCommentListType);
        }catch (Exception e){
            listResult=null;
        }
        if(listResult==null){
            throw  new ServerException(apiName,"data convert exception");
        }
        return listResult.getReturnJSON();
    }

    /**
     * isReply selects the endpoint: true uses FindReplyComment and false uses FindCommentByUserId.
     * Parameters and parsing are the same for both, and apiName follows whichever path was chosen.
     */
    public List<BookComment> getUserComments(String userId,int page,boolean isReply) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("page",String.valueOf(page));
        params.put("pageSize", "10");
        String paramUrl=null;
        if(isReply){
            paramUrl= apiRoot + "Comment/FindReplyComment";
        }else {
            paramUrl = apiRoot + "Comment/FindCommentByUserId";
        }
        String apiName=paramUrl.substring(paramUrl.lastIndexOf("/")+1);
        String respStr=null;
        try {
            respStr= getWithParams(paramUrl,params,String.class);
        } catch (Exception e) {
            throw  new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(respStr)){
            throw  new ServerException(apiName,"respStr is empty");
        }
        Result<List<BookComment>> listResult=null;
        try{
            listResult= GsonUtil.getGson().fromJson(respStr,bookCommentListType);
        }catch (Exception e){
            listResult=null;
        }
        if(listResult==null){
            throw  new ServerException(apiName,"data convert exception");
        }
        return listResult.getReturnJSON();
    }

    /**
     * Always asks for page 1 and sends no pageSize, so only what the server returns for that first
     * page is reachable.
     */
    public List<Praise> getPostPraises(String postId) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("postId", postId);
        params.put("page","1");
        String paramUrl = apiRoot + "Forum/FindPostPraises";
        String apiName=paramUrl.substring(paramUrl.lastIndexOf("/")+1);
        String respStr=null;
        try {
            respStr= getWithParams(paramUrl,params,String.class);
        } catch (Exception e) {
            throw  new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(respStr)){
            throw  new ServerException(apiName,"respStr is empty");
        }
        Result<List<Praise>> listResult=null;
        try{
            listResult= GsonUtil.getGson().fromJson(respStr,new TypeToken<Result<List<Praise>>>(){}.getType());
        }catch (Exception e){
            listResult=null;
        }
        if(listResult==null){
            throw  new ServerException(apiName,"data convert exception");
        }
        return listResult.getReturnJSON();
    }

    /**
     * Same as getPostPraises, but keyed by commentId against the Comment endpoint.
     */
    public List<Praise> getCommentPraises(String commentId) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commentId", commentId);
        params.put("page","1");
        String paramUrl = apiRoot + "Comment/FindCommentPraises";
        String apiName=paramUrl.substring(paramUrl.lastIndexOf("/")+1);
        String respStr=null;
        try {
            respStr= getWithParams(paramUrl,params,String.class);
        } catch (Exception e) {
            throw  new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(respStr)){
            throw  new ServerException(apiName,"respStr is empty");
        }
        Result<List<Praise>> listResult=null;
        try{
            listResult= GsonUtil.getGson().fromJson(respStr,new TypeToken<Result<List<Praise>>>(){}.getType());
        }catch (Exception e){
            listResult=null;
        }
        if(listResult==null){
            throw  new ServerException(apiName,"data convert exception");
        }
        return listResult.getReturnJSON();
    }

    /**
     * Fetches forty posts per page in the order given by the SortOrder's getOrder value. action
     * must not be null, since getOrder is called on it directly.
     */
    public BookPost getBookPost(SortOrder action, int page) throws Exception{
        Map<String, Object> params = new HashMap<>();
        params.put("OrderType", action.getOrder());
        params.put("PageIndex", page);
        params.put("PageSize", 40);
        RequestParam param = RequestParamManager.GET_BOOK_POST();
        Type type=new TypeToken<ResponseModel<BookPost>>(){}.getType();
        ResponseModel<BookPost> responseModel=null;
        try {
            responseModel = request(param, params,type);
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel,param);
        return responseModel.getData();
    }

    /**
     * Forty replies per page for one post. Unlike the neighbouring getters, it checks for a null
     * model itself before checkResponse.
     */
    public BookPostReply getPostReply(String postId, int page) throws Exception{
        Map<String, Object> params = new HashMap<>();
        params.put("PostId", postId);
        params.put("PageIndex", page);
        params.put("PageSize", 40);
        RequestParam param = RequestParamManager.GET_POST_REPLY();
        String paramUrl=param.getUrl();
        Type type=new TypeToken<ResponseModel<BookPostReply>>(){}.getType();
        String apiName=paramUrl.substring(paramUrl.lastIndexOf("/")+1);
        ResponseModel<BookPostReply> responseModel=null;
        try {
            responseModel = request(param, params,type);
        } catch (Exception e) {
            throw e;
        }
        if(responseModel==null){
            // The label and the text are joined with no separator: a label "Reply" gives
            // "Replyresult is null".
            throw new Exception(apiName+"result is null");
        }
        checkResponse(responseModel,param);
        return responseModel.getData();
    }

    /**
     * Lists good comments on the newer path, forty per page. It parses into BookCommentNew, where
     * getGoodCommentList returns a plain list.
     */
    public BookCommentNew getGoodComments(int page) throws Exception{
        Map<String, Object> params = new HashMap<>();
        params.put("PageIndex", page);
        params.put("PageSize", 40);
        RequestParam param = RequestParamManager.GET_GOOD_COMMENT_LIST();
        Type type=new TypeToken<ResponseModel<BookCommentNew>>(){}.getType();
        ResponseModel<BookCommentNew> responseModel=null;
        try {
            responseModel = request(param, params,type);
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel,param);
        return responseModel.getData();
    }

    /**
     * One book's comments, forty per page, in the order given by order.getOrder(); order must not
     * be null.
     */
    public BookCommentNew getBookComments(String bookId, SortOrder order, int page) throws Exception{
        Map<String, Object> params = new HashMap<>();
        params.put("BookId", bookId);
        params.put("Order", order.getOrder());
        params.put("PageIndex", page);
        params.put("PageSize", 40);
        RequestParam param = RequestParamManager.GET_BOOK_COMMENT_LIST();
        Type type=new TypeToken<ResponseModel<BookCommentNew>>(){}.getType();
        ResponseModel<BookCommentNew> responseModel=null;
        try {
            responseModel = request(param, params,type);
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel,param);
        return responseModel.getData();
    }

    /**
     * Replies under one comment, forty per page, returned as CommentReplyNew.
     */
    public CommentReplyNew getCommentReplies(String commentId, int page) throws Exception{
        Map<String, Object> params = new HashMap<>();
        params.put("CommentId", commentId);
        params.put("PageIndex", page);
        params.put("PageSize", 40);
        RequestParam param = RequestParamManager.GET_BOOK_COMMENT_REPLY_LIST();
        String paramUrl=param.getUrl();
        Type type=new TypeToken<ResponseModel<CommentReplyNew>>(){}.getType();
        ResponseModel<CommentReplyNew> responseModel=null;
        try {
            responseModel = request(param, params,type);
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel,param);
        return responseModel.getData();
    }

    /**
     * Sends no parameters and unwraps CategoryResult to its results list. A null data object
     * throws a plain Exception whose message is the label joined to "data is null".
     */
    public List<BigCategory> getBigCategories() throws Exception{
        RequestParam param = RequestParamManager.GET_CATEGORYS();
        String paramUrl=param.getUrl();
        Type type=new TypeToken<ResponseModel<CategoryResult>>(){}.getType();
        String apiName=paramUrl.substring(paramUrl.lastIndexOf("/")+1);
        ResponseModel<CategoryResult> responseModel=null;
        try {
            responseModel = request(param, null,type);
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel,param);
        CategoryResult result= responseModel.getData();
        if(result==null){
            throw  new Exception(apiName+"data is null");
        }
        return  result.getResults();
    }

    /**
     * Unwraps BookStackResult the same way as getBigCategories. When data is null, the error
     * message names this method instead of a URL label.
     */
    public List<BookStackCategories> getBookStackCategories() throws Exception{
        RequestParam param = RequestParamManager.GET_BOOK_STACK_CATEGORY();
        Type type=new TypeToken<ResponseModel<BookStackResult>>(){}.getType();
        ResponseModel<BookStackResult> responseModel=null;
        try {
            responseModel = request(param, null,type);
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel,param);
        BookStackResult result= responseModel.getData();
        if(result==null){
            throw  new Exception("getBookStackCategories data is null");
        }
        return  result.getBookStackCategories();
    }

    /**
     * getData() is dereferenced directly here, so a null data object surfaces as
     * NullPointerException.
     */
    public  List<SmallCategory> getVipCategories(int bigTagType)throws  Exception{
        RequestParam param = RequestParamManager.GET_VIP_CATEGORYS();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("BigTagType", bigTagType);
        Type type=new TypeToken<ResponseModel<VIPCategory>>(){}.getType();
        ResponseModel<VIPCategory> responseModel=null;
        try {
            responseModel = request(param, params,type);
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel,param);
        return  responseModel.getData().getCategroys();
    }

    /**
     * Comments issued by the current caller, forty per page, using only paging parameters.
     */
    public BookCommentNew getMyIssuedComments(int page) throws Exception{
        Map<String, Object> params = new HashMap<>();
        params.put("PageIndex", page);
        params.put("PageSize", 40);
        RequestParam param = RequestParamManager.GET_MY_ISSUE_BOOK_COMMENT();
        String paramUrl=param.getUrl();
        Type type=new TypeToken<ResponseModel<BookCommentNew>>(){}.getType();
        ResponseModel<BookCommentNew> responseModel=null;
        try {
            responseModel = request(param, params,type);
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel,param);
        return responseModel.getData();
    }

    /**
     * Reads BookUserReply and converts it to BookCommentNew, so replies come back in the same type
     * as comment lists.
     */
    public BookCommentNew getMyReplies(int page) throws Exception{
        Map<String, Object> params = new HashMap<>();
        params.put("PageIndex", page);
        params.put("PageSize", 40);
        RequestParam param = RequestParamManager.GET_MY_REPLY_BOOK_COMMENT();
        String paramUrl=param.getUrl();
        Type type=new TypeToken<ResponseModel<BookUserReply>>(){}.getType();
        // The label comes from extractFileName here, not from the substring expression the other
        // methods use.
        String apiName=extractFileName(paramUrl);
        ResponseModel<BookUserReply> responseModel=null;
        try {
            responseModel = request(param, params,type);
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel,param);
        BookUserReply result= responseModel.getData();
        if(result==null){
            throw  new Exception(apiName+"data is null");
        }
        // Only the end flag and the comments list are set on the new object: end is copied and the
        // replies become the comments. Every other field keeps its default.
        BookCommentNew bcn=new BookCommentNew();
        bcn.setEnd(result.isEnd());
        bcn.setComments(result.getReplies());
        return  bcn;
    }

    /**
     * All filters are sent as given. PageSize is put as the string "50" while the other numbers
     * are Integers, and fifty is larger than the forty used elsewhere.
     */
    public BookItemResult getVipCategoryBooks(String categoryId, int writingStatus, int order, int bigTagType, int page) throws Exception{
        RequestParam param = RequestParamManager.GET_VIP_CATEGORY_BOOK_LIST();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("CategoryId", categoryId);
        params.put("WritingStatus", writingStatus);
        params.put("Order", order);
        params.put("BigTagType", bigTagType);
        params.put("PageIndex", page);
        params.put("PageSize", "50");
        Type type=new TypeToken<ResponseModel<BookItemResult>>(){}.getType();
        ResponseModel<BookItemResult> responseModel=null;
        try {
            responseModel = request(param, params,type);
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel,param);
        return responseModel.getData();
    }

    /**
     * Reads data.count. Unboxing the Integer to int means a missing count key throws
     * NullPointerException, and a null data map fails the same way on get.
     */
    public int getUnreadMsgCount() throws Exception{
        RequestParam param = RequestParamManager.GET_USER_UN_READ_MSG_COUNT();
        ResponseModel<Map<String, Integer>> responseModel=null;
        try {
            responseModel = request(param, null, new TypeToken<ResponseModel<Map<String, Integer>>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResponse(responseModel,param);
        Map<String,Integer> temp=responseModel.getData();
        return temp.get("count");
    }
}
