/*
 * Retrofit declaration of the Qsirch HTTP calls, each returning an RxJava Observable that sends
 * the request when subscribed. Most methods take the whole request URL through @Url, built from
 * QsirchStation's host helpers and QsirchHttpRequestConfig's templates. Wrapping bodies in
 * Response lets callers read status codes for non-2xx replies instead of receiving errors.
 */
package com.zendavel.qsirch.rest.interfaces;

import com.zendavel.qsirch.models.About;
import com.zendavel.qsirch.models.BaseResponse;
import com.zendavel.qsirch.models.DeleteHistory;
import com.zendavel.qsirch.models.DirectoryContentModel;
import com.zendavel.qsirch.models.ExcludedDirectoryContentModel;
import com.zendavel.qsirch.models.FilterRequest;
import com.zendavel.qsirch.models.HistoryResult;
import com.zendavel.qsirch.models.IndexResponse;
import com.zendavel.qsirch.models.Profile;
import com.zendavel.qsirch.models.SearchResult;
import com.zendavel.qsirch.models.SearchToolResult;
import com.zendavel.qsirch.models.SuggestionResponse;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

public interface IQsirchStation {

    @GET
    Observable<Response<Profile>> getProfile(@Url String url) throws Exception;

    @GET
    Observable<Response<About>> getAbout(@Url String url) throws Exception;

    @GET
    Observable<Response<DirectoryContentModel>> listDirectories(@Url String url) throws Exception;

    @GET
    Observable<Response<ExcludedDirectoryContentModel>> listExcludedDirectories(@Url String url) throws Exception;

    @GET
    Observable<Response<IndexResponse>> getIndexing(@Url String url) throws Exception;

    @GET
    Observable<Response<SearchResult>> getSearchResult(@Url String url) throws Exception;

    /**
     * This call emits the parsed body directly, so a non-2xx reply reaches the subscriber as an
     * error rather than as a Response.
     */
    @GET
    Observable<SuggestionResponse> getSearchSuggestionResult(@Url String url) throws Exception;

    @GET
    Observable<Response<HistoryResult>> getHistoryResult(@Url String url) throws Exception;

    @POST
    Observable<Response<SearchResult>> getSearchResultWithFilters(@Url String url, @Body FilterRequest filterRequest) throws Exception;

    @HTTP(method = "DELETE", path = "/histories", hasBody = true)
    Observable<Response<BaseResponse>> deleteHistory(@Body DeleteHistory deleteHistory) throws Exception;

    @GET
    Observable<Response<ResponseBody>> listLocalization(@Url String url) throws Exception;

    @GET
    Observable<Response<SearchToolResult>> getSearchToolsResult(@Url String url) throws Exception;
}
