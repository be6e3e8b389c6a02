/*
 * Request URLs come from url(), which joins the carrier's base url with a ClientConfig path and,
 * for authorized calls, adds the token that AuthTokenRepository reads. call() enqueues a request
 * and turns the body into the requested type with Gson. login stores the token through TokenStore,
 * so url() calls made after login carry that token, and logout removes it. requestCredentials also
 * records the last credentials, which getCredentials returns.
 */
package app.vpn.client.api.http;

import android.content.Context;

import app.vpn.client.AuthTokenRepository;
import app.vpn.client.TokenStore;
import app.vpn.client.api.ApiCallback;
import app.vpn.client.api.ApiClient;
import app.vpn.client.api.ApiResponse;
import app.vpn.client.api.ApiService;
import app.vpn.client.api.ClientConfig;
import app.vpn.client.api.LoginCredentials;
import app.vpn.client.api.LogoutListener;
import app.vpn.client.api.SessionStorageFactory;
import app.vpn.client.api.model.ConfigResult;
import app.vpn.client.api.request.ApiRequest;
import app.vpn.client.storage.LocalStorage;

import com.anchorfree.hydrasdk.api.ClientInfo;
import com.anchorfree.hydrasdk.api.response.AvailableCountries;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.api.response.RemainingTraffic;
import com.anchorfree.hydrasdk.api.response.User;
import com.anchorfree.hydrasdk.exceptions.ApiException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The carrier's session calls over HTTP (OkHttp, JSON). Authenticated calls send the stored
 * access token as the access_token query parameter. Callbacks run on OkHttp's thread: a non-2xx
 * answer is ApiException(code, result), a transport failure ApiException(IOException).
 */
public class HttpSessionClient implements ApiService {
    public final ApiClient apiClient;
    public final ClientConfig clientConfig;
    public final ClientInfo clientInfo;
    /**
     * url() reads the token each time it builds a URL, so a token saved by login shows up on the
     * next URL built.
     */
    public final AuthTokenRepository tokenRepository;
    public final TokenStore tokenStore;
    public final String deviceId;
    public final String sdkVersion;
    public final boolean idfaEnabled;
    public final Gson gson = new Gson();
    /**
     * The last credentials the backend gave.
     */
    public volatile Credentials credentials;

    public HttpSessionClient(ApiClient apiClient, ClientConfig clientConfig, ClientInfo clientInfo,
                             AuthTokenRepository tokenRepository, TokenStore tokenStore,
                             String deviceId, String sdkVersion, boolean idfaEnabled) {
        this.apiClient = apiClient;
        this.clientConfig = clientConfig;
        this.clientInfo = clientInfo;
        this.tokenRepository = tokenRepository;
        this.tokenStore = tokenStore;
        this.deviceId = deviceId;
        this.sdkVersion = sdkVersion;
        this.idfaEnabled = idfaEnabled;
    }

    /**
     * Logs in; the access token is saved before the callback hears of the user, and the user is
     * kept in the session storage.
     */
    public void login(LoginCredentials credentials, Context context, SessionStorageFactory storageFactory,
                      ApiCallback<User> callback) {
        // A null token is sent as an empty value. The carrier id and the package name come from
        // the ClientInfo and the Context that are passed in.
        RequestBody body = new FormBody.Builder()
                .add("type", credentials.type)
                .add("token", credentials.token == null ? "" : credentials.token)
                .add("device_id", deviceId)
                .add("carrier_id", clientInfo.getCarrierId())
                .add("app", context.getPackageName())
                .add("sdk_version", sdkVersion)
                .add("idfa_enabled", String.valueOf(idfaEnabled))
                .build();
        // Built without access_token, because the login call is the one that obtains it.
        Request request = new Request.Builder().url(url(clientConfig.loginPath, false)).post(body).build();
        call(request, JsonObject.class, new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ApiResponse response, JsonObject json) {
                // The token is saved before the callback runs, so any request the callback starts
                // is built with the new token.
                tokenStore.save(json.get("access_token").getAsString());
                User user = gson.fromJson(json.get("subscriber"), User.class);
                LocalStorage.Editor editor = storageFactory.create().edit();
                // The user is stored as JSON under a key that ends with the carrier id.
                editor.values.put("com.anchorfree.hydrasdk.KEY_USER." + clientInfo.getCarrierId(), gson.toJson(user));
                editor.apply();
                // Passes the same ApiResponse on together with the User that Gson parsed from
                // "subscriber".
                callback.onSuccess(response, user);
            }

            @Override
            public void onError(ApiException e) {
                callback.onError(e);
            }
        });
    }

    /**
     * Logs out; the access token is cleared whatever the backend answers.
     */
    public void logout(LogoutListener listener) {
        Request request = new Request.Builder().url(url(clientConfig.logoutPath, true))
                .post(new FormBody.Builder().build()).build();
        call(request, JsonObject.class, new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ApiResponse response, JsonObject json) {
                tokenStore.clear();
                listener.complete();
            }

            @Override
            public void onError(ApiException e) {
                // The token is cleared on a failed logout as well, so the client ends up logged
                // out locally whatever the backend answers.
                tokenStore.clear();
                listener.onError(e);
            }
        });
    }

    public void getCountries(ApiRequest apiRequest, ApiCallback<AvailableCountries> callback) {
        // protocol is added after access_token, on the URL that url() has already authorized.
        HttpUrl url = url(clientConfig.countriesPath, true).newBuilder()
                .addQueryParameter("protocol", apiRequest.protocol).build();
        call(new Request.Builder().url(url).get().build(), AvailableCountries.class, callback);
    }

    public void getRemainingTraffic(ApiCallback<RemainingTraffic> callback) {
        call(new Request.Builder().url(url(clientConfig.remainingTrafficPath, true)).get().build(),
                RemainingTraffic.class, callback);
    }

    /**
     * Asks for VPN credentials in a country; they become the current credentials.
     */
    @Override
    public void requestCredentials(String country, ApiCallback<Credentials> callback) {
        // A null country is sent as an empty country parameter.
        HttpUrl url = url(clientConfig.credentialsPath, true).newBuilder()
                .addQueryParameter("country", country == null ? "" : country).build();
        call(new Request.Builder().url(url).get().build(), Credentials.class, new ApiCallback<Credentials>() {
            @Override
            public void onSuccess(ApiResponse response, Credentials result) {
                // Stored before the callback runs, so getCredentials already returns it inside
                // onSuccess.
                credentials = result;
                callback.onSuccess(response, result);
            }

            @Override
            public void onError(ApiException e) {
                callback.onError(e);
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void getRemoteConfig(ApiCallback callback) {
        // The raw callback receives a ConfigResult parsed from the body.
        call(new Request.Builder().url(url(clientConfig.configPath, true)).get().build(),
                ConfigResult.class, callback);
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public HttpUrl url(String path, boolean authorized) {
        String base = clientInfo.getBaseUrl();
        // A single trailing slash is stripped from the base. For example, a base ending in "/api/"
        // joined with "/user/login" gives "/api/user/login", not "/api//user/login".
        HttpUrl.Builder builder = HttpUrl.get((base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + path).newBuilder();
        if (authorized) {
            // When logged out the token is "", and the parameter is still sent with an empty
            // value.
            builder.addQueryParameter("access_token", tokenRepository.getToken());
        }
        return builder.build();
    }

    public <T> void call(Request request, Class<T> type, ApiCallback<T> callback) {
        apiClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure, with no HTTP answer, is reported as ApiException wrapping
                // the IOException.
                callback.onError(new ApiException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                T result;
                ApiResponse apiResponse;
                try {
                    // The body is read whole here, once, and "" stands in when there is no body.
                    String body = response.body() != null ? response.body().string() : "";
                    if (!response.isSuccessful()) {
                        // A non-2xx status is reported with its code and the result text that
                        // resultOf pulls from the body.
                        callback.onError(new ApiException(response.code(), resultOf(body)));
                        return;
                    }
                    apiResponse = new ApiResponse(response.code(), body);
                    result = gson.fromJson(body, type);
                } catch (IOException | RuntimeException e) {
                    callback.onError(new ApiException(e));
                    return;
                } finally {
                    // The response is closed on every path, including the early returns.
                    response.close();
                }
                // Runs after close and outside the try, so an exception thrown by the callback is
                // not turned into onError.
                callback.onSuccess(apiResponse, result);
            }
        });
    }

    // The "result" of an error body, or the body itself when it has none
    public String resultOf(String body) {
        try {
            // For example, {"result":"NOT_AUTHORIZED"} gives NOT_AUTHORIZED. A body that is not
            // JSON, or an empty one, falls through and is returned as it is.
            JsonObject json = gson.fromJson(body, JsonObject.class);
            if (json != null && json.has("result")) {
                // getAsString throws when "result" is an object or an array, and the catch then
                // returns the whole body.
                return json.get("result").getAsString();
            }
        } catch (RuntimeException ignored) {
        }
        return body;
    }
}
